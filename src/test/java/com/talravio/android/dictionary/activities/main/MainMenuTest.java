/*
 * Robolectric tests of the main menu and the debug settings. They cover the What's new item, the
 * other-apps screen leading to a store listing, and a theme chosen in settings reaching both the
 * main screen and the articles. They also check the hidden debug screen, which typing a sequence
 * into the search box opens, and whose items act on the app-rating counter. The theme test drives
 * the main screen's lifecycle by hand so the change is seen when the screen comes back.
 */
package com.talravio.android.dictionary.activities.main;

import static com.talravio.android.dictionary.activities.main.Screens.list;
import static com.talravio.android.dictionary.activities.main.Screens.next;
import static com.talravio.android.dictionary.activities.main.Screens.select;
import static com.talravio.android.dictionary.activities.main.Screens.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.DebugSettingsScreen;
import com.talravio.android.dictionary.activities.LookupWordScreen;
import com.talravio.android.dictionary.activities.OtherAppsActivity;
import com.talravio.android.dictionary.activities.SettingsScreen;
import com.talravio.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The main menu (its subscription item is in CloudTest) and the debug settings. */
@RunWith(AppTestRunner.class)
public class MainMenuTest {
    @Test
    public void menuShowsWhatsNewAndOtherAppsLeadToTheStore() {
        MainActivity main = startApp();
        AlertDialog firstStart = ShadowAlertDialog.getLatestAlertDialog();
        select(main, R.id.menu_item_whats_new);
        // The menu opens a new dialog rather than the one left from first start, and it is titled
        // What's new.
        assertNotSame(firstStart, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("What's new", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        select(main, R.id.menu_item_other_apps);
        OtherAppsActivity otherApps = next(main, OtherAppsActivity.class);
        otherApps.findViewById(R.id.other_app_spanish).performClick();
        // The Spanish app's button starts a market: URI for its store listing.
        assertEquals("market://details?id=com.talravio.android.dictionary.es.free",
                shadowOf(otherApps).getNextStartedActivity().getDataString());
    }

    @Test
    public void themeChosenInSettingsTakesEffectOnTheMainScreenAndArticles() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        select(main.get(), R.id.menu_item_settings);
        SettingsScreen settings = next(main.get(), SettingsScreen.class);
        // Main is paused and stopped while settings is in front, as on a device, so the theme
        // takes effect when it restarts.
        main.pause().stop();
        ((RecyclerView) settings.findViewById(R.id.recycler_view)).getChildAt(1).performClick(); // Theme
        // Idling lets the theme dialog appear before its list is read.
        ShadowLooper.idleMainLooper();
        ListView themes = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(themes).performItemClick(1); // Dark
        ShadowLooper.idleMainLooper();

        main.restart().resume();
        // Restarting and resuming main applies the dark theme: the background becomes 0xFF121212,
        // and an article opened afterwards carries the same color in its CSS.
        assertEquals(0xFF121212, ((ColorDrawable) main.get().findViewById(R.id.mainLayout).getBackground()).getColor());
        shadowOf(list(main.get())).performItemClick(3);
        WebView article = (WebView) next(main.get(), LookupWordScreen.class).findViewById(R.id.webview);
        assertTrue(shadowOf(article).getLastLoadDataWithBaseURL().data.contains("background-color: #121212"));
    }

    @Test
    public void debugSequenceTypedInTheSearchBoxOpensDebugSettingsActingOnAppRater() {
        MainActivity main = startApp();
        EditText search = (EditText) main.findViewById(R.id.search_query);
        search.setText("zzzdebug");
        // The debug sequence is cleared from the box as it is recognised, and the debug settings
        // screen starts.
        assertEquals("", search.getText().toString());

        DebugSettingsScreen debug = next(main, DebugSettingsScreen.class);
        shadowOf(debug.getListView()).performItemClick(4); // Show the rating prompt now
        // Item 4 shows the rating prompt now and sets the launch summary to 10; item 3 then resets
        // it to 0.
        assertEquals("10 launches", debug.findPreference("apprater_launches").getSummary().toString());
        shadowOf(debug.getListView()).performItemClick(3); // Reset
        assertEquals("0 launches", debug.findPreference("apprater_launches").getSummary().toString());
    }
}
