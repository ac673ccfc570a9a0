package com.talravio.android.dictionary.activities.main;

import android.view.View;
import android.widget.ListView;

import com.talravio.android.dictionary.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts MainActivity and picks a drawer entry the way a tap on it does.
 */
final class Drawer {
    static MainActivity open(int position) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Taps row position of a list, as onItemClick sees it. */
    static void tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    static View master(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }
}
