package com.belrelix.util.android;

public enum NavigationType {
	/** Used when the app opens some detail pane automatically. Not added to the back stack. */
	AUTOMATIC {
		@Override
		public boolean shouldAddToBackStack() {
			return false;
		}
	},

	/** Used when the user navigates to details. User should be able to press back button to get back to the previous location. */
	USER {
		@Override
		public boolean shouldAddToBackStack() {
			return true;
		}
	},

	/** Used for user selections within the same screen that should not be undoable with the back button. */
	USER_WITHIN_SCREEN {
		@Override
		public boolean shouldAddToBackStack() {
			return false;
		}
	};

	/**
	 * Only USER returns true, so only user navigation leaves a back-stack entry.
	 */
	public abstract boolean shouldAddToBackStack();
}
