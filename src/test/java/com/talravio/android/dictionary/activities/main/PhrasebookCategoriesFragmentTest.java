package com.talravio.android.dictionary.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.CloudSubscriptionScreen;
import com.talravio.android.dictionary.activities.CustomPhraseEditorScreen;
import com.talravio.android.dictionary.activities.PhrasebookCategoryScreen;
import com.talravio.android.dictionary.model.DictionaryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.talravio.host.AppTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@RunWith(AppTestRunner.class)
public class PhrasebookCategoriesFragmentTest {

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static TextToSpeech speechEngine(MainActivity activity) {
        // The model outlives each test's application; a fresh engine makes its speech observable here.
        DictionaryModel.instance(activity).getTextToSpeechDriver().initialize();
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        return ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    @Test
    public void categoriesPhrasesSearchAndSpeech() {
        MainActivity activity = Drawer.open(1);
        TextToSpeech tts = speechEngine(activity);
        ListView categories = (ListView) Drawer.master(activity).findViewById(android.R.id.list);
        assertEquals("Greetings", text(categories, 0, R.id.name));
        assertEquals("My Phrases", text(categories, categories.getCount() - 1, R.id.name));
        assertNotNull(((ImageView) categories.getAdapter().getView(0, null, categories).findViewById(R.id.img)).getDrawable());

        Drawer.tap(categories, 0);
        PhrasebookCategoryScreen screen = Robolectric.buildActivity(PhrasebookCategoryScreen.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView phrases = (ListView) screen.findViewById(R.id.phrase_list);
        // Greetings has seven phrases; free mode shows five and the subscription footer.
        assertEquals(5, phrases.getCount() - phrases.getFooterViewsCount());
        assertEquals("Bonjour", text(phrases, 0, R.id.dst_text));
        phrases.getAdapter().getView(0, null, phrases).findViewById(R.id.dst_tts_button).performClick();
        assertEquals("Bonjour", shadowOf(tts).getLastSpokenText());
        phrases.getAdapter().getView(5, null, phrases).performClick();
        assertEquals(CloudSubscriptionScreen.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        EditText search = (EditText) Drawer.master(activity).findViewById(R.id.search_query);
        search.setText("merci");
        ListView found = (ListView) Drawer.master(activity).findViewById(android.R.id.list);
        assertEquals(1, found.getCount());
        found.getAdapter().getView(0, null, found).findViewById(R.id.src_tts_button).performClick();
        assertEquals("Very well, thank you", shadowOf(tts).getLastSpokenText());
        // "Enchanté" is the seventh greeting, beyond what free mode searches.
        search.setText("enchant");
        assertEquals(0, found.getCount());
    }

    @Test
    public void myPhrasesAddEditDelete() {
        MainActivity activity = Drawer.open(1);
        ListView categories = (ListView) Drawer.master(activity).findViewById(android.R.id.list);
        Drawer.tap(categories, categories.getCount() - 1);
        ActivityController<PhrasebookCategoryScreen> category = Robolectric.buildActivity(
                PhrasebookCategoryScreen.class, shadowOf(activity).getNextStartedActivity()).setup();
        PhrasebookCategoryScreen screen = category.get();
        ListView phrases = (ListView) screen.findViewById(R.id.phrase_list);
        int before = phrases.getCount();
        int added = before - phrases.getFooterViewsCount();

        assertTrue(shadowOf(screen).clickMenuItem(R.id.add_custom_phrase));
        CustomPhraseEditorScreen editor = editor(screen);
        ((EditText) editor.findViewById(R.id.add_phrase_first_lang)).setText("Good night");
        ((EditText) editor.findViewById(R.id.add_phrase_second_lang)).setText("Bonne nuit");
        shadowOf(editor).clickMenuItem(R.id.save_custom_phrase);
        category.pause().resume();
        assertEquals(before + 1, phrases.getCount());
        assertEquals("Good night", text(phrases, added, R.id.src_text));

        phrases.getAdapter().getView(added, null, phrases).performClick();
        editor = editor(screen);
        assertEquals("Good night", ((EditText) editor.findViewById(R.id.add_phrase_first_lang)).getText().toString());
        ((EditText) editor.findViewById(R.id.add_phrase_second_lang)).setText("Bonne nuit !");
        shadowOf(editor).clickMenuItem(R.id.save_custom_phrase);
        category.pause().resume();
        assertEquals("Bonne nuit !", text(phrases, added, R.id.dst_text));

        phrases.getAdapter().getView(added, null, phrases).performClick();
        shadowOf(editor(screen)).clickMenuItem(R.id.remove_custom_phrase);
        category.pause().resume();
        assertEquals(before, phrases.getCount());
    }

    private static CustomPhraseEditorScreen editor(PhrasebookCategoryScreen screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(CustomPhraseEditorScreen.class, intent).setup().get();
    }
}
