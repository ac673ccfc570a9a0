/*
 * Builds a read-only translation article from a raw text block and holds its parts. `parse` splits
 * the text on blank-line gaps ("\n\n\n") into up to four sections: header, meanings, definitions
 * and examples. The header holds the gender and an optional alternative form, separated by "~~".
 * The other three sections are split into entries on "\n~~~~~\n". Each meaning is joined with the
 * definition at the same position before `WordMeaning.parse`, and each example goes through
 * `WordExample.parse`. The constructor stores the lists as given, and the getters return them
 * directly.
 */
package com.talravio.dictionary.model.bundled;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.translation.WordExample;
import com.talravio.dictionary.model.translation.WordMeaning;

import java.util.ArrayList;
import java.util.List;

public class ParsedTranslationArticle implements TranslationArticle
{
    private static final String TAG = ParsedTranslationArticle.class.getSimpleName();

    private final IWord word;
    private final String alternative;
    private final Direction direction;
    private final ArticleMetadata metadata;
    private final List<WordMeaning> meanings;
    private final String gender;
    private final List<WordExample> examples;

    /**
     * Every argument except `alternative` must be non-null; `alternative` stays null when the
     * header has fewer than three "~~" fields.
     */
    public ParsedTranslationArticle(IWord word, String alternative, Direction direction, ArticleMetadata metadata,
                                    List<WordMeaning> senses, String gender, List<WordExample> examples)
    {
        if (word == null) {
            throw new NullPointerException("word is null");
        }
        if (direction == null) {
            throw new NullPointerException("direction is null");
        }
        if (metadata == null) {
            throw new NullPointerException("metadata is null");
        }
        if (senses == null) {
            throw new NullPointerException("senses is null");
        }
        if (gender == null) {
            throw new NullPointerException("gender is null");
        }
        if (examples == null) {
            throw new NullPointerException("examples is null");
        }
        this.word = word;
        this.alternative = alternative;
        this.direction = direction;
        this.metadata = metadata;
        this.meanings = senses;
        this.gender = gender;
        this.examples = examples;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public ArticleMetadata getMetadata() {
        return this.metadata;
    }

    @Override
    public String getWord() {
        return this.word.getWord();
    }

    @Override
    public IWord getBasicWord() {
        return this.word;
    }

    @Override
    public String getAlternativeForm() {
        return this.alternative;
    }

    @Override
    public Direction getDirection() {
        return this.direction;
    }

    @Override
    public String getGender() {
        return this.gender;
    }

    @Override
    public List<WordMeaning> getMeanings() {
        return this.meanings;
    }

    @Override
    public List<WordExample> getExamples() {
        return this.examples;
    }

    static public ParsedTranslationArticle parse(IWord word, ArticleMetadata metadata, Direction direction,
                                                 String rawArticle)
    {
        String[] parts = rawArticle.split("\n\n\n"); // There always exists at least one part
        String[] partMeta = parts[0].split("~~");
        // A missing section is replaced by "", and splitting "" yields one empty element rather
        // than none, so the checks below are needed.
        String[] partMeanings = (parts.length >= 2 ? parts[1] : "").split("\n~~~~~\n");
        String[] partDefinitions = (parts.length >= 3 ? parts[2] : "").split("\n~~~~~\n");
        String[] partExamples = (parts.length >= 4 ? parts[3] : "").split("\n~~~~~\n");

        // Without these checks, an absent section would produce one meaning, definition or example
        // with empty text.
        if (partMeanings.length == 1 && partMeanings[0].length() == 0) {
            // parts[1] does not exist
            partMeanings = new String[0];
        }
        if (partDefinitions.length == 1 && partDefinitions[0].length() == 0) {
            // parts[2] does not exist
            partDefinitions = new String[0];
        }
        if (partExamples.length == 1 && partExamples[0].length() == 0) {
            // parts[3] doesn't exist
            partExamples = new String[0];
        }

        // The gender is the first header field with every '#' removed, and the alternative form is
        // the third field; the second field is not used here. For example, "#f#~~x~~other" gives
        // gender "f" and alternative "other".
        String gender = partMeta[0].replace("#", "");
        String alternativeForm = null;
        if (partMeta.length >= 3) {
            alternativeForm = partMeta[2];
        }

        // Definitions are matched to meanings by index, so any definitions past the last meaning
        // are dropped, and later meanings with no definition get no "Def:" line.
        List<WordMeaning> meanings = new ArrayList<WordMeaning>(partMeanings.length);
        for (int i = 0; i < partMeanings.length; i++) {
            String meaning = partMeanings[i];
            // The definitions block holds one definition per meaning, in the same order; the
            // meaning reads it as its "Def:" line.
            if (i < partDefinitions.length) {
                meaning += "\nDef: " + partDefinitions[i];
            }
            meanings.add(WordMeaning.parse(direction, meaning, null));
        }

        List<WordExample> examples = new ArrayList<WordExample>();
        // Each example is parsed on its own with the article's direction, and empty entries only
        // occur inside a non-empty section.
        for (int i = 0; i < partExamples.length; i++) {
            examples.add(WordExample.parse(direction, partExamples[i]));
        }

        return new ParsedTranslationArticle(word,
                alternativeForm,
                direction,
                metadata,
                meanings,
                gender,
                examples);
    }
}
