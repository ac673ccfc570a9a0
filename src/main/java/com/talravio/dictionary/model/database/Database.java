package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.conjugation.ConjRules;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.translation.WordMeaning;
import com.talravio.dictionary.model.translation.WordTranslation;
import com.talravio.dictionary.model.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An Talravio Dictionary database API supporting translation dictionary searches and other
 * operations, such as searching a phrasebook index, selecting quiz questions, etc.
 *
 * Many of the interface methods are used to support UI functionality.
 */
public abstract class Database {
	private static final String TAG = Database.class.getSimpleName();

	private PageFile fullIndex;
	private PageFile freeIndex;
	private PageFile fullConjIndex;
	private PageFile freeConjIndex;
	private PageFile words;
	private PageFile searchWords;
	private PageFile translations;
	private PageFile conjugations;
	private PageFile phraseIndex;
	private PageFile phraseCategories;
	private PageFile phraseData;
	private PageFile phraseSearchIndex;
	private PageFile phraseSearchWords;
	private PageFile phraseSearchData;
	private Bucket translationIndex;
	private Bucket conjugationIndex;
	private BundledMasterBucket bundledMasterBucket;
	private List<DatabaseObserver> observers = new ArrayList<DatabaseObserver>();
	private BundledWordSource bundledWordSource = new BundledWordSource();

	private PageFile fullBucketsIndex;
	private PageFile freeBucketsIndex;
	private BundledMasterBucket fullBundledTranslationMasterBucket;
	private BundledMasterBucket fullBundledConjugationMasterBucket;

	private final Language foreignLanguage;
	private final Language englishLanguage;

	private final Direction englishToForeignDirection;
	private final Direction foreignToEnglishDirection;
	private PhrasesIndex phrasebookIndex;
	private final boolean hasLiteVersion;

	// Indexed by quiz type (QUIZ_XXX + QUIZ_FREE)
	private final PageFile[] quizIndexes = new PageFile[4];
	private HistoryIndex[] histories;

	private UserDictionary userDictionary;
	private UserDatabase userDatabase;
	private MyPhrases myPhrases;

	/** Whether only the free data set is used */
	private boolean free;

	/**
	 * Quiz slots combine two bits: bit 0 picks the language (QUIZ_EN 0, QUIZ_XX 1), and bit 1
	 * marks free data (QUIZ_FREE 2). QUIZ_FULL is 0, so OR-ing it leaves only the language bit;
	 * for example, free with foreign is 2|1 = 3 ("quizxxfree").
	 */
	private static final int QUIZ_EN   = 0;
	private static final int QUIZ_XX   = 1;
	private static final int QUIZ_FREE = 2;
	private static final int QUIZ_FULL = 0;

	private int phraseCategoryCount;
	private String[] skipped;
	private int skippedCount;

	public static final String SEP_0 = "\n\n\n";
	public static final String SEP_1 = "\n~~~~~\n";
	public static final String SEP_2 = "\n";
	public static final String SEP_3 = "~~";

	/**
	 * The phrase index starts with a 16-byte header whose first int is the category count. It is
	 * followed by one 16-byte record per category, holding the English name offset at 0, the
	 * foreign name offset at 4 and the data offset at 8.
	 */
	private static final int PHRASE_PREFIX_SIZE = 16;
	private static final int PHRASE_REC_SIZE = 16;

	private static final int PHRASE_INDEX_EN_NAME_OFF = 0;
	private static final int PHRASE_INDEX_XX_NAME_OFF = 4;
	private static final int PHRASE_INDEX_DATA_OFF = 8;
	public static final boolean DEBUG_SKIPPED_QUIZ_TRANSLATIONS = false;

	/** Source for words that are not found in any other source. */
	private IWordSource unknownWordSource;

	private DictionarySource userDictionarySource;

	// Ordered by gender
	private final String[] genderArticles;

	/**
	 * Create new Talravio Dictionary database.
	 *
	 * @param foreignLanguage foreign one of two support languages
	 * @param hasLiteVersion  whether this version supports a "lite version"
	 *   that only operates with a subset of the data and the database user
	 *   can activate & deactive full functionality at will
	 */
	public Database(Language foreignLanguage, boolean hasLiteVersion) {
		// The two directions get ordinals 0 and 1, and getDirectionByOrdinal relies on them being
		// distinct.
		this.foreignLanguage = foreignLanguage;
		this.englishLanguage = Language.ENGLISH;
		this.englishToForeignDirection = new Direction(this.englishLanguage,
			this.foreignLanguage, 0, null);
		this.foreignToEnglishDirection = new Direction(this.foreignLanguage,
			this.englishLanguage, 1, this.englishToForeignDirection);
		this.hasLiteVersion = hasLiteVersion;

		unknownWordSource = UnknownWordSource.INSTANCE;

		String genders = "";
		if (genders.length() > 0) {
			this.genderArticles = genders.split("/");
		} else {
			this.genderArticles = new String[0];
		}
	}

