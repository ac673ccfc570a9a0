/*
 * Immutable pair of the article field that failed validation and its message;
 * MutableTranslationArticle.validate returns one, or null when valid.
 */
package com.talravio.dictionary.model.translation;

public class ArticleValidationError {
    private final ArticleField field;
    private final String message;

    public ArticleValidationError(ArticleField field, String message) {
        this.field = field;
        this.message = message;
    }

    public ArticleField getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }
}
