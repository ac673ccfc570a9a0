package com.talravio.android.dictionary.activities.util;

import android.app.Activity;

/**
 * Keeps the activity that is currently resumed, or null between a pause and the next resume.
 */
public class ActivityTracker {
    private static Activity resumedActivity;

    public static void resumed(Activity activity) {
        resumedActivity = activity;
    }

    public static void paused(Activity activity) {
        // The next activity resumes after this one pauses, so only the tracked one is cleared.
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }
}
