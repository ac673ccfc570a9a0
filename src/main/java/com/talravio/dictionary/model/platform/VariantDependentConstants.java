package com.talravio.dictionary.model.platform;

/**
 * Versions copies these flags; PAID here decides PAID_VERSION_EXISTS there.
 */
public class VariantDependentConstants {

	/** Whether monthly subscription is available */
	public static final boolean MONTHLY_SUBSCRIPTION_AVAIL = false;
	
	/** Whether "full" free version includes full dictionary */
	public static final boolean FULL_DICTIONARY_IN_FREE = false;
	
	/** Whether app is paid version (in store) */
	public static final boolean PAID = false;
}
