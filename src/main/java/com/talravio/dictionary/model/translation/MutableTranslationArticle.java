/*
 * Editable in-memory translation article whose fluent setters reject null. It keeps meanings and
 * examples in lists the object owns: setters copy the given elements in, while getters hand out
 * those same lists. Raw meaning text is parsed through WordMeaning.parse. validate checks the
 * headword, the body and each meaning, and getEditingSnapshot serializes the article through
 * TranslationUtil.
 */
package com.talravio.dictionary.model.translation;

import android.content.Context;

import com.talravio.android.dictionary.R;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MutableTranslationArticle implements TranslationArticle {
    /**
     * Starts empty rather than null so validate can read its length before setWord is called.
     */
    private String word = "";
    /**
     * Stays null until setAlternativeForm is called; that setter itself rejects null.
     */
    private String alternative;
    private Direction direction;

    private ArticleMetadata metadata;

    /**
     * Placeholder gender until one is set.
     */
    private String gender = "?";

    /**
     * Owned lists that are never replaced; setMeanings and setExamples refill them in place.
     */
    private List<WordMeaning> meanings = new ArrayList<WordMeaning>();
    private List<WordExample> examples = new ArrayList<WordExample>();

    /**
     * A null direction throws NullPointerException. Metadata starts as an ArticleMetadata built
     * from an empty string and zeros.
     */
    public MutableTranslationArticle(Direction direction) {
        this.metadata = new ArticleMetadata("", 0, 0, 0);
        if (direction == null) throw new NullPointerException("direction is null");
        this.direction = direction;
    }

    /**
     * Copies meanings and examples into this article's own lists, but the meaning, example and
     * metadata objects themselves are shared. The alternative form is copied only when non-null,
     * because its setter rejects null.
     */
    public MutableTranslationArticle(TranslationArticle that) {
        this(that.getDirection());
        this.setWord(that.getWord());
        if (that.getAlternativeForm() != null) {
            this.setAlternativeForm(that.getAlternativeForm());
        }
        this.setMetadata(that.getMetadata());
        this.setGender(that.getGender());
        this.setMeanings(that.getMeanings());
        this.setExamples(that.getExamples());
    }

    /**
     * Returns the first problem found, in this order: an empty word, then no meanings and no
     * examples, then each meaning's own validate in list order; null means valid. E.g. an empty
     * word with an empty body reports WORD only.
     */
    public ArticleValidationError validate(Context context) {
        if (word.length() == 0)
            return new ArticleValidationError(ArticleField.WORD, context.getString(R.string.field_is_required_error));
        if (meanings.size() == 0 && examples.size() == 0)
            return new ArticleValidationError(ArticleField.BODY, context.getString(R.string.field_is_required_error));

        for (WordMeaning meaning : meanings) {
            ArticleValidationError error = meaning.validate();
            if (error != null) return error;
        }

        return null;
    }

    public Direction getDirection() {
        return direction;
    }

    public MutableTranslationArticle setDirection(Direction direction) {
        if (direction == null) throw new NullPointerException("direction is null");
        this.direction = direction;
        return this;
    }

    public String getWord() {
        return word;
    }

    public String getAlternativeForm() {
        return alternative;
    }

    public MutableTranslationArticle setWord(String word) {
        if (word == null) throw new NullPointerException("word is null");
        this.word = word;
        return this;
    }

    public MutableTranslationArticle setAlternativeForm(String alternative) {
        if (alternative == null) throw new NullPointerException("alternative is null");
        this.alternative = alternative;
        return this;
    }

    public ArticleMetadata getMetadata() {
        return metadata;
    }

    public MutableTranslationArticle setMetadata(ArticleMetadata metadata) {
        if (metadata == null) throw new NullPointerException("metadata is null");
        this.metadata = metadata;
        return this;
    }

    public String getGender() {
        return gender;
    }

    public MutableTranslationArticle setGender(String gender) {
        if (gender == null) throw new NullPointerException("gender is null");
        this.gender = gender;
        return this;
    }

    public List<WordMeaning> getMeanings() {
        return meanings;
    }

    /**
     * Clears this article's list and copies the given elements in; passing the list from
     * getMeanings leaves it empty, because it is cleared before the copy.
     */
    public MutableTranslationArticle setMeanings(List<WordMeaning> meanings) {
        this.meanings.clear();
        this.meanings.addAll(meanings);
        return this;
    }

    /**
     * Works through the texts as a queue, putting any fragments WordMeaning.parse defers at the
     * front so they are parsed next, in order. E.g. texts [A, B] where A defers [A1, A2] give
     * meanings for A, A1, A2, B. The input list is copied and left unchanged.
     */
    public MutableTranslationArticle setMeaningTexts(List<String> meaningTexts) {
        List<WordMeaning> meanings = new ArrayList<WordMeaning>();

        List<String> meaningTextsToDo = new ArrayList<String>(meaningTexts);
        while (meaningTextsToDo.size() > 0) {
            String meaningText = meaningTextsToDo.remove(0);
            List<String> deferredFragments = new ArrayList<String>();
            meanings.add(WordMeaning.parse(this.direction, meaningText, deferredFragments));
            meaningTextsToDo.addAll(0, deferredFragments); // Deferred fragments go next
        }

        this.setMeanings(meanings);
        return this;
    }

    public String getNewlineSeparatedMeanings() {
        return TranslationUtil.getNewlineSeparatedMeanings(this);
    }

    /**
     * Delegates to setMeaningTexts; e.g. "a\nb\n\nc" gives the texts "a\nb" and "c".
     */
    public MutableTranslationArticle setNewlineSeparatedMeanings(String meaningTexts) {
        // Meanings are separated by blank lines; single newlines stay within one meaning. An empty
        // string yields no meanings, so validate reports the missing body.
        this.setMeaningTexts(meaningTexts.isEmpty() ? new ArrayList<String>() : Arrays.asList(meaningTexts.split("\n\n")));
        return this;
    }

    public List<WordExample> getExamples() {
        return examples;
    }

    /**
     * Same copy-in rule as setMeanings: the argument must not be the list from getExamples.
     */
    public MutableTranslationArticle setExamples(List<WordExample> examples) {
        this.examples.clear();
        this.examples.addAll(examples);
        return this;
    }

    public boolean isEditable() {
        return false;
    }

    /**
     * The first line joins the source and destination short names and the word with colons, as
     * src:dst:word. TranslationUtil.getParsableText then supplies the body.
     */
    public String getEditingSnapshot() {
        StringBuilder snapshot = new StringBuilder();
        Direction direction = this.getDirection();
        snapshot.append(direction.getSrc().getShortName()).append(":")
                .append(direction.getDst().getShortName()).append(":")
                .append(this.getWord()).append("\n");
        snapshot.append(TranslationUtil.getParsableText(this));
        return snapshot.toString();
    }

    @Override
    public IWord getBasicWord() {
        // Builds a new BasicWord on each call from the current word and direction.
        return new BasicWord(word, direction);
    }
}
