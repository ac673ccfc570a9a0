/*
 * Reads a bundled dictionary and phrasebook for one language from page files named after the
 * language code. A word lookup goes from the active index (full or free, chosen by setFree) to a
 * word record, which points at translation and conjugation strings in their own files; a
 * search-word column is compared with the normalized input during binary search. Phrasebook
 * categories come from a separate index whose records hold a title offset and a data offset. Quiz
 * questions are drawn at random from words that pass language, single-word and lowercase checks.
 */
package com.talravio.dictionary.model.database.oldshit;

import android.content.Context;
import android.util.Log;

import com.talravio.dictionary.model.database.PageFile;
import com.talravio.dictionary.model.database.PhrasebookItem;
import com.talravio.dictionary.model.database.QuizQuestion;
import com.talravio.dictionary.model.database.QuizWord;
import com.talravio.dictionary.model.database.WordFlags;
import com.talravio.dictionary.model.platform.AndroidPageFile;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.util.StringSplitter;
import com.talravio.dictionary.model.util.TranslationUtil;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

public class Database0 {
  /**
   * Index layout: an 8-byte header whose first int is the word count, then 8-byte records with the
   * word-record offset at 0 and the search-word offset at 4.
   */
  private static final int INDEX_PREFIX_SIZE = 8;
  private static final int INDEX_REC_SIZE = 8;

  /**
   * Word record layout: int translation offset, int conjugation offset, one flags byte, then the
   * word string from byte 9.
   */
  private static final int WORDS_TRANSLATION_FIELD_OFF = 0;
  private static final int WORDS_CONJUGATION_FIELD_OFF = 4;
  private static final int WORDS_LANGUAGE_CODE_FIELD_OFF = 8;
  private static final int WORDS_WORD_FIELD_OFF = 9;
  private static final int INDEX_WORD_FIELD_OFF = 0;
  private static final int INDEX_SEARCH_FIELD_OFF = 4;

  /**
   * Phrase index layout: a 16-byte header holding the category count, then 16-byte records with
   * the title offset at 0 and the phrase-data offset at 8.
   */
  private static final int PHRASE_PREFIX_SIZE = 16;
  private static final int PHRASE_REC_SIZE = 16;
  private static final int PHRASE_INDEX_EN_NAME_OFF = 0;
  private static final int PHRASE_INDEX_DATA_OFF = 8;

  /**
   * SEP_1 separates meanings in a translation, SEP_2 separates pronoun-set lines, and SEP_3
   * separates the fields of one line.
   */
  public static final String SEP_1 = "\n~~~~~\n";
  public static final String SEP_2 = "\n";
  public static final String SEP_3 = "~~";

  private final Context context;
  private final String languageCode;

  private final PageFile fullIndex;
  private final PageFile freeIndex;
  private final PageFile words;
  private final PageFile searchWords;
  private final PageFile translations;
  private final PageFile conjugations;

  private final PageFile phraseIndex;
  private final PageFile phraseCategories;
  private final PageFile phraseData;

  private boolean free;
  /**
   * Whichever of fullIndex and freeIndex setFree chose; every index lookup goes through it.
   */
  private PageFile curIndex;
  private int wordCount;
  private int phraseCategoryCount;

  public Database0(final Context context, final String languageCode) {
    this.context = context;
    this.languageCode = languageCode;
    this.fullIndex = pageFile("index", 5);
    this.freeIndex = pageFile("indexfree", 2);
    this.words = pageFile("words", 2);
    this.searchWords = pageFile("search", 5);
    this.translations = pageFile("trans", 3);
    this.conjugations = pageFile("conj", 3);
    this.phraseIndex = pageFile("phindex", 1);
    this.phraseCategories = pageFile("phcat", 1);
    this.phraseData = pageFile("phdata", 1);
    // Must run after the page files exist, since it sets curIndex and reads the word count.
    setFree(false);
  }

  public boolean isFree() {
    return free;
  }

