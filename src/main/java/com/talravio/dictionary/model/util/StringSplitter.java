/*
 * Splits a string on a literal delimiter, either part by part through next or all at once through
 * split. The constructor counts occurrences up front, so getCount is known before any part is
 * read. next then advances start past each delimiter and clears hasMore when it returns the last
 * part. Further static helpers slice arrays and split at the first occurrence.
 */
package com.talravio.dictionary.model.util;

public class StringSplitter {
	private final String string;
	private final String delimiter;
	private final int count;
	private int start = 0;
	private int index = 0;
	private boolean hasMore = true;
	
	public StringSplitter(final String string, final String delimiter) {
		this.string = string;
		this.delimiter = delimiter;
		// Parts are one more than delimiter occurrences: "a,b," with "," has count 3, the last
		// part being "".
		count = countOccurrences(string, delimiter) + 1;
	}
	
	/**
	 * Matches do not overlap: "aaa" with "aa" counts 1.
	 */
	static int countOccurrences(final String string, final String delimiter) {
		int start = 0;
		int count = 0;
		for(int pos = string.indexOf(delimiter, start); pos >= 0; pos = string.indexOf(delimiter, start)) {
			count++;
			start = pos + delimiter.length();
		}
		return count;
	}
	
	/**
	 * Splits the string.  Produces an array of at least minElements size
	 * (padded with empty strings) if needed.
	 * 
	 * @param minElements minimum array size
	 */
	public static String[] split(final String string, final String delimiter, final int minElements) {
		final String[] result;
		// Only this case yields an empty array; "" with minElements 1 yields [""], since the
		// splitter returns one empty part.
		if (string.length() == 0 && minElements == 0) {
			result = new String[0];
		} else {
			final StringSplitter splitter = new StringSplitter(string, delimiter);
			// Example: "a;b" with ";" and minElements 4 gives ["a", "b", "", ""].
			result = new String[Math.max(minElements, splitter.getCount())];
			int index = 0;
			while(splitter.hasMore()) {
				result[index++] = splitter.next();
			}
			for(int i = index; i < minElements; i++) {
				result[i] = "";
			}
		}
		return result;
	}
	
	
	/**
	 * Simple alternative to java.util.Arrays.copyOfRange in standard Java
	 * 
	 * @param oldArray input array
	 * @param lowerBound the lower array index (inclusive)
	 * @return
	 */
	public static String[] slice(final String[] oldArray, final int lowerBound) {
		// lowerBound must lie between 0 and oldArray.length; equal to length gives an empty array.
		final int newLength = oldArray.length - lowerBound;
		final String[] newArray = new String[newLength];
		System.arraycopy(oldArray, lowerBound, newArray, 0, newLength);
		return newArray;
	}

	
	public int getCount() {
		return count;
	}
	
	/**
	 * Number of parts returned by {@link #next()} so far
	 * 
	 * @return
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * Returns null once the last part has been returned; when no delimiter remains, the rest of
	 * the string is that last part.
	 */
	public String next() {
		String next;
		if (!hasMore()) {
			next = null;
		} else {
			int pos = string.indexOf(delimiter, start);
			if (pos < 0) {
				pos = string.length();
				hasMore = false;
			}
			next = string.substring(start, pos);
			start = pos + delimiter.length();
			index++;
		}
		return next;
	}
	
	public String remainder() {
		return hasMore() ? string.substring(start) : "";
	}

	public boolean hasMore() {
		return hasMore;
	}

	/**
	 * Based on the total count, not on how many parts were already read.
	 */
	public boolean hasMoreThanOne() {
		return count > 1;
	}
	
	/**
	 * Splits at the first occurrence only; without one the second element is "".
	 */
	public static String[] splitInTwo(final String string, final String splitter) {
		String[] result;
		int index = string.indexOf(splitter);
		if (index >= 0) {
			result = new String[] {
					string.substring(0, index),
					string.substring(index + splitter.length())};
		} else {
			result = new String[] {
					string,
					""};
		}
		return result;
	}

	

}
