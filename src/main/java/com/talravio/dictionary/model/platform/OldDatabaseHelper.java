package com.talravio.dictionary.model.platform;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.IWord;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Encapsulates code that deals with previous versions of the user database.
 */
class OldDatabaseHelper {

	private String name;
	private SQLiteDatabase db;
	private final Context context;
	private final Direction direction;
	
	/**
	 * Opens the per-direction legacy database read-only when its file exists; if it is absent or
	 * fails to open, db stays null and both readers return empty results.
	 */
	OldDatabaseHelper(Context context, Direction direction) {
		this.context = context;
		this.direction = direction;
		this.db = null;
		this.name = "USER_DATA_" + direction.getLegacyPairString();
		try {
			File dbFile = context.getDatabasePath(name);
			if (dbFile.exists()) {
				db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			}
		} catch (SQLiteException ex) {
		}
	}
	
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Deletes by name even when the database never opened; it does not close db.
	 */
	public void delete() {
		context.deleteDatabase(name);
	}

	/**
	 * Returns up to limit words, newest first by _id, from the table named by historyType.
	 */
	public IWord[] readHistory(Database database, HistoryType historyType, int limit) {
		IWord[] result;
		if (db != null) {
			Cursor cursor = db.query(historyType.tableName, new String[] { "word" }, null, null,
					null, null, "_id DESC", "" + limit);
			// Sized from the row count, so the loop fills every slot exactly.
			result = new IWord[cursor.getCount()];
			int count = 0;
			for (boolean ok = cursor.moveToFirst(); ok; ok = cursor.moveToNext()) {
				String word = cursor.getString(0);
				result[count++] = new BasicWord(word, direction);
			}
			cursor.close();
		} else {
			result = new IWord[0];
		}
		return result;
	}

	/**
	 * Read existing notes.  Skip any notes that are empty.
	 * 
	 * @return map where key = word, value = note
	 */
	public Map<IWord, String> readExistingNotes(Database database) {
		Map<IWord, String> result;
		if (db != null) {
			Cursor cursor = db.query("attached_notes", new String[] { "word", "note" }, null,
					null, null, null, null);
			result = new HashMap<IWord, String>();
			for (boolean ok = cursor.moveToFirst(); ok; ok = cursor.moveToNext()) {
				String word = cursor.getString(0);
				// Trimmed, so whitespace-only notes are skipped and kept notes lose their outer
				// whitespace.
				String noteText = cursor.getString(1).trim();
				if (noteText.length() > 0) {
					result.put(new BasicWord(word, direction), noteText);
				}
			}
			cursor.close();
		} else {
			// Immutable: callers must not add to the map returned when there is no legacy
			// database.
			result = Collections.emptyMap();
		}
		return result;
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE history_translations (_id INTEGER PRIMARY KEY, row_id INT NOT NULL, word VARCHAR(50) NOT NULL)");
		db.execSQL("CREATE TABLE history_conjugations (_id INTEGER PRIMARY KEY, row_id INT NOT NULL, word VARCHAR(50) NOT NULL)");
		db.execSQL("CREATE TABLE attached_images (_id INTEGER PRIMARY KEY, row_id INT NOT NULL, path VARCHAR(100) NOT NULL)");
		db.execSQL("CREATE TABLE attached_notes (_id INTEGER PRIMARY KEY, row_id INT NOT NULL, word VARCHAR(50) NOT NULL, note TEXT NOT NULL)");
		db.execSQL("CREATE TABLE translations (_id INTEGER PRIMARY KEY, term varchar(200) not null, search_term varchar(200) not null, translation text not null)");
	}

}
