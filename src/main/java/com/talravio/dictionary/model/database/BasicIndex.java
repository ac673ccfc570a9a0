/*
 * Read-only positional access to a word count and the article at each index.
 */
package com.talravio.dictionary.model.database;

public interface BasicIndex {
    int getWordCount();

    Article wordAtIndex(int index);
}
