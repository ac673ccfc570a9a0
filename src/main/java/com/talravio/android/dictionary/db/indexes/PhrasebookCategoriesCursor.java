/*
 * Exposes phrasebook categories from the Database as a read-only, two-column cursor with one row
 * per category. Row data is fetched on demand by cursor position; only "_id" as an int and "name"
 * as a string are readable, and other reads throw UnsupportedOperationException.
 */
package com.talravio.android.dictionary.db.indexes;

import com.talravio.dictionary.model.database.Database;

public class PhrasebookCategoriesCursor extends MyAbstractCursor {
	public static final String[] COLUMN_NAMES = new String[]{"_id", "name"};
	private final Database database;

	public PhrasebookCategoriesCursor(Database database) {
		this.database = database;
	}
	
	@Override
	public int getCount() {
		return database.getPhrasebookCategoryCount();
	}

	@Override
	public String[] getColumnNames() {
		return COLUMN_NAMES;
	}

	@Override
	public String getString(int column) {
		switch (column){
			case 1:
				return database.phrasebookCategoryTitle(getPosition());
			default: throw new UnsupportedOperationException();
		}
	}

	@Override
	public int getInt(int column) {
		switch (column) {
		case 0:
			// Position 0 becomes _id 1, matching the id-1 icon lookup in
			// PhrasebookCategoriesAdapter.
			return getPosition()+1;
		default:
			throw new UnsupportedOperationException();
		}
	}

}
