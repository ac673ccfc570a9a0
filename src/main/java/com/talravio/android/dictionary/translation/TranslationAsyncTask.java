/*
 * Runs one translation request off the UI thread and hands the outcome to a delegate on the UI
 * thread. doInBackground asks the coordinator for the current engine, and translate then checks
 * the credit gate, optionally simulates a failure, calls the cloud synchronously, and charges
 * credits only after text comes back. Cancellation and TranslationError are turned into result
 * objects, so onPostExecute has a single result to route to one delegate callback.
 */
package com.talravio.android.dictionary.translation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.translation.TranslationEngine.TranslationError;
import com.belrelix.dictionary.cloud.server.CloudApiFailure;

public class TranslationAsyncTask extends AsyncTask<TranslationRequest, Void, TranslationResult> {

    private static final String TAG = TranslationAsyncTask.class.getSimpleName();
    private final TranslationCoordinator coordinator;
    private final TranslationDelegate delegate;
    private final TranslationPaymentCategory paymentCategory;
    private Activity activity;
    private final SharedPreferences preferences;

    /**
     * The activity supplies the default preferences, the cloud model used by translate, and the UI
     * thread that receives the result.
     */
    public TranslationAsyncTask(Activity activity, TranslationCoordinator coordinator, TranslationDelegate delegate, TranslationPaymentCategory paymentCategory) {
        if (coordinator == null) {
            throw new NullPointerException("coordinator is null");
        }
        if (delegate == null) {
            throw new NullPointerException("delegate is null");
        }
        this.activity = activity;
        this.coordinator = coordinator;
        this.delegate = delegate;
        this.paymentCategory = paymentCategory;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity); 
    }

    protected TranslationResult doInBackground(TranslationRequest... params) {
        // Only the first request is used. Any extra ones are ignored, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        final TranslationRequest request = params[0];
        TranslationResult result;
        if (isCancelled()) {
            result = new TranslationResult.Cancelled(request);
        } else {
            if (isCancelled()) {
                result = new TranslationResult.Cancelled(request);     
            } else {
                TranslationEngine engine = coordinator.getTranslationEngine();
                try {
                    Log.i(TAG, "Translating using " + engine.id + "...");
                    result = translate(request, engine);
                }
                catch (TranslationError e) {
                    Log.e(TAG, "Translation using " + engine.id + " failed", e);
                    result = new TranslationResult.Failed(request, e);
                }

            }
        }
        return result;
    }

    private TranslationResult translate(TranslationRequest request, TranslationEngine engine) throws TranslationError {
        TranslationResult result;
        // This is the trimmed character count. For example, "  hello " costs 5. The coordinator
        // applies the quick-spending multiplier later, so the count stays unmultiplied here.
        final int creditsRequired = request.length();
        // Any one of the four conditions opens the gate. For example, a free user on GOOGLE with
        // 100 primary and 0 ad credits sending 200 characters under NORMAL gets DisplayAd(200).
        // The same request under AFTER_AD proceeds.
        if (coordinator.canIgnoreLimit() || !engine.isGoogleCreditRequired() || coordinator.hasEnoughCredits(creditsRequired) || paymentCategory.isAfterAd()) {
            // The per-engine preference key is built from the id, e.g. "fail_google".
            if (coordinator.isFailureSimulationEnabled() || preferences.getBoolean("fail_" + engine.id, false)) {
                result = new TranslationResult.Failed(request, new TranslationError("Simulated Failure"));
            } else {
                try {
                    String text = DictionaryModel.instance(activity).getCloud().translateSync(request);
                    // Credits are charged only after the cloud returns text, so a CloudApiFailure
                    // costs nothing.
                    coordinator.consumeCreditsForCharacters(creditsRequired);
                    result = new TranslationResult.Succeeded(request, engine, text);
                } catch (CloudApiFailure cloudApiFailure) {
                    result = new TranslationResult.Failed(request, new TranslationError("Translation failed", cloudApiFailure));
                }

            }
        } else {
            result = new TranslationResult.DisplayAd(request, creditsRequired);
        }
        return result;
    }

    /**
     * The delegate receives the result through switchOnType, which calls exactly one Switch method
     * for the result's concrete type.
     */
    protected void onPostExecute(final TranslationResult result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                result.switchOnType(delegate);
            }
        });
    }

}
