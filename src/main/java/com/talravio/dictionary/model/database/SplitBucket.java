/*
 * Presents two buckets split at a normalized boundary word as one index space. Indices below
 * first's word count go to first, and the rest go to second, shifted down by that count. The full
 * bucket supplies the word count and hasIndex, so it is expected to cover both halves. indexOfWord
 * sends a query to one half by comparing its normalized form with the boundary.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.translation.TranslationArticle;

public class SplitBucket extends Bucket {

    private final String boundary;
    private final Bucket first, second;
    private final Bucket full;

    public SplitBucket(String boundary, Bucket first, Bucket second, Bucket full) {
        if (boundary == null) {
            throw new NullPointerException("boundary is null");
        }
        if (first == null) {
            throw new NullPointerException("first is null");
        }
        if (second == null) {
            throw new NullPointerException("second is null");
        }
        if (full == null) {
            throw new NullPointerException("full is null");
        }
        // The boundary is compared with the normalized forms of queries, so it must already equal
        // its own normalization with no language.
        if (!boundary.equals(PlatformUtil.normalize(boundary, null))) {
            throw new IllegalArgumentException("boundary must be normalized: '" + boundary + "'");
        }
        this.boundary = boundary;

        this.first = first;
        this.second = second;
        this.full = full;
    }

    @Override
    public int getWordCount() {
        return full.getWordCount();
    }

    @Override
    public boolean hasIndex(int index) {
        return full.hasIndex(index);
    }

    @Override
    public Article wordAtIndex(int index) {
        // Example: with 100 words in first, index 105 reads index 5 of second.
        return first.hasIndex(index) ? first.wordAtIndex(index) : second.wordAtIndex(index - first.getWordCount());
    }

    @Override
    public TranslationArticle translationAtIndex(int index) {
        return first.hasIndex(index) ? first.translationAtIndex(index) : second.translationAtIndex(index - first.getWordCount());
    }

    @Override
    public String conjugationAtIndex(int index) {
        return first.hasIndex(index) ? first.conjugationAtIndex(index) : second.conjugationAtIndex(index - first.getWordCount());
    }

    @Override
    public boolean hasTranslationAtIndex(int index) {
        return first.hasIndex(index) ? first.hasTranslationAtIndex(index) : second.hasTranslationAtIndex(index - first.getWordCount());
    }

    @Override
    public boolean hasConjugationAtIndex(int index) {
        return first.hasIndex(index) ? first.hasConjugationAtIndex(index) : second.hasConjugationAtIndex(index - first.getWordCount());
    }

    /**
     * Each half receives a fresh Query with the same word, language and mode, whose word source
     * falls back to UnknownWordSource. A non-negative result from second is shifted by first's
     * count, so 5 becomes 105; negative results are returned unchanged.
     */
    @Override
    public int indexOfWord(Query query) {
        final int i;
        if (query.normalized.compareTo(boundary) < 0) {
            i = first.indexOfWord(new Query(query.word, query.language, null, query.searchMode));
        } else {
            i = second.indexOfWord(new Query(query.word, query.language, null, query.searchMode));
            if (i >= 0) {
                return i + first.getWordCount();
            }
        }
        return i;
    }

}
