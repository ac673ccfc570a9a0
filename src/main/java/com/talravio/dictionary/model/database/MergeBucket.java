/*
 * Presents several source buckets as one bucket. The word count is summed at construction, and the
 * first lookup or indexOfWord call loads every source bucket's words into one array. That array is
 * then sorted inside a MemoryBucket, to which all later calls delegate. Loading happens at most
 * once and is not synchronized, so concurrent first calls are not guarded.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.translation.TranslationArticle;

/**
 * A bucket consisting of several sub-buckets.
 *
 */
public class MergeBucket extends Bucket {


    private final BucketDef bucketDef;
    private final Bucket[] buckets;
    private int wordCount;
    private MemoryBucket memoryBucket;
    private boolean loaded;


    public MergeBucket(BucketDef bucketDef, Bucket[] buckets) {
        if (bucketDef == null) {
            throw new NullPointerException("bucketDef is null");
        }
        if (buckets == null) {
            throw new NullPointerException("buckets is null");
        }

        this.bucketDef = bucketDef;
        this.buckets = buckets;

        // The count is taken once here, so later changes in the source buckets are not reflected,
        // and load sizes its array from this stored value.
        updateWordCount();
    }


    private void updateWordCount() {
        int count = 0;
        for (int i = 0; i < buckets.length; ++i) {
            count += buckets[i].getWordCount();
        }
        wordCount = count;
    }


    @Override
    public int getWordCount() {
        return wordCount;
    }


    @Override
    public Article wordAtIndex(int index) {
        load();
        return memoryBucket.wordAtIndex(index);
    }


    @Override
    public TranslationArticle translationAtIndex(int index) {
        load();
        return memoryBucket.translationAtIndex(index);
    }


    @Override
    public String conjugationAtIndex(int index) {
        load();
        return memoryBucket.conjugationAtIndex(index);
    }


    @Override
    public boolean hasTranslationAtIndex(int index) {
        load();
        return memoryBucket.hasTranslationAtIndex(index);
    }


    @Override
    public boolean hasConjugationAtIndex(int index) {
        load();
        return memoryBucket.hasConjugationAtIndex(index);
    }


    /** {@inheritDoc} */
    @Override
    public int indexOfWord(Query query) {
        load();
        return memoryBucket.indexOfWord(query);
    }


    private void load() {
        if (!loaded) {
            // Set before the work begins, so load runs its body only on the first call.
            loaded = true;

            Log.i("MergeBucket", "Loading " + bucketDef);

            // Load all words from the source buckets.
            int count = getWordCount();
            int index = 0;
            MemoryWord[] words = new MemoryWord[count];
            for (int i = 0; i < buckets.length; ++i) {
                MemoryWord[] bucketWords = buckets[i].loadAllWords();
                System.arraycopy(bucketWords, 0, words, index, bucketWords.length);
                index += bucketWords.length;
            }
            if (index != count) {
                throw new AssertionError("index != count");
            }

            // Construct a memory bucket.
            memoryBucket = new MemoryBucket(words);
        }
    }
}
