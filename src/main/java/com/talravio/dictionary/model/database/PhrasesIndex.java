/*
 * Searches phrases by search-word prefix across three page files. The index file starts with the
 * word count, followed by one 4-byte pointer per word into the search-word file, kept in sorted
 * order. Each search-word record is an int pointer into the data file followed by the
 * zero-terminated word, and the data file stores counted int arrays. dataForQuery binary-searches
 * for a close word, widens to the run of neighbouring words sharing the prefix, and merges their
 * int arrays into one sorted result.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.util.TranslationUtil;

public class PhrasesIndex {

    private static final int INDEX_REC_SIZE = 4;
    private static final int INDEX_PREFIX_SIZE = INDEX_REC_SIZE;

    private static final int WORDS_DATA_FIELD_OFF = 0;

    private final PageFile curIndex;
    private final PageFile searchWords;
    private final PageFile data;
    private final int wordCount;

    private static final int WORDS_SEARCHWORD_FIELD_OFF = INDEX_REC_SIZE; // after data itemPtr

    public PhrasesIndex(PageFile index, PageFile searchWords, PageFile data) {
        this.curIndex = index;
        this.searchWords = searchWords;
        this.data = data;

        // Read once from the first int of the index file.
        wordCount = curIndex.intAtVirtual(0);
    }

    public int getWordCount() {
        return wordCount;
    }



    /**
     * Virtual offset into searchWords of the index-th word's record, skipping the leading count.
     */
    private int offsetOfWord(int index) {
        return curIndex.intAtVirtual(INDEX_PREFIX_SIZE + index * INDEX_REC_SIZE);
    }

    public int[] dataAtIndex(int index) {
        int offset = offsetOfWord(index);
        int dataOffset = searchWords.intAtVirtual(offset + WORDS_DATA_FIELD_OFF);
        return data.intArrayAtVirtual(dataOffset);
    }

    private String searchWordAtIndex(int index) {
        int offset = offsetOfWord(index);
        return searchWords.stringAtVirtual(offset + WORDS_SEARCHWORD_FIELD_OFF);
    }

    /**
     * Returns an empty array when the closest word does not start with the query. Otherwise every
     * word in the run adds its whole array, and values repeated across words are kept. Example:
     * with words ant, cab, cat, dog and query ca, the arrays of cab and cat are concatenated and
     * then sorted.
     */
    public int[] dataForQuery(String sw) {
        final int base = indexOfAnyMatchingWord(sw);

        final int[] result;
        if (!searchWordAtIndex(base).startsWith(sw)) {
            result = new int[0];
        } else {
            int lower, upper;
            for (lower = base; lower > 0; lower--) {
                if (!searchWordAtIndex(lower - 1).startsWith(sw)) {
                    break;
                }
            }
            for (upper = base; upper < wordCount - 1; upper++) {
                if (!searchWordAtIndex(upper + 1).startsWith(sw)) {
                    break;
                }
            }

            int words = upper - lower + 1;

            int count = 0;
            final int[][] results = new int[words][];
            for (int i = 0; i < words; i++) {
                results[i] = dataAtIndex(lower + i);
                count += results[i].length;
            }
            result = new int[count];
            int index = 0;
            for (int i = 0; i < words; i++) {
                int chunk = results[i].length;
                System.arraycopy(results[i], 0, result, index, chunk);
                index += chunk;
            }
            PlatformUtil.sort(result, 0, result.length);

        }
        return result;
    }

    /**
     * Returns the index of an exact match, otherwise a neighbour sharing the longest prefix.
     * Example with ant, cab, cat, dog, eel and query cap: the loop ends with l = 2 (cat) and u = 1
     * (cab). Both share two characters with the query, so the tie keeps l and 2 is returned.
     */
    private int indexOfAnyMatchingWord(String sw) {
        int l = 0, u = wordCount - 1;
        while (l <= u) {
            int m = (l + u) / 2;    // XXX could overflow
            String mw = searchWordAtIndex(m);
            int c = sw.compareTo(mw);
            if (c < 0) {
                u = m - 1;
            } else if (c > 0) {
                l = m + 1;
            } else {
                l = m;
                return l;
            }
        }

        // Having not found an exact match, we find the word which has the largest common prefix with
        // the search word.
        final boolean lowerValid = l < wordCount;
        final boolean upperValid = u > 0;
        if (lowerValid && upperValid) {
            // Both lower and upper bounds are valid. We get the words at the bounds and choose
            // whichever has the longest common prefix. If we find a tie, we pick the lower one.
            String lw = searchWordAtIndex(l);
            String uw = searchWordAtIndex(u);

            if (TranslationUtil.lengthOfPrefix(sw, uw) > TranslationUtil.lengthOfPrefix(sw, lw)) {
                l = u;
            }
        } else if (!lowerValid) {
            // Only the upper bound is valid. Use it.
            l = u;
        }
        return l;
    }

}
