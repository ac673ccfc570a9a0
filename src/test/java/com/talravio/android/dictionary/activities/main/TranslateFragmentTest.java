/*
 * Tests the Translate drawer entry of MainActivity against a StubServer, with the app's cloud and
 * online lookup hosts set to that server's port before each test and the server stopped after it.
 * Each test first calls openTranslateTab, which stores the activity controller and the tab's root
 * view in fields; the helpers field, credit, translate and waitFor then read those fields. Results
 * arrive asynchronously, so the helpers poll through waitUntil until the target field holds a
 * result. The tests check the two text fields, the credit line, text spoken by the shadowed TTS
 * engine, toasts, and the pages that web views load for the engine chosen in preferences.
 */
package com.talravio.android.dictionary.activities.main;

import static com.talravio.android.dictionary.activities.main.Screens.speech;
import static com.talravio.android.dictionary.activities.main.Screens.tab;
import static com.talravio.android.dictionary.activities.main.Screens.useServer;
import static com.talravio.android.dictionary.activities.main.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.host.AppTestRunner;
import com.talravio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Translation. */
@RunWith(AppTestRunner.class)
public class TranslateFragmentTest {
    /**
     * Set only by openTranslateTab, so the helpers below need that call first. The controller is
     * kept so that a test can pause and resume the same activity.
     */
    private ActivityController<MainActivity> controller;
    private View view;

