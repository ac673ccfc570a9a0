package com.talravio.android.dictionary.activities.util;

import android.app.Activity;
import android.view.View;

import com.talravio.android.dictionary.activities.base.BaseListFragment;

public class KeyboardUtil {

    /**
     * The same job as BaseListFragment.hideSoftKeyboard, for callers that are not list fragments.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        BaseListFragment.hideSoftKeyboard(activity, view);
    }
}
