/*
 * Robolectric test of the Flashcards tab, reached as tab 4: it flips the card, toggles the
 * favorite mark on the back face, moves to the next card and switches direction. Seeding
 * QuizQuestion.RANDOM makes the drawn cards repeat from run to run. Each flip or advance is an
 * animation that ends after one second of idled looper time, and which face shows is read from its
 * alpha. The helpers read a face's word and report the drawable resource behind its favorite
 * button or its flag.
 */
package com.talravio.android.dictionary.activities.main;

import static com.talravio.android.dictionary.activities.main.Screens.isEnglish;
import static com.talravio.android.dictionary.activities.main.Screens.openTab;
import static com.talravio.android.dictionary.activities.main.Screens.select;
import static com.talravio.android.dictionary.activities.main.Screens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.dictionary.model.database.QuizQuestion;
import com.talravio.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Flashcards. */
@RunWith(AppTestRunner.class)
public class FlashcardFragmentTest {

    private static String word(View face) {
        return ((TextView) face.findViewById(R.id.flashcard_word)).getText().toString();
    }

    /**
     * Clicks the button, then returns the resource id its new drawable was made from, so two calls
     * in a row differ only if the icon changed.
     */
    private static int toggleFavorite(View face) {
        ImageButton button = (ImageButton) face.findViewById(R.id.flashcard_toggle_favorite);
        button.performClick();
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private static int flag(View face) {
        return shadowOf(((ImageView) face.findViewById(R.id.flashcard_flag)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void flipFavoriteNextAndSwitch() {
        QuizQuestion.RANDOM.setSeed(2);
        MainActivity activity = openTab(4);
        View front = tab(activity).findViewById(R.id.card_front);
        View back = tab(activity).findViewById(R.id.card_back);
        String first = word(front);

        front.findViewById(R.id.flashcard_flip_card).performClick();
        // Idling one second of main-looper time lets the flip animation finish, so the alphas read
        // exactly 0 and 1.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0f, front.getAlpha(), 0f);
        assertEquals(1f, back.getAlpha(), 0f);
        // The back face's button toggles the translation's favorite mark.
        assertNotEquals(toggleFavorite(back), toggleFavorite(back));

        back.findViewById(R.id.flashcard_next).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1f, front.getAlpha(), 0f);
        // Next brings the front face back into view, now showing another word.
        assertNotEquals(first, word(front));

        // The front word's language is read before the switch, so the check after it can expect
        // the opposite language.
        boolean wasEnglish = isEnglish(activity, word(front));
        select(activity, R.id.flashcard_switch_direction);
        assertEquals(!wasEnglish, isEnglish(activity, word(front)));
        // Each face shows the flag of its word's language.
        assertEquals(wasEnglish ? R.drawable.ic_lang_fr : R.drawable.ic_lang_en, flag(front));
        assertEquals(wasEnglish ? R.drawable.ic_lang_en : R.drawable.ic_lang_fr, flag(back));
    }
}
