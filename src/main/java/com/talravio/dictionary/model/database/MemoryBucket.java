/*
 * Holds MemoryWord entries sorted by MemoryWord.COMPARATOR and answers every bucket query by
 * delegating to the word at that index, which forwards the question to the bucket it came from.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.Arrays;

/**
 * Bucket containing words found in memory.
 *
 */
public class MemoryBucket extends BinarySearchFlatBucket {


    private final MemoryWord[] words;

    public MemoryBucket(MemoryWord[] words) {
        if (words == null) {
            throw new NullPointerException("words is null");
        }
        // Sorting is in place, so the passed array is reordered and index i below refers to sorted
        // order, not the order given.
        Arrays.sort(words, MemoryWord.COMPARATOR);

        this.words = words;
    }


    @Override
    public int getWordCount() {
        return words.length;
    }

    @Override
    public Article wordAtIndex(int index) {
        // No range check; an index outside 0 to getWordCount()-1 throws
        // ArrayIndexOutOfBoundsException.
        return words[index].getWord();
    }

    @Override
    public TranslationArticle translationAtIndex(int index) {
        return words[index].getTranslationData();
    }

    @Override
    public String conjugationAtIndex(int index) {
        return words[index].getConjugationData();
    }

    @Override
    public boolean hasTranslationAtIndex(int index) {
        return words[index].hasTranslation();
    }

    @Override
    public boolean hasConjugationAtIndex(int index) {
        return words[index].hasConjugation();
    }
}
