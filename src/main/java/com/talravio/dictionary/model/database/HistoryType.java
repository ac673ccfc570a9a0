/*
 * Fixed set of history kinds, each carrying an ordinal, a name that serves as its memento, and a
 * table name. fromMemento maps a stored name back to the shared instance by scanning VALUES.
 */
package com.talravio.dictionary.model.database;

/**
 * Type-safe enum (pre 1.5) for history types.
 *
 */
public class HistoryType {


    /**
     * COUNT must match the length of VALUES, and each ordinal must match its position there; keep
     * all three in step when adding a type.
     */
    public final static int COUNT = 2;
    public final static HistoryType TRANSLATION = new HistoryType(0, "translations", "history_translations");
    public final static HistoryType CONJUGATION = new HistoryType(1, "conjugations", "history_conjugations");
    public final static HistoryType[] VALUES = { TRANSLATION, CONJUGATION };


    public final int ordinal;
    private final String name;
    public final String tableName;


    private HistoryType(int ordinal, String name, String tableName) {
        this.ordinal = ordinal;
        this.name = name;
        this.tableName = tableName;
    }


    public String getMemento() {
        return name;
    }


    public static HistoryType fromMemento(String memento) {
        for (int i = 0; i < VALUES.length; ++i) {
            HistoryType element = VALUES[i];
            // Matching is exact and case-sensitive; a null memento matches no element and ends in
            // the exception below.
            if (element.name.equals(memento)) {
                return element;
            }
        }
        throw new IllegalArgumentException("Invalid memento: " + memento);
    }
}
