/*
 * Placeholder fragment whose view is a bare FrameLayout with no children.
 */
package com.talravio.android.dictionary.activities.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Empty fragment for a stub. */
public class EmptyFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the container's context, so the fragment needs a parent container when its view is
		// created.
		return new FrameLayout(container.getContext());
	}
}
