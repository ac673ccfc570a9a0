/*
 * Fetches, on a background task, the list of online lookup sources for one word from a JSON
 * endpoint. The result goes to a delegate on the main thread. The request URL is built from a
 * template, the foreign-language code, the app version and the encoded word. Each entry of the
 * response's "targets" array becomes an OnlineLookupSource. Success hands the list to
 * sourcesLoaded, and a thrown error reaches sourceLoadFailed.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.IOUtil;
import com.talravio.android.dictionary.util.StringUtil;
import com.talravio.dictionary.model.platform.Versions;
import com.belrelix.util.SaneAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineLookupLoadInfoTask extends SaneAsyncTask {
	/**
	 * The host part can be overridden by the shared preference "online_lookup_host"; the braced
	 * placeholders are filled in doInBackground.
	 */
	private final static String URL_TEMPLATE = "https://www.dictionary.example/weblookup/{lang}/{word}.json?app=vlandroid&ver={ver}&apiver=1";

    public final static String TAG = OnlineLookupLoadInfoTask.class.getSimpleName();

	public interface Delegate {
		void sourcesLoaded(List<OnlineLookupSource> sources);
		void sourceLoadFailed();
	}

	private final String word;
	private final Delegate delegate;
	
	private List<OnlineLookupSource> sources;
	
	public OnlineLookupLoadInfoTask(Context context, String word, Delegate delegate) {
		super(context);
		this.word = word;
		this.delegate = delegate;
	}

	@Override
	protected void doInBackground() {
    String version = Versions.getVersion(getContext());
		String lang = DictionaryModel.instance(getContext()).getDatabase().getForeignLanguage().getShortName();

		String encodedWord = Uri.encode(word);
		// The word is substituted last and is URI-encoded, so text inside it, for example "a b"
		// becoming "a%20b", is never re-scanned for other placeholders.
		String masterUrl = URL_TEMPLATE
			.replace("www.dictionary.example", PreferenceManager.getDefaultSharedPreferences(getContext()).getString("online_lookup_host", "www.dictionary.example"))
			.replace("{lang}", lang)
			.replace("{ver}", version)
			.replace("{word}", encodedWord)
			;
			
		List<OnlineLookupSource> sources = new ArrayList<OnlineLookupSource>();
			
		try {
			// A leading byte-order mark and surrounding whitespace are removed before parsing, so
			// the JSON parser sees the opening brace first.
			String json = StringUtil.stripUnicodeBOM(IOUtil.readUrlAsString(masterUrl)).trim();
			Log.i(TAG, "Loaded JSON for " + word + ": " + json);
			JSONObject result = new JSONObject(json);
			// Every target must have "id", "url" and "title"; a missing key throws and the whole
			// load fails. The title becomes the label.
			JSONArray targets = result.getJSONArray("targets");
			for (int i = 0; i < targets.length(); ++i) {
				JSONObject sourceJson = targets.getJSONObject(i);
				String id = sourceJson.getString("id");
				String url = sourceJson.getString("url");
				String label = sourceJson.getString("title");
				sources.add(new OnlineLookupSource(id, label, url));
			}
			// The field is set only after the whole array is parsed, so a partial list is never
			// delivered.
			this.sources = sources;
		} catch (IOException e) {
			// Checked I/O and JSON errors are rethrown unchecked, so doInBackground can fail
			// without declaring them.
			throw new RuntimeException(e);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override	
	protected void onSucceededOnMainThread() {
		this.delegate.sourcesLoaded(this.sources);
	}

	@Override
	protected void onFailedOnMainThread(Throwable error) {
        Log.i(TAG, "Failed to load JSON because of " + error.getClass().getName() + ": " + error.getMessage());
        error.printStackTrace();

		this.delegate.sourceLoadFailed();
	}	
}
