/*
 * Hosts a two-field translator in which text typed in one field is translated into the other,
 * through a local dictionary lookup or a background task whose outcome comes back through the
 * TranslationDelegate callbacks. A translate button sets a "..." placeholder in the destination
 * field and records the destination language, then translate() decides among dropping the request,
 * running a magic command, deferring to the web layer, showing a dictionary article, or starting a
 * TranslationAsyncTask. When the coordinator is in web mode, a WebView showing the coordinator's
 * translation page replaces the local layer. The same fragment also shows the out-of-credit
 * dialog, the billing dialogs, interstitial ads and an optional credit label that refreshes on
 * EventBus TranslationCreditsChanged events.
 */
package com.talravio.android.dictionary.activities.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.android.dictionary.activities.util.AdArea;
import com.talravio.android.dictionary.activities.util.AdInfo;
import com.talravio.android.dictionary.activities.util.KeyboardUtil;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.activities.util.VisualUtils;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.translation.TranslationAsyncTask;
import com.talravio.android.dictionary.translation.TranslationCoordinator;
import com.talravio.android.dictionary.translation.TranslationCreditsChanged;
import com.talravio.android.dictionary.translation.TranslationDelegate;
import com.talravio.android.dictionary.translation.TranslationEngine;
import com.talravio.android.dictionary.translation.TranslationPaymentCategory;
import com.talravio.android.dictionary.translation.TranslationRequest;
import com.talravio.android.dictionary.translation.TranslationResult;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.Query;
import com.talravio.dictionary.model.database.SearchMode;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.talravio.dictionary.model.translation.ArticleHtml;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.google.api.translate.Translate;
import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.NavigationRequest;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * Receives translation results as the TranslationDelegate, and reports master-pane data such as
 * the ad setup as an IMasterFragment.
 */
public class TranslateFragment extends BaseFragment implements TranslationDelegate, IMasterFragment {

    /**
     * Language short names for the first and second fields, matched against TTS availability
     * callbacks, translatingDestLang and the destination short name of a result.
     */
    private static final String LANG_FIRST = "en";
    private static final String LANG_SECOND = "fr";

    static final String TAG = TranslateFragment.class.getSimpleName();

    private Button translateEnXx;
    private Button translateXxEn;

    private TranslationCoordinator coordinator;
    private Cloud cloud;

    /**
     * Holds at most one running lookup, since each new translate() and onDestroy cancel the
     * previous one.
     */
    private AsyncTask<TranslationRequest, Void, TranslationResult> translationTask;
    private EditText mFirst;
    private EditText mSecond;
    /**
     * Indexed by 1 minus a direction's ordinal, so the order mFirst then mSecond must match the
     * ordinals the directions use.
     */
    private EditText[] textFields;

    private ImageButton mSynthFirst;
    private ImageButton mSynthSecond;

    private static final int TRANSLATE_API_DELAY = 1500;
    /**
     * Window in milliseconds after a speak tap during which an arriving translation is still
     * spoken automatically.
     */
    private static final int TTS_REQUEST_BACKDATING = 2000;

    /**
     * Set only when a speak button is tapped while its field is still waiting for a translation;
     * displayTranslationResult compares against these.
     */
    private long ttsRequestTime = 0;
    private String ttsRequestLang = null;
    /**
     * Short name of the language whose field currently shows the "..." placeholder, or null when
     * no translation is on the way.
     */
    private String translatingDestLang = null;

    private View localTranslationLayer;
    private WebView webView;
    private TextView remainingCreditLabel;
    /**
     * Reset for each new view, so the first web-mode pass in updateLayerVisibility configures and
     * loads the fresh WebView.
     */
    private boolean webInitialized;
    private String webTranslationUrl; // used to determine if we need to reload

    /**
     * Keeps repeated failures from stacking toasts; only a success resets it.
     */
    private boolean translationErrorDisplayed = false;
    private boolean paidGoogleTranslateExecuted = false;;

    private WebView articleWebView;

    /**
     * Whether the credit label is shown; updateRemainingCredit does nothing while it is false.
     */
    private boolean showingCredits = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A newly inflated layout has an unconfigured WebView, so setup must run again even if the
        // URL has not changed.
        webInitialized = false;
        return inflater.inflate(R.layout.translate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the HTTP referrer on the Translate library before any translation can start.
        initTranslateApi();

        coordinator = DictionaryModel.instance(getActivity()).getTranslationCoordinator();
        cloud = DictionaryModel.instance(getActivity()).getCloud();
        setHasOptionsMenu(true);

        mFirst = (EditText) view.findViewById(R.id.transtale_first);

        mSecond = (EditText) view.findViewById(R.id.transtale_second);

        // Order here is what destinationTextFieldForRequest relies on: index 0 is the first field,
        // index 1 the second.
        textFields = new EditText[] { mFirst, mSecond };

        // Listener that ignores all text changes.
        final TextWatcher noop = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* Do nothing. */ }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { /* Do nothing. */ }

