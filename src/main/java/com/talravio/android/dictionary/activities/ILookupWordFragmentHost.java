package com.talravio.android.dictionary.activities;

/**
 * Anything that can host a LookupWordFragment.
 */
public interface ILookupWordFragmentHost {
    /**
     * Implementations close the LookupWordFragment they host.
     */
    void dismissLookupWordFragment();
}
