package com.talravio.android.dictionary.activities.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talravio.android.dictionary.activities.main.InterstitialResultListener;
import com.talravio.android.dictionary.model.AdStateChanged;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.stubs.ads.AdNetwork;

import de.greenrobot.event.EventBus;

/**
 * Decides whether and where ads show. A banner from the ad network stand-in is shown in the
 * current container only while DictionaryModel.isShowingAds() is true, and is removed or added
 * again when AdStateChanged arrives. Works without initialize(): then only an AdInfo with its own
 * container gets a banner.
 */
public class AdManager {
    private final Activity activity;
    private LinearLayout defaultContainer;
    private AdInfo adInfo = new AdInfo();
    // Where the banner goes; null means no ad.
    private LinearLayout container;
    private View banner;

    /**
     * Each AdInfo names its area again, and the stand-in ad network does not use it.
     */
    public AdManager(Activity activity, AdArea area) {
        this.activity = activity;
    }

    /**
     * Shows a banner in the given layout, which also serves AdInfos without a container.
     */
    public void initialize(LinearLayout layout) {
        removeAd();
        defaultContainer = layout;
        container = layout;
        update();
    }

    public void redrawWithParameters(AdInfo adInfo) {
        removeAd();
        this.adInfo = adInfo;
        // AdInfo() has no unit id and means no ad.
        if (adInfo.adUnitId != null) {
            container = adInfo.container != null ? adInfo.container : defaultContainer;
        }
        update();
    }

    public void removeAd() {
        if (banner != null) {
            container.removeView(banner);
            banner = null;
        }
        container = null;
    }

    public void onResume() {
        EventBus.getDefault().register(this);
        update();
    }

    public void onPause() {
        EventBus.getDefault().unregister(this);
    }

    public void dispose() {
        removeAd();
    }

    public void onEventMainThread(AdStateChanged event) {
        update();
    }

    private void update() {
        boolean show = container != null && DictionaryModel.instance(activity).isShowingAds();
        if (show && banner == null) {
            banner = AdNetwork.createBanner(activity, adInfo.adUnitId);
            int height = adInfo.height != null ? adInfo.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            container.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else if (!show && banner != null) {
            container.removeView(banner);
            banner = null;
        }
    }

    /**
     * Reports shown=false without asking the ad network while ads are hidden.
     */
    public void showInterstitialAd(final InterstitialResultListener listener, Activity activity) {
        if (!DictionaryModel.instance(activity).isShowingAds()) {
            listener.interstitialRequestDone(false);
            return;
        }
        AdNetwork.showInterstitial(activity, adInfo.adUnitId, new AdNetwork.InterstitialListener() {
            @Override
            public void interstitialDone(boolean shown) {
                listener.interstitialRequestDone(shown);
            }
        });
    }
}
