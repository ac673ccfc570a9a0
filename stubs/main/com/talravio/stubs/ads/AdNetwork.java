package com.talravio.stubs.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad network SDK behind AdManager. A banner is a plain "Ad" placeholder view, and
 * an interstitial shows nothing and reports at once that it was shown.
 */
public class AdNetwork {
    private static final String TAG = "AdNetwork";

    public interface InterstitialListener {
        void interstitialDone(boolean shown);
    }

    public static View createBanner(Context context, String adUnitId) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        return banner;
    }

    public static void showInterstitial(Activity activity, String adUnitId, InterstitialListener listener) {
        Log.i(TAG, "interstitial " + adUnitId);
        listener.interstitialDone(true);
    }
}
