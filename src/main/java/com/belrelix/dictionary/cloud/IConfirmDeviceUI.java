package com.belrelix.dictionary.cloud;

/**
 * Receives the server's welcome message once the device is confirmed.
 */
public interface IConfirmDeviceUI {
    void displayWelcomeMessage(String welcomeMessage);
}
