package com.talravio.android.dictionary.db.indexes;

import android.database.AbstractCursor;

/**
 * Base for in-memory cursors whose subclasses give getCount, getColumnNames, getString and getInt.
 * The other typed getters are derived from getInt; getLong matters because CursorAdapter reads
 * the _id column with it.
 */
public abstract class MyAbstractCursor extends AbstractCursor {

	@Override
	public short getShort(int column) {
		return (short) getInt(column);
	}

	@Override
	public long getLong(int column) {
		return getInt(column);
	}

	@Override
	public float getFloat(int column) {
		return getInt(column);
	}

	@Override
	public double getDouble(int column) {
		return getInt(column);
	}

	@Override
	public boolean isNull(int column) {
		return false;
	}
}
