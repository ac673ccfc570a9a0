package com.belrelix.dictionary.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.translation.TranslationRequest;
import com.talravio.dictionary.billing.util.ActivityResultEvent;
import com.talravio.dictionary.billing.util.SkuDetails;
import com.talravio.dictionary.billing.util.StoreBilling;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.UpdateStatistics;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.util.TranslationUtil;
import com.belrelix.dictionary.cloud.server.CloudApiFailure;
import com.belrelix.dictionary.cloud.server.CloudRequest;
import com.belrelix.dictionary.cloud.server.CloudServer;
import com.belrelix.dictionary.cloud.server.CloudSyncResult;
import com.belrelix.dictionary.cloud.server.HttpVerb;
import com.belrelix.dictionary.cloud.server.TokenCloudRequest;
import com.belrelix.dictionary.cloud.ui.CloudUI;
import com.belrelix.dictionary.cloud.ui.vm.SubscriptionChangedEvent;
import com.belrelix.util.Cancellable;
import com.belrelix.util.SaneAsyncTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's link to the cloud account: connecting by email and PIN, the account's subscription,
 * syncing the user's own words, suggestions and translation, all through CloudServer, and purchases
 * through the store's billing. Its state is kept in the "cloud" preferences. The server is the one
 * named by the setting "cloud_host".
 */
public class Cloud {
    private static final String DEFAULT_HOST = "cloud.dictionary.example";
    private static final String API_KEY = "dictionary-android";
    private static final int TRANSLATION_CREDITS_PER_PURCHASE = 10000;

    private static final String EMAIL = "email";
    private static final String DEVICE = "device";
    private static final String TOKEN = "token";
    private static final String ACCOUNT = "account";
    private static final String AUTOMATIC_SYNC = "automatic_sync";
    private static final String MAX_SVID = "maxsvid";
    private static final String LAST_SYNC_TIME = "last_sync_time";
    private static final String LAST_SYNC_MESSAGE = "last_sync_message";

    private final Context context;
    private final CloudUI ui;
    private final ICloudAwareDatabase database;
    private final SharedPreferences state;
    private final Handler mainThread;
    private boolean syncing;

    /**
     * Runs while DictionaryModel is being built, so it only reads the stored state. The automatic
     * sync is posted to run after the model is complete.
     */
    public Cloud(Context context, CloudUI ui, ICloudAwareDatabase database) {
        this.context = context;
        this.ui = ui;
        this.database = database;
        state = context.getSharedPreferences("cloud", Context.MODE_PRIVATE);
        mainThread = new Handler(context.getMainLooper());
        database.setFullDatabaseUnlocked(isSubscriptionActive());
        // For the results of purchases that reach MainActivity.
        EventBus.getDefault().register(this);
        postAutomaticSync("AppStart");
    }

    public String getEmail() {
        return state.getString(EMAIL, null);
    }

    /**
     * True once a PIN has been asked for, until logout.
     */
    public boolean isDeviceConnectingOrConnected() {
        return state.contains(DEVICE);
    }

    /**
     * True once the PIN has been confirmed, until logout.
     */
    public boolean isDeviceConnected() {
        return state.contains(TOKEN);
    }

    /**
     * The account as last read from the server, or null when no device is connected.
     */
    public CloudAccountInfo getAccountInfo() {
        return CloudAccountInfo.from(state.getString(ACCOUNT, null));
    }

    public boolean isSubscriptionActive() {
        CloudAccountInfo info = getAccountInfo();
        return (info != null && info.hasActiveSubscription()) || isSubscriptionIapPurchasedWithCurrentAccount();
    }

    public boolean isLocalOnlySubscriptionActive() {
        return isSubscriptionIapPurchasedWithCurrentAccount() && !isDeviceConnected();
    }

    /**
     * True when the store account of this device owns a subscription.
     */
    public boolean isSubscriptionIapPurchasedWithCurrentAccount() {
        return StoreBilling.isPurchased(CloudSubscriptionPeriod.MONTHLY.getSku())
                || StoreBilling.isPurchased(CloudSubscriptionPeriod.YEARLY.getSku());
    }

    public boolean isAutomaticSyncingEnabled() {
        return state.getBoolean(AUTOMATIC_SYNC, true);
    }

    public void setAutomaticSyncingEnabled(boolean enabled) {
        state.edit().putBoolean(AUTOMATIC_SYNC, enabled).apply();
    }

    /**
     * Milliseconds since the epoch, or 0 before the first sync.
     */
    public long getLastSyncTime() {
        return state.getLong(LAST_SYNC_TIME, 0);
    }

    /**
     * What the last sync did, as shown to the user.
     */
    public String getLastSyncMessage() {
        return state.getString(LAST_SYNC_MESSAGE, "");
    }

    /**
     * Asks the server to mail a PIN for this device. Runs in the background.
     */
    public void connectDeviceSync(String email, Cancellable cancellable) throws CloudApiFailure {
        JSONObject json = perform(new Call(null, HttpVerb.POST, "devices", "email", email));
        try {
            state.edit().putString(EMAIL, email).putString(DEVICE, json.getString("device")).remove(TOKEN).remove(ACCOUNT)
                    .remove(MAX_SVID).apply();
        } catch (JSONException e) {
            throw new CloudApiFailure(e);
        }
        changed();
    }

