/*
 * Keeps per-user data in an SQLite database named USER_DATA at schema version 5: translation and
 * conjugation history, favorites, phrases, notes and image paths keyed by a word's memento string,
 * user-edited articles with version ids, and a one-row sync counter. The open helper builds the
 * final schema on a fresh install or walks older files through each version step; the constructor
 * then copies legacy per-direction data into it. Reads turn stored mementos back into Articles
 * through Article.fromMemento, and writeUserWords rewrites the whole article table inside one
 * transaction.
 */
package com.talravio.dictionary.model.platform;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.database.PhrasebookItem;
import com.talravio.dictionary.model.database.UserDatabase;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidUserDatabase extends UserDatabase {
    private static final String ATTACHED_NOTES_TABLE = "attached_notes";
    private static final String ATTACHED_IMAGES_TABLE = "attached_images";
    /**
     * Favorites and phrase queries use these constants; history queries take their table name from
     * HistoryType.tableName.
     */
    private static final String FAVORITES = "user_favorites";
    private static final String PHRASES = "user_phrases";

    /**
     * SQLiteOpenHelper opens the file on the first getWritableDatabase or getReadableDatabase call
     * and runs onCreate or onUpgrade at that point.
     */
    private final SQLiteOpenHelper helper;

    public AndroidUserDatabase(final AndroidDatabase database) {
        super(database);
        helper = new SQLiteOpenHelper(database.context, "USER_DATA", null, 5) {
            @Override
            public void onCreate(final SQLiteDatabase db) {
                // The UNIQUE word_memento column is what makes replaceOrThrow in the add and set
                // methods replace an entry rather than duplicate it.
                db.execSQL("CREATE TABLE history_translations (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE)");
                db.execSQL("CREATE TABLE history_conjugations (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE)");
                db.execSQL("CREATE TABLE attached_images (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE, path VARCHAR(255) NOT NULL)");
                db.execSQL("CREATE TABLE attached_notes (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE, note TEXT NOT NULL)");
                db.execSQL("CREATE TABLE user_words_v3 (_id INTEGER PRIMARY KEY, svid INTEGER NOT NULL, cvid INTEGER NOT NULL, update_time INTEGER NOT NULL, word VARCHAR(255) NOT NULL, src CHAR(2) NOT NULL, dst CHAR(2) NOT NULL, data TEXT NOT NULL)");
                // Meant to hold exactly one row; resetSyncState seeds it and
                // allocateClientVersionId reads and bumps it.
                db.execSQL("CREATE TABLE sync_state_v3 (nextcvid INTEGER NOT NULL, maxsvid INTEGER NOT NULL)");

                db.execSQL("CREATE TABLE user_favorites (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE)");
                db.execSQL("CREATE TABLE user_phrases (_id INTEGER PRIMARY KEY, phrase_code TEXT NOT NULL UNIQUE)");

                // Seeds the counter row so allocateClientVersionId has a value to read on a fresh
                // install.
                resetSyncState(db);
            }
            @Override
            public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
                // The steps are cumulative and run in order: an upgrade from 1 to 5 runs all four
                // blocks, one from 3 to 5 runs only the last two.
                if (newVersion >= 2 && oldVersion < 2) {
                    db.execSQL("CREATE TABLE user_words_v2 (_id INTEGER PRIMARY KEY, word VARCHAR(255) NOT NULL UNIQUE, src CHAR(2) NOT NULL, data TEXT NOT NULL)");
                }
                if (newVersion >= 3 && oldVersion < 3) {
                    // xx becomes the destination language of migrated rows whose source is not
                    // English.
                    String xx = getDatabase().getForeignLanguage().getShortName();
                    db.execSQL("CREATE TABLE user_words_v3 (_id INTEGER PRIMARY KEY, svid INTEGER NOT NULL, cvid INTEGER NOT NULL, update_time INTEGER NOT NULL, word VARCHAR(255) NOT NULL, src CHAR(2) NOT NULL, dst CHAR(2) NOT NULL, data TEXT NOT NULL)");
                    db.execSQL("CREATE TABLE sync_state_v3 (nextcvid INTEGER NOT NULL, maxsvid INTEGER NOT NULL)");
                    resetSyncState(db);

                    // The CASE fills the new dst column: for foreign language de, a row with src
                    // en gets dst de and a row with src de gets dst en. The old _id becomes cvid,
                    // while svid and update_time start at zero.
                    db.execSQL("INSERT INTO user_words_v3(cvid, svid, update_time, word, src, dst, data) SELECT _id, 0, 0, word, src, CASE src WHEN 'en' THEN '"+xx+"' ELSE 'en' END, data FROM user_words_v2");

                    // Continues the counter after the migrated cvids: if they run 1 to 7 nextcvid
                    // becomes 8; with no rows MAX is NULL and IFNULL gives 0.
                    db.execSQL("UPDATE sync_state_v3 SET nextcvid = IFNULL((SELECT MAX(cvid) + 1 FROM user_words_v3), 0)");
                }
                if (newVersion >= 4 && oldVersion < 4) {
                    // Versions 4 and 5 only add the favorites and phrase tables; no data is moved.
                    db.execSQL("CREATE TABLE user_favorites (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE)");
                }
                if (newVersion >= 5 && oldVersion < 5) {
                    db.execSQL("CREATE TABLE user_phrases (_id INTEGER PRIMARY KEY, phrase_code TEXT NOT NULL UNIQUE)");
                }
            }
        };
        // Runs on every construction, but a legacy database is deleted once copied. The legacy
        // copy goes into the current schema, because getWritableDatabase creates or upgrades it
        // first.
        upgrade(database, database.context);
    }

    private void upgrade(final Database database, final Context context) {
        // Migrates both directions: the one built from this database's language and its opposite.
        final Direction xxToEn = Direction.from(database, getLanguage());
        upgrade(context, xxToEn);
        upgrade(context, xxToEn.opposite());
    }

    // Copies history and notes from the legacy per-direction database
    private void upgrade(final Context context, final Direction direction) {
        OldDatabaseHelper old = new OldDatabaseHelper(context, direction);

        SQLiteDatabase db = helper.getWritableDatabase();
        // addToHistory and setNote call getWritableDatabase again and get the same open database,
        // so their writes belong to this transaction and are rolled back together if any step
        // throws.
        db.beginTransaction();
        try {
            for (HistoryType historyType : HistoryType.VALUES) {
                upgradeHistory(old, historyType);
            }
            upgradeAttachedNotes(old);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            old.close();
        }
        // Reached only after a successful copy, so later starts do not copy it again.
        old.delete();
    }

    private void upgradeHistory(final OldDatabaseHelper old, final HistoryType historyType) {
        // At most 1000 entries per history type are carried over, oldest first, so the newest
        // gets the highest _id.
        IWord[] history = old.readHistory(database, historyType, 1000);
        // For a legacy array [c, b, a] the inserts run a, b, c, so c ends with the largest _id and
        // comes first under readHistory's _id DESC order.
        for (int i = history.length - 1; i >= 0; i--) {
            addToHistory(historyType, history[i]);
        }
    }

    private void upgradeAttachedNotes(final OldDatabaseHelper old) {
        // Goes through setNote, so an empty legacy note deletes instead of inserting, and a note
        // already present for the same memento is replaced.
        for (Map.Entry<IWord, String> entry : old.readExistingNotes(database).entrySet()) {
            setNote(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void addToHistory(HistoryType historyType, IWord wordRef) {
        String memento = wordRef.getMemento();
        SQLiteDatabase db = helper.getWritableDatabase();
        // REPLACE on the unique memento deletes any existing row and inserts a new one with a
        // fresh _id, so looking up a word again moves it to the top of its history.
        db.replaceOrThrow(historyType.tableName, null, values("word_memento", memento));
    }

    @Override
    protected Article[] readHistory(HistoryType historyType, final int limit) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Newest first, capped at limit rows; the limit is passed as text because query takes it
        // as a string.
        Cursor cursor = db.query(historyType.tableName, new String[]{"word_memento"}, null, null, null, null, "_id DESC", "" + limit);
        // Sized from the cursor's count, so every slot is filled by the loop and an empty table
        // gives an empty array.
        final Article[] result = new Article[cursor.getCount()];
        boolean hasEntity = cursor.moveToFirst();
        int i = 0;
        while (hasEntity) {
            final String memento = cursor.getString(0);
            result[i++] = Article.fromMemento(database, memento);
            hasEntity = cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    @Override
    public boolean hasFavorite(IWord wordRef) {
        // A lookup of at most one row; word_memento is unique, so the limit only stops the scan
        // early.
        final SQLiteDatabase db = helper.getWritableDatabase();
        final Cursor cursor = db.query(
                FAVORITES,                  /* table name */
                new String[]{"word_memento"},    /* columns */
                "word_memento = ?",         /* where */
                new String[]{wordRef.getMemento()},  /* where arguments */
                null,                       /* group by */
                null,                       /* having */
                null,                       /* order by */
                "1"                         /* limit */
        );
        final boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    @Override
    public void addPhrase(String phrase) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        // phrase_code is UNIQUE, so adding an existing phrase replaces its row with a new _id and
        // moves it to the top of readPhrases.
        db.replaceOrThrow(
                PHRASES,
                null,
                values("phrase_code", phrase)
        );
    }

    @Override
    public void removePhrase(int phraseId) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        // Deleting an id with no row removes nothing and raises no error.
        db.delete(
                PHRASES,                   /* table name */
                "_id = ?",             /* where */
                new String[]{String.valueOf(phraseId)}      /* where arguments */
        );
    }

    @Override
    public PhrasebookItem[] readPhrases() {
        final SQLiteDatabase db = helper.getReadableDatabase();
        final Cursor cursor = db.query(
                PHRASES,                   /* table name */
                new String[]{"_id", "phrase_code"},/* columns */
                null,   /* where */
                null,     /* where arguments */
                null,                       /* group by */
                null,                       /* having */
                "_id DESC"                  /* order by */
        );
        // Newest first; every item gets the same category index from myPhrasesCategoryIndex().
        final PhrasebookItem[] result = new PhrasebookItem[cursor.getCount()];
        boolean hasEntity = cursor.moveToFirst();
        int i = 0;
        while (hasEntity) {
            int phraseId = cursor.getInt(0);
            String phrase = cursor.getString(1);
            result[i++] = new PhrasebookItem(getDatabase().myPhrasesCategoryIndex(), phraseId,  phrase);
            hasEntity = cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    @Override
    public void updatePhrase(int id, String phrase) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        final ContentValues cv = new ContentValues();
        cv.put("phrase_code", phrase);
        // An id with no row updates nothing, silently.
        db.update(PHRASES, cv, "_id="+id, null);
    }

    @Override
    public PhrasebookItem phraseWithId(int id) {
        final SQLiteDatabase db = helper.getReadableDatabase();
        String phraseCode = stringValue(db.query(
                PHRASES,                    /* table name */
                new String[]{"phrase_code"},     /* columns */
                "_id = ?",                  /* where */
                new String[] {String.valueOf(id)},  /* where arguments */
                null,                       /* group by */
                null,                       /* having */
                null,                       /* order by */
                "1"                         /* limit */
        ));
        // stringValue gives null when no row matches, so a missing id returns null rather than an
        // item.
        return phraseCode != null ? new PhrasebookItem(getDatabase().myPhrasesCategoryIndex(), id, phraseCode) : null;
    }

    @Override
    public void addFavorite(IWord wordRef) {
        String memento = wordRef.getMemento();
        final SQLiteDatabase db = helper.getWritableDatabase();
        // As with history, re-adding an existing favorite gives it a new _id and puts it first in
        // readFavorites.
        db.replaceOrThrow(
                FAVORITES,
                null,
                values("word_memento", memento)
        );
    }

    @Override
    public void removeFavorite(IWord wordRef) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(
                FAVORITES,                  /* table name */
                "word_memento = ?",         /* where */
                new String[]{wordRef.getMemento()}  /* where arguments */
        );
    }

    @Override
    public Article[] readFavorites() {
        final SQLiteDatabase db = helper.getReadableDatabase();
        final Cursor cursor = db.query(
                FAVORITES,                    /* table name */
                new String[]{"word_memento"},     /* columns */
                null,   /* where */
                null,     /* where arguments */
                null,                       /* group by */
                null,                       /* having */
                "_id DESC"                  /* order by */
        );
        // Newest favorite first, each memento rebuilt into an Article against this database.
        final Article[] result = new Article[cursor.getCount()];
        boolean hasEntity = cursor.moveToFirst();
        int i = 0;
        while (hasEntity) {
            final String memento = cursor.getString(0);
            result[i++] = Article.fromMemento(database, memento);
            hasEntity = cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    @Override
    public void clearHistory(final HistoryType historyType) {
        // A null where clause deletes every row of that history table.
        helper.getWritableDatabase().delete(historyType.tableName, null, null);
    }

    @Override
    public String getNote(final IWord wordRef) {
        final SQLiteDatabase db = helper.getReadableDatabase();
        final String memento = wordRef.getMemento();
        // Null when the word has no note.
        return stringValue(db.query(
                ATTACHED_NOTES_TABLE,                    /* table name */
                new String[]{"note"},     /* columns */
                "word_memento = ?",         /* where */
                new String[]{memento},       /* where arguments */
                null,                       /* group by */
                null,                       /* having */
                null,                       /* order by */
                "1"                         /* limit */
        ));
    }

    @Override
    public void setNote(final IWord wordRef, final String note) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        final String memento = wordRef.getMemento();
        // A null or empty note deletes the row, so empty notes are never stored and getNote then
        // returns null.
        if (note == null || note.length() == 0) {
            db.delete(
                    ATTACHED_NOTES_TABLE,                  /* table name */
                    "word_memento = ?",         /* where */
                    new String[]{memento}  /* where arguments */
            );
        } else {
            // Replaced on the unique memento, so each word keeps at most one note.
            db.replaceOrThrow(
                    ATTACHED_NOTES_TABLE,
                    null,
                    values("word_memento", memento, "note", note)
            );
        }
    }

    @Override
    public String getImagePath(final IWord word) {
        final SQLiteDatabase db = helper.getReadableDatabase();
        final String memento = word.getMemento();
        return stringValue(db.query(
                ATTACHED_IMAGES_TABLE,                    /* table name */
                new String[]{"path"},     /* columns */
                "word_memento = ?",         /* where */
                new String[]{memento},       /* where arguments */
                null,                       /* group by */
                null,                       /* having */
                null,                       /* order by */
                "1"                         /* limit */
        ));
    }

    @Override
    public void setImagePath(final IWord word, final String path) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        final String memento = word.getMemento();
        // Same rule as setNote: null or empty removes the image entry, anything else replaces it.
        if (path == null || path.length() == 0) {
            db.delete(
                    ATTACHED_IMAGES_TABLE,                  /* table name */
                    "word_memento = ?",         /* where */
                    new String[]{memento}  /* where arguments */
            );
        } else {
            db.replaceOrThrow(
                    ATTACHED_IMAGES_TABLE,
                    null,
                    values("word_memento", memento, "path", path)
            );
        }
    }

    public void dispose() {
        helper.close();
    }

    static ContentValues values(String key, String value) {
        final ContentValues values = new ContentValues();
        values.put(key, value);
        return values;
    }

    static ContentValues values(String key1, String value1, String key2, String value2) {
        final ContentValues values = new ContentValues();
        values.put(key1, value1);
        values.put(key2, value2);
        return values;
    }

    /**
     * Returns column 0 of the first row, or null on no rows, and closes the cursor in both cases;
     * callers pass queries limited to one row.
     */
    static String stringValue(Cursor cursor) {
        String result = null;
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    @Override
    public List<ParsedTranslationArticle> readUserWords() {
        final SQLiteDatabase db = helper.getReadableDatabase();
        // No order is given, so rows come back in the table's storage order.
        final Cursor cursor = db.query("user_words_v3", new String[]{"_id", "svid", "cvid", "word", "src", "dst", "data", "update_time"}, /* where */ null, /* whereArguments */ null, null, null, null);
        final List<ParsedTranslationArticle> result = new ArrayList<ParsedTranslationArticle>(cursor.getCount());
        try {
            for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                final int cid = cursor.getInt(0);
                final int svid = cursor.getInt(1);
                final int cvid = cursor.getInt(2);
                final String word = cursor.getString(3);
                final String src = cursor.getString(4);
                final String dst = cursor.getString(5);
                final String data = cursor.getString(6);
                final int updateTime = cursor.getInt(7);

                // The row's _id becomes the article's client id, as a string.
                final ArticleMetadata metadata = new ArticleMetadata("" + cid, svid, cvid, updateTime);
                // The direction is built from src alone; a row whose src yields no direction is
                // left out of the result.
                final Direction direction = Direction.from(database, Language.from(src));
                if (direction != null) {
                    result.add(ParsedTranslationArticle.parse(new BasicWord(word, direction.getSrc(), direction.getDst()), metadata, direction, data));
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    @Override
    public Map<TranslationArticle, Integer> writeUserWords(Collection<? extends TranslationArticle> articles) throws UserDatabaseSavingFailed {
        final SQLiteDatabase db = helper.getWritableDatabase();

        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM user_words_v3");

            final Map<TranslationArticle, Integer> clientIds = new HashMap<TranslationArticle, Integer>();

            // Articles with a client id go in first so their stored _id values are taken before
            // SQLite hands out new ones; otherwise an auto-assigned id could claim one of them and
            // make the later insert fail.
            for (TranslationArticle article : articles) {
                if (article.getMetadata().hasClientId()) {
                    saveArticle(db, article, clientIds);
                }
            }
            for (TranslationArticle article : articles) {
                if (!article.getMetadata().hasClientId()) {
                    saveArticle(db, article, clientIds);
                }
            }

            db.setTransactionSuccessful();

            return clientIds;
        } catch (final SQLiteException e) {
            throw new UserDatabaseSavingFailed(e);
        } finally {
            db.endTransaction();
        }
    }

    void saveArticle(final SQLiteDatabase db, final TranslationArticle article, final Map<TranslationArticle, Integer> clientIds) {
        final ArticleMetadata metadata = article.getMetadata();
        ContentValues values = new ContentValues();
        values.put("word", article.getWord());
        values.put("src", article.getDirection().getSrc().getShortName());
        values.put("dst", article.getDirection().getDst().getShortName());
        values.put("data", TranslationUtil.getParsableText(article));
        values.put("svid", metadata.getServerVersionId());
        values.put("cvid", metadata.getClientVersionId());
        values.put("update_time", metadata.getUpdateTime());
        final int prevClientId = article.getMetadata().getClientIdNumber();
        // A client id of 0 leaves _id out, so SQLite assigns the next free row id.
        if (prevClientId != 0) {
            values.put("_id", prevClientId);
        }

        Log.v(AndroidUserDatabase.class.getSimpleName(), "Saving user word: " + values.toString());

        // The row id from insertOrThrow is narrowed to int and recorded for the article.
        final int clientId = (int) db.insertOrThrow("user_words_v3", "", values);
        clientIds.put(article, clientId);
    }

    @Override
    public int allocateClientVersionId() {
        final SQLiteDatabase db = helper.getWritableDatabase();

        // Read and increment share a transaction so the returned value and the stored counter move
        // together: nextcvid 8 returns 8 and leaves 9.
        db.beginTransaction();
        try {
            int cvid = 0;
            final Cursor cursor = db.query("sync_state_v3", new String[] {"nextcvid"}, null, null, null, null, null);
            try {
                // With no counter row cvid stays 0 and the UPDATE changes nothing.
                if (cursor.moveToNext()) {
                    cvid = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }

            db.execSQL("UPDATE sync_state_v3 SET nextcvid = nextcvid + 1");

            db.setTransactionSuccessful();

            return cvid;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void clearSyncState() {
        final SQLiteDatabase db = helper.getWritableDatabase();

        db.beginTransaction();
        try {
            // Running delete and insert in one transaction means the counter row is never left
            // missing.
            resetSyncState(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String exportUserData() {
        final StringBuilder builder = new StringBuilder();
        // The header lines come first; each article then adds a block such as a separator, .W
        // Haus, .L de en, a blank line and its trimmed text.
        builder.append(".Fmt Dictionary-2013b\n");
        builder.append(".Comment This file contains exported user data.\n");

        final List<ParsedTranslationArticle> articles = readUserWords();
        for (final ParsedTranslationArticle article : articles) {
            builder.append("\n---\n");
            builder.append(".W ").append(article.getWord()).append('\n');
            builder.append(".L ").append(article.getDirection().getSrc().getShortName()).append(' ').append(article.getDirection().getDst().getShortName()).append('\n');
            builder.append('\n').append(TranslationUtil.getNewDictionaryText(article).trim()).append('\n');
        }

        return builder.toString();
    }

    /**
     * Leaves exactly one row with nextcvid and maxsvid both 0; used on create, by the version 3
     * upgrade and by clearSyncState.
     */
    protected void resetSyncState(final SQLiteDatabase db) {
        db.execSQL("DELETE FROM sync_state_v3;");
        db.execSQL("INSERT INTO sync_state_v3(nextcvid, maxsvid) VALUES (0, 0)");
    }
}
