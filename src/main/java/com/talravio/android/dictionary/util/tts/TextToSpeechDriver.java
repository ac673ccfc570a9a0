/*
 * Plays dictionary text aloud, either through the device's TextToSpeech engine or by streaming
 * audio from an online speech URL through a MediaPlayer. The constructor calls initialize(), which
 * creates the engine and the player; the engine reports readiness later through ttsInitListener,
 * which applies the default locale and sets attachedToEngine. play() first asks the engine to
 * accept the request's language and only then dispatches to the local or online path, otherwise
 * showing a toast. shutdown() releases both the engine and the player, so initialize() must run
 * again before any further playback.
 */
package com.talravio.android.dictionary.util.tts;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This is the implementation of TTS that works only on API 15 and up.
 * 
 */
@TargetApi(ITextToSpeechDriver.LOCAL_API_LEVEL_SUPPORTED)
public class TextToSpeechDriver implements ITextToSpeechDriver {
	private final String TAG = getClass().getName();
	private final SharedPreferences preferences;
	private TextToSpeech tts;
	private Locale defaultLocale;
	private Context context;
	private MediaPlayer player;

	/**
	 * Becomes true only in the init callback after a successful start, and returns to false on
	 * shutdown, so it reads false while the engine is still starting.
	 */
	private boolean attachedToEngine = false;