    /**
     * Confirms the device with the mailed PIN and keeps the account's token. Runs in the background.
     */
    public void confirmDeviceSync(String pin, IConfirmDeviceUI confirmUI, Cancellable cancellable) throws CloudApiFailure {
        JSONObject json = perform(new Call(null, HttpVerb.POST, "devices/" + state.getString(DEVICE, null) + "/confirm", "pin", pin));
        try {
            state.edit().putString(TOKEN, json.getString("token")).putString(ACCOUNT, CloudAccountInfo.from(json).getMemento()).apply();
        } catch (JSONException e) {
            throw new CloudApiFailure(e);
        }
        String welcome = json.optString("welcome");
        if (welcome.length() > 0) {
            confirmUI.displayWelcomeMessage(welcome);
        }
        changed();
        postAutomaticSync("DeviceConnected");
    }

    /**
     * Forgets the device's connection. The email stays, to fill in the next connection.
     */
    public void logout() {
        state.edit().remove(DEVICE).remove(TOKEN).remove(ACCOUNT).remove(MAX_SVID).apply();
        changed();
    }

    public void updateAccountInfo() {
        if (!isDeviceConnected()) {
            return;
        }
        final Call call = new Call(state.getString(TOKEN, null), HttpVerb.GET, "account");
        new SaneAsyncTask(context) {
            @Override
            protected void doInBackground() {
                try {
                    CloudAccountInfo info = CloudAccountInfo.from(perform(call));
                    state.edit().putString(ACCOUNT, info.getMemento()).apply();
                } catch (CloudApiFailure | JSONException e) {
                    setError(e);
                }
            }

            @Override
            protected void onSucceededOnMainThread() {
                changed();
            }
        }.execute();
    }

    /**
     * Sends every own word to the server and merges the words the server sent back: those other
     * devices changed since the last sync. The outcome goes to the CloudUI.
     */
    public void startSync(String intentName) {
        if (syncing) {
            return;
        }
        syncing = true;
        ui.syncStarted(intentName);
        final Call call;
        try {
            JSONArray outgoing = new JSONArray();
            for (TranslationArticle article : database.fetchOutgoingArticles()) {
                outgoing.put(new JSONObject().put("word", article.getWord())
                        .put("src", article.getDirection().getSrc().getShortName())
                        .put("dst", article.getDirection().getDst().getShortName())
                        .put("data", TranslationUtil.getParsableText(article))
                        .put("time", article.getMetadata().getUpdateTime()));
            }
            call = new Call(state.getString(TOKEN, null), HttpVerb.POST, "sync", "since", state.getInt(MAX_SVID, 0), "articles", outgoing);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        new SaneAsyncTask(context) {
            JSONObject response;
            SyncReport.Builder report = new SyncReport.Builder();

            @Override
            protected void doInBackground() {
                try {
                    response = perform(call);
                } catch (CloudApiFailure e) {
                    setError(e);
                }
            }

            @Override
            protected void onSucceededOnMainThread() {
                try {
                    int sent = response.getInt("accepted");
                    if (sent > 0) {
                        report.success(context.getString(R.string.cloud_sync_report_sent, sent));
                    }
                    UpdateStatistics received = database.updateArticles(readArticles(response.getJSONArray("articles")));
                    if (received.isAnythingChanged()) {
                        report.success(context.getString(R.string.cloud_sync_report_received, received.getUpdated()));
                    }
                    state.edit().putInt(MAX_SVID, response.getInt("maxsvid")).apply();
                } catch (JSONException e) {
                    report.error(CloudSyncResult.NOT_RESPONDING);
                } catch (UserDatabaseSavingFailed e) {
                    report.error(CloudSyncResult.OTHER_ERROR);
                }
            }

            @Override
            protected void onFailedOnMainThread(Throwable e) {
                report.error(e instanceof CloudApiFailure ? ((CloudApiFailure) e).getFailure() : CloudSyncResult.OTHER_ERROR);
            }

            @Override
            protected void onFinishedOnMainThread() {
                syncFinished(report.build());
            }
        }.execute();
    }

    private void syncFinished(SyncReport report) {
        syncing = false;
        CloudSyncResult outcome = report.getOutcome();
        String message = outcome == CloudSyncResult.SUCCEEDED_UPDATED ? report.getMergedMessage()
                : context.getString(CloudUI.getResultText(outcome));
        state.edit().putLong(LAST_SYNC_TIME, System.currentTimeMillis()).putString(LAST_SYNC_MESSAGE, message).apply();
        ui.syncFinished(outcome);
        EventBus.getDefault().post(new SubscriptionChangedEvent());
    }

    private List<TranslationArticle> readArticles(JSONArray json) throws JSONException {
        List<TranslationArticle> articles = new ArrayList<TranslationArticle>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.getJSONObject(i);
            BasicWord word = new BasicWord(item.getString("word"), Language.from(item.getString("src")),
                    Language.from(item.getString("dst")));
            Direction direction = database.createDirectionForWord(word);
            if (direction != null) {
                ArticleMetadata metadata = new ArticleMetadata(null, item.getInt("svid"), 0, item.getInt("time"));
                articles.add(ParsedTranslationArticle.parse(word, metadata, direction, item.getString("data")));
            }
        }
        return articles;
    }

