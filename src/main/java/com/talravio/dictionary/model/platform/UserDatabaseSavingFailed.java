package com.talravio.dictionary.model.platform;

/**
 * Checked wrapper keeping the underlying save failure as its cause.
 */
public class UserDatabaseSavingFailed extends Exception {

	private static final long serialVersionUID = 1L;

	public UserDatabaseSavingFailed(Throwable cause) {
		super(cause);
	}

}
