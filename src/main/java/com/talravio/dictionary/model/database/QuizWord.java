/*
 * Immutable record of a quiz word with its translation and an index, all set once by the
 * constructor.
 */
package com.talravio.dictionary.model.database;

public class QuizWord {

    private final int index;
    private final String word;
    private final String translation;

    public QuizWord(int index, String word, String translation) {
        this.index = index;
        this.word = word;
        this.translation = translation;
    }

    public int getIndex() {
        return index;
    }

    public String getTranslation() {
        return translation;
    }

    public String getWord() {
        return word;
    }

}
