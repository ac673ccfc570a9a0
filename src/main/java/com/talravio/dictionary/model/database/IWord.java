package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;

/**
 * Implemented by all classes that can be converted to a word. Necessary because some words have little more than a string.
 */
public interface IWord {
    /**
     * equals, hashCode and toString are redeclared only to mark them as part of the contract.
     * Object's versions still satisfy the compiler.
     */
    @Override
    boolean equals(Object o);

    Language getDestinationLanguage();

    Direction getDirection(Database database);

    String getFirstWord();

    IWord getFirstWordRef();

    String getMemento();

    String getSearchWord();

    IWordSource getSource();

    Language getSourceLanguage();

    String getWord();

    @Override
    int hashCode();

    IWord inOppositeLanguage();

    @Override
    String toString();
}
