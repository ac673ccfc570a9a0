/*
 * Locates words in a sorted bucket by binary search on Query ordering, then walks neighbouring
 * entries that share the same search word. Subclasses supply the word count, wordAtIndex and the
 * per-index data. indexOfWord is final, so every search goes through this logic. In exact mode it
 * returns the first entry in the run whose raw word, language and source match, or -1. In other
 * modes it returns the first index of the run, or the nearest position the search found.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.util.TranslationUtil;

import java.text.Normalizer;

/**
 * Binary search implementation of a flat bucket.
 */
abstract public class BinarySearchFlatBucket extends Bucket {

    @Override
    public final int indexOfWord(Query query) {
        // A negative result, or wordCount itself (possible in strict modes when the query sorts
        // after every word), is returned unchanged.
        int base = indexOfAnyMatchingWord(query);
        int wordCount = getWordCount();
        if (base < 0 || base >= wordCount) {
            return base;
        }
        String basew = wordAtIndex(base).getSearchWord();
        int lower = base;
        // Binary search can land anywhere in a run of equal search words, so this walks down to
        // the first one.
        while (lower > 0 && wordAtIndex(lower - 1).getSearchWord().equals(basew)) {
            --lower;
        }
        int upper;
        if (query.searchMode.isExact()) {
            upper = base;
            // Extends to the last entry of the same run, so every candidate that shares the
            // normalized form is checked.
            while (upper < wordCount - 1 && wordAtIndex(upper + 1).getSearchWord().equals(basew)) {
                upper++;
            }
            Language queryLanguage = query.language;
            IWordSource wordSource = query.wordSource;
            for (base = lower; base <= upper; ++base) {
                IWord w = wordAtIndex(base);
                boolean matches;
                if (query.searchMode.isCaseAndDiacriticsFoldedSearch()) {
                    // Folded mode decomposes both strings with NFD, strips combining marks (\p{M})
                    // and compares ignoring case, so "Café" matches "cafe".
                    matches = Normalizer.normalize(w.getWord(), Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                            .equalsIgnoreCase(Normalizer.normalize(query.word, Normalizer.Form.NFD).replaceAll("\\p{M}", ""));
                } else {
                    matches = w.getWord().equals(query.word);
                }
                // A null query language accepts any language. An unknown query source accepts any
                // source; otherwise the sources must be the same object.
                if (matches &&
                        (queryLanguage == null || w.getSourceLanguage() == queryLanguage) &&
                        (wordSource.isUnknown() || wordSource == w.getSource())) {
                    return base;
                }
            }
            return -1; /* Not found */
        }
        // Non-exact modes return the start of the run, so prefix ranges begin at the first equal
        // word.
        return lower;
    }

    /**
     * Returns the index of any word for which query.compareTo(word) == 0,
     * otherwise the nearest position found by the binary search.
     *
     * @param query the query that defines which words match
     * @return the index of a match or of the nearest position
     */
    private final int indexOfAnyMatchingWord(Query query) {
        int wordCount = getWordCount();
        int l = 0;
        int u = wordCount - 1;
        while (l <= u) {
            int m = (l + u) / 2;
            Article w = wordAtIndex(m);
            int c = query.compareTo(w);
            if (c < 0) {
                u = m - 1;
            } else if (c > 0) {
                l = m + 1;
            } else {
                return m;
            }
        }
        // Unless strict, pick the neighbour that shares the longer prefix with the query
        if (!query.searchMode.strictlyGreaterOrEqual()) {
            // After a miss, l is the first index that sorts after the query and u is l-1. Strict
            // modes return l as is. Otherwise, u replaces l only when
            // TranslationUtil.lengthOfPrefix gives it a strictly larger value; a tie keeps l.
            boolean lowerValid = l < wordCount;
            boolean upperValid = u >= 0;
            if (lowerValid && upperValid) {
                String lw = wordAtIndex(l).getSearchWord();
                String uw = wordAtIndex(u).getSearchWord();
                if (TranslationUtil.lengthOfPrefix(query.normalized, uw) > TranslationUtil.lengthOfPrefix(query.normalized, lw)) {
                    l = u;
                }
            } else if (!lowerValid) {
                // l equals wordCount here, so the last index is used instead, or -1 for an empty
                // bucket.
                l = u;
            }
        }
        return l;
    }

    @Override
    public abstract boolean hasTranslationAtIndex(int index);

    @Override
    public abstract boolean hasConjugationAtIndex(int index);

    @Override
    public abstract TranslationArticle translationAtIndex(int index);

    @Override
    public abstract String conjugationAtIndex(int index);
}
