package com.talravio.dictionary.model.tags;

import com.talravio.dictionary.model.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TagUtil {
	
	/**
	 * Parse input text containing any number of sequences of comma-separated tags enclosed
	 * within balanced brackets.  Mismatched, missing or extra brackets result in a TagState
	 * whose error is non-null and whose text is the original input text.  Otherwise each
	 * sequence is rewritten in canonical form:
	 * <ul>
	 *   <li>tags are enclosed in square brackets with duplicates removed</li>
	 *   <li>tags are separated by "," if all of them are single letters, else by ", "</li>
	 *   <li>sequences separated only by whitespace are merged into one</li>
	 * </ul>
	 * @return TagState containing the first parse problem if any, the tags and the normalized text
	 */
	public static TagState parseTags(String text) {
		return new TagExtractor(text).extract();
	}
	
	/**
	 * @param problems modified to contain a string error if the input text had any errors
	 * @return normalized text if no problems, else the original text
	 */
	public static String normalizeAndValidateTags(String text, List<String> problems) {
		TagState tagState = parseTags(text);
		if (!tagState.isWellFormed()) {
			problems.add(tagState.getError());
		}
		return tagState.getNormalizedText();
	}
	
	/**
	 * Remove duplicates, keeping the first occurrence of each tag in order.
	 * @return deduplicated list
	 */
	public static List<String> dedup(List<String> tags) {
		List<String> result = new ArrayList<String>();
		Set<String> seen = new HashSet<String>();
		for (final String tag : tags) {
			// Set.add is false for a repeat, so only first occurrences are kept, in input order.
			if (seen.add(tag)) {
				result.add(tag);
			}
		}
		return result;
	}
	
	/**
	 * @return min of x and y, ignoring whichever of them is negative
	 */
	private static int minIndex(int x, int y) {
		// e.g. (5, 2) gives 2, (-1, 4) gives 4, (3, -1) gives 3, and (-1, -1) gives -1.
		if (x >= 0 && y >= 0) {
			x = Math.min(x, y);
		} else if (x < 0) {
			x = y;
		}
		return x;
	}


	/**
	 * Parse text containing sequences of comma-separated tags enclosed in nested brackets
	 * of types '[' with corresponding ']' or '(' with corresponding ')'.
	 * <ul>
	 * <li> Brackets can nest, and must be balanced and of matching types
	 * <li> Leading and trailing whitespace in each tag is removed
	 * <li> A ';' cancels the current sequence
	 * <li> Sequences separated only by whitespace are merged
	 * </ul>
	 */
	public static class TagExtractor {

		private final String text;
		/**
		 * start index in text of current tag - negative implies no currently active tag
		 */
		private int tagStart;
		/**
		 * start index in text of current sequence - -1 unless within a sequence
		 */
		private int sequenceStart;
		/**
		 * how many levels of open bracketing we are within
		 */
		private int depth;
		/**
		 * stack of expected closing brackets for depth levels
		 */
		private char[] stack;
		/**
		 * errors accumulated
		 */
		private List<String> errors;
		
		/**
		 * sequences so far
		 */
		private List<Sequence> sequences;
		
		/**
		 * tags within the current sequence
		 */
		private List<String> sequenceTags;


		public TagExtractor(String text) {
			this.sequenceStart = -1;
			this.tagStart = -1;
			this.depth = 0;
			// Nesting is limited to 256 open brackets; one more opener makes startLevel throw
			// ArrayIndexOutOfBoundsException.
			this.stack = new char[256];
			this.errors = new ArrayList<String>();
			this.sequences = new ArrayList<Sequence>();
			this.text = text;
		}
		
		
		/**
		 * i is a char index into text; brackets, ',' and ';' act at any depth, other characters
		 * only start tags inside brackets.
		 */
		private void consume(int i, int codePoint) {
			switch (codePoint) {
				case '(':
					startLevel(i, ')');
					break;
				case ')':
				case ']':
					// end level
					flushTagIfAny(i);
					// No level is open, so no sequence is active and only the error is recorded.
					if (depth == 0) {
						String err = String.format("Extra '%1$s'", "" + (char) codePoint);
						error(i, err);
						break;
					}
					// The level is popped before the check, but a mismatch cancels the sequence,
					// which resets depth to 0.
					char correctCloser = stack[--depth];
					if (correctCloser != codePoint) {
						// i + 1 puts the bad closer inside the cancelled span; error's own cancel
						// then finds no sequence and does nothing.
						cancelSequence(i + 1);
						String err = String.format("Mismatched '%1$s', expected '%2$s'", "" + (char) codePoint, "" + correctCloser);
						error(i, err);
						break;
					}
					// end of level no error
					if (depth == 0) {
						// Only the outermost closer ends a sequence; the end i + 1 is exclusive,
						// so the span includes the closer.
						endSequence(i + 1, true);
					}
					break;
				case ',':
					flushTagIfAny(i);
					break;
				case ';':
					// Ends the open sequence without an error and drops its levels; the span stops
					// before ';' and its tags are still kept. Outside brackets it does nothing.
					cancelSequence(i);
					break;
				case '[':
					startLevel(i, ']');
					break;
				default:
					if (depth > 0) {
						startTag(i);
					}
					break;
			}
		}
		
		private void error(int i, String err) {
			errors.add(err);
			cancelSequence(i);
		}

		private void startSequence(int i) {
			if (!insideSequence()) {
				sequenceStart = i;
				sequenceTags = new ArrayList<String>();
			}
		}


		private void startTag(int i) {
			if (tagStart < 0) {
				tagStart = i;
			}
		}

		private void flushTagIfAny(int i) {
			if (tagStart >= 0) {
				// The tag ends before the separator at i; trimming can leave an empty tag, e.g. "[
				// ,a]" yields "" and "a".
				String tag = text.substring(tagStart, i).trim();
				found(tag);
				tagStart = -1;
			}
		}
		
		private void found(String tag) {
			sequenceTags.add(tag);
		}

		private void startLevel(int i, char closer) {
			flushTagIfAny(i);
			startSequence(i);
			stack[depth++] = closer;
		}
		
		private void cancelSequence(int i) {
			if (insideSequence()) {
				// don't waste the tag
				flushTagIfAny(i);
				// Dropping all levels makes the closers still to come count as extra.
				depth = 0;
				endSequence(i, false);
			}
		}

		/**
		 * @return true if consuming tags within a sequence
		 */
		private boolean insideSequence() {
			return sequenceStart >= 0;
		}
		
		private void endSequence(int i, boolean validSequence) {
			if (sequenceStart >= 0) {
				Sequence sequence = new Sequence(sequenceStart, i, sequenceTags);
				// Merges with the previous sequence when only whitespace lies between, e.g. "[a]
				// [b]" becomes one span 0..7 rendered "[a,b]".
				if (!sequences.isEmpty()) {
					int lastIndex = sequences.size() - 1;
					Sequence lastSequence = sequences.get(lastIndex);
					Sequence merged = lastSequence.merge(sequence, text);
					if (merged != null) {
						// replace previous with merged
						sequences.set(lastIndex, merged);
						// don't add sequence as it has merged
						sequence = null;
					}
				}
				if (sequence != null) {
					sequences.add(sequence);
				}
				sequenceStart = -1;
				sequenceTags = null;
			}
		}

		/**
		 * Top-level parser
		 */
		public TagState extract() {
			int i = 0;
			final int len = text.length();
			while (i < len) {
				int codePoint = text.codePointAt(i);
				consume(i, codePoint);
				// Steps by code point, so a surrogate pair is consumed once, while i stays a char
				// index.
				i = text.offsetByCodePoints(i, 1);
			}
			
			flushTagIfAny(len);
			
			if (insideSequence()) {
				// this is an error but we do the best we can anyway
				error(len, String.format("Missing closing '%1$s'", "" + stack[depth - 1]));
			}
			
			boolean success = errors.isEmpty();
			final String resultText;
			if (success) {
				resultText = rewrite();
			} else {
				resultText = text;
			}
			
			List<String> tags = new ArrayList<String>();
			for (Sequence sequence : sequences) {
				tags.addAll(sequence.getTags());
			}
			// Only the first error is reported, but tags from every sequence, cancelled ones
			// included, are still returned.
			String problem = success ? null : errors.get(0).toString();
			return new TagState(problem, dedup(tags), resultText);
		}
		
		
		/**
		 * Replace each sequence with its canonical text
		 */
		private String rewrite()
		{
			// sequences are in ascending order
			StringBuilder result = new StringBuilder(text);
			// work backwards replacing text in place
			List<Sequence> reverseSequences = new ArrayList<Sequence>(sequences);
			// Replacing from the last span backwards keeps the indices of earlier spans valid as
			// lengths change.
			Collections.reverse(reverseSequences);
			for (Sequence sequence : reverseSequences) {
				result.replace(sequence.getStart(), sequence.getEnd(), sequence.getCanonicalText());
			}
			return result.toString();
		}

		
	}
	

	/**
	 * Representation of a sequence of tags and its span in the text, which can be merged
	 * with a following sequence separated from it only by whitespace.
	 */
	public static class Sequence	{
		private final int start;
		private final int end;
		private final List<String> tags;
		public Sequence(int start, int end, List<String> tags) {
			this.start = start;
			this.end = end;
			this.tags = tags;
		}
		public int getStart() {
			return start;
		}
		public int getEnd() {
			return end;
		}
		public List<String> getTags() {
			return tags;
		}
		
		public String getCanonicalText() {
			boolean singleLetter;
			List<String> rawTags = dedup(tags);
			String joiner;
			// A sequence with no tags, e.g. "[]", is replaced by the empty string, brackets
			// included.
			if (rawTags.isEmpty()) {
				return "";
			}
			singleLetter = containsSingleLetterTagsOnly(rawTags);
			joiner = singleLetter ? "," : ", ";
			return "[" + StringUtils.join(rawTags, joiner) + "]";
		}
		private static boolean containsSingleLetterTagsOnly(List<String> rawTags) {
			boolean singleLetter = true;
			for (String tag : rawTags) {
				if (tag.length() > 1) {
					singleLetter = false;
					break;
				}
			}
			return singleLetter;
		}
		
		/**
		 * @param next another sequence to merge with this one
		 * @param text master text that represents the whole array
		 * @return the merged sequence if the second can appear after the first
		 *         with only whitespace between, otherwise null.
		 */
		public Sequence merge(Sequence next, String text) {
			Sequence result = null;
			// A next sequence starting before this one ends is never merged.
			if (next.start >= end) {
				if (next.start > end) {
					// check whether interval contains only spaces
					for (int i = end; i < next.start; i = text.offsetByCodePoints(i, 1)) {
						int charAfterPrevious = text.codePointAt(i);
						if (!Character.isWhitespace(charAfterPrevious)) {
							next = null;
							break;
						}
					}
				}
				if (next != null) {
					List<String> mergedTags = new ArrayList<String>(tags);
					mergedTags.addAll(next.getTags());
					// Tags are concatenated as they are; duplicates are removed only when
					// rendered.
					result = new Sequence(start, next.getEnd(), mergedTags);
				}
			}
			return result;
		}
	}
	
}
