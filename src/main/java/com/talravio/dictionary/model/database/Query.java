/*
 * Bundles a search word with its normalized form, language, word source and search mode, checking
 * first that word and mode are set and that exact modes have a language. A missing word source
 * becomes UnknownWordSource.INSTANCE. compareTo orders the query against an article's search word
 * by plain String comparison of the normalized form.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.platform.PlatformUtil;

public class Query {

    public final String word;
    public final String normalized;
    public final IWordSource wordSource;
    public final Language language;
    public final SearchMode searchMode;

    public Query(String word, Language language, IWordSource wordSource, SearchMode searchMode) {
        if (word == null) {
            throw new NullPointerException("word is null");
        }
        if (searchMode == null) {
            throw new NullPointerException("searchMode is null");
        }
        if (searchMode.isExact() && language == null) {
            throw new NullPointerException("searchMode.isExact() && language is null");
        }
        this.word = word;
        this.normalized = PlatformUtil.normalize(word, language);
        this.wordSource = wordSource == null ? UnknownWordSource.INSTANCE : wordSource;
        this.language = language;
        this.searchMode = searchMode;
    }

    public int compareTo(Article article) {
        return this.normalized.compareTo(article.getSearchWord());
    }
}
