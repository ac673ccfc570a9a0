/*
 * Keeps the list scrolled to the typed search query and keeps that query when the activity is
 * recreated. onCreate reads the query back from saved state under "query", styles the search box,
 * attaches the text watcher and then sets the box's text. onSaveInstanceState stores the query
 * under the same key.
 */
package com.talravio.android.dictionary.activities.base;

import android.os.Bundle;
import android.widget.EditText;

import com.talravio.android.dictionary.activities.helpers.SearchBoxStyler;
import com.talravio.android.dictionary.fr.free.R;
import com.talravio.dictionary.core.index.WordIndex;

public abstract class BaseLookupAwareListActivity extends BaseListActivity
{
    protected String searchQuery = "";
    
    /**
     * An empty query scrolls to the top row. Otherwise the subclass's index finds the row, and the
     * row is placed flush with the list's top edge.
     */
    protected final void scrollToQuery() {
        int position = (searchQuery.length() == 0) ? 0 : 
            getWordIndex().findPosition(searchQuery,null,true);
        getListView().setSelectionFromTop( position, 0);
    }

    protected abstract WordIndex getWordIndex();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString("query");
        }
        // getString returns null when the key is absent. Falling back to "" keeps the length check
        // in scrollToQuery valid.
        if (searchQuery == null) {
            searchQuery = "";
        }
        EditText _searchView = (EditText) findViewById(R.id.search_query);
        if (_searchView !=null) {
            SearchBoxStyler.apply(this, _searchView);
            // The watcher is attached before setText, so the restored text passes through it as a
            // text change.
            _searchView.addTextChangedListener(new QueryTextWatcher(this));
            _searchView.setText(searchQuery);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("query", searchQuery);
    }


}