	/**
	 * Registers an observer to notify of database updates. Note that the
	 * methods will be called on the same thread as calls to
	 * {@link #notifyUpdated()} are made.
	 * @param observer the observer to notify of updates (in some thread)
	 */
	public synchronized void addObserver(DatabaseObserver observer) {
		this.observers.add(observer);
	}

	/**
	 * De-registers an observer to notify of database updates. Note that the
	 * methods will be called on the same thread as calls to
	 * {@link #notifyUpdated()} are made.
	 * @param observer the observer to notify of updates (in some thread)
	 */
	public synchronized void removeObserver(DatabaseObserver observer) {
		this.observers.remove(observer);
	}

	/**
	 * Notifies all the registered observers of a database update.
	 */
	protected synchronized void notifyUpdated() {
		// Callbacks run on a snapshot. An observer that adds or removes observers during the
		// callback, on this same thread, does not disturb the loop.
		DatabaseObserver[] copy =
			this.observers.toArray(new DatabaseObserver[this.observers.size()]);

		for (int i = 0; i < copy.length; i++) {
			copy[i].databaseUpdated();
		}
	}

	/**
	 * Notifies all the observers of a specific user-visible word update.
	 */
	public synchronized void notifyUserWordUpdated(IWord word) {
		DatabaseObserver[] copy =
			this.observers.toArray(new DatabaseObserver[this.observers.size()]);

		for (int i = 0; i < copy.length; i++) {
			copy[i].userWordUpdated(word);
		}
	}

	/**
	 * Creates and returns a page file for the named file. Individual platforms
	 * must override this method and return an appropriate implementation.
	 *
	 * @param name name of desired data file
	 * @param cacheSize the number of pages that should be cached
	 */
	protected abstract PageFile openPageFile(String name, int cacheSize);
	protected abstract MyPhrases createMyPhrases();
	protected abstract UserDatabase createUserDatabase();

	/**
	 * Opens the data files and sets up the user data and history indexes.
	 */
	protected void initialize() {
		// The "free" files are opened only with a lite version and stay null otherwise, so every
		// use of them must stay behind the same hasLiteVersion check.
		this.fullIndex = this.openPageFile("index", 5);
		if (this.hasLiteVersion) {
			this.freeIndex = this.openPageFile("indexfree", 2);
		}
		this.fullConjIndex = this.openPageFile("conjindex", 5);
		if (this.hasLiteVersion) {
			this.freeConjIndex = this.openPageFile("conjindexfree", 2);
		}
		this.words = this.openPageFile("words", 2);
		this.searchWords = this.openPageFile("search", 5);
		this.fullBucketsIndex = this.openPageFile("buckets", 1);
		if (this.hasLiteVersion) {
			this.freeBucketsIndex = this.openPageFile("bucketsfree", 1);
		}
		this.translations = this.openPageFile("trans", 3);
		this.conjugations = this.openPageFile("conj", 3);

		this.phraseIndex = this.openPageFile("phindex", 1);
		this.phraseCategories = this.openPageFile("phcat", 1);
		this.phraseData = this.openPageFile("phdata", 1);

		this.phraseSearchIndex = this.openPageFile("phseaindex", 1);
		this.phraseSearchWords = this.openPageFile("phseawords", 1);
		this.phraseSearchData = this.openPageFile("phseadata", 1);
		{
			this.quizIndexes[QUIZ_EN] = this.openPageFile("quizen", 1);
			if (this.hasLiteVersion) {
				this.quizIndexes[QUIZ_EN + QUIZ_FREE] = this.openPageFile("quizenfree", 1);
			}
			this.quizIndexes[QUIZ_XX] = this.openPageFile("quizxx", 1);
			if (this.hasLiteVersion) {
				this.quizIndexes[QUIZ_XX + QUIZ_FREE] = this.openPageFile("quizxxfree", 1);
			}

			// The user dictionary must exist before setFree below, because setFree wraps it in a
			// DictionarySource.
			this.myPhrases = this.createMyPhrases();
			this.userDatabase = this.createUserDatabase();
			this.userDictionary = new UserDictionary(this, this.userDatabase);

			HistoryType[] historyTypes = HistoryType.VALUES;
			this.histories = new HistoryIndex[historyTypes.length];
			for (int i = 0; i < historyTypes.length; ++i) {
				this.histories[i] = new HistoryIndex(this, historyTypes[i]);
			}
		}

		// The following will generate an event
		this.setFree(false);
	}

	public HistoryIndex getHistoryIndex(HistoryType type) {
		// The histories array holds one entry per HistoryType.VALUES element and is indexed by
		// ordinal. It is null until initialize has run.
		return this.histories[type.ordinal];
	}

