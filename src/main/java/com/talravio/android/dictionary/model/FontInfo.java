/*
 * Immutable font style that renders itself as inline CSS declarations for the dictionary's HTML
 * output.
 */
package com.talravio.android.dictionary.model;

public class FontInfo {
	private final String family;
	private final boolean bold;
	private final boolean italic;
	private final boolean underline;
	private final String colorName;
	
	public FontInfo(String family, boolean bold, boolean italic, boolean underline, String colorName) {
		this.family = family;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
		this.colorName = colorName;
	}

	/**
	 * Options are emitted in a fixed order and null or false ones are left out, e.g. ("serif",
	 * true, false, false, "red") gives "font-family: serif; font-weight: bold; color: red; "; with
	 * none set the result is empty.
	 */
	public String toCss() {
		StringBuilder result = new StringBuilder();
		if (family != null) {
			append(result, "font-family", family);
		}
		if (bold) {
			append(result, "font-weight", "bold");
		}
		if (italic) {
			append(result, "font-style", "italic");
		}
		if (underline) {
			append(result, "text-decoration", "underline");
		}
		if (colorName != null) {
			append(result, "color", colorName);
		}
		return result.toString();
	}

	private void append(StringBuilder result, String key, String value) {
		// Each declaration ends with "; ", so the result carries a trailing space.
		result.append(key).append(": ").append(value).append("; ");
	}

}
