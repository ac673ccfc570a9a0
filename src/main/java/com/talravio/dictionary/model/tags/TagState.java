package com.talravio.dictionary.model.tags;

import com.talravio.dictionary.model.util.StringUtils;

import java.util.List;

/**
 * Represents the outcome of parsing tags within input text.
 */
public class TagState {
	
	/**
	 * Stringified version of the first error - null if no errors
	 */
	private final String error;
	
	/**
	 * Tags recognised within sequences
	 */
	private final List<String> tags;
	
	/**
	 * Normalised version of the input text, or original text if tokeniser error
	 */
	private final String normalizedText;

	/**
	 * A null error marks success; normalizedText is then the rewritten text, otherwise the
	 * original input.
	 */
	public TagState(String error, List<String> tags, String normalizedText) {
		this.error = error;
		this.tags = tags;
		this.normalizedText = normalizedText;
	}
	
	/**
	 * Whether tokenisation succeeded.  If this is false, then tags may
	 * still be non-empty (because some were parsed before the error occurred).
	 */
	public boolean isWellFormed() {
		return error == null;
	}

	public String getError() {
		return error;
	}

	public List<String> getTags() {
		return tags;
	}
	
	/**
	 * Joins with "; ", e.g. tags a and b give "a; b".
	 */
	public String getJoinedTagsString() {
		return StringUtils.join(getTags(), "; ");
	}

	public String getNormalizedText() {
		return normalizedText;
	}

}
