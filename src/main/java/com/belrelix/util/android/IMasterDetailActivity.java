/*
 * Implemented by activities that can host detail fragments in their own pane; LayoutUtil checks
 * isDetailPaneAvailable before calling showFragmentInDetailPane, and otherwise starts an activity.
 */
package com.belrelix.util.android;

import android.support.v4.app.Fragment;

public interface IMasterDetailActivity {
	public boolean isDetailPaneAvailable();
	
	public void showFragmentInDetailPane(Fragment fragment, NavigationType navigationType);
}
