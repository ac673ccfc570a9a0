package com.talravio.android.dictionary.activities.util;

import android.widget.LinearLayout;

/**
 * Where and how a screen wants its ad. Read by AdManager only.
 */
public class AdInfo {
    final String adUnitId;
    final Integer height;
    final AdArea area;
    final LinearLayout container;
    final boolean interstitial;

    /**
     * No ad.
     */
    public AdInfo() {
        this(null, null, null, null, false);
    }

    /**
     * A null container means the layout given to AdManager.initialize.
     */
    public AdInfo(String adUnitId, Integer height, AdArea area, LinearLayout container, boolean interstitial) {
        this.adUnitId = adUnitId;
        this.height = height;
        this.area = area;
        this.container = container;
        this.interstitial = interstitial;
    }
}
