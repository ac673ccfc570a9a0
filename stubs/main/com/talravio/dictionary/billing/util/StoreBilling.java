package com.talravio.dictionary.billing.util;

import android.app.Activity;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the store's in-app billing service. There is no store here: every purchase answers
 * unpaid at once, no store screen is started, and nothing is owned. Only test code sets paid (by
 * reflection); a purchase then succeeds at once and its SKU is owned.
 */
public class StoreBilling {
    private static boolean paid;
    private static final Set<String> owned = new HashSet<String>();

    /**
     * True when the SKU was bought. A store would answer later, through the activity's result with
     * this request code.
     */
    public static boolean purchase(Activity activity, String sku, int requestCode) {
        if (paid) {
            owned.add(sku);
        }
        return paid;
    }

    public static boolean isPurchased(String sku) {
        return owned.contains(sku);
    }

    /**
     * No store screen is ever started, so no activity result is the store's.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static SkuDetails getSkuDetails(String sku) {
        return new SkuDetails();
    }
}
