/*
 * Edits one dictionary article: a headword, a language direction picked from a two-entry spinner,
 * and its meanings. Meanings are entered either as newline-separated text in one field or through
 * nested controllers for meanings, translations and examples, and a stored preference chooses
 * which. load copies the article named by the intent into a mutable working copy, fills the
 * current editor and records a text snapshot. Save paths copy the word, direction and editor
 * content back into that copy, validate it, and pass the original and edited articles to the user
 * dictionary. The snapshot lets back and home navigation commit only when the content has changed.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.addword.IItemController;
import com.talravio.android.dictionary.activities.addword.ItemListController;
import com.talravio.android.dictionary.activities.addword.ItemListHost;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.ArticleField;
import com.talravio.dictionary.model.translation.ArticleValidationError;
import com.talravio.dictionary.model.translation.MutableTranslationArticle;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.translation.WordExample;
import com.talravio.dictionary.model.translation.WordMeaning;
import com.talravio.dictionary.model.translation.WordTranslation;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationType;

import java.util.ArrayList;

/**
 * Acts as host of the meaning list controller; change notifications reaching itemChanged here do
 * nothing.
 */
public class SimpleAddWordEditorScreen extends AppCompatActivity implements ItemListHost {

	private Preferences preferences;

	private Spinner mLanguageSpinner;

	private EditText mEditWord;

	private EditText simpleDefinitionTextField;
	private ViewGroup advancedDefinitionContainer;

	private Button toggleAdvancedButton;

	private AndroidDatabase database;	

	// Null implies that a new word to be created.
	private TranslationArticle originalArticle;

	/**
	 * Working copy the screen edits; validate, commit and the snapshot all read it, so editor text
	 * must be copied in through saveWordAndDirection or saveCurrentEditor before any of them.
	 */
	private MutableTranslationArticle mutableArticle;

	private MeaningListController meaningListController;
	
	protected AndroidDatabase getDatabase() {
		return database;
	}

	/**
	 * The views and the meaning controller must exist before load, because load fills the word
	 * field, the spinner and whichever editor the preference selects; update then shows only that
	 * editor.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.add_word_editor);
        database = DictionaryModel.instance(this).getDatabase();
        preferences = new Preferences(this);
		// Position 0 holds the first language and position 1 the foreign one; load selects by
		// direction ordinal and saveWordAndDirection maps the position back through
		// getDirectionByOrdinal, so this order must match the ordinals.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, new String[] { getDatabase().getFirstLanguage().getName(),
						getDatabase().getForeignLanguage().getName() });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mLanguageSpinner = (Spinner)findViewById(R.id.word_editor_language_spinner);
		mLanguageSpinner.setAdapter(adapter);

		simpleDefinitionTextField = (EditText)findViewById(R.id.simple_definition_text);
		advancedDefinitionContainer = (ViewGroup)findViewById(R.id.advanced_definition_editor);

		mEditWord = (EditText)findViewById(R.id.add_word_editor_caption);
		// When the word field loses focus, the typed word is copied into the article and checked
		// at once, so a word error appears before any save.
		mEditWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!mEditWord.isFocused()) {
					validateWord();
				}
			}
		});

		meaningListController = new MeaningListController(advancedDefinitionContainer, this);

		load();

		update();
    }

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticUtils.onStart(SimpleAddWordEditorScreen.this);
	}

	@Override
	protected void onStop() {
		AnalyticUtils.onStop(SimpleAddWordEditorScreen.this);
		super.onStop();
	}

	void loadAdvancedEditor() {
		meaningListController.load(mutableArticle.getMeanings());
	}

	/**
	 * Shows exactly one definition editor: the single text field when the preference is off, the
	 * meaning container when it is on.
	 */
	void update() {
		boolean advancedEditor = isUsingAdvancedEditor();
		simpleDefinitionTextField.setVisibility(advancedEditor ? View.GONE : View.VISIBLE);
		advancedDefinitionContainer.setVisibility(advancedEditor ? View.VISIBLE : View.GONE);
	}
	
