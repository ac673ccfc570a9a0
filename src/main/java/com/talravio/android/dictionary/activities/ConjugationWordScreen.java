/*
 * Single-fragment activity whose base class obtains its content from createFragment, here a
 * ConjugationWordFragment.
 */
package com.talravio.android.dictionary.activities;

import android.support.v4.app.Fragment;

import com.talravio.android.dictionary.activities.base.BaseSingleFragmentActivity;

public class ConjugationWordScreen extends BaseSingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new ConjugationWordFragment();
    }
}
