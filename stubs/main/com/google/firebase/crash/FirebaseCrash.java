package com.google.firebase.crash;

import android.util.Log;

/**
 * Stand-in for the Firebase Crash Reporting SDK (com.google.firebase:firebase-crash). Reports are
 * only written to the log; null is accepted.
 */
public class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }
}
