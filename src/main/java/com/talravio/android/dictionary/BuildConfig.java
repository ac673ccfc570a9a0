package com.talravio.android.dictionary;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talravio.android.dictionary.fr.free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "frenchFreeGoogle";
  public static final int VERSION_CODE = 91;
  public static final String VERSION_NAME = "7.2.26";
  // Fields from product flavor: frenchFree
  public static final String FLAVOR_version = "frenchFree";
  // Fields from product flavor: google
  public static final String FLAVOR_market = "google";
}
