package com.talravio.dictionary.model.platform;

import java.util.Arrays;
import java.util.List;

public class LanguageDependentConstants {

	/**
	 * Versions enables romanisation only when this is "ja", so this value also decides which
	 * branch PlatformUtil.normalize takes.
	 */
	public static final String LANG_SECOND = "fr";
	
	public static final String GENDER_ARTICLES = "";
	
	public static final String ADMOB_AD_UNIT_ID = "ca-app-pub-"
			+ "0000000000000000/0000000000";

	public static final String ADMOB_NATIVE_AD_UNIT_ID_DICTIONARY = "ca-app-pub-"
			+ "0000000000000000/0000000000";
	public static final String ADMOB_NATIVE_AD_UNIT_ID_TRANSLATOR = "ca-app-pub-"
			+ "0000000000000000/0000000000";
	
	public static final String ADMOB_NATIVE_AD_UNIT_ID_OTHER = "ca-app-pub-"
			+ "0000000000000000/0000000000";
	public static final String ADMOB_TRANSLATE_INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-"
			+ "0000000000000000/0000000000";
	public static final String FACEBOOK_PAGE_ID = "000000000000000";

	/**
	 * Fixed-size list from Arrays.asList: add or remove throws UnsupportedOperationException.
	 */
	public static final List<String> FREE_CONJUGATION_GROUPS = Arrays.asList(
			"Nominal Forms",
			"Indicatif",
			"Subjonctif");

}
