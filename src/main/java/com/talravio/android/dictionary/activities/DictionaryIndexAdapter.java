/*
 * Lists the words of a BasicIndex in a ListView, one row per word, showing the word text and a
 * language icon. The constructor resolves the theme text colours and two icons once, from the
 * database's first and foreign languages. getView then picks the icon by comparing each article's
 * source language with the first language, and colours words that come from a user source with the
 * custom colour list.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.BasicIndex;
import com.talravio.dictionary.model.database.Database;

/**
 * An adapter for a BasicIndex.
 */
public final class DictionaryIndexAdapter extends BaseAdapter {

    /**
     * Indexed by Language.getCode(), so every language code used by the database must fall within
     * 0..6, or the constructor throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] LANG_ICON_RESOURCE_IDS = {
        R.drawable.ic_lang_en,
        R.drawable.ic_lang_es,
        R.drawable.ic_lang_de,
        R.drawable.ic_lang_it,
        R.drawable.ic_lang_fr,
        R.drawable.ic_lang_pt,
        R.drawable.ic_lang_ja,
    };

    private final LayoutInflater inflater;
    private final BasicIndex index;
    private final Language firstLanguage;
    private final Drawable iconEn;
    private final Drawable iconXx;
    private ColorStateList standardColors;
    private ColorStateList customColors;

    public DictionaryIndexAdapter(Context context, Database db, BasicIndex index_) {
        index = index_;
        // The theme is refreshed before any colour is read, so the attribute colours match the
        // currently selected theme.
        context = Preferences.refreshThemeForContext(context);
        standardColors = ColorStateList.valueOf(Preferences.getColorForAttribute(context, R.attr.dictionary_list_item_text));
        customColors = context.getResources().getColorStateList(R.color.word_custom);

        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        firstLanguage = db.getFirstLanguage();
        // iconEn holds the icon of the database's first language, whatever that language is;
        // iconXx holds the icon of its foreign language.
        iconEn = context.getResources().getDrawable(LANG_ICON_RESOURCE_IDS[firstLanguage.getCode()]);
        iconXx = context.getResources().getDrawable(LANG_ICON_RESOURCE_IDS[db.getForeignLanguage().getCode()]);
    }

    @Override
    public int getCount() {
        return index.getWordCount();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; callers read words from the index by position, as the
        // screens' click listeners do with wordAtIndex.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply position + 1, so position 0 gets id 1; an id is not tied to a word and
        // changes if the index contents shift.
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Article a = index.wordAtIndex(position);
        final Drawable icon;
        // Languages are compared by reference, not with equals.
        if (a.getSourceLanguage() == firstLanguage) {
            icon = iconEn;
        } else {
            icon = iconXx;
        }

        // Recycled rows are reused; text, colour and icon are all set below on every call, so a
        // reused row never keeps a previous word's state.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dictionary_row, parent, false);
        }

        final TextView tv = (TextView) convertView.findViewById(R.id.term);
        tv.setText(a.getWord());
        if (a.getSource().isUserSource()) {
            tv.setTextColor(customColors);
        } else {
            tv.setTextColor(standardColors);
        }
        final ImageView iv = (ImageView) convertView.findViewById(R.id.img);
        iv.setImageDrawable(icon);
        return convertView;
    }
}