  public void setFree(final boolean free) {
    this.free = free;
    // The word count is re-read from the chosen index's header, and the cached category count is
    // reset so the next request reads it again.
    this.curIndex = free ? this.freeIndex : this.fullIndex;
    this.wordCount = this.curIndex.intAtVirtual(0);
    this.phraseCategoryCount = -1;
  }

  public int getWordCount() {
    return this.wordCount;
  }

  private int offsetOfWord(final int index, final int fieldOffset) {
    // E.g. index 3 with the search field: 8 + 3*8 + 4 = 36 bytes into the index.
    return this.curIndex.intAtVirtual(INDEX_PREFIX_SIZE + index * INDEX_REC_SIZE + fieldOffset);
  }

  public String wordAtIndex(final int index) {
    final int offset = offsetOfWord(index, INDEX_WORD_FIELD_OFF);
    final int physical = this.words.virtualToPhysical(offset);
    final String result = this.words.stringAtPhysical(physical + WORDS_WORD_FIELD_OFF);
    Log.d("Database", "Word at index " + index + " is " + result);
    return result;
  }

  public WordFlags languageOfWordAtIndex(final int index) {
    final int offset = offsetOfWord(index, INDEX_WORD_FIELD_OFF);
    final int physical = this.words.virtualToPhysical(offset);
    // The byte at record offset 8 carries the language and paid flag, decoded by WordFlags.from.
    return WordFlags.from(this.words.byteAtPhysical(physical + WORDS_LANGUAGE_CODE_FIELD_OFF));
  }

  public String searchWordAtIndex(final int index) {
    final int offset = offsetOfWord(index, INDEX_SEARCH_FIELD_OFF);
    // Only entry 0 may have search offset 0; a zero for any other entry throws.
    if (index > 0 && offset == 0) {
      throw new RuntimeException("index = " + index + ", but offset = " + offset);
    }
    final String result = this.searchWords.stringAtVirtual(offset);
    Log.d("Database", "Search word at index " + index + " is " + result + " (offset: " + offset + ")");
    return result;
  }

  public String translationAtIndex(final int index) {
    final int wordOffset = offsetOfWord(index, INDEX_WORD_FIELD_OFF);
    final int tranOffset = this.words.intAtVirtual(wordOffset + WORDS_TRANSLATION_FIELD_OFF);
    // Offset 0 means no translation and yields an empty string without reading the file.
    return (tranOffset == 0) ? "" : this.translations.stringAtVirtual(tranOffset);
  }

  public String conjugationAtIndex(final int index) {
    final int wordOffset = offsetOfWord(index, INDEX_WORD_FIELD_OFF);
    final int conjOffset = this.words.intAtVirtual(wordOffset + WORDS_CONJUGATION_FIELD_OFF);
    // Offset 0 means none here too; position 0 of the conjugations file holds the pronoun sets
    // instead.
    return (conjOffset == 0) ? "" : this.conjugations.stringAtVirtual(conjOffset);
  }

  /**
   * Search words can repeat, so this widens to the run of equal entries around the hit. Within the
   * run it prefers the entry whose word equals the unnormalized input, and otherwise
   * returns the first entry of the run.
   */
  public int indexOfWord(final String word) {
    final int base = indexOfAnyMatchingWord(word);
    final String basew = this.searchWordAtIndex(base);
    int lower;
    int upper;
    int index;
    // Each widening step reads one more search word, and both bounds stay within 0 and wordCount -
    // 1.
    for (lower = base; (lower > 0) && this.searchWordAtIndex(lower - 1).equals(basew); lower--);
    for (upper = base; (upper < (this.wordCount - 1)) && this.searchWordAtIndex(upper + 1).equals(basew); upper++);
    for (index = lower; index <= upper; index++) {
      if (this.wordAtIndex(index).equals(word)) {
        return index;
      }
    }
    return lower;
  }

  public String pronounSets() {
    return this.conjugations.stringAtVirtual(0);
  }

