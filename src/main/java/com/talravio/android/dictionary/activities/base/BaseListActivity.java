/*
 * Base ListActivity that looks up the Database in onCreate and sends the volume keys to the music
 * stream. It keeps a visibility flag, set by onStart and onRestart and cleared by onStop, and
 * reports resume and pause to ActivityTracker. On each resume it copies its window's soft-input
 * mode to the parent activity's window. The options menu is inflated from main_menu, and
 * selections go to MainMenu before the framework.
 */
package com.talravio.android.dictionary.activities.base;

import android.app.Activity;
import android.app.ListActivity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.ActivityTracker;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.belrelix.dictionary.cloud.Cloud;

public abstract class BaseListActivity extends ListActivity {

    private Database database;

    protected Database getDatabase() {
        if (database == null) {
            // Fails loudly when called before onCreate has set the database, instead of handing
            // out null.
            throw new NullPointerException("database is null");
        }
        return database;
    }

    protected Cloud getCloud() {
        // Requires the database to be an AndroidDatabase; any other type fails the cast.
        return ((AndroidDatabase)getDatabase()).getCloud();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.database = DictionaryModel.instance(this).getDatabase();
        // While this activity is in front, the hardware volume keys change the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStart follows onRestart, so this only repeats the flag that onStart will set.
        visible = true;
    }

    @Override
    protected void onStop() {
        visible = false;
        super.onStop();
    }

    private boolean visible;

    @Override
    protected void onResume() {
        ActivityTracker.resumed(this);
        // Runs before super.onResume, on every resume, so the parent window follows whichever
        // child activity was resumed last.
        updateParentKeyboardMode();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.paused(this);
    }


    protected boolean isVisible() {
        return visible;
    }

    // Copies this window's softInputMode to the parent activity's window.
    protected void updateParentKeyboardMode() {
        Window thisWindow = getWindow();
        if (thisWindow != null) {
            WindowManager.LayoutParams thisParams = thisWindow.getAttributes();
            if (thisParams != null) {
                int inputMode = thisParams.softInputMode;

                // Only a child activity has a parent. Each lookup is null-checked, and the copy is
                // skipped when any step returns null.
                Activity parentActivity = getParent();
                if (parentActivity != null) {
                    Window parentWindow = parentActivity.getWindow();
                    if (parentWindow != null) {
                        parentWindow.setSoftInputMode(inputMode);
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // main_menu is inflated before super, so the menu the superclass receives already holds
        // these items.
        inflater.inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = MainMenu.handle(this, item.getItemId());
        if (!res) {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }
}
