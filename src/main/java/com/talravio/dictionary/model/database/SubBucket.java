/*
 * Views the range of a master bucket whose search words lie in [start, end), with a null bound
 * leaving that side open. computeBoundary finds the range's start index and length on the first
 * lookup by querying both bounds in the master with STRICT_BOUNDARY. Each per-index method then
 * adds the start index and delegates to the master. Bounds are stored normalized, and split always
 * builds its new view on the master rather than nesting SubBuckets.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.translation.TranslationArticle;

public class SubBucket extends Bucket {

    private static final String TAG = "Split.SubBucket";
    private final Bucket master;
    private final String start;
    private final String end;

    /**
     * Stays false until computeBoundary runs; startIndex and wordCount mean nothing before that.
     */
    private boolean boundaryComputed;
    private int startIndex;
    private int wordCount;

    public SubBucket(Bucket master, String start, String end) {
        if (master == null) {
            throw new NullPointerException("master is null");
        }
        // Compares the raw bounds; after normalization, computeBoundary treats start >= end as an
        // empty range.
        if (start != null && end != null && start.compareTo(end) > 0) {
            throw new IllegalArgumentException("start > end (start = '" + start + "', end = '" + end + "')");
        }
        this.master = master;
        this.start = start == null ? null : PlatformUtil.normalize(start, null);
        this.end = end == null ? null : PlatformUtil.normalize(end, null);
    }

    @Override
    public int getWordCount() {
        computeBoundary();
        return wordCount;
    }

    /**
     * The index is only shifted by startIndex, not checked against wordCount.
     */
    @Override
    public Article wordAtIndex(int index) {
        computeBoundary();
        return master.wordAtIndex(startIndex + index);
    }

    @Override
    public TranslationArticle translationAtIndex(int index) {
        computeBoundary();
        return master.translationAtIndex(startIndex + index);
    }

    @Override
    public String conjugationAtIndex(int index) {
        computeBoundary();
        return master.conjugationAtIndex(startIndex + index);
    }

    @Override
    public boolean hasTranslationAtIndex(int index) {
        computeBoundary();
        return master.hasTranslationAtIndex(startIndex + index);
    }

    @Override
    public boolean hasConjugationAtIndex(int index) {
        computeBoundary();
        return master.hasConjugationAtIndex(startIndex + index);
    }

    /**
     * Queries outside [start, end) never reach the master: exact modes get -1; below the range
     * other modes get 0, and above it they get wordCount for STRICT_BOUNDARY or else the last
     * index. Inside the range, a master hit is moved to local coordinates, e.g. master index 57
     * with startIndex 50 gives 7, and a master hit outside the window gives -1.
     */
    @Override
    public int indexOfWord(Query query) {
        int index;

        computeBoundary();
        if (isBeforeStartBoundary(query.normalized)) {
            index = query.searchMode.isExact() ? -1 : 0;
        } else if (isAfterEndBoundary(query.normalized)) {
            index = query.searchMode.isExact() ? -1 : query.searchMode.strictlyGreaterOrEqual() ? wordCount : wordCount == 0 ? 0 : wordCount - 1;
        } else {
            index = master.indexOfWord(new Query(query.word, query.language, null, query.searchMode));
            if (index < 0) {
                // not found in master; pass the result through
            } else if (index >= startIndex && index < startIndex + wordCount) {
                index = index - startIndex;
            } else {
                index = -1;
            }
        }
        return index;
    }

    protected boolean isAfterEndBoundary(final String normalized) {
        // The end bound is exclusive: a word equal to end already counts as after the range.
        return end != null && normalized.compareTo(end) >= 0;
    }

    protected boolean isBeforeStartBoundary(final String normalized) {
        // The start bound is inclusive.
        return start != null && normalized.compareTo(start) < 0;
    }

    /**
     * Runs once. Example: if the lookup of start returns 50 and the lookup of end returns 80,
     * startIndex is 50 and wordCount is 30. Math.max keeps the count from going negative when the
     * end lookup lands before the start. The log line names the method that triggered the
     * computation and its caller, taken from frames 1 and 2 of a fresh stack trace.
     */
    private void computeBoundary() {
        if (!boundaryComputed) {
            boundaryComputed = true;
            if (start != null && end != null && start.compareTo(end) >= 0) {
                startIndex = 0;
                wordCount = 0;
            } else {
                if (start == null) {
                    startIndex = 0;
                } else {
                    startIndex = master.indexOfWord(new Query(start, null, null, SearchMode.STRICT_BOUNDARY));
                }
                int endIndex;
                if (end == null) {
                    endIndex = master.getWordCount();
                } else {
                    endIndex = Math.max(startIndex, master.indexOfWord(new Query(end, null, null, SearchMode.STRICT_BOUNDARY)));
                }

                wordCount = endIndex - startIndex;
            }

            Throwable err = new Exception().fillInStackTrace();
            final StackTraceElement[] stackTrace = err.getStackTrace();
            Log.i(TAG, toString() + " computed from " + stackTrace[1].getMethodName() + ", called by " + stackTrace[2].getClassName() + "." + stackTrace[2].getMethodName());
        }
    }

    @Override
    public String toString() {
        // s and e print ? until the bounds are computed, and e shows the word count rather than an
        // end index.
        return "SubBucket(" + (start == null ? "^" : start) + ".." + (end == null ? "$" : end) + " s=" + (boundaryComputed ? startIndex : "?") + " e=" + (boundaryComputed ? wordCount : "?") + ")";
    }

    @Override
    public Bucket split(String start, String end) {
        start = start == null ? null : PlatformUtil.normalize(start, null);
        end = end == null ? null : PlatformUtil.normalize(end, null);
        start = start == null || isBeforeStartBoundary(start) ? this.start : start;
        end = end == null || isAfterEndBoundary(end) ? this.end : end;
        return new SubBucket(master, start, end);
    }
}
