package com.belrelix.dictionary.cloud;

/**
 * Receives the access token when the welcome message is shown.
 */
public interface IConfirmDeviceUI {
    void displayWelcomeMessage(String accessToken);
}
