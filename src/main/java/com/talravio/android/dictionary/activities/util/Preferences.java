/*
 * Wraps the app's default SharedPreferences for settings such as history, online TTS, translation
 * engine and the what's-new flag, and holds static helpers that read theme attributes. Building an
 * instance first applies the saved theme to the given context through refreshThemeForContext, then
 * opens the default preferences. replaceHtmlColorsFor fills colour placeholders in HTML with
 * strings taken from the current theme, so the theme must be set on the context before it is
 * called. Writes use commit(), which saves synchronously on the calling thread and ignores the
 * returned success flag.
 */
package com.talravio.android.dictionary.activities.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;
import android.util.TypedValue;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.TunableConstants;
import com.talravio.android.dictionary.translation.TranslationEngine;

public class Preferences {
	public static final String TRANSLATION_ENGINE = "translation_engine";
	public static final String CUSTOM_TRANSLATION_URL_KEY = "custom_translation_url";
	/**
	 * Fallback engine id for TRANSLATION_ENGINE; this class only writes that key and never reads
	 * it back.
	 */
	public static final String TRANSLATION_ENGINE_DEFAULT = TranslationEngine.GOOGLE.id;
	public final SharedPreferences prefs;
	private final Context context;

	public Preferences(Context context) {
		// The theme is applied to the passed context itself, so later attribute lookups on that
		// same context see the light or dark style.
		this.context = refreshThemeForContext(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public boolean isHistoryEnabled()
	{
		return prefs.getBoolean("save_history", true);
	}


	public boolean isOnlineTTSForced() {
		return prefs.getBoolean("online_tts", false);
	}

	public boolean isOnlineTTSFailureSimulated() {
		return prefs.getBoolean("online_tts_failure", false);
	}

	public void setTranslationEngine(TranslationEngine engine) {
		prefs.edit()
			.putString(TRANSLATION_ENGINE, engine.id)
			.commit();
	}
	
	public boolean isUsingAdvancedEditor()
	{
		return false;
	}
	
	public void setUsingAdvancedEditor(boolean value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("advanced_editor", value);
		editor.commit();
	}

	public boolean needsToShowWhatsNew() {
		// The key includes the version constant, so raising WHATSNEW_VERSION creates a key that
		// has never been set and the screen shows again; older keys stay stored but are no longer
		// read.
		boolean shown = prefs.getBoolean("whatsnew." + TunableConstants.WHATSNEW_VERSION, false);
		return !shown;
	}
	
	public void didReadWhatsNew() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("whatsnew." + TunableConstants.WHATSNEW_VERSION, true);
		editor.commit();
	}
	
	public static int getColorForAttribute(Context context, int attribute) {
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(attribute, typedValue, true);
		return typedValue.data;
	}
	
	public static String getColorStringForAttribute(Context context, int attribute) {
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(attribute, typedValue, true);
		// The attribute is read as its string form rather than as a packed int, so the value can
		// be pasted straight into HTML text.
		return typedValue.string.toString();
	}
	
	public static String replaceHtmlColorsFor(Context context, String html) {
		
		String viewBackground = getColorStringForAttribute(context, R.attr.html_background_color);
		String mainFont = getColorStringForAttribute(context, R.attr.html_main_font_color);
		String blueFont = getColorStringForAttribute(context, R.attr.html_blue_font_color);
		String greenFont = getColorStringForAttribute(context, R.attr.html_green_font_color);
		String pinkFont = getColorStringForAttribute(context, R.attr.html_pink_font_color);

		// Each replace swaps every occurrence; the verb-form marker gets the blue colour and the
		// pronoun marker the pink one, e.g. "color:@PRONOUN_STYLE@" becomes "color:" followed by
		// the theme's pink string.
		return html.replace("@VIEWBACKGROUND@", viewBackground)
		 .replace("@MAINFONTCOLOR@", mainFont)
		 .replace("@VERB_FORM_STYLE@", blueFont)
		 .replace("@GREENFONTCOLOR@", greenFont)
		 .replace("@PRONOUN_STYLE@", pinkFont);
	}


	static public Context refreshThemeForContext(Context context) {
		// Missing setting defaults to "light"; any value other than "light" or "dark" leaves the
		// context's current theme unchanged.
		String theme = PreferenceManager.getDefaultSharedPreferences(context).getString("preference_theme", "light");
		if (theme != null && theme.equals("light")) {
			context.setTheme(R.style.BelreLix_Light);
		} else if (theme != null && theme.equals("dark")) {
			context.setTheme(R.style.BelreLix_Dark);
		}
		return context;
	}

}
