/*
 * Holds one entry: an index, a fragment, and string and drawable resource ids. The ids are
 * resolved through the stored context each time getTitle or getIcon is called, so nothing is
 * cached.
 */
package com.talravio.android.dictionary.activities.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

public class DrawerItem {

	private final Context context;
	private final int index;
	private final int title;  // resource
	private final int icon;   // resource
	private final Fragment fragment;

	public DrawerItem(Context context, int index, int title, int icon, Fragment fragment) {
		this.context = context;
		this.index = index;
		this.title = title;
		this.icon = icon;
		this.fragment = fragment;
	}

	public int getIndex() {
		return index;
	}

	public String getTitle() {
		return context.getString(title);
	}

	public Drawable getIcon() {
		return context.getResources().getDrawable(icon);
	}

	public Fragment getFragment() {
		return fragment;
	}
}
