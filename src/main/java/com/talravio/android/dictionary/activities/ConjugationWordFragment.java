/*
 * Shows the conjugation table of one dictionary article in a WebView. request() packs only the
 * word's memento into a NavigationRequest; onCreateView rebuilds the Article from it through the
 * database, turns its conjugation into an HTML body and merges that into a raw template with theme
 * colours and font sizes. onResume records the article in the conjugation history, and the options
 * menu can move to the translation fragment when the article has one.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.conjugations.ConjugationHtml;
import com.talravio.android.dictionary.util.IOUtil;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.talravio.dictionary.model.conjugation.ConjArticle;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.IWord;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;

import java.io.IOException;

/**
 * A fragment representing a single conjugation, hosted by a
 * {@link ConjugationWordScreen}.
 */
public class ConjugationWordFragment extends BaseFragment {
	private static final String TAG = ConjugationWordFragment.class.getSimpleName();

	private WebView webView;
	private String htmlBody;
	private TextView wordView;
	private ImageButton synthesizeButton;
	private Article article;

	/**
	 * Only the memento string goes into the arguments; onCreateView turns it back into an Article.
	 */
	public static NavigationRequest request(final IWord word) {
		Log.i(TAG, "Creating arguments bundle for " + word.getClass().getSimpleName() + " " + word.getMemento());
		return new NavigationRequest(ConjugationWordFragment.class, ConjugationWordScreen.class)
			.withString("memento", word.getMemento());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout
		View rootView = inflater
			.inflate(R.layout.conjugation_word, container, false);

		webView = (WebView) rootView.findViewById(R.id.webview);
		wordView = (TextView) rootView.findViewById(R.id.word);
		synthesizeButton = (ImageButton) rootView.findViewById(R.id.synthesize);
		hookWebView(webView);
		// This enables "Copy" option in the context menu
		registerForContextMenu(webView);

		synthesizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// article is assigned further down in onCreateView, before the view is returned,
				// so it is set by the time a click arrives.
				speak(new TextToSpeechRequest(article.getSourceLanguage().getShortName(), article.getHeadwordTTS()));
			}
		});
		synthesizeButton.setVisibility(View.VISIBLE);
		synthesizeButton.setEnabled(true);

		String memento = getArguments().getString("memento");
		this.article = Article.fromMemento(getDatabase(), memento);
		// With no conjugation, or a null one, displayData is skipped and the WebView stays empty;
		// only the null case shows the corrupted-data toast.
		if (article.hasConjugation()) {
			ConjArticle conjugation = article.getConjugation();
			if (conjugation == null) {
				Toast.makeText(getActivity(), R.string.error_corrupted_data, Toast.LENGTH_LONG).show();
			} else {
				htmlBody = ConjugationHtml.articleToHtml(conjugation, article.getSourceLanguage().getShortName(),
					getContext());
				displayData();
			}
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Adds the article each time the fragment resumes while history is enabled.
		if (getPreferences().isHistoryEnabled()) {
			getDatabase().getHistoryIndex(HistoryType.CONJUGATION).add(article);
		}
	}

	private void displayData() {
		wordView.setText(article.getWord());
		synthesizeButton.setVisibility(View.VISIBLE);

		final int fontSize = 16;
		// Header is 15% larger, rounded: 16 * 1.15 = 18.4, which becomes 18.
		long headerSize = Math.round(fontSize * 1.15);

		try {
			String htmlContent = IOUtil.readAsStringAndClose(getResources()
				.openRawResource(R.raw.conjugations_word_template));

			final String backgroundColor = Preferences.getColorStringForAttribute(getActivity()
				, R.attr.html_background_color);
			final String fontColor = Preferences.getColorStringForAttribute(getActivity()
				, R.attr.html_main_font_color);

			// The body is inserted after the style placeholders, so text inside it is never taken
			// for one of them.
			htmlContent = htmlContent.replace("@FONTSIZE@", fontSize + "");
			htmlContent = htmlContent.replace("@HEADERSIZE@", headerSize + "");
			htmlContent = htmlContent.replace("@PRONOUN_STYLE@", ConjugationHtml.FONT_PRONOUN.toCss());
			htmlContent = htmlContent.replace("@VERB_FORM_STYLE@", ConjugationHtml.FONT_VERB_FORM.toCss());
			htmlContent = htmlContent.replace("@BODY@", htmlBody);

			htmlContent = Preferences.replaceHtmlColorsFor(getActivity(), htmlContent);

			// The base URL points into the conjugate asset folder, so relative references in the
			// template resolve there.
			webView.loadDataWithBaseURL("file:///android_asset/conjugate/", htmlContent, "text/html", "utf-8", null);
		} catch (IOException e) {
			// Shouldn't
			throw new AssertionError(e);
		}
	}

	@Override
	protected WebView getWebView() {
		return webView;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu
		inflater.inflate(R.menu.conjugation_word_menu, menu);

		// Initialize current menu item state

		menu.findItem(R.id.lookup_go_to_translation).setVisible(article.hasTranslation())
			.setEnabled(article.hasTranslation());

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case R.id.lookup_go_to_translation:
				goToTranslation();
				result = true;
				break;

			default:
				// If we got here, the user's action was not recognized.
				// Invoke the superclass to handle it.
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	private void goToTranslation() {
		// Repeats the menu's check before navigating to the lookup fragment.
		if (article.hasTranslation()) {
			LayoutUtil.navigateToDetailFragment(this, LookupWordFragment.request(article), NavigationType.USER);
		}
	}

	@Override
	protected void navigateToPremium() {
		// Opens the cloud subscription screen as the premium page.
		final Context context = getActivity();
		Intent intent = new Intent(context, CloudSubscriptionScreen.class);
		startActivity(intent);
	}
}
