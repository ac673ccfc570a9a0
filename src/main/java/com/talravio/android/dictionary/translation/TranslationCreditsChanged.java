/*
 * Empty EventBus event posted whenever a credit balance or credit debug setting changes.
 */
package com.talravio.android.dictionary.translation;

public class TranslationCreditsChanged {
}
