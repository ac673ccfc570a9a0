package com.talravio.android.dictionary.activities.main;

import com.talravio.android.dictionary.model.DictionaryModel;

/**
 * Allows a model to be supplied so that the implementor is able to operate.
 */
public interface IModelAware {
	/**
	 * Receives the DictionaryModel the implementor works with.
	 */
	void initialize(DictionaryModel model);
}