            @Override
            public void afterTextChanged(Editable s) { /* Do nothing. */ }

        };
        mFirst.addTextChangedListener(noop);
        // Either field's focus change refreshes both buttons, so only the focused field's
        // translate button is visible.
        mFirst.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateTranslateButtonVisibilities();
            }
        });
        mSecond.addTextChangedListener(noop);
        mSecond.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateTranslateButtonVisibilities();
            }
        });

        VisualUtils.addClearButton(getActivity(), mFirst);
        VisualUtils.addClearButton(getActivity(), mSecond);

        mSynthFirst = (ImageButton) view.findViewById(R.id.synthesize_first);
        mSynthSecond = (ImageButton) view.findViewById(R.id.synthesize_second);

        mSynthFirst.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If this field is about to receive a translation, the tap is only recorded, and
                // displayTranslationResult speaks the text when it arrives within the backdating
                // window; otherwise the current field text is spoken at once.
                if (LANG_FIRST.equals(translatingDestLang)) {
                    // Text is about to be arriving, but we can speak it as soon
                    // as its in the text box
                    ttsRequestLang = translatingDestLang;
                    ttsRequestTime = System.currentTimeMillis();
                } else {
                    String text = mFirst.getText().toString();
                    AnalyticUtils.event(getActivity(), "Translate_TTS");
                    TranslateFragment.this.speak(new TextToSpeechRequest(LANG_FIRST, text));
                }
            }
        });
        mSynthSecond.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LANG_SECOND.equals(translatingDestLang)) {
                    // Text is about to be arriving, but we can speak it as soon
                    // as its in the text box
                    ttsRequestLang = translatingDestLang;
                    ttsRequestTime = System.currentTimeMillis();
                } else {
                    String text = mSecond.getText().toString();
                    AnalyticUtils.event(getActivity(), "Translate_TTS");
                    TranslateFragment.this.speak(new TextToSpeechRequest(LANG_SECOND, text));
                }
            }
        });

        localTranslationLayer = view.findViewById(R.id.local_translate);

        webView = (WebView) view.findViewById(R.id.webview);

        remainingCreditLabel = (TextView) view.findViewById(R.id.credit);
        // Hides the credit label before the first updateRemainingCredit, so that call writes
        // nothing until the label is switched on.
        showCredits(false);

        articleWebView = (WebView) view.findViewById(R.id.article_web_view);
        // The article view renders dictionary hits and is registered for a context menu so its
        // content can offer long-press actions.
        hookWebView(articleWebView);
        registerForContextMenu(articleWebView);

        // Picks the web or local layer from the coordinator's current mode as soon as the views
        // exist.
        updateLayerVisibility();
        updateRemainingCredit();
        translateEnXx = (Button) view.findViewById(R.id.translate_enxx);
        translateEnXx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.event(getActivity(), "Translate", "Direction", "en-xx");
                updateForwardTranslation();
            }
        });
        translateXxEn = (Button) view.findViewById(R.id.translate_xxen);
        translateXxEn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.event(getActivity(), "Translate", "Direction", "xx-en");
                updateBackwardTranslation();
            }
        });

        // Registered last, once the credit label exists, because events call
        // updateRemainingCredit; unregistered in onDestroyView so a destroyed view gets no events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focusing the first field on each start makes the English-to-foreign button the visible
        // one.
        mFirst.requestFocus();
        updateTranslateButtonVisibilities();

        AnalyticUtils.event(getActivity(), "Translate_Tab");

        // Prefetch any needed interstitial ads.
        ((MainActivity) getActivity()).preloadInterstitialAd();
    }

    void updateTranslateButtonVisibilities() {

        translateEnXx.setVisibility(mFirst.isFocused() ? View.VISIBLE : View.GONE);
        translateXxEn.setVisibility(mSecond.isFocused() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        if (translationTask != null) {
            // Passing true lets the running task be interrupted, not only have its result dropped.
            translationTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Appends markers for the debug modes before substituting "{1}" in the label format; with a
     * status of "42" and both modes on, "{1}" becomes "42*!".
     */
    public void updateRemainingCredit() {
        if(showingCredits) {
            String credits = coordinator.getTranslationCreditStatusDescription();
            if(coordinator.isQuickSpendingEnabled()) credits += "*";
            if(coordinator.isFailureSimulationEnabled()) credits += "!";
            String fmt = getString(R.string.translation_remaining_credit);
            remainingCreditLabel.setText(fmt.replace("{1}", credits));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLayerVisibility();
    }

    @SuppressLint("SetJavaScriptEnabled")
    void updateLayerVisibility() {
        boolean isWeb = coordinator.isUsingWebTranslation();
        localTranslationLayer.setVisibility(isWeb ? View.GONE : View.VISIBLE);
        webView.setVisibility(isWeb ? View.VISIBLE : View.GONE);
        // Configures and loads the web page only on the first web pass for this view or when the
        // coordinator's URL differs from the one last loaded; otherwise the page keeps its state
        // across resumes.
        if (isWeb && (!webInitialized || !coordinator.getWebTranslationUrl().equals(webTranslationUrl))) {
            webInitialized = true;
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.i(TAG, "Web View navigating to " + url);
                    // Loads each link inside this same WebView and returns true, so navigation
                    // never leaves the translator tab.
                    webView.loadUrl(url);
                    return true;
                }
            });
            webView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressWarnings("incomplete-switch")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Requests focus on press and release so the WebView can take keyboard input,
                    // and returns false so the touch still reaches the WebView's own handling.
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                    }
                    return false;
                }
            });
            webTranslationUrl = coordinator.getWebTranslationUrl();
            webView.loadUrl(webTranslationUrl);
        }

        // The credit label only applies to the local layer, so it is refreshed only when that
        // layer is shown.
        if (!isWeb) {
            updateRemainingCredit();
        }
    }

    @Override
    public void onTtsAvailabilityChanged(String lang, boolean available) {
        super.onTtsAvailabilityChanged(lang, available);
        // Each speak button is enabled or disabled only by availability reports for its own
        // language.
        if(LANG_FIRST.equals(lang)) mSynthFirst.setEnabled(available);
        if(LANG_SECOND.equals(lang)) mSynthSecond.setEnabled(available);
    }

    protected void initTranslateApi() {
        Translate.setHttpReferrer("http://dictionary-app.example/");
    }

    /**
     * Builds the dialog in code: subscribers get a purchase-credits button and others a
     * premium-screen button; both get a switch-to-web button and a cancel button.
     */
    private void displayOutOfCreditsDialog(final TranslationRequest request) {
        boolean sub = coordinator.isSubscriptionActive();

        Context mContext = getActivity();
        final Dialog dialog = new Dialog(mContext);

        dialog.setTitle(R.string.translation_out_of_credit_title);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(mContext);
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);
        int messageId;
        if (sub) {
            messageId = R.string.translation_out_of_credit_message_subscriber;
        } else {
            messageId = R.string.translation_out_of_credit_message_free;
        }
        tv.setText(messageId);
        Button b1;
        if(sub) {
            b1 = new Button(mContext);
            b1.setText(R.string.translation_out_of_credit_button_purchase);
            b1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    purchaseCredits();
                }
            });
            ll.addView(b1);
        } else {
            b1 = new Button(mContext);
            b1.setText(R.string.translation_out_of_credit_button_premium);
            b1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    MainMenu.showSubscriptionScreen(getActivity(), "Credits_Prompt");
                }
            });
            ll.addView(b1);
        }

        Button b2 = new Button(mContext);
        b2.setText(R.string.translation_out_of_credit_button_web);
        b2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.event(getActivity(), "Translation_OutOfCredits_SwitchToFree");
                dialog.dismiss();
                // Switches the coordinator to web mode first, so that updateLayerVisibility then
                // shows and loads the web layer.
                coordinator.switchToWebTranslation();
                updateLayerVisibility();
            }
        });
        ll.addView(b2);

        Button b4 = new Button(mContext);
        b4.setText(R.string.translation_out_of_credit_button_cancel);
        b4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(b4);

        dialog.setContentView(ll);
        dialog.show();
    }

    /**
     * Results of a started task come back later through succeeded, failed, disabled,
     * notEnoughCredits, displayAd or cancelled; each early return below clears the "..."
     * placeholder itself, or replaces it with a magic-command result.
     */
    void translate(TranslationRequest request, TranslationPaymentCategory paymentCategory) {
        // Empty input is dropped before any other step, and so is its placeholder.
        if (request.length() == 0) {
            clearProgressIndicator(request);
            return;
        }
        // A magic command writes its own result into the destination field and never reaches the
        // dictionary or the network.
        if (handleMagicTranslationRequest(request)) {
            return;
        }
        // In web mode the web page does the translating, so only the placeholder is removed.
        if (coordinator.isUsingWebTranslation()) {
            clearProgressIndicator(request);
            return;
        }
        // Hides the soft keyboard so the result area is visible.
        KeyboardUtil.hideSoftKeyboard(getActivity(), mFirst);
        // Cancels any earlier task before the dictionary lookup or a new task, so
        // translationTask holds at most one live task.
        if (translationTask != null) {
            translationTask.cancel(true);
        }

        // First check if the answer is in the dictionary.
        BasicWord word = new BasicWord(request.string, request.direction);
        AndroidDatabase database = DictionaryModel.instance(getActivity()).getDatabase();
        Bucket index = database.getTranslationIndex();
        // Looks up the whole request text as one word of the source language, ignoring case and
        // diacritics; a negative index means no entry.
        int idx = index.indexOfWord(new Query(word.getWord(), word.getSourceLanguage(), null, SearchMode.EXACT_EXCEPT_CASE_AND_DIACRITICS));
        if (idx >= 0) {
            Article article = index.wordAtIndex(idx);
            if (article.hasTranslation()) {
                // Dictionary hits still consume credits for the request length.
                coordinator.consumeCreditsForCharacters(request.length());

                // The article is shown in the article view rather than in the destination field,
                // and no task is started.
                displayDictionaryTranslation(request, article);
                return;
            }
        }

        // Hides any earlier dictionary article so it does not sit beside a network result.
        articleWebView.setVisibility(View.GONE);
        translationTask = new TranslationAsyncTask(getActivity(), coordinator, this, paymentCategory).execute(request);
    }

    /**
     * Empties the destination field, removing the placeholder, and renders the article as HTML in
     * the article view; translatingDestLang becomes null, so the speak buttons read their fields
     * again.
     */
    private void displayDictionaryTranslation(TranslationRequest request, Article article) {
        translatingDestLang = null;
        destinationTextFieldForRequest(request).setText("");
        TranslationArticle translationData = article.getTranslationData();
        String html = ArticleHtml.articleToHtmlWithoutBlackjackAndHookers(getActivity(), article, translationData, false);
        Log.i(TAG, "HTML:\n\n" + html);
        articleWebView.setVisibility(View.VISIBLE);
        // The asset base URL lets relative references in the generated HTML resolve to files under
        // the app's translation assets.
        articleWebView.loadDataWithBaseURL("file:///android_asset/translation/", html, "text/html", "utf-8", null);
        articleWebView.setBackgroundColor(0); // This makes it transparent
    }

    /**
     * Writes the result into the field opposite the source and ends the pending state, then speaks
     * it if that language's button was tapped recently enough.
     */
    void displayTranslationResult(TranslationResult.Succeeded result) {
        translatingDestLang = null;
        TranslationRequest request = result.getRequest();
        EditText edit = destinationTextFieldForRequest(request);
        edit.setText(result.getText());
        String dest = request.direction.getDst().getShortName();
        // A tap at time 10000 with a result arriving at 11500 gives 1500, under 2000, so the text
        // is spoken; arriving at 12500 gives 2500, so it is not.
        if(dest.equals(ttsRequestLang) && System.currentTimeMillis() - ttsRequestTime < TTS_REQUEST_BACKDATING) {
            this.speak(new TextToSpeechRequest(dest, result.getText()));
        }
    }

    @Override
    public WebView getWebView() {
        return articleWebView;
    }

    /**
     * Compares the whole request text case-insensitively with four command words: one spends
     * nearly all credits, one toggles the credit label, and two toggle the coordinator's
     * failure-simulation and quick-spending modes. Each shows "ok - " plus the text as a result
     * and returns true; any other text returns false.
     */
    private boolean handleMagicTranslationRequest(TranslationRequest request) {
        boolean handled = true;
        String text = request.string;
        if(text.equalsIgnoreCase("zzzooo")) {
            coordinator.useAlmostAllTranslationCredits();
            showCredits(true);
            displayMagicRequestResult(request, "ok - " + text);
        } else if(text.equalsIgnoreCase("zzzc")) {
            showCredits(showingCredits ? false : true);
            displayMagicRequestResult(request, "ok - " + text);
        } else if(text.equalsIgnoreCase("zzzf")) {
            coordinator.setFailureSimulationEnabled(!coordinator.isFailureSimulationEnabled());
            showCredits(true);
            displayMagicRequestResult(request, "ok - " + text);
        } else if(text.equalsIgnoreCase("zzzqqq")) {
            coordinator.setQuickSpendingEnabled(!coordinator.isQuickSpendingEnabled());
            showCredits(true);
            displayMagicRequestResult(request, "ok - " + text);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Sets the flag before refreshing, since updateRemainingCredit only writes while
     * showingCredits is true.
     */
    private void showCredits(boolean show) {
        showingCredits = show;
        remainingCreditLabel.setVisibility(showingCredits ? View.VISIBLE : View.GONE);
        if(showingCredits) updateRemainingCredit();
    }

    private void displayMagicRequestResult(TranslationRequest request, String message) {
        // Goes through the normal success display, so the command's message replaces the
        // placeholder like a real translation.
        displayTranslationResult(new TranslationResult.Succeeded(request, TranslationEngine.GOOGLE, message));
    }

    /**
     * Shows at most one error toast until the next successful translation resets the flag.
     */
    private void reportTranslationFailure(TranslationRequest request) {
        if (!translationErrorDisplayed) {
            translationErrorDisplayed = true;
            Toast.makeText(getActivity(), getResources().getString(R.string.translate_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called on every non-success outcome, so a pending placeholder never stays in the destination
     * field.
     */
    protected void clearProgressIndicator(TranslationRequest request) {
        EditText edit = destinationTextFieldForRequest(request);
        // Clears only the "..." placeholder set by updateForwardTranslation or
        // updateBackwardTranslation, leaving any other text in the field untouched. No text is on
        // the way then, so the speak buttons read their fields again.
        if (edit.getText().toString().equals("...")) {
            edit.setText("");
            translatingDestLang = null;
        }
    }

    /**
     * Picks the field opposite the source: ordinal 0 gives index 1, the second field, and ordinal
     * 1 gives index 0, the first field.
     */
    protected EditText destinationTextFieldForRequest(TranslationRequest request) {
        return textFields[1-request.direction.getOrdinal()];
    }

    /**
     * Sets the placeholder and destination language before calling translate, so that an early
     * return or a failure can recognise and clear them.
     */
    private void updateForwardTranslation() {
        mSecond.setText("...");
        translatingDestLang = LANG_SECOND;
        translate(new TranslationRequest(mFirst.getText().toString(), getDatabase().getEnglishToForeignDirection()), TranslationPaymentCategory.NORMAL);
    }

    private void updateBackwardTranslation() {
        mFirst.setText("...");
        translatingDestLang = LANG_FIRST;
        translate(new TranslationRequest(mSecond.getText().toString(), getDatabase().getForeignToEnglishDirection()), TranslationPaymentCategory.NORMAL);
    }

    /*
     * Billing
     */

    private Dialog createDialog(int titleId, int messageId) {
        // Fills the language and region placeholders of the help URL from the default locale
        // before parsing it.
        String helpUrl = replaceLanguageAndRegion(getString(R.string.billing_help_url));
        Log.i(TAG, "Help URL: " + helpUrl);
        final Uri helpUri = Uri.parse(helpUrl);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable by back or outside touch; OK only closes it, while the negative button
        // opens the help URL in a viewer activity.
        builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId).setCancelable(false).setPositiveButton(android.R.string.ok, null).setNegativeButton(R.string.billing_learn_more, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                startActivity(intent);
            }
        });
        return builder.create();
    }

    /**
     * With a default locale of fr_CA, "%lang%" becomes "fr" and "%region%" becomes "ca"; a string
     * with neither placeholder is returned unchanged.
     */
    private String replaceLanguageAndRegion(String str) {
        // Substitute language and or region if present in string
        if (str.contains("%lang%") || str.contains("%region%")) {
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }
        return str;
    }

    /**
     * Shows the billing-not-supported dialog built by createDialog.
     */
    public void purchaseFailedToStart() {
        createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message).show();
    }

    /**
     * Refreshes the credit label, which only takes effect while it is shown, then confirms the
     * purchase with a toast.
     */
    public void purchaseSucceeded() {
        updateRemainingCredit();
        Toast.makeText(getActivity(), R.string.translation_purchase_succeeded, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the coordinator's error message in a dialog that only OK can close.
     */
    void displayTranslationApiDisabledMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.translation_disabled_title).setIcon(android.R.drawable.stat_sys_warning).setMessage(message).setCancelable(false).setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    public void marketNotInitialized() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.billing_market_not_initialized_title).setIcon(android.R.drawable.stat_sys_warning).setMessage(R.string.billing_market_not_initialized_message).setCancelable(false).setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    /*
     *
     * TranslationDelegate methods
     *
     */

    @Override
    public void succeeded(TranslationResult.Succeeded result) {
        // A success re-arms the failure toast for the next error.
        translationErrorDisplayed = false;
        displayTranslationResult(result);
        updateRemainingCredit();
    }

    @Override
    public void failed(TranslationResult.Failed result) {
        // Removes the placeholder before reporting, so the field does not stay stuck at "...".
        clearProgressIndicator(result.getRequest());
        reportTranslationFailure(result.getRequest());
    }

    @Override
    public void disabled(TranslationResult.Disabled result) {
        clearProgressIndicator(result.getRequest());
        // The reason text comes from the result's status, not from a local resource.
        displayTranslationApiDisabledMessage(result.getStatus().getErrorMessage());
    }

    @Override
    public void notEnoughCredits(TranslationResult.NotEnoughCredits result) {
        AnalyticUtils.event(getActivity(), "Translation_OutOfCredits");
        // Clears the placeholder, then offers purchase, premium, web mode or cancel.
        clearProgressIndicator(result.getRequest());
        displayOutOfCreditsDialog(result.getRequest());
    }

    @Override
    public void displayAd(TranslationResult.DisplayAd result) {
        AnalyticUtils.event(getActivity(), "Translation_OutOfCredits");
        clearProgressIndicator(result.getRequest());
        if(getActivity() != null) {
            ((MainActivity)getActivity()).showInterstitialAd(new InterstitialResultListener() {
                @Override
                public void interstitialRequestDone(boolean interstitialPresentedSuccessfully) {
                    if(interstitialPresentedSuccessfully) {
                        coordinator.increaseAdvertisingCredits();
                    }
                }
            });
        }
        // The request is sent again right away with the AFTER_AD payment category, without waiting
        // for the interstitial to finish.
        translate(result.getRequest(), TranslationPaymentCategory.AFTER_AD);
    }

    @Override
    public void cancelled(TranslationResult.Cancelled result) {
        // A cancelled task only needs its placeholder removed.
        clearProgressIndicator(result.getRequest());
    }

    /*
     *
     * Options menu
     *
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.translate_tab_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The buy-credits item is set hidden and disabled each time the menu is prepared.
        boolean canPurchase = false;
        menu.findItem(R.id.action_buy_credits).setVisible(canPurchase).setEnabled(canPurchase);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        // The buy-credits item starts the same purchase flow as the out-of-credit dialog's
        // purchase button.
        case R.id.action_buy_credits:
            purchaseCredits();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    private void purchaseCredits() {
        // Hands the purchase to the cloud object with a fixed request code and product identifier;
        // completion is reported through purchaseSucceeded, purchaseFailedToStart or a
        // credits-changed event.
        cloud.purchaseTranslationCredits(getActivity(), 10002, "com.talravio.dictionary.google_translation_credits");
    }

    /**
     * Runs on the main thread for each posted TranslationCreditsChanged event while registered, so
     * the credit label can be updated directly.
     */
    public void onEventMainThread(TranslationCreditsChanged e) {
        updateRemainingCredit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the request code before passing the result on to the base class.
        Log.i("Cloud", "TranslateFragment::onActivityResult requestCode=" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     *
     * IMasterFragment methods
     *
     */

    @Override
    public NavigationRequest createInitialDetailNavigationRequest() {
        // Returns null, so no initial detail navigation is requested for this tab.
        return null;
    }

    @Override
    public View getFieldToFocusOnShow() {
        // Returns null, so no field is named for focus on show; onStart focuses the first field
        // instead.
        return null;
    }

    @Override
    public AdInfo getAdInfo() {
        // Builds the ad setup for the translator area: a banner height of 132, the custom ad
        // container from this fragment's layout, and interstitial ads enabled; it needs the view
        // to exist, since getView() is dereferenced.
        Integer bannerHeight = 132;
        LinearLayout layout = (LinearLayout)getView().findViewById(R.id.translaterCustomAd);
        return new AdInfo("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", bannerHeight, AdArea.TRANSLATOR, layout, /*interstitial*/true);
    }

}
