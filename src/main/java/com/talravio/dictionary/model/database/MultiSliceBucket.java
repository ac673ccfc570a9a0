package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;

/**
 * A bucket implemented by a list of sub buckets.
 *
 */
public class MultiSliceBucket extends Bucket {


    private final BucketSet bucketSet;


    public MultiSliceBucket(BucketSet bucketSet) {
        if (bucketSet == null) {
            throw new NullPointerException("bucketSet is null");
        }

        this.bucketSet = bucketSet;
    }


    @Override
    public int getWordCount() {
        return bucketSet.getWordCount();
    }


    @Override
    public Article wordAtIndex(int index) {
        // The index is passed on unchanged, so each slice must accept global indices, as
        // OffsetBucketDecorator does.
        return bucketSet.findBucket(index).wordAtIndex(index);
    }


    @Override
    public TranslationArticle translationAtIndex(int index) {
        return bucketSet.findBucket(index).translationAtIndex(index);
    }


    @Override
    public String conjugationAtIndex(int index) {
        return bucketSet.findBucket(index).conjugationAtIndex(index);
    }


    @Override
    public boolean hasTranslationAtIndex(int index) {
        return bucketSet.findBucket(index).hasTranslationAtIndex(index);
    }


    @Override
    public boolean hasConjugationAtIndex(int index) {
        return bucketSet.findBucket(index).hasConjugationAtIndex(index);
    }


    /** {@inheritDoc} */
    @Override
    public int indexOfWord(Query query) {
        // Only the slice chosen for the query is searched. An empty slice past the last word
        // gives the word count, which only STRICT_BOUNDARY keeps; the others get the last word.
        int index = bucketSet.findBucket(query).indexOfWord(query);
        return query.searchMode.strictlyGreaterOrEqual() ? index : Math.min(index, getWordCount() - 1);
    }
}
