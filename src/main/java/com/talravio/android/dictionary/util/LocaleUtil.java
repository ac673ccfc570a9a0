/*
 * Reads the language pair from a URI's first path segment and picks a default pair from the device
 * locale.
 */
package com.talravio.android.dictionary.util;

import android.net.Uri;

import java.util.Locale;

public class LocaleUtil {

    public static String getLang(Uri data) {
        // E.g. a first segment "en_fr" yields "en" here and "fr" from getDestLang; without an
        // underscore getDestLang throws.
        return getLangPair(data).split("_")[0];
    }

    public static String getDestLang(Uri data) {
        return getLangPair(data).split("_")[1];
    }

    public static String getLangPair(Uri data) {
        return data.getPathSegments().get(0);
    }

    public static String getUserLangPair() {
        final Locale userLocale = Locale.getDefault();
        // Only a French default locale gives "fr_fr"; every other language falls back to "en_fr".
        if ("fr".equals(userLocale.getLanguage())) {
            return "fr_fr";
        } else {
            return "en_fr";
        }
    }
}
