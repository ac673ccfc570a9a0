/*
 * Phrasebook storage that keeps no phrases itself: each operation fetches the user database from
 * the Database at call time and forwards to it, so phrase ids and ordering are whatever that user
 * database provides.
 */
package com.talravio.dictionary.model.platform;

import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.MyPhrases;
import com.talravio.dictionary.model.database.PhrasebookItem;

public class AndroidMyPhrases extends MyPhrases {
    /**
     * Held so each call can ask it for its current user database instead of caching one.
     */
    private Database database;

    public AndroidMyPhrases(Database db) {
        this.database = db;
    }
    @Override
    public void add(String value) {
        database.getUserDatabase().addPhrase(value);
    }

    @Override
    public void delete(int phraseId) {
        database.getUserDatabase().removePhrase(phraseId);
    }

    @Override
    public void set(int phraseId, String item) {
        database.getUserDatabase().updatePhrase(phraseId, item);
    }

    @Override
    public PhrasebookItem get(int phraseId) {
        return database.getUserDatabase().phraseWithId(phraseId);
    }

    @Override
    public PhrasebookItem[] getAll() {
        return database.getUserDatabase().readPhrases();
    }

}
