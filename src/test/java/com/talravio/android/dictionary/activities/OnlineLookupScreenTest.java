package com.talravio.android.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.main.MainActivity;
import com.talravio.stubserver.StubServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.talravio.host.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class OnlineLookupScreenTest {
    private String host;

    @Before
    public void startServer() throws Exception {
        host = "localhost:" + StubServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("online_lookup_host", host).commit();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private static OnlineLookupScreen waitForLoad(OnlineLookupScreen screen) throws Exception {
        for (int i = 0; i < 200 && screen.findViewById(R.id.loading_overlay).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return screen;
    }

    private static Intent clickOnlineLookup(Activity activity) {
        activity.findViewById(R.id.online_lookup_icon).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsSourcesOfWordFromSearchBoxAndArticle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.search_query)).setText("zebra");
        OnlineLookupScreen screen = Robolectric.buildActivity(OnlineLookupScreen.class, clickOnlineLookup(main)).setup().get();
        waitForLoad(screen);

        ActionBar bar = screen.getSupportActionBar();
        assertEquals(2, bar.getTabCount());
        assertEquals("Definitions", bar.getTabAt(0).getText());
        assertEquals("Examples", bar.getTabAt(1).getText());
        String[] pages = new String[2];
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            String url = shadowOf((WebView) page.getView()).getLastLoadedUrl();
            pages[url.contains("/definitions/") ? 0 : 1] = url;
        }
        assertEquals("https://" + host + "/page/definitions/zebra", pages[0]);
        assertEquals("https://" + host + "/page/examples/zebra", pages[1]);
        bar.getTabAt(1).select();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());

        // The same button in the article of a word.
        ListView words = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
        ((EditText) main.findViewById(R.id.search_query)).setText("chat");
        ShadowLooper.idleMainLooper();
        words.performItemClick(null, words.getFirstVisiblePosition(), 0);
        Activity article = Robolectric.buildActivity(LookupWordScreen.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("chat", clickOnlineLookup(article).getStringExtra(OnlineLookupScreen.ARG_WORD));
    }

    @Test
    public void failedLoadShowsErrorAndRetryLoadsAgain() throws Exception {
        int port = Integer.parseInt(host.substring("localhost:".length()));
        StubServer.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineLookupScreen.class).putExtra(OnlineLookupScreen.ARG_WORD, "zebra");
        OnlineLookupScreen screen = waitForLoad(Robolectric.buildActivity(OnlineLookupScreen.class, intent).setup().get());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_overlay).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.pager).getVisibility());
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.retry).isVisible());

        StubServer.start(port);
        shadowOf(screen).clickMenuItem(R.id.retry);
        waitForLoad(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.error_overlay).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pager).getVisibility());
        assertEquals(2, screen.getSupportActionBar().getTabCount());
        assertFalse(shadowOf(screen).getOptionsMenu().findItem(R.id.retry).isVisible());
    }
}
