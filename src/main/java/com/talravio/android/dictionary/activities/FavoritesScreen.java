/*
 * Shows the user's favourite words in a list, reusing the history layout and the dictionary row
 * adapter. onCreate binds the views, applies theme colours and installs the click handler. The
 * list data is loaded in onResume, so it is rebuilt every time the screen comes back into view.
 * Tapping a row opens the lookup detail for the word at that position in the current snapshot.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseActivity;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.FavoritesIndexSnapshot;
import com.talravio.dictionary.model.database.IWord;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationType;

public class FavoritesScreen extends BaseActivity {

    /** UI */
    ListView favoritesListView;
    
    TextView noResultsTextView;
   
    /** Model */

    private FavoritesIndexSnapshot snapshot;
    /**
     * The raw favourites array that the current snapshot wraps; it is replaced on each refresh.
     */
    private IWord[] entries;

    public static Intent intent(Context context) {
        return new Intent(context, FavoritesScreen.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.history);
        super.onCreate(savedInstanceState);
        findViewById(R.id.history_background).setBackgroundColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.webview_screen_background));

        favoritesListView = (ListView) findViewById(R.id.history_items);
        noResultsTextView = (TextView) findViewById(R.id.no_results);

        noResultsTextView.setBackgroundColor(
                Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.webview_screen_background));
        noResultsTextView.setTextColor(
                Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.no_results_color));
        
        // The snapshot is read when the tap happens, not when the listener is made, so positions
        // map into the latest snapshot, which is also the one the current adapter shows.
        favoritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final IWord w = snapshot.wordAtIndex(position);
                LayoutUtil.navigateToDetailFragment(FavoritesScreen.this, LookupWordFragment.request(w), NavigationType.USER);
            }
        });
    }

    /**
     * Reads favourites from the user database, wraps them in a snapshot and installs a new
     * adapter, which replaces the old one. The no-results text is shown only when the new adapter
     * has zero rows.
     */
    private void updateFavoritesData() {
        entries = getDatabase().getUserDatabase().readFavorites();
        // The cast succeeds only if the array's runtime type is Article[] or a subtype; an IWord[]
        // that merely holds Articles would throw ClassCastException.
        snapshot = new FavoritesIndexSnapshot((Article[]) entries);
        final DictionaryIndexAdapter adapter = new DictionaryIndexAdapter(this, getDatabase(), snapshot);
        favoritesListView.setAdapter(adapter);
        if (adapter.getCount() == 0) {
            noResultsTextView.setVisibility(View.VISIBLE);
        } else {
            noResultsTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so favourites changed on another screen show up on return; it is
        // skipped while the list view has not been bound.
        if (favoritesListView!=null) {
            updateFavoritesData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticUtils.onStart(this);
    }

    @Override
    protected void onStop() {
        // Analytics are stopped before super.onStop, mirroring onStart, where they start after
        // super.onStart.
        AnalyticUtils.onStop(this);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.favorites_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Navigates up to the parent activity declared for this one and reports the item
                // as handled.
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
