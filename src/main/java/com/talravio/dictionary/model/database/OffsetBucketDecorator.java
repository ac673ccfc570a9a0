package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;

/**
 * Decorator for a bucket, making it appear to begin at a given base. Useful when several buckets are merged.
 *
 */
public class OffsetBucketDecorator extends Bucket {


    private final Bucket bucket;
    private final int base;


    public OffsetBucketDecorator(Bucket bucket, int base) {
        if (bucket == null) {
            throw new NullPointerException("bucket is null");
        }

        this.bucket = bucket;
        this.base = base;
    }


    @Override
    public String toString() {
        return "OBS(" + bucket + " + " + base + ")";
    }

    @Override
    public int getWordCount() {
        // The count is unchanged. Valid outer indices run from base to base + count - 1.
        return bucket.getWordCount();
    }


    @Override
    public Article wordAtIndex(int index) {
        // With base 100, outer index 105 reads inner index 5.
        return bucket.wordAtIndex(index - base);
    }

    @Override
    public TranslationArticle translationAtIndex(int index) {
        return bucket.translationAtIndex(index - base);
    }

    @Override
    public String conjugationAtIndex(int index) {
        return bucket.conjugationAtIndex(index - base);
    }

    @Override
    public boolean hasTranslationAtIndex(int index) {
        return bucket.hasTranslationAtIndex(index - base);
    }

    @Override
    public boolean hasConjugationAtIndex(int index) {
        return bucket.hasConjugationAtIndex(index - base);
    }

    @Override
    public int indexOfWord(Query query) {
        int result = bucket.indexOfWord(query);
        // Exact misses pass through unshifted. Inner result 3 with base 100 becomes 103. An empty
        // bucket gives base in the other modes, where its words would start.
        if (result >= 0) {
            result += base;
        } else if (!query.searchMode.isExact()) {
            result = base;
        }
        return result;
    }
}
