/*
 * Reads one bundled dictionary's words, translations and conjugations from page files by word
 * index. The index file starts with the word count and holds fixed records whose first int is the
 * word's offset in the words file, plus a second int pointing at the stored normalized form when a
 * search-word file is given. Each words record carries translation and conjugation offsets, a flag
 * byte and the word text, and an offset of 0 marks an absent entry. contains runs an exact query
 * through the inherited indexOfWord.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.translation.TranslationArticle;

public class BundledMasterBucket extends BinarySearchFlatBucket {
    private static final int INDEX_WORD_FIELD_OFF = 0;
    private static final int INDEX_SEARCH_FIELD_OFF = 4;

    /**
     * Layout of a words record: two int offsets, then a flag byte at 8 and the word string from 9.
     */
    private static final int WORDS_TRANSLATION_FIELD_OFF = 0;
    private static final int WORDS_CONJUGATION_FIELD_OFF = 4;
    private static final int WORDS_LANGUAGE_CODE_FIELD_OFF = 8;
    private static final int WORDS_WORD_FIELD_OFF = 9;

    private final Database database;
    private final PageFile curIndex;
    private final PageFile words;
    private final PageFile translations;
    private final PageFile conjugations;
    private final PageFile searchWords;
    private final int wordCount;
    private final BundledWordSource wordSource;
    private final String name;
    private final int indexPrefixSize;
    private final int indexRecSize;

    public BundledMasterBucket(Database database,
                               PageFile index,
                               PageFile words,
                               PageFile searchWords,
                               PageFile translations,
                               PageFile conjugations,
                               BundledWordSource wordSource,
                               String name) {
        this.database = database;
        this.curIndex = index;
        this.words = words;
        this.searchWords = searchWords;
        this.translations = translations;
        this.conjugations = conjugations;
        this.wordSource = wordSource;
        this.name = name;
        this.wordCount = this.curIndex.intAtVirtual(0);
        // Records are 8 bytes (word and search-word offsets) when a search-word file exists and 4
        // bytes otherwise, and the header before them has the same size.
        if (searchWords != null) {
            indexPrefixSize = indexRecSize = 8;
        } else {
            indexPrefixSize = indexRecSize = 4;
        }
    }

    @Override
    public int getWordCount() {
        return this.wordCount;
    }

    /**
     * Record i starts at prefix + size·i: with 8-byte records, index 2's word offset is at 24 and
     * its search offset at 28, and with 4-byte records index 2 is at 12.
     */
    private int offsetOfWord(int index, int fieldOffset) {
        return curIndex.intAtVirtual(indexPrefixSize + indexRecSize * index + fieldOffset);
    }

    private int translationOffsetAtIndex(int index) {
        final int wordOffset = offsetOfWord(index, INDEX_WORD_FIELD_OFF);
        return words.intAtVirtual(wordOffset + WORDS_TRANSLATION_FIELD_OFF);
    }

    private int conjugationOffsetAtIndex(int index) {
        final int wordOffset = offsetOfWord(index, INDEX_WORD_FIELD_OFF);
        return words.intAtVirtual(wordOffset + WORDS_CONJUGATION_FIELD_OFF);
    }

    @Override
    public TranslationArticle translationAtIndex(int index) {
        checkBoundaries(index);

        final int tranOffset = translationOffsetAtIndex(index);
        final ParsedTranslationArticle article;
        // An offset of 0 means no translation, so null is returned; otherwise the article is
        // parsed with metadata id "b:" plus the index.
        if (tranOffset == 0) {
            article = null;
        } else {
            final String data = translations.stringAtVirtual(tranOffset);
            final Article wordArticle = wordAtIndex(index);
            article = ParsedTranslationArticle.parse(wordArticle,
                new ArticleMetadata("b:" + index, 0, 0, 0), wordArticle.getDirection(), data);
        }
        return article;
    }

    @Override
    public String conjugationAtIndex(int index) {
        final int conjOffset = conjugationOffsetAtIndex(index);
        // A 0 offset gives the empty string rather than null.
        return (conjOffset == 0)
            ? ""
            : conjugations.stringAtVirtual(conjOffset);
    }

    @Override
    public boolean hasTranslationAtIndex(int index) {
        checkBoundaries(index);
        return translationOffsetAtIndex(index) != 0;
    }

    @Override
    public boolean hasConjugationAtIndex(int index) {
        return conjugationOffsetAtIndex(index) != 0;
    }

    @Override
    public Article wordAtIndex(int index) {
        checkBoundaries(index);
        final int offset = offsetOfWord(index, INDEX_WORD_FIELD_OFF);
        // The virtual offset is converted once, and the flag byte and text are then read at fixed
        // distances from that physical position.
        final int physical = words.virtualToPhysical(offset);
        final String word = words.stringAtPhysical(physical + WORDS_WORD_FIELD_OFF);
        final int rawFlags = words.byteAtPhysical(physical + WORDS_LANGUAGE_CODE_FIELD_OFF);
        final WordFlags flags = WordFlags.from(rawFlags);
        final Article article = new Article(this.database, word, flags.getLanguage(), wordSource);

        // A mismatch is only logged, and the article built from the stored word is still returned.
        if (searchWords != null) {
            // Compare the stored normalized form with the one computed by the app
            final int searchOffset = offsetOfWord(index, INDEX_SEARCH_FIELD_OFF);
            final String normalized = searchWords.stringAtVirtual(searchOffset);
            if (!article.getSearchWord().equals(normalized)) {
                final String msg = name + ".wordAtIndex(" + index + ") = " + article
                    + ", normalized db = " + normalized
                    + ", normalized in app = " + article.getSearchWord();
                Log.e("BundledMasterBucket", msg);
            }
        }

        return article;
    }

    public boolean contains(Language callerSrc, Language callerDst, String word) {
        // callerDst is ignored: the query is exact on the word and source language, with no
        // destination.
        return indexOfWord(new Query(word, callerSrc, null, SearchMode.EXACT)) >= 0;
    }
}
