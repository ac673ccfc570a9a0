package com.talravio.android.dictionary.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.CloudSubscriptionScreen;
import com.talravio.android.dictionary.activities.ConjugationWordScreen;
import com.talravio.android.dictionary.activities.HistoryScreen;
import com.talravio.android.dictionary.activities.LookupWordScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.talravio.host.AppTestRunner;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ConjugateFragmentTest {

    private static ListView listAfterSearch(MainActivity activity, String query) {
        ((EditText) Drawer.master(activity).findViewById(R.id.search_query)).setText(query);
        return (ListView) Drawer.master(activity).findViewById(android.R.id.list);
    }

    private static String term(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.term)).getText().toString();
    }

    @Test
    public void verbTablesForFreeUsersAndHistory() {
        MainActivity activity = Drawer.open(2);
        ListView verbs = listAfterSearch(activity, "mang");
        int position = verbs.getSelectedItemPosition();
        assertEquals("manger", term(verbs, position));
        Drawer.tap(verbs, position);
        ConjugationWordScreen screen = Robolectric.buildActivity(ConjugationWordScreen.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.webview);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<td class='pronoun'>nous</td><td class='verb-form'>mangeons</td>"));
        // The locked Conditionnel stands before the free Subjonctif and must not shift its forms.
        assertFalse(html.contains("Conditionnel"));
        assertTrue(html, html.contains("<td class='pronoun'>que nous</td><td class='verb-form'>mangions</td>"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "premium://"));
        assertEquals(CloudSubscriptionScreen.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_history));
        HistoryScreen history = Robolectric.buildActivity(HistoryScreen.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("manger", term((ListView) history.findViewById(R.id.history_items), 0));
    }

    @Test
    public void articleToConjugationAndBack() {
        MainActivity activity = Drawer.open(0);
        ListView words = listAfterSearch(activity, "parler");
        Drawer.tap(words, words.getSelectedItemPosition());
        LookupWordScreen article = Robolectric.buildActivity(LookupWordScreen.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf(article).clickMenuItem(R.id.lookup_go_to_conjugation));
        ConjugationWordScreen conjugation = Robolectric.buildActivity(ConjugationWordScreen.class,
                shadowOf(article).getNextStartedActivity()).setup().get();
        assertEquals("parler", ((TextView) conjugation.findViewById(R.id.word)).getText().toString());
        assertTrue(shadowOf(conjugation).clickMenuItem(R.id.lookup_go_to_translation));
        Intent back = shadowOf(conjugation).getNextStartedActivity();
        assertEquals(LookupWordScreen.class.getName(), back.getComponent().getClassName());
        assertEquals("fr:parler", back.getStringExtra("memento"));
    }
}
