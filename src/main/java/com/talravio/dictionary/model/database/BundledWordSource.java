/*
 * Answers word-membership questions for the bundled dictionary by asking each registered master
 * bucket in turn.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;

import java.util.ArrayList;
import java.util.List;

public class BundledWordSource implements IWordSource {
    private List<BundledMasterBucket> masterBuckets = new ArrayList<BundledMasterBucket>();

    @Override
    public boolean isGoodOldBundledSource() {
        return true;
    }

    @Override
    public boolean isUserSource() {
        return false;
    }

    @Override
    public boolean isUnknown() {
        return false;
    }

    @Override
    public boolean contains(Language callerSrc, Language callerDst, String word) {
        // Stops at the first bucket that has the word, and returns false while no buckets have
        // been set.
        for (BundledMasterBucket bucket : masterBuckets) {
            if (bucket.contains(callerSrc, callerDst, word)) return true;
        }
        return false;
    }

    @Override
    public String getSourceId() {
        return "bundled";
    }

    /**
     * Replaces any earlier pair, so after the call the list holds exactly these two, in this
     * order.
     */
    public void setMasterBuckets(BundledMasterBucket translations, BundledMasterBucket conjugations) {
        masterBuckets.clear();
        masterBuckets.add(translations);
        masterBuckets.add(conjugations);
    }
}
