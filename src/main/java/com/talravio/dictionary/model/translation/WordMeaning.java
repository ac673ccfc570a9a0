/*
 * Turns one newline-separated meaning block into either a regular meaning (label, translations,
 * definition, tags, examples) or a pointer from an inflected form to its base word. The static
 * parse method classifies each line by its prefix, then picks the subclass by whether the main
 * line contains the form-of marker. The regular subclass writes itself back in the same line
 * layout that parse reads. It also gathers its validation errors while constructing, so validate
 * only reports them.
 */
package com.talravio.dictionary.model.translation;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.tags.TagUtil;
import com.talravio.dictionary.model.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class WordMeaning {
	/**
	 * This text contains FORM_OF, so a "Verb form of" line is also found by the FORM_OF search;
	 * only the tense extraction tells the two apart.
	 */
	private static final String VERB_FORM_OF = "Verb form of \"";
	private static final String FORM_OF = " form of \"";
	private static final String PART_SEPARATOR = "\n";
	private static final String TAG_PREFIX = "#";
	private static final String PREFIX_DEFINITION = "Def:";
	private static final String PREFIX_EXAMPLE = "Ex:";

	/**
	 * Lines starting "Ex:", "#" or "Def:" are examples, tags and definition, and a later Def: line
	 * replaces an earlier one. The first other line is the label-plus-translations line. When
	 * surplus is non-null, the next unprefixed line and every line after it are copied into
	 * surplus and parsing stops. When surplus is null, such lines are ignored and later prefixed
	 * lines are still read.
	 */
	public static WordMeaning parse(final Direction direction, final String rawMeaning, List<String> surplus) {
		final String[] parts = rawMeaning.split(PART_SEPARATOR);
		final List<WordExample> examples = new ArrayList<WordExample>();
		final List<String> tags = new ArrayList<String>();
		String definition = "";
		String qualifierPlusTranslations = "";
		for(int i = 0; i < parts.length; i++) {
			String part = parts[i];
			if (part.startsWith(PREFIX_EXAMPLE)) {
				part = part.substring(PREFIX_EXAMPLE.length()).trim();
				examples.add(WordExample.parse(direction, part));
			} else if (part.startsWith(TAG_PREFIX)) {
				// Splitting "#noun #informal" on runs of spaces and hashes gives a leading empty
				// token, then "noun" and "informal"; the length check drops the empty one.
				final String[] tagTokens = part.split("[ #]+");
				for(final String tag: tagTokens) {
					final String trimmed = tag.trim();
					if (trimmed.length() > 0) {
						tags.add(trimmed);
					}
				}
			} else if (part.startsWith(PREFIX_DEFINITION)) {
				definition = part.substring(PREFIX_DEFINITION.length()).trim();
			} else if (qualifierPlusTranslations.length() == 0) {
				qualifierPlusTranslations = part;
			} else {
				if (surplus != null) {
					for(int j = i; j < parts.length; j++) {
						surplus.add(parts[j]);
					}
					break;
				}
			}
		}
		WordMeaning meaning;
		// Example: `past form of "go"` gives tense "past" and base word "go"; `Verb form of "go"`
		// gives a null tense. In this branch the definition, tags and examples read above are
		// discarded.
		final int formOfIndex = qualifierPlusTranslations.indexOf(FORM_OF);
		if (formOfIndex >= 0) {
			String tense;
			if (qualifierPlusTranslations.startsWith(VERB_FORM_OF)) {
				tense = null;
			} else {
				tense = qualifierPlusTranslations.substring(0, formOfIndex).trim(); 
			}
			String baseWord = qualifierPlusTranslations.substring(formOfIndex + FORM_OF.length()).trim();
			if (baseWord.endsWith("\"")) {
				baseWord = baseWord.substring(0, baseWord.length()-1).trim();
			}
			meaning = new ConjugatedWordMeaning(direction, qualifierPlusTranslations, tense, baseWord);
		} else {
			// Limit 2 splits at the first colon only, so "n: ratio: 1:2" gives label "n" and
			// translations "ratio: 1:2"; with no colon the label is empty.
			final String[] labelAndTranslations = qualifierPlusTranslations.split(":", 2);
			String label;
			String translationsString;
			if (labelAndTranslations.length == 1) {
				label = "";
				translationsString = labelAndTranslations[0];
			} else {
				label = labelAndTranslations[0].trim();
				translationsString = labelAndTranslations[1];
			}
			// Example: "cat; feline" yields translations "cat" and "feline". An empty line still
			// yields one empty translation, since splitting "" gives one element.
			final String[] rawTranslations = translationsString.split(";");
			final List<WordTranslation> translations = new ArrayList<WordTranslation>(rawTranslations.length);
			for(final String translation : rawTranslations) {
				translations.add(WordTranslation.parse(direction, translation.trim()));
			}
			meaning = new NormalWordMeaning(direction, label, definition, translations, examples, tags);
		}
		return meaning;
	}
	
	/**
	 * Its full text is the empty string.
	 */
	public static WordMeaning empty(Direction direction) {
		return new NormalWordMeaning(direction, "", "", new ArrayList<WordTranslation>(), new ArrayList<WordExample>(), new ArrayList<String>());
	}
	
	public abstract Direction getDirection();

	public abstract String getFullText();
	
	public abstract String getQualifier();

	public abstract List<WordTranslation> getTranslations();

	public abstract List<WordExample> getExamples();
	
	public abstract String getDefinition();

	public abstract boolean isConjugatedForm();

	public abstract String getConjugatedFormTense();

	public abstract String getConjugatedFormBaseWord();
	
	public abstract ArticleValidationError validate();
	
	public static class NormalWordMeaning extends WordMeaning {
		private final Direction direction;
		private final List<WordTranslation> translations;
		private final List<WordExample> examples;
		private final List<String> tags; // non-null
		private final String qualifier;
		private final String definition;
		private List<String> validationErrors; 

		public NormalWordMeaning(final Direction direction, final String qualifier, final String definition, final List<WordTranslation> translations, final List<WordExample> examples, final List<String> tags) {
			if (direction == null) {
				throw new NullPointerException("direction is null");
			}
			if (qualifier == null) {
				throw new NullPointerException("qualifier is null");
			}
			if (translations == null) {
				throw new NullPointerException("translations is null");
			}
			if (examples == null) {
				throw new NullPointerException("examples is null");
			}
			if (tags == null) {
				throw new NullPointerException("tags is null");
			}
			final List<String> errors = new ArrayList<String>();
			this.direction = direction;
			// The stored qualifier is the normalized string returned by TagUtil, which may differ
			// from the argument; tag problems are appended to errors.
			this.qualifier = TagUtil.normalizeAndValidateTags(qualifier, errors);
			this.translations = translations;
			for(WordTranslation translation: translations) {
				errors.addAll(translation.getValidationErrors());
			}
			this.examples = examples;
			this.tags = tags;
			// A null definition is stored as "" so getFullText can test its length.
			this.definition = definition == null ? "" : definition;
			this.validationErrors = errors;
		}
		
		public Direction getDirection() {
			return direction;
		}

		/**
		 * Emits the main line, then one line of "#"-prefixed tags, then "Def: ..." when a
		 * definition exists, then one "Ex: ..." line per example, joined with newlines.
		 */
		public String getFullText() {
			final List<String> parts = new ArrayList<String>();
			parts.add(getQualifierPlusTranslations());
			if (tags.size() > 0) {
				final List<String> hashTags = new ArrayList<String>();
				for(final String tag: tags) {
					hashTags.add(TAG_PREFIX + tag);
				}
				parts.add(StringUtils.join(hashTags, " "));
			}
			if (definition.length() > 0) {
				parts.add(PREFIX_DEFINITION + " " + definition.trim());
			}
			for(final WordExample example: examples) {
				parts.add(PREFIX_EXAMPLE + " " + example.getEncodedRepresentation());
			}
			return StringUtils.join(parts, PART_SEPARATOR);
		}

		/**
		 * Example: qualifier "n" with translations "cat" and "feline" gives "n: cat; feline"; an
		 * empty qualifier gives "cat; feline".
		 */
		String getQualifierPlusTranslations() {
			String meaningsText = getJoinedTranslations();
			if (qualifier.length() > 0) {
				meaningsText = qualifier + ": " + meaningsText;
			}
			return meaningsText;
		}

		private String getJoinedTranslations() {
			final List<String> strings = new ArrayList<String>();
			for (WordTranslation translation : translations) {
				strings.add(translation.getText());
			}
			return StringUtils.join(strings, "; ");
		}

		public String getDefinition() {
			return definition;
		}

		public boolean isConjugatedForm() {
			return false;
		}

		public String getQualifier() {
			return qualifier;
		}

		public List<WordTranslation> getTranslations() {
			return translations;
		}

		public List<WordExample> getExamples() {
			return examples;
		}

		public String getConjugatedFormTense() {
			return null;
		}

		public String getConjugatedFormBaseWord() {
			return null;
		}

		/**
		 * Only the first collected error is reported, attributed to the article body; null means
		 * none were found.
		 */
		public ArticleValidationError validate() {
			return validationErrors.isEmpty() ? null : new ArticleValidationError(ArticleField.BODY, validationErrors.get(0));
		}

	}

	/**
	 * Keeps the original form-of line as its full text and reports no translations, examples,
	 * label or definition.
	 */
	public static class ConjugatedWordMeaning extends WordMeaning {
		private final String raw;
		private final String baseWord;
		private final String tense;
		
		private final Direction direction;

		/**
		 * Unlike the regular meaning, direction is not checked, and tense may be null, which parse
		 * passes for "Verb form of" lines.
		 */
		public ConjugatedWordMeaning(final Direction direction, final String raw, final String tense, final String baseWord) {
			this.direction = direction;
			if (raw == null) {
				throw new NullPointerException("raw is null");
			}
			if (baseWord == null) {
				throw new NullPointerException("baseWord is null");
			}
			this.raw = raw;
			this.tense = tense;
			this.baseWord = baseWord;
		}

		public String getFullText() {
			return raw;
		}

		public String getDefinition() {
			return "";
		}

		public boolean isConjugatedForm() {
			return true;
		}

		public String getQualifier() {
			return "";
		}

		public List<WordTranslation> getTranslations() {
			return Collections.emptyList();
		}

		public List<WordExample> getExamples() {
			return Collections.emptyList();
		}

		public String getConjugatedFormBaseWord() {
			return baseWord;
		}

		public String getConjugatedFormTense() {
			return tense;
		}
		
		public Direction getDirection() {
			return direction;
		}

		public ArticleValidationError validate() {
			return null;
		}

	}

}
