package com.talravio.android.dictionary.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.LookupWordScreen;
import com.talravio.android.dictionary.activities.SimpleAddWordEditorScreen;
import com.talravio.android.dictionary.model.DictionaryModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;

import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Drives the app the way its user does: starts it, picks a drawer entry, types, taps rows and menu
 * items and builds each screen from the intent that started it.
 */
public final class Screens {
    public static MainActivity startApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Starts the app and taps the drawer entry at position. */
    public static MainActivity openTab(int position) {
        MainActivity main = startApp();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The view of the drawer entry shown. */
    public static View tab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    public static ListView list(MainActivity main) {
        return (ListView) tab(main).findViewById(android.R.id.list);
    }

    public static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Taps a row of a list, as onItemClick sees it. */
    public static void tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** Types in the tab's search box and returns the word the list scrolled to. */
    public static String type(MainActivity main, String query) {
        ((EditText) tab(main).findViewById(R.id.search_query)).setText(query);
        ListView list = list(main);
        return text(list, list.getSelectedItemPosition(), R.id.term);
    }

    /** Types the query and taps the word the list scrolled to. */
    public static LookupWordScreen open(MainActivity main, String query) {
        type(main, query);
        ListView words = list(main);
        tap(words, words.getSelectedItemPosition());
        return next(main, LookupWordScreen.class);
    }

    /** Builds the screen the activity started last, which must be of the given type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    public static MenuItem menuItem(Activity activity, int id) {
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu.findItem(id);
    }

    /** Selects an item of the activity's options menu, which must be visible. */
    public static void select(Activity activity, int id) {
        MenuItem item = menuItem(activity, id);
        assertTrue(item.isVisible());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        ShadowLooper.idleMainLooper();
    }

    public static String header(Activity screen) {
        return ((TextView) screen.findViewById(R.id.word)).getText().toString();
    }

    /** The HTML of both web views of an article screen. */
    public static String article(Activity screen) {
        String html = "";
        for (int id : new int[] {R.id.webview, R.id.examplesWebView}) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) screen.findViewById(id)).getLastLoadDataWithBaseURL();
            html += page == null ? "" : page.data;
        }
        return html;
    }

    /** Fills the editor opened from the Lookup menu with a French word. */
    public static SimpleAddWordEditorScreen editor(MainActivity main, String word, String definition) {
        select(main, R.id.lookup_add_word);
        SimpleAddWordEditorScreen editor = next(main, SimpleAddWordEditorScreen.class);
        ((Spinner) editor.findViewById(R.id.word_editor_language_spinner)).setSelection(1);
        ((EditText) editor.findViewById(R.id.add_word_editor_caption)).setText(word);
        ((EditText) editor.findViewById(R.id.simple_definition_text)).setText(definition);
        return editor;
    }

    /** Adds a French word and returns the article screen the editor opens. */
    public static LookupWordScreen addWord(MainActivity main, String word, String definition) {
        SimpleAddWordEditorScreen editor = editor(main, word, definition);
        select(editor, R.id.action_save);
        return next(editor, LookupWordScreen.class);
    }

    public static boolean isEnglish(MainActivity main, CharSequence word) {
        return DictionaryModel.instance(main).getDatabase().getWord("en:" + word).hasTranslation();
    }

    /** Installs a TTS engine with English and French voices and reports the app's engine ready. */
    public static ShadowTextToSpeech speech() {
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "com.example.tts";
        engine.serviceInfo.name = "com.example.tts.Engine";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /** Lets the main looper run until done holds, for work on other threads (five seconds at most). */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Points the app's cloud and online lookup at the stand-in server on this port. */
    public static void useServer(int port) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("cloud_host", "localhost:" + port).putString("online_lookup_host", "localhost:" + port).commit();
    }
}
