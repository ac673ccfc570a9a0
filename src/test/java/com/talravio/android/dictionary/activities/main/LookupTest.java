/*
 * Robolectric tests of looking up words from the Lookup tab. They cover typing a prefix to scroll
 * the list and open an article in either language, the speak button, and the context menu a link
 * in an article opens, with its Translate, Conjugate and speech actions. They also check where
 * typing lands when no word matches exactly, and that an own word added in full mode links to no
 * article. The tapLink helper finds a link in the article HTML and plays a tap on it, and ids
 * reads back the action ids the resulting menu lists.
 */
package com.talravio.android.dictionary.activities.main;

import static com.talravio.android.dictionary.activities.main.Screens.addWord;
import static com.talravio.android.dictionary.activities.main.Screens.article;
import static com.talravio.android.dictionary.activities.main.Screens.header;
import static com.talravio.android.dictionary.activities.main.Screens.next;
import static com.talravio.android.dictionary.activities.main.Screens.open;
import static com.talravio.android.dictionary.activities.main.Screens.speech;
import static com.talravio.android.dictionary.activities.main.Screens.startApp;
import static com.talravio.android.dictionary.activities.main.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ListView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.ConjugationWordScreen;
import com.talravio.android.dictionary.activities.LookupWordScreen;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.host.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Looking up words from the Lookup tab. */
@RunWith(AppTestRunner.class)
public class LookupTest {
    MainActivity main;

    @Before
    public void setUp() {
        // Each test starts from a freshly launched main screen.
        main = startApp();
    }

    @Test
    public void typingScrollsAndTapOpensArticleInEitherDirection() {
        // "maiso" is only a prefix: the list lands on maison, whose article opens with the gender
        // "f" in its header.
        LookupWordScreen maison = open(main, "maiso");
        assertEquals("maison f", header(maison));
        String html = article(maison);
        assertTrue(html.contains(">house<") && html.contains(">home<") && html.contains(">household<"));
        assertTrue(html.contains("La maison est petite."));

        // An English headword opens an article too, with the French translation linked in it.
        LookupWordScreen house = open(main, "house");
        assertEquals("house", header(house));
        assertTrue(article(house).contains(">maison <") && article(house).contains("This is my house."));
    }

    @Test
    public void speakButtonAndLinkContextMenuConjugateSpeakAndTranslate() {
        ShadowTextToSpeech engine = speech();
        // Typing "ete" without accents still lands on "été".
        LookupWordScreen ete = open(main, "ete");
        ete.findViewById(R.id.synthesize).performClick();
        assertEquals("été", engine.getLastSpokenText());
        // The speech engine is set to French for a French headword.
        assertEquals("fr", engine.getCurrentLanguage().getLanguage());

        // A CONJ- link offers three actions in this order, so item 1 below is Conjugate and item 2
        // is speech.
        ListView menu = tapLink(ete, "CONJ-");
        assertEquals(Arrays.asList(R.id.context_translate, R.id.context_conjugate, R.id.context_tts), ids(menu));
        shadowOf(menu).performItemClick(1);
        // The memento "fr:être" shows the conjugation screen is asked for the verb the link names,
        // not the headword été.
        assertEquals("fr:être", next(ete, ConjugationWordScreen.class).getIntent().getStringExtra("memento"));
        shadowOf(tapLink(ete, "CONJ-")).performItemClick(2);
        assertEquals("être", engine.getLastSpokenText());

        // A plain translation link offers no Conjugate, so its item 0 is Translate.
        menu = tapLink(ete, "summer");
        assertEquals(Arrays.asList(R.id.context_translate, R.id.context_tts), ids(menu));
        shadowOf(menu).performItemClick(0);
        assertEquals("summer", header(next(ete, LookupWordScreen.class)));
    }

    @Test
    public void typingScrollsToNearestWordWhenItsBucketIsEmptyOrItIsFirst() {
        assertEquals("bavarder", type(main, "b")); // no word is just "b"
        assertEquals("été", type(main, "eteb")); // the first word of its bucket shares "ete"
        assertEquals("yes", type(main, "zz")); // past the last word
    }

    @Test
    public void fullModeExactLookupFindsNoNeighbouringOwnWord() {
        // addWord stores an own word, zèbre with the definition "[n]: zebra"; its article screen's
        // intent is reused once the database leaves free mode.
        Intent zebre = addWord(main, "zèbre", "[n]: zebra").getIntent();
        DictionaryModel.instance(main).getDatabase().setFree(false);
        // A screen built fresh from the same intent renders the article again, now in full mode.
        LookupWordScreen full = Robolectric.buildActivity(LookupWordScreen.class, zebre).setup().get();
        // No English "zebra" article exists, so its link offers no Translate.
        assertEquals(Arrays.asList(R.id.context_tts), ids(tapLink(full, "zebra")));
    }

    /** Taps the first article link whose href contains part; returns the context menu it opens. */
    static ListView tapLink(Activity screen, String part) {
        WebView page = (WebView) screen.findViewById(R.id.webview);
        String html = article(screen);
        // lastIndexOf, searching back from the first occurrence of part, finds the nearest
        // "href='" before it, and adding 6, the length of that marker, points at the link's first
        // character; in "<a href='x-CONJ-y'>" start lands on the x.
        int start = html.lastIndexOf("href='", html.indexOf(part)) + 6;
        // The link runs up to the next single quote.
        String href = html.substring(start, html.indexOf('\'', start));
        // The hit-test result tells the page that an anchor with this href was touched, as a long
        // press would, before the URL is handed to the client.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, href));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, href);
        // Idling lets the posted menu dialog appear, so the latest dialog is the one this tap
        // opened.
        ShadowLooper.idleMainLooper();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /**
     * Collects the menu item id of each row, in list order, so a test can compare the whole menu
     * in one assertion.
     */
    static List<Integer> ids(ListView menu) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            ids.add(((MenuItem) menu.getAdapter().getItem(i)).getItemId());
        }
        return ids;
    }
}
