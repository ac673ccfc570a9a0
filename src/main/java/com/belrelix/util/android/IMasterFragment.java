/*
 * A master fragment supplies the navigation request for its first detail, the view to focus when
 * it is shown, and its ad info.
 */
package com.belrelix.util.android;

import android.view.View;

import com.talravio.android.dictionary.activities.main.IModelAware;
import com.talravio.android.dictionary.activities.util.AdInfo;

public interface IMasterFragment extends IModelAware {
	public NavigationRequest createInitialDetailNavigationRequest();
	
	public View getFieldToFocusOnShow();

	public AdInfo getAdInfo();
}
