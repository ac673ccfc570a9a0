package com.talravio.dictionary.model.util;

import java.util.List;

public class StringUtils {
	/**
	 * Similar to {@link String#replace(CharSequence, CharSequence)}, but replaces <i>two</i>
	 * patterns with replacements, one after the other.
	 * 
	 * 
	 * @param string
	 * @param firstSearchValue
	 * @param firstReplacement
	 * @param secondSearchValue
	 * @param secondReplacement
	 * @return
	 */
	public static final String replace(String string, String firstSearchValue, String firstReplacement, String secondSearchValue, String secondReplacement) {
		// The second pattern is also matched inside text inserted by the first replacement.
		return replace(replace(string, firstSearchValue, firstReplacement), secondSearchValue, secondReplacement);
	}
	
	
	/**
	 * Replaces every occurrence of the literal pattern, rescanning the
	 * string from the beginning after each replacement
	 * 
	 * 
	 * @param string
	 * @param pattern
	 * @param replacement
	 * @return
	 */
	public static final String replace(String string, final String pattern, final String replacement) {
		// The scan restarts from the beginning after each replacement, so "aab" with "ab" to "b"
		// ends as "b". The pattern must be non-empty and the replacement must not contain it, or
		// this never ends.
		for(;;) {
			int pos = string.indexOf(pattern);
			if (pos < 0) {
				break;
			}
			string = string.substring(0, pos) + replacement + string.substring(pos + pattern.length());
		}
		return string;
	}

	/**
	 * Replaces only the first occurrence of the pattern
	 * 
	 * 
	 * @param string
	 * @param pattern
	 * @param replacement
	 * @return
	 */
	public static final String replaceOnce(String string, final String pattern, final String replacement) {
		int pos = string.indexOf(pattern);
		if (pos >= 0) {
			string = string.substring(0, pos) + replacement + string.substring(pos + pattern.length());
		}
		return string;
	}

	public static final String format(final String string, final String s1) {
		return replace(string, "%1", s1);
	}

	/**
	 * %1 goes first, so a "%2" inside s1 is also replaced by s2.
	 */
	public static final String format(final String string, final String s1, final String s2) {
		return replace(replace(string, "%1", s1), "%2", s2);
	}

	/**
	 * Joins a range of the array with the delimiter
	 * 
	 * @param input
	 * @param delimiter
	 * @param start input index
	 * @param len max number of items
	 * @return joined string
	 */
	public static String join(final String[] input, final String delimiter, final int start, final int len) {
		final StringBuffer buffer = new StringBuffer();
		// start + len must not pass the array end. Nothing is clamped.
		for(int i = start, end = start + len; i < end; i++) {
			if (i > start) {
				buffer.append(delimiter);
			}
			buffer.append(input[i]);
		}
		return buffer.toString(); //$NON-NLS-1$
	}

	public static String join(final String[] input, final String delimiter) {
		return join(input, delimiter, 0, input.length);
	}
	
	public static String join(final List<String> input, final String delimiter) {
		final StringBuffer buffer = new StringBuffer();
		for(String item : input) {
			// The delimiter is added only once the buffer has text, so leading empty items add
			// none: "", "a" joined by "," gives "a".
			if (buffer.length() > 0) {
				buffer.append(delimiter);
			}
			buffer.append(item);
		}
		return buffer.toString(); //$NON-NLS-1$
	}
}
