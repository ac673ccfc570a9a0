/*
 * Outcomes of a sync or API call, with fromErrorCode translating the server's error codes into
 * them.
 */
package com.belrelix.dictionary.cloud.server;

public enum CloudSyncResult {
    SUCCEEDED_NO_UPDATES, SUCCEEDED_UPDATED, NOT_RESPONDING, INVALID_REQUEST, INVALID_PIN, AUTH_REQUIRED, APP_BANNED, USER_BANNED, SUBSCRIPTION_EXPIRED, OTHER_ERROR;

    /**
     * EREQ and EAPIKEY both map to INVALID_REQUEST, and unknown codes map to OTHER_ERROR; a null
     * code throws NullPointerException because equals is called on it.
     */
    public static CloudSyncResult fromErrorCode(String error) {
        return error.equals("ELATER") ? NOT_RESPONDING
                : error.equals("EREQ") ? INVALID_REQUEST : error.equals("EAPIKEY") ? INVALID_REQUEST
                        : error.equals("EAPPBAN") ? APP_BANNED :
                        error.equals("ETOKEN") ? AUTH_REQUIRED :
                        error.equals("EUSERBAN") ? USER_BANNED :
                        error.equals("ESUBSCR") ? SUBSCRIPTION_EXPIRED :
                        error.equals("EPIN") ? INVALID_PIN : OTHER_ERROR;
    }

}
