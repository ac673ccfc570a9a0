/*
 * Robolectric tests of the phrasebook. The first test goes through the category list on tab 1, a
 * category's phrases limited by free mode, the speaker buttons, and the tab's search box, which
 * replaces the categories with matching phrases. The second adds, edits and deletes a phrase under
 * My Phrases. There each save or remove is done in the editor, and the category screen is then
 * paused and resumed before its rows are checked again.
 */
package com.talravio.android.dictionary.activities.main;

import static com.talravio.android.dictionary.activities.main.Screens.list;
import static com.talravio.android.dictionary.activities.main.Screens.next;
import static com.talravio.android.dictionary.activities.main.Screens.openTab;
import static com.talravio.android.dictionary.activities.main.Screens.select;
import static com.talravio.android.dictionary.activities.main.Screens.speech;
import static com.talravio.android.dictionary.activities.main.Screens.tab;
import static com.talravio.android.dictionary.activities.main.Screens.tap;
import static com.talravio.android.dictionary.activities.main.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.CloudSubscriptionScreen;
import com.talravio.android.dictionary.activities.CustomPhraseEditorScreen;
import com.talravio.android.dictionary.activities.PhrasebookCategoryScreen;
import com.talravio.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The phrasebook. */
@RunWith(AppTestRunner.class)
public class PhrasebookCategoriesFragmentTest {
    @Test
    public void categoriesPhrasesSearchAndSpeech() {
        // Tab 1 is Phrases; the speech engine is captured before any speaker button is pressed.
        MainActivity activity = openTab(1);
        ShadowTextToSpeech tts = speech();
        ListView categories = list(activity);
        assertEquals("Greetings", text(categories, 0, R.id.name));
        // My Phrases always comes last, and the first row's icon must load.
        assertEquals("My Phrases", text(categories, categories.getCount() - 1, R.id.name));
        // getView builds a row directly, so its image can be checked without any layout pass.
        assertNotNull(((ImageView) categories.getAdapter().getView(0, null, categories).findViewById(R.id.img)).getDrawable());

        tap(categories, 0);
        PhrasebookCategoryScreen screen = next(activity, PhrasebookCategoryScreen.class);
        ListView phrases = (ListView) screen.findViewById(R.id.phrase_list);
        // Greetings has seven phrases; free mode shows five and the subscription footer.
        assertEquals(5, phrases.getCount() - phrases.getFooterViewsCount());
        // The first greeting's French side is Bonjour, and its speaker button speaks that same
        // text.
        assertEquals("Bonjour", text(phrases, 0, R.id.dst_text));
        phrases.getAdapter().getView(0, null, phrases).findViewById(R.id.dst_tts_button).performClick();
        assertEquals("Bonjour", tts.getLastSpokenText());
        // Position 5 follows the five free phrases, so it is the footer, and clicking it opens the
        // subscription screen.
        phrases.getAdapter().getView(5, null, phrases).performClick();
        assertEquals(CloudSubscriptionScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        EditText search = (EditText) tab(activity).findViewById(R.id.search_query);
        // "merci" matches one phrase, and the source-side speaker speaks its English text.
        search.setText("merci");
        ListView found = list(activity);
        assertEquals(1, found.getCount());
        found.getAdapter().getView(0, null, found).findViewById(R.id.src_tts_button).performClick();
        assertEquals("Very well, thank you", tts.getLastSpokenText());
        // A phrase found by the search opens its own category.
        search.setText("gare");
        // The same ListView now holds the matches for "gare", and tapping the first opens the
        // Travel category.
        tap(found, 0);
        assertEquals("Travel", ((TextView) next(activity, PhrasebookCategoryScreen.class).findViewById(R.id.name)).getText().toString());
        // "Enchanté" is the seventh greeting, beyond what free mode searches.
        search.setText("enchant");
        // The search finds nothing because the phrase lies beyond the free limit.
        assertEquals(0, found.getCount());
    }

    @Test
    public void myPhrasesAddEditDelete() {
        MainActivity activity = openTab(1);
        ListView categories = list(activity);
        // The last category is My Phrases.
        tap(categories, categories.getCount() - 1);
        // A controller builds the category screen from the started intent, so it can be paused and
        // resumed later to reload its rows.
        ActivityController<PhrasebookCategoryScreen> category = Robolectric.buildActivity(
                PhrasebookCategoryScreen.class, shadowOf(activity).getNextStartedActivity()).setup();
        PhrasebookCategoryScreen screen = category.get();
        ListView phrases = (ListView) screen.findViewById(R.id.phrase_list);
        int before = phrases.getCount();
        // added is the position where a new phrase appears, the count before the footer; with two
        // phrases and one footer, before is 3 and added is 2.
        int added = before - phrases.getFooterViewsCount();

        select(screen, R.id.add_custom_phrase);
        CustomPhraseEditorScreen editor = next(screen, CustomPhraseEditorScreen.class);
        ((EditText) editor.findViewById(R.id.add_phrase_first_lang)).setText("Good night");
        ((EditText) editor.findViewById(R.id.add_phrase_second_lang)).setText("Bonne nuit");
        select(editor, R.id.save_custom_phrase);
        // Pausing and resuming reloads the list, which grows by exactly one row.
        category.pause().resume();
        assertEquals(before + 1, phrases.getCount());
        assertEquals("Good night", text(phrases, added, R.id.src_text));

        // Clicking the custom row opens the editor filled with its texts, and saving a changed
        // French side updates that row.
        phrases.getAdapter().getView(added, null, phrases).performClick();
        editor = next(screen, CustomPhraseEditorScreen.class);
        assertEquals("Good night", ((EditText) editor.findViewById(R.id.add_phrase_first_lang)).getText().toString());
        ((EditText) editor.findViewById(R.id.add_phrase_second_lang)).setText("Bonne nuit !");
        select(editor, R.id.save_custom_phrase);
        category.pause().resume();
        assertEquals("Bonne nuit !", text(phrases, added, R.id.dst_text));

        // The third pass removes the phrase, and the count returns to what it was before.
        phrases.getAdapter().getView(added, null, phrases).performClick();
        select(next(screen, CustomPhraseEditorScreen.class), R.id.remove_custom_phrase);
        category.pause().resume();
        assertEquals(before, phrases.getCount());
    }
}