  private int indexOfAnyMatchingWord(final String word) {
    // The input is normalized before comparing, so the search words must be sorted in that
    // normalized form.
    final String sw = PlatformUtil.normalize(word, null);
    int l = 0;
    int u = this.wordCount - 1;
    while (l <= u) {
      final int m = (l + u) / 2;
      final String mw = this.searchWordAtIndex(m);
      final int c = sw.compareTo(mw);
      if (c < 0)
        u = m - 1;
      else if (c > 0)
        l = m + 1;
      else
        return m;
    }
    // On a miss the loop ends with u = l - 1, so l is the insertion point and the two entries
    // bracket the input.
    final boolean l_ok = l < this.wordCount;
    final boolean u_ok = u >= 0;
    if (l_ok && u_ok) {
      final String lw = this.searchWordAtIndex(l);
      final String uw = this.searchWordAtIndex(u);
      // The neighbour sharing the longer prefix wins and ties go to l; e.g. "cat" between "car"
      // (2) and "cattle" (3) returns l. If one side is out of range, the other is returned.
      return (lengthOfPrefix(sw, uw) > lengthOfPrefix(sw, lw)) ? u : l;
    } else if (!l_ok)
      return u;
    else
      return l;
  }

  private static int lengthOfPrefix(final String a, final String b) {
    final int len = Math.min(a.length(), b.length());
    int i = 0;
    while (i < len && a.charAt(i) == b.charAt(i)) i++;
    return i;
  }

  private PageFile pageFile(final String suffix, final int cacheSize) {
    // File names are the language code, a hyphen and the suffix, e.g. code "xx" with suffix
    // "words" opens "xx-words".
    return new AndroidPageFile(this.context, this.languageCode + "-" + suffix, cacheSize);
  }

  /**
   * Each SEP_2 line of the pronoun-set string becomes one entry: its first SEP_3 field is the key
   * and the remaining fields form its String array.
   */
  public Hashtable parsePronounSets() {
    final Hashtable result = new Hashtable();
    final StringSplitter setSplitter = new StringSplitter(pronounSets(), SEP_2);
    while (setSplitter.hasMore()) {
      final StringSplitter itemSplitter = new StringSplitter(setSplitter.next(), SEP_3);
      final String id = itemSplitter.next();
      final Vector items = new Vector();
      while (itemSplitter.hasMore()) {
        items.addElement(itemSplitter.next());
      }
      final String[] array = new String[items.size()];
      items.copyInto(array);
      result.put(id, array);
    }
    return result;
  }

  public int getPhrasebookCategoryCount() {
    // Read lazily and cached until setFree resets it.
    if (this.phraseCategoryCount < 0) {
      this.phraseCategoryCount = this.phraseIndex.intAtVirtual(0);
    }
    return this.phraseCategoryCount;
  }

  public String phrasebookCategoryTitle(final int index) {
    final int offset = this.phraseIndex.intAtVirtual(PHRASE_PREFIX_SIZE + index * PHRASE_REC_SIZE + PHRASE_INDEX_EN_NAME_OFF);
    return this.phraseCategories.stringAtVirtual(offset);
  }

  public PhrasebookItem[] phrasebookCategoryItems(final int categoryIndex) {
    final int offset = this.phraseIndex.intAtVirtual(PHRASE_PREFIX_SIZE + categoryIndex * PHRASE_REC_SIZE + PHRASE_INDEX_DATA_OFF);
    // The block is an int count followed by that many int offsets of phrase strings, read by
    // stepping 4 bytes from a single translated physical position.
    int physical = this.phraseData.virtualToPhysical(offset);
    final int count = this.phraseData.intAtPhysical(physical);
    final int[] itemOffsets = new int[count];
    for (int itemIndex = 0; itemIndex < count; itemIndex++) {
      physical += 4;
      itemOffsets[itemIndex] = this.phraseData.intAtPhysical(physical);
    }
    final PhrasebookItem[] items = new PhrasebookItem[count];
    for (int itemIndex = 0; itemIndex < count; itemIndex++) {
      final String item = this.phraseData.stringAtVirtual(itemOffsets[itemIndex]);
      items[itemIndex] = new PhrasebookItem(categoryIndex, itemIndex, item);
    }
    return items;
  }

