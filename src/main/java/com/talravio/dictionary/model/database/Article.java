/*
 * Wraps a headword with the Database it came from and its word source, and forwards lookups to
 * that database's translation index, conjugation index and user database. The translation and
 * conjugation positions are found on first use and cached in fields that start at a sentinel, so
 * hasTranslation and getTranslationData share one lookup, as do hasConjugation and
 * getConjugationData. fromMemento rebuilds an Article from the string that BasicWord.getMemento
 * produces, in either the "lang:word" or the "v2:lang:~:word:~:source" shape.
 * getConjugationArticle falls back to a romanised copy when the headword itself has no
 * conjugation.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.conjugation.ConjArticle;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.ArrayList;
import java.util.List;

/**
 * A dictionary headword bound to a database and a word source.
 * 
 * The translation and conjugation indexes are looked up lazily and cached.
 */
public class Article extends BasicWord {
    /**
     * Sentinel for "not looked up yet". It sits below -1 so it never collides with the -1 "known
     * absent" value that initTranslationIndex accepts.
     */
    private static final int UNKNOWN = -2;

    private final Database database;
    private final IWordSource wordSource;
    /**
     * Position in database.getTranslationIndex(). It is cached after the first lookup, negative
     * results included, so a miss is not searched again.
     */
    private int translationIndex = UNKNOWN;
    private int conjugationIndex = UNKNOWN;
    
    public Article(Database database, String word, Language sourceLanguage, Language destinationLanguage, IWordSource wordSource) {
        super(word, sourceLanguage, destinationLanguage);
        if (database == null) {
            throw new NullPointerException("database is null");
        }
        if (wordSource == null) {
            throw new NullPointerException("wordSource is null");
        }
        this.database = database;
        this.wordSource = wordSource;
    }
    
    public Article(Database database, String word, Language language, IWordSource wordSource) {
        // The destination language is whatever the database reports as opposite to the given
        // language.
        this(database, word, language, database.getOppositeLanguage(language), wordSource);
    }
    
    public static Article fromMemento(Database database, String memento) {
        // Only the first colon splits the prefix from the rest, so a v1 word that contains colons
        // stays whole in remainder.
        int pos = memento.indexOf(':');
        if (pos < 0) {
            throw new IllegalArgumentException("Invalid WordRef (no colon): " + memento);
        }
        
        // Handle both the v2 format and the old v1 format
        String version = memento.substring(0, pos);
        String remainder = memento.substring(pos+1);
        Language language;
        String word;
        IWordSource wordSource;
        // The prefix is read as v2 only if it has at least two characters, starts with 'v' and has
        // a digit second, as in "v2". Any other prefix, such as a language short name, is treated
        // as a v1 language code.
        if (version.length() < 2 || (!version.startsWith("v") || !Character.isDigit(version.charAt(1)))) {
            // Old v1
            String langCode = version;
            language = Language.from(langCode);
            if (language == null) {
                throw new IllegalArgumentException("Invalid v1 word ref (unknown language): " + memento);
            }
            word = remainder;
            wordSource = database.getBundledWordSource();
        } else {
            // v2
            String[] components = remainder.split(":~:");
            if (components.length < 3) {
                throw new IllegalArgumentException("Invalid v2 word ref (not enough components): " + memento);
            }
            String langCode = components[0];
            language = Language.from(langCode);
            if (language == null) {
                throw new IllegalArgumentException("Invalid v2 word ref (unknown language): " + memento);
            }
            word = components[1];
            String sourceId = components[2];
            // A source id of "unknown" makes the database guess the source from the word, paired
            // with its language and that language's opposite.
            if (sourceId.equals("unknown")) {
                wordSource = database.guessSourceByWord(new BasicWord(word, language, database.getOppositeLanguage(language)));
            } else {
                wordSource = database.getSource(sourceId);
            }
        }
        return new Article(database, word, language, wordSource);
    }

	@Override
    public Article getFirstWordRef() {
        // Keeps the database and source, so the first-word reference can still reach the
        // translation and conjugation data.
        return new Article(database, getFirstWord(), getSourceLanguage(), getDestinationLanguage(), getSource());
    }
	
    public Direction getDirection() {
        return super.getDirection(database);
    }
    
    /**
     * Lets a caller that already knows the position skip the lookup. -1 marks the word as absent,
     * and anything below -1 is rejected. It returns this for chaining, and conjugationIndex is
     * left untouched.
     */
    public IWord initTranslationIndex(int translationIndex) {
        if (translationIndex < -1) {
            throw new IllegalArgumentException("Invalid index: " + translationIndex);
        }
        this.translationIndex = translationIndex;
        return this;
    }
    
