/*
 * Describes one detail destination as a fragment class, an activity class and a Bundle of
 * arguments. The same request can become a fragment for a detail pane through createFragment, or
 * an Intent for a separate activity through createIntent. withString and withInt add to the Bundle
 * and return this for chaining.
 */
package com.belrelix.util.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class NavigationRequest {
	private final Class<? extends Fragment> detailFragmentClass;

	private final Class<? extends Activity> activityClass;

	/**
	 * Held by reference, and createFragment hands this same Bundle to the fragment, so later with
	 * calls still change it.
	 */
	private final Bundle arguments;

	public NavigationRequest(Class<? extends Fragment> detailFragmentClass, Class<? extends Activity> activityClass) {
		// Starts with an empty Bundle, so the with methods have somewhere to write.
		this(detailFragmentClass, activityClass, new Bundle());
	}

	public NavigationRequest(Class<? extends Fragment> detailFragmentClass, Class<? extends Activity> activityClass,
			Bundle arguments) {
		this.detailFragmentClass = detailFragmentClass;
		this.activityClass = activityClass;
		this.arguments = arguments;
	}

	public NavigationRequest withString(String key, String value) {
		this.arguments.putString(key, value);
		return this;
	}

	public NavigationRequest withInt(String key, int value) {
		this.arguments.putInt(key, value);
		return this;
	}

	public Class<? extends Fragment> getDetailFragmentClass() {
		return detailFragmentClass;
	}

	public Class<? extends Activity> getActivityClass() {
		return activityClass;
	}

	public Bundle getArguments() {
		return arguments;
	}

	public Fragment createFragment() {
		Fragment instance;
		try {
			// Needs a public no-argument constructor; failures are rethrown unchecked.
			instance = detailFragmentClass.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

		// Null only when the three-argument constructor was given null.
		if (arguments != null) {
			instance.setArguments(arguments);
		}

		return instance;
	}

	public Intent createIntent(Context context) {
		Intent intent = new Intent(context, activityClass);
		// Copies the arguments into the Intent's extras so the started activity receives them.
		intent.putExtras(arguments);
		return intent;
	}
}
