/*
 * Names the article parts a validation error can point at: the headword or the body.
 */
package com.talravio.dictionary.model.translation;

public enum ArticleField {
    WORD, BODY;
}
