/*
 * Wraps one translation string for a direction, normalizing its tags at construction and keeping
 * any tag errors for the enclosing meaning to collect. toHtml renders it as formatted text,
 * wrapped in a context-menu link unless exporting.
 */
package com.talravio.dictionary.model.translation;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.tags.TagUtil;
import com.talravio.dictionary.model.util.TranslationUtil;

import java.util.ArrayList;
import java.util.List;

public class WordTranslation {
	private final String text;
	private final Direction direction;
	private final List<String> validationErrors;

	public WordTranslation(final Direction direction, String text) {
		if (direction == null) {
			throw new NullPointerException("direction is null");
		}
		if (text == null) {
			throw new NullPointerException("text is null");
		}
		this.direction = direction;
		final List<String> errors = new ArrayList<String>();
		// The stored text is the normalized string from TagUtil; errors receives any tag problems.
		text = TagUtil.normalizeAndValidateTags(text, errors);
		if ("fr".equals("ja")) {
			// replace { } with proper parenthesis
			text = text.replace('{', '(').replace('}', ')');
		}
		this.text = text;
		this.validationErrors = errors; 
	}

	public List<String> getValidationErrors() {
		return validationErrors;
	}

	public static WordTranslation parse(final Direction direction, String rawTranslation) {
		return new WordTranslation(direction, rawTranslation);
	}

	/**
	 * The translation is in the destination language, so getDst is the text language and getSrc
	 * the opposite; the link target uses the text with bracketed parts removed.
	 */
	public String toHtml(final boolean forExport) {
		return format(direction.getDst(), direction.getSrc(), text, getUnqualifiedText(), "clstran", forExport);
	}
	
	/**
	 * The href encodes a word built from clearText, while the visible label is text formatted with
	 * its parts of speech; forExport true returns the label without the anchor.
	 */
	public static String format(final Language textLanguage, final Language oppositeLanguage, final String text, final String clearText, final String spanClass, final boolean forExport) {
		final IWord wordRef = new BasicWord(clearText, textLanguage, oppositeLanguage);
		final String href = "menu://#" + PlatformUtil.getURLEncodedMemento(wordRef);
		String formatted = ArticleHtml.formatTextWithPartsOfSpeech(text, spanClass);
		if (!forExport) {
			formatted = "<a class='" + "contextmenu" + "' href='" + href + "'>" + formatted + "</a>";
		}
		return formatted;
	}
	
	public String getText() {
		return text;
	}

	/**
	 * Example: "cat [n]" gives "cat".
	 */
	public String getUnqualifiedText() {
		return TranslationUtil.removePartsOfSpeech(text);
	}

	public Direction getDirection() {
		return direction;
	}

}
