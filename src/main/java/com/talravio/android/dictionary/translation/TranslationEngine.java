/*
 * Defines a fixed set of translation engines as anonymous-subclass singletons. Each has an id
 * saved in preferences and a title string resource. By default an engine needs no credits, is not
 * web-based, and has no URL. GOOGLE overrides only the credit requirement, while the three web
 * engines supply the page to open. TranslationError is the checked exception for failed
 * translations.
 */
package com.talravio.android.dictionary.translation;

import android.content.SharedPreferences;

import com.talravio.android.dictionary.R;

public abstract class TranslationEngine {

    public static final class TranslationError extends Exception {
        private static final long serialVersionUID = 1L;

        public TranslationError() {
        }

        public TranslationError(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public TranslationError(String detailMessage) {
            super(detailMessage);
        }

        public TranslationError(Throwable throwable) {
            super(throwable);
        }
    }

    static final String TAG = TranslationEngine.class.getSimpleName();
    /**
     * This is the only engine requiring credits, so only it can fail the task's credit gate for
     * non-subscribers.
     */
    public static final TranslationEngine GOOGLE = new TranslationEngine("google", R.string.setting_translation_engine_entry_google) {
        @Override
        public boolean isGoogleCreditRequired() {
            return true;
        }
    };

    public static final TranslationEngine WEB_GOOGLE = new TranslationEngine("web", R.string.setting_translation_engine_entry_web) {
        @Override
        public boolean isWeb() {
            return true;
        }

        @Override
        public String getWebUrl(SharedPreferences preferences) {
            return "http://translate.google.com/";
        }
    };

    /**
     * Shares the generic web title resource with WEB_GOOGLE and WEB_CUSTOM.
     */
    public static final TranslationEngine WEB_BING = new TranslationEngine("web_bing", R.string.setting_translation_engine_entry_web) {
        @Override
        public boolean isWeb() {
            return true;
        }

        @Override
        public String getWebUrl(SharedPreferences preferences) {
            return "http://www.microsofttranslator.com/";
        }
    };

    public static final TranslationEngine WEB_CUSTOM = new TranslationEngine("web_custom", R.string.setting_translation_engine_entry_web) {
        @Override
        public boolean isWeb() {
            return true;
        }

        @Override
        public String getWebUrl(SharedPreferences preferences) {
            // Falls back to the WEB_GOOGLE page when no custom URL is saved.
            return preferences.getString("custom_translation_url", WEB_GOOGLE.getWebUrl(preferences));
        }
    };

    /**
     * Matched against the "translation_engine" preference, so each id must be unique and stable.
     */
    public final String id;

    public final int title;

    TranslationEngine(String id, int title) {
        this.id = id;
        this.title = title;
    }

    public String toString() {
        return id;
    }

    public boolean isGoogleCreditRequired() {
        return false;
    }

    public boolean isWeb() {
        return false;
    }

    public String getWebUrl(SharedPreferences preferences) {
        return null;
    }

    /**
     * No engine overrides this, so every engine, GOOGLE included, names GOOGLE as its alternative.
     */
    public TranslationEngine alternative() {
        return GOOGLE;
    }

    private static final String OUR_API_KEY = "YOUR_API_KEY";
    private static final String FAILURE_KEY = "failure-simulation";
}
