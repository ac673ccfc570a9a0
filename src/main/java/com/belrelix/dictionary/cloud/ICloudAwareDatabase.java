/*
 * Declares what the cloud code needs from the local dictionary database: changing entitlements and
 * credits, and the sync exchange in which outgoing articles are taken and remote ones merged back.
 */
package com.belrelix.dictionary.cloud;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.UpdateStatistics;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.Collection;
import java.util.List;

public interface ICloudAwareDatabase {
    void setFullDatabaseUnlocked(boolean valid);

    void increaseTranslationCredits(int i);

    Collection<? extends TranslationArticle> fetchOutgoingArticles();

    public void clearSyncState();

    /**
     * Merges the server's articles and reports counts, and can fail with UserDatabaseSavingFailed
     * when storing fails.
     */
    public UpdateStatistics updateArticles(List<TranslationArticle> remoteArticles)
            throws UserDatabaseSavingFailed;

    public Direction createDirectionForWord(IWord word);
}