	/**
	 * Returns the first language of this database.
	 *
	 * @return first language, supported by this database
	 */
	public Language getFirstLanguage() {
		return this.englishLanguage;
	}

	/**
	 * Returns foreign langauge supported by this database. Translation between
	 * the first language and this language is possible.
	 *
	 * @return foreign language supported by this database
	 */
	public Language getForeignLanguage() {
		return this.foreignLanguage;
	}

	/**
	 * Returns the other language. Supported languages are master and foreign
	 * languages. Translation between these languages is supported.
	 *
	 * @param language master or foreign language
	 * @return the other language supported by this database
	 * @throws IllegalArgumentException if bad language is passed as
	 *   a parameter
	 */
	public Language getOppositeLanguage(Language language) {
		Language result;
		// Languages are compared by identity, so callers must pass the same Language instances
		// this database holds.
		if (language == this.englishLanguage) {
			result = this.foreignLanguage;
		} else if (language == this.foreignLanguage) {
			result = this.englishLanguage;
		} else {
			throw new IllegalArgumentException(
				"getOppositeLanguage for unsupported language");
		}
		return result;
	}

	/**
	 * Returns the directon instance from master language to foreign language.
	 * Translation between master and foreign langauge is supported.
	 *
	 * @return direction from master language to foreign language
	 */
	public Direction getEnglishToForeignDirection() {
		return this.englishToForeignDirection;
	}

	/**
	 * Returns the direction instance from foreign language to master language.
	 * Translation between foreign and master langauge is supported.
	 *
	 * @return direction from foreign language to master language
	 */
	public Direction getForeignToEnglishDirection() {
		return this.foreignToEnglishDirection;
	}

	/**
	 * Returns the direction instance that corresponds to the ordinal of the
	 * given direction.  Use this method when de-serializing direction.  It's
	 * guaranteed that for any Direction dir, it is true that:
	 * <code>dir == db.getDirectionByOrdinal(dir.getOrdinal())</code>
	 *
	 * @param ordinal ordinal number of direction (obtained by calling
	 *   {@link Direction#getOrdinal()} on the direction instance)
	 * @return direction instance corresponding to ordinal
	 * @throws IllegalArgumentException if unknown ordinal is passed
	 */
	public Direction getDirectionByOrdinal(int ordinal) {
		Direction result;
		if (ordinal == this.englishToForeignDirection.getOrdinal()) {
			result = this.englishToForeignDirection;
		} else if (ordinal == this.foreignToEnglishDirection.getOrdinal()) {
			result = this.foreignToEnglishDirection;
		} else {
			throw new IllegalArgumentException("Invalid direction ordinal: " +
				ordinal);
		}
		return result;
	}

	/**
	 * Returns the user database
	*/
	public UserDatabase getUserDatabase() {
		return this.userDatabase;
	}
	/**
	 * Returns the user dictionary
	*/
	public UserDictionary getUserDictionary() {
		return this.userDictionary;
	}

	/**
	 * Tells the database to flush all caches. Comes handy when a large number
	 * of queries have been issued and the memory freed after they are
	 * completed.
	 */
	public void flushCaches() {
		this.fullIndex.deactivate();
		if (this.hasLiteVersion) {
			this.freeIndex.deactivate();
		}
		this.fullConjIndex.deactivate();
		if (this.hasLiteVersion) {
			this.freeConjIndex.deactivate();
		}
		this.fullBucketsIndex.deactivate();
		if (this.hasLiteVersion) {
			this.freeBucketsIndex.deactivate();
		}
		this.words.deactivate();
		this.searchWords.deactivate();
		this.translations.deactivate();
		this.conjugations.deactivate();

		this.phraseIndex.deactivate();
		this.phraseCategories.deactivate();
		this.phraseData.deactivate();

		this.phraseSearchIndex.deactivate();
		this.phraseSearchWords.deactivate();
		this.phraseSearchData.deactivate();

		// Free quiz slots are null without a lite version, so they are skipped here.
		for (int i = 0; i < this.quizIndexes.length; i++) {
			if (this.quizIndexes[i] != null) {
				this.quizIndexes[i].deactivate();
			}
		}
	}

	/**
	 * Returns whether this database is currently operating with only free
	 * data.
	 * @return true if only free data is loaded or processed, false if full
	 *   data set is available for lookup and processing
	 */
	public boolean isFree() {
		return this.free;
	}

