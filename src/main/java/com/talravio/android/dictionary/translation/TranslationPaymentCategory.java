/*
 * Marks whether a translation follows a watched ad. AFTER_AD lets the task skip the credit check.
 */
package com.talravio.android.dictionary.translation;

public enum TranslationPaymentCategory {

    NORMAL {
        @Override
        public boolean isAfterAd() {
            return false;
        }
    },
    AFTER_AD {
        @Override
        public boolean isAfterAd() {
            return true;

        }
    };

    public abstract boolean isAfterAd();
}
