/*
 * Starts StubServer on a free port and points both host settings at it, then launches
 * MainActivity, runs queued main-looper work and prints the title, every drawer entry and up to
 * ten listed words.
 */
package com.talravio.host;

import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.main.MainActivity;
import com.talravio.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Host program, not a test: starts the stand-in server and, beside it, the app under Robolectric,
 * as a user starts it from the launcher, and prints what the main screen shows. Run it with the
 * README's start command.
 */
@RunWith(AppTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        String host = "localhost:" + StubServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("cloud_host", host).putString("online_lookup_host", host).commit();
        AppCompatActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== " + activity.getTitle());
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            System.out.println("drawer: " + text(drawer.getAdapter(), i, drawer));
        }
        ListFragment lookup = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ListView words = lookup.getListView();
        for (int i = 0; i < Math.min(10, words.getCount()); i++) {
            System.out.println("word: " + text(words.getAdapter(), i, words));
        }
    }

    static String text(ListAdapter adapter, int position, ListView parent) {
        TextView view = (TextView) adapter.getView(position, null, parent).findViewById(
                parent.getId() == R.id.left_drawer ? android.R.id.text1 : R.id.term);
        return view.getText().toString();
    }
}
