/*
 * A single shared word source whose id is "unknown": it holds no words, is neither a user nor a
 * bundled source, and isUnknown is its only true answer.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;

public class UnknownWordSource implements IWordSource {
  public static IWordSource INSTANCE = new UnknownWordSource();

  private UnknownWordSource() {
  }

  public boolean isUserSource() {
    return false;
  }

  public boolean contains(Language source, Language destination, String word) {
    return false;
  }

  public boolean isGoodOldBundledSource() {
    return false;
  }

  public String getSourceId() {
    return "unknown";
  }

  public boolean isUnknown() {
    return true;
  }
}
