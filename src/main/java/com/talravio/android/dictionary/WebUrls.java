/*
 * Holds the support page address as a shared string constant.
 */
package com.talravio.android.dictionary;

public class WebUrls {
	public static final String BELRELIX_SUPPORT_URL = "http://dictionary-support.example/support.php";
}
