package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.util.StringUtils;

/**
 * Data structure holding gender articles and their abbreviations.
 *
 */
public class GenderData {


    /** Gender articles like {"der", "die", "das"} respectively. */
    private final String[] articles;

    /** Gender abbreviations, like {"m", "f", "n"}. */
    private final String[] abbreviations;


    /**
     * Neither array is checked for null. hasArticles and the join methods need both to be
     * non-null.
     */
    public GenderData(String[] articles, String[] abbreviations) {
        this.articles = articles;
        this.abbreviations = abbreviations;
    }


    /** @return Gender articles. May be an empty array but not null. */
    public String[] getArticles() {
        return articles;
    }

    /** @return Gender abbreviations. */
    public String[] getAbbreviations() {
        return abbreviations;
    }


    /**
     * An empty articles array means the language has no gender articles.
     */
    public boolean hasArticles() {
        return articles.length > 0;
    }


    /** @return Articles joined by '/'. */
    public String getJoinedArticles() {
        // For {"der", "die", "das"} this gives "der/die/das".
        return StringUtils.join(articles, "/");
    }


    /** @return Abbreviations joined by '/'. */
    public String getJoinedAbbreviations() {
        return StringUtils.join(abbreviations, "/");
    }
}
