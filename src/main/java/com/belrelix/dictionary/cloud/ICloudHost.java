/*
 * Callbacks a host implements to hear sync start and finish.
 */
package com.belrelix.dictionary.cloud;

import com.belrelix.dictionary.cloud.server.CloudSyncResult;

public interface ICloudHost {
    void syncStarted(String intentName);

    void syncFinished(CloudSyncResult result);
}
