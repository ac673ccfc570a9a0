/*
 * Unchecked exception that unwinds work once a cancellation is seen;
 * CancellableUtil.throwIfCancelled throws it without a cancellable attached.
 */
package com.belrelix.util;

public class OperationCancelledException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Optional source of the cancellation; null when built with the no-argument constructor.
	 */
	private final CustomCancellable customCancellable;

	public OperationCancelledException() {
		this(null);
	}

	public OperationCancelledException(CustomCancellable customCancellable) {
		this.customCancellable = customCancellable;
	}

}
