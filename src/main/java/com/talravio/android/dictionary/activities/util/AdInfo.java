package com.talravio.android.dictionary.activities.util;

import android.widget.LinearLayout;

/**
 * Where and how a screen wants its ad. Read by AdManager only.
 */
public class AdInfo {
    final String adUnitId;
    final Integer height;
    final LinearLayout container;

    /**
     * No ad.
     */
    public AdInfo() {
        this(null, null, null, null, false);
    }

    /**
     * A null container means the layout given to AdManager.initialize. The area and the
     * interstitial flag are not used: the stand-in ad network shows the same banner everywhere.
     */
    public AdInfo(String adUnitId, Integer height, AdArea area, LinearLayout container, boolean interstitial) {
        this.adUnitId = adUnitId;
        this.height = height;
        this.container = container;
    }
}
