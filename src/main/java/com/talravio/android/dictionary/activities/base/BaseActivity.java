/*
 * Base activity for the app's screens. onCreate applies the theme, looks up the DictionaryModel
 * and its Database, and creates an AdManager for the general area. The pause, resume and destroy
 * callbacks then drive that AdManager together with ActivityTracker. Options-menu selections go to
 * MainMenu first. hookWebView installs a client that intercepts custom-scheme links in a web view.
 */
package com.talravio.android.dictionary.activities.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talravio.android.dictionary.activities.util.ActivityTracker;
import com.talravio.android.dictionary.activities.util.AdArea;
import com.talravio.android.dictionary.activities.util.AdManager;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.AppRater;
import com.talravio.dictionary.model.database.Database;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    private Database database;

    protected AdManager adManager;

    private DictionaryModel rootModel;

    protected Database getDatabase() {
        return database;
    }

    protected DictionaryModel getRootModel() {
        return rootModel;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MainMenu gets the first chance; the framework handles only the items that MainMenu
        // returns false for.
        boolean res = MainMenu.handle(this, item.getItemId());
        if (!res) {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.paused(this);
        // adManager is created in onCreate, so these lifecycle calls depend on onCreate having run
        // first.
        adManager.onPause();
    }

    @Override
    protected void onResume() {
        // The tracker and the ads resume before super.onResume, the mirror image of onPause, where
        // they run after super.
        ActivityTracker.resumed(this);
        adManager.onResume();
        super.onResume();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // The chosen theme, before super makes the window; articles take their colors from it.
        Preferences.refreshThemeForContext(this);
        super.onCreate(savedInstanceState);
        rootModel = DictionaryModel.instance(this);
        this.database = rootModel.getDatabase();

        adManager = new AdManager(this, AdArea.GENERAL);
    }

    @Override
    public void onDestroy() {
        // The ads are disposed before super.onDestroy, while the activity is still intact.
        adManager.dispose();
        super.onDestroy();
    }

    protected void hookWebView(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the web view from loading the URL itself; only links that
                // match none of the handled schemes return false and load normally.
                boolean result = true;
                if (url.startsWith("say://")) {
                    // TTS
                } else if (url.startsWith("menu://") && getWebView() != null) {
                    openContextMenu(getWebView());
                } else if (url.startsWith("apprater://")) {
                    Log.d(TAG, "Handling AppRater URL: " + url);
                    if (url.equals("apprater://like")) {
                        new AppRater(BaseActivity.this).showPositiveFeedbackDialog();
                    } else if (url.equals("apprater://dislike")) {
                        new AppRater(BaseActivity.this).showNegativeFeedbackDialog();
                    }
                    updateReviewPromptSite();
                } else {
                    result = false;
                }
                return result;
            }
        });
    }

    // Hook for subclasses, called after an apprater:// link was handled.
    protected void updateReviewPromptSite() {

    }

    protected WebView getWebView() {
        return null;
    }

    protected Preferences getPreferences() {
        // Each call creates a new Preferences wrapper.
        return new Preferences(getBaseContext());
    }
}
