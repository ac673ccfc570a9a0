/*
 * Robolectric tests of the main screen. They cover the drawer's six tabs and the word list at
 * first start, the drawer sliding open with the What's new dialog, the premium teaser shown on the
 * second start only, the article beside the list on large screens, the ad banner for free users,
 * and the title kept when the activity is recreated. The teaser test starts the app several times
 * and relies on what earlier starts in the same test have already shown.
 */
package com.talravio.android.dictionary.activities.main;

import static com.talravio.android.dictionary.activities.main.Screens.list;
import static com.talravio.android.dictionary.activities.main.Screens.startApp;
import static com.talravio.android.dictionary.activities.main.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {
    @Test
    public void firstStartShowsSixTabsAndTheWordsThenOpensTheDrawerAndWhatsNew() {
        MainActivity activity = startApp();
        assertEquals("Lookup", activity.getTitle().toString());
        ListView tabs = (ListView) activity.findViewById(R.id.left_drawer);
        String[] names = {"Lookup", "Phrases", "Conjugate", "Quiz", "Flashcards", "Translate"};
        // The count must equal the six names, so no extra tab can slip in.
        assertEquals(names.length, tabs.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(tabs, i, android.R.id.text1));
        }
        ListView words = list(activity);
        // The list holds more than 50 words and starts with "a".
        assertTrue(words.getCount() > 50);
        assertEquals("a", text(words, 0, R.id.term));

        // Idling one second lets the drawer's delayed opening begin.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.computeScroll(); // Robolectric draws no frames, and a frame ends the slide
        ShadowLooper.idleMainLooper();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first start also brings up the What's new dialog.
        assertEquals("What's new", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void premiumTeaserFollowsWhatsNewOnceAndMoreInfoOpensSubscription() {
        startApp();
        // The first start shows What's new, and only the second shows the teaser.
        MainActivity second = startApp();
        AlertDialog teaser = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(teaser).getMessage().toString().startsWith("Get more out of"));
        // The positive button is the teaser's more-info action.
        teaser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CloudSubscriptionScreen.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        startApp();
        // A third start adds no dialog, so the latest one is still the teaser: it is shown once.
        assertSame(teaser, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsTheArticleBesideTheList() {
        MainActivity activity = startApp();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detail_frame).getVisibility());
        assertEquals("a", ((TextView) activity.findViewById(R.id.word)).getText().toString());

        // Row 3 is aimer; on a large screen its article replaces the one in the detail frame, and
        // no new screen is started.
        shadowOf(list(activity)).performItemClick(3);
        ShadowLooper.idleMainLooper();
        assertEquals("aimer", ((TextView) activity.findViewById(R.id.word)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void freeUsersSeeABannerUntilAdsAreHidden() {
        MainActivity activity = startApp();
        ViewGroup main = (ViewGroup) activity.findViewById(R.id.mainLayout);
        assertEquals(1, main.getChildCount()); // Lookup asks for no ad
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(3); // Quiz
        // Choosing Quiz adds the banner as the layout's second child, and hiding ads removes it at
        // once.
        assertEquals(2, main.getChildCount());
        DictionaryModel.instance(activity).setHideAds(true);
        assertEquals(1, main.getChildCount());
    }

    @Test
    public void recreatedScreenKeepsTheTabsTitle() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ListView) controller.get().findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        // recreate destroys the activity and builds a new one, as a configuration change does; the
        // new instance must still be titled Quiz.
        controller.recreate();
        assertEquals("Quiz", controller.get().getTitle().toString());
    }
}
