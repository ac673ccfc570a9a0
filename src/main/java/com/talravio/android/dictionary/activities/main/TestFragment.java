/*
 * Declares a fragment that adds nothing to DrawerFragment's behaviour.
 */
package com.talravio.android.dictionary.activities.main;

public class TestFragment extends DrawerFragment {
}
