/*
 * Pairs an article with the bucket and index it was read from, so translation and conjugation
 * queries go back to that original bucket at that index. COMPARATOR gives the order that
 * MemoryBucket sorts these words into.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.Comparator;

/**
 * Word in a MemoryBucket.
 *
 */
public class MemoryWord {

    /**
     * Orders by search word, then by raw word, then by source-language sorting order. For example,
     * two entries with equal search and raw words whose languages have sorting orders 0 and 1
     * compare as -1, so the first sorts earlier.
     */
    public static final Comparator<MemoryWord> COMPARATOR = new Comparator<MemoryWord>() {

        @Override
        public int compare(MemoryWord lhs, MemoryWord rhs) {

            Article wa = lhs.getWord();
            Article wb = rhs.getWord();

            String na = wa.getSearchWord();
            String nb = wb.getSearchWord();

            int n = na.compareTo(nb);
            if (n == 0) {

                // Tie breaker. Sort by un-normalized word.
                int w = wa.getWord().compareTo(wb.getWord());
                if (w != 0) {
                    n = w;
                }
                else {

                    // Tie breaker. Sort by language order.
                    int la = wa.getSourceLanguage().getSortingOrder();
                    int lb = wb.getSourceLanguage().getSortingOrder();

                    // Explicit comparisons give -1, 0 or 1 rather than subtracting the orders.
                    if (la < lb) {
                        n = -1;
                    }
                    else if (la > lb) {
                        n = 1;
                    }
                    else {
                        n = 0;
                    }
                }
            }
            return n;
        }
    };


    private final Bucket bucket;
    /**
     * Position within the original bucket; it is not checked against that bucket's range here.
     */
    private final int index;
    private final Article article;


    public MemoryWord(Bucket bucket, int index, Article article) {
        if (bucket == null) {
            throw new NullPointerException("bucket is null");
        }
        if (article == null) {
            throw new NullPointerException("word is null");
        }
        this.bucket = bucket;
        this.index = index;
        this.article = article;
    }


    public Article getWord() {
        return article;
    }


    public boolean hasTranslation() {
        return bucket.hasTranslationAtIndex(index);
    }


    public boolean hasConjugation() {
        return bucket.hasConjugationAtIndex(index);
    }


    public TranslationArticle getTranslationData() {
        return bucket.translationAtIndex(index);
    }


    public String getConjugationData() {
        return bucket.conjugationAtIndex(index);
    }
}