	boolean isUsingAdvancedEditor() {
		return preferences.isUsingAdvancedEditor();
	}
	
	
	/**
	 * Rebuilds state from the intent; without a word extra, or when the stored article has no
	 * translation data, originalArticle stays null and commit later passes null as the original,
	 * otherwise the stored article is copied for editing.
	 */
	public void load() {
		originalArticle = null;
		mutableArticle = new MutableTranslationArticle(getDatabase().getEnglishToForeignDirection());
		
		String memento = getIntent().getStringExtra("word");
		if (memento != null) {
			Article article = getDatabase().getWord(memento);
			TranslationArticle translationArticle = article.getTranslationData();
			if (translationArticle != null) {
				originalArticle = translationArticle;
				mutableArticle = new MutableTranslationArticle(translationArticle);
				setTitle(R.string.action_edit_word);
			} else {
				// A stored word without translation data keeps only its text, so the screen opens
				// in add mode with the word filled in.
				mutableArticle.setWord(article.getWord());
				setTitle(R.string.action_add_word);
			}
		} else {
			setTitle(R.string.action_add_word);
		}

		mEditWord.setText(mutableArticle.getWord());
		loadCurrentEditor();
		mLanguageSpinner.setSelection(mutableArticle.getDirection().getOrdinal());
	}

	void loadCurrentEditor() {
		if (isUsingAdvancedEditor()) {
			loadAdvancedEditor();
		} else {
			loadSimpleEditor();
		}
		// The snapshot is retaken after every editor load, including after a toggle, so isDirty
		// measures changes since the last load rather than since the screen opened.
		snapshot = createSnapshot();
	}
	
	void loadSimpleEditor() {
		simpleDefinitionTextField.setText(mutableArticle.getNewlineSeparatedMeanings());
	}
	
