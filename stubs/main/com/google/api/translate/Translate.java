package com.google.api.translate;

/**
 * Stand-in for the google-api-translate-java client (com.google.api.translate.Translate). The app
 * only sets the HTTP referrer, which this stand-in ignores; translation itself goes through the
 * cloud.
 */
public class Translate {

    public static void setHttpReferrer(String referrer) {
    }
}
