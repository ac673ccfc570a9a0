/*
 * Holds one lazily created model that owns the dictionary database, the TTS driver and, built on
 * first request, the subscription view model and translation coordinator. The instance is made
 * with the application context and a fixed French/English pair; preference defaults are loaded and
 * the TTS locale is picked from the device language during construction. Subscription state always
 * comes from the Cloud reached through the database, and ad visibility changes are posted as
 * AdStateChanged events.
 */
package com.talravio.android.dictionary.model;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.translation.ITranslationCoordinatorHost;
import com.talravio.android.dictionary.translation.TranslationCoordinator;
import com.talravio.android.dictionary.util.tts.TextToSpeechDriver;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.dictionary.cloud.ui.vm.SubscriptionViewModel;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * Dictionary model class is used as singleton. Context interface is used inside, but copy (and only
 * application) of the context is fetched and kept
 *
 */
public class DictionaryModel {

    private static DictionaryModel instance = null;
    private final Context context;
    private final Language firstLanguage;
    private final Language secondLanguage;
    private final AndroidDatabase database;
    private final TextToSpeechDriver textToSpeechDriver;
    private SubscriptionViewModel subscriptionViewModel;
    private TranslationCoordinator translationCoordinator;
    private boolean hidingAds;

    private DictionaryModel(Context context, Language firstLanguage, Language secondLanguage) {
        if(context == null)
            throw new NullPointerException("context is null");
        if(firstLanguage == null)
            throw new NullPointerException("firstLanguage is null");
        if(secondLanguage == null)
            throw new NullPointerException("secondLanguage is null");
        this.context = context;
        this.firstLanguage = firstLanguage;
        this.secondLanguage = secondLanguage;
        // The model passes itself to the database, so the database holds a reference to this
        // model.
        this.database = new AndroidDatabase(context, firstLanguage, this);
        // Fills in defaults from both settings files without overwriting values already stored.
        PreferenceManager.setDefaultValues(context, R.xml.settings, false);
        PreferenceManager.setDefaultValues(context, R.xml.debug_settings, false);

        // Pick the default TTS locale from the two app languages
        Locale defaultLocale = getDefaultTTSLocale(firstLanguage.getShortName(), secondLanguage.getShortName());

        textToSpeechDriver = new TextToSpeechDriver(context, defaultLocale);
    }

    /**
     * Only the first caller's context is used; later calls ignore the argument and return the same
     * object.
     */
    public static synchronized DictionaryModel instance(Context context) {
        // The application context is kept so no activity is retained by the long-lived singleton.
        if(instance == null)
            instance = new DictionaryModel(context.getApplicationContext(), Language.from("fr"), Language.ENGLISH);
        return instance;
    }

    public AndroidDatabase getDatabase() {
        return database;
    }

    public Cloud getCloud() {
        return getDatabase().getCloud();
    }

    public TextToSpeechDriver getTextToSpeechDriver() {
        return textToSpeechDriver;
    }

    /**
     * Created once under the model's lock, so concurrent callers share one view model.
     */
    public synchronized SubscriptionViewModel getSubscriptionViewModel() {
        if (this.subscriptionViewModel == null) {
            this.subscriptionViewModel = new SubscriptionViewModel(this.context, getCloud());
        }
        return this.subscriptionViewModel;
    }

    public synchronized TranslationCoordinator getTranslationCoordinator() {
        if (this.translationCoordinator == null) {
            // The host asks the Cloud on every call, so the coordinator sees the current
            // subscription state rather than a copy.
            this.translationCoordinator = new TranslationCoordinator(this.context, new ITranslationCoordinatorHost() {
                @Override
                public boolean isSubscriptionActive() {
                    return getCloud().isSubscriptionActive();
                }
            });
        }
        return this.translationCoordinator;
    }

    public boolean isShowingAds() {
        return !hidingAds;
    }

    /**
     * Posts only on a real change; hidingAds starts false, so ads show until setHideAds(true).
     */
    public void setHideAds(boolean hide) {
        if (hide != hidingAds) {
            hidingAds = hide;
            EventBus.getDefault().post(new AdStateChanged());
        }
    }

    public boolean isPaidVersionOrSubscriptionActive() {
        return getCloud().isSubscriptionActive();
    }

    public boolean isEligibleForOnlineLookup() {
        return (isPaidVersionOrSubscriptionActive() || true); // online lookup is always allowed
    }

    public String prepareUserDataForExport() {
        return getDatabase().getUserDatabase().exportUserData();
    }

    /**
     * Returns the language the device does not already speak: with lang1 "fr" and lang2 "en", a
     * "fr" device gets Locale("en") while "en", "de" or any other gets Locale("fr").
     */
    public java.util.Locale getDefaultTTSLocale(String lang1, String lang2) {

        String TAG = TextToSpeechDriver.class.getName();

        java.util.Locale locale;
        String deviceLanguage = Locale.getDefault().getLanguage();

        Log.i(TAG, "Device locale language: " + deviceLanguage + "--> [" + lang1 + " : " + lang2 + "]");

        // The comparison ignores case, so "FR" also matches "fr".
        if (deviceLanguage.equalsIgnoreCase(lang1)) {
            // If the device language is the first language
            locale = new java.util.Locale(lang2);
            Log.i(TAG, "Device language was " + deviceLanguage + ", default locale is " + lang2);
        } else {
            // If the device language is the second language or neither language
            locale = new java.util.Locale(lang1);
            Log.i(TAG, "Device language was English or neither of the app languages, default locale is " + lang1);
        }
        return locale;
    }

}
