/*
 * Holds one tense: its name, its pronouns, and the index in `ConjArticle.forms` where its first
 * form sits.
 */
package com.talravio.dictionary.model.conjugation;

public class ConjTense {
    public final int firstFormIndex;
    public final String name;
    public final String[] pronounSet;

    public ConjTense(int firstFormIndex, String name, String[] pronounSet) {
        this.firstFormIndex = firstFormIndex;
        this.name = name;
        this.pronounSet = pronounSet;
    }
}
