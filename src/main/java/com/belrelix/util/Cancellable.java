/*
 * Lets long-running work ask whether its caller wants it to stop.
 */
package com.belrelix.util;

public interface Cancellable {
	boolean isCancelled();
}
