/*
 * Tests the online lookup screen against a StubServer. The port is kept in a field so that the
 * tests can build the expected page addresses and restart the server on the same port.
 * lookUpOnline taps the lookup button on whatever screen has it, takes the OnlineLookupScreen that
 * opens and waits until its loading overlay is no longer visible. The first test checks the tabs
 * and the page each tab loads; the second checks the error state and recovery through the retry
 * menu item.
 */
package com.talravio.android.dictionary.activities;

import static com.talravio.android.dictionary.activities.main.Screens.menuItem;
import static com.talravio.android.dictionary.activities.main.Screens.next;
import static com.talravio.android.dictionary.activities.main.Screens.open;
import static com.talravio.android.dictionary.activities.main.Screens.select;
import static com.talravio.android.dictionary.activities.main.Screens.startApp;
import static com.talravio.android.dictionary.activities.main.Screens.useServer;
import static com.talravio.android.dictionary.activities.main.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.main.MainActivity;
import com.talravio.host.AppTestRunner;
import com.talravio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Online lookup, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class OnlineLookupScreenTest {
    /**
     * Set in startServer, so each test knows where the app's requests go.
     */
    private int port;

    @Before
    public void startServer() throws Exception {
        port = StubServer.start(0);
        useServer(port);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Taps the online lookup button and waits until the screen it opens has loaded. */
    private static OnlineLookupScreen lookUpOnline(Activity from) throws Exception {
        from.findViewById(R.id.online_lookup_icon).performClick();
        OnlineLookupScreen screen = next(from, OnlineLookupScreen.class);
        waitForLoad(screen);
        return screen;
    }

    private static void waitForLoad(OnlineLookupScreen screen) throws Exception {
        // Returns once the overlay is invisible or gone, which covers both a successful load and
        // the error state.
        waitUntil(() -> screen.findViewById(R.id.loading_overlay).getVisibility() != View.VISIBLE);
    }

    @Test
    public void showsSourcesOfWordFromSearchBoxAndArticle() throws Exception {
        MainActivity main = startApp();
        ((EditText) main.findViewById(R.id.search_query)).setText("zebra");
        OnlineLookupScreen screen = lookUpOnline(main);

        ActionBar bar = screen.getSupportActionBar();
        assertEquals(2, bar.getTabCount());
        assertEquals("Definitions", bar.getTabAt(0).getText());
        assertEquals("Examples", bar.getTabAt(1).getText());
        String[] pages = new String[2];
        // The test does not rely on fragment order: each page's last loaded address decides which
        // tab slot it fills.
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            String url = shadowOf((WebView) page.getView()).getLastLoadedUrl();
            pages[url.contains("/definitions/") ? 0 : 1] = url;
        }
        assertEquals("https://localhost:" + port + "/page/definitions/zebra", pages[0]);
        assertEquals("https://localhost:" + port + "/page/examples/zebra", pages[1]);
        // Selecting the second tab moves the pager to item 1.
        bar.getTabAt(1).select();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());

        // The same button in the article of a word.
        assertEquals("chat", lookUpOnline(open(main, "chat")).getIntent().getStringExtra(OnlineLookupScreen.ARG_WORD));
    }

    @Test
    public void failedLoadShowsErrorAndRetryLoadsAgain() throws Exception {
        // The server is stopped before the app starts, so the first load fails.
        StubServer.stop();
        MainActivity main = startApp();
        ((EditText) main.findViewById(R.id.search_query)).setText("zebra");
        OnlineLookupScreen screen = lookUpOnline(main);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_overlay).getVisibility());
        // The pager is made invisible, not gone, while the error overlay shows.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.pager).getVisibility());

        // Restarting on the same port means the address the app was given works again.
        StubServer.start(port);
        select(screen, R.id.retry);
        waitForLoad(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.error_overlay).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pager).getVisibility());
        assertEquals(2, screen.getSupportActionBar().getTabCount());
        // After a successful load the retry menu item is hidden again.
        assertFalse(menuItem(screen, R.id.retry).isVisible());
    }
}
