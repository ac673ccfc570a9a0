/*
 * Exposes an array of articles as a read-only index: the count is the array length and lookups
 * index the array directly, so an out-of-range index throws.
 */
package com.talravio.dictionary.model.database;

/**
 * Read-only snapshot of a FavoritesIndex.
 *
 */
public class FavoritesIndexSnapshot implements BasicIndex {


    private final Article[] entries;

    public FavoritesIndexSnapshot(Article[] entries) {
        this.entries = entries;
    }


    @Override
    public int getWordCount() {
        return entries.length;
    }

    @Override
    public Article wordAtIndex(int index) {
        return entries[index];
    }
}
