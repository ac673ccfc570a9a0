package com.talravio.android.dictionary.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseSingleFragmentActivity;

/**
 * The user's settings, R.xml.settings. It uses the support preference library, as DictionaryModel
 * does for the defaults, so that audio_speed is stored as the int TextToSpeechDriver reads.
 */
public class SettingsScreen extends BaseSingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new SettingsFragment();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.settings);
        }
    }
}