	// An implementation of a TTSInitListener
	private TextToSpeech.OnInitListener ttsInitListener = new TextToSpeech.OnInitListener() {

		@Override
		public void onInit(int status) {
			// Runs asynchronously after initialize() has created the engine, and uses the tts
			// field assigned there.
			if (status == TextToSpeech.SUCCESS) {
				Log.i(TAG, "TTS is available");
				Log.i(TAG, "Setting default locale to "
						+ defaultLocale.getLanguage());
				tts.setLanguage(defaultLocale);
				tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

					@Override
					public void onStart(String utteranceId) {
						Log.i(TAG, "Local TTS started for: " + utteranceId);
					}

					@Override
					public void onDone(String utteranceId) {
						Log.i(TAG, "Local TTS completed for: " + utteranceId);
					}

					@Override
					public void onError(String utteranceId) {
						Log.i(TAG, "Local TTS error for: " + utteranceId);
					}
				});
				// Set only after the language and the progress listener are installed, so a true
				// value means both are in place.
				attachedToEngine = true;
			} else {
				Log.i(TAG, "TTS is not available");
				attachedToEngine = false;
			}
		}
	};

	private MediaPlayer.OnCompletionListener playerCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.i(TAG, "Online TTS completed");
		}

	};

	private MediaPlayer.OnErrorListener playerErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.i(TAG, "Online TTS failed");

			// false means the error is not handled here, so the completion listener gets called
			return false;
		}
	};

	public TextToSpeechDriver(final Context context, Locale defaultLocale) {
		this.context = context;
		this.defaultLocale = defaultLocale;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		initialize();
	}

	@Override
	public boolean isAttachedToEngine() {
		return attachedToEngine;
	}

	@Override
	public void initialize() {
		Log.i(TAG, "Initializing...");
		// Below API 15 the engine is created without a listener, so attachedToEngine stays false
		// on those devices.
		if (isLocalTTSSupported()) {
			Log.i(TAG, "Local TTS is supported, using TTSInitListener");
			this.tts = new TextToSpeech(this.context, this.ttsInitListener);
		} else {
			this.tts = new TextToSpeech(this.context, null);
		}
		// One MediaPlayer is shared by all online requests; playUsingOnline resets it before each
		// new source.
		this.player = new MediaPlayer();
		this.player.setOnCompletionListener(playerCompletionListener);
		this.player.setOnErrorListener(this.playerErrorListener);
	}

	@Override
	public void shutdown() {
		this.tts.shutdown();
		this.player.release();
		this.attachedToEngine = false;
	}

	@Override
	public boolean isLocalTTSSupported() {
		return android.os.Build.VERSION.SDK_INT >= LOCAL_API_LEVEL_SUPPORTED;
	}

	@Override
	public boolean isLocalEngineAvailable() {
		boolean engineAvailable = false;
		List<TextToSpeech.EngineInfo> engines = this.tts.getEngines();
		// True when at least one engine is installed; this does not check whether any engine
		// supports a given language.
		engineAvailable = !engines.isEmpty();
		Log.i(TAG, "Engine available? " + engineAvailable);
		Log.i(TAG, "Checking local TTS engines");
		for (TextToSpeech.EngineInfo engine : engines) {
			Log.i(TAG, "Engine found: " + engine.name);
		}
		return engineAvailable;
	}

	@Override
	public boolean setLocale(Locale locale) {
		Log.i(TAG, "Setting locale: " + locale.getLanguage());
		int result = this.tts.setLanguage(locale);
		// Only LANG_AVAILABLE counts as success, so results such as LANG_COUNTRY_AVAILABLE make
		// this return false.
		Log.i(TAG, "Is locale available? " + (result == TextToSpeech.LANG_AVAILABLE));
		// return true when locale can be set
		return result == TextToSpeech.LANG_AVAILABLE;
	}

	@Override
	public Locale getLocale() {
		return this.tts.getLanguage();
	}

	@Override
	public void play(final TextToSpeechRequest request) {
		Log.i(TAG, "Playing using method: " + request.getMethod());
		// The locale carries only a language, with no country: a request language of "de" gives
		// Locale("de").
		Locale requestLocale = new Locale(request.getLanguage());
		// The local engine must accept the locale even when the request asks for online playback.
		boolean localeAvailable = setLocale(requestLocale);
		if (localeAvailable) {
			if (request.getMethod() == Method.LOCAL) {
				playUsingLocal(request);
			} else if (request.getMethod() == Method.ONLINE) {
				playUsingOnline(request);
			}
		} else {
			Log.i(TAG, "Locale " + request.getLanguage()
					+ " is not available. Please install a local TTS engine for that locale.");
			Toast.makeText(
					getContext(),
					"Locale " + request.getLanguage()
							+ " is not available. Please install a local TTS engine for that locale.",
					Toast.LENGTH_LONG).show();

		}
	}

	private void playUsingLocal(final TextToSpeechRequest request) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The utterance id is the text itself, so the progress listener logs the spoken text.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, request.getText());

		// set speech rate
		int userSpeed = PreferenceManager.getDefaultSharedPreferences(this.context).getInt(
				"audio_speed", 100);
		// The preference is a percentage: the default 100 gives rate 1.0, 150 gives 1.5, and 0
		// would give 0, so it is raised to 0.01.
		double speed = userSpeed * 0.01;
		if (speed == 0)
			speed = 0.01;

		this.tts.setSpeechRate((float) speed);

		// QUEUE_FLUSH drops any utterance still waiting, so a new word interrupts the previous
		// one.
		this.tts.speak(request.getText(), TextToSpeech.QUEUE_FLUSH, params);
	}

	private void playUsingOnline(final TextToSpeechRequest request) {
		// http://translate.google.com/translate_tts?q=<word>&tl=<language>&ie=UTF-8&client=t
		final String uriFormat = "http://translate.google.com/translate_tts?q=%s&tl=%s&ie=UTF-8&client=t";

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Referer", "http://translate.google.com/");
		headers.put("User-Agent", "stagefright/1.2 (Linux;Android 5.0)");
		// The text is URL-encoded, so "good day" becomes "good%20day"; the language code is
		// inserted as given.
		Uri uri = Uri.parse(String.format(uriFormat, Uri.encode(request.getText()),
				request.getLanguage()));
		Log.i(TAG, "Contacting online TTS at: " + uri);

		try {
			// reset() returns the player to the idle state so a new data source can be set after
			// earlier playback.
			this.player.reset();
			// The overload that takes headers is public from API 14, so older devices look it up
			// by reflection instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Log.i(TAG, String.format(
						"API level is high enough [%d] to use setDataSource with headers",
						Build.VERSION.SDK_INT));
				this.player.setDataSource(this.context, uri, headers);
			} else {
				Log.i(TAG, String.format("API level is %d, using reflection", Build.VERSION.SDK_INT));
				try {
					java.lang.reflect.Method method = this.player.getClass().getMethod("setDataSource",
							new Class[] { Context.class, Uri.class, Map.class });
					method.invoke(player, this.context, uri, headers);
				} catch (Exception ex) {
					Log.i(TAG, "MediaPlayer reflection failed to call setDataSource with headers");
				}
			}
			// prepare() is synchronous, so the calling thread waits until the stream is ready to
			// play.
			this.player.prepare();
		} catch (IOException e) {
			Log.e(TAG, "MediaPlayer setDataSource failed", e);
			// Returning here skips start(), so nothing plays when the source cannot be opened or
			// prepared.
			return;
		}
		this.player.start();
	}

	/**
	 * Used by play() as the context for its toast.
	 */
	public Context getContext() {
		return this.context;
	}
}
