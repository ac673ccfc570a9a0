package com.talravio.dictionary.model.platform;

import android.util.Log;

import com.talravio.android.dictionary.util.StringUtil;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.IWord;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.Arrays;

/**
 * Contains platform-dependent utilities.
 */
public class PlatformUtil {


	/**
	 * Sort a range of integers.
	 */
	public static void sort(int[] a, int fromIndex, int toIndex) {
		Arrays.sort(a, fromIndex, toIndex);
	}
	
	/**
	 * Get a search-friendly normalized version of str.
	 */
	public static String normalize(String str, Language language) {
		Log.i("NORMALIZE", "Normalizing: " + str);
		// Special-case letters that don't decompose into a letter plus accents etc
		str = str.replaceAll("\u00DF", "ss");
		// These letters have no NFKD decomposition into ASCII, so they are replaced before the
		// a-zA-Z filter, e.g. "Œuvre" becomes "oeuvre".
		str = str.replaceAll("[\u0152\u0153]", "oe");
		str = str.replaceAll("[\u00C6\u00E6]", "ae");
		// True only when LANG_SECOND is "ja"; otherwise NFKD splits accents off so the filter
		// keeps the base letter, e.g. "café" gives "cafe".
		if (Versions.IS_ROMANISATION_ENABLED) {
			if (language == Language.JAPANESE) {
				// Further processing to remove kanji characters
				str = StringUtil.removeKanji(str);
				Log.i("NORMALIZE", "after removeKanji: " + str);
			}
			// Convert to Roman letters
			str = StringUtil.romaniseWithPrejudice(str);
			Log.i("NORMALIZE", "After romaniseWithPrejudice: " + str);
		} else {
			// first separate accents etc from their letters
			str = Normalizer.normalize(str, Normalizer.Form.NFKD);
			Log.i("NORMALIZE", "After removeAccents + unicode removal: " + str);
		}
		// Then strip all non-alphabetic characters
		str = str.replaceAll("[^a-zA-Z]", "");
		// And finally lowercase the resulting string
		str = str.toLowerCase();
		// Digits, spaces and punctuation are gone too, e.g. "New York 2" gives "newyork".
		Log.i("NORMALIZE", "Only a-zA-z: " + str);
		return str;
	}
	
	public static String getURLEncodedMemento(IWord word) {
		try {
			return URLEncoder.encode(word.getMemento(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, so this is not expected to run.
			throw new AssertionError(e);
		}
	}
	
	public static Article fromURLEncodedMemento(Database database, String encodedMemento) {
		try {
			return Article.fromMemento(database, URLDecoder.decode(encodedMemento, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

}
