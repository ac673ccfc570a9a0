/*
 * Keeps the user's own dictionary articles in memory as a set of CustomArticle, loaded from the
 * UserDatabase when constructed. Local edits go through add, delete and update, which change the
 * set and then call modified; modified saves the whole set when saving is enabled, announces the
 * changed word and refreshes the Database. Cloud sync passes server articles to
 * updateCloudArticles, which merges them one by one and saves once at the end, while
 * fetchOutgoingArticles hands out a copy of the set for upload.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.UpdateStatistics;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserDictionary implements IWordSource {
  /**
   * Live working set; save writes all of it, and getArticles returns it without copying.
   */
  private Set<CustomArticle> articles = new HashSet<CustomArticle>();
  private final Database database;
  private final UserDatabase userDatabase;
  private boolean savingEnabled;

  public UserDictionary(Database database, UserDatabase userDatabase) {
    this.database = database;
    this.userDatabase = userDatabase;
    savingEnabled = true;
    // Loading passes updateMetadata false, so stored metadata is kept and no client version ids
    // are allocated.
    load();
  }

  private void load() {
    List<ParsedTranslationArticle> articles = userDatabase.readUserWords();
    for (ParsedTranslationArticle article : articles) {
      doAdd(article, false, null);
    }
  }

  public void delete(TranslationArticle oldArticle) throws UserDatabaseSavingFailed {
    doDelete(oldArticle);
    modified(null);
  }

  public void add(TranslationArticle newArticle) throws UserDatabaseSavingFailed {
    CustomArticle added = doAdd(newArticle, true, null);
    modified(added);
  }

  /**
   * Either side may be null: a null old article only adds, a null new one only deletes, and both
   * null just saves and refreshes.
   */
  public void update(TranslationArticle oldArticle, TranslationArticle newArticle) throws UserDatabaseSavingFailed {
    if (oldArticle != null) {
      doDelete(oldArticle);
    }
    CustomArticle added = null;
    if (newArticle != null) {
      added = doAdd(newArticle, true, null);
    }
    modified(added);
  }

  public boolean isSavingEnabled() {
    return savingEnabled;
  }

  public void setSavingEnabled(boolean savingEnabled) {
    this.savingEnabled = savingEnabled;
  }

  /**
   * Metadata comes from overrideMetadata when given, else from the article; with updateMetadata it
   * is restamped with a newly allocated client version id.
   */
  private CustomArticle doAdd(TranslationArticle newArticle, boolean updateMetadata, ArticleMetadata overrideMetadata) {
    ArticleMetadata metadata;
    if (overrideMetadata != null) {
      metadata = overrideMetadata;
    } else {
      metadata = newArticle.getMetadata();
    }
    ArticleMetadata updatedMetadata = updateMetadata ?
        metadata.updateFromClientMetadata(userDatabase.allocateClientVersionId()) :
        metadata;
    CustomArticle article = new CustomArticle(newArticle, updatedMetadata);
    articles.add(article);
    return article;
  }

  private void doDelete(TranslationArticle oldArticle) {
    CustomArticle oldCustom = findCustomArticle(oldArticle);
    if (oldCustom != null) {
      articles.remove(oldCustom);
    }
  }

  //Returns new or updated article or null (no update or add were necessary)
  public CustomArticle doAddOrUpdate(TranslationArticle newArticle) {
    CustomArticle oldCustom = findCustomArticle(newArticle);
    CustomArticle article;
    // Insertion is skipped only when an existing match has the same content and the same server
    // part of its metadata.
    if (oldCustom != null && oldCustom.sameAs(newArticle) && oldCustom.getMetadata().serverPartEquals(newArticle.getMetadata())) {
      //no need for insertion
      article = null;
    } else {
      doDelete(newArticle);
      ArticleMetadata overrideMetadata = null;
      // A known article keeps its local metadata merged with the server's, a new one takes the
      // incoming metadata as is, and neither allocates a client version id.
      if (oldCustom != null) {
        overrideMetadata = oldCustom.getMetadata().updateFromServerMetadata(newArticle.getMetadata());
      }
      article = doAdd(newArticle, false, overrideMetadata);
    }
    return article;
  }

  /**
   * Saving runs first, so a UserDatabaseSavingFailed skips the notification and the refresh.
   */
  private void modified(TranslationArticle newArticle) throws UserDatabaseSavingFailed {
    if (savingEnabled) {
      save();
    }
    if (newArticle != null) {
      database.notifyUserWordUpdated(new BasicWord(newArticle.getWord(), newArticle.getDirection()));
    }
    database.refresh();
  }

  private void save() throws UserDatabaseSavingFailed {
    // writeUserWords receives this set of CustomArticle, so the returned keys are those same
    // objects and the cast holds.
    Map<TranslationArticle, Integer> mapping = userDatabase.writeUserWords(articles);
    for (Map.Entry<TranslationArticle, Integer> entry : mapping.entrySet()) {
      CustomArticle article = (CustomArticle) entry.getKey();
      article.updateClientId(entry.getValue());
    }
  }

  public Set<CustomArticle> getArticles() {
    return articles;
  }

  private CustomArticle findCustomArticle(TranslationArticle oldArticle) {
    for (CustomArticle article : articles) {
      if (article.matches(oldArticle)) {
        return article;
      }
    }
    return null;
  }

  private CustomArticle findCustomArticle(IWord word) {
    for (CustomArticle article : articles) {
      if (article.matches(word)) {
        return article;
      }
    }
    return null;
  }

  public UpdateStatistics updateCloudArticles(List<TranslationArticle> incomingArticles) throws UserDatabaseSavingFailed {
    boolean savingWasEnabled = isSavingEnabled();
    int total = incomingArticles.size();
    int updated = 0;
    CustomArticle firstUpdated = null;
    for (TranslationArticle incomingArticle : incomingArticles) {
      CustomArticle newArticle = doAddOrUpdate(incomingArticle);
      if (newArticle != null) {
        updated++;
        if (firstUpdated == null) {
          firstUpdated = newArticle;
        }
      }
    }
    boolean anyUpdated = updated > 0;

    if (!anyUpdated && savingWasEnabled) {
      setSavingEnabled(true);
    }
    // A batch leads to at most one save and one notification; e.g. 5 incoming with 2 changed
    // returns 2 updated of 5 total and notifies only the first changed word.
    if (anyUpdated && firstUpdated != null) {
      modified(firstUpdated);
    }
    return new UpdateStatistics(updated, total);
  }

  public Collection<? extends TranslationArticle> fetchOutgoingArticles() {
    // A copy, so later edits to the set don't change what the caller holds.
    return new ArrayList<TranslationArticle>(getArticles());
  }

  public void clearSyncState() {
    userDatabase.clearSyncState();
  }

  /**
   * Memory and sync state are cleared before modified, so the empty set is what gets saved.
   */
  public void clearAll() throws UserDatabaseSavingFailed {
    articles.clear();
    clearSyncState();
    modified(null);
  }

  public boolean isUserSource() {
    return true;
  }

  public boolean contains(Language source, Language destination, String word) {
    for (CustomArticle article : articles) {
      if (article.matches(source, destination, word)) {
        return true;
      }
    }
    return false;
  }

  public boolean isGoodOldBundledSource() {
    return false;
  }

  public String getSourceId() {
    return "user";
  }

  public boolean isUnknown() {
    return false;
  }

  public boolean isDuplicate(IWord word) {
    return findCustomArticle(word) != null;
  }
}