	/**
	 * Sets whether it is ok to load paid data or not.
	 * @param free false is loading of paid data is ok; true if loading of
	 *   paid data is not ok
	 * @throws IllegalArgumentException if <code>free</code> is set to true
	 *   and database does not support "lite" version
	 */
	public void setFree(boolean free) {
		// The check runs before any state changes, so a rejected call leaves the current mode
		// intact.
		if (!this.hasLiteVersion && free) {
			throw new IllegalArgumentException("not supported");
		}
		this.free = free;
		BucketScheme bucketScheme = BucketScheme.ofDepth(2);

		// The full buckets are rebuilt from the full indexes in either mode, so the "full" getters
		// ignore the free setting.
		this.fullBundledTranslationMasterBucket = new BundledMasterBucket(this,
			this.fullIndex, this.words, this.searchWords, this.translations,
			this.conjugations, this.bundledWordSource, "translations");
		this.fullBundledConjugationMasterBucket = new BundledMasterBucket(this,
			this.fullConjIndex, this.words, this.searchWords, this.translations,
			this.conjugations, this.bundledWordSource, "conjugations");

		this.bundledMasterBucket = new BundledMasterBucket(this,
			free ? this.freeIndex : this.fullIndex, this.words, this.searchWords,
			this.translations, this.conjugations, this.bundledWordSource, "translations");
		BundledSource bundledSource = new BundledSource(this.bundledWordSource, this.bundledMasterBucket,
			bucketScheme, free ? this.freeBucketsIndex : this.fullBucketsIndex);
		this.userDictionarySource = new DictionarySource(this, this.userDictionary);
		this.translationIndex = bucketScheme.implement(new Source[] {
			bundledSource, this.userDictionarySource }, free);
		// This is built as a BundledMasterBucket, which the cast below depends on.
		this.conjugationIndex = new BundledMasterBucket(this,
			free ? this.freeConjIndex : this.fullConjIndex, this.words,
			this.searchWords, this.translations, this.conjugations,
			this.bundledWordSource, "conjugations");
		// Forces getPhrasebookCategoryCount to reread the count. Until then,
		// myPhrasesCategoryIndex returns -1.
		this.phraseCategoryCount = -1;

		this.bundledWordSource.setMasterBuckets(
			this.bundledMasterBucket, (BundledMasterBucket) this.conjugationIndex);
		this.notifyUpdated();
	}

	/**
	 * Rebuilds the database buckets for the current free/full mode.
	 */
	public void refresh() {
		this.setFree(this.isFree());
	}

	/**
	 * Returns the index for quickly looking up word translations, or null if
	 * the index has not yet been initialized.
	 */
	public Bucket getTranslationIndex() {
		return this.translationIndex;
	}

	/**
	 * Returns the special index for quickly looking up complete word
	 * translations.  This index includes all installed words, even if the
	 * database mode is set to free-only operation.
	 * @return index for quickly looking up full (non-free) word translations,
	 *   or <code>null</code>
	 */
	public Bucket getFullTranslationIndex() {
		return this.fullBundledTranslationMasterBucket;
	}

	/**
	 * Returns index for looking up translations of conjugated forms for the
	 * current free/full mode.
	 * @return index for looking up translations of conjugated forms
	 */
	public Bucket getConjugationIndex() {
		return this.conjugationIndex;
	}

	/**
	 * Returns index for looking up translations of all conjugated forms,
	 * regardless of the free/full mode.
	 * @return index for looking up translations of all conjugated forms
	 */
	public Bucket getFullConjugationIndex() {
		return this.fullBundledConjugationMasterBucket;
	}

	/**
	 * Returns the conjugated word item at given index.
	 * @param index desired conjugated word index
	 * @return conjugated word item at given index
	 */
	public String conjugationAtIndex(int index) {
		return this.conjugationIndex.conjugationAtIndex(index);
	}

	/**
	 * Parses and returns the objects that describe the conjugation rules
	 * for this database.
	 * @return conjugation rules for this database
	 */
	public ConjRules parseConjugationRules() {
		return new ConjRules(this.conjugations, this.conjugations.intArrayAtVirtual(0));
	}

	public int getPhrasebookCategoryCount() {
		// The count is loaded lazily from the first int of the phrase index.
		if (this.phraseCategoryCount < 0) {
			this.phraseCategoryCount = this.phraseIndex.intAtVirtual(0);
		}
		if (myPhrasesCategoryIndex() < 0) {
			return this.phraseCategoryCount;
		}
		// One extra category for My Phrases, which sits at index phraseCategoryCount, right after
		// the bundled ones.
		return this.phraseCategoryCount + 1;
	}

	protected final boolean isSecondLanguagePreferred() {
		boolean secondLanguagePreferred = false;
		// Compares the default locale's language code with each language's short name. Any other
		// locale falls back to the English names.
		String language = Locale.getDefault().getLanguage();
		if (language.equalsIgnoreCase(getFirstLanguage().getShortName())) {
			// Already set to false
		} else if (language.equalsIgnoreCase(getForeignLanguage().getShortName())) {
			secondLanguagePreferred = true;
		} else {
			Log.i(TAG, "Notice: Current Android language (" + language
					+ ") does not match "
					+ getFirstLanguage().getShortName() + " or "
					+ getForeignLanguage().getShortName());
		}
		return secondLanguagePreferred;
	}

