/*
 * Immutable word value that computes its normalized search form once, in the constructor, using
 * the source language; searches compare on getSearchWord(). getMemento builds the string that
 * Article.fromMemento parses, and its format depends on getSource(). In this base class
 * getSource() always returns UnknownWordSource, and subclasses such as Article override it. The
 * derived words from getFirstWordRef and inOppositeLanguage are new instances, so each gets its
 * own normalization.
 */
package com.talravio.dictionary.model.database;

import com.talravio.android.dictionary.util.StringUtil;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.platform.PlatformUtil;

/**
 * A word associated with a source and destination language and a pre-computed normal form for use in searching.
 */
public class BasicWord implements IWord {
	private final String word;
	private final String normalized;
    private final Language sourceLanguage;
    private final Language destinationLanguage;

    public BasicWord(String word, Language sourceLanguage, Language destinationLanguage) {
        if (word == null) {
            throw new NullPointerException("word is null");
        }
        if (sourceLanguage == null) {
            throw new NullPointerException("sourceLanguage is null");
        }
        if (destinationLanguage == null) {
            throw new NullPointerException("destinationLanguage is null");
        }

        this.sourceLanguage = sourceLanguage;
        this.destinationLanguage = destinationLanguage;
        this.word = word;
        // Normalization depends on the source language, so swapping languages in
        // inOppositeLanguage yields a recomputed search word.
        this.normalized = PlatformUtil.normalize(word, sourceLanguage);
    }

    public BasicWord(String word, Direction direction) {
        this(word, direction.getSrc(), direction.getDst());
    }

    @Override
    public String getWord() {
        return word;
    }

    @Override
    public String getSearchWord() {
        return normalized;
    }

    /**
     * Headword to be spoken by TTS; for Japanese, kanji are removed.
     */
    public String getHeadwordTTS() {
        // Only Japanese is altered. Every other language speaks the stored word as is.
        return sourceLanguage == Language.JAPANESE ? StringUtil.removeKanji(word) : word;
    }

    @Override
    public Language getSourceLanguage() {
        return sourceLanguage;
    }
    @Override
    public Language getDestinationLanguage() {
        return destinationLanguage;
    }

    @Override
    public Direction getDirection(Database database) {
        return Direction.from(database, sourceLanguage);
    }

    @Override
    public String toString() {
        return getMemento();
    }

    /**
     * Format for the bundled source: <language>:<word>
     * Other sources:                 v2:<source-language>:~:<word>:~:<source-id>
     */
    @Override
    public String getMemento() {
        // Bundled words give "lang:word"; all others use the ":~:" separator. fromMemento can then
        // split v2 fields without being confused by single colons inside the word.
        return getSource().isGoodOldBundledSource() ?
                sourceLanguage.getShortName() + ":" + word :
                "v2:" + sourceLanguage.getShortName() + ":~:" + word + ":~:" + getSource().getSourceId();
    }

    @Override
    public String getFirstWord() {
        // Cuts at the first space only, so "ice cream" gives "ice"; a word with no space is
        // returned whole.
        int pos = word.indexOf(' ');
        return pos < 0 ? word : word.substring(0, pos);
    }

    @Override
    public IWord getFirstWordRef() {
        return new BasicWord(getFirstWord(), sourceLanguage, destinationLanguage);
    }

    @Override
    public IWord inOppositeLanguage() {
        // Swaps the two languages; the new instance normalizes the word under the former
        // destination language.
        return new BasicWord(word, destinationLanguage, sourceLanguage);
    }

    @Override
    public IWordSource getSource() {
        return UnknownWordSource.INSTANCE;
    }
}
