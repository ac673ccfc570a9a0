/*
 * Base ListFragment that takes the DictionaryModel from initialize or from attach, whichever
 * happens first, and exposes that model's Database and the database's Cloud. hideSoftKeyboard is a
 * static helper that closes the soft keyboard for the window holding a given view.
 */
package com.talravio.android.dictionary.activities.base;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talravio.android.dictionary.activities.main.IModelAware;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.belrelix.dictionary.cloud.Cloud;

public abstract class BaseListFragment
        extends ListFragment
        implements IModelAware {

    public BaseListFragment() {
    }

    private DictionaryModel rootModel;

    /**
     * Valid only after initialize or onAttach; before either, rootModel is null.
     */
    protected Database getDatabase() {
        return rootModel.getDatabase();
    }

    public DictionaryModel getRootModel() {
        return rootModel;
    }

    @Override
    public void onAttach(Activity activity) {
        // A model passed in by initialize takes priority over the one looked up from the activity.
        if (rootModel == null) {
            rootModel = DictionaryModel.instance(activity);
        }
        super.onAttach(activity);
    }

    @Override
    public void initialize(DictionaryModel rootModel) {
        if (this.rootModel == null) {
            this.rootModel = rootModel;
        }
    }

    protected Cloud getCloud() {
        // Requires the database to be an AndroidDatabase, because of the cast.
        return ((AndroidDatabase) getDatabase()).getCloud();
    }

    public static void hideSoftKeyboard(Activity activity, View view) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // Uses the view's application window token, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
