package com.talravio.commons.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AndroidAppStore {

    /**
     * Opens the app's store page through the market: scheme, or as a web store URL when nothing
     * handles that scheme. The same job is done inline in OtherAppsActivity.openAppLink.
     */
    public static void showAppInAppStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException ex) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
