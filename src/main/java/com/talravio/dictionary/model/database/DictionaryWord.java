/*
 * Adapts a CustomArticle to an Article whose word and source language come from that article and
 * whose translation data is the article itself.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;

/**
 * Implements a dictionary word, i.e. a word with user supplied translation data.
 * 
 */
public class DictionaryWord extends Article {


    private final CustomArticle article;


    public DictionaryWord(Database database, CustomArticle article,
                          IWordSource wordSource) {
        // The article is dereferenced here before it is stored, so a null article fails with
        // NullPointerException during construction.
        super(database, article.getWord(), article.getSourceLanguage(),
                wordSource);
        this.article = article;
    }

    @Override
    public boolean hasTranslation() {
        return true;
    }


    @Override
    public TranslationArticle getTranslationData() {
        return article;
    }
}
