/*
 * Represents a user-editable translation article built from a direction, a word, an optional
 * alternative form, metadata and a list of meanings. The normalized form is computed once from the
 * word and source language, and COMPARATOR orders articles by it. The matches overloads and sameAs
 * compare against other words and articles, while gender, examples and editability return fixed
 * values.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.translation.WordExample;
import com.talravio.dictionary.model.translation.WordMeaning;
import com.talravio.dictionary.model.util.TranslationUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomArticle implements TranslationArticle {

    public static final Comparator<CustomArticle> COMPARATOR = new Comparator<CustomArticle>() {
        @Override
        public int compare(CustomArticle lhs, CustomArticle rhs) {
            // Orders by the precomputed normalized forms, not the raw words.
            return TranslationUtil.compare(lhs.getNormalizedWord(), lhs.getSourceLanguage(), rhs.getNormalizedWord(), rhs.getSourceLanguage());
        }
    };

    private final Direction direction;
    private final String word;

    /** Calculated. */
    private final String normalized;
    private final String alternative;
    private ArticleMetadata metadata;
    private List<WordMeaning> meanings;

    public CustomArticle(TranslationArticle source, ArticleMetadata metadata) {
        // Takes its fields from another article, and the list returned by source.getMeanings() is
        // stored as given.
        this(source.getDirection(), source.getWord(), source.getAlternativeForm(), metadata, source.getMeanings());
    }

    public CustomArticle(Direction direction, String word, String alternative,
                         ArticleMetadata metadata,
                         List<WordMeaning> meanings) {
        // alternative may be null, but the other arguments are required.
        if (direction == null) throw new NullPointerException("direction is null");
        if (word == null) throw new NullPointerException("word is null");
        if (metadata == null) throw new NullPointerException("metadata is null");
        if (meanings == null) throw new NullPointerException("meanings is null");
        this.direction = direction;
        this.word = word;
        // word and direction are final, so this value never needs recomputing.
        this.normalized = PlatformUtil.normalize(this.word, direction.getSrc());
        this.alternative = alternative;
        this.metadata = metadata;
        this.meanings = meanings;
    }

    public void updateClientId(int clientId) {
        // Replaces metadata with the result of withClientId, passing the client id as a decimal
        // string.
        this.metadata = this.metadata.withClientId("" + clientId);
    }

    public Language getSourceLanguage() {
        return direction.getSrc();
    }

    @Override
    public String getWord() {
        return word;
    }

    @Override
    public String getAlternativeForm() {
        return alternative;
    }

    @Override
    public ArticleMetadata getMetadata() {
        return metadata;
    }

    @Override
    public String getGender() {
        return "?";
    }

    @Override
    public List<WordMeaning> getMeanings() {
        return meanings;
    }

    @Override
    public List<WordExample> getExamples() {
        return Collections.emptyList();
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    /**
     * Compares languages with equals, while the overload taking Language arguments uses ==.
     */
    public boolean matches(IWord other) {
        return word.equals(other.getWord())
            && direction.getSrc().equals(other.getSourceLanguage())
            && direction.getDst().equals(other.getDestinationLanguage());
    }

    public boolean matches(TranslationArticle other) {
        return word.equals(other.getWord()) && direction.equals(other.getDirection());
    }

    public boolean matches(Language src, Language dst, String word) {
        return src == direction.getSrc()
            && dst == direction.getDst()
            && this.word.equals(word);
    }

    public boolean sameAs(TranslationArticle other) {
        // Beyond word and direction, requires identical parsable text, so a changed meaning makes
        // two otherwise matching articles differ.
        return matches(other)
            && TranslationUtil.getParsableText(this).equals(TranslationUtil.getParsableText(other));
    }

    @Override
    public IWord getBasicWord() {
        return new BasicWord(word, direction);
    }

    public String getNormalizedWord() {
        return normalized;
    }
}
