/*
 * Binds phrasebook category rows from a cursor, showing an icon for each category. A custom
 * ViewBinder intercepts the "_id" column and turns it into an entry of the icon array, and leaves
 * every other column to SimpleCursorAdapter's default binding.
 */
package com.talravio.android.dictionary.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.talravio.android.dictionary.R;

public class PhrasebookCategoriesAdapter extends SimpleCursorAdapter {

	public PhrasebookCategoriesAdapter(final Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		setViewBinder(new ViewBinder() {
			
			@Override
			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {
				boolean done = false;
				
				int categoryNumIndex = cursor.getColumnIndexOrThrow(
						"_id");
				// Returning false for other columns lets the default binder set their text.
				if (categoryNumIndex == columnIndex) {
					ImageView typeControl = (ImageView) view;
					int id = cursor.getInt(categoryNumIndex);
					// Ids are 1-based, so _id 3 takes icon index 2.
					typeControl.setImageDrawable(getIndexedResource(id-1));
					done = true;
				}
				return done;
			}
			
			private Drawable getIndexedResource(int index)
			{
				TypedArray icons = context.getResources().obtainTypedArray(R.array.phrasebook_categories_icons);
				// An index past the array's end yields null, which clears the image; the array is
				// obtained and recycled on every bind.
				Drawable icon = index >= icons.length() ? null : icons.getDrawable(index);
				icons.recycle();
				return icon;
			}
			
		});
	}

}
