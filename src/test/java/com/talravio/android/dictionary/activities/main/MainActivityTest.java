package com.talravio.android.dictionary.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ListFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.CloudSubscriptionScreen;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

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

    @Test
    public void firstStartOpensTheDrawerAndShowsWhatsNew() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.computeScroll(); // Robolectric draws no frames, and a frame ends the slide
        ShadowLooper.idleMainLooper();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("What's new", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void premiumTeaserFollowsWhatsNewOnceAndMoreInfoOpensSubscription() {
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog teaser = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(teaser).getMessage().toString().startsWith("Get more out of"));
        teaser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CloudSubscriptionScreen.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(teaser, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsTheArticleBesideTheList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detail_frame).getVisibility());
        assertEquals("a", ((TextView) activity.findViewById(R.id.word)).getText().toString());

        shadowOf((ListView) activity.findViewById(android.R.id.list)).performItemClick(3);
        ShadowLooper.idleMainLooper();
        assertEquals("aimer", ((TextView) activity.findViewById(R.id.word)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void freeUsersSeeABannerUntilAdsAreHidden() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup main = (ViewGroup) activity.findViewById(R.id.mainLayout);
        assertEquals(1, main.getChildCount()); // Lookup asks for no ad

        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(3); // Quiz
        assertEquals(2, main.getChildCount());
        DictionaryModel model = DictionaryModel.instance(activity);
        model.setHideAds(true);
        try {
            assertEquals(1, main.getChildCount());
        } finally {
            model.setHideAds(false); // the model outlives the test
        }
    }
}
