/*
 * Shows the dictionary article for one word and the actions a user can take on it. The word
 * arrives as a memento string in the arguments, and onCreateView rebuilds the Article from it.
 * That Article feeds the header, the two WebViews, text-to-speech, history and the options menu.
 * The rendered HTML is split into a translation part and a lower part, each in its own WebView.
 * Menu actions change the article (favorite, note, image, deletion) and then re-render through
 * updateWebView or invalidate the menu. Picking an image and editing a note return through
 * onActivityResult.
 */
package com.talravio.android.dictionary.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.talravio.android.dictionary.activities.util.AdManager;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.model.WordViewsTracker;
import com.talravio.android.dictionary.storage.StorageManager;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.GenderData;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.ArticleHtml;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.util.TranslationUtil;
import com.belrelix.dictionary.cloud.server.CloudApiFailure;
import com.belrelix.util.SaneAsyncTask;
import com.belrelix.util.android.DialogUtil;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;

/*
 * Displays the translation article of a single word, restored from its memento.
 */
public class LookupWordFragment extends BaseFragment {
    private final static String TAG = LookupWordFragment.class.getSimpleName();

    /**
     * Request codes that onActivityResult uses to tell an image pick apart from a note edit. The
     * two values must stay distinct.
     */
    private static final int ACTIVITY_SELECT_PICTURE = 1;
    private static final int ACTIVITY_NOTE_EDIT = 2;

    private WebView webView;
    private WebView webViewExamples;
    private TextView wordView;

    /**
     * Assigned in onCreateView only when the article has a translation, so code that reads it,
     * such as updateWebView and sendEmail, runs only after that branch.
     */
    private TranslationArticle translationArticle;
    /**
     * Rebuilt from the memento argument in onCreateView, so every method that reads it must run
     * after view creation.
     */
    private Article article;
    /**
     * Taken from article in onCreateView; onPrepareOptionsMenu and goToConjugation ask it whether
     * a conjugation exists.
     */
    private Article conjugationArticle;
    private ImageButton synthesizeButton;
    private ImageButton onlineLookupButton;
    private LinearLayout adContainerLayout;
    /**
     * Injected by the host through setAdManager before the view is created, and may be null, so
     * every use checks for null first.
     */
    private AdManager adManager;

    /**
     * Packs only the word's memento under the key "memento", which onCreateView reads back. Both
     * sides must use the same key.
     */
    public static NavigationRequest request(IWord word) {
        Log.i(TAG, "Creating arguments bundle for " + word.getClass().getSimpleName() + " " + word.getMemento());
        return new NavigationRequest(LookupWordFragment.class, LookupWordScreen.class)
                .withString("memento", word.getMemento())
                ;
    }

    @Override
    protected void onFirstAttach() {
        super.onFirstAttach();
    }

    @Override
    protected Language getBestGuessOfTtsLanguage() {
        // Reads article, so it gives a useful result only after onCreateView has assigned it.
        return article.getSourceLanguage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dictionary_word, container, false);

        webView = (WebView) view.findViewById(R.id.webview);
        webViewExamples = (WebView) view.findViewById(R.id.examplesWebView);

        wordView = (TextView) view.findViewById(R.id.word);
        synthesizeButton = (ImageButton) view.findViewById(R.id.synthesize);
        onlineLookupButton = (ImageButton) view.findViewById(R.id.online_lookup_icon);
        adContainerLayout = (LinearLayout) view.findViewById(R.id.dictionaryCustomAd);

        // Runs after adContainerLayout has been looked up, because getAdInfo passes that layout to
        // the ad manager.
        if (adManager != null) {
            adManager.redrawWithParameters(getAdInfo());
        }

        // Both WebViews get the same hooks and context-menu registration, so either half of a
        // split article responds the same way.
        hookWebView(webView);
        registerForContextMenu(webView);

        hookWebView(webViewExamples);
        registerForContextMenu(webViewExamples);

        synthesizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // article is read when the button is tapped, not when the listener is built, so
                // assigning it a few lines later still works.
                speak(new TextToSpeechRequest(
                        article.getSourceLanguage().getShortName(),
                        article.getHeadwordTTS()));
            }
        });

        synthesizeButton.setVisibility(View.VISIBLE);
        synthesizeButton.setEnabled(true);

        // Throws if the fragment was created without arguments; request() is the path that
        // supplies them.
        String memento = getArguments().getString("memento");
        article = Article.fromMemento(getDatabase(), memento);
        conjugationArticle = article.getConjugationArticle();

        boolean enableOnlineLookup = getRootModel().isEligibleForOnlineLookup() &&
                !"fr".equals("ja");

        onlineLookupButton.setVisibility(enableOnlineLookup ? View.VISIBLE : View.GONE);
        onlineLookupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performOnlineLookup();
            }
        });

        WordViewsTracker.trackWordViewed(getContext(), article.getWord(), article.getSourceLanguage().getShortName());

        // Without a translation the header and WebViews stay empty and no options menu is offered.
        // onPrepareOptionsMenu therefore never runs against a missing translation.
        if (article.hasTranslation()) {
            translationArticle = article.getTranslationData();

            Log.i(TAG, "Displaying translation for " + article.getMemento() + ":\n" + TranslationUtil.getNewDictionaryText(translationArticle) + "\n");
            // The header starts as the bare word and is wrapped with gender information. The
            // gender value "?" means no gender is known and leaves it unchanged.
            String header = article.getWord();
            // If headword has a known gender, show it in the header
            if (!translationArticle.getGender().equals("?")) {
                // Prefix the articles if the gender has any, otherwise append the gender in italics
                GenderData genderData = getDatabase().parseGenderData(translationArticle.getGender());
                // When the gender carries articles, they go in front, for example "der" plus
                // "Tisch" gives "der Tisch". Otherwise the raw gender text is appended in italics,
                // for example "Tisch <em>m</em>".
                if (genderData.hasArticles()) {
                    header = genderData.getJoinedArticles() + " " + header;
                } else {
                    header = header + " <em>" + translationArticle.getGender() + "</em>";
                }
            }
            // The header is parsed as HTML so that the em tag added above renders as italics.
            wordView.setText(Html.fromHtml(header));

            updateWebView();
            // Enabled only here, so the menu methods below can assume a translation exists.
            setHasOptionsMenu(true);
        }

        return view;
    }

    void performOnlineLookup() {
        Intent intent = new Intent(this.getActivity(), OnlineLookupScreen.class);
        intent.putExtra("word", article.getWord());
        startActivity(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen records the article in translation
        // history again while history is enabled.
        if (getPreferences().isHistoryEnabled()) {
            getDatabase().getHistoryIndex(HistoryType.TRANSLATION).add(article);
        }

        // The string key marks the notice as shown, so it appears only the first time.
        DialogUtil.displayOneTimeAlert(getActivity(), "tap_for_menu_alert_done", R.string.article_tap_for_menu_notice);
    }

    private String replaceHtmlColorsFor(String html) {
        return Preferences.replaceHtmlColorsFor(getActivity(), html);
    }

    private void updateWebView() {
        // Builds the full article HTML, including attached note and image, then decides how to
        // spread it over the two WebViews. Callers invoke this after any change to the article's
        // attachments.
        String html = ArticleHtml.articleToHtmlWithBlackjackAndHookers(
                getActivity(),
                article,
                translationArticle,
                false);

        String rateApp = getContext().getString(R.string.feedback_window_q1);
        // If the rendered article contains the rate-app prompt, the ad is removed so the two do
        // not compete for attention.
        if (html.contains(rateApp) && adManager != null) {
            adManager.removeAd();
        }

        boolean useSingleWebView = false;
        if (useSingleWebView) {
            html = replaceHtmlColorsFor(html);
            webView.loadDataWithBaseURL("file:///android_asset/translation/", html, "text/html", "utf-8", null);
        } else {
            String examplesStart = ArticleHtml.examplesHeader(getContext());
            // indexOf returns -1 when the examples section is absent, and the checks below require
            // an index above 0. A missing section and one at the very start both fall through to
            // the next case.
            int index = html.indexOf("<div class='section'>\n" + examplesStart);

            String suggestImprovement = ArticleHtml.getSuggestImprovementHtml(getContext());
            int indexImprovements = html.indexOf(suggestImprovement);

            // Example: html "X<div class='section'>\nE..." gives index 1. The top view gets
            // "X</div>" and the bottom view gets CSS plus "<div class='main'>" plus the rest. Any
            // suggestion block after the examples therefore goes to the bottom view.
            if (index > 0 && index < html.length()) {
                // The cut happens inside the main div opened earlier in the HTML, so "</div>"
                // closes it for the top half.
                String translation = html.substring(0, index) + "</div>";
                // The main div's bottom padding is swapped for a value of 10 so the top view ends
                // close to the examples view below it.
                translation = translation.replace(ArticleHtml.cssDivMainPaddingBottom(null), ArticleHtml.cssDivMainPaddingBottom(10));
                // The lower half has lost the original head, so the base CSS and a fresh main div
                // are prepended to keep the same styling.
                String examples = ArticleHtml.css(ArticleHtml.BASE_FONT) + "<div class='main'>" + html.substring(index, html.length());

                translation = replaceHtmlColorsFor(translation);
                examples = replaceHtmlColorsFor(examples);

                webView.loadDataWithBaseURL("file:///android_asset/translation/", translation, "text/html", "utf-8", null);
                webViewExamples.loadDataWithBaseURL("file:///android_asset/translation/", examples, "text/html", "utf-8", null);
            } else if (indexImprovements > 0 && indexImprovements < html.length() && suggestImprovement != null) {
                String translation = html.substring(0, indexImprovements);
                translation = translation.replace(ArticleHtml.cssDivMainPaddingBottom(null), ArticleHtml.cssDivMainPaddingBottom(10));
                String defaultSuggestStyle = ArticleHtml.cssDivSuggest();
                String customSuggestStyle = ArticleHtml.cssDivSuggest(10, null, null, null, null);
                // Only the suggest div's rule in the base CSS is replaced with a padded variant.
                // The rest of the stylesheet stays as the article uses it.
                String css = ArticleHtml.css(ArticleHtml.BASE_FONT).replace(defaultSuggestStyle, customSuggestStyle);
                String improvementsWithCss = css + suggestImprovement;

                translation = replaceHtmlColorsFor(translation);
                improvementsWithCss = replaceHtmlColorsFor(improvementsWithCss);

                webView.loadDataWithBaseURL("file:///android_asset/translation/", translation, "text/html", "utf-8", null);
                webViewExamples.loadDataWithBaseURL("file:///android_asset/translation/", improvementsWithCss, "text/html", "utf-8", null);
            } else {
                // With neither split point found, the whole article goes into the first WebView
                // and the second one is left as it was.
                html = replaceHtmlColorsFor(html);
                webView.loadDataWithBaseURL("file:///android_asset/translation/", html, "text/html", "utf-8", null);
            }
        }
    }

    @Override
    protected void updateReviewPromptSite() {
        // Re-rendering the article is how the review prompt inside the HTML gets refreshed.
        updateWebView();
    }

    private String getEmailSignature() {
        return getResources().getString(R.string.emailed_article_email_signature);
    }

    @Override
    // Remember, onCreateOptionsMenu might be called a lot.
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.lookup_word_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Each pair of items is shown or hidden together from the article's current state. This is
        // why addFavorite and removeFavorite invalidate the menu after changing it.
        boolean isEditable = article.getTranslationData().isEditable();
        menu.findItem(R.id.lookup_edit_word).setVisible(isEditable).setEnabled(isEditable);
        menu.findItem(R.id.lookup_delete_word).setVisible(isEditable).setEnabled(isEditable);

        boolean isFavorite = article.isFavorite();
        menu.findItem(R.id.lookup_add_favorite).setVisible(!isFavorite).setEnabled(!isFavorite);
        menu.findItem(R.id.lookup_remove_favorite).setVisible(isFavorite).setEnabled(isFavorite);

        // The conjugation entry appears only when the related article actually has a conjugation;
        // goToConjugation checks the same condition again.
        boolean conj = conjugationArticle.hasConjugation();
        menu.findItem(R.id.lookup_go_to_conjugation).setVisible(conj).setEnabled(conj);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items this fragment knows return true after their action. Any other id is passed to the
        // superclass, whose answer is returned.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.lookup_add_favorite:
                AnalyticUtils.event(this, "Dictionary_AddFavorite", "From", "Menu");
                addFavorite();
                break;
            case R.id.lookup_remove_favorite:
                AnalyticUtils.event(this, "Dictionary_RemoveFavorite", "From", "Menu");
                removeFavorite();
                break;
            case R.id.lookup_edit_word:
                AnalyticUtils.event(this, "Dictionary_EditWord");
                openEditor();
                break;
            case R.id.lookup_delete_word:
                confirmDeletionOfCustomWord();
                break;
            case R.id.lookup_go_to_conjugation:
                AnalyticUtils.event(this, "Dictionary_GoToConjugation", "From", "Menu");
                goToConjugation();
                break;
            case R.id.lookup_word_email:
                AnalyticUtils.event(this, "Dictionary_EmailWord");
                sendEmail();
                break;
            case R.id.lookup_word_attach_image:
                AnalyticUtils.event(this, "Dictionary_Image_Attach");
                attachImage(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                break;
            case R.id.lookup_word_delete_images:
                AnalyticUtils.event(this, "Dictionary_Image_Delete");
                deleteImages();
                break;
            case R.id.lookup_word_attach_note:
                AnalyticUtils.event(this, "Dictionary_Note_Attach");
                attachNote();
                break;
            case R.id.lookup_word_delete_note:
                AnalyticUtils.event(this, "Dictionary_Note_Delete");
                deleteNote();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void suggestImprovement() {
        // Opens the suggestion dialog with an empty message; the overload below is also used to
        // reopen it after a failed send.
        suggestImprovement("");
    }

    @Override
    protected void navigateToPremium() {
        Context context = getActivity();
        Intent intent = new Intent(context, CloudSubscriptionScreen.class);
        startActivity(intent);
    }

    /**
     * The dialog's OK button sends the text to the cloud service on a background task. On failure,
     * a toast is shown and this method is called again with the same text, so the user's message
     * is not lost.
     */
    protected void suggestImprovement(final String previousMessage) {
        final Context context = getActivity();
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(context.getString(R.string.suggest_improvement_dialog_title));
        alert.setMessage(String.format(context.getString(R.string.suggest_improvement_dialog_prompt), article.getWord()));

        // Set an EditText view to get user input
        final EditText input = new EditText(context);
        alert.setView(input);
        // The text is set before the TextWatcher is attached, so this does not trigger the
        // listener; onShow sets the initial button state instead.
        input.setText(previousMessage);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Captured before the task starts so the retry path can pass the exact text back
                // into a new dialog.
                final String message = input.getText().toString();

                new SaneAsyncTask(context) {
                    boolean succeeded = false;

                    @Override
                    protected void doInBackground() {
                        try {
                            // If CloudApiFailure is thrown, succeeded stays false, and the
                            // main-thread callback treats that as a failed send.
                            DictionaryModel.instance(context).getCloud().sendImprovementSuggestion(article, message);
                            succeeded = true;
                        } catch (CloudApiFailure failure) {
                            // Show toast, and pop up input with message again
                        }
                    }

                    @Override
                    protected void onSucceededOnMainThread() {
                        if (succeeded) {
                            Toast.makeText(context, R.string.suggest_improvement_sent_toast, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.suggest_improvement_failed_toast, Toast.LENGTH_LONG).show();
                            // Reopens the dialog prefilled with the failed message. Every further
                            // failure repeats this until the send succeeds or the user cancels.
                            suggestImprovement(message);
                        }
                    }
                }.execute();
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        // The dialog is created before the listeners below, because both need it to reach the
        // positive button.
        final AlertDialog alertDialog = alert.create();
        // Keeps OK disabled while the input is empty, so an empty suggestion cannot be sent.
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setEnabled(input.getText().length() > 0);
            }
        });

        // Sets the button state once the dialog is shown, covering both an empty start and a
        // prefilled retry message.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setEnabled(input.getText().length() > 0);
            }
        });

        alertDialog.show();
    }

    private void deleteNote() {
        // Clearing the note on the article and re-rendering removes it from the displayed HTML.
        article.setAttachedNote(null);
        updateWebView();
    }

    private void attachNote() {
        // Opens the note editor; a RESULT_OK return re-renders the article in onActivityResult.
        startActivityForResult(AttachedNoteEditorScreen.intent(getActivity(), article), ACTIVITY_NOTE_EDIT);
    }

    private void attachImage(Uri imageStorageUri) {
        // Without both storage permissions it asks for them under request code 8001.
        // onRequestPermissionsResult then calls this method again, and the check runs a second
        // time before the picker opens.
        if (!checkPermission()) {
            requestPermission(8001);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, imageStorageUri), ACTIVITY_SELECT_PICTURE);
        }
    }

    public boolean checkPermission() {
        // Returns true only when both read and write external storage are granted.
        int READ_EXTERNAL_PERMISSION = ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int WRITE_EXTERNAL_PERMISSION = ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return READ_EXTERNAL_PERMISSION == PackageManager.PERMISSION_GRANTED &&
                WRITE_EXTERNAL_PERMISSION == PackageManager.PERMISSION_GRANTED;

    }

    private void requestPermission(int requestCode) {
        String[] PERMISSIONS = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        requestPermissions(PERMISSIONS, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 8001 must match the code used in attachImage.
        if (requestCode == 8001) {
            // Only the first entry, read access, is inspected here. attachImage re-checks both
            // permissions before opening the picker.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                attachImage(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            } else {
                Toast.makeText(getContext(), "Permission denied to access the External Storage", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void deleteImages() {
        // The file is deleted before the path is cleared. With no attached image, only the
        // re-render happens.
        String path = article.getAttachedImageFilePath();
        if (path != null) {
            new StorageManager(getActivity()).deleteImageFromExternal(path);
            article.setAttachedImageFilePath(null);
        }
        updateWebView();
    }

    public void saveAttachedImage(Uri image) {
        StorageManager storageManager = new StorageManager(getActivity());
        // The new image is stored first, and the old file is deleted only if storing succeeded. A
        // failed copy (null filename) leaves the previous attachment in place.
        String filename = storageManager.storeImageInExternal(image);
        if (filename != null) {
            String oldFile = article.getAttachedImageFilePath();
            if (oldFile != null) {
                storageManager.deleteImageFromExternal(oldFile);
            }
            article.setAttachedImageFilePath(filename);
        }
        updateWebView();
    }

    private void goToConjugation() {
        // Guards against reaching this with no conjugation, even though the menu already hides the
        // entry in that case.
        if (conjugationArticle.hasConjugation()) {
            LayoutUtil.navigateToDetailFragment(this, ConjugationWordFragment.request(conjugationArticle), NavigationType.USER);
        }
    }

    private void confirmDeletionOfCustomWord() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deletion happens only after the user confirms; cancel leaves the word untouched.
                deleteCustomWord();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing.
            }
        });
        builder.setMessage(R.string.delete_word_confirmation_prompt);
        builder.create().show();
    }

    private void deleteCustomWord() {
        AnalyticUtils.event(this, "Dictionary_DeleteWord");
        TranslationArticle translationArticle = article.getTranslationData();
        // Only editable, user-added words are deleted. For these the screen closes even when
        // saving fails, after the error toast.
        if (translationArticle != null && translationArticle.isEditable()) {
            try {
                getDatabase().getUserDictionary().delete(translationArticle);
            } catch (UserDatabaseSavingFailed e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.user_database_saving_failed_alert, Toast.LENGTH_LONG).show();
            }

            dismiss();
        }
    }

    /**
     * The hosting activity must implement ILookupWordFragmentHost, or the cast fails.
     * LookupWordScreen implements it by finishing itself.
     */
    private void dismiss() {
        ((ILookupWordFragmentHost) getActivity()).dismissLookupWordFragment();
    }

    private void openEditor() {
        startActivity(SimpleAddWordEditorScreen.intent(getActivity(), article));
    }

    private void addFavorite() {
        // The article is updated first, then the menu is invalidated so onPrepareOptionsMenu swaps
        // the add and remove items.
        article.addFavorite();
        getActivity().invalidateOptionsMenu();
        Log.d("Fav", "add");
    }

    private void removeFavorite() {
        article.removeFavorite();
        getActivity().invalidateOptionsMenu();
        Log.d("Fav", "remove");
    }

    private void sendEmail() {
        // Send the email
        String subject = getString(R.string.email_dictionary_article_subject).replace("{WORD}", article.getWord());
        // The article HTML plus the signature is converted to styled text so mail apps can show
        // formatting in the body.
        Spanned bodyOfEmail = Html.fromHtml(ArticleHtml.articleToHtml(translationArticle, true, getActivity()) + "<br/>" + getEmailSignature());
        String chooserMessage = getString(R.string.email_dictionary_article_chooser_message);

        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        // The later setType replaces this one, so the intent is sent with type message/rfc822 and
        // the chooser offers mail-handling apps.
        i.setType("text/html");
        i.setType("message/rfc822");
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        i.putExtra(android.content.Intent.EXTRA_TEXT, bodyOfEmail);
        getActivity().startActivity(Intent.createChooser(i, chooserMessage));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful image pick stores the chosen content URI as the attachment. A note edit
        // only needs a re-render, because the editor changed the article directly.
        if (requestCode == ACTIVITY_SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
            saveAttachedImage(data.getData());
            updateWebView();
        }
        if (requestCode == ACTIVITY_NOTE_EDIT && resultCode == Activity.RESULT_OK) {
            updateWebView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public AdInfo getAdInfo() {
        // The ad is requested at a height of 100 inside adContainerLayout, so this is only
        // meaningful after onCreateView has looked up that layout.
        Integer height = 100;
        return new AdInfo("ca-app-pub-0000000000000000/0000000000", height, AdArea.GENERAL, adContainerLayout, true);
    }

    /**
     * Must be called before the view is created, as LookupWordScreen.createFragment does, for
     * onCreateView to redraw the ad.
     */
    public void setAdManager(AdManager adManager) {
        this.adManager = adManager;
    }
}
