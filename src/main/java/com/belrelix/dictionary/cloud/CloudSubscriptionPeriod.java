/*
 * Pairs each of the two subscription periods with a server identifier and a store SKU; fromSku
 * does the reverse lookup by SKU.
 */
package com.belrelix.dictionary.cloud;

public enum CloudSubscriptionPeriod {
    MONTHLY("monthly", "com.belrelix.dictionary.subscription.1month.0_99"),
    YEARLY("yearly", "com.belrelix.dictionary.subscription.1year.4_99");

    private final String serverId;
    private final String sku;

    private CloudSubscriptionPeriod(String serverId, String sku) {
        this.serverId = serverId;
        this.sku = sku;
    }

    public String getServerId() {
        return serverId;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Any unknown SKU, including null, returns null, because equals is called on the constant SKU
     * rather than on the argument.
     */
    public static CloudSubscriptionPeriod fromSku(String sku) {
        return MONTHLY.getSku().equals(sku) ? MONTHLY
                : (YEARLY.getSku().equals(sku) ? YEARLY : null);
    }
}