    /**
     * The first call runs an exact lookup by word, source language and source.
     */
    private int getTranslationIndex() {
        if (translationIndex == UNKNOWN) {
            translationIndex = database.getTranslationIndex().indexOfWord(this);
        }
        return translationIndex;
    }

    private int getConjugationIndex() {
        if (conjugationIndex == UNKNOWN) {
            // Reads the translationIndex field directly, so it never triggers a translation
            // lookup. Only when that index is already known and non-negative, and its entry
            // reports no conjugation, is -1 stored without searching. If the index is UNKNOWN or
            // negative, the conjugation index is searched.
            if (translationIndex >= 0 && !database.getTranslationIndex().hasConjugationAtIndex(translationIndex)) {
                conjugationIndex = -1;
            } else {
                conjugationIndex = database.getConjugationIndex().indexOfWord(this);
            }
            Log.i(Article.class.getSimpleName(), "calculated conjugationIndex=" + conjugationIndex);
        }
        return conjugationIndex;
    }

    public boolean hasTranslation() {
        int index = getTranslationIndex();
        // Both conditions are needed: a valid position, and an entry that actually carries a
        // translation.
        return index >= 0 && database.getTranslationIndex().hasTranslationAtIndex(index);
    }
    
    public boolean hasConjugation() {
        int index = getConjugationIndex();
        return index >= 0 && database.getConjugationIndex().hasConjugationAtIndex(index);
    }

    public TranslationArticle getTranslationData() {
        int index = getTranslationIndex();
        return index < 0 ? null : database.getTranslationIndex().translationAtIndex(index);
    }
    
    public String getConjugationData() {
        int index = getConjugationIndex();
        // Returns the empty string rather than null when absent; getConjugation relies on this by
        // testing the length.
        return index < 0 ? "" : database.getConjugationIndex().conjugationAtIndex(index);
    }

    /**
     * Parses and returns the conjugation of this word. Returns null
     * if conjugation is not available for this word.
     */
    public ConjArticle getConjugation() {
    	String data = getConjugationData();
    	return data.length() == 0 ? null : ConjArticle.parse(getWord(), data, database.parseConjugationRules());
    }
    
    /**
     * Notes, images and favourites all go through database.getUserDatabase(), with this article
     * passed as the key.
     */
    public String getAttachedNote() {
        return database.getUserDatabase().getNote(this);
    }
    
    public void setAttachedNote(String note) {
        database.getUserDatabase().setNote(this, note);
    }
    
    public String getAttachedImageFilePath() {
        return database.getUserDatabase().getImagePath(this);
    }
    
    public void setAttachedImageFilePath(String path) {
        database.getUserDatabase().setImagePath(this, path);
    }
    
    public boolean isFavorite() {
        return database.getUserDatabase().hasFavorite(this);
    }
    
    public void addFavorite() {
        database.getUserDatabase().addFavorite(this);
    }
    
    public void removeFavorite() {
        database.getUserDatabase().removeFavorite(this);
    }
    
    @Override
    public IWordSource getSource() {
    	return wordSource;
    }
    
    /**
     * Keeps list order and size, with one raw headword per article.
     */
    public static List<String> mapListToWords(List<Article> list) {
        ArrayList<String> result = new ArrayList<String>(list.size());
        for (Article article : list) {
            result.add(article.getWord());
        }
        return result;
    }

	public boolean isExactMatchForQuery(String query) {
    	// A prefix test: the article's normalized form must start with the query normalized with
    	// no language.
    	return getSearchWord().startsWith(PlatformUtil.normalize(query, null));
    }
	
	/**
	 * For conjugation purposes: If the actual word has no conjugation, it might have a conjugation if it were romanised.
	 * Tries the romanised version to calculate the conjugation in that case.
	 * @return this, or a new article for the romanised word if that one has a conjugation.
	 */
	public Article getConjugationArticle() {
	    Article article = this;
	    if (!hasConjugation()) {
	        // This is the same normalization BasicWord applies to build getSearchWord().
	        String romanised = PlatformUtil.normalize(getWord(), getSourceLanguage());
	        // If normalizing changes nothing, the lookup would just repeat, so it is skipped.
	        if (!getWord().equals(romanised)) {
	            Log.i("NORMALIZE", "Conjugation for " + getWord() + " will use romanised version " + romanised);
	            // The new article has its own caches, so its conjugation lookup runs independently
	            // of this one.
	            Article romanisedArticle = new Article(database, romanised, getSourceLanguage(), getDestinationLanguage(), wordSource);
	            if (romanisedArticle.hasConjugation()) {
	                article = romanisedArticle;
	            }
	        }
	    }
		return article;
	}

}
