/*
 * Builds a bundled source's buckets as slices of one master bucket. Each slice's start index and
 * word count come from a buckets file whose bucket count must match the scheme.
 */
package com.talravio.dictionary.model.database;

public class BundledSource extends Source {
    private final BundledWordSource wordSource;
    private final BundledMasterBucket masterBucket;
    private final Bucket[] buckets;

    public BundledSource(BundledWordSource wordSource, BundledMasterBucket masterBucket,
                         BucketScheme bucketScheme, PageFile bucketsFile) {
        this.wordSource = wordSource;
        if (masterBucket == null) throw new NullPointerException("masterBucket is null");
        this.masterBucket = masterBucket;
        final int prefixSize = 2 * 4;
        final int recordSize = 2 * 4;

        // Header: int version at 0, which must be 1, and int bucket count at 4; records of two
        // ints follow from offset 8.
        final int version = bucketsFile.intAtVirtual(0);
        if (version != 1) {
            throw new IllegalArgumentException("Buckets file format version mismatch: expected 1, actual " + version);
        }

        final int bucketCount = bucketsFile.intAtVirtual(4);
        if (bucketCount != bucketScheme.getBucketCount()) {
            throw new IllegalArgumentException("Bucket boundaries mismatch: expected " + bucketScheme.getBucketCount() + " buckets, actually got " + bucketCount + " buckets");
        }

        this.buckets = new Bucket[bucketCount];

        for (int i = 0; i < bucketCount; ++i) {
            // Record i sits at 8 + 8·i, so bucket 3 reads its start index at 32 and its count at
            // 36.
            final int offset = prefixSize + recordSize * i;
            final int startIndex = bucketsFile.intAtVirtual(offset);
            final int count = bucketsFile.intAtVirtual(offset + 4);
            buckets[i] = new SliceBucket(masterBucket, startIndex, count);
        }
    }

    @Override
    public BucketSet loadBuckets(BucketScheme scheme) {
        // The buckets were checked against the constructor's scheme, so the scheme passed here
        // needs the same bucket count.
        return scheme.createBucketSet(this.buckets);
    }

    @Override
    public IWordSource getWordSource() {
        return this.wordSource;
    }
}
