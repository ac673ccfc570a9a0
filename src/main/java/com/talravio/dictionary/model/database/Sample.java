/*
 * Result of a search: either the matching articles with their count, or, from tooMany, only a
 * count with an empty list and exactListAvailable set to false. isEmpty checks the list alone, so
 * a tooMany sample with a positive count still reports empty.
 */
package com.talravio.dictionary.model.database;

import java.util.Collections;
import java.util.List;

public class Sample {
    private final boolean exactListAvailable;
    private int articleCount;
    private final List<Article> articles;

    public Sample(boolean exactListAvailable, int articleCount, List<Article> articles) {
        this.exactListAvailable = exactListAvailable;
        this.articleCount = articleCount;
        this.articles = articles;
    }

    public static Sample empty() {
        return new Sample(true, 0, Collections.<Article>emptyList());
    }

    public static Sample tooMany(int count) {
        return new Sample(false, count, Collections.<Article>emptyList());
    }

    public boolean isExactListAvailable() {
        return exactListAvailable;
    }

    public int getArticleCount() {
        return articleCount;
    }

    public List<Article> getArticles() {
        return articles;
    }

    public boolean isEmpty() {
        return articles.isEmpty();
    }
}
