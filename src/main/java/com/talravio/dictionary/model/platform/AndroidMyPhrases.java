package com.talravio.dictionary.model.platform;

import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.MyPhrases;
import com.talravio.dictionary.model.database.PhrasebookItem;

/**
 * Phrasebook kept in the user_phrases table. The int passed to delete, set and get is the row _id,
 * not a position in the list.
 */
public class AndroidMyPhrases extends MyPhrases {
    private Database database;

    public AndroidMyPhrases(Database db) {
        this.database = db;
    }
    @Override
    public void add(String value) {
        database.getUserDatabase().addPhrase(value);
    }

    @Override
    public void delete(int i) {
        database.getUserDatabase().removePhrase(i);
    }

    @Override
    public void set(int i, String item) {
        database.getUserDatabase().updatePhrase(i, item);
    }

    @Override
    public PhrasebookItem get(int i) {
        return database.getUserDatabase().phraseWithId(i);
    }

    @Override
    public PhrasebookItem[] getAll() {
        return database.getUserDatabase().readPhrases();
    }

}
