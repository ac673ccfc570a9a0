/*
 * Abstract editable list of phrases: add text, replace or delete by index, and read one item or
 * all items as PhrasebookItem.
 */
package com.talravio.dictionary.model.database;

public abstract class MyPhrases {


    public abstract void add(String text);


    public abstract void set(int index, String text);


    public abstract void delete(int index);


    public abstract PhrasebookItem[] getAll();


    public abstract PhrasebookItem get(int index);
}