	/**
	 * From 0 to getPhrasebookCategoryCount() - 1
	 */
	private String getPhrasebookCategoryMetaData(int i) {
		if (i == myPhrasesCategoryIndex()) {
			return "My Phrases";
		}

		int offset = isSecondLanguagePreferred() ? PHRASE_INDEX_XX_NAME_OFF : PHRASE_INDEX_EN_NAME_OFF;

		// For example, category 2 with the foreign name preferred reads the int at 16 + 2*16 + 4 =
		// 52.
		int catIndex = PHRASE_PREFIX_SIZE + (i * PHRASE_REC_SIZE) + offset;
		offset = this.phraseIndex.intAtVirtual(catIndex);
		return this.phraseCategories.stringAtVirtual(offset);
	}

	public String phrasebookCategoryTitle(int i) {
		// The metadata holds "title/short title", and the title is the part before the first "/".
		return getPhrasebookCategoryMetaData(i).split("/")[0].trim();
	}

	/**
	 * If the category name contains no "/", the whole name is returned as the
	 * short title.
	 */
	public String phrasebookCategoryShortTitle(int i) {
		String[] catInfoArr = getPhrasebookCategoryMetaData(i).split("/");
		if (catInfoArr.length > 1) {
			return catInfoArr[1].trim();
		} else {
			return catInfoArr[0].trim();
		}
	}

	/**
	 * My Phrases follows the bundled categories.
	 *
	 * @return -1 until the category count has been loaded
	 */
	public int myPhrasesCategoryIndex() {
		// This only matches a real category after getPhrasebookCategoryCount has loaded the count.
		// Callers must make that call first, including after every setFree.
		return this.phraseCategoryCount;
	}

	/**
	 * The query is matched against the lowercased phrase, so it must already be lowercase to match
	 * at all.
	 */
	public PhrasebookItem[] phrasebookSearchFor(String query) {
		final String DB = "DB";
		ArrayList<PhrasebookItem> phrasesBookTemp = new ArrayList<PhrasebookItem>();

		// Search through each category
		int catCount = getPhrasebookCategoryCount() - 1; // -1 due to MyPhrases
		for (int cat = 0; cat < catCount; cat++) {
			int offset = this.phraseIndex.intAtVirtual(PHRASE_PREFIX_SIZE + (cat * PHRASE_REC_SIZE) + PHRASE_INDEX_DATA_OFF);

			// A data block is an int count followed by that many int string offsets, 4 bytes each.
			// The offset pointer advances before each read, which skips the count.
			int dataPhysical = this.phraseData.virtualToPhysical(offset);
			int rcount = this.phraseData.intAtPhysical(dataPhysical);

			if (this.isFree()) {
				// In lite mode only the first 5 phrases of each category are visible, here and in
				// phrasebookCategoryItems.
				rcount = Math.min(rcount, 5); // Limit data set if in lite version
			}
			int[] off = new int[rcount];
			for (int i = 0; i < rcount; i++) {
				dataPhysical += 4;
				off[i] = this.phraseData.intAtPhysical(dataPhysical);
			}
			for (int i = 0; i < rcount; i++) {
				Log.d(DB, "Cat: " + cat + ", itenIndes: " + i);
				String phrase = this.phraseData.stringAtVirtual(off[i]);
				String phraseLowercase = phrase.toLowerCase();
				if (phraseLowercase.contains(query)) {
					// The item index i is the phrase's position within its category, matching
					// phrasebookCategoryItems.
					phrasesBookTemp.add(new PhrasebookItem(cat, i, phrase));
				}
			}
			Log.d(DB, "Cat: " + cat + ", Toal:" + getPhrasebookCategoryCount() );
		}

		// Search through my phrases:
		List<PhrasebookItem> mps = new ArrayList<PhrasebookItem>();
		for (PhrasebookItem p : this.myPhrases.getAll()) {
			if ((p.getEn()).toLowerCase().contains(query)
					|| (p.getXx()).toLowerCase().contains(query)) {
				mps.add(p);
			}
		}

		// after adding My Phrases first, add other category phrases
		for (int i = 0; i < phrasesBookTemp.size(); i++) mps.add(phrasesBookTemp.get(i));

		PhrasebookItem[] data = new PhrasebookItem[mps.size()];
		for (int i = 0; i < mps.size(); i++) {
			data[i] = mps.get(i);
		}
		return data;
	}

