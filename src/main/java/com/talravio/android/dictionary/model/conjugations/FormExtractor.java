/*
 * Hands out consecutive slices of a forms array, keeping a read position that only moves forward.
 */
package com.talravio.android.dictionary.model.conjugations;

/**
 * Reads the forms of a ConjArticle in sequential order.
 */
public class FormExtractor {
    private int start = 0; 
    private final String[] forms;
    
    public FormExtractor(String[] forms) {
        if (forms == null) {
            throw new NullPointerException("forms is null");
        }
        this.forms = forms;
    }

    public String[] extract(int n) {
        // For 10 forms, extract(6) followed by extract(6) fails here because 6 + 6 > 10, and the
        // position stays at 6.
        if (start + n > forms.length) {
            throw new IllegalArgumentException("Not enough forms to read " + n + " starting from " + start + ", only have " + forms.length + " forms");
        }
        String[] result = new String[n];
        System.arraycopy(this.forms, this.start, result, 0, n);
        this.start += n;
        return result;
    }
    
    public boolean hasMore() {
        return this.start < this.forms.length;
    }
    
}
