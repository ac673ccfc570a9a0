package com.talravio.android.dictionary.util.tts;

import java.util.Locale;

public interface ITextToSpeechDriver {
	/**
	 * LOCAL speaks through the device engine; ONLINE fetches audio over the network and plays it.
	 */
	enum Method {
		LOCAL, ONLINE
	};

	/**
	 * The API level that the local TTS service needs to be supported.
	 */
	final public static int LOCAL_API_LEVEL_SUPPORTED = 15;

	boolean isAttachedToEngine();

	void initialize();

	void shutdown();

	boolean isLocalTTSSupported();

	boolean isLocalEngineAvailable();

	boolean setLocale(Locale locale);

	Locale getLocale();

	void play(final TextToSpeechRequest request);
}
