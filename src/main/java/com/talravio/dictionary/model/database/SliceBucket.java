/*
 * Exposes a contiguous window of another bucket as a bucket of its own, mapping index i to
 * startIndex + i of the wrapped bucket. Each per-index method calls checkBoundaries before
 * delegating. indexOfWord translates the wrapped bucket's result back into window coordinates.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;

public class SliceBucket extends Bucket {

    private final Bucket bucket;
    private final int startIndex;
    private final int count;

    public SliceBucket(Bucket bucket, int startIndex, int count) {
        if (bucket == null) {
            throw new NullPointerException("bucket is null");
        }
        this.bucket = bucket;
        this.startIndex = startIndex;
        this.count = count;
        // Rejects a window that would run past the end of the wrapped bucket.
        if (startIndex + count > bucket.getWordCount()) {
            throw new IllegalArgumentException("startIndex + count > bucket.getWordCount(): " + startIndex + " + " + count + " > " + bucket.getWordCount());
        }
    }

    @Override
    public String toString() {
        return "Slice(" + bucket + " s=" + startIndex + " c=" + count + ")";
    }

    @Override
    public int getWordCount() {
        return count;
    }

    @Override
    public Article wordAtIndex(int index) {
        checkBoundaries(index);
        return bucket.wordAtIndex(startIndex + index);
    }

    @Override
    public TranslationArticle translationAtIndex(int index) {
        checkBoundaries(index);
        return bucket.translationAtIndex(startIndex + index);
    }

    @Override
    public String conjugationAtIndex(int index) {
        checkBoundaries(index);
        return bucket.conjugationAtIndex(startIndex + index);
    }

    @Override
    public boolean hasTranslationAtIndex(int index) {
        checkBoundaries(index);
        return bucket.hasTranslationAtIndex(startIndex + index);
    }

    @Override
    public boolean hasConjugationAtIndex(int index) {
        checkBoundaries(index);
        return bucket.hasConjugationAtIndex(startIndex + index);
    }

    /**
     * For non-exact modes, a non-negative result outside the window is clamped. Example with
     * startIndex 10 and count 5: wrapped index 12 gives 2; index 3 gives -1 if exact, else 0;
     * index 20 gives -1 if exact, 5 for STRICT_BOUNDARY, else 4. A negative wrapped result is
     * passed through unchanged.
     */
    @Override
    public int indexOfWord(Query query) {
        int index;
        final int i = bucket.indexOfWord(query);
        if (i < 0) {
            index = i;
        } else if (i < startIndex) {
            index = query.searchMode.isExact() ? -1 : 0;
        } else if (i >= startIndex + count) {
            index = query.searchMode.isExact() ? -1 : query.searchMode.strictlyGreaterOrEqual() ? count : count == 0 ? 0 : count - 1;
        } else {
            index = i - startIndex;
        }
        return index;
    }

}
