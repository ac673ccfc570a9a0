/*
 * Hosts the app's main screen, a navigation drawer with six master fragments and, on layouts that
 * have a detail_frame, a side detail pane. selectItem puts the chosen master fragment into
 * content_frame and the detail pane's first fragment into detail_frame. updatePaneLayout then sets
 * the title from the drawer entry and hides the pane when it holds nothing. onResume shows entry 0
 * if no master is present, refreshes the layout and, until the user has opened the drawer once,
 * opens it for them. programmaticDrawerOpeningTime lets the drawer callback tell that automatic
 * opening apart from the user's, and only the user's opening is stored in preferences. Activity
 * results are posted on the EventBus before the default handling.
 */
package com.talravio.android.dictionary.activities.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.ILookupWordFragmentHost;
import com.talravio.android.dictionary.activities.util.ActivityTracker;
import com.talravio.android.dictionary.activities.util.AdArea;
import com.talravio.android.dictionary.activities.util.AdManager;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.talravio.dictionary.billing.util.ActivityResultEvent;
import com.talravio.dictionary.model.platform.Versions;
import com.belrelix.util.android.DialogUtil;
import com.belrelix.util.android.IMasterDetailActivity;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;

import de.greenrobot.event.EventBus;

public class MainActivity extends AppCompatActivity implements IMasterDetailActivity, ILookupWordFragmentHost {
    /**
     * Request code for purchase flows; its results arrive in onActivityResult and are posted on
     * the EventBus like any other result.
     */
    public static final int RC_PURCHASE = 10002;
    private static final String TAG = MainActivity.class.getSimpleName();

