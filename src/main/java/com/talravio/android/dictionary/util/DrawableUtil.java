package com.talravio.android.dictionary.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class DrawableUtil {

    /** @return the drawable for the country or null if not found. */
    public static Drawable getCountryFlag(Context context, String country) {
        Drawable drawable = null;
        // Looks up ic_lang_<country>; a missing name gives id 0, and getDrawable then throws
        // NotFoundException, which yields null.
        int id = context.getResources().getIdentifier("ic_lang_" + country, "drawable",
                context.getPackageName());
        try {
            drawable = context.getResources().getDrawable(id);
        } catch (Resources.NotFoundException e) {
            // ignore it
        }
        return drawable;
    }
}
