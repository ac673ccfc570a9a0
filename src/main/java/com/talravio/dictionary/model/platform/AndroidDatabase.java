/*
 * Android version of the dictionary database: its overrides supply asset-backed page files, an
 * SQLite user database and a phrasebook, and it creates a Cloud whose callback object bridges sync
 * data and purchase state back into this database and the root model. The constructor checks the
 * context and stores it, calls initialize(), marks the database free, and only then builds the
 * Cloud. The callback adapter keeps no state of its own; each method reads the current user
 * dictionary or root model when called, so sync always works on the live user data.
 */
package com.talravio.dictionary.model.platform;

import android.content.Context;
import android.util.Log;

import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.UpdateStatistics;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.database.MyPhrases;
import com.talravio.dictionary.model.database.PageFile;
import com.talravio.dictionary.model.database.UserDatabase;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.dictionary.cloud.ICloudAwareDatabase;
import com.belrelix.dictionary.cloud.ui.CloudUI;

import java.util.Collection;
import java.util.List;

public class AndroidDatabase extends Database {
    public final Context context;
    private Cloud cloud;

    public AndroidDatabase(final Context context, final Language foreignLanguage, final DictionaryModel rootModel) {
        super(foreignLanguage, true);
        // A null context is rejected up front because the page file and user database overrides
        // both read it and would otherwise fail later and less clearly.
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        // Assigned before initialize() so that any override reached from it finds a usable
        // context.
        this.context = context;
        initialize();
        // The database starts in free mode; only the cloud's setFullDatabaseUnlocked callback
        // switches it to full.
        setFree(true);

        // The anonymous ICloudAwareDatabase is the only path by which the Cloud reaches user
        // words, sync state, unlock state and credits.
        cloud = new Cloud(context, new CloudUI(context), new ICloudAwareDatabase() {
            @Override
            public Direction createDirectionForWord(IWord wordObject) {
                return wordObject.getDirection(AndroidDatabase.this);
            }

            @Override
            public UpdateStatistics updateArticles(List<TranslationArticle> incomingArticles) throws UserDatabaseSavingFailed {
                return getUserDictionary().updateCloudArticles(incomingArticles);
            }

            @Override
            public Collection<? extends TranslationArticle> fetchOutgoingArticles() {
                return getUserDictionary().fetchOutgoingArticles();
            }

            @Override
            public void clearSyncState() {
                getUserDictionary().clearSyncState();
            }

            @Override
            public void setFullDatabaseUnlocked(boolean unlocked) {
                Log.i(AndroidDatabase.class.getSimpleName(), "setFullDatabaseUnlocked: " + unlocked);
                // Free is the inverse of unlocked: unlocked=true gives free=false. setFree is
                // called only on a real change, but ads are hidden or shown on every call.
                boolean free = unlocked ? false : true;
                if (free != isFree()) {
                    setFree(free);
                }
                rootModel.setHideAds(unlocked);
            }

            @Override
            public void increaseTranslationCredits(int delta) {
                rootModel.getTranslationCoordinator().increasePrimaryCredits(delta);
            }
        });
    }

    public Cloud getCloud() {
        return cloud;
    }

    @Override
    protected MyPhrases createMyPhrases() {
        return new AndroidMyPhrases(this);
    }

    @Override
    protected UserDatabase createUserDatabase() {
        return new AndroidUserDatabase(this);
    }

    @Override
    protected PageFile openPageFile(final String suffix, final int cacheSize) {
        // The page file name is the foreign language's short name, a hyphen and the suffix, so
        // each language keeps its own set of files.
        return new AndroidPageFile(context, getForeignLanguage().getShortName() + "-" + suffix, cacheSize);
    }
}
