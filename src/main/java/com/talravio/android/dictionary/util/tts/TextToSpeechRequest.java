package com.talravio.android.dictionary.util.tts;

/**
 * A text to speak in a language. The method must be set before play(); with none, nothing plays.
 */
public class TextToSpeechRequest {
	private final String language;
	private final String text;
	private ITextToSpeechDriver.Method method;

	public TextToSpeechRequest(String language, String text) {
		this.language = language;
		this.text = text;
	}

	public String getLanguage() {
		return language;
	}

	public String getText() {
		return text;
	}

	public ITextToSpeechDriver.Method getMethod() {
		return method;
	}

	public void setMethod(ITextToSpeechDriver.Method method) {
		this.method = method;
	}
}
