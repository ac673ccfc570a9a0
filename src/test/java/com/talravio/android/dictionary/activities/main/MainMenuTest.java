package com.talravio.android.dictionary.activities.main;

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
import com.talravio.android.dictionary.activities.CloudSubscriptionScreen;
import com.talravio.android.dictionary.activities.DebugSettingsScreen;
import com.talravio.android.dictionary.activities.HistoryScreen;
import com.talravio.android.dictionary.activities.LookupWordScreen;
import com.talravio.android.dictionary.activities.OtherAppsActivity;
import com.talravio.android.dictionary.activities.SettingsScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.talravio.host.AppTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class MainMenuTest {
    @Test
    public void menuOpensSubscriptionWhatsNewAndOtherApps() {
        ShadowActivity main = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        main.clickMenuItem(R.id.menu_item_subscription);
        assertEquals(CloudSubscriptionScreen.class.getName(), main.getNextStartedActivity().getComponent().getClassName());

        AlertDialog firstStart = ShadowAlertDialog.getLatestAlertDialog();
        main.clickMenuItem(R.id.menu_item_whats_new);
        assertNotSame(firstStart, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("What's new", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        main.clickMenuItem(R.id.menu_item_other_apps);
        OtherAppsActivity otherApps = Robolectric.buildActivity(OtherAppsActivity.class, main.getNextStartedActivity()).setup().get();
        otherApps.findViewById(R.id.other_app_spanish).performClick();
        assertEquals("market://details?id=com.talravio.android.dictionary.es.free",
                shadowOf(otherApps).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(otherApps).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), otherApps.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void themeChosenInSettingsTakesEffectOnTheMainScreenAndArticles() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.menu_item_settings);
        SettingsScreen settings = Robolectric.buildActivity(SettingsScreen.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        main.pause().stop();
        ((RecyclerView) settings.findViewById(R.id.recycler_view)).getChildAt(1).performClick(); // Theme
        ShadowLooper.idleMainLooper();
        ListView themes = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(themes).performItemClick(1); // Dark
        ShadowLooper.idleMainLooper();

        main.restart().resume();
        assertEquals(0xFF121212, ((ColorDrawable) main.get().findViewById(R.id.mainLayout).getBackground()).getColor());
        shadowOf((ListView) main.get().findViewById(android.R.id.list)).performItemClick(3);
        LookupWordScreen article = Robolectric.buildActivity(LookupWordScreen.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        WebView html = (WebView) article.findViewById(R.id.webview);
        assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("background-color: #121212"));
    }

    @Test
    public void itemsTheMainMenuDoesNotOwnReachTheFragments() {
        ShadowActivity main = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        main.clickMenuItem(R.id.action_history);
        assertEquals(HistoryScreen.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void debugSequenceTypedInTheSearchBoxOpensDebugSettingsActingOnAppRater() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText search = (EditText) activity.findViewById(R.id.search_query);
        search.setText("zzzdebug");
        assertEquals("", search.getText().toString());

        DebugSettingsScreen debug = Robolectric.buildActivity(DebugSettingsScreen.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(debug.getListView()).performItemClick(4); // Show the rating prompt now
        assertEquals("10 launches", debug.findPreference("apprater_launches").getSummary().toString());
        shadowOf(debug.getListView()).performItemClick(3); // Reset
        assertEquals("0 launches", debug.findPreference("apprater_launches").getSummary().toString());
    }
}