	/**
	 * Word and direction are copied first because validate reads them from the article; only WORD
	 * errors are shown here, and other errors wait for saveAndCommit.
	 */
	void validateWord() {
		saveWordAndDirection();
		ArticleValidationError error = validate();
		if (error != null && error.getField() == ArticleField.WORD) {
			// Posting runs showError on a later main-thread pass instead of inside the focus
			// callback still being dispatched.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					showError(error);
				}
			});
		}
	}
	
	/**
	 * Word, direction and editor content are all copied into the article before validation; if
	 * commit fails the screen stays open, since commit has already shown a toast.
	 */
	void saveAndCommit() {
		saveWordAndDirection();
		saveCurrentEditor();
		final ArticleValidationError error = validate();
		if (error == null) {
			if (commit()) {
				AnalyticUtils.event(this, "WordEditor_Saved");
				returnToPreviousScreen(true);
			}
		} else {
			showError(error);
		}
	}

	/**
	 * The user dictionary is asked about duplicates only when the word is new or its memento
	 * differs from the original's, before falling through to the article's own checks; reopening
	 * an entry and leaving its word unchanged skips the duplicate lookup.
	 */
	ArticleValidationError validate() {
		IWord newWord = mutableArticle.getBasicWord();
		IWord oldWord = (originalArticle == null ? null : originalArticle.getBasicWord());
		// True for a new article, where oldWord is null, or for an edited word whose memento no
		// longer matches.
		boolean wordHasBeenChanged = !(oldWord != null && oldWord.getMemento().equals(newWord.getMemento()));
		if (wordHasBeenChanged) {
			boolean isDuplicateWord = getDatabase().getUserDictionary().isDuplicate(newWord);
			if (isDuplicateWord) {
				return new ArticleValidationError(ArticleField.WORD, getString(R.string.word_editor_word_is_duplicate_error));
			} else {
				return mutableArticle.validate(this);				
			}
		} else {
			return mutableArticle.validate(this);
		}
	}
	
	/**
	 * Marks the field and moves focus to it; a BODY error in the advanced editor, or an error on
	 * any other field, leaves no marker on screen.
	 */
	void showError(ArticleValidationError error)
	{
		ArticleField field = error.getField();
		if (field == ArticleField.WORD) {
			mEditWord.setError(error.getMessage());
			mEditWord.requestFocus();
		} else if (field == ArticleField.BODY && !isUsingAdvancedEditor()) {
			simpleDefinitionTextField.setError(error.getMessage());
			simpleDefinitionTextField.requestFocus();
		}
	}

	/**
	 * The word is trimmed, so leading or trailing spaces never reach validation or the duplicate
	 * check.
	 */
	void saveWordAndDirection() {
		mutableArticle.setWord(mEditWord.getText().toString().trim());
		mutableArticle.setDirection(getDatabase().getDirectionByOrdinal(mLanguageSpinner.getSelectedItemPosition()));
	}

	/**
	 * Closes this screen, then opens the detail view for the saved word, or for the original word
	 * when leaving an edit unsaved; an unsaved new word opens nothing.
	 */
	void returnToPreviousScreen(boolean saved) {
		finish();
		IWord wordToReturnTo = null; 
		if (saved) {	
			wordToReturnTo = mutableArticle.getBasicWord();
		} else if (originalArticle != null) {
			wordToReturnTo = originalArticle.getBasicWord();
		}
		if (wordToReturnTo != null) {
			LayoutUtil.navigateToDetailFragment(this, LookupWordFragment.request(wordToReturnTo), NavigationType.USER);
		}
	}
	
	/**
	 * Passes the original article, null for a new one, together with the edited one; a
	 * UserDatabaseSavingFailed is logged and reported by a long toast, and returning false keeps
	 * the caller from leaving the screen.
	 */
	boolean commit() {
		boolean committed = true;
		try {
			getDatabase().getUserDictionary().update(originalArticle, mutableArticle);			
		} catch (UserDatabaseSavingFailed e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.user_database_saving_failed_alert, Toast.LENGTH_LONG).show();
			committed = false;
		}
		return committed;
	}

	/**
	 * Only the visible editor is read into the article; the hidden editor's content is ignored.
	 */
	void saveCurrentEditor() {
		if (isUsingAdvancedEditor()) {
			saveAdvancedEditor();
		} else {
			saveSimpleEditor();
		}
	}

	void saveSimpleEditor() {
		// The whole field is trimmed, so blank lines at its start or end are dropped before the
		// text reaches the article.
		mutableArticle.setNewlineSeparatedMeanings(simpleDefinitionTextField.getText().toString().trim());
	}

	private void saveAdvancedEditor() {
		mutableArticle.setMeanings(meaningListController.build());
	}

	/**
	 * Saving before flipping the preference carries the current content into the other editor,
	 * which loadCurrentEditor fills from the article; update swaps visibility last.
	 */
	void toggleSimpleOrAdvanced()
	{
		saveCurrentEditor();
		preferences.setUsingAdvancedEditor(!isUsingAdvancedEditor());
		loadCurrentEditor();
		update();
	}

	public static Intent intent(Context context) {
		return new Intent(context, SimpleAddWordEditorScreen.class);
	}

	/**
	 * The word travels as its memento under the key "word", which load reads back through getWord.
	 */
	public static Intent intent(Context context, IWord word) {
		Intent intent = new Intent(context, SimpleAddWordEditorScreen.class);
		intent.putExtra("word", word.getMemento());
		return intent;
	}

	// ItemListHost
	@Override
	public void itemChanged() {
	}

	private String snapshot;

	/**
	 * Copies the current editor into the article before comparing, so this call changes the
	 * article; only editor content is copied here, while word and direction enter the article on
	 * focus loss or save. With no snapshot it reports clean.
	 */
	boolean isDirty() {
		saveCurrentEditor();
		return snapshot != null && !snapshot.equals(createSnapshot());
	}

	String createSnapshot() {
		return mutableArticle.getEditingSnapshot();
	}

	/**
	 * With unsaved changes, back runs the full save path, so an invalid article keeps the screen
	 * open with the error shown rather than dropping the edits.
	 */
	@Override
	public void onBackPressed() {
		if (isDirty()) {
			saveAndCommit();
		} else {
			super.onBackPressed();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.word_editor_actionbar, menu);
		return true;
	}

	/**
	 * Home behaves like back but leaves through returnToPreviousScreen; discard leaves without
	 * saving, and save commits whether or not anything changed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (isDirty()) {
				saveAndCommit();
			} else {
				returnToPreviousScreen(false);
			}
			return true;
		case R.id.action_help:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/support.php")));
			return true;
		case R.id.action_discard:
			returnToPreviousScreen(false);
			return true;
		case R.id.action_save:
			saveAndCommit();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Edits one meaning as a definition field plus nested translation and example lists,
	 * forwarding each change up to the owning MeaningListController.
	 */
	class MeaningController implements IItemController<WordMeaning>, ItemListHost {
		private TextView header;
		private final View root;
		private final EditText definitionTextField;
		private final WordMeaning originalModel;
		private final MeaningListController host;
		private final TranslationListController translationListController;
		private final ExampleListController exampleListController;

		public MeaningController(WordMeaning model, ViewGroup parent, MeaningListController host) {
			originalModel = model;
			this.host = host;
			root = getLayoutInflater().inflate(R.layout.word_editor_meaning, parent, false);

			definitionTextField = (EditText)root.findViewById(R.id.word_editor_advanced_definition);
			translationListController = new TranslationListController((ViewGroup)root.findViewById(R.id.translations_container), this);
			exampleListController = new ExampleListController((ViewGroup)root.findViewById(R.id.examples_container), this);
			
			// initialize
			definitionTextField.setText(model.getDefinition());
			translationListController.load(model.getTranslations());
			exampleListController.load(model.getExamples());	

			header = (TextView)root.findViewById(R.id.word_editor_meaning_section_header);

			TextWatcher tw = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					host.itemChanged();
				}
			};
			definitionTextField.addTextChangedListener(tw);

			Button moveUpButton = (Button)root.findViewById(R.id.action_move_up);
			moveUpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					host.moveUp(MeaningController.this);
				}
			});
		}

		@Override
		public void setCollectionIndex(int index) {
			String format = getString(R.string.word_editor_meaning_section_header_text);
			// Each "1" in the header format is replaced by the one-based position, so index 0
			// keeps 1 and index 2 shows 3.
			header.setText(format.replace("1", (index + 1) + ""));
		}

		@Override
		public View getView() {
			return root;
		}

		/**
		 * A meaning counts as empty only when its definition and both nested lists are empty.
		 */
		@Override
		public boolean isEmpty() {
			return definitionTextField.getText().length() == 0 &&
					translationListController.isEmpty() &&
					exampleListController.isEmpty();
		}
		
		@Override
		public boolean isFocused() {
			return definitionTextField.isFocused()
				|| translationListController.isFocused()
				|| exampleListController.isFocused();
		}

		/**
		 * Direction is read from the article at build time, so a spinner change saved before this
		 * call reaches every meaning; the two other arguments are an empty string and a new empty
		 * list.
		 */
		@Override
		public WordMeaning build() {
			return new WordMeaning.NormalWordMeaning(mutableArticle.getDirection(),
					"",
					definitionTextField.getText().toString(),	
					translationListController.build(),
					exampleListController.build(),
					new ArrayList<String>());
		}

		@Override
		public void itemChanged() {
			host.itemChanged();
		}
	}

	/**
	 * New meanings, empty ones included, take the article's direction at the moment they are
	 * created.
	 */
	class MeaningListController extends ItemListController<WordMeaning, MeaningController> {
		public MeaningListController(ViewGroup container, ItemListHost host) {
			super(container, host);
		}

		@Override
		protected WordMeaning createEmptyModel() {
			return WordMeaning.empty(mutableArticle.getDirection());
		}

		@Override
		protected MeaningController createItemController(WordMeaning item) {
			return new MeaningController(item, getContainer(), this);
		}
	}

	/**
	 * Edits a single translation line and forwards text changes to its list controller.
	 */
	class TranslationController implements IItemController<WordTranslation> {
		private final WordTranslation originalModel;
		private final TranslationListController host;
		private View root;
		private EditText translationText;
		private Button moveUpButton; 

		public TranslationController(WordTranslation model, ViewGroup parent, TranslationListController host) {
			originalModel = model;
			this.host = host;
			root = getLayoutInflater().inflate(R.layout.word_editor_translation, parent, false);
			translationText = (EditText)root.findViewById(R.id.translation_text);
			translationText.setText(model.getText());
			translationText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					host.itemChanged();
				}
			});

			moveUpButton = (Button)root.findViewById(R.id.action_move_up);
			moveUpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					host.moveUp(TranslationController.this);
				}
			});
		}

		@Override
		public void setCollectionIndex(int index) {			
		}

		@Override
		public boolean isEmpty() {
			// Characters are counted without trimming, so a line holding only spaces is not empty.
			return translationText.length() == 0;
		}

		@Override
		public View getView() {
			return root;
		}

		@Override
		public boolean isFocused() {
			return translationText.isFocused();
		}

		/**
		 * Keeps the direction of the model this controller was built from, unlike
		 * MeaningController.build, which reads the article's current direction.
		 */
		@Override
		public WordTranslation build() {
			return new WordTranslation(originalModel.getDirection(), translationText.getText().toString());
		}
	}

	class TranslationListController extends ItemListController<WordTranslation, TranslationController> {
		public TranslationListController(ViewGroup container, ItemListHost host) {
			super(container, host);
		}
		@Override
		protected WordTranslation createEmptyModel() {
			return new WordTranslation(mutableArticle.getDirection(), "");
		}
		@Override
		protected TranslationController createItemController(WordTranslation item) {
			return new TranslationController(item, getContainer(), this);
		}
	}

	/**
	 * Edits one example as two fields that share a single watcher notifying the list controller.
	 */
	class ExampleController implements IItemController<WordExample> {
		private final WordExample originalModel;
		private final ExampleListController host;
		private final View root;
		private final EditText firstTextField;
		private final EditText secondTextField;

		public ExampleController(WordExample model, ViewGroup parent, ExampleListController host) {
			originalModel = model;
			this.host = host;
			root = getLayoutInflater().inflate(R.layout.word_editor_example, parent, false);
			firstTextField = (EditText)root.findViewById(R.id.example_first);
			secondTextField = (EditText)root.findViewById(R.id.example_second);

			firstTextField.setText(model.getExample());
			// build writes back whatever this field shows, starting from the
			// getSanitizedTranslation text loaded here.
			secondTextField.setText(model.getSanitizedTranslation());
			TextWatcher tw = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					host.itemChanged();
				}
			};
			firstTextField.addTextChangedListener(tw);
			secondTextField.addTextChangedListener(tw);			
		}

		@Override
		public void setCollectionIndex(int index) {
		}

		@Override
		public boolean isEmpty() {
			return firstTextField.length() == 0 && secondTextField.length() == 0;
		}

		@Override
		public View getView() {
			return root;
		}

		@Override
		public boolean isFocused() {
			return firstTextField.isFocused();
		}

		/**
		 * Like TranslationController, keeps the direction of the model it was created from.
		 */
		@Override
		public WordExample build() {
			return new WordExample(originalModel.getDirection(),
					firstTextField.getText().toString(),
					secondTextField.getText().toString());
		}
	}

	class ExampleListController extends ItemListController<WordExample, ExampleController> {
		public ExampleListController(ViewGroup container, ItemListHost host) {
			super(container, host);
		}
		@Override
		protected WordExample createEmptyModel() {
			return WordExample.parse(mutableArticle.getDirection(), "");
		}
		@Override
		protected ExampleController createItemController(WordExample item) {
			return new ExampleController(item, getContainer(), this);
		}
	}
}
