/*
 * Robolectric tests of the Conjugate tab and the conjugation screen. The first goes from typing a
 * prefix on tab 2, through the verb list, to the conjugation table, then follows the premium link
 * and checks the history screen. The second opens a word's article, moves to its conjugation and
 * comes back. Both drive real activities through the Screens helpers and read the data the WebView
 * was last given, so the assertions check generated HTML strings rather than anything drawn on
 * screen.
 */
package com.talravio.android.dictionary.activities.main;

import static com.talravio.android.dictionary.activities.main.Screens.header;
import static com.talravio.android.dictionary.activities.main.Screens.list;
import static com.talravio.android.dictionary.activities.main.Screens.next;
import static com.talravio.android.dictionary.activities.main.Screens.open;
import static com.talravio.android.dictionary.activities.main.Screens.openTab;
import static com.talravio.android.dictionary.activities.main.Screens.select;
import static com.talravio.android.dictionary.activities.main.Screens.startApp;
import static com.talravio.android.dictionary.activities.main.Screens.tap;
import static com.talravio.android.dictionary.activities.main.Screens.text;
import static com.talravio.android.dictionary.activities.main.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.CloudSubscriptionScreen;
import com.talravio.android.dictionary.activities.ConjugationWordScreen;
import com.talravio.android.dictionary.activities.HistoryScreen;
import com.talravio.android.dictionary.activities.LookupWordScreen;
import com.talravio.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Conjugation. */
@RunWith(AppTestRunner.class)
public class ConjugateFragmentTest {
    @Test
    public void verbTablesForFreeUsersAndHistory() {
        MainActivity activity = openTab(2);
        // Typing "mang" must land the list on "manger", and the list's selected position is the
        // row tapped next.
        assertEquals("manger", type(activity, "mang"));
        ListView verbs = list(activity);
        tap(verbs, verbs.getSelectedItemPosition());
        ConjugationWordScreen screen = next(activity, ConjugationWordScreen.class);
        WebView web = (WebView) screen.findViewById(R.id.webview);
        // The shadow keeps the data last passed to loadDataWithBaseURL, so the table markup can be
        // searched as a plain string.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Matching the pronoun cell and the verb-form cell together checks that each form stands
        // beside its own pronoun, not just somewhere in the page.
        assertTrue(html, html.contains("<td class='pronoun'>nous</td><td class='verb-form'>mangeons</td>"));
        // The locked Conditionnel stands before the free Subjonctif and must not shift its forms.
        assertFalse(html.contains("Conditionnel"));
        assertTrue(html, html.contains("<td class='pronoun'>que nous</td><td class='verb-form'>mangions</td>"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "premium://"));
        assertEquals(CloudSubscriptionScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Opening manger's conjugation must have recorded the word, so the history list's first
        // row shows it.
        select(activity, R.id.action_history);
        HistoryScreen history = next(activity, HistoryScreen.class);
        assertEquals("manger", text((ListView) history.findViewById(R.id.history_items), 0, R.id.term));
    }

    @Test
    public void articleToConjugationAndBack() {
        LookupWordScreen article = open(startApp(), "parler");
        select(article, R.id.lookup_go_to_conjugation);
        ConjugationWordScreen conjugation = next(article, ConjugationWordScreen.class);
        assertEquals("parler", header(conjugation));
        select(conjugation, R.id.lookup_go_to_translation);
        Intent back = shadowOf(conjugation).getNextStartedActivity();
        assertEquals(LookupWordScreen.class.getName(), back.getComponent().getClassName());
        // The memento extra joins language and word with a colon, here "fr" and "parler", so the
        // lookup screen can reopen that same article.
        assertEquals("fr:parler", back.getStringExtra("memento"));
    }
}
