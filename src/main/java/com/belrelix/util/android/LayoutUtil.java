package com.belrelix.util.android;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class LayoutUtil {
	/**
	 * Navigates to the given detail fragment. If the current activity contains an area for showing detail fragments
	 * (i.e. if it implements the IMasterDetailActivity interface) then that is used, otherwise a new activity is
	 * launched.
	 */
	public static void navigateToDetailFragment(Fragment fragment, Class<? extends Fragment> detailFragmentClass,
			Class<? extends Activity> activityClass, Bundle arguments, NavigationType navigationType) {
		// Needs an attached fragment. With a null activity, the startActivity fallback throws
		// NullPointerException.
		navigateToDetailFragment(fragment.getActivity(), detailFragmentClass, activityClass, arguments,
				navigationType);
	}

	/**
	 * Navigates to the given detail fragment. If the current activity contains an area for showing detail fragments
	 * (i.e. if it implements the IMasterDetailActivity interface) then that is used, otherwise a new activity is
	 * launched.
	 */
	public static void navigateToDetailFragment(Activity activity, Class<? extends Fragment> detailFragmentClass,
			Class<? extends Activity> activityClass, Bundle arguments, NavigationType navigationType) {
		navigateToDetailFragment(activity, new NavigationRequest(detailFragmentClass, activityClass, arguments),
				navigationType);
	}

	/**
	 * Navigates to the given detail fragment. If the current activity contains an area for showing detail fragments
	 * (i.e. if it implements the IMasterDetailActivity interface) then that is used, otherwise a new activity is
	 * launched.
	 */
	public static void navigateToDetailFragment(Fragment fragment, NavigationRequest navigationRequest,
			NavigationType navigationType) {
		navigateToDetailFragment(fragment.getActivity(), navigationRequest, navigationType);
	}

	/**
	 * Navigates to the given detail fragment. If the current activity contains an area for showing detail fragments
	 * (i.e. if it implements the IMasterDetailActivity interface) then that is used, otherwise a new activity is
	 * launched.
	 */
	public static void navigateToDetailFragment(Activity activity, NavigationRequest navigationRequest,
			NavigationType navigationType) {
		// navigationType matters only in the pane branch; a launched activity ignores it.
		// Activities without the interface, or whose pane is unavailable, always get a new
		// activity.
		if (activity instanceof IMasterDetailActivity && ((IMasterDetailActivity) activity).isDetailPaneAvailable()) {
			((IMasterDetailActivity) activity).showFragmentInDetailPane(navigationRequest.createFragment(),
					navigationType);
		} else {
			// createIntent puts the request's arguments into the intent extras.
			activity.startActivity(navigationRequest.createIntent(activity));
		}
	}

	/**
	 * Only adds the removal to transaction, which the caller must still commit. Does nothing if no
	 * fragment has this id.
	 */
	public static void removeFragmentById(FragmentManager fragmentManager, FragmentTransaction transaction, int id) {
		Fragment prevFragment = fragmentManager.findFragmentById(id);
		if (prevFragment != null) {
			transaction.remove(prevFragment);
		}
	}
}
