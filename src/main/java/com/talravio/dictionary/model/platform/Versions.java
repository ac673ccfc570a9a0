package com.talravio.dictionary.model.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Contains les informations concernant les versions gratuite et payante des Dictionnaires.
 * <p>
 * Some of the values in this class depend on language pair.
 */
public class Versions {

	/**
	 * These copy VariantDependentConstants, so a variant is changed there, not here.
	 */
	public static final boolean PAID = VariantDependentConstants.PAID;

	public static final boolean MONTHLY_SUBSCRIPTION_AVAIL = VariantDependentConstants.MONTHLY_SUBSCRIPTION_AVAIL;

	/**
	 * True except in a paid build without monthly subscription; with the current flags it is true.
	 */
	public static final boolean PAID_VERSION_EXISTS = !PAID || MONTHLY_SUBSCRIPTION_AVAIL;

	/** Whether free version includes full dictionary */
	public static final boolean FULL_DICTIONARY_INCLUDED = VariantDependentConstants.FULL_DICTIONARY_IN_FREE;

    /** Whether the ability to "like" phrases is available */
    public static final boolean HAS_MY_PHRASES = true;

	/** Whether online lookup is available for existing dictionary entries */
	public static final boolean IS_ONLINE_LOOKUP_AVAILABLE_FOR_EXISTING_ENTRIES = true;

	/** Whether online lookup is available in the free version */
	public static final boolean IS_ONLINE_LOOKUP_AVAILABLE_IN_FREE_VERSION = PAID
			|| IS_ONLINE_LOOKUP_AVAILABLE_FOR_EXISTING_ENTRIES;

	/** 
	 * True means show multiple senses / discriminators in
	 * dictionary, false means only show the first.
	 */
	public static final boolean SHOW_MULTIPLE_SENSES = true;

	/** Whether the ads are to be shown to user */
	public static final boolean SHOW_ADS = true;

	/** maximum number of meanings shown with each entry */
	public static final int MEANINGS_LIMIT = 3;

	/** maximum number of examples shown with entry */
	public static final int EXAMPLES_LIMIT = 3;

	/** Whether romanisation is enabled */
	public static final boolean IS_ROMANISATION_ENABLED = LanguageDependentConstants.LANG_SECOND.equals("ja");

	/**
	 * Build kinds; BUILD_KIND picks one, so the three BUILD_IS_ flags below are mutually
	 * exclusive.
	 */
	public static final int BUILD_KIND_DEV = 3;

	public static final int BUILD_KIND_BETA = 2;

	public static final int BUILD_KIND_LIVE = 1;

	public static final int BUILD_KIND = BUILD_KIND_LIVE;

	public static final boolean BUILD_IS_LIVE = BUILD_KIND == BUILD_KIND_LIVE;

	public static final boolean BUILD_IS_BETA = BUILD_KIND == BUILD_KIND_BETA;

	public static final boolean BUILD_IS_DEV = BUILD_KIND == BUILD_KIND_DEV;

	public static final String BETA_6_MONTHS_PROMO_CODE = "BETA_PROMO_CODE_PLACEHOLDER";

	/**
	 * Only dev builds count a cancelled purchase as a success.
	 */
	public static final boolean BUILD_TREAT_CANCELLATION_AS_SUCCESSFUL_PURCHASING = BUILD_IS_DEV;

	/**
	 * A mutable ArrayList shared by every caller, unlike the fixed-size FREE_CONJUGATION_GROUPS
	 * list.
	 */
	public static final List<String> FREE_CONJUGATION_GROUPS_ENGLISH = new ArrayList<String>(Arrays.asList(
			"Indicative",
			"Subjunctive"));

	/**
	 * null in every build kind except beta, so callers must check before use.
	 */
	public static final String PROMO_CODE = BUILD_IS_BETA ? BETA_6_MONTHS_PROMO_CODE : null;


	/**
	 * A literal, so it does not change when LANG_FIRST or LANG_SECOND do.
	 */
	public static final String DEFAULT_LANG_PAIR = "en_fr";

	public static final String LANG_SECOND = LanguageDependentConstants.LANG_SECOND;

	public static final String LANG_FIRST = "en";

	public static final String ADMOB_AD_UNIT_ID = LanguageDependentConstants.ADMOB_AD_UNIT_ID;

	public static final String ADMOB_NATIVE_AD_UNIT_ID_DICTIONARY = LanguageDependentConstants.ADMOB_NATIVE_AD_UNIT_ID_DICTIONARY;

	public static final String ADMOB_NATIVE_AD_UNIT_ID_TRANSLATOR = LanguageDependentConstants.ADMOB_NATIVE_AD_UNIT_ID_TRANSLATOR;

	public static final String ADMOB_NATIVE_AD_UNIT_ID_OTHER = LanguageDependentConstants.ADMOB_NATIVE_AD_UNIT_ID_OTHER;

	public static final String ADMOB_TRANSLATE_INTERSTITIAL_AD_UNIT_ID = LanguageDependentConstants.ADMOB_TRANSLATE_INTERSTITIAL_AD_UNIT_ID;

	/**
	 * @return always true: premium features are available in this build.
	 */
	public static boolean arePremiumFeaturesAvailable() {
		return true;
	}

	/**
	 * Returns "?" when the package manager cannot find this package.
	 */
	public static final String getVersion(Context context) {
		String result;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			result = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// never mind just return ? !
			result = "?";
		}
		return result;
	}

	/**
	 * @return The name of the paid version package.
	 */
	public static String getPaidVersionPackageName(Context context) {
		// Removes every ".free" in the name, e.g. "a.b.free" gives "a.b"; names without it come
		// back unchanged.
		return context.getPackageName().replace(".free", "");
	}

}
