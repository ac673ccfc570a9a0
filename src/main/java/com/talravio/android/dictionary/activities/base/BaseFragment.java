/*
 * Base fragment that takes the DictionaryModel from initialize or from its first attach, whichever
 * comes first, and uses it for the Database and the text-to-speech driver. speak checks the
 * driver's state and starts the engine if needed. It then either plays the text locally or shows a
 * toast explaining why it cannot. hookWebView routes custom-scheme links from web views to speech,
 * the context menu, the rating dialogs and subclass hooks. It also remembers the clicked web view,
 * so that getWebView and the context menu work against that view. The context menu reads the
 * touched link's fragment to offer translation, conjugation or speech of the referenced Article.
 */
package com.talravio.android.dictionary.activities.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.ConjugationWordFragment;
import com.talravio.android.dictionary.activities.LookupWordFragment;
import com.talravio.android.dictionary.activities.LookupWordScreen;
import com.talravio.android.dictionary.activities.main.IModelAware;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.AppRater;
import com.talravio.android.dictionary.util.tts.ITextToSpeechDriver;
import com.talravio.android.dictionary.util.tts.TextToSpeechDriver;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public abstract class BaseFragment extends Fragment implements IModelAware {

    private static final String TAG = BaseFragment.class.getSimpleName();

    private TextToSpeechDriver ttsDriver;

    /**
     * Makes onFirstAttach run once per instance, even if the fragment is detached and attached
     * again later.
     */
    private boolean isFirstAttach = true;

    private WebView activeWebView = null;

    public BaseFragment() {
    }

    private DictionaryModel rootModel;

    protected Database getDatabase() {
        return rootModel.getDatabase();
    }

    protected DictionaryModel getRootModel() {
        return rootModel;
    }

    @Override
    public void onAttach(Activity activity) {
        // initialize may already have supplied the model; the model is looked up from the activity
        // only when it has not.
        if (rootModel == null) {
            rootModel = DictionaryModel.instance(activity);
        }
        super.onAttach(activity);
        // The driver is fetched again on every attach, after super.onAttach.
        this.ttsDriver = rootModel.getTextToSpeechDriver();
        if (isFirstAttach) {
            isFirstAttach = false;
            onFirstAttach();
        }
    }

    protected void onFirstAttach() {

    }

    protected Language getBestGuessOfTtsLanguage() {
        // Override this method if you want to provide a way to determine the most appropriate language for TTS purposes.
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void initialize(DictionaryModel rootModel) {
        // The first model wins: later calls, and calls made after onAttach has set the model, are
        // ignored.
        if (this.rootModel == null) {
            this.rootModel = rootModel;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void speak(IWord wordRef) {
        speak(wordRef.getSourceLanguage(), wordRef.getWord());
    }

    protected void speak(Language lang, String text) {
        speak(new TextToSpeechRequest(lang.getShortName(), text));
    }

    protected void speak(TextToSpeechRequest request) {
        String ttsTag = TextToSpeechDriver.class.getName();
        Log.i(TextToSpeechDriver.class.getName(), "Preparing playback for: " + request.getText() + " in " + request.getLanguage());
        boolean attachedToEngine = ttsDriver.isAttachedToEngine();
        boolean localTTSSupported = ttsDriver.isLocalTTSSupported();
        boolean localEngineAvailable = ttsDriver.isLocalEngineAvailable();
        Log.i(ttsTag, "Booleans: attachedToEngine: " + attachedToEngine + " || localTTSSupported: " + localTTSSupported + " || localEngineAvailable: " + localEngineAvailable);
        // Example: the driver is not yet attached but an engine is available, so it is
        // initialized. If it is still not attached right afterwards, the user is asked to retry
        // and nothing plays.
        if (!attachedToEngine && localEngineAvailable) {
                Log.i(ttsTag, "TTSDriver was not initialized but a local engine is available.");
                ttsDriver.initialize();
                Log.i(ttsTag, "Attached to engine yet? " + ttsDriver.isAttachedToEngine());
                if (!ttsDriver.isAttachedToEngine()) {
                    Log.i(ttsTag, "Text to Speech is loading... please try again in a few seconds");
                    Toast.makeText(ttsDriver.getContext(), "Text to Speech is loading... please try again in a few seconds.", Toast.LENGTH_LONG).show();
                    return;
                }
        }
        // After the check above, exactly one branch runs. Playback happens only when local TTS is
        // supported and an engine exists. An unsupported platform is reported ahead of a missing
        // engine.
        if (localTTSSupported && localEngineAvailable) {
            request.setMethod(ITextToSpeechDriver.Method.LOCAL);
            ttsDriver.play(request);
        } else if (!localTTSSupported) {
            Toast.makeText(ttsDriver.getContext(), "Text to Speech is not available: your version of Android (" + Build.VERSION.RELEASE + ") is not supported. Please update Android.", Toast.LENGTH_LONG).show();
            Log.i(ttsTag, "TTS is not available: Android API is < 15 (" + Build.VERSION.SDK_INT + ")");
        } else if (!localEngineAvailable) {
            Toast.makeText(ttsDriver.getContext(), "Text to Speech is not available: no engine is installed. Please install a local TTS engine.", Toast.LENGTH_LONG).show();
            Log.i(ttsTag, "Text to Speech is not available: no engine is installed");
        }
    }

    public void onTtsAvailabilityChanged(String language, boolean available) {
        // Override if you want to react on availability change of TTS for a specific language.
    }

    protected void hookWebView(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = true;
                // Recorded before dispatch so that getWebView, and the context menu that uses it,
                // target the web view whose link was clicked; the record is cleared again for
                // links that load normally.
                activeWebView = webView;
                if (url.startsWith("say://")) {
                    String[] components = url.substring(6).split("/", 2);
                    try {
                        String decoded = URLDecoder.decode(components[1], "utf8");
                        speak(new TextToSpeechRequest(components[0], decoded));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("menu://") && getWebView() != null) {
                    // activeWebView was set just above, so getWebView returns a view here unless a
                    // subclass overrides it.
                    getActivity().openContextMenu(getWebView());
                } else if (url.startsWith("apprater://")) {
                    Log.d(TAG, "Handling AppRater URL: " + url);
                    if (url.equals("apprater://like")) {
                        new AppRater(getActivity()).showPositiveFeedbackDialog();
                    } else if (url.equals("apprater://dislike")) {
                        new AppRater(getActivity()).showNegativeFeedbackDialog();
                    }
                    updateReviewPromptSite();
                } else if (url.startsWith("suggest://")) {
                    suggestImprovement();
                } else if (url.startsWith("premium://")) {
                    navigateToPremium();
                } else {
                    activeWebView = null;
                    result = false;
                }
                return result;
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // A menu is built only for links whose URL has a # fragment; the fragment names an
        // article, optionally with a CONJ- prefix.
        String href = getTouchedHref();
        if (href != null) {
            boolean conj = href.startsWith("CONJ-");
            Article word = getWordFromHref(href);
            if (word != null) {
                getActivity().getMenuInflater().inflate(R.menu.lookup_element_context_menu, menu);
                // Conjugate shows only for CONJ- links whose article has a conjugation. Translate
                // shows when the article or its first word reference has a translation and that
                // word's source language is not Japanese.
                boolean conjVisible = conj && word.hasConjugation();

                IWord translate = getTouchedWordWithTranslation();
                boolean translateVisible = translate != null && !translate.getSourceLanguage().equals(Language.JAPANESE);

                menu.findItem(R.id.context_conjugate).setVisible(conjVisible).setEnabled(conjVisible);
                menu.findItem(R.id.context_translate).setVisible(translateVisible).setEnabled(translateVisible);
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The translate, conjugate and speak items count as handled even when no word is found;
        // any other item goes to the superclass.
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.context_translate) {
            AnalyticUtils.event(getActivity(), "Dictionary_LookupTranslation", "From", "Context_Menu");
            IWord word = getTouchedWordWithTranslation();
            if (word != null) {
                LayoutUtil.navigateToDetailFragment(this, LookupWordFragment.request(word), NavigationType.USER);
            }
        } else if (id == R.id.context_conjugate) {
            AnalyticUtils.event(getActivity(), "Dictionary_LookupConjugation", "From", "Context_Menu");
            Article word = getTouchedWord();
            if (word != null && word.hasConjugation()) {
                LayoutUtil.navigateToDetailFragment(this, ConjugationWordFragment.request(word), NavigationType.USER);
            }
        } else if (id == R.id.context_tts) {
            AnalyticUtils.event(getActivity(), "Dictionary_TTS", "From", "Context_Menu");
            IWord word = getTouchedWord();
            if (word != null) {
                speak(word);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    protected String getTouchedHref() {
        WebView webView = getWebView();
        if (webView != null) {
            WebView.HitTestResult result = webView.getHitTestResult();
            // Only hits on links count. The hit-test extra is the link URL, and everything after
            // its first '#' is returned, so "page#CONJ-abc" gives "CONJ-abc".
            if (result != null && (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE || result.getType() == WebView.HitTestResult.ANCHOR_TYPE)) {
                String extra = result.getExtra();
                Log.d(LookupWordScreen.class.getSimpleName(), extra);
                int pos = extra.indexOf('#');
                if (pos >= 0) {
                    return extra.substring(pos + 1);
                }
            }
        }
        return null;
    }

    Article getWordFromHref(String href) {
        Article word = null;
        if (href != null) {
            if (href.startsWith("CONJ-")) {
                // The CONJ- marker only selects the conjugate menu entry; it is stripped before
                // the article is resolved against the database.
                href = href.substring("CONJ-".length());
            }
            word = PlatformUtil.fromURLEncodedMemento(getDatabase(), href);
        }
        return word;
    }

    protected Article getTouchedWord() {
        return getWordFromHref(getTouchedHref());
    }


    protected IWord getTouchedWordWithTranslation() {
        Article word = getTouchedWord();
        if (word != null) {
            // Falls back to the article's first word reference when the article itself has no
            // translation, and returns null when neither has one.
            if (word.hasTranslation()) {
                return word;
            }
            Article firstWord = word.getFirstWordRef();
            if (firstWord.hasTranslation()) {
                return firstWord;
            }
        }
        return null;
    }

    // Hook for subclasses, called for suggest:// links.
    protected void suggestImprovement() {

    }

    // Hook for subclasses, called for premium:// links.
    protected void navigateToPremium() {}

    // Hook for subclasses, called after an apprater:// link was handled.
    protected void updateReviewPromptSite() {

    }

    /**
     * Returns the web view of the last custom-scheme link that was handled; it is null before any
     * such link and after a normal link is clicked.
     */
    protected WebView getWebView() {
        return activeWebView;
    }

    protected Preferences getPreferences() {
        // Needs an attached activity, and creates a new Preferences wrapper on each call.
        return new Preferences(getActivity().getBaseContext());
    }
}
