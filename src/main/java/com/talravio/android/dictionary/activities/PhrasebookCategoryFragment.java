/*
 * Shows the title and phrases of one phrasebook category, taking the category number from the
 * fragment arguments. Phrases are read from the database again in every onResume, so changes made
 * in the custom phrase editor appear on return. Only the custom phrases category gets row clicks
 * that open the editor and a menu item for adding a phrase. Users without an active subscription
 * see a footer that opens the subscription screen.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.android.dictionary.adapters.PhraseListViewAdapter;
import com.talravio.dictionary.model.database.PhrasebookItem;
import com.belrelix.util.android.NavigationRequest;

import java.util.Arrays;
import java.util.List;

public class PhrasebookCategoryFragment extends BaseFragment {

    /**
     * Category index into the database; it stays 0 when the fragment has no arguments.
     */
    int category;

    private TextView nameView;

    private ListView phraseListView;

    List<PhrasebookItem> phrases;

    /**
     * Builds a request that pairs this fragment with the activity that hosts it and passes the
     * category under the same "category" key that onCreateView reads.
     */
    public static NavigationRequest request(int category) {
        return new NavigationRequest(PhrasebookCategoryFragment.class, PhrasebookCategoryScreen.class)
                .withInt("category",category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phrasebook_category, container, false);

        nameView = (TextView)view.findViewById(R.id.name);
        phraseListView = (ListView)view.findViewById(R.id.phrase_list);

        if ( getArguments() != null ) {
            category = getArguments().getInt("category");
        }
        String categoryTitle = getDatabase().phrasebookCategoryTitle(category);
        nameView.setText(categoryTitle);

        // Only the custom phrases category has an options menu, so the add item appears for that
        // category alone.
        setHasOptionsMenu(isCustomPhrasesCategory());

        return view;
    }

    /**
     * True when the shown category is the database's own custom phrases category.
     */
    public boolean isCustomPhrasesCategory() {
        return category == getDatabase().myPhrasesCategoryIndex();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume so phrases added or edited in another screen are shown.
        PhrasebookItem[] phrases = getDatabase().phrasebookCategoryItems(category);
        this.phrases = Arrays.asList(phrases);
        PhraseListViewAdapter adapter = new PhraseListViewAdapter(getContext(),this.phrases);
        if ( isCustomPhrasesCategory() ) {
            // Rows open the editor with the phrase's item index, but only in the custom category;
            // other categories keep the adapter's default behaviour.
            adapter.setOnPhraseListClickListener(
                    new PhraseListViewAdapter.OnPhraseListClickListener() {
                public void onRowClick(PhrasebookItem item) {
                    startActivity(CustomPhraseEditorScreen.intent(getActivity(), item.getItemIndex()));
                }
            });
        }
        phraseListView.setAdapter(adapter);

        // Test subscription for paid version
        if ( ! getRootModel().getCloud().isSubscriptionActive() && phraseListView.getFooterViewsCount() == 0 ) {
            // The footViewsCount check stops a new footer from being added on every resume, since
            // the list view is reused across resumes.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View footer = inflater.inflate(R.layout.footer_phrasesbook_category, null, false);
            phraseListView.addFooterView(footer);
            footer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),CloudSubscriptionScreen.class);
                    startActivity(intent);
                }
            });
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.my_phrases_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done;
        switch (item.getItemId()) {
            case R.id.add_custom_phrase:
                // An index of -1 is passed to the editor to create a new phrase rather than edit
                // one.
                startActivity(CustomPhraseEditorScreen.intent(getActivity(),-1));
                done = true;
                break;
            default:
                done = super.onOptionsItemSelected(item);
                break;
        }
        return done;
    }
}
