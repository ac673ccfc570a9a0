/*
 * A fixed set of languages, each with a display name, a short code and a numeric code. The numeric
 * code is the index into LANGUAGES, which from(int) relies on, and it also serves as the hash and
 * the sorting order. Equality is by object identity.
 */
package com.talravio.dictionary.model;

public class Language {
    /**
     * Named constants exist only for the first five codes; Portuguese and Japanese use the
     * literals 5 and 6.
     */
    public static final int EN = 0;
    public static final int ES = 1;
    public static final int DE = 2;
    public static final int IT = 3;
    public static final int FR = 4;

    public static final Language ENGLISH = new Language("English", "en", EN);
    public static final Language SPANISH = new Language("Spanish", "es", ES);
    public static final Language GERMAN = new Language("German", "de", DE);
    public static final Language ITALIAN = new Language("Italian", "it", IT);
    public static final Language FRENCH = new Language("French", "fr", FR);
    public static final Language PORTUGUESE = new Language("Portuguese", "pt", 5);
    public static final Language JAPANESE = new Language("Japanese", "ja", 6);

    /**
     * The order must match each language's code, because from(int) indexes this array by code.
     */
    public static final Language[] LANGUAGES = {ENGLISH, SPANISH, GERMAN, ITALIAN, FRENCH, PORTUGUESE, JAPANESE};

    private final String name;
    private final String shortName;
    private final int code;

    /**
     * from(2) gives GERMAN; from(7) throws with the message "must be from 0 to 6".
     */
    public static Language from(int code) {
        if (code < 0 || code >= LANGUAGES.length) {
            throw new IllegalArgumentException("Invalid language code " + code + ", must be from 0 to " + (LANGUAGES.length - 1));
        }
        return LANGUAGES[code];
    }

    /**
     * Scans the array for an exact, case-sensitive match: "de" gives GERMAN while "DE" gives null.
     */
    public static Language from(String shortName) {
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].shortName.equals(shortName)) {
                return LANGUAGES[i];
            }
        }
        return null;
    }

    public Language(String name, String shortName, int code) {
        this.name = name;
        this.shortName = shortName;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String toString() {
        return shortName;
    }

    public int getCode() {
        return code;
    }

    public int getSortingOrder() {
        return code;
    }

    public int hashCode() {
        return code;
    }

    /**
     * Identity comparison: two separately built Languages with equal fields are unequal even
     * though their hash codes match.
     */
    public boolean equals(Object o) {
        return this == o;
    }
}
