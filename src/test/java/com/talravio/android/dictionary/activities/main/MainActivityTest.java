package com.talravio.android.dictionary.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.talravio.host.AppTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsDrawerTabsAndBundledWords() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Lookup", activity.getTitle().toString());

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        String[] tabs = {"Lookup", "Phrases", "Conjugate", "Quiz", "Flashcards", "Translate"};
        assertEquals(tabs.length, drawer.getCount());
        for (int i = 0; i < tabs.length; i++) {
            TextView row = (TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(android.R.id.text1);
            assertEquals(tabs[i], row.getText().toString());
        }

        ListView words = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
        assertTrue(words.getCount() > 50);
        TextView first = (TextView) words.getAdapter().getView(0, null, words).findViewById(R.id.term);
        assertEquals("a", first.getText().toString());
    }
}