	/**
	 * Return all the phrase items for a given category.
	 *
	 * @param cat
	 *            category index
	 * @return array of the phrase items for a given category.
	 */
	public PhrasebookItem[] phrasebookCategoryItems(int cat) {
		if (cat == myPhrasesCategoryIndex()) {
			// Return user entered phrases:
			return this.myPhrases.getAll();
		}
		// The block layout and the lite cap are the same as in phrasebookSearchFor.
		int offset = this.phraseIndex.intAtVirtual(PHRASE_PREFIX_SIZE + (cat * PHRASE_REC_SIZE) + PHRASE_INDEX_DATA_OFF);
		int dataPhysical = this.phraseData.virtualToPhysical(offset);
		int rcount = this.phraseData.intAtPhysical(dataPhysical);
		if (this.isFree()) {
			rcount = Math.min(rcount, 5); // Limit data set if in lite version
		}
		int[] off = new int[rcount];
		for (int i = 0; i < rcount; i++) {
			dataPhysical += 4;
			off[i] = this.phraseData.intAtPhysical(dataPhysical);
		}
		PhrasebookItem[] data = new PhrasebookItem[rcount];
		for (int i = 0; i < rcount; i++) {
			data[i] = new PhrasebookItem(cat, i, this.phraseData.stringAtVirtual(off[i]));
		}
		return data;
	}

	/**
	 * Wraps the given strings as phrase items of a category.
	 *
	 * @param cat
	 *            category index
	 * @param data
	 *            phrase strings
	 * @return array of the phrase items for the given category.
	 */
	protected PhrasebookItem[] parsePhrasebookItems(int cat, String[] data) {
		PhrasebookItem[] result = new PhrasebookItem[data.length];

		for (int i = 0; i < data.length; i++) {
			result[i] = new PhrasebookItem(cat, i, data[i]);
		}

		return result;
	}

	public PhrasebookItem phrasebookCategoryItem(int cat, int i) {
		if (cat == myPhrasesCategoryIndex()) {
			return this.myPhrases.get(i);
		}
		// Unlike phrasebookCategoryItems, no lite-mode cap applies here.
		int offset = this.phraseIndex.intAtVirtual(PHRASE_PREFIX_SIZE + (cat * PHRASE_REC_SIZE) + PHRASE_INDEX_DATA_OFF);
		String result = PageFile.stringArrayElementAtVirtual(this.phraseData, this.phraseData, offset, i);
		return new PhrasebookItem(cat, i, result);
	}

	/**
	 * Returns index initialized with phrasebook data. Every call to this
	 * method returns the same index instance.
	 */
	public synchronized PhrasesIndex getPhrasebookIndex() {
		// Created once and synchronized, so concurrent callers share one instance. setFree does
		// not rebuild it.
		if (this.phrasebookIndex == null) {
			this.phrasebookIndex = new PhrasesIndex(
				this.phraseSearchIndex, this.phraseSearchWords,
				this.phraseSearchData);
		}
		return this.phrasebookIndex;
	}

	/**
	 * Returns the skipped quiz translations joined by newlines and clears
	 * the list.
	 *
	 * @return skipped quiz translations
	 */
	public String skippedQuizTranslations() {
		// Joins the first skippedCount entries with SEP_2, then resets the list so the next call
		// starts empty.
		String result = StringUtils.join(this.skipped, SEP_2, 0, this.skippedCount);
		this.skipped = null;
		this.skippedCount = 0;
		return result;
	}
	/**
	 * Selects and returns a new quiz question from the quiz index of the
	 * given language, with one correct and three other translations.
	 *
	 * @param targetLanguage language of the quiz word
	 * @return non-null quiz question
	 */
	public QuizQuestion selectNextQuizQuestion(Language targetLanguage) {
		// For example, full mode with an English target gives 0|0 = 0 ("quizen"), and free mode
		// with a foreign target gives 2|1 = 3.
		int idx = (this.free ? QUIZ_FREE : QUIZ_FULL) | ((targetLanguage == this.englishLanguage) ? QUIZ_EN : QUIZ_XX);

		// Quiz buckets are built per call without a search-word file. Only word, translation and
		// conjugation data are read.
		BundledMasterBucket quizIndex = new BundledMasterBucket(this,
			this.quizIndexes[idx], this.words, null, this.translations,
			this.conjugations, this.bundledWordSource, "quiz");

		// Pick a random word for the quiz
		int[] usedKeys = {-1, -1, -1, -1};
		int countKeys = 0;

		QuizWord quizWord = this.pickRandomWordForQuiz(quizIndex, usedKeys);
		usedKeys[countKeys++] = quizWord.getIndex();

		// Get 3 more random words from the index:
		String[] otherTranslations = new String[3];
		for (int i = 0; i < otherTranslations.length; i++) {
			QuizWord otherQuizWord = this.pickRandomWordForQuiz(quizIndex,
				usedKeys);

			otherTranslations[i] = otherQuizWord.getTranslation();
			usedKeys[countKeys++] = otherQuizWord.getIndex();
		}

		return new QuizQuestion(quizWord.getWord(), quizWord.getTranslation(), otherTranslations);
	}

