/*
 * Wraps a fixed array of user-dictionary articles as a bucket, sorting it once in the constructor
 * so every index refers to a sorted position. Word lookups build a DictionaryWord that shares this
 * bucket's database and word source, while translation lookups return the article itself. Every
 * entry reports a translation and none reports a conjugation.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.Arrays;

/**
 * Bucket derived from a DictionarySource.
 *
 */
public class DictionaryBucket extends BinarySearchFlatBucket {


    private final Database database;
    private final IWordSource wordSource;
    private final BucketDef bucketDef;
    private final CustomArticle[] articles;


    public DictionaryBucket(Database database, IWordSource wordSource, BucketDef bucketDef, CustomArticle[] articles) {
        if (database == null) {
            throw new NullPointerException("database is null");
        }
        if (wordSource == null) {
            throw new NullPointerException("wordSource is null");
        }
        if (bucketDef == null) {
            throw new NullPointerException("bucketDef is null");
        }
        if (articles == null) {
            throw new NullPointerException("words is null");
        }

        // The sort happens in place before the array is stored, so the caller's array is reordered
        // too, and indices passed to every method below follow CustomArticle.COMPARATOR order.
        Arrays.sort(articles, CustomArticle.COMPARATOR);

        this.database = database;
        this.wordSource = wordSource;
        this.bucketDef = bucketDef;
        this.articles = articles;
    }

    @Override
    public int getWordCount() {
        return articles.length;
    }

    @Override
    public Article wordAtIndex(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("index < 0: " + index + " in " + this);
        }
        if (index >= getWordCount()) {
            throw new IllegalArgumentException("index >= getWordCount(): " + index + " >= " + getWordCount() + " in " + this);
        }
        // A new DictionaryWord is built on each call, so two calls with the same index return
        // distinct objects over the same article.
        return new DictionaryWord(database, articles[index], wordSource);
    }

    @Override
    public String toString() {
        return "DictionaryBucket(" + bucketDef.description() + ")";
    }

    @Override
    public TranslationArticle translationAtIndex(int index) {
        // Unlike wordAtIndex, there is no explicit range check, so a bad index surfaces as
        // ArrayIndexOutOfBoundsException.
        return articles[index];
    }

    @Override
    public String conjugationAtIndex(int index) {
        // Always null, matching hasConjugationAtIndex returning false for every index.
        return null;
    }

    @Override
    public boolean hasTranslationAtIndex(int index) {
        return true;
    }

    @Override
    public boolean hasConjugationAtIndex(int index) {
        return false;
    }

}