    private DictionaryModel rootModel;
    private LinearLayout mainLayout;
    private ViewGroup detailPane;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerItem[] drawerItems;
    private AdManager adManager;
    private SharedPreferences preferences;
    /**
     * Set once the introductory drawer opening has been scheduled, or when the activity is
     * restored from saved state, so onResume does not schedule it again.
     */
    private boolean introductoryOpenDrawerPerformed;
    /**
     * Wall-clock milliseconds of the last programmatic openDrawer call; 0 means the drawer has
     * never been opened that way.
     */
    private long programmaticDrawerOpeningTime;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_main);
        // we want the volume to control tts voice volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The shared model is handed to every master fragment in selectItem and supplies the TTS
        // driver for playTts.
        rootModel = DictionaryModel.instance(this);
        adManager = new AdManager(this, AdArea.GENERAL);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        detailPane = (ViewGroup) findViewById(R.id.detail_frame);

        // A layout without detail_frame is single-pane and is locked to portrait.
        if (!isDetailPaneAvailable()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        drawerList = (ListView) findViewById(R.id.left_drawer);
        // Array index, drawer list position and the selectItem argument all match, and entry 0 is
        // shown first. Each fragment instance is created once and reused.
        drawerItems = new DrawerItem[]{
                new DrawerItem(this, 0, R.string.tab_lookup, R.drawable.ic_book, new LookupFragment()),
                new DrawerItem(this, 1, R.string.tab_phrases, R.drawable.ic_question_answer, new PhrasebookCategoriesFragment()),
                new DrawerItem(this, 2, R.string.tab_conjugate, R.drawable.ic_view_list, new ConjugateFragment()),
                new DrawerItem(this, 3, R.string.tab_quiz, R.drawable.ic_school, new QuizFragment()),
                new DrawerItem(this, 4, R.string.tab_flashcards, R.drawable.ic_view_carousel, new FlashcardFragment()),
                new DrawerItem(this, 5, R.string.tab_translate, R.drawable.ic_translate, new TranslateFragment()),
        };

        // Binds each entry's title and icon into drawer_list_item, reusing convertView when the
        // list recycles a row.
        drawerList.setAdapter(new ArrayAdapter<DrawerItem>(this, R.layout.drawer_list_item, drawerItems) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final View view;
                if (convertView == null) {
                    view = getLayoutInflater().inflate(R.layout.drawer_list_item, parent, false);
                } else {
                    view = convertView;
                }
                final TextView textView = (TextView) view.findViewById(android.R.id.text1);
                ImageView imageView = (ImageView) view.findViewById(android.R.id.icon1);
                final DrawerItem item = getItem(position);
                textView.setText(item.getTitle());
                imageView.setImageDrawable(item.getIcon());
                return view;
            }
        });
        drawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
                // A tap in the drawer counts as a USER navigation, unlike the AUTOMATIC selection
                // made at start.
                selectItem(position, NavigationType.USER);
            }
        });
        // Single choice lets setItemChecked in selectItem highlight exactly one entry.
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // When Back undoes a selectItem or detail transaction, this refreshes the title and detail
        // pane visibility to match the restored fragments.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updatePaneLayout();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the proper interactions
        // between the sliding drawer and the action bar app icon
        drawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                drawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */) {
            @Override
            public void onDrawerClosed(final View view) {
                Log.i(TAG, "onDrawerClosed");
                // Invalidating makes the activity and fragments re-run onPrepareOptionsMenu with
                // the drawer's new state.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(final View drawerView) {
                // Example: if the intro stored 10000 and this runs at 10400, 400 <= 1000 counts as
                // programmatic; an opening at 12000 counts as the user's and stores the
                // preference.
                long now = System.currentTimeMillis();
                // An opening within a second of the programmatic openDrawer call is not counted as the user's
                if (programmaticDrawerOpeningTime != 0 && now - programmaticDrawerOpeningTime <= 1000) {
                    Log.i(TAG, "onDrawerOpened (programmatically)");
                } else {
                    Log.i(TAG, "onDrawerOpened (caused by the user)");
                    userHasOpenedDrawer();
                }
                // Clears focus in the master fragment's view whenever the drawer opens.
                workaroundFor60309();
                supportInvalidateOptionsMenu();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        // The ad manager attaches its views to mainLayout.
        adManager.initialize(mainLayout);

        // A restored instance skips the intro, so recreating the activity does not open the drawer
        // again.
        if (savedInstanceState != null) {
            introductoryOpenDrawerPerformed = true;
        }
    }

    void userHasOpenedDrawer() {
        // commit() writes synchronously; once set, introduceUserToDrawer never opens the drawer
        // again, across launches too.
        preferences.edit().putBoolean("user_knows_how_to_open_drawer", true).commit();
    }

    private void workaroundFor60309() {
        // clear the focus in the master fragment's view while the drawer is open
        Fragment masterFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (masterFragment != null) {
            View masterFragmentView = masterFragment.getView();
            if (masterFragmentView != null) {
                masterFragmentView.clearFocus();
            }
        }
    }

    @Override
    protected void onResume() {
        // The tracker is told of the resume before super.onResume and of the pause after
        // super.onPause.
        ActivityTracker.resumed(this);
        super.onResume();
        adManager.onResume();
        // The master fragment must exist before updatePaneLayout reads content_frame to set the
        // title and the pane visibility.
        showInitialMasterFragment();
        updatePaneLayout();
        introduceUserToDrawer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.paused(this);
        adManager.onPause();
    }

    @Override
    protected void onDestroy() {
        adManager.dispose();
        super.onDestroy();
    }

    private void introduceUserToDrawer() {
        // The flag is set before posting, so a second onResume within the 100 ms delay does not
        // queue another opening.
        if (!introductoryOpenDrawerPerformed &&
                !preferences.getBoolean("user_knows_how_to_open_drawer", false)) {
            introductoryOpenDrawerPerformed = true;
            drawerList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "Intro openDrawer: start");
                    // The time is recorded just before openDrawer so onDrawerOpened can compare
                    // against it.
                    programmaticDrawerOpeningTime = System.currentTimeMillis();
                    drawerLayout.openDrawer(Gravity.LEFT);
                    Log.i(TAG, "Intro openDrawer: done");
                }
            }, 100);
        }
    }

    private void showInitialMasterFragment() {
        Fragment masterFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Only an empty content_frame triggers entry 0; after recreation the fragment manager
        // restores the previous master, so the user's choice is kept.
        if (masterFragment == null) {
            selectItem(0, NavigationType.AUTOMATIC);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticUtils.onStart(this);
        // When What's New is due it is marked read and shown; otherwise a one-time alert keyed
        // "premium_teaser_alert_done" shows the teaser, with {APPNAME} replaced by the app name,
        // and its action opens the subscription screen with source "Premium_Teaser".
        if (!new Preferences(this).needsToShowWhatsNew()) {
            final String message = getString(R.string.premium_teaser_alert_text)
                    .replace("{APPNAME}", getString(R.string.app_general_name));
            DialogUtil.displayOneTimeAlert(this, "premium_teaser_alert_done",
                    message,
                    new Runnable() {
                        @Override
                        public void run() {
                            MainMenu.showSubscriptionScreen(MainActivity.this, "Premium_Teaser");
                        }
                    }
            );
        } else {
            new Preferences(this).didReadWhatsNew();
            MainMenu.showWhatsNewScreen(this, null);
        }
        // The background is reapplied from the theme attribute on every start.
        findViewById(R.id.mainLayout).setBackgroundColor(
                Preferences.getColorForAttribute(this, R.attr.webview_screen_background));
    }

    @Override
    protected void onStop() {
        AnalyticUtils.onStop(this);
        super.onStop();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    protected void selectItem(final int position, final NavigationType navigationType) {
        // The position must be 0 to 5, the drawerItems range; the same fragment instance is reused
        // on each selection.
        DrawerItem drawerItem = drawerItems[position];
        Fragment masterFragment = drawerItem.getFragment();
        ((IMasterFragment) masterFragment).initialize(rootModel);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, masterFragment);
        // Only a two-pane layout fills detail_frame; a null request gets EmptyFragment, which
        // updatePaneLayout treats as empty and hides.
        if (detailPane != null) {
            NavigationRequest navigationRequest = ((IMasterFragment) masterFragment).createInitialDetailNavigationRequest();
            if (navigationRequest != null) {
                transaction.replace(R.id.detail_frame, navigationRequest.createFragment());
            } else {
                transaction.replace(R.id.detail_frame, new EmptyFragment());
            }
        }
        // Whether Back can undo this switch depends on the navigation type, so the initial
        // AUTOMATIC selection can be kept off the back stack.
        if (navigationType.shouldAddToBackStack()) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // Running the transaction now lets updatePaneLayout and getFieldToFocusOnShow see the new
        // fragments and their views, not the old ones.
        getSupportFragmentManager().executePendingTransactions();
        updatePaneLayout();

        View fieldToFocusOnShow = ((IMasterFragment) masterFragment).getFieldToFocusOnShow();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // A master with a field to focus gets the soft keyboard; any other master hides it.
        if (fieldToFocusOnShow != null) {
            fieldToFocusOnShow.requestFocus();
            imm.showSoftInput(fieldToFocusOnShow, 0);
        } else {
            imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
        }

        // Ads are redrawn with the selected master's AdInfo.
        adManager.redrawWithParameters(((IMasterFragment) masterFragment).getAdInfo());

        drawerList.setItemChecked(position, true);
        // Highlights the chosen entry and closes the drawer.
        drawerLayout.closeDrawer(drawerList);
    }

    DrawerItem findDrawerItemByFragment(Fragment fragment) {
        // Linear scan over the six entries; returns null when no entry's fragment class matches.
        for (DrawerItem drawerItem : drawerItems) {
            // Compares by class, because after recreation the fragment manager restores other
            // instances than the ones the array holds.
            if (drawerItem.getFragment().getClass() == fragment.getClass()) {
                return drawerItem;
            }
        }
        return null;
    }

    void updatePaneLayout() {
        Fragment masterFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (masterFragment != null) {
            DrawerItem drawerItem = findDrawerItemByFragment(masterFragment);
            if (drawerItem != null) {
                setTitle(drawerItem.getTitle());
            }
            Log.i(TAG, "masterFragment = " + masterFragment.getClass().getName());
        }

        if (detailPane != null) {
            Fragment detailFragment = getSupportFragmentManager().findFragmentById(R.id.detail_frame);
            // The pane is visible only for a real detail fragment; both an empty frame and
            // EmptyFragment hide it.
            if (detailFragment != null && !(detailFragment instanceof EmptyFragment)) {
                Log.i(TAG, "detailFragment = " + detailFragment.getClass().getName());
                detailPane.setVisibility(View.VISIBLE);
            } else {
                Log.i(TAG, "detailFragment = null");
                detailPane.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        Log.i("MainActivity", "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        Log.i("MainActivity", "onPrepareOptionsMenu");
        MenuItem menuItem = menu.findItem(R.id.menu_item_subscription);
        // The subscription item is shown only when Versions reports that premium features are
        // available.
        menuItem.setVisible(Versions.arePremiumFeaturesAvailable());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Short-circuit order: the toggle first consumes the home icon to open or close the
        // drawer, then MainMenu handles its ids, and only then the default handling runs.
        return drawerToggle.onOptionsItemSelected(item) ||
                MainMenu.handle(this, item.getItemId()) ||
                super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isDetailPaneAvailable() {
        return detailPane != null;
    }

    @Override
    public void showFragmentInDetailPane(final Fragment fragment, final NavigationType navigationType) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Unlike selectItem, the commit here is asynchronous and updatePaneLayout is not called
        // directly; the back-stack listener calls it only when the transaction goes onto the back
        // stack.
        transaction.replace(R.id.detail_frame, fragment);
        if (navigationType.shouldAddToBackStack()) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.i("Cloud", "MainActivity::onActivityResult requestCode=" + requestCode);
        ActivityResultEvent result = new ActivityResultEvent(requestCode, resultCode, data);
        // Every subscriber receives the result and one may mark it handled; otherwise it falls
        // through to the default, which can deliver it to fragments.
        EventBus.getDefault().post(result);
        if (!result.isHandled()) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void playTts(final View view) {
        // The clicked view's tag must hold a TextToSpeechRequest, otherwise the cast throws.
        TextToSpeechRequest request = (TextToSpeechRequest) view.getTag();
        rootModel.getTextToSpeechDriver().play(request);
    }

    public void preloadInterstitialAd() {
        // won't implement this for now.
    }

    public void showInterstitialAd(final InterstitialResultListener callback) {
        // Delegates to the ad manager, passing this activity along with the callback.
        adManager.showInterstitialAd(callback, this);
    }

    @Override
    public void dismissLookupWordFragment() {
        // don't do anything
    }
}
