package com.talravio.android.dictionary.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.ConjugationWordScreen;
import com.talravio.android.dictionary.activities.LookupWordScreen;
import com.talravio.android.dictionary.model.DictionaryModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.talravio.host.AppTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Jobs 2 and the large screen: looking up words from the Lookup tab. */
@RunWith(AppTestRunner.class)
public class LookupTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = startApp();
    }

    @Test
    public void typingScrollsAndTapOpensArticleInEitherDirection() {
        LookupWordScreen maison = open(main, "maiso", 0);
        assertEquals("maison f", header(maison));
        String html = article(maison);
        assertTrue(html.contains(">house<") && html.contains(">home<") && html.contains(">household<"));
        assertTrue(html.contains("La maison est petite."));

        LookupWordScreen house = open(main, "house", 0);
        assertEquals("house", header(house));
        assertTrue(article(house).contains(">maison <") && article(house).contains("This is my house."));
    }

    @Test
    public void speakButtonSpeaksTheHeadword() {
        ShadowTextToSpeech engine = ttsEngine();
        open(main, "maison", 0).findViewById(R.id.synthesize).performClick();
        assertEquals("maison", engine.getLastSpokenText());
        assertEquals("fr", engine.getCurrentLanguage().getLanguage());
    }

    @Test
    public void linkContextMenuConjugatesSpeaksAndTranslates() {
        ShadowTextToSpeech engine = ttsEngine();
        LookupWordScreen ete = open(main, "ete", 0);
        ListView menu = tapLink(ete, "CONJ-");
        assertEquals(Arrays.asList(R.id.context_translate, R.id.context_conjugate, R.id.context_tts), ids(menu));
        shadowOf(menu).performItemClick(1);
        ConjugationWordScreen conjugation = start(ConjugationWordScreen.class, ete);
        assertEquals("fr:être", conjugation.getIntent().getStringExtra("memento"));

        shadowOf(tapLink(ete, "CONJ-")).performItemClick(2);
        assertEquals("être", engine.getLastSpokenText());

        menu = tapLink(ete, "summer");
        assertEquals(Arrays.asList(R.id.context_translate, R.id.context_tts), ids(menu));
        shadowOf(menu).performItemClick(0);
        assertEquals("summer", header(start(LookupWordScreen.class, ete)));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenOpensArticleInDetailPane() {
        type(main, "maison");
        ListView words = wordList(main);
        shadowOf(words).performItemClick(words.getSelectedItemPosition());
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(main).getNextStartedActivity());
        View detail = main.getSupportFragmentManager().findFragmentById(R.id.detail_frame).getView();
        assertEquals("maison f", ((TextView) detail.findViewById(R.id.word)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.detail_frame).getVisibility());
    }

    @Test
    public void typingScrollsToNearestWordWhenItsBucketIsEmptyOrItIsFirst() {
        assertEquals("bavarder", type(main, "b")); // no word is just "b"
        assertEquals("été", type(main, "eteb")); // the first word of its bucket shares "ete"
        assertEquals("yes", type(main, "zz")); // past the last word
    }

    @Test
    public void fullModeExactLookupFindsNoNeighbouringOwnWord() {
        Intent zebre = UserDataTest.addWord(main, "zèbre", "[n]: zebra").getIntent();
        DictionaryModel.instance(main).getDatabase().setFree(false);
        LookupWordScreen full = Robolectric.buildActivity(LookupWordScreen.class, zebre).setup().get();
        // No English "zebra" article exists, so its link offers no Translate.
        assertEquals(Arrays.asList(R.id.context_tts), ids(tapLink(full, "zebra")));
    }

    static MainActivity startApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static ListView wordList(MainActivity main) {
        return ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
    }

    static TextView row(ListView list, int position) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.term);
    }

    /** Types in the search box and returns the word the list scrolled to. */
    static String type(MainActivity main, String query) {
        ((EditText) main.findViewById(R.id.search_query)).setText(query);
        ListView words = wordList(main);
        return row(words, words.getSelectedItemPosition()).getText().toString();
    }

    /** Types the query and taps the row offset after the one scrolled to. */
    static LookupWordScreen open(MainActivity main, String query, int offset) {
        type(main, query);
        ListView words = wordList(main);
        shadowOf(words).performItemClick(words.getSelectedItemPosition() + offset);
        return start(LookupWordScreen.class, main);
    }

    static <T extends Activity> T start(Class<T> type, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static MenuItem menuItem(Activity activity, int id) {
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu.findItem(id);
    }

    /** Selects a visible item of the activity's options menu. */
    static void select(Activity activity, int id) {
        MenuItem item = menuItem(activity, id);
        assertTrue(item.isVisible());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        ShadowLooper.idleMainLooper();
    }

    static String header(Activity screen) {
        return ((TextView) screen.findViewById(R.id.word)).getText().toString();
    }

    /** The HTML of both web views of an article screen. */
    static String article(Activity screen) {
        String html = "";
        for (int id : new int[] {R.id.webview, R.id.examplesWebView}) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) screen.findViewById(id)).getLastLoadDataWithBaseURL();
            html += page == null ? "" : page.data;
        }
        return html;
    }

    /** Taps the first article link whose href contains part; returns the context menu it opens. */
    static ListView tapLink(Activity screen, String part) {
        WebView page = (WebView) screen.findViewById(R.id.webview);
        String html = article(screen);
        int start = html.lastIndexOf("href='", html.indexOf(part)) + 6;
        String href = html.substring(start, html.indexOf('\'', start));
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, href));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, href);
        ShadowLooper.idleMainLooper();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    static List<Integer> ids(ListView menu) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            ids.add(((MenuItem) menu.getAdapter().getItem(i)).getItemId());
        }
        return ids;
    }

    /** Installs a TTS engine with a French voice and reports it ready. */
    static ShadowTextToSpeech ttsEngine() {
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "com.example.tts";
        engine.serviceInfo.name = "com.example.tts.Engine";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }
}
