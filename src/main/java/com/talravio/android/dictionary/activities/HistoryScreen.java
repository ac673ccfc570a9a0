/*
 * Shows either translation or conjugation history, chosen by an intent extra. intent() stores the
 * type's memento under "type", and onCreate restores the type from it, fetches that history index
 * and takes a single snapshot for the adapter. The snapshot is not refreshed on resume, so words
 * looked up later appear only when the activity is recreated. A tap opens the detail fragment
 * matching the history type, and the clear menu item empties the index and closes the screen.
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
import com.talravio.dictionary.model.database.HistoryIndex;
import com.talravio.dictionary.model.database.HistoryIndexSnapshot;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.IWord;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationType;

public class HistoryScreen extends BaseActivity {

    /** UI */
    ListView historyListView;
    TextView noResultsTextView;

    /** Model */

    private HistoryType historyType;
    private HistoryIndexSnapshot snapshot;
    private IWord[] entries;
    private HistoryIndex historyIndex;

    /**
     * Callers must launch the screen through this method; onCreate reads the type back from the
     * same "type" key.
     */
    public static Intent intent(Context context, HistoryType type) {
        final Intent i = new Intent(context, HistoryScreen.class); 
        i.putExtra("type", type.getMemento());
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.history);
        super.onCreate(savedInstanceState);
        findViewById(R.id.history_background).setBackgroundColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.webview_screen_background));

        historyType = HistoryType.fromMemento(getIntent().getStringExtra("type"));
        historyIndex = getDatabase().getHistoryIndex(historyType);
        // The snapshot is taken once here; the adapter and the click listener both use it, so
        // their positions stay aligned.
        snapshot = historyIndex.snapshot();

        historyListView = (ListView) findViewById(R.id.history_items);
        noResultsTextView = (TextView) findViewById(R.id.no_results);

        noResultsTextView.setBackgroundColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.webview_screen_background));
        noResultsTextView.setTextColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.no_results_color));
        
        final DictionaryIndexAdapter adapter = new DictionaryIndexAdapter(this, getDatabase(), snapshot);
        historyListView.setAdapter(adapter);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same snapshot the adapter renders, so the tapped row
                // and the opened word match.
                final IWord w = snapshot.wordAtIndex(position);
                if (historyType == HistoryType.TRANSLATION) {
                    LayoutUtil.navigateToDetailFragment(HistoryScreen.this, LookupWordFragment.request(w), NavigationType.USER);
                } else if (historyType == HistoryType.CONJUGATION) {
                    LayoutUtil.navigateToDetailFragment(HistoryScreen.this, ConjugationWordFragment.request(w), NavigationType.USER);
                } else {
                    // A history type other than TRANSLATION or CONJUGATION has no detail screen,
                    // and a tap on such a list throws AssertionError.
                    throw new AssertionError();
                }
            }
        });

        // The no-results text is shown only when the snapshot has no words.
        if (adapter.getCount() == 0) {
            noResultsTextView.setVisibility(View.VISIBLE);
        } else {
            noResultsTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticUtils.onStart(this);
    }

    @Override
    protected void onStop() {
        AnalyticUtils.onStop(this);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.history_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true, so the home and clear cases report the item as consumed; only unknown
        // items are delegated to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.history_clear:
                // Empties the whole history index of this type. The activity then finishes instead
                // of refreshing, because its snapshot still holds the cleared words.
                historyIndex.clear();
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
