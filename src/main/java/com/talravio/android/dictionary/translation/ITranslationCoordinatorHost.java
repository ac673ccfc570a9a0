/*
 * Supplies subscription status, which picks the monthly credit allowance and its renewal key.
 */
package com.talravio.android.dictionary.translation;

public interface ITranslationCoordinatorHost {
    boolean isSubscriptionActive();
}
