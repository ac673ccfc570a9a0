/*
 * Empty event posted on the EventBus when the ad-hiding flag changes; receivers must ask
 * DictionaryModel.isShowingAds for the new state.
 */
package com.talravio.android.dictionary.model;

public class AdStateChanged {
}