	/**
	 * Picks a random word from the quiz index that has at least one
	 * single-word, lowercase translation.
	 * 
	 * @param quizIndex
	 *            index with non-user quiz words
	 * @param usedIndexes
	 *            word indexes already used for the current question
	 * @return a randomly selected quiz word; the quiz word object
	 *   contains the word to translate and one of the word's valid
	 *   translations
	 */
	private QuizWord pickRandomWordForQuiz(BundledMasterBucket quizIndex, int[] usedIndexes) {
		int iterationGuard = 0;
		int randomIndex;
		String word;
		String[] translations;
		int count;

		do {
			// The loop repeats until a word yields at least one usable translation. If no entry in
			// the index qualifies, it never ends.
			randomIndex = QuizQuestion.RANDOM.nextInt(quizIndex.getWordCount());
			for (int i = 0; i < usedIndexes.length; i++) {
				// An index already in usedIndexes is drawn again, and the check starts over.
				if (usedIndexes[i] == randomIndex) {
					randomIndex = QuizQuestion.RANDOM.nextInt(quizIndex.getWordCount());
					i = -1;
				}
			}
			++iterationGuard;
			word = quizIndex.wordAtIndex(randomIndex).getWord();

			// Retrieve possible translations for this index
			translations = new String[100];
			count = 0;
			TranslationArticle article =
				quizIndex.translationAtIndex(randomIndex);

			for (WordMeaning m : article.getMeanings()) {
				// Conjugated-form meanings are skipped, so only base-word translations become
				// answers.
				if (m.isConjugatedForm()) continue;

				for (WordTranslation wt : m.getTranslations()) {
					String trans = wt.getUnqualifiedText();

					// A usable translation is non-empty, a single word with no space, and already
					// lowercase under the default locale.
					if (trans.isEmpty()) continue;
					if (trans.indexOf(' ') >= 0) continue;
					if (!trans.equals(trans.toLowerCase())) continue;

					translations[count++] = trans;
				}
			}
		} while (count == 0);

		// One of the collected translations is picked at random as the correct answer.
		return new QuizWord(randomIndex, word,
			translations[QuizQuestion.RANDOM.nextInt(count)]);
	}

	/**
	 * Selects and returns a new flashcard from the quiz index of the source
	 * language. Only words that have translations in both directions are
	 * used.
	 *
	 * @param sourceLanguage language of the flashcard word
	 * @param destinationLanguage language of the translation
	 * @return non-null flashcard
	 */
	public Flashcard selectNextFlashcard(Language sourceLanguage,
			Language destinationLanguage) {
		int idx = (this.free ? QUIZ_FREE : QUIZ_FULL) | ((sourceLanguage == this.englishLanguage) ? QUIZ_EN : QUIZ_XX);

		BundledMasterBucket quizIndex = new BundledMasterBucket(this,
			this.quizIndexes[idx], this.words, null, this.translations,
			this.conjugations, this.bundledWordSource, "quiz");

		Flashcard result = null;

		// Pick a random word for the quiz
		int[] usedKeys = {-1, -1, -1, -1};

		// Words are drawn until both the forward article and the reverse lookup of the chosen
		// translation have translations.
		while (result == null) {
			QuizWord quizWord = this.pickRandomWordForQuiz(quizIndex,
				usedKeys);
			// Try to resolve this word into an article
			Article article = Article.fromMemento(this,
				new BasicWord(quizWord.getWord(), sourceLanguage, destinationLanguage).getMemento());

			// Skip flashcard if it isn't possible to create translation for it
			// in both directions
			BasicWord reverseTranslation = new BasicWord(
				quizWord.getTranslation(), destinationLanguage,
				sourceLanguage);
			// The reverse lookup uses the bundled word source only, so user dictionary entries do
			// not count here.
			Article revArticle = new Article(this,
				reverseTranslation.getWord(), destinationLanguage,
				sourceLanguage, this.getBundledWordSource());

			if (article.hasTranslation() && revArticle.hasTranslation()) {
				result = new Flashcard(article, revArticle);
			}
		}

		return result;
	}

	/**
	 * Hook for amending phrasebook search results with the user's own
	 * phrases. The default implementation returns <code>null</code>.
	 *
	 * @param prevData
	 *            search results from the phrasebook index
	 * @param query
	 *            search query
	 * @return amended search results
	 */
	public int[] amendSearchResultsForMyPhrases(int[] prevData, String query) {
		// Subclasses override this to merge user phrases. Without an override, searchPhrases
		// returns null.
		return null;
	}

