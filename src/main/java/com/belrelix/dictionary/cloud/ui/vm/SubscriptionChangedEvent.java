package com.belrelix.dictionary.cloud.ui.vm;

/**
 * Posted by Cloud when the account, the subscription or the last sync changed.
 */
public class SubscriptionChangedEvent {
}
