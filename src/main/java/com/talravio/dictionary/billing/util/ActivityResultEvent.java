package com.talravio.dictionary.billing.util;

import android.content.Intent;

/**
 * An activity result posted on EventBus by MainActivity. No subscriber handles one: the store
 * stand-in starts no screen, so no result is a purchase's.
 */
public class ActivityResultEvent {

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
    }

    public boolean isHandled() {
        return false;
    }
}
