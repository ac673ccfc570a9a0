/*
 * Receives each translation outcome through one of the six Switch callbacks.
 */
package com.talravio.android.dictionary.translation;

public interface TranslationDelegate extends TranslationResult.Switch {
}
