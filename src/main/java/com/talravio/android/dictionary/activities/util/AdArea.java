package com.talravio.android.dictionary.activities.util;

/**
 * The part of the app an ad is shown in.
 */
public enum AdArea {
    GENERAL,
    TRANSLATOR
}
