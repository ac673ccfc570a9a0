/*
 * Conjugation tab: a searchable list over the database's conjugation index, built on the base
 * lookup fragment. updateQuery installs a DictionaryIndexAdapter over that index and re-runs the
 * search. getIndex returns the same index, so list positions line up with wordAtIndex when an item
 * is opened. Tapping an item, or asking for the initial detail, navigates to a
 * ConjugationWordFragment for that word. The options menu adds a history item that opens the
 * conjugation history screen.
 */
package com.talravio.android.dictionary.activities.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.ConjugationWordFragment;
import com.talravio.android.dictionary.activities.DictionaryIndexAdapter;
import com.talravio.android.dictionary.activities.HistoryScreen;
import com.talravio.android.dictionary.activities.base.BaseLookupAwareListFragment;
import com.talravio.android.dictionary.activities.util.AdInfo;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.HistoryType;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;

public class ConjugateFragment
		extends BaseLookupAwareListFragment
		implements IMasterFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dictionary, container, false);
		// Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
		setHasOptionsMenu(true);
		return view;
	}

	// Handle menu selections -----------------------------------------------

	private void openHistory() {
		startActivity(HistoryScreen.intent(getActivity(), HistoryType.CONJUGATION));
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticUtils.event(getActivity(), "Verbs_Tab");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected void updateQuery() {
		setListAdapter(new DictionaryIndexAdapter(getActivity(), getDatabase(), getDatabase()
				.getConjugationIndex()));
		// Re-running the search after the adapter is swapped keeps the list scrolled to the
		// current query.
		performSearch();
	}

	@Override
	protected Bucket getIndex() {
		return getDatabase().getConjugationIndex();
	}

	@Override
	protected Bucket getFullIndex() {
		// Replaces the base default of null with the full conjugation index.
		return getDatabase().getFullConjugationIndex();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		AnalyticUtils.event(getActivity(), "Verbs_View");
		LayoutUtil.navigateToDetailFragment(this, getItemNavigationRequest(position), NavigationType.USER_WITHIN_SCREEN);
	}

	private NavigationRequest getItemNavigationRequest(int position) {
		// Position is resolved against getIndex, the same index the adapter shows, so the opened
		// word matches the tapped row.
		return ConjugationWordFragment.request(getIndex().wordAtIndex(position));
	}

	@Override
	public NavigationRequest createInitialDetailNavigationRequest() {
		// The initial detail is the first entry, position 0, of the conjugation index.
		return getItemNavigationRequest(0);
	}

	@Override
	public AdInfo getAdInfo() {
		return new AdInfo();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.conjugation_tab_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed;
		switch (item.getItemId()) {
			case R.id.action_history:
				openHistory();
				processed = true;
				break;
			default:
				// Items this tab does not handle fall through to the base fragment.
				processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}
}
