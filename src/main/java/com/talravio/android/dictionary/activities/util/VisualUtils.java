/*
 * Attaches a clear ("x") icon to an EditText that shows only while the field holds text. A text
 * watcher adds or removes the icon on every edit, and a touch listener clears the text when a
 * finger is lifted over the icon's area. The icon is tinted with the theme's list-item text colour
 * taken from Preferences.
 */
package com.talravio.android.dictionary.activities.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.talravio.android.dictionary.R;

public class VisualUtils {

    public static void addClearButton(final Context context, final EditText widget) {
        final Drawable clearIcon = context.getResources().getDrawable(R.drawable.ic_clear);
        // MULTIPLY tints the icon with the theme colour, so it matches the list text in both light
        // and dark themes.
        clearIcon.setColorFilter(Preferences.getColorForAttribute(context, R.attr.dictionary_list_item_text), PorterDuff.Mode.MULTIPLY);
        // Bounds are needed because setCompoundDrawables, unlike its intrinsic-bounds variant,
        // draws a drawable at its current bounds.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        // Slot order is left, top, right, bottom, so the icon goes in the right slot and only when
        // the text is non-empty.
        widget.setCompoundDrawables(null, null, widget.getText().toString().equals("") ? null : clearIcon, null);
        widget.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right slot; while it is empty no tap can clear the text.
                if (widget.getCompoundDrawables()[2] != null) {
                    //check if an action was performed on the drawableEnd
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Hit zone is the icon's width just inside the right padding, e.g. width
                        // 600, padding 16, icon 48: any lift with x above 536 clears.
                        if (event.getX() > widget.getWidth() - widget.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                            widget.setText("");
                            widget.setCompoundDrawables(null, null, null, null);
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement; this listener replaces any touch listener set on the widget before.
                return false;
            }
        });

        widget.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Setting the text to "" from the touch handler also lands here and hides the icon
                // again.
                widget.setCompoundDrawables(null, null, widget.getText().toString().equals("") ? null : clearIcon, null);
            }

            @Override
            public final void afterTextChanged(Editable s) {

            }
        });
    }
}
