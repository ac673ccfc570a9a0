/*
 * Describes a finished sync as an outcome plus the messages collected along the way, assembled
 * step by step through the nested Builder. The builder starts at SUCCEEDED_NO_UPDATES and moves to
 * SUCCEEDED_UPDATED on the first success, while error replaces the outcome outright.
 */
package com.belrelix.dictionary.cloud;

import com.talravio.dictionary.model.util.StringUtils;
import com.belrelix.dictionary.cloud.server.CloudSyncResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SyncReport {
    private final CloudSyncResult outcome;
    private final List<String> messages;

    public SyncReport(List<String> messages, CloudSyncResult outcome) {
        this.outcome = outcome;
        // The list is wrapped rather than copied, so messages the builder adds after build still
        // show through.
        this.messages = Collections.unmodifiableList(messages);
    }

    public List<String> getMessages() {
        return messages;
    }

    public CloudSyncResult getOutcome() {
        return outcome;
    }

    public String getMergedMessage() {
        return StringUtils.join(messages, "\n");
    }

    public static class Builder {
        private List<String> messages = new ArrayList<String>();
        private CloudSyncResult outcome = CloudSyncResult.SUCCEEDED_NO_UPDATES;
        
        public void success(String message) {
            messages.add(message);
            // Upgrades only from NO_UPDATES, so a success after an error keeps the failure; the
            // message is still added.
            if (outcome == CloudSyncResult.SUCCEEDED_NO_UPDATES) {
                outcome = CloudSyncResult.SUCCEEDED_UPDATED;
            }
        }

        /**
         * The last error wins, overwriting any earlier outcome, whether success or failure.
         */
        public void error(CloudSyncResult failure) {
            outcome = failure;
        }

        public SyncReport build() {
            return new SyncReport(messages, outcome);
        }

    }
}
