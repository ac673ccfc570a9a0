package com.talravio.android.dictionary.activities.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talravio.android.dictionary.AnalyticUtils;

/**
 * Activity whose whole content is the fragment from createFragment(). The intent extras become
 * the fragment's arguments.
 */
public abstract class BaseSingleFragmentActivity extends BaseActivity {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super creates the AdManager, which createFragment() may hand to the fragment.
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the fragment and its arguments itself.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticUtils.onStart(this);
    }

    @Override
    protected void onStop() {
        AnalyticUtils.onStop(this);
        super.onStop();
    }
}