	/**
	 * Searches the phrasebook index for the given phrase (for the index as
	 * returned by {@link #getPhrasebookIndex()}).
	 * 
	 * @param query
	 *            search query (the query will be normalized before being
	 *            passed to the index)
	 * @return the result of {@link #amendSearchResultsForMyPhrases(int[], String)}
	 */
	public int[] searchPhrases(String query) {
		// The query is normalized once, and the same normalized form goes to both the index and
		// the amend hook.
		String sw = PlatformUtil.normalize(query, null);
		int[] data = this.getPhrasebookIndex().dataForQuery(sw);
		return this.amendSearchResultsForMyPhrases(data, sw);
	}

	public PhrasebookItem getPhraseById(int id) {
		return myPhrases.get(id);
	}
	
	/**
	 * @param idx index of the phrase to modify, negative for new
	 * @param data phrase data
	 */
	public void updateUserPhrase(int idx, String data) {
		// A negative index appends a new phrase; any other index replaces the phrase at that
		// position.
		if (idx < 0) {
			this.myPhrases.add(data);
		} else {
			this.myPhrases.set(idx, data);
		}
	}
	public void deleteUserPhrase(int idx) {
		this.myPhrases.delete(idx);
	}

	/**
	 * Returns the article for the word described by the given memento.
	 *
	 * @param memento serialized representation of basic word
	 */
	public Article getWord(String memento) {
		return Article.fromMemento(this, memento);
	}

	public IWordSource getBundledWordSource() {
		return this.bundledWordSource;
	}

	public IWordSource getUserWordSource() {
		return this.userDictionarySource.getWordSource();
	}

	public IWordSource getUnknownWordSource() {
		return this.unknownWordSource;
	}

	/**
	 * Retrieves source by its id ("bundled" or "user").
	 *
	 * @param sourceMemento id of the source
	 * @return matching source, or the unknown word source for any other id
	 */
	public IWordSource getSource(String sourceMemento) {
		// Ids are matched case-sensitively, and any other id maps to the unknown word source. A
		// null id throws NullPointerException.
		if (sourceMemento.equals("bundled")) {
			return getBundledWordSource();
		} else if (sourceMemento.equals("user")) {
			return getUserWordSource();
		} else {
			return getUnknownWordSource();
		}
	}

	public IWordSource guessSourceByWord(IWord word) {
		// The user source is checked first, so a user entry wins over a bundled word with the same
		// text.
		final IWordSource[] SOURCES_IN_PREFERRED_ORDER = {
			this.getUserWordSource(), this.getBundledWordSource()
		};

		for (IWordSource source : SOURCES_IN_PREFERRED_ORDER) {
			if (source.contains(word.getSourceLanguage(), word.getDestinationLanguage(), word.getWord())) {
				return source;
			}
		}

		// Could not verify source word
		return this.getUnknownWordSource();
	}

	private static Gender parseGender(String genderCode) {
		if (genderCode.equals("m")) {
			return Gender.MASCULINE;
		} else if (genderCode.equals("f")) {
			return Gender.FEMININE;
		} else if (genderCode.equals("neut") || genderCode.equals("n")) {
			return Gender.NEUTER;
		} else {
			return null;
		}
	}

	public static Gender[] parseGenders(String abbreviations) {
		// For example, "m/f" gives [MASCULINE, FEMININE], and an unknown code leaves a null at its
		// position.
		String[] genderStrings = abbreviations.split("/");

		Gender[] genders = new Gender[genderStrings.length];

		for (int i = 0; i < genderStrings.length; i++) {
			genders[i] = parseGender(genderStrings[i]);
		}

		return genders;
	}

	/**
	 * Returns gender information for a "/"-separated list of gender codes.
	 * Articles are only filled in when gender articles are defined; an
	 * abbreviation is returned for every recognized gender.
	 * @param genderCodes "/"-separated gender codes
	 */
	public GenderData parseGenderData(String genderCodes) {
		Gender[] genders = parseGenders(genderCodes);

		String[] articles;
		if (genderArticles.length > 0) {
			articles = new String[genders.length];
			for (int i = 0; i < genders.length; i++) {
				// Articles are indexed by gender ordinal. An ordinal beyond the defined articles
				// leaves a null entry.
				int articleIdx = genders[i].ordinal();
				if (articleIdx < genderArticles.length) {
					articles[i] = genderArticles[articleIdx];
				}
			}
		} else {
			articles = new String[] {};
		}

		String[] abbreviations = new String[genders.length];
		for (int i = 0; i < genders.length; i++) {
			Gender gender = genders[i];
			// Unrecognized codes keep a null abbreviation, so the array length always matches the
			// input.
			if (gender == null) continue;

			abbreviations[i] = genders[i].getAbbreviation();
		}

		return new GenderData(articles, abbreviations);
	}
}
