package com.talravio.dictionary.model.database;

/**
 * An index into the history (favorites, etc) of words.
 * <p>
 * Not all history indices are translation histories.
 * <p>
 * Uses lazy data loading.
 *
 */
public class HistoryIndex implements BasicIndex {


    /**
     * A null value means not loaded or out of date. The next read reloads it from the user
     * database.
     */
    private Article[] entries = null;
    private final Database database;
    private final HistoryType historyType;


    public HistoryIndex(Database database, HistoryType historyType) {
        if (database == null) {
            throw new NullPointerException("database is null");
        }
        if (historyType == null) {
            throw new NullPointerException("historyType is null");
        }

        this.database = database;
        this.historyType = historyType;
    }


    /**
     * Adds the given word to this index.
     *
     * @param word The word.
     */
    public synchronized void add(IWord word) {
        database.getUserDatabase().addToHistory(historyType, word);
        // The cache is dropped after writing, so the next read includes the new entry.
        entries = null;
    }


    /**
     * Clears all content of this index.
     */
    public synchronized void clear() {
        database.getUserDatabase().clearHistory(historyType);
        entries = null;
    }


    /**
     * Gets the index entries. Lazy-loads data from the database if needed.
     * @return The entries, as words.
     */
    private synchronized Article[] getEntries() {
        if (entries == null) {
            entries = database.getUserDatabase().readHistory(historyType);
        }
        return entries;
    }


    @Override
    public int getWordCount() {
        // Between this call and wordAtIndex, add or clear may force a reload. Use snapshot() for a
        // stable view.
        return getEntries().length;
    }


    @Override
    public Article wordAtIndex(int index) {
        return getEntries()[index];
    }


    /** @return A snapshot of this index's current content. */
    public HistoryIndexSnapshot snapshot() {
        // The snapshot shares the cached array. add and clear only drop the field's reference, so
        // the snapshot keeps the old content.
        return new HistoryIndexSnapshot(getEntries());
    }
}
