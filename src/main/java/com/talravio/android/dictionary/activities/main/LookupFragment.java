/*
 * Shows the dictionary's translation index as a searchable list and opens the tapped word in the
 * detail area. Each time the query changes, updateQuery builds a new adapter over getIndex() and
 * then runs the search. A list position is turned into a navigation request by looking the word up
 * in the same index, and the host activity uses position 0 of that index to fill its detail pane
 * at start. The options menu adds history, favorites, add-word, export and sync actions on top of
 * the host's menu.
 */
package com.talravio.android.dictionary.activities.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.DictionaryIndexAdapter;
import com.talravio.android.dictionary.activities.FavoritesScreen;
import com.talravio.android.dictionary.activities.HistoryScreen;
import com.talravio.android.dictionary.activities.LookupWordFragment;
import com.talravio.android.dictionary.activities.SimpleAddWordEditorScreen;
import com.talravio.android.dictionary.activities.base.BaseLookupAwareListFragment;
import com.talravio.android.dictionary.activities.util.AdInfo;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.HistoryType;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;

public class LookupFragment extends BaseLookupAwareListFragment implements IMasterFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.dictionary, container, false);
        // Without this flag the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // called, so none of the lookup_menu items would appear.
        setHasOptionsMenu(true);
        return layout;
    }

    private void openHistory() {
        startActivity(HistoryScreen.intent(getActivity(), HistoryType.TRANSLATION));
    }

    private void openFavorites() {
        startActivity(FavoritesScreen.intent(getActivity()));
    }

    @Override
    protected void updateQuery() {
        // A fresh adapter is set over the current index before performSearch runs, so the search
        // works against the list that is actually shown.
        setListAdapter(new DictionaryIndexAdapter(getActivity(), getDatabase(), getIndex()));
        performSearch();
    }

    @Override
    protected Bucket getIndex() {
        // Both the adapter and getItemNavigationRequest read this bucket, so a list position and
        // wordAtIndex(position) point at the same entry.
        return getDatabase().getTranslationIndex();
    }

    @Override
    protected Bucket getFullIndex() {
        return getDatabase().getFullTranslationIndex();
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // The analytics event is logged before navigation, so it is recorded even if opening the
        // word fails.
        AnalyticUtils.event(getActivity(), "Dictionary_View");
        // USER_WITHIN_SCREEN marks the move as a user action inside this screen rather than a
        // drawer switch.
        LayoutUtil.navigateToDetailFragment(this, getItemNavigationRequest(position), NavigationType.USER_WITHIN_SCREEN);
    }

    private NavigationRequest getItemNavigationRequest(final int position) {
        // The position is resolved against getIndex() at call time, so it must be within that
        // bucket's range.
        return LookupWordFragment.request(getIndex().wordAtIndex(position));
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        Log.i("LookupFragment", "onCreateOptionsMenu");
        // Super runs first and lookup_menu is then inflated into the same menu, so these items are
        // added after the ones already present.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.lookup_menu, menu);

        if ("fr".equals("ja")) {
            MenuItem addWord = menu.findItem(R.id.lookup_add_word);
            MenuItem exportData = menu.findItem(R.id.action_export_user_data);
            addWord.setVisible(false);
            exportData.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each handled item returns true to consume the click; any other id falls through to the
        // base fragment.
        switch (item.getItemId()) {
            case R.id.action_history:
                openHistory();
                return true;
            case R.id.action_favorite:
                openFavorites();
                return true;
            case R.id.lookup_add_word:
                addWord();
                return true;
            case R.id.action_export_user_data:
                MainMenu.exportUserData(getActivity());
                return true;
            case R.id.action_sync:
                // The "Menu" string is passed to startManualSync as the source of the request.
                MainMenu.startManualSync(getActivity(), "Menu");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if ("fr".equals("ja")) {
            menu.findItem(R.id.action_sync).setVisible(false);
        } else {
            // Runs each time the menu is prepared, for example after the activity calls
            // supportInvalidateOptionsMenu when the drawer opens or closes, so sync visibility
            // follows the current canStartManualSync answer.
            menu.findItem(R.id.action_sync).setVisible(MainMenu.canStartManualSync(getActivity()));
        }
    }

    private void addWord() {
        startActivity(SimpleAddWordEditorScreen.intent(getActivity()));
    }

    @Override
    public NavigationRequest createInitialDetailNavigationRequest() {
        // Position 0 means a two-pane layout opens with the first word of the translation index;
        // MainActivity.selectItem puts this request into the detail frame.
        return getItemNavigationRequest(0);
    }

    @Override
    public AdInfo getAdInfo() {
        // A default AdInfo; MainActivity passes it to adManager.redrawWithParameters when this
        // fragment is selected.
        return new AdInfo();
    }

    @Override
    protected boolean isOnlineLookupSupportedByScreenLayout() {
        return true;
    }
}
