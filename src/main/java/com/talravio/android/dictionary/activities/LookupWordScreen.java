package com.talravio.android.dictionary.activities;

import android.support.v4.app.Fragment;

import com.talravio.android.dictionary.activities.base.BaseSingleFragmentActivity;

/*
 * Hosts a LookupWordFragment and closes when the fragment asks to be dismissed.
 */
public class LookupWordScreen extends BaseSingleFragmentActivity implements ILookupWordFragmentHost {
    @Override
    protected Fragment createFragment() {
        LookupWordFragment fragment = new LookupWordFragment();
        // Set before the fragment's view is built; onCreateView draws the ad only when it is set.
        fragment.setAdManager(adManager);
        return fragment;
    }

    @Override
    public void dismissLookupWordFragment() {
        finish();
    }
}
