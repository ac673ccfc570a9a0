package com.belrelix.util;

public class CancellableUtil {
	/**
	 * Throws an unchecked exception, so callers need no throws clause.
	 */
	public static void throwIfCancelled(Cancellable obj) {
		if (isCancelled(obj)) {
			throw new OperationCancelledException();
		}
	}
	
	public static boolean isCancelled(Cancellable obj) {
		return obj == null ? false : obj.isCancelled();
	}
}
