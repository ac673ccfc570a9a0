/*
 * Tracks app sessions and sends analytics events and crash reports. Each screen calls onStart and
 * onStop from its own lifecycle. onStart uses the shared runningActivity and timestamp to tell a
 * move between screens or a quick return from a new launch, and only a new launch bumps the
 * AppRater launch counter. Every event overload builds a map and ends in the map version, which
 * adds the subscription status, copies the map into a Bundle for Firebase Analytics and logs it to
 * Logcat.
 */
package com.talravio.android.dictionary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.AppRater;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnalyticUtils {
	static private final String TAG = "Analytics";

	static private final boolean FIREBASE_ENABLED = true;

	/**
	 * Null until the first onStart, so events sent before any screen starts reach only Logcat.
	 */
	static private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * A stop followed by a start within this gap counts as the same session.
	 */
	static private final long SESSION_TIMEOUT_MS = 5 * 1000;

	/**
	 * Time of the last start or stop in ms; 0 means none has happened yet, which makes the first
	 * start a new session.
	 */
	static private long lastStartStopTime = 0;
	/**
	 * The screen currently started, or null after it stops; read by onStart and
	 * getRunningActivity.
	 */
	static private Activity runningActivity = null;

	public static void onStart(Activity activity) {
		// The next activity starts before the previous one stops, so a start while one is still
		// running is a move between screens and does not count as a new launch.
		boolean movingBetweenScreens = runningActivity != null;
		runningActivity = activity;

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

		long now = System.currentTimeMillis();
		// Example: a stop at 10000 ms and a start at 13000 fall within 10000 + 5000, so it is the
		// same session; a start at 16000 counts as a new launch.
		if (!movingBetweenScreens && (lastStartStopTime == 0 || now > lastStartStopTime + SESSION_TIMEOUT_MS)) {
			onSessionStart(activity);
		}
		// Updated on every start as well as every stop, so the gap is measured from whichever came
		// last.
		lastStartStopTime = now;
	}

	public static void onStop(Activity activity) {
		// Clears only if this is still the recorded screen; when moving between screens the next
		// one has already replaced it, and the old stop must not erase it.
		if (runningActivity == activity)
			runningActivity = null;
		lastStartStopTime = System.currentTimeMillis();
	}

	private static void onSessionStart(Activity activity) {
		new AppRater(activity).incrementLaunchCounter();
	}

	public static void event(Context context, String eventId) {
		event(context, eventId, new HashMap<String, String>());
	}

	public static void event(Context context, String eventId, String parameterId1, String parameterValue1) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(parameterId1, parameterValue1);
		event(context, eventId, params);
	}

	public static void event(Context context, String eventId, String parameterId1, String parameterValue1,
			String parameterId2, String parameterValue2) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(parameterId1, parameterValue1);
		params.put(parameterId2, parameterValue2);
		event(context, eventId, params);
	}

	public static void event(Context context, String eventId, String parameterId1, String parameterValue1,
			String parameterId2, String parameterValue2, String parameterId3, String parameterValue3) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(parameterId1, parameterValue1);
		params.put(parameterId2, parameterValue2);
		params.put(parameterId3, parameterValue3);
		event(context, eventId, params);
	}

	public static void event(Context context, String eventId, String parameterId1, String parameterValue1,
			String parameterId2, String parameterValue2, String parameterId3, String parameterValue3,
			String parameterId4, String parameterValue4) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(parameterId1, parameterValue1);
		params.put(parameterId2, parameterValue2);
		params.put(parameterId3, parameterValue3);
		params.put(parameterId4, parameterValue4);
		event(context, eventId, params);
	}

	public static void event(Context context, String eventId, Map<String, String> map) {
		final DictionaryModel model = DictionaryModel.instance(context);
		// Every event gets the subscription status; this writes into the caller's map, so a map
		// reused across calls keeps the key.
		map.put("User_Status", model.getCloud().isSubscriptionActive() ? "Subscribed" : "Free");

		Bundle bundle = new Bundle();

		for (Map.Entry<String, String> entry : map.entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue());
		}

		if (mFirebaseAnalytics != null)
			mFirebaseAnalytics.logEvent(eventId, bundle);
		// Logcat gets the event even when the Firebase instance is not yet set.
		Log.i(TAG, eventId + " " + paramsToString(map));
	}

	private static String paramsToString(Map<String, String> map) {
		// The capacity is only a size hint; output joins key=value pairs with single spaces, e.g.
		// a=1 and b=2 give "a=1 b=2" in the map's iteration order.
		final StringBuilder buffer = new StringBuilder(map.size() * 28);
		for (Iterator<Map.Entry<String, String>> it = map.entrySet().iterator(); it.hasNext(); ) {
			final Map.Entry<String, String> entry = it.next();
			buffer.append(entry.getKey()).append('=').append(entry.getValue());
			if (it.hasNext()) {
				buffer.append(" ");
			}
		}
		return buffer.toString();
	}

	public static void event(Fragment fragment, String eventId) {
		// Uses the fragment's host activity as the context.
		event(fragment.getActivity(), eventId);
	}

	public static void event(Fragment fragment, String eventId, String parameterId, String parameterValue) {
		event(fragment.getActivity(), eventId, parameterId, parameterValue);
	}

	public static void event(Fragment fragment, String eventId, String parameterId1, String parameterValue1,
			String parameterId2, String parameterValue2) {
		event(fragment.getActivity(), eventId, parameterId1, parameterValue1, parameterId2, parameterValue2);
	}

	public static void error(String tag, String errorCode, String message, Throwable e) {
		if (FIREBASE_ENABLED) {
			FirebaseCrash.report(e);
		}
	}

	/**
	 * Returns null when no screen is started.
	 */
	public static Activity getRunningActivity() {
		return runningActivity;
	}
}
