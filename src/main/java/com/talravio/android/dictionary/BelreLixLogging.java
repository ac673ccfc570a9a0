/*
 * Routes an error both to AnalyticUtils.error and to the Android error log, tagged with the
 * reporting class's simple name; the message-only form passes no throwable, while the throwable
 * form also prints its stack trace to standard error.
 */
package com.talravio.android.dictionary;

import android.util.Log;

public class BelreLixLogging {
	public static void error(Class errorClass, String errorCode, String message) {
		final String tag = tagOf(errorClass);
		AnalyticUtils.error(tag, errorCode, message, null);
		Log.e(tag, errorCode + ": " + message);
	}

	public static void error(Class errorClass, String errorCode, Throwable error) {
		final String tag = tagOf(errorClass);
		AnalyticUtils.error(tag, errorCode, error.getMessage(), error);
		Log.e(tag, errorCode + ": " + error.getClass().getName() + ": " + error.getMessage());
		error.printStackTrace(System.err);
	}

	private static String tagOf(Class errorClass) {
		return errorClass.getSimpleName();
	}
}
