/*
 * Static helpers turn menu picks and other UI triggers into screens, dialogs and actions. handle
 * maps four main_menu item ids to their screens and returns false for any other id. The other
 * helpers open the subscription, what's-new, debug, connect-device and store screens, send the
 * user's data out through a chooser, and start or check a cloud sync. The subscription and store
 * helpers log an analytics event with a source before opening their page. The export and sync
 * helpers work through the model that DictionaryModel.instance returns.
 */
package com.talravio.android.dictionary.activities.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.CloudConnectDeviceScreen;
import com.talravio.android.dictionary.activities.CloudSubscriptionScreen;
import com.talravio.android.dictionary.activities.DebugSettingsScreen;
import com.talravio.android.dictionary.activities.OtherAppsActivity;
import com.talravio.android.dictionary.activities.SettingsScreen;
import com.talravio.android.dictionary.activities.WhatsNewConfiguration;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.commons.android.AndroidAppStore;
import com.talravio.dictionary.model.platform.Versions;
import com.belrelix.dictionary.cloud.Cloud;

/**
 * The items of R.menu.main_menu and the screens and actions reached from menus.
 */
public class MainMenu {

    /**
     * Typed in a search box, opens the debug settings. Matched whole and case-insensitively, like
     * the translator's "zzz" commands.
     */
    private static final String DEBUG_SETTINGS_SEQUENCE = "zzzdebug";

    /**
     * Returns false for ids that are not main_menu's, so that they reach the fragments.
     */
    public static boolean handle(Activity activity, int itemId) {
        // Each matched id opens its screen and returns true. The subscription item passes "Menu"
        // as the analytics source, and what's new passes null so that the current configuration is
        // shown.
        switch (itemId) {
            case R.id.menu_item_subscription:
                showSubscriptionScreen(activity, "Menu");
                return true;
            case R.id.menu_item_whats_new:
                showWhatsNewScreen(activity, null);
                return true;
            case R.id.menu_item_other_apps:
                activity.startActivity(new Intent(activity, OtherAppsActivity.class));
                return true;
            case R.id.menu_item_settings:
                activity.startActivity(new Intent(activity, SettingsScreen.class));
                return true;
            default:
                return false;
        }
    }

    /**
     * Takes any Context rather than an Activity. The event is logged before the screen starts, so
     * each call is counted with the source the caller gives.
     */
    public static void showSubscriptionScreen(Context context, String source) {
        AnalyticUtils.event(context, "Subscription_Screen", "Source", source);
        context.startActivity(new Intent(context, CloudSubscriptionScreen.class));
    }

    /**
     * Shows the titles, descriptions and images of the configuration, or of the current one when
     * it is null, in a dialog. The three arrays must have the same length.
     */
    public static void showWhatsNewScreen(Activity activity, WhatsNewConfiguration configuration) {
        // A null configuration is replaced by the one WhatsNewConfiguration.current picks for the
        // model, which is how the menu item gets it.
        if (configuration == null) {
            configuration = WhatsNewConfiguration.current(DictionaryModel.instance(activity));
        }
        Resources resources = activity.getResources();
        String[] titles = resources.getStringArray(configuration.getTitlesId());
        String[] descriptions = resources.getStringArray(configuration.getDescriptionsId());
        // The TypedArray has to stay open until every drawable has been read in the loop below,
        // and it is recycled only after that.
        TypedArray images = resources.obtainTypedArray(configuration.getImagesId());

        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);
        // The padding is in raw pixels: 40 on the left and right, 20 at the top and bottom.
        ll.setPadding(40, 20, 40, 20);
        // The loop count comes from titles. For three titles the column gets nine views: image,
        // bold title and description for each entry, in that order.
        for (int i = 0; i < titles.length; i++) {
            ImageView image = new ImageView(activity);
            image.setImageDrawable(images.getDrawable(i));
            ll.addView(image);
            TextView title = new TextView(activity);
            title.setText(titles[i]);
            title.setTypeface(null, Typeface.BOLD);
            ll.addView(title);
            TextView description = new TextView(activity);
            description.setText(descriptions[i]);
            // The 20-pixel bottom padding separates each description from the next entry's image.
            description.setPadding(0, 0, 0, 20);
            ll.addView(description);
        }
        images.recycle();
        // The column is wrapped in a ScrollView so that a long list scrolls inside the dialog.
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(ll);

        // OK has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.whats_new_title)
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Returns true when text is a special sequence, after acting on it.
     */
    public static boolean interpretSpecialSequence(Activity activity, String text) {
        // The whole text must match, ignoring case. "ZZZDEBUG" opens the screen, but "zzzdebug "
        // with a trailing space does not. A null text throws here.
        if (text.equalsIgnoreCase(DEBUG_SETTINGS_SEQUENCE)) {
            activity.startActivity(new Intent(activity, DebugSettingsScreen.class));
            return true;
        }
        return false;
    }

    public static void openPaidVersionMarketPage(Activity activity, String source) {
        // The store page opened is for the package name that Versions gives for this activity.
        AnalyticUtils.event(activity, "Paid_Version_Market_Page", "Source", source);
        AndroidAppStore.showAppInAppStore(activity, Versions.getPaidVersionPackageName(activity));
    }

    public static void showCloudConnectDeviceScreen(Activity activity) {
        activity.startActivity(new Intent(activity, CloudConnectDeviceScreen.class));
    }

    /**
     * Sends the text of DictionaryModel.prepareUserDataForExport() to an app the user picks.
     */
    public static void exportUserData(Activity activity) {
        // The export text is built first and goes in EXTRA_TEXT as plain text. createChooser asks
        // the user to pick an app each time instead of using a default.
        String data = DictionaryModel.instance(activity).prepareUserDataForExport();
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.export_user_data_subject));
        i.putExtra(Intent.EXTRA_TEXT, data);
        activity.startActivity(Intent.createChooser(i, activity.getString(R.string.export_user_data_chooser_message)));
    }

    public static void startManualSync(Activity activity, String source) {
        // No check is made here; canStartManualSync holds the condition.
        DictionaryModel.instance(activity).getCloud().startSync(source);
    }

    /**
     * The same rule as the syncing section of CloudSubscriptionScreen: a connected device and an
     * active subscription.
     */
    public static boolean canStartManualSync(Activity activity) {
        Cloud cloud = DictionaryModel.instance(activity).getCloud();
        // A device that is still connecting counts the same as one that is connected.
        return cloud.isDeviceConnectingOrConnected() && cloud.isSubscriptionActive();
    }
}
