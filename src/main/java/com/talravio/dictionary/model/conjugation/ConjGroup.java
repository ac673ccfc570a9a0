/*
 * Holds one named group of tenses and its abbreviation, built by `ConjTenseSet.parse` from one
 * "~~~"-separated section.
 */
package com.talravio.dictionary.model.conjugation;

public class ConjGroup {
    public final String name;
    public final String abbrev;
    public final ConjTense[] tenses;

    public ConjGroup(String name, String abbrev, ConjTense[] tenses)
    {
        this.name = name;
        this.abbrev = abbrev;
        this.tenses = tenses;
    }
}
