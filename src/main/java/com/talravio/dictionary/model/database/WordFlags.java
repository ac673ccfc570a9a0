/*
 * Unpacks a flag int: the low four bits go to Language.from and bit 0x80 sets paid, e.g. 0x83
 * passes 3 to Language.from and gives paid true.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;

public class WordFlags {
  private final Language language;
  private final boolean paid;

  public WordFlags(Language language, boolean paid) {
    if (language == null) {
      throw new NullPointerException("language is null");
    }
    this.language = language;
    this.paid = paid;
  }

  public static WordFlags from(int flags) {
    return new WordFlags(Language.from(flags & 0xf), (flags & 0x80) == 0x80);
  }

  public boolean isPaid() {
    return paid;
  }

  public Language getLanguage() {
    return language;
  }

  public int getLanguageCode() {
    return language.getCode();
  }
}
