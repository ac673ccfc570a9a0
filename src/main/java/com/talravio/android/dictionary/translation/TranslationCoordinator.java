/*
 * Tracks translation credits and decides whether a translation may run. Two balances live in
 * default SharedPreferences: primary credits, which are also mirrored to a file on external
 * storage, and ad credits earned per interstitial ad. Reading primary credits also performs the
 * monthly renewal. When the stored period start is older than the current period start, the
 * balance is raised to the subscriber or free floor. Balance changes post
 * TranslationCreditsChanged on the EventBus, and crossing zero posts AdStateChanged. Subscribers
 * skip both the check and the consumption.
 */
package com.talravio.android.dictionary.translation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.AdStateChanged;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.IOUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class TranslationCoordinator {

    private static final String PRIMARY_CREDITS_KEY = "transcr";
    private static final String AD_CREDITS_KEY = "transadcr";
    /**
     * Each watched interstitial adds this many to the ad balance.
     */
    public static final int TRANSLATION_CREDITS_PER_INTERSTITIAL_AD = 150;
    private static final String LAST_RESET_TIME_KEY = "transres";
    /**
     * Subscribers and free users keep separate timestamps. A user who newly subscribes with this
     * key still at 0 is topped up to 2500 on the next read.
     */
    private static final String LAST_PREMIUM_RESET_TIME_KEY = "transresprem";

    private static final String TAG = TranslationCoordinator.class.getSimpleName();
    private static final String DEBUG_CREDIT_CONSUMPTION_KEY = "debug_use_credits_faster";
    private static final String DEBUG_CREDIT_RENEW_EVERY_MINUTE = "debug_translation_renew_every_minute";
    /**
     * With quick spending on, a 10-character request costs 900 credits.
     */
    private static final int DEBUG_CREDIT_CONSUMPTION_MULTIPLIER = 90;


    private final Context context;
    private final ITranslationCoordinatorHost host;
    private final SharedPreferences preferences;

    /**
     * Yields text such as "150+300". Reading primary credits here can also trigger the monthly
     * renewal write.
     */
    public String getTranslationCreditStatusDescription() {
        return getPrimaryCredits() + "+" + getAdvertisingCredits();
    }

    private int getAdvertisingCredits() {
        return preferences.getInt(AD_CREDITS_KEY, 0);
    }

    private void setAdvertisingCredits(int amount) {
        preferences.edit().putInt(AD_CREDITS_KEY, amount).commit();
    }

    private static final int INITIAL_FREE_CREDIT_PAID = 25000;
    private static final int INITIAL_FREE_CREDIT_FREE = 150;
    /**
     * Renewal raises the balance to this floor but never lowers it. For free users the floor is 0,
     * so renewal never adds credits.
     */
    private static final int MONTHLY_CREDIT_SUBSCRIPTION = 2500;
    private static final int MONTHLY_CREDIT_FREE = 0;

    /**
     * Reads the balance and applies renewal as a side effect. For example, a subscriber holding
     * 400 at a new period gets 2500 saved. One holding 3000 keeps 3000, and only the timestamp
     * moves.
     */
    private int getPrimaryCredits() {
        int credits = getStoredPrimaryCredits();
        int start = getStartOfCurrentPeriod();
        boolean premium = host.isSubscriptionActive();
        String lastKey = premium ? LAST_PREMIUM_RESET_TIME_KEY : LAST_RESET_TIME_KEY;
        // A missing timestamp reads as 0, which is below any period start, so the first check
        // always renews.
        int last = preferences.getInt(lastKey, 0);
        Log.i(TAG, "remainingTranslationCredit renewal check: start = " + start + ", last = " + last + ", delta = " + (start - last));
        if (last < start) {
            // The timestamp is saved before the top-up, so later reads in the same period skip
            // renewal.
            preferences.edit().putInt(lastKey, start).commit();
            int threshold = premium ? MONTHLY_CREDIT_SUBSCRIPTION : MONTHLY_CREDIT_FREE;
            if (credits < threshold) {
                credits = threshold;
                setPrimaryCredits(credits);
            }
        }
        return credits;
    }

    /**
     * A stored 0 looks the same as a missing value, so the mirror file is consulted. If the file
     * is unreadable or not a number, the balance is 150. After setPrimaryCredits(0), the file also
     * holds "0", so the balance reads 0.
     */
    private int getStoredPrimaryCredits() {
        int credits = preferences.getInt(PRIMARY_CREDITS_KEY, 0);
        if (credits == 0) {
            credits = INITIAL_FREE_CREDIT_FREE;
            try {
                final String secretValue = IOUtil.readAsString(getSecretFile());
                credits = Integer.parseInt(secretValue);
            } catch (IOException | NumberFormatException e) {
                // Ignore any exception and keep the default value.
            }
        }
        return credits;
    }

    /**
     * Zeroing both timestamps makes the next read treat the current period as unrenewed for either
     * tier.
     */
    public void resetCreditsToThreshold() {
        // reset storage.
        preferences.edit().putInt(LAST_PREMIUM_RESET_TIME_KEY, 0).putInt(LAST_RESET_TIME_KEY, 0).commit();
        getPrimaryCredits(); // force an update to monthly credits
    }

    /**
     * Returns epoch seconds for midnight on the first of the current month in the default time
     * zone. With the debug flag set, it returns the start of the current minute, so renewal
     * happens every minute.
     */
    protected int getStartOfCurrentPeriod() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        boolean renewEveryMinute = preferences.getBoolean(DEBUG_CREDIT_RENEW_EVERY_MINUTE, false);
        if (!renewEveryMinute) {
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.DAY_OF_MONTH, 1);
        }
        int start = (int) (cal.getTimeInMillis() / 1000);
        return start;
    }

    /**
     * Kept only in memory, so each new coordinator starts with simulation off.
     */
    private boolean failureSimulationEnabled = false;


    public TranslationCoordinator(Context context, ITranslationCoordinatorHost host) {
        this.context = context;
        this.host = host;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Negative amounts subtract and are clamped at zero. For example, 100 plus -250 stores 0.
     */
    public void increasePrimaryCredits(int credits) {
        int newCredits = Math.max(0, getPrimaryCredits() + credits);
        setPrimaryCredits(newCredits);
    }

    public void increaseAdvertisingCredits() {
        setAdvertisingCredits(getAdvertisingCredits() + TRANSLATION_CREDITS_PER_INTERSTITIAL_AD);
        EventBus.getDefault().post(new TranslationCreditsChanged());
    }

    /**
     * The old value is read before the write so zero crossings can be detected. Preferences are
     * written first. A failure to write the file is only printed and does not undo the preference.
     * The change event is posted even when the value is unchanged.
     */
    void setPrimaryCredits(int newCredits) {
        int oldCredits = getStoredPrimaryCredits();
        preferences.edit().putInt(PRIMARY_CREDITS_KEY, newCredits).commit();
        try {
            File secretFile = getSecretFile();
            secretFile.getParentFile().mkdirs();
            IOUtil.writeAsString(secretFile, "" + newCredits);
        } catch (IOException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new TranslationCreditsChanged());

        // Going from 0 to 10 posts AdStateChanged. Going from 10 to 0 posts it only when the limit
        // cannot be ignored. Going from 10 to 20 posts nothing extra.
        if (oldCredits <= 0 && newCredits > 0) {
            primaryCreditsDidBecomeNonZero();
        } else if (oldCredits > 0 && newCredits <= 0) {
            primaryCreditsDidBecomeZero();
        }
    }

    /**
     * This mirror lives on shared external storage, outside the app's preference store.
     */
    public File getSecretFile() {
        return new File(new File(Environment.getExternalStorageDirectory(), "Android/data/.talravio-secure-info"), "files");
    }

    public boolean isQuickSpendingEnabled() {
        return preferences.getBoolean(DEBUG_CREDIT_CONSUMPTION_KEY, false);
    }

    public void setQuickSpendingEnabled(boolean enabled) {
        preferences.edit().putBoolean(DEBUG_CREDIT_CONSUMPTION_KEY, enabled).commit();
        EventBus.getDefault().post(new TranslationCreditsChanged());
    }

    public boolean isFailureSimulationEnabled() {
        return failureSimulationEnabled;
    }

    public void setFailureSimulationEnabled(boolean failureSimulationEnabled) {
        this.failureSimulationEnabled = failureSimulationEnabled;
        EventBus.getDefault().post(new TranslationCreditsChanged());
    }

    /**
     * An unrecognised or default id falls back to GOOGLE.
     */
    public TranslationEngine getTranslationEngine() {
        String engine = preferences.getString("translation_engine", Preferences.TRANSLATION_ENGINE_DEFAULT);
        return TranslationEngine.WEB_GOOGLE.id.equals(engine) ? TranslationEngine.WEB_GOOGLE :
                TranslationEngine.WEB_BING.id.equals(engine) ? TranslationEngine.WEB_BING :
                        TranslationEngine.WEB_CUSTOM.id.equals(engine) ? TranslationEngine.WEB_CUSTOM : TranslationEngine.GOOGLE;

    }

    public boolean isUsingWebTranslation() {
        return getTranslationEngine().isWeb();
    }

    public String getWebTranslationUrl() {
        return getTranslationEngine().getWebUrl(preferences);
    }

    public void switchToWebTranslation() {
        preferences.edit().putString("translation_engine", TranslationEngine.WEB_GOOGLE.id).commit();
    }

    private int getNumberOfCreditsForCharacters(int characters) {
        return isQuickSpendingEnabled() ? characters * DEBUG_CREDIT_CONSUMPTION_MULTIPLIER : characters;
    }

    /**
     * Each balance must cover the cost on its own, because they are not summed. For example, with
     * primary 100 and ad 100, a 150-credit request fails the check.
     */
    public boolean hasEnoughCredits(int characters) {
        int credits = getNumberOfCreditsForCharacters(characters);
        return getPrimaryCredits() >= credits || getAdvertisingCredits() >= credits;
    }

    public boolean canIgnoreLimit() {
        return canIgnoreLimit(context);
    }

    /**
     * The answer comes from the cloud model's subscription flag rather than from the host.
     */
    public static boolean canIgnoreLimit(Context context) {
        boolean isPaid = false;
        boolean isSubscribed = DictionaryModel.instance(context).getCloud().isSubscriptionActive();
        return isPaid || isSubscribed;
    }

    /**
     * Both balances are reduced by the full cost, and each is floored at 0. For example, with
     * primary 100, ad 300 and a cost of 150, ad becomes 150 and primary becomes 0. That primary
     * change then posts AdStateChanged.
     */
    public void consumeCreditsForCharacters(int characters) {
        if (!canIgnoreLimit(context)) {
            int credits = getNumberOfCreditsForCharacters(characters);
            int prior = getPrimaryCredits();
            int now = prior - credits;
            setAdvertisingCredits(Math.max(0, getAdvertisingCredits() - credits));
            setPrimaryCredits(Math.max(0, now));
        }
    }

    private void primaryCreditsDidBecomeZero() {
        if (canIgnoreLimit(context)) {
            Log.d(TAG, "reached the limit; no dialog displayed because limit can be ignored");
        } else {
            EventBus.getDefault().post(new AdStateChanged());
        }
    }

    /**
     * Posts to the main looper because dialogs and toasts must be created on the UI thread.
     */
    private void showAlert(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showAlertFromMainThread(message);
            }
        });
    }

    private void showAlertFromMainThread(String message) {
        // When no activity is running, a long toast on the stored context is shown instead.
        Activity activity = AnalyticUtils.getRunningActivity();
        if (activity != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // No running activity; fall back to a toast
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses locale grouping, e.g. 25000 becomes "25,000" in an English locale. Every occurrence of
     * key is replaced.
     */
    public static String substituteFormattedNumber(String string, String key, int count) {
        String formattedCredit = String.format("%,d", count);
        return string.replace(key, formattedCredit);
    }

    private void primaryCreditsDidBecomeNonZero() {
        EventBus.getDefault().post(new AdStateChanged());
    }

    public boolean isSubscriptionActive() {
        return host.isSubscriptionActive();
    }

    /**
     * Sets exactly 10. Coming from 0, this counts as becoming non-zero and posts AdStateChanged.
     */
    public void useAlmostAllTranslationCredits() {
        setPrimaryCredits(10);
    }

    /**
     * This check can perform the monthly renewal before comparing.
     */
    public boolean isOutOfPrimaryCredits() {
        return getPrimaryCredits() <= 0;
    }
}
