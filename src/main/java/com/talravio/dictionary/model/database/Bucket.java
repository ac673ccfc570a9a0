package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.android.dictionary.TunableConstants;
import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A sorted, index-addressable list of dictionary words that can be searched with queries.
 */
abstract public class Bucket implements BasicIndex {
    private static final String TAG = "Bucket";

    /**
     * succ steps through this alphabet, so normalized words are expected to consist of these
     * characters.
     */
    public static final String ORDER = "0123456789abcdefghijklmnopqrstuvwxyz";

    /**
     * Returns the best-guess index for the given word.
     * @param languageWord unnormalized word
     * @return index or negative number if not found
     */
    public final int indexOfWord(String languageWord) {
        // BEST_GUESS may return the nearest position instead of an exact match.
        return indexOfWord(new Query(languageWord, null, null, SearchMode.BEST_GUESS));
    }

    /**
     * Returns the index of the exact match for this word, its language and source,
     * or -1 if the word is not found.
     * @param wordRef the word to look up
     * @return index or negative number if not found
     */
    public final int indexOfWord(IWord wordRef) {
        return indexOfWord(new Query(wordRef.getWord(), wordRef.getSourceLanguage(), wordRef.getSource(), SearchMode.EXACT));
    }

    /**
     * Returns the range of indexes (start and end) of words starting with the given prefix.
     */
    public IndexRange rangeOfQuery(String prefix) {
        // The range runs from the first word at or after the prefix up to the first word at or
        // after succ(prefix). For example, "ab" is bounded by "ac".
        int startIndex = indexOfWord(new Query(prefix, null, null, SearchMode.STRICT_BOUNDARY));
        int endIndex = indexOfWord(new Query(succ(prefix), null, null, SearchMode.STRICT_BOUNDARY));
        return new IndexRange(startIndex, endIndex);
    }

    /**
     * Loads up to limit random results for query, but excluding those that exist in exclusionBucket if not null.
     * Returns a sample with the chosen matches and the expected total count.
     */
    public Sample loadSample(String query, int limit, Bucket exclusionBucket) {
        IndexRange range = rangeOfQuery(query);
        int count = range.getCount();
        Log.i(TAG, String.format("Sampling results for '%s', startIndex=%d, endIndex=%d, count=%d, limit=%d", query, range.getStart(), range.getEnd(), count, limit));
        if (count < 0) {
            Log.i(TAG, "WARNING: count < 0, surviving but with some dignity lost :-)");
        }
        // A negative count is logged and then treated like an empty result.
        if (count <= 0 || limit == 0) {
            return Sample.empty();
        }
        int expectedCount = count;
        if (exclusionBucket != null) {
            // If too many of the results in the overall range are also in the exclusion bucket, we will be unable to return enough.
            IndexRange exclusionBucketRange = exclusionBucket.rangeOfQuery(query);
            int excludedCount = exclusionBucketRange.getCount();
            if (excludedCount > 0) {
                // If the excluded matches are at least as many as all matches, nothing can be
                // returned.
                if (expectedCount <= excludedCount) {
                    Log.i(TAG, String.format("Sampling for '%s': count = excludedCount = %d", query, count));
                    return Sample.empty();
                }
                expectedCount -= excludedCount;
                // Chances of finding a legitimate entry -- that is, 1 minus the chances of not finding it for n draws -- is 99% if:
                // expectedAttemptsPerItem * log(excludedCount / count) ~= log(1%)  =>
                // expectedAttemptsPerItem ~= log(1%) / log(excludedCount / count)
                long expectedAttemptsPerItem = Math.round(Math.log(1/100.0) / Math.log((double)excludedCount / count));
                Log.i(TAG, String.format("Sampling for '%s': count=%d excludedCount=%d expectedAttemptsPerItem=%d", query, count, excludedCount, expectedAttemptsPerItem));
                // Give up when too many draws would be needed to find unexcluded results
                if (expectedAttemptsPerItem > TunableConstants.EXTENDED_RESULT_LIST_MAX_ATTEMPTS) {
                    Log.i(TAG, String.format("Sampling for '%s': expectedAttemptsPerItem=%d is greater than EXTENDED_RESULT_LIST_MAX_ATTEMPTS, won't bother trying", query, expectedAttemptsPerItem, TunableConstants.EXTENDED_RESULT_LIST_MAX_ATTEMPTS));
                    return Sample.tooMany(expectedCount);
                }
            } else {
                Log.i(TAG, String.format("Sampling for '%s': count=%d excludedCount=%d", query, count, excludedCount));
            }
        }
        // One array slot per match, so memory grows with the size of the range, not with limit.
        int[] indexes = new int[count];
        int startIndex = range.getStart();
        for (int i=0; i<count; i++) {
            indexes[i] = startIndex + i;
        }
        // Drawing from a shuffled list picks each index at most once.
        shuffle(indexes);
        int target = Math.min(limit, count);
        List<Article> result = new ArrayList<Article>(target);
        boolean successful = true;
        int attempt = 0;
        // Skipped draws count as attempts too. The loop stops at target, when every index has been
        // tried, or after 21 skipped draws; only the last case clears successful.
        while (result.size() < target && attempt < count) {
            if (attempt - result.size() > 20) {
                successful = false;
                break;
            }
            int index = indexes[attempt];
            Article article = wordAtIndex(index);
            if (exclusionBucket != null) {
                int exclusionIndex = exclusionBucket.indexOfWord(new Query(article.getWord(), article.getSourceLanguage(), article.getSource(), SearchMode.EXACT));
                if (exclusionIndex != -1) {
                    Log.i(TAG, String.format("Sampling results for '%s': attempt=%d index=%d word='%s' SKIP exclusionIndex=%d", query, attempt+1, index, article.getWord(), exclusionIndex));
                    attempt++;
                    continue;
                }
            }
            Log.i(TAG, String.format("Sampling results for '%s': attempt=%d index=%d word='%s' MATCH", query, attempt + 1, index, article.getWord()));
            result.add(article);
            attempt++;
        }
        // expectedCount is the full match count minus the excluded count, not the number returned.
        return new Sample(successful, expectedCount, result);
    }

