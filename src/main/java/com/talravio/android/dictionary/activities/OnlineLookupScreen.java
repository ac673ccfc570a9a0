/*
 * Shows online lookup pages for one word, with one swipeable page and one action-bar tab per
 * source. onCreate records the lookup and calls startLoading, which switches to LOADING and runs
 * OnlineLookupLoadInfoTask with this screen as its delegate. The task answers through
 * sourcesLoaded, which builds the pager and tabs, or through sourceLoadFailed, which shows the
 * error overlay and turns on the retry menu item. Tabs and pager keep each other in sync, and the
 * chosen source id is saved to shared preferences so the next lookup opens on the same source.
 */
package com.talravio.android.dictionary.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseActivity;
import com.talravio.android.dictionary.model.WordViewsTracker;

import java.util.List;

public class OnlineLookupScreen extends BaseActivity
        implements
        ViewPager.OnPageChangeListener,
        ActionBar.TabListener,
        OnlineLookupLoadInfoTask.Delegate {

    public static final String TAG = OnlineLookupScreen.class.getSimpleName();

    public static final String ARG_WORD = "word";

    /**
     * Sources from the latest successful load; null until sourcesLoaded runs, which onTabSelected
     * checks for.
     */
    private List<OnlineLookupSource> sources;

    private ViewPager viewPager;

    private ViewGroup loadingOverlay;

    private ViewGroup errorOverlay;

    /**
     * Builds one page fragment per source, in list order, so page positions match tab positions.
     */
    static class OnlineLookupPagesAdapter extends FragmentStatePagerAdapter {

        private final List<OnlineLookupSource> sources;

        public OnlineLookupPagesAdapter(FragmentManager fm, List<OnlineLookupSource> sources) {
            super(fm);
            this.sources = sources;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter may drop off-screen fragments and call getItem again, so
            // each call builds a new fragment from the source's url.
            OnlineLookupSourcePageFragment fragment = new OnlineLookupSourcePageFragment();
            OnlineLookupSource source = sources.get(position);
            Bundle args  = new Bundle();
            args.putString("url", source.getUrl());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return sources.size();
        }
    }

    enum State {
        NORMAL,
        LOADING,
        ERROR
    }

    /**
     * Current screen mode, set only through setState so the views and retry item stay in step with
     * it.
     */
    private State state;

    private String word;

    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_lookup_screen);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        word = getIntent().getStringExtra(ARG_WORD);

        // The paid flag passed to the tracker comes from the cloud subscription status.
        boolean isPaid = false;
        if ( ! isPaid ) {
            isPaid = getRootModel().getCloud().isSubscriptionActive();
        }
        WordViewsTracker.trackWordOnlineLookup(this, word, getDatabase().getForeignLanguage().getShortName(), isPaid);

        viewPager = (ViewPager) findViewById(R.id.pager);
        loadingOverlay = (ViewGroup) findViewById(R.id.loading_overlay);
        errorOverlay = (ViewGroup) findViewById(R.id.error_overlay);

        startLoading();

        adManager.initialize((LinearLayout) this.findViewById(R.id.mainLayout));
    }

    /**
     * Clearing preferredSourceInitialized first stops tab callbacks fired while tabs are built or
     * restored from overwriting the saved source.
     */
    private void startLoading() {
        setState(State.LOADING);
        preferredSourceInitialized = false;
        new OnlineLookupLoadInfoTask(this,word, this).execute();
    }

    @Override
    public void sourcesLoaded(List<OnlineLookupSource> sources) {
        // Called when loading succeeds; the adapter must be in place before tabs are added,
        // because selecting a tab moves the pager.
        viewPager.setAdapter(new OnlineLookupPagesAdapter(getSupportFragmentManager(), sources));
        initializeTabNavigation(sources);
        setState(State.NORMAL);
    }

    @Override
    public void sourceLoadFailed() {
        setState(State.ERROR);
    }

    ///////////////////////////////////////////////////////////////////////
    //
    //  Tabs navigation support
    //
    ///////////////////////////////////////////////////////////////////////

    private void initializeTabNavigation(List<OnlineLookupSource> sources) {
        // Kept so onTabSelected can map a tab position back to a source id.
        this.sources = sources;
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        for (OnlineLookupSource source : sources) {
            ActionBar.Tab tab =
                    actionBar.newTab()
                            .setText(source.getLabel())
                            .setTabListener(this);

            actionBar.addTab(tab);
        }
        // Restores the last chosen source; an id that matches no source gives index -1 and the
        // pager stays on its current page.
        String sourceId = getPreferredSourceId();
        Log.i(TAG,"online_lookup_source_id is " + sourceId);
        if ( sourceId != null ) {
            int index = findSourceIndex(sources, sourceId);
            Log.i(TAG,"online_lookup_source_id index = " + index);
            if ( index >= 0 ) {
                viewPager.setCurrentItem(index);
                actionBar.setSelectedNavigationItem(index);
            }
        }
        // From here on, tab selections count as user choices and are saved; the page listener is
        // attached only after the tabs exist.
        preferredSourceInitialized = true;
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        int index = tab.getPosition();
        viewPager.setCurrentItem(index);
        // Saves the choice only after setup, and only when the tab position is within the source
        // list.
        if ( preferredSourceInitialized && sources != null && index < sources.size() ) {
            setPreferredSourceId(sources.get(index).getId());
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab in step when the user swipes; selecting the tab calls onTabSelected, which
        // also saves the source. The tab-count check skips this when no tabs exist.
        if ( getSupportActionBar().getTabCount() != 0 ) {
            getSupportActionBar().setSelectedNavigationItem(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    ///////////////////////////////////////////////////////////////////////
    //
    //  Menu
    //
    ///////////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.online_lookup_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // setState calls invalidateOptionsMenu, so this runs on every state change and shows retry
        // only in the ERROR state.
        MenuItem retryItem = menu.findItem(R.id.retry);
        if ( retryItem != null ) {
            retryItem.setVisible(canRetry()).setEnabled(canRetry());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Retry restarts loading only from the error state; the item is still passed on to the
        // superclass.
        if (item.getItemId() == R.id.retry && canRetry()) {
            startLoading();
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean canRetry() {
        return state == State.ERROR;
    }

    ///////////////////////////////////////////////////////////////////////
    //
    //  Side functions
    //
    ///////////////////////////////////////////////////////////////////////

    void setState(State state) {
        Log.i(TAG,"State is now " + state);
        this.state = state;
        // The pager is made INVISIBLE, not GONE, so it keeps its layout while an overlay covers
        // the screen.
        viewPager.setVisibility(state == State.NORMAL ? View.VISIBLE : View.INVISIBLE);
        loadingOverlay.setVisibility(state == State.LOADING ? View.VISIBLE : View.GONE);
        errorOverlay.setVisibility(state == State.ERROR ? View.VISIBLE : View.GONE);

        invalidateOptionsMenu();
    }

    /**
     * Linear search returning the first source whose id equals sourceId, or -1; for ids [a, b, c]
     * and "b" it returns 1.
     */
    private int findSourceIndex(List<OnlineLookupSource> sources, String sourceId) {
        int index = 0;
        for (OnlineLookupSource source : sources) {
            if ( source.getId().equals(sourceId) ) {
                return index;
            }
            index ++;
        }
        return -1;
    }

    /**
     * False while tabs are being built; see startLoading and initializeTabNavigation.
     */
    private boolean preferredSourceInitialized;

    String getPreferredSourceId() {
        return preferences.getString("online_lookup_source_id", "");
    }

    void setPreferredSourceId(String sourceId) {
        Log.i(TAG,"online_lookup_source_id := " + sourceId);
        // commit writes the value at once, so the next screen opened reads the new source.
        preferences.edit().putString("online_lookup_source_id", sourceId).commit();
    }

    @Override
    protected void onStart() {
        // Analytics start and stop are paired with the activity's visible lifetime.
        super.onStart();
        AnalyticUtils.onStart(this);
    }

    @Override
    protected void onStop() {
        AnalyticUtils.onStop(this);
        super.onStop();
    }
}
