/*
 * Splits the word space into lexicographic buckets bounded by letter-prefix strings and maps
 * queries to them. ofDepth enumerates every a–z prefix up to the given length, and the constructor
 * turns the n sorted boundaries into n+1 bucket definitions. findBucket places a query by binary
 * search over those same boundaries. implement asks each Source for a BucketSet under this scheme,
 * combines the sources' buckets index by index and wraps the result in a MultiSliceBucket, so
 * every source must yield buckets aligned to these definitions.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A simple lexicographic-based bucket scheme.
 */
public class BucketScheme {
    private static final String TAG = "BucketScheme";

    /** Creates a scheme with boundaries made of letters up to {@code depth}. */
    public static BucketScheme ofDepth(int depth) {
        // Depth 1 gives 26 boundaries and 27 buckets, depth 2 gives 26 + 676 = 702 boundaries, and
        // depth 0 gives none and a single unbounded bucket.
        final String[] boundaries = createBoundaries(depth, ENGLISH_LETTERS);
        Log.i(TAG, "Boundaries: " + StringUtils.join(boundaries, ":"));
        return new BucketScheme(boundaries);
    }

    /**
     * Must be in ascending String order because findBucket binary-searches it; createBoundaries
     * produces that order.
     */
    private final String[] boundaries;
    private final BucketDef[] bucketDefs;

    private BucketScheme(String[] boundaries) {
        if (boundaries == null) throw new NullPointerException("boundaries is null");
        this.boundaries = boundaries;
        this.bucketDefs = createBucketDefs(boundaries);
        if (boundaries.length + 1 != bucketDefs.length) {
            throw new AssertionError("boundaries.length + 1 != buckets.length");
        }
    }

    public BucketDef[] getBucketDefs() {
        return bucketDefs;
    }

    public BucketSet createBucketSet(Bucket[] buckets) {
        return new BucketSet(this, buckets);
    }

    /**
     * For each bucket index, collects that bucket from every source and lets createBucket pick one
     * or merge them; forceBucketLoading turns off the shortcut that reuses a lone non-empty source
     * bucket.
     */
    public Bucket implement(Source[] sources, boolean forceBucketLoading) {
        final BucketSet[] sourceBucketSets = createSourceBuckets(sources);
        final Bucket[] buckets = new Bucket[bucketDefs.length];
        for (int i = 0; i < buckets.length; ++i) {
            final Bucket[] extracted = extractBuckets(sourceBucketSets, i);
            buckets[i] = createBucket(bucketDefs[i], extracted, forceBucketLoading);
        }

        final BucketSet bucketSet = new BucketSet(this, buckets);
        return new MultiSliceBucket(bucketSet);
    }

    private static Bucket[] extractBuckets(BucketSet[] bucketSets, int index) {
        final Bucket[] buckets = new Bucket[bucketSets.length];
        for (int k = 0; k < bucketSets.length; ++k) {
            buckets[k] = bucketSets[k].getBucket(index);
        }
        return buckets;
    }

    private static final String[] ENGLISH_LETTERS = new String[]{
        "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z",
    };

    private static String[] createBoundaries(int level, String[] letters) {
        List<String> boundaries = new ArrayList<String>();
        addBoundaries(letters, "", boundaries, level);
        return boundaries.toArray(new String[boundaries.size()]);
    }

    /**
     * Pre-order recursion emits each prefix before its extensions, as in a, aa, ab, …, az, b, ba,
     * which is ascending String order.
     */
    private static void addBoundaries(String[] letters, String prefix, List<String> boundaries, int depth) {
        if (depth == 0) return;
        for (String letter : letters) {
            final String full = prefix + letter;
            boundaries.add(full);
            addBoundaries(letters, full, boundaries, depth - 1);
        }
    }

    /**
     * Bucket i runs from boundaries[i-1] to boundaries[i], and null marks an open end: with depth
     * 1, bucket 0 is (null, a), bucket 1 is (a, b) and bucket 26 is (z, null).
     */
    private static BucketDef[] createBucketDefs(String[] boundaries) {
        final BucketDef[] bucketDefs = new BucketDef[boundaries.length + 1];
        for (int i = 0; i < bucketDefs.length; ++i) {
            final String start = (i == 0) ? null : boundaries[i - 1];
            final String end = (i >= boundaries.length) ? null : boundaries[i];
            bucketDefs[i] = new BucketDef(i, start, end);
        }
        return bucketDefs;
    }

    private BucketSet[] createSourceBuckets(Source[] sources) {
        BucketSet[] sourceBucketSets = new BucketSet[sources.length];
        for (int i = 0; i < sourceBucketSets.length; ++i) {
            sourceBucketSets[i] = sources[i].loadBuckets(this);
        }
        return sourceBucketSets;
    }

    /**
     * Returns null both when several buckets hold words and when none do, so createBucket falls
     * back to merging in either case.
     */
    private static Bucket findSingleNonEmptyBucket(Bucket[] buckets) {
        Bucket result = null;
        for (Bucket bucket : buckets) {
            if (bucket.getWordCount() > 0) {
                if (result != null) return null;
                result = bucket;
            }
        }
        return result;
    }

    private Bucket createBucket(BucketDef bucketDef, Bucket[] buckets, boolean forceBucketLoading) {
        if (buckets.length == 1) {
            return buckets[0];
        }
        if (!forceBucketLoading) {
            final Bucket nonEmptyBucket = findSingleNonEmptyBucket(buckets);
            if (nonEmptyBucket != null) return nonEmptyBucket;
        }
        return new MergeBucket(bucketDef, buckets);
    }

    /**
     * A match at boundary k belongs to bucket k+1, which starts at that boundary. Otherwise the
     * insertion point, the count of boundaries below the query, is the bucket index. With depth 1,
     * "a" is found at 0 and "apple" inserts at 1, so both land in bucket 1, (a, b).
     */
    public BucketDef findBucket(Query query) {
        final int count = this.boundaries.length;
        final String normalized = query.normalized;
        int pos = Arrays.binarySearch(this.boundaries, normalized);
        if (pos < 0) {
            pos = -pos - 1;
            if (pos > count) pos = count;
        } else {
            ++pos;
        }
        return this.bucketDefs[pos];
    }

    public int getBucketCount() {
        return this.bucketDefs.length;
    }
}
