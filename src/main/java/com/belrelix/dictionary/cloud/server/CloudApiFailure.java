/*
 * Checked exception that pairs a CloudSyncResult category with a human-readable detail. Server
 * error codes map through fromErrorCode, wrapped causes become NOT_RESPONDING, and a bare message
 * becomes OTHER_ERROR.
 */
package com.belrelix.dictionary.cloud.server;

public class CloudApiFailure extends Exception {
    private static final long serialVersionUID = 1L;
    private final CloudSyncResult failure;
    private final String detailMessage;

    public CloudApiFailure(String errorCode, String message) {
        // The exception message combines code and text, for example "EPIN: wrong", while
        // detailMessage keeps only "wrong".
        super(errorCode + ": " + message);
        failure = CloudSyncResult.fromErrorCode(errorCode);
        detailMessage = message;
    }

    public CloudApiFailure(Throwable e) {
        super("Cloud connection failed", e);
        failure = CloudSyncResult.NOT_RESPONDING;
        detailMessage = "Cloud connection failed";
    }

    public CloudApiFailure(String message) {
        super(message);
        failure = CloudSyncResult.OTHER_ERROR;
        detailMessage = message;
    }

    public CloudSyncResult getFailure() {
        return failure;
    }

    public String getDetailMessage() {
        return detailMessage;
    }

    /**
     * Identity comparison is sufficient because CloudSyncResult values are enum constants.
     */
    public boolean is(CloudSyncResult failure) {
        return this.failure == failure;
    }
}
