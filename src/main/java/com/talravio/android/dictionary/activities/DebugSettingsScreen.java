/*
 * Debug preference screen for AppRater: it shows the launch counter and rater state as preference
 * summaries and offers actions to reset the rater or show its prompt. update() rewrites both
 * summaries after each action and on every start.
 */
package com.talravio.android.dictionary.activities;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.util.AppRater;

/**
 * Debug screen for the app rater state.
 */
public class DebugSettingsScreen extends PreferenceActivity {
	private AppRater appRater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.debug_settings);

		appRater = new AppRater(this);
		update();

		// Keys must match those in debug_settings; findPreference returns null for an unknown key.
		Preference reset = findPreference("apprater_reset");
		reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				appRater.reset();
				update();
				Toast.makeText(DebugSettingsScreen.this, "Reset done.", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		Preference showNow = findPreference("apprater_show_now");
		showNow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				appRater.displayPrompt();
				update();
				Toast.makeText(DebugSettingsScreen.this, "Will show.", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	/**
	 * Reads the counter and state from AppRater into the two summaries.
	 */
	void update() {
		Preference launches = findPreference("apprater_launches");
		// Example: a counter of 3 shows as "3 launches".
		launches.setSummary(String.format("%d launches", appRater.getLaunchCounter()));
		
		Preference state = findPreference("apprater_state");
		state.setSummary(appRater.getState());
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticUtils.onStart(this);
		update();
	}

	@Override
	protected void onStop() {
		AnalyticUtils.onStop(this);
		super.onStop();
	}
}
