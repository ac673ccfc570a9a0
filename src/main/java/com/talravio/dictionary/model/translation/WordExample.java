package com.talravio.dictionary.model.translation;

import com.talravio.android.dictionary.activities.util.HtmlUtil;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.util.TranslationUtil;

/**
 * One usage example with an optional translation. The translation is never null, and its sanitized
 * form is computed once in the constructor.
 */
public class WordExample {
    private final Direction direction;

    // e.g. "Shakespeare famously wrote, "To be or not to be.""
    private final String example;

    // e.g. "Shakespeare a écrit de manière célèbre, "Pour être ou ne pas être.""
    private final String translation;

    // Translation with parts of speech removed
    private final String sanitizedTranslation;

    /**
     * Splits on newlines if any are present, otherwise on " -- ". Only the first two pieces are
     * used; with no separator the translation is "". The translation is trimmed, the text is not.
     */
    public static WordExample parse(Direction direction, String exampleText) {
        String[] halves = exampleText.split("\n");

        // Can also be <text> -- <translation>; look for that form, preferring \n if present.
        if (halves.length == 1)
            halves = exampleText.split(" -- ");

        String text = halves[0];
        String translation = halves.length >= 2 ? halves[1].trim() : "";
        return new WordExample(direction, text, translation);
    }

    public WordExample(Direction direction, String example, String translation) {
        if (direction == null) throw new NullPointerException("databaseDirection is null");
        if (example == null) throw new NullPointerException("example is null");

        this.direction = direction;
        this.example = example;
        this.translation = translation == null ? "" : translation;
        this.sanitizedTranslation = TranslationUtil.removePartsOfSpeech(this.translation);
    }

    public Direction getDirection() {
        return direction;
    }

    public String getExample() {
        return example;
    }

    public String getSanitizedTranslation() {
        return sanitizedTranslation;
    }

    /**
     * @return example and translation separated by " -- ", or just the example if there is no translation.
     */
    public String getEncodedRepresentation() {
        return translation.length() > 0 ? example + " -- " + translation : example;
    }

    @Override
    public String toString() {
        // Uses the sanitized translation and always includes the separator, unlike
        // getEncodedRepresentation.
        return example + " -- " + sanitizedTranslation;
    }

    public String toHtml(boolean plainTextOnly) {
        // The example is formatted source-to-target; the translation uses the swapped direction.
        String examplePart = WordTranslation.format(direction.getSrc(), direction.getDst(),
                example, TranslationUtil.removePartsOfSpeech(example),
                ArticleHtml.SPAN_EXAMPLE, plainTextOnly);

        String translationPart = "";
        // The dash is added only when a sanitized translation exists.
        if (sanitizedTranslation.length() > 0) {
            translationPart = " \u2014 " +
                    WordTranslation.format(direction.getDst(), direction.getSrc(),
                            sanitizedTranslation,
                            TranslationUtil.removePartsOfSpeech(sanitizedTranslation),
                            ArticleHtml.SPAN_TRANSLATION_TEXT, plainTextOnly);
        }
        if ("fr".equals("ja")) {
            translationPart = translationPart.replace('{', '(').replace('}', ')');
        }
        return HtmlUtil.div(ArticleHtml.DIV_ITEM, examplePart + translationPart);
    }

}
