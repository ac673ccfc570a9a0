package com.talravio.dictionary.model.database;

public class Flashcard {
    private Article currentWord;
    private Article translation;

    public Flashcard(Article currentWord, Article translation) {
        this.currentWord = currentWord;
        this.translation = translation;
    }

    /** @return The word in the opposite language. */
    public Article getTranslation() {
        return translation;
    }

    /** @return The word for the current flashcard. */
    public Article getCurrentWord() { return currentWord; }

    /**
     * Swaps the two sides, so the translation becomes the current word. Calling it twice restores
     * the original order.
     */
    public void switchLanguages() {
        Article temp = currentWord;
        currentWord = translation;
        translation = temp;
    }
}
