package com.talravio.dictionary.billing.util;

/**
 * Stand-in for the store billing client's product details (price, title and so on). No caller reads
 * a detail, so only the SKU is kept.
 */
public class SkuDetails {
    private final String sku;

    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
