/*
 * Runs the cloud features end to end through the app's screens under Robolectric, against a
 * StubServer started before each test and stopped after it. Connecting goes from the subscription
 * screen through the connect-device and confirm-device screens, using the PIN the server last
 * issued for the email. The billing class is steered through its static fields: each test sets
 * paid as it needs, and tearDown resets paid and clears owned so that no purchase carries over.
 * Background tasks run inline, and the tests idle the main looper by hand to deliver their
 * results.
 */
package com.talravio.android.dictionary.activities;

import static com.talravio.android.dictionary.activities.main.Screens.addWord;
import static com.talravio.android.dictionary.activities.main.Screens.article;
import static com.talravio.android.dictionary.activities.main.Screens.next;
import static com.talravio.android.dictionary.activities.main.Screens.open;
import static com.talravio.android.dictionary.activities.main.Screens.select;
import static com.talravio.android.dictionary.activities.main.Screens.startApp;
import static com.talravio.android.dictionary.activities.main.Screens.useServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.main.MainActivity;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.billing.util.StoreBilling;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.UserDictionary;
import com.talravio.host.AppTestRunner;
import com.talravio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The cloud account, sync, suggestions and purchases, through the app's screens and
 * against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class CloudTest {
    /**
     * Every test uses this one account email; connect, the welcome message check and the account
     * summary checks all depend on it.
     */
    private static final String EMAIL = "ann@example.org";

    @Before
    public void setUp() throws Exception {
        // Background tasks run at once; their results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // StubServer.start(0) returns the port it bound, and that port is handed to useServer so
        // the app talks to this test's server.
        useServer(StubServer.start(0));
    }

    @After
    public void tearDown() {
        // paid and owned live in static fields, so they would outlast the test unless they are
        // reset here.
        setStorePaid(false);
        ReflectionHelpers.<java.util.Set<String>>getStaticField(StoreBilling.class, "owned").clear();
        StubServer.stop();
    }

    /**
     * The store stand-in answers unpaid; only tests make it answer paid.
     */
    private static void setStorePaid(boolean paid) {
        // The field is reached by name through reflection, so renaming it would fail only at run
        // time.
        ReflectionHelpers.setStaticField(StoreBilling.class, "paid", paid);
    }

    @Test
    public void connectDeviceByEmailAndPinThenLogOut() {
        CloudSubscriptionScreen screen = subscriptionScreen(startApp());
        assertEquals("Not connected", text(screen, R.id.cloud_account_summary));

        // After connecting, the latest dialog is the welcome dialog, and its message names the
        // account.
        connect(screen);
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(welcome).getMessage().toString().contains(EMAIL));
        assertEquals(EMAIL, text(screen, R.id.cloud_account_summary));
        assertEquals("No active subscription", text(screen, R.id.cloud_subscription_summary));
        assertEquals("Never", text(screen, R.id.cloud_last_sync_summary));
        // 59 minutes ago has an earlier hour and, but at :59, a later minute; it reads as relative
        // time unless it fell in the month before.
        Calendar now = Calendar.getInstance(), earlier = Calendar.getInstance();
        earlier.add(Calendar.MINUTE, -59);
        // The sync time is written straight into the cloud preferences, and a fresh subscription
        // screen is opened to read it, since the current one already shows "Never". For example,
        // at 14:30 the stored time is 13:31 on the same day.
        app().getSharedPreferences("cloud", Context.MODE_PRIVATE).edit().putLong("last_sync_time", earlier.getTimeInMillis()).commit();
        String absolute = new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(earlier.getTime());
        // Both sides are booleans. The summary starts with the absolute date exactly when the
        // month changed, for example when the test runs at 00:30 on the first day of a month.
        assertEquals(earlier.get(Calendar.MONTH) != now.get(Calendar.MONTH),
                text(subscriptionScreen(startApp()), R.id.cloud_last_sync_summary).startsWith(absolute));
        // The login button is hidden while the device is connected and becomes visible again after
        // logout.
        assertEquals(View.GONE, screen.findViewById(R.id.cloud_login_button).getVisibility());

        select(screen, R.id.action_logout);
        assertEquals("Not connected", text(screen, R.id.cloud_account_summary));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cloud_login_button).getVisibility());
    }

    @Test
    public void ownWordReachesAnotherDeviceOfTheAccount() throws Exception {
        // paid has to be set before subscribing; otherwise the yearly button only brings up the
        // "Purchase unavailable" dialog, as the unpaid test shows.
        setStorePaid(true);
        MainActivity main = startApp();
        addWord(main, "zorglub", "[n]: thingamajig");
        CloudSubscriptionScreen screen = subscriptionScreen(main);
        connect(screen);
        screen.findViewById(R.id.subscribe_yearly_button).performClick();
        // The purchase result is delivered through the main looper, so the looper is idled before
        // the sync.
        ShadowLooper.idleMainLooper();
        select(main, R.id.action_sync);
        assertEquals("Your words have been synced.", ShadowToast.getTextOfLatestToast());

        // Another device: the app with none of the first one's data, on the same store account.
        app().deleteDatabase("USER_DATA");
        // Clearing the cloud preferences also drops the device's connection and its last sync
        // time.
        app().getSharedPreferences("cloud", Context.MODE_PRIVATE).edit().clear().commit();
        ReflectionHelpers.setStaticField(DictionaryModel.class, "instance", null); // the next start builds the app's model anew
        screen = subscriptionScreen(startApp());
        // With the user database deleted, the word is absent until the device connects.
        assertFalse(hasOwnWord("zorglub"));
        connect(screen);
        // The subscription is active, so connecting syncs at once.
        assertTrue(hasOwnWord("zorglub"));
        assertTrue(text(screen, R.id.cloud_last_sync_summary).contains("Words received: 1"));

        // Words gone here come back only after the sync state is reset.
        userDictionary().clearAll();
        screen.findViewById(R.id.cloud_sync_button).performClick();
        // Each sync click needs the looper idled before the dictionary is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(hasOwnWord("zorglub"));
        screen.findViewById(R.id.cloud_reset_sync_state_button).performClick();
        screen.findViewById(R.id.cloud_sync_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(hasOwnWord("zorglub"));
    }

    @Test
    public void suggestionFromArticleReachesServerAndFailureReopensDialog() throws Exception {
        LookupWordScreen article = open(startApp(), "être");
        suggest(article, "Add être en train de");
        // Each recorded suggestion carries the two language codes, the word and the message. Index
        // 0 is the first suggestion since this server started.
        assertEquals("fr en être: Add être en train de", StubServer.suggestions().get(0));
        assertEquals("Thank you, your suggestion was sent.", ShadowToast.getTextOfLatestToast());
        // A word with "/" or "?" stays one segment of the suggestion's path.
        DictionaryModel.instance(app()).getCloud().sendImprovementSuggestion(
                DictionaryModel.instance(app()).getDatabase().getWord("en:and/or?"), "Add it");
        assertEquals("en fr and/or?: Add it", StubServer.suggestions().get(1));

        // With the server stopped the send fails; the dialog reopens holding the typed message, so
        // the text is not lost.
        StubServer.stop();
        suggest(article, "Add the slang sense");
        assertEquals("Your suggestion could not be sent. Please try again later.", ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        assertEquals("Add the slang sense", ((EditText) shadowOf(again).getView()).getText().toString());
    }

    @Test
    public void unpaidStoreKeepsSubscriptionAndSubscriberContentLocked() {
        MainActivity main = startApp();
        CloudSubscriptionScreen screen = subscriptionScreen(main);
        // The store answers unpaid, so the yearly button brings up a dialog and the subscription
        // and purchase section stay as they were.
        screen.findViewById(R.id.subscribe_yearly_button).performClick();
        assertEquals("Purchase unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("No active subscription", text(screen, R.id.cloud_subscription_summary));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.subscription_purchase_section).getVisibility());
        // A locked article shows the Premium teaser line; the paid case at the end checks that it
        // is gone.
        assertTrue(article(open(main, "être")).contains("More meanings and examples with Premium"));

        screen.findViewById(R.id.purchase_paid_version_button).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        // The paid-version button opens the store through the market: scheme for the app's
        // package.
        assertEquals("market://details?id=com.talravio.android.dictionary", store.getDataString());

        // A paid store unlocks both.
        setStorePaid(true);
        // The same button now goes through, and idling the looper delivers the purchase before the
        // summary is read.
        screen.findViewById(R.id.subscribe_yearly_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Active (bought in the store)", text(screen, R.id.cloud_subscription_summary));
        assertEquals(View.GONE, screen.findViewById(R.id.subscription_purchase_section).getVisibility());
        assertFalse(article(open(main, "être")).contains("More meanings and examples with Premium"));
    }

    @Test
    public void connectShowsTheScreensOwnErrors() throws Exception {
        CloudSubscriptionScreen screen = subscriptionScreen(startApp());
        screen.findViewById(R.id.cloud_login_button).performClick();
        CloudConnectDeviceScreen connect = next(screen, CloudConnectDeviceScreen.class);
        // A malformed address gets its error on the connect screen's email field.
        assertEquals("This email address is invalid", submit(connect, R.id.email, "ann.example.org"));

        StubServer.stop();
        assertEquals("The server could not be reached. Please try again later.", submit(connect, R.id.email, EMAIL));
        // When the server cannot be reached, the connect screen stays open for another try.
        assertFalse(connect.isFinishing());

        // A new server replaces the stopped one, and useServer is given its port.
        useServer(StubServer.start(0));
        submitShowingProgress(connect, R.id.email, EMAIL);
        CloudConfirmDeviceScreen confirm = next(connect, CloudConfirmDeviceScreen.class);
        // Six characters pass the screen's own check; the server refuses them.
        assertEquals("This PIN is invalid", submitShowingProgress(confirm, R.id.pin, "00000x"));
        // While the PIN is unconfirmed, the subscription screen's account summary shows that it is
        // waiting for the email.
        assertEquals("Waiting for the PIN sent to " + EMAIL, text(screen, R.id.cloud_account_summary));
    }

    @Test
    public void failedSyncIsReportedAndRefusedTokenLogsOut() throws Exception {
        setStorePaid(true);
        CloudSubscriptionScreen screen = subscriptionScreen(startApp());
        connect(screen);
        screen.findViewById(R.id.subscribe_yearly_button).performClick();

        // With the server stopped, the sync fails and the summary ends with the failure message.
        StubServer.stop();
        screen.findViewById(R.id.cloud_sync_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(text(screen, R.id.cloud_last_sync_summary).endsWith("Sync failed. Please try again later."));

        // A server that no longer knows the device refuses its token.
        useServer(StubServer.start(0));
        screen.findViewById(R.id.cloud_sync_button).performClick();
        ShadowLooper.idleMainLooper();
        // A refused token logs the device out: a toast asks the user to reconnect, and the login
        // button comes back.
        assertEquals("Sync failed: please connect this device again.", ShadowToast.getTextOfLatestToast());
        assertEquals("Not connected", text(screen, R.id.cloud_account_summary));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cloud_login_button).getVisibility());
    }

    /**
     * The Robolectric application, used to reach preferences, the database and the model.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Casts to TextView, so the id must name one.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Picks the subscription item on the main screen and returns the CloudSubscriptionScreen that
     * next gives for it.
     */
    private static CloudSubscriptionScreen subscriptionScreen(MainActivity main) {
        select(main, R.id.menu_item_subscription);
        return next(main, CloudSubscriptionScreen.class);
    }

    /**
     * Types into the field and presses the screen's button; the server's answer is not handled yet.
     */
    private static EditText press(Activity screen, int fieldId, String value) {
        EditText field = (EditText) screen.findViewById(fieldId);
        field.setText(value);
        // The connect screen and the confirm screen both use a button with this id.
        screen.findViewById(R.id.sign_in_button).performClick();
        return field;
    }

    /**
     * Types into the field, presses the screen's button and gives the field's error, if any.
     */
    private static String submit(Activity screen, int fieldId, String value) {
        EditText field = press(screen, fieldId, value);
        // Idling lets the screen handle the server's answer before the error is read; the result
        // is null when the field shows no error.
        ShadowLooper.idleMainLooper();
        return field.getError() == null ? null : field.getError().toString();
    }

    /**
     * As submit; until the server's answer is handled, the form gives way to the progress.
     */
    private static String submitShowingProgress(Activity screen, int fieldId, String value) {
        EditText field = press(screen, fieldId, value);
        // These checks run before the looper is idled, while the request is still pending.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login_status).getVisibility());
        assertEquals("Signing in…", text(screen, R.id.login_status_message));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, screen.findViewById(R.id.login_status).getVisibility());
        return field.getError() == null ? null : field.getError().toString();
    }

    /**
     * Runs both steps of connecting: the email on the connect screen, then the PIN StubServer last
     * issued for that email on the confirm screen. Field errors are ignored, so a failure shows up
     * only in later assertions.
     */
    private static void connect(CloudSubscriptionScreen screen) {
        screen.findViewById(R.id.cloud_login_button).performClick();
        CloudConnectDeviceScreen connect = next(screen, CloudConnectDeviceScreen.class);
        submit(connect, R.id.email, EMAIL);
        submit(next(connect, CloudConfirmDeviceScreen.class), R.id.pin, StubServer.lastPin(EMAIL));
    }

    private static UserDictionary userDictionary() {
        return DictionaryModel.instance(app()).getDatabase().getUserDictionary();
    }

    private static boolean hasOwnWord(String word) {
        // Looks the word up in the user dictionary in the French-to-English direction.
        return userDictionary().contains(Language.from("fr"), Language.ENGLISH, word);
    }

    /**
     * Taps the article's suggest link, types the message and presses OK.
     */
    private static void suggest(LookupWordScreen article, String message) {
        WebView examples = (WebView) article.findViewById(R.id.examplesWebView);
        // The WebView client is called directly with a suggest: URL instead of tapping the link,
        // and that opens the suggestion dialog.
        shadowOf(examples).getWebViewClient().shouldOverrideUrlLoading(examples, "suggest://");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(message);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling delivers the server's answer, which brings the toast and, on failure, the
        // reopened dialog.
        ShadowLooper.idleMainLooper();
    }
}