    @Before
    public void startServer() throws Exception {
        // StubServer.start receives 0, and useServer writes the returned port into both host
        // preferences before any activity is built.
        useServer(StubServer.start(0));
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private void openTranslateTab() {
        // Every test builds its own MainActivity rather than using Screens.startApp, because it
        // needs the controller to drive later lifecycle steps.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ListView) controller.get().findViewById(R.id.left_drawer)).performItemClick(null, 5, 5);
        ShadowLooper.idleMainLooper();
        // Drawer position 5 is only trusted once the title check confirms that the Translate tab
        // opened.
        assertEquals("Translate", controller.get().getTitle().toString());
        view = tab(controller.get());
    }

    private EditText field(int id) {
        return (EditText) view.findViewById(id);
    }

    private String credit() {
        return ((TextView) view.findViewById(R.id.credit)).getText().toString();
    }

    /**
     * Types the text, taps the button and waits until a result arrives in the other field.
     */
    private void translate(int from, int button, String text, int to) throws Exception {
        field(from).setText(text);
        view.findViewById(button).performClick();
        waitFor(to);
    }

    /** Waits until a result replaces the field's progress dots. */
    private void waitFor(int to) throws Exception {
        // The pattern matches an empty string or exactly three dots. The wait therefore goes on
        // while the field is blank or shows the progress dots, and it gives up after waitUntil's
        // limit.
        waitUntil(() -> !field(to).getText().toString().matches("(\\.\\.\\.)?"));
    }

    @Test
    public void translatesBothWaysSpeaksAndSpendsCredits() throws Exception {
        openTranslateTab();
        ShadowTextToSpeech tts = speech();
        // The TTS engine is installed after the tab opens because speech() takes the last
        // TextToSpeech instance the app created.
        translate(R.id.transtale_first, R.id.translate_enxx, "zzzc", R.id.transtale_second);
        assertEquals(View.VISIBLE, view.findViewById(R.id.credit).getVisibility());
        assertEquals("Remaining credit: 150+0", credit());

        // "zzzf" makes translations fail, spending nothing, until it is typed again.
        translate(R.id.transtale_first, R.id.translate_enxx, "zzzf", R.id.transtale_second);
        field(R.id.transtale_first).setText("the black cat");
        view.findViewById(R.id.translate_enxx).performClick();
        // A failed translation leaves no result to wait for, so the test polls for a toast
        // instead.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The text could not be translated.", ShadowToast.getTextOfLatestToast());
        // The count stays at 150+0 and only gains a trailing exclamation mark, which shows the
        // failure spent nothing.
        assertEquals("Remaining credit: 150+0!", credit());
        // Once it failed, the French speak button reads its field again.
        field(R.id.transtale_second).setText("le chat");
        view.findViewById(R.id.synthesize_second).performClick();
        assertEquals("le chat", tts.getLastSpokenText());
        translate(R.id.transtale_first, R.id.translate_enxx, "zzzf", R.id.transtale_second);

        // The French speak button, tapped while the translation is on its way, speaks it on arrival.
        field(R.id.transtale_first).setText("the black cat");
        view.findViewById(R.id.translate_enxx).performClick();
        // The speak tap comes before the wait, while the result is still pending, so the speech
        // checked below comes from the arriving translation.
        view.findViewById(R.id.synthesize_second).performClick();
        waitFor(R.id.transtale_second);
        assertEquals("le noir chat", field(R.id.transtale_second).getText().toString());
        assertEquals("le noir chat", tts.getLastSpokenText());
        // The credit falls from 150 to 137, the 13 characters of "the black cat".
        assertEquals("Remaining credit: 137+0", credit());
        view.findViewById(R.id.synthesize_first).performClick();
        assertEquals("the black cat", tts.getLastSpokenText());
        // An empty text leaves no placeholder, and the English speak button reads its field again.
        field(R.id.transtale_second).setText("");
        // With the source field empty, the target field stays empty instead of showing progress
        // dots, so no wait follows.
        view.findViewById(R.id.translate_xxen).performClick();
        assertEquals("", field(R.id.transtale_first).getText().toString());
        field(R.id.transtale_first).setText("the cat");
        view.findViewById(R.id.synthesize_first).performClick();
        assertEquals("the cat", tts.getLastSpokenText());

        // A word of the bundled dictionary shows its article instead.
        field(R.id.transtale_second).setText("chat");
        view.findViewById(R.id.translate_xxen).performClick();
        WebView article = (WebView) view.findViewById(R.id.article_web_view);
        assertEquals(View.VISIBLE, article.getVisibility());
        assertTrue(shadowOf(article).getLastLoadDataWithBaseURL().data.contains("le chat dort"));
        assertEquals("", field(R.id.transtale_first).getText().toString());
        // The credit falls from 137 to 133, the four characters of "chat", even though an article
        // is shown in place of a translation.
        assertEquals("Remaining credit: 133+0", credit());
    }

    @Test
    public void outOfCreditsShowsInterstitialAndRetries() throws Exception {
        openTranslateTab();
        translate(R.id.transtale_first, R.id.translate_enxx, "zzzooo", R.id.transtale_second);
        // The first count drops to 10, which is too few for the 13 characters translated next.
        assertEquals("Remaining credit: 10+0", credit());

        // 13 characters: the ad stand-in reports the interstitial shown, which adds 150 credits,
        // and the retry spends them.
        translate(R.id.transtale_first, R.id.translate_enxx, "the black cat", R.id.transtale_second);
        assertEquals("le noir chat", field(R.id.transtale_second).getText().toString());
        // 150 credits minus the 13 characters leaves 137 in the second count, and the first count
        // reads 0.
        assertEquals("Remaining credit: 0+137", credit());
    }

    @Test
    public void webEnginesChosenInSettingsLoadTheirPages() {
        // The engine preference is written before the tab is built, so the web view is used from
        // the start and the local translate controls are gone.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("translation_engine", "web_bing").commit();
        openTranslateTab();
        WebView web = (WebView) view.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.local_translate).getVisibility());
        assertEquals("http://www.microsofttranslator.com/", shadowOf(web).getLastLoadedUrl());

        // Back from the settings, another engine's page replaces it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("translation_engine", "web_custom").putString("custom_translation_url", "http://localhost/t").commit();
        // Pausing and resuming the same activity makes the tab read the engine and custom URL
        // preferences again.
        controller.pause().resume();
        assertEquals("http://localhost/t", shadowOf(web).getLastLoadedUrl());
    }
}
