package com.talravio.dictionary.model;

import com.belrelix.dictionary.cloud.server.CloudSyncResult;

/**
 *  Holds the number of elements updated out of the total number of elements processed.
 */
public class UpdateStatistics {
    private final int updated;
    private final int total;

    /**
     * Values are stored as given, with no check that updated fits within total.
     */
    public UpdateStatistics(int updated, int total) {
        this.updated = updated;
        this.total = total;
    }

    /**
     * Only updated matters here; for example, (0, 0) and (0, 50) both count as unchanged.
     */
    public boolean isAnythingChanged() {
        return updated > 0;
    }

    public int getUpdated() {
        return updated;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Returns CloudSyncResult.SUCCEEDED_UPDATED if there was at least one changed item and CloudSyncResult.SUCCEEDED_NO_UPDATES otherwise.
     */
    public CloudSyncResult toSyncResult() {
        return isAnythingChanged() ? CloudSyncResult.SUCCEEDED_UPDATED : CloudSyncResult.SUCCEEDED_NO_UPDATES;
    }

    @Override
    public String toString() {
        return "updated = " + updated + ", total = " + total;
    }
}
