/*
 * A Cancellable whose flag is set by cancel and never cleared.
 */
package com.belrelix.util;

public final class CustomCancellable implements Cancellable {
	/**
	 * Volatile, so a cancel on one thread is seen by a worker polling on another.
	 */
	private volatile boolean cancelled;
	
	public void cancel() {
		cancelled = true;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}
}
