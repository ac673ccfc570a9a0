/*
 * Declares the app's custom permission name as a string constant.
 */
package com.talravio.android.dictionary;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.talravio.android.dictionary.fr.free.permission.C2D_MESSAGE";
  }
}