    /**
     * Forgets only where the server's words were read up to, so the next sync reads them all.
     */
    public void clearSyncState() {
        database.clearSyncState();
        state.edit().remove(MAX_SVID).apply();
    }

    /**
     * Runs startAutomaticSync on the main thread, after what is running there now.
     */
    private void postAutomaticSync(final String intentName) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                startAutomaticSync(intentName);
            }
        });
    }

    private void startAutomaticSync(String intentName) {
        if (isAutomaticSyncingEnabled() && isDeviceConnected() && isSubscriptionActive()) {
            startSync(intentName);
        }
    }

    /**
     * Runs in the background and gives the translated text.
     */
    public String translateSync(TranslationRequest request) throws CloudApiFailure {
        JSONObject json = perform(new Call(state.getString(TOKEN, null), HttpVerb.POST, "translate", "text", request.string,
                "src", request.direction.getSrc().getShortName(), "dst", request.direction.getDst().getShortName()));
        try {
            return json.getString("text");
        } catch (JSONException e) {
            throw new CloudApiFailure(e);
        }
    }

    /**
     * Runs in the background.
     */
    public void sendImprovementSuggestion(Article article, String message) throws CloudApiFailure {
        server().sendImprovementSuggestion(article.getSourceLanguage(), article.getDestinationLanguage(), article.getWord(),
                message, state.getString(TOKEN, null));
    }

    public void purchaseSubscription(Activity activity, int requestCode, CloudSubscriptionPeriod period) {
        if (StoreBilling.purchase(activity, period.getSku(), requestCode)) {
            changed();
        } else {
            showPurchaseFailed(activity);
        }
    }

    public void purchaseTranslationCredits(Activity activity, int requestCode, String sku) {
        if (StoreBilling.purchase(activity, sku, requestCode)) {
            database.increaseTranslationCredits(TRANSLATION_CREDITS_PER_PURCHASE);
            Toast.makeText(activity, R.string.translation_purchase_succeeded, Toast.LENGTH_LONG).show();
        } else {
            showPurchaseFailed(activity);
        }
    }

    private static void showPurchaseFailed(Activity activity) {
        new AlertDialog.Builder(activity).setTitle(R.string.billing_not_supported_title)
                .setMessage(R.string.billing_not_supported_message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * True when the result belonged to a purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return StoreBilling.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Results that reach MainActivity, such as that of the translation credits purchase.
     */
    public void onEvent(ActivityResultEvent event) {
        if (handleActivityResult(event.getRequestCode(), event.getResultCode(), event.getData())) {
            event.setHandled();
        }
    }

    public SkuDetails getMonthlySkuDetails() {
        return StoreBilling.getSkuDetails(CloudSubscriptionPeriod.MONTHLY.getSku());
    }

    public SkuDetails getYearlySkuDetails() {
        return StoreBilling.getSkuDetails(CloudSubscriptionPeriod.YEARLY.getSku());
    }

    private CloudServer server() {
        String host = PreferenceManager.getDefaultSharedPreferences(context).getString("cloud_host", DEFAULT_HOST);
        return new CloudServer(host, API_KEY);
    }

    /**
     * A refused token means the server no longer knows this device, so the device is logged out.
     */
    private JSONObject perform(CloudRequest request) throws CloudApiFailure {
        try {
            return server().perform(request);
        } catch (CloudApiFailure e) {
            if (e.is(CloudSyncResult.AUTH_REQUIRED) && isDeviceConnected()) {
                logout();
            }
            throw e;
        }
    }

    /**
     * Unlocks the database while the subscription is active and tells the screens. May be called
     * from any thread.
     */
    private void changed() {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                database.setFullDatabaseUnlocked(isSubscriptionActive());
                EventBus.getDefault().post(new SubscriptionChangedEvent());
            }
        });
    }

    /**
     * One call of the cloud API. The parameters, name and value in turn, go in the form body; the
     * token goes in the query.
     */
    private static class Call extends TokenCloudRequest {
        private final HttpVerb verb;
        private final String relativeUrl;
        private final Object[] parameters;

        Call(String token, HttpVerb verb, String relativeUrl, Object... parameters) {
            super(token);
            this.verb = verb;
            this.relativeUrl = relativeUrl;
            this.parameters = parameters;
        }

        @Override
        public String getRelativeUrl() {
            return relativeUrl;
        }

        @Override
        public HttpVerb getVerb() {
            return verb;
        }

        @Override
        protected void configurePostParameters(List<NameValuePair> params) {
            for (int i = 0; i < parameters.length; i += 2) {
                add(params, (String) parameters[i], parameters[i + 1]);
            }
        }
    }
}
