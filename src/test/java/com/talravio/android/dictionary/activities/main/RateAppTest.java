package com.talravio.android.dictionary.activities.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.ListView;

import com.talravio.android.dictionary.activities.LookupWordScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RateAppTest {
    // Instrumented, AnalyticUtils reads Robolectric's clock, so the minutes below pass at once.
    @Test
    @Config(instrumentedPackages = "com.talravio.android.dictionary.AnalyticUtils")
    public void appRaterCountsLaunchesButNotMovesBetweenScreens() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferences rater = main.get().getSharedPreferences("apprater", 0);
        assertEquals(1, rater.getLong("launch_count", 0));

        // A minute on the list, a tap on a word, a minute on its article, back.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        shadowOf((ListView) main.get().findViewById(android.R.id.list)).performItemClick(3);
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
}
