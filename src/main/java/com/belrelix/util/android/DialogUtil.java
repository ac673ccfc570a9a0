/*
 * Shows simple alert dialogs, optionally only once per preference key. The displayOneTimeAlert
 * overloads fill missing arguments with null and all reach the five-argument version. That version
 * reads a boolean from the default SharedPreferences; if it is unset, it shows the alert through
 * displayAlert and stores true under the key. displayAlert offers a close button plus an action
 * button when a Runnable is given, or a single OK button otherwise.
 */
package com.belrelix.util.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talravio.android.dictionary.R;

/**
 * Class containing some utility methods for Dialogs
 */
public class DialogUtil {

	public static void displayOneTimeAlert(final Activity activity,
			final String key, final int messageId) {
		// Resolves the string resource before delegating.
		displayOneTimeAlert(activity, key, activity.getString(messageId), null,
				null);
	}

	public static void displayOneTimeAlert(final Activity activity,
			final String key, final String message) {
		displayOneTimeAlert(activity, key, message, null, null);
	}

	public static void displayOneTimeAlert(final Activity activity,
			final String key, final String message, final Runnable action) {
		displayOneTimeAlert(activity, key, message, action, null);
	}

	public static void displayOneTimeAlert(final Activity activity,
			final String key, final String message, final Runnable action,
			final String actionText) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// A missing key reads as false, so the first call with a new key shows the alert.
		boolean alreadyShown = prefs.getBoolean(key, false);

		if (!alreadyShown) {
			displayAlert(activity, message, action, actionText);

			// show returns before the user responds, so the key is marked as shown even if the
			// dialog is dismissed unread; commit writes synchronously.
			prefs.edit().putBoolean(key, true).commit();
		}
	}

	/** Simple utility method to display an alert to the user */
	public static void displayAlert(final Activity activity,
			final String message, final Runnable action, String positiveButtonText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (action != null) {
			builder.setNegativeButton(R.string.general_alert_close_button,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Close dialog
						}
					});
			// A null positiveButtonText falls back to the more-info string resource.
			builder.setPositiveButton(positiveButtonText == null ? activity
					.getString(R.string.general_alert_more_info_button)
					: positiveButtonText,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// The action runs on click, and the dialog then closes as alert
							// buttons do by default.
							action.run();
						}
					});
		} else {
			// Without an action, the OK button only dismisses the dialog.
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Close dialog
						}
					});
		}
		builder.setMessage(message);
		AlertDialog alert = builder.create();
		// Ties the dialog to the activity that shows it.
		alert.setOwnerActivity(activity);
		alert.show();
	}
}
