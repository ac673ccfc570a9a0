/*
 * Checks a Cancellable that may be null, and can turn a cancellation into an
 * OperationCancelledException.
 */
package com.belrelix.util;

public class CancellableUtil {
	public static void throwIfCancelled(Cancellable cancellable) {
		if (isCancelled(cancellable)) {
			throw new OperationCancelledException();
		}
	}
	
	public static boolean isCancelled(Cancellable cancellable) {
		// A null argument means the caller cannot cancel, so it counts as not cancelled.
		return cancellable == null ? false : cancellable.isCancelled();
	}
}
