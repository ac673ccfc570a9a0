/*
 * Holds one phrasebook entry with its category and item indices; StringSplitter splits the raw
 * text at the "~~" separator into two parts, the first returned by getEn and the second by getXx.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.util.StringSplitter;

public class PhrasebookItem {

    private final int categoryIndex;
    private final int itemIndex;
    private final String en;
    private final String xx;

    public PhrasebookItem(int categoryIndex, int itemIndex, String item) {
        this.categoryIndex = categoryIndex;
        this.itemIndex = itemIndex;
        String[] components = StringSplitter.splitInTwo(item, "~~");
        en = components[0];
        xx = components[1];
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public String getEn() {
        return en;
    }

    public String getXx() {
        return xx;
    }
}
