package com.talravio.android.dictionary.activities.util;

import android.app.Activity;

/**
 * Told when an activity resumes and pauses. Nothing asks which activity is resumed (AnalyticUtils
 * keeps the running one itself), so it keeps none.
 */
public class ActivityTracker {

    public static void resumed(Activity activity) {
    }

    public static void paused(Activity activity) {
    }
}
