/*
 * Shows the start and end of a cloud sync as toasts for Cloud, which calls syncStarted before
 * sending and syncFinished with the outcome. getResultText also gives Cloud the text it stores as
 * the last sync message for every outcome except SUCCEEDED_UPDATED.
 */
package com.belrelix.dictionary.cloud.ui;

import android.content.Context;
import android.widget.Toast;

import com.talravio.android.dictionary.R;
import com.belrelix.dictionary.cloud.ICloudHost;
import com.belrelix.dictionary.cloud.server.CloudSyncResult;

/**
 * Tells the user, in toasts, that a sync started and how it ended.
 */
public class CloudUI implements ICloudHost {
    private final Context context;

    public CloudUI(Context context) {
        this.context = context;
    }

    @Override
    public void syncStarted(String intentName) {
        Toast.makeText(context, R.string.cloud_sync_started, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void syncFinished(CloudSyncResult result) {
        Toast.makeText(context, getResultText(result), Toast.LENGTH_LONG).show();
    }

    /**
     * Every result not listed, such as NOT_RESPONDING or OTHER_ERROR, falls to the generic failure
     * text.
     */
    public static int getResultText(CloudSyncResult result) {
        switch (result) {
            case SUCCEEDED_NO_UPDATES:
                return R.string.cloud_sync_up_to_date;
            case SUCCEEDED_UPDATED:
                return R.string.cloud_sync_updated;
            case AUTH_REQUIRED:
                return R.string.cloud_sync_auth_required;
            default:
                return R.string.cloud_sync_failed;
        }
    }
}
