/*
 * Empty abstract subclass of the support-library Fragment that adds no members.
 */
package com.talravio.android.dictionary.activities.main;

import android.support.v4.app.Fragment;

public abstract class DrawerFragment extends Fragment {

}
