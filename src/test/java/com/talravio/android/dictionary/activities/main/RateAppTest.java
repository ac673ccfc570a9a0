/*
 * Robolectric tests of rating the app. An article carries a rating prompt whose like and dislike
 * links open feedback dialogs, and their buttons open the store or an email. AppRater's launch
 * counter shows the prompt at the tenth launch; Later restarts the count and No, thanks stops the
 * prompt. A launch is counted when the app is opened or left for a while, not when the user moves
 * between its screens. The tests share AppRater's stored state, so each sets it explicitly first.
 */
package com.talravio.android.dictionary.activities.main;

import static com.talravio.android.dictionary.activities.main.Screens.list;
import static com.talravio.android.dictionary.activities.main.Screens.next;
import static com.talravio.android.dictionary.activities.main.Screens.startApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.LookupWordScreen;
import com.talravio.android.dictionary.util.AppRater;
import com.talravio.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Rating the app. */
@RunWith(AppTestRunner.class)
public class RateAppTest {
    @Test
    public void articlePromptOpensDialogsWhoseButtonsRateInTheStoreOrSendFeedback() {
        MainActivity activity = startApp();
        new AppRater(activity).displayPrompt(); // as the debug settings' "show now"
        shadowOf(list(activity)).performItemClick(3);
        LookupWordScreen screen = next(activity, LookupWordScreen.class);
        WebView article = (WebView) screen.findViewById(R.id.webview);
        assertTrue(shadowOf(article).getLastLoadDataWithBaseURL().data.contains("apprater://like"));

        // Handling the like link reloads the article without the prompt and opens the positive
        // dialog, whose view 1 is Rate now.
        shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, "apprater://like");
        assertFalse(shadowOf(article).getLastLoadDataWithBaseURL().data.contains("apprater://like"));
        feedbackDialogView(1).performClick(); // Rate now
        assertEquals("market://details?id=com.talravio.android.dictionary",
                shadowOf(screen).getNextStartedActivity().getDataString());

        // The dislike link opens the negative dialog; its view 1 starts an intent that wraps the
        // email in EXTRA_INTENT, addressed to the feedback address.
        shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, "apprater://dislike");
        feedbackDialogView(1).performClick(); // Send email
        Intent email = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{AppRater.getFeedbackEmail()}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void promptComesAtTheTenthLaunchLaterRestartsTheCountNeverStopsIt() {
        AppRater rater = new AppRater(RuntimeEnvironment.getApplication());
        rater.displayPrompt(); // clears an answer left by another test
        // After the reset, nine increments stay below the prompt and the tenth reaches it.
        rater.reset();
        for (int i = 1; i < 10; i++) {
            rater.incrementLaunchCounter();
        }
        assertFalse(rater.shouldPromptBeDisplayed());
        rater.incrementLaunchCounter();
        assertTrue(rater.shouldPromptBeDisplayed());

        rater.showPositiveFeedbackDialog();
        feedbackDialogView(2).performClick(); // Later
        // Later sets the launch count back to 0.
        assertEquals(0, rater.getLaunchCounter());
        rater.showNegativeFeedbackDialog();
        feedbackDialogView(3).performClick(); // No, thanks
        // After No, thanks, even displayPrompt no longer makes the prompt due.
        rater.displayPrompt();
        assertFalse(rater.shouldPromptBeDisplayed());
    }

    // Instrumented, AnalyticUtils reads Robolectric's clock, so the minutes below pass at once.
    @Test
    @Config(instrumentedPackages = "com.talravio.android.dictionary.AnalyticUtils")
    public void appRaterCountsLaunchesButNotMovesBetweenScreens() {
        // Setting up the activity counts the first launch under launch_count in the apprater
        // preferences.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferences rater = main.get().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        assertEquals(1, rater.getLong("launch_count", 0));

        // A minute on the list, a tap on a word, a minute on its article, back.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        shadowOf(list(main.get())).performItemClick(3);
        // The order follows a real move between screens: main pauses, the article starts, then
        // main stops, and the reverse on return; none of it adds a launch.
        main.pause();
        ActivityController<LookupWordScreen> article = Robolectric.buildActivity(LookupWordScreen.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        main.stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        article.pause();
        main.restart().resume();
        article.stop().destroy();
        assertEquals(1, rater.getLong("launch_count", 0));

        // Leaving the app for a minute and coming back is a launch.
        main.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        main.restart().resume();
        assertEquals(2, rater.getLong("launch_count", 0));
    }

    /** The i-th view of the feedback dialog shown last: 0 is its question, then its buttons. */
    private static View feedbackDialogView(int i) {
        // The content view's first child holds the dialog's layout, whose children are the
        // question and then the buttons in order.
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(i);
    }
}
