package com.talravio.android.dictionary.translation;

import com.talravio.dictionary.model.Direction;

public class TranslationRequest {
    public final String string;
    public final Direction direction;

    /**
     * @param string translation source
     * @param direction the direction to translate
     */
    public TranslationRequest(String string, Direction direction) {
        this.string = string.trim();
        this.direction = direction;
            
    }

    public int length() {
        return this.string.length();
    }
}
