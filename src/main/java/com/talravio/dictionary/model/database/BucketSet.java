/*
 * Holds one bucket per scheme definition and maps global word positions to buckets through prefix
 * sums of their word counts. Both findBucket overloads return the same OffsetBucketDecorator
 * instances, built once with each bucket's start index.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import java.util.Arrays;

/**
 * A set of buckets defined by a {@link BucketScheme}.
 */
public class BucketSet {
    private static final String TAG = "BucketSet";

    private final BucketScheme scheme;
    private final Bucket[] buckets;
    private final int wordCount;
    private final int[] startIndexes;
    private final OffsetBucketDecorator[] offsetBucketDecorators;

    public BucketSet(BucketScheme scheme, Bucket[] buckets) {
        if (scheme == null) throw new NullPointerException("scheme is null");
        if (buckets == null) throw new NullPointerException("buckets is null");

        this.scheme = scheme;
        this.buckets = buckets;
        this.startIndexes = new int[buckets.length];

        // Word counts 3, 0, 5 give start indexes 0, 3, 3 and a word count of 8.
        int index = 0;
        for (int i = 0; i < buckets.length; ++i) {
            startIndexes[i] = index;
            index += buckets[i].getWordCount();
        }
        this.wordCount = index;

        this.offsetBucketDecorators = new OffsetBucketDecorator[buckets.length];
        for (int i = 0; i < buckets.length; ++i) {
            offsetBucketDecorators[i] = new OffsetBucketDecorator(buckets[i], startIndexes[i]);
        }

        Log.i(TAG, "wordCount = " + wordCount + ", startIndexes = " + Arrays.toString(startIndexes));
    }

    /** A bucket by bucket index. */
    public Bucket getBucket(int index) {
        return buckets[index];
    }

    public int getWordCount() {
        return wordCount;
    }

    public OffsetBucketDecorator findBucket(int wordIndex) {
        // Indexes at or past the total throw here, and a negative index inserts before slot 0 and
        // reaches the AssertionError below.
        if (wordIndex >= this.wordCount) throw new IllegalArgumentException("wordIndex > wordCount");
        int pos = Arrays.binarySearch(this.startIndexes, wordIndex);
        if (pos < 0) {
            pos = -pos - 1;
            if (pos == 0) throw new AssertionError();
            --pos;
        }

        // An empty bucket shares its successor's start, and the binary search may hit any of the
        // equal entries, so the loop moves to the last one. With starts 0, 3, 3, word 3 resolves
        // to bucket 2 rather than the empty bucket 1.
        final int lastBucket = buckets.length - 1;
        while (pos < lastBucket && this.startIndexes[pos + 1] == this.startIndexes[pos]) ++pos;

        if (offsetBucketDecorators[pos].getWordCount() == 0) {
            Log.e(TAG, "findBucket(int) returning an empty bucket: wordIndex=" + wordIndex + ", pos=" + pos
                + ", bucket=" + offsetBucketDecorators[pos]);
        }

        return offsetBucketDecorators[pos];
    }

    public OffsetBucketDecorator findBucket(Query query) {
        // Uses the definition index directly, so the buckets must be in the scheme's definition
        // order.
        final BucketDef bucketDef = this.scheme.findBucket(query);
        return this.offsetBucketDecorators[bucketDef.getIndex()];
    }
}
