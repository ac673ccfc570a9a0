/*
 * Turns Cloud's stored state into the texts of the subscription screen and passes the automatic
 * sync setting through to Cloud. Each getter reads Cloud afresh, so the texts follow the latest
 * account, subscription and sync state without caching.
 */
package com.belrelix.dictionary.cloud.ui.vm;

import android.content.Context;

import com.talravio.android.dictionary.R;
import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.dictionary.cloud.CloudAccountInfo;
import com.belrelix.util.RelativeDate;

import java.text.DateFormat;
import java.util.Date;

/**
 * The texts and the automatic sync setting of the subscription screen.
 */
public class SubscriptionViewModel {
    private final Context context;
    private final Cloud cloud;

    public SubscriptionViewModel(Context context, Cloud cloud) {
        this.context = context;
        this.cloud = cloud;
    }

    public Cloud getCloud() {
        return cloud;
    }

    public boolean isAutomaticSyncingEnabled() {
        return cloud.isAutomaticSyncingEnabled();
    }

    public void setAutomaticSyncingEnabled(boolean enabled) {
        cloud.setAutomaticSyncingEnabled(enabled);
    }

    /**
     * isDeviceConnectingOrConnected stays true after confirmation, so the connected check must
     * come first or a connected device would read as still connecting.
     */
    public String getAccountSummary() {
        if (cloud.isDeviceConnected()) {
            return cloud.getEmail();
        }
        return cloud.isDeviceConnectingOrConnected()
                ? context.getString(R.string.cloud_account_summary_connecting, cloud.getEmail())
                : context.getString(R.string.cloud_account_summary_none);
    }

    /**
     * An account subscription shows its expiry date; a subscription active only through the store
     * purchase, which Cloud also counts as active, gets the store text instead.
     */
    public String getSubscriptionSummary() {
        CloudAccountInfo info = cloud.getAccountInfo();
        if (info != null && info.hasActiveSubscription()) {
            String date = DateFormat.getDateInstance().format(info.getSubscriptionExpirationDate());
            return context.getString(R.string.cloud_subscription_summary_active_until, date);
        }
        return context.getString(cloud.isSubscriptionActive() ? R.string.cloud_subscription_summary_store
                : R.string.cloud_subscription_summary_none);
    }

    public String getLastSyncSummary() {
        long time = cloud.getLastSyncTime();
        // Zero is what Cloud returns before the first sync.
        if (time == 0) {
            return context.getString(R.string.cloud_last_sync_never);
        }
        return RelativeDate.getRelativeDate(new Date(time), context) + "\n" + cloud.getLastSyncMessage();
    }
}
