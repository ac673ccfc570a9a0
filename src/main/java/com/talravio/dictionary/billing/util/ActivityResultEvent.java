package com.talravio.dictionary.billing.util;

import android.content.Intent;

/**
 * An activity result posted on EventBus. A subscriber that consumes it calls setHandled(), and the
 * poster then skips its default handling.
 */
public class ActivityResultEvent {
    private final int requestCode;
    private final int resultCode;
    private final Intent data;
    private boolean handled;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled() {
        handled = true;
    }
}
