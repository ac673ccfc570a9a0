/*
 * Read-only view of a dictionary article: its direction, headword, optional alternative form,
 * metadata, gender, meanings and examples. ArticleHtml renders it, and MutableTranslationArticle
 * implements and copies it.
 */
package com.talravio.dictionary.model.translation;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.IWord;

import java.util.List;

public interface TranslationArticle {
    Direction getDirection();

    String getWord();

    String getAlternativeForm();

    ArticleMetadata getMetadata();

    boolean isEditable();

    String getGender();

    List<WordMeaning> getMeanings();

    List<WordExample> getExamples();

    IWord getBasicWord();
}