  public QuizQuestion selectNextQuizQuestion(final int languageCode) {
    final int[] indexesToAvoid = new int[QuizQuestion.ANSWERS];
    // -1 marks a slot that holds no word yet
    Arrays.fill(indexesToAvoid, -1);
    // slot counts picks so far; each picked index goes into indexesToAvoid so the correct word and
    // three wrong ones are distinct, which needs ANSWERS of at least four.
    int slot = 0;
    final QuizWord correct = pickRandomWordForQuiz(languageCode, indexesToAvoid);
    indexesToAvoid[slot++] = correct.getIndex();
    final String[] incorrectAnswers = new String[3];
    for (int i = 0; i < incorrectAnswers.length; i++) {
      final QuizWord incorrect = pickRandomWordForQuiz(languageCode, indexesToAvoid);
      incorrectAnswers[i] = incorrect.getTranslation();
      indexesToAvoid[slot++] = incorrect.getIndex();
    }
    return new QuizQuestion(correct.getWord(), correct.getTranslation(), incorrectAnswers);
  }

  private QuizWord pickRandomWordForQuiz(final int languageCode, final int[] indexesToAvoid) {
    // Draws random indexes until one passes every check; a rejected draw simply draws again.
    candidates:
    while (true) {
      final int index = QuizQuestion.RANDOM.nextInt(this.wordCount);

      // Check that the word is not repeating.
      for (int i = 0; i < indexesToAvoid.length; i++) {
        if (indexesToAvoid[i] == index) {
          // The labelled continue restarts the outer draw rather than the scan of avoided indexes.
          continue candidates;
        }
      }

      // Check language
      final int thisCode = languageOfWordAtIndex(index).getLanguageCode();
      if (thisCode != languageCode) {
        continue;
      }


      // Get the word itself
      final String word = wordAtIndex(index);
      // Avoid multi-word entries
      if (word.indexOf(' ') >= 0) {
        continue;
      }
      // Avoid words with capitalized parts
      if (!word.equals(word.toLowerCase())) {
        continue;
      }

      // Get the translation of the word
      final String suitableTranslations[] = new String[100];
      int suitableTranslationsCount = 0;
      final String translationData = translationAtIndex(index);
      // Translation text is meanings split by SEP_1; each meaning is "category:translations", with
      // the translations separated by ";".
      final StringSplitter meaningSplitter = new StringSplitter(translationData, SEP_1);
      while (meaningSplitter.hasMore()) {
        final String meaning = meaningSplitter.next();
        final StringSplitter categoryAndTranslationSplitter = new StringSplitter(meaning, ":");
        categoryAndTranslationSplitter.next();
        final String translations = categoryAndTranslationSplitter.remainder().trim();
        final StringSplitter translationSplitter = new StringSplitter(translations, ";");
        while (translationSplitter.hasMore()) {
          final String translation = TranslationUtil.removePartsOfSpeech(translationSplitter.next());
          if (translation.indexOf(' ') >= 0) {
            // Inside this loop, continue skips only this translation, not the whole word.
            continue;
          }
          if (!translation.equals(translation.toLowerCase())) {
            continue;
          }
          suitableTranslations[suitableTranslationsCount++] = translation;
        }
      }
      if (suitableTranslationsCount == 0) {
        continue;
      }
      // One qualifying translation is picked at random as this word's answer.
      final String correctAnswerHere = suitableTranslations[QuizQuestion.RANDOM.nextInt(suitableTranslationsCount)];
      return new QuizWord(index, word, correctAnswerHere);
    }
  }

}
