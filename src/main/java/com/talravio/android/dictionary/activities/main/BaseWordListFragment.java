/*
 * Empty abstract subclass of DrawerFragment that adds no members.
 */
package com.talravio.android.dictionary.activities.main;

public abstract class BaseWordListFragment extends DrawerFragment {

}
