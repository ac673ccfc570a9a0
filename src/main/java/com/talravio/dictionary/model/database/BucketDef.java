package com.talravio.dictionary.model.database;

/**
 * A bucket number with a range of normalized words: start is inclusive, end is exclusive, and null
 * means unbounded on that side.
 */
public class BucketDef {
    private final int index;
    private final String start;
    private final String end;

    public BucketDef(int index, String start, String end) {
        this.index = index;
        this.start = start;
        this.end = end;
	}

	@Override
    public String toString() {
        return "BucketDef(" + description() + ")";
    }

    public String description() {
        // Open ends print as "^" and "$", for example "#0, ^..m".
        return "#" + index + ", " + (start == null ? "^" : start) + ".." + (end == null ? "$" : end);
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns whether the word lies at or after the bucket's end boundary, if any.
     * @param normalizedWord normalized query word
     */
    public boolean isAfterEndBoundary(String normalizedWord) {
        // End is exclusive: a word equal to end counts as after it. Uses String.compareTo, i.e.
        // UTF-16 code unit order.
        return end != null && normalizedWord.compareTo(end) >= 0;
    }

    /**
     * Returns whether the word lies before the bucket's start boundary, if any.
     * @param normalizedWord normalized query word
     */
    public boolean isBeforeStartBoundary(String normalizedWord) {
        // Start is inclusive: a word equal to start is not before it.
        return start != null && normalizedWord.compareTo(start) < 0;
    }

    /**
     * Returns whether the word lies within this bucket's boundaries.
     * @param normalizedWord normalised query word
     */
    public boolean includes(String normalizedWord) {
        return !isBeforeStartBoundary(normalizedWord) && !isAfterEndBoundary(normalizedWord);
    }
}
