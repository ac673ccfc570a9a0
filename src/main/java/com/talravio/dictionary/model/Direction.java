/*
 * One translation direction, pairing a source and a destination Language with an ordinal and a
 * link to its reverse direction. from() chooses between the database's English-to-foreign and
 * foreign-to-English directions by comparing source language codes.
 */
package com.talravio.dictionary.model;

import com.talravio.dictionary.model.database.Database;

public class Direction {
    private final Language sourceLanguage;
    private final Language destinationLanguage;
    private final int ordinal;
    private Direction opposite;

    /**
     * Passing a non-null opposite links both objects: building A with null, then B with A, leaves
     * A.opposite() as B and B.opposite() as A.
     */
    public Direction(Language srcLang, Language dstLang, int ordinal, Direction opposite) {
        this.sourceLanguage = srcLang;
        this.destinationLanguage = dstLang;
        this.ordinal = ordinal;
        if (opposite != null) {
            this.opposite = opposite;
            opposite.opposite = this;
        }
    }

    public int getOrdinal() {
        return ordinal;
    }

    public int getSrcCode() {
        return sourceLanguage.getCode();
    }

    public int getDstCode() {
        return destinationLanguage.getCode();
    }

    public Language getSrc() {
        return sourceLanguage;
    }

    public Language getDst() {
        return destinationLanguage;
    }

    /**
     * Joins the short names with an underscore, so English to German gives "en_de".
     */
    public String getLegacyPairString() {
        return getSrc().getShortName() + "_" + getDst().getShortName();
    }

    public Direction opposite() {
        return opposite;
    }

    public static Direction from(Database database, Language srcLang) {
        return from(database, srcLang.getCode());
    }

    /**
     * The English-to-foreign direction is tried first; with German foreign, code 0 gives that
     * direction, 2 gives the foreign-to-English one, and any other code gives null.
     */
    public static Direction from(Database database, int srcCode) {
        Direction direction = database.getEnglishToForeignDirection();
        if (srcCode != direction.getSrc().getCode()) {
            direction = database.getForeignToEnglishDirection();
            if (srcCode != direction.getSrc().getCode()) {
                direction = null;
            }
        }

        return direction;
    }

    /**
     * Compares srcCode with source language codes in the same order as from(int).
     */
    public static Direction fromOrdinal(Database database, int srcCode) {
        Direction direction = database.getEnglishToForeignDirection();
        if (srcCode != direction.getSrc().getCode()) {
            direction = database.getForeignToEnglishDirection();
            if (srcCode != direction.getSrc().getCode()) {
                direction = null;
            }
        }

        return direction;
    }
}
