/*
 * Logs word views and online lookups as analytics events, passing each parameter as a name
 * followed by its value. The word and language are always sent, and online lookups also add the
 * paid flag as the text "true" or "false".
 */
package com.talravio.android.dictionary.model;

import android.content.Context;

import com.talravio.android.dictionary.AnalyticUtils;

/**
 * Records word views and online lookups as analytics events.
 */
public class WordViewsTracker {

    public static void trackWordViewed(Context context, String word, String lang) {
        AnalyticUtils.event(context, "Dictionary_WordViewed", "Word", word, "Language", lang);
    }

    public static void trackWordOnlineLookup(Context context, String word, String lang, boolean isPaid) {
        AnalyticUtils.event(context, "Dictionary_OnlineLookup", "Word", word, "Language", lang,
                "Paid", String.valueOf(isPaid));
    }
}
