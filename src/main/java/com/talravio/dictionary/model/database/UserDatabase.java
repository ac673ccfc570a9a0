/*
 * Abstract per-database store for user data: favorites, capped history, user-edited dictionary
 * articles with their sync state, phrasebook entries, and per-word image paths and notes.
 * Subclasses supply all storage; this class only binds them to a non-null Database and derives the
 * language from it. UserDictionary reads and writes articles through readUserWords, writeUserWords
 * and allocateClientVersionId.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class UserDatabase {
  /**
   * Default number of history entries returned by the public readHistory overload.
   */
  public static final int HISTORY_LIMIT = 100;

  public final Database database;

  public UserDatabase(Database database) {
    if (database == null) {
      throw new NullPointerException("database is null");
    }
    this.database = database;
  }

  public Language getLanguage() {
    return database.getForeignLanguage();
  }

  public abstract void addFavorite(IWord word);

  public abstract void removeFavorite(IWord word);

  public abstract boolean hasFavorite(IWord word);

  public abstract Article[] readFavorites();

  /**
   * The public entry point always applies HISTORY_LIMIT; only subclasses can pass another limit.
   */
  public Article[] readHistory(HistoryType historyType) {
    return readHistory(historyType, HISTORY_LIMIT);
  }

  protected abstract Article[] readHistory(HistoryType historyType, int limit);

  public abstract void addToHistory(HistoryType historyType, IWord word);

  public abstract void clearHistory(HistoryType historyType);

  /**
   * UserDictionary calls this once per user-made add or update to stamp the article's metadata
   * with a new client version.
   */
  public abstract int allocateClientVersionId();

  /**
   * Loads user's edits and deletions.
   */
  public abstract List<ParsedTranslationArticle> readUserWords();

  /**
   * Saves the collection.
   *
   * @return map from article passed as parameter to its client id
   */
  public abstract Map<TranslationArticle, Integer> writeUserWords(Collection<? extends TranslationArticle> words) throws UserDatabaseSavingFailed;

  public abstract void clearSyncState();

  public abstract PhrasebookItem[] readPhrases();

  public abstract PhrasebookItem phraseWithId(int phraseId);

  public abstract void addPhrase(String text);

  public abstract void updatePhrase(int phraseId, String text);

  public abstract void removePhrase(int phraseId);

  protected Database getDatabase() {
    return database;
  }

  public abstract String getImagePath(IWord word);

  public abstract void setImagePath(IWord word, String imagePath);

  public abstract String getNote(IWord word);

  public abstract void setNote(IWord word, String text);

  public abstract String exportUserData();
}
