/*
 * Single callback that receives one boolean when an interstitial request is done.
 */
package com.talravio.android.dictionary.activities.main;

public interface InterstitialResultListener {

	void interstitialRequestDone(boolean shown);
}
