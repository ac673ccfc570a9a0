/*
 * Base for list screens driven by a search box: each edit updates queryString, and performSearch
 * scrolls the list to the matching entry of the subclass's index and may reveal an online lookup
 * button. Subclasses supply the index to search and updateQuery, which refreshes the list. The
 * fragment observes the database from view creation until onDestroy, refreshing at once when
 * visible and on the next resume otherwise. The query survives recreation through the saved
 * instance state and is restored before the search box is filled.
 */
package com.talravio.android.dictionary.activities.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.OnlineLookupScreen;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.activities.util.VisualUtils;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.DatabaseObserver;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.PlatformUtil;

/*
 * Base fragment for any fragments that lookup the database (word list).
 */
public abstract class BaseLookupAwareListFragment extends BaseListFragment implements DatabaseObserver {

	private static final String STATE_KEY_QUERY = "query";
	private static final String TAG = BaseLookupAwareListFragment.class.getSimpleName();

	private ImageButton onlineLookupIcon;
	private EditText searchQuery;
	/**
	 * Current search text, kept non-null: onViewCreated restores it or defaults it to "", and
	 * performSearch relies on that for length and endsWith.
	 */
	protected String queryString = "";
	/**
	 * Starts true so the first onResume fills the list; databaseUpdated sets it again when an
	 * update arrives while the fragment is not visible.
	 */
	private boolean updateQueryOnResume = true;
	private boolean searchingEnabled = false;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		handler = new Handler(activity.getMainLooper());
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);

		// Registered as a database observer here and removed again in onDestroy.
		getDatabase().addObserver(this);

		if (savedInstanceState != null) {
			queryString = savedInstanceState.getString(STATE_KEY_QUERY);
		}
		// getString returns null when the key is absent, so the query falls back to the empty
		// string.
		if (queryString == null) {
			queryString = "";
		}

		onlineLookupIcon = (ImageButton)rootView.findViewById(R.id.online_lookup_icon);
		if (onlineLookupIcon != null) {
			// Hidden until performSearch decides an online lookup is worth offering.
			onlineLookupIcon.setVisibility(View.GONE);
			onlineLookupIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					performOnlineLookup();
				}
			});
		}

		searchQuery = (EditText)rootView.findViewById(R.id.search_query);
		if (searchQuery != null) {
			VisualUtils.addClearButton(getActivity(), searchQuery);
			searchQuery.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String text = s.toString();
					// Special sequences typed into the box are handled by MainMenu and not
					// searched; clearing the box re-enters this watcher with the empty text.
					if (MainMenu.interpretSpecialSequence(getActivity(), text)) {
						searchQuery.setText(""); // empty the searchbox
						return;
					}
					queryString = text;
					performSearch();
				}
			});
			// Set after the watcher is attached, so a restored query immediately runs a search and
			// scrolls the list.
			searchQuery.setText(queryString);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		searchingEnabled = true;
		if (updateQueryOnResume) { // data structures may have changed while the fragment was paused
			updateQueryOnResume = false;
			updateQuery();
		}
	}

	@Override
	public void onPause() {
		searchingEnabled = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		getDatabase().removeObserver(this);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	protected abstract Bucket getIndex(); // for searching

	protected Bucket getFullIndex() { // for searching whole database instead
		return null;
	}

	protected boolean isFullIndexDifferentFromActiveIndex() {
		return getDatabase().isFree();
	}

	protected void performSearch() {
		if (getActivity() == null) {
			return; // too early, the screen is not initialized
		}
		Bucket activeIndex = getIndex();

		long now = System.currentTimeMillis();

		// Perform the "local" search (ie search among the headwords or conjugations of the current type)
		int pos = queryString.length() == 0 ? 0 : activeIndex.indexOfWord(queryString);
		// An empty query scrolls to the top; otherwise the list jumps to the position that
		// indexOfWord reports for the query.
		getListView().setSelectionFromTop(pos, 0);

		boolean eligibleForOnlineLookup = isEligibleForOnlineLookup();
		// Example: "maison " with a trailing space shows the button even when the index holds an
		// exact match, provided the query is eligible.
		boolean endsWithSpace = queryString.endsWith(" ");
		// a trailing space forces the online lookup
		boolean forceOnlineLookup = eligibleForOnlineLookup && endsWithSpace;
		// Returns false unless overridden; a subclass that returns true needs online_lookup_icon
		// in its layout, because the icon is used here without a null check.
		if (isOnlineLookupSupportedByScreenLayout()) {
			// Should the online lookup button be shown?
			boolean show = eligibleForOnlineLookup	&& (forceOnlineLookup || !isExactMatchFound(activeIndex, queryString, pos)) &&
            // disable online lookup for Japanese
							!"fr".equals("ja");
			// Show the online search button if needed.
			if (show) {
				onlineLookupIcon.setVisibility(View.VISIBLE);
			} else {
				onlineLookupIcon.setVisibility(View.GONE);
			}
		}

		long took = System.currentTimeMillis() - now;
		Log.i(TAG, "performSearch() took " + took + " ms");

	}

	/**
	 * A negative position means no match; otherwise only the entry at pos is compared with the
	 * query.
	 */
	private boolean isExactMatchFound(Bucket activeIndex, String q, int pos) {
		boolean isExactMatchFound;
		if (pos < 0) {
			isExactMatchFound = false;
		} else {
			Log.i(TAG, "isExactMatchFound: pos=" + pos + ", q=" + q);
			Article current = activeIndex.wordAtIndex(pos);
			isExactMatchFound = current.isExactMatchForQuery(q);
		}
		return isExactMatchFound;
	}

	private boolean isEligibleForOnlineLookup() {
		// Requires the model to allow online lookups and the normalized query to be longer than
		// one character, so a query that normalizes to a single letter does not qualify.
		return getRootModel().isEligibleForOnlineLookup() &&	PlatformUtil.normalize(queryString, null).length() > 1;
	}

	protected boolean isOnlineLookupSupportedByScreenLayout() {
		return false;
	}

	protected void performOnlineLookup() {
		Intent i = new Intent(getActivity(), OnlineLookupScreen.class);
		// Trimmed, so the trailing space used to force the lookup is not sent as part of the word.
		i.putExtra("word", queryString.trim());
		startActivity(i);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onViewCreated when the view is recreated.
		outState.putString(STATE_KEY_QUERY, queryString);
	}

	protected abstract void updateQuery();

	@Override
	public void databaseUpdated() {
		// While hidden, the refresh is deferred to the next onResume instead of rebuilding a list
		// nobody sees.
		if (isVisible()) {
			updateQuery();
		} else {
			updateQueryOnResume = true;
		}
	}

	@Override
	public void userWordUpdated(IWord word) {
		// Only the stored query changes here; the search box shows it when the view is next
		// created.
		queryString = word.getWord();
	}

	public View getFieldToFocusOnShow() {
		if (searchQuery == null) {
			// Layouts without a search_query field fail here rather than returning null.
			throw new RuntimeException("No view to focus on.");
		}
		return searchQuery;
	}

}
