/*
 * Static text helpers for dictionary articles: stripping bracketed parts of speech, comparing
 * words, and rendering an article's meanings as plain text. The rendering methods take each
 * meaning's text from getFullText and differ only in separators and what surrounds them.
 */
package com.talravio.dictionary.model.util;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.translation.WordExample;
import com.talravio.dictionary.model.translation.WordMeaning;

import java.util.ArrayList;
import java.util.List;

public class TranslationUtil {
	/**
	 * Will remove the standard parts of speech information such as
	 * 
	 * windset [facts] [UK= WIND-SET] [WINDS ET]
	 * 
	 * @param string
	 * @return
	 */
	public static String removePartsOfSpeech(final String string) {
		int start = 0;
		final StringBuffer result = new StringBuffer();
		final int len = string.length();
		// Example: "a [x] b" copies "a", skips "[x]" and the following space, then appends " b",
		// giving "a b".
		for(;;) {
			final int pos = string.indexOf('[', start);
			if (pos < 0) {
				break;
			}
			// trim all spaces before [
			int newStart = pos;
			// Backs up over spaces before '[' so they are not copied.
			for(; newStart > start; newStart--) {
				if (string.charAt(newStart - 1) != ' ') {
					break;
				}
			}
			// Adds one space between kept pieces, and none when the piece before the bracket is
			// empty.
			if (result.length() > 0 && newStart > start) {
				result.append(' ');
			}
			result.append(string.substring(start, newStart));
			start = string.indexOf(']', pos);
			// With no closing ']' start is -1, so everything after the unmatched '[' is dropped:
			// "a [x" gives "a".
			if (start < 0) {
				break;
			}
			start++;  // skip right bracket
			// skip spaces
			for(; start < len; start++) {
				if (string.charAt(start) != ' ') {
					break;
				}
			}
		}
		if (start >= 0 && start < len) {
			if (result.length() > 0) {
				result.append(' ');
			}
			result.append(string.substring(start));
		}
		return result.toString().trim();
	}

	/**
	 * Example: "table" and "tab" give 3; the result never exceeds the shorter length.
	 */
	public static int lengthOfPrefix(final String lword, final String rword) {
		int ll = lword.length();
		int rl = rword.length();
		int len = Math.min(ll, rl);
		int i = 0;
		while(i < len) {
			if (lword.charAt(i) != rword.charAt(i)) {
				break;
			}
			i++;
		}
		return i;
	}

	public static int compare(final String lword, final Language llang, final String rword, final Language rlang) {
		// Ordering is String.compareTo, so it is case-sensitive; only equal words fall back to the
		// languages' sorting order, giving -1 or 1.
		int ord = lword.compareTo(rword);
		if (ord == 0) {
			final int lsort = llang.getSortingOrder();
			final int rsort = rlang.getSortingOrder();
			if (lsort != rsort) {
				ord = lsort < rsort ? -1 : 1;
			}
		}
		return ord;
	}



	/**
	 * Newlines are used instead of <br> or <p> so the result is plain text.
	 * 
	 * @param translationArticle
	 * @return
	 */
	public static String getNewlineSeparatedMeanings(final TranslationArticle translationArticle) {
		return StringUtils.join(getMeaningTexts(translationArticle), "\n\n"); //$NON-NLS-1$
	}
	
	/**
	 * Builds the article in a parsable text format: gender, then the meanings
	 *  
	 * @param translationArticle
	 * @return
	 */
	public static String getParsableText(final TranslationArticle translationArticle) {
		final String meanings = StringUtils.join(getMeaningTexts(translationArticle), "\n~~~~~\n"); //$NON-NLS-1$
		// The gender line is followed by two blank lines, and meanings are separated by a line of
		// five tildes.
		return translationArticle.getGender() + "\n\n\n" + meanings; //$NON-NLS-1$
	}

	public static List<String> getMeaningTexts(final TranslationArticle translationArticle) {
		final List<String> meanings = new ArrayList<String>();
		for(WordMeaning meaning : translationArticle.getMeanings()) {
			meanings.add(meaning.getFullText());
		}
		return meanings;
	}
	
	/**
	 * Each trimmed meaning text ends with a newline, and meanings are divided by a blank line.
	 * Article-level examples follow after one more blank line as "Ex: " lines, the same prefix the
	 * meanings use. An article with no meanings and no examples gives "".
	 */
	public static String getNewDictionaryText(final TranslationArticle article) {
		final StringBuilder text = new StringBuilder();
		for (final WordMeaning meaning: article.getMeanings()) {
			if (text.length() > 0) {
				text.append("\n"); //$NON-NLS-1$
			}
			text.append(meaning.getFullText().trim()).append("\n"); //$NON-NLS-1$
		}
		if (article.getExamples().size() > 0) {
			if (text.length() > 0) {
				text.append("\n"); //$NON-NLS-1$
			}
			for (final WordExample example: article.getExamples()) {
				text.append("Ex: ").append(example.getEncodedRepresentation()).append("\n"); //$NON-NLS-1$
			}
		}
		return text.toString();
	}
}
