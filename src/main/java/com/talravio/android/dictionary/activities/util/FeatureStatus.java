package com.talravio.android.dictionary.activities.util;

/**
 * Why a feature is disabled; carried by TranslationResult.Disabled.
 */
public class FeatureStatus {

    private final String errorMessage;

    public FeatureStatus(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