    /**
     * Returns the word that sorts following all words with the given prefix
     * in ORDER. Examples:
     *
     * <pre>
     * succ("a") = "b"
     * succ("abdomen") = "abdomeo"
     * succ("zzzzzz") = "zzzzzzzzzzzz"
     * </pre>
     * Must be used on the normalized equivalent.
     */
    public static String succ(String s) {
        // The input must be non-empty, since the last character is read unconditionally.
        final int n = s.length();
        char lastChar = s.charAt(n - 1);

        int pos = ORDER.indexOf(lastChar);
        // Character not contained in ORDER, or already the last one:
        // return best guess nonetheless
        if (pos < 0 || pos >= ORDER.length() - 1) {
            // For example, "zzzzzz" becomes "zzzzzzzzzzzz".
            return s + "zzzzzz";
        }

        // Bumps the last character to its successor in ORDER: "abdomen" becomes "abdomeo".
        return s.substring(0, n - 1) + ORDER.charAt(pos + 1);
    }

    /**
     * Knuth-Fisher-Yates shuffle
     */
    public static void shuffle(int[] array) {
        int i, pos, temp;
        Random random = new Random();
        // Each position swaps with a uniformly chosen position at or below it, which gives every
        // permutation equal probability.
        for (i = array.length-1; i>0; --i) {
            pos = random.nextInt(i+1);
            temp = array[pos];
            array[pos] = array[i];
            array[i] = temp;
        }
    }

    /**
     * Returns a sub-bucket of this bucket limited to the given boundaries.
     *
     * @param startBoundary start boundary
     * @param endBoundary end boundary
     */
    public Bucket split(String startBoundary, String endBoundary) {
        return new SubBucket(this, startBoundary, endBoundary);
    }

    /**
     * Returns true if the index is below the word count.
     */
    public boolean hasIndex(int i) {
        return i < getWordCount();
    }

    /**
     * Loads all words (but no other data) of this bucket.
     */
    public MemoryWord[] loadAllWords() {
        int count = getWordCount();
        MemoryWord[] result = new MemoryWord[count];
        for (int i=0; i < count; i++) {
            // Each MemoryWord keeps this bucket and its index alongside the word.
            result[i] = new MemoryWord(this, i, wordAtIndex(i));
        }
        return result;
    }

    /**
     * Sanity checks an index
     */
    protected void checkBoundaries(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("index < 0: " + index + " in " + this);
        }
        if (index >= getWordCount()) {
            throw new IllegalArgumentException("index >= count: " + index + " in " + this);
        }
    }

    public abstract int indexOfWord(Query query);
    public abstract boolean hasTranslationAtIndex(int index);
    public abstract boolean hasConjugationAtIndex(int index);
    public abstract TranslationArticle translationAtIndex(int index);
    public abstract String conjugationAtIndex(int index);
}
