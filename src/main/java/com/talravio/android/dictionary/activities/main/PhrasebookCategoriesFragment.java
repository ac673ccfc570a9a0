/*
 * Lists phrasebook categories or, once a search query is set, the phrases the database returns for
 * it, and opens a category in the detail pane when a row is tapped. performSearch stores the
 * result in searchItems, and updateQuery rebuilds the list adapter from it. So searchItems decides
 * both what the list shows and how a tapped position maps to a category. When a search gives no
 * rows, a counter kept in the activity's private preferences decides whether a dialog offers
 * another app.
 */
package com.talravio.android.dictionary.activities.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.PhrasebookCategoryFragment;
import com.talravio.android.dictionary.activities.base.BaseLookupAwareListFragment;
import com.talravio.android.dictionary.activities.util.AdInfo;
import com.talravio.android.dictionary.adapters.PhraseListViewAdapter;
import com.talravio.android.dictionary.adapters.PhrasebookCategoriesAdapter;
import com.talravio.android.dictionary.db.indexes.PhrasebookCategoriesCursor;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.PhrasebookItem;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;

import java.util.Arrays;
import java.util.List;

public class PhrasebookCategoriesFragment extends BaseLookupAwareListFragment implements IMasterFragment {

	/**
	 * Result of the last non-empty query, or null when no query is active. Null means the list
	 * shows categories, so list positions are category indexes.
	 */
	private PhrasebookItem[] searchItems;
	/**
	 * Set once an empty result has been counted and cleared by the next non-empty result, so a run
	 * of empty results counts as one empty search.
	 */
	private boolean emptySearch = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.phrasebook_categories, container, false);
		// Keeps this instance, and with it searchItems, across configuration changes.
		setRetainInstance(true);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticUtils.event(getActivity(), "Phrasebook_Tab");
	}

	@SuppressWarnings("deprecation")
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Fills the list at start; while searchItems is still null this shows the categories.
		updateQuery();
	}

	@Override
	protected void performSearch() {
		// The query is lower-cased before the lookup; a null or empty query clears the search
		// instead of running one.
		if (queryString != null && queryString.length() > 0)
			searchItems = getDatabase().phrasebookSearchFor(queryString.toLowerCase());
		else
			searchItems = null;
		updateQuery();
	}

    private void showPhraseMatesDialogIfNeeded() {
	    if (!emptySearch && queryString != null && queryString.length() > 0) {
            emptySearch = true;
	        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
	        int emptySearchNumber = prefs.getInt("empty_search_number", 0);
	        // Only counts 0 to 3 are acted on. Counts 0, 1 and 2 are just incremented. At 3 the
	        // dialog shows and the count becomes 4, after which nothing is shown or written again.
	        if (emptySearchNumber <= 3) {                                   // skipping dialog to display after 3 empty searches
                if (emptySearchNumber == 3) {
                    showPhraseMatesDialog();                                // displaying the PhraseMates dialog once
                }
                emptySearchNumber++;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("empty_search_number", emptySearchNumber);
                editor.commit();
            }
        }
    }

	@Override
	@SuppressWarnings("deprecation")
    protected void updateQuery() {
		// update list
        if (searchItems == null) {
			// Search not active or query is empty
			setListAdapter(new PhrasebookCategoriesAdapter(getActivity(), R.layout.phrasebook_categories_row,
															new PhrasebookCategoriesCursor(getDatabase()),
															PhrasebookCategoriesCursor.COLUMN_NAMES,
															new int[] { R.id.img, R.id.name }));
		} else {
			// Some search query
			List<PhrasebookItem> phrases = Arrays.asList(searchItems);
		    // We have got what the query returned - show it in the list
            setListAdapter(new PhraseListViewAdapter(getContext(), phrases));
		}

		// offer PhraseMates when a search finds nothing
		if (searchItems == null || searchItems.length == 0) {
            // Also reached when no search is active; the query check inside then skips counting
            // for an empty query.
            showPhraseMatesDialogIfNeeded();
        } else {
            emptySearch = false;
        }
	}

    private void showPhraseMatesDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Want more phrases?");
	    builder.setMessage("PhraseMates is an app we developed with millions of phrases in several languages.\n\n" +
                "Do you want to try PhraseMates for free?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Tries the store app through the market scheme and, if no activity handles
                    // it, opens the web page for the same listing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.belrelix.phrasemates")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.belrelix.phrasemates")));
                }
            }
        });
        AlertDialog dialog = builder.create();
        // Not cancelable, so the dialog closes only through its No or Yes button.
        dialog.setCancelable(false);
        dialog.show();
    }

	@Override
	protected Bucket getIndex() {
		return null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// During a search the tapped position indexes searchItems and is turned into that phrase's
		// category index; otherwise the position itself is the category.
		AnalyticUtils.event(getActivity(), "Phrasebook_ViewCategory");
		// A phrase found by the search opens its own category.
		LayoutUtil.navigateToDetailFragment(this, getItemNavigationRequest(searchItems == null ? position : searchItems[position].getCategoryIndex()), NavigationType.USER);
	}

	private NavigationRequest getItemNavigationRequest(int category) {
		// The category is passed straight through as the request index.
		return PhrasebookCategoryFragment.request(category);
	}

	@Override
	public NavigationRequest createInitialDetailNavigationRequest() {
		// The detail pane starts on category 0.
		return getItemNavigationRequest(0);
	}

	@Override
	public View getFieldToFocusOnShow() {
		return null;
	}

	@Override
	public AdInfo getAdInfo() {
		return new AdInfo();
	}
}
