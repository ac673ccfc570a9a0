/*
 * Editor for one user phrasebook entry with a first-language field and a foreign-language field.
 * The intent carries the entry's index, and a positive index loads the existing phrase into both
 * fields and enables the delete menu item. Saving needs both fields non-empty and writes them as
 * one "~~"-joined string through Database.updateUserPhrase with the same index; deleting removes
 * the index from the user database. Both actions then finish the activity, and Back or Home
 * finishes without saving. Colours for the background, labels and fields come from the current
 * theme through Preferences.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.PhrasebookItem;

public class CustomPhraseEditorScreen extends AppCompatActivity {

    /**
     * Indexed by the foreign language's getCode(), so the order must follow those codes; with
     * seven entries, a code of 7 or more would throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] LANG_ICON_RESOURCE_IDS = {
            R.drawable.ic_lang_en, R.drawable.ic_lang_es, R.drawable.ic_lang_de,
            R.drawable.ic_lang_it, R.drawable.ic_lang_fr, R.drawable.ic_lang_pt,
            R.drawable.ic_lang_ja
    };
    Database database;
    EditText editTextFirst;
    EditText editTextSecond;
    PhrasebookItem phrase;
    /**
     * -1 means a new phrase; every check here uses > 0, so index 0 is also treated as new.
     */
    int phraseIndex = -1;

    /**
     * Only a positive index is put in the extras; for 0 or less the extra is absent and onCreate
     * reads the -1 default.
     */
    public static Intent intent(Context context, int itemIndex) {
        Intent intent = new Intent(context, CustomPhraseEditorScreen.class);
        if (itemIndex > 0) {
            intent.putExtra("item_index", itemIndex);
        }
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_phrase_editor);

        // Each colour lookup refreshes the theme for this context before resolving the attribute.
        findViewById(R.id.add_phrase_background).setBackgroundColor(
                Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this),
                        R.attr.webview_screen_background));
        findViewById(R.id.add_phrase_background).setBackgroundColor(
                Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this),
                        R.attr.webview_screen_background));

        TextView textViewFirst = (TextView) findViewById(R.id.add_phrase_first_lang_label);

        textViewFirst.setBackgroundColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this),
                R.attr.webview_screen_background));
        textViewFirst.setTextColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this),
                R.attr.dictionary_list_item_text));

        TextView textViewSecond = (TextView) findViewById(R.id.add_phrase_second_lang_label);
        textViewSecond.setBackgroundColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this),
                R.attr.webview_screen_background));
        textViewSecond.setTextColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this),
                R.attr.dictionary_list_item_text));

        EditText firstTextEdit = (EditText) findViewById(R.id.add_phrase_first_lang);
        firstTextEdit.setTextColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this),
                R.attr.dictionary_list_item_text));
        firstTextEdit.setHintTextColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this),
                R.attr.dictionary_list_item_placeholder));

        EditText secondTextEdit = (EditText) findViewById(R.id.add_phrase_second_lang);
        secondTextEdit.setTextColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this),
                R.attr.dictionary_list_item_text));
        secondTextEdit.setHintTextColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this),
                R.attr.dictionary_list_item_placeholder));

        database = DictionaryModel.instance(this).getDatabase();
        editTextFirst = (EditText) findViewById(R.id.add_phrase_first_lang);
        editTextSecond = (EditText) findViewById(R.id.add_phrase_second_lang);
        ImageView foreignLangFlagIconView = (ImageView) findViewById(R.id.custom_phrase_editor_flag);
        // Shows the flag of the database's current foreign language, looked up by its code.
        foreignLangFlagIconView.setImageResource(LANG_ICON_RESOURCE_IDS[database.getForeignLanguage().getCode()]);
        phraseIndex = getIntent().getIntExtra("item_index", -1);
        // For a new phrase nothing is loaded and phrase stays null.
        if (phraseIndex > 0) {
            phrase = database.getPhraseById(phraseIndex);
            // getEn fills the first field and getXx the second, the same order that saveAndCommit
            // joins them in.
            editTextFirst.setText(phrase.getEn());
            editTextSecond.setText(phrase.getXx());
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Finishes without saving, so unsaved edits are dropped.
        finish();
    }

    private void saveAndCommit() {
        String valueFirst = editTextFirst.getText().toString();
        String valueSecond = editTextSecond.getText().toString();
        // Only length is checked, so text made of spaces counts as filled.
        if (valueSecond.length() == 0 || valueFirst.length() == 0) {
            Toast.makeText(this, "Please check phrase values", Toast.LENGTH_SHORT).show();
        } else {
            // Example: "Hello" and "Hola" are stored as "Hello~~Hola"; a new phrase passes index
            // -1.
            database.updateUserPhrase(phraseIndex, valueFirst + "~~" + valueSecond);
            finish();
        }
    }

    private void deletePhrase() {
        // Only reachable from the remove menu item, which is shown only for a positive index.
        database.getUserDatabase().removePhrase(phraseIndex);
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_phrases_editor_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides and disables removal while a new phrase is being edited.
        menu.findItem(R.id.remove_custom_phrase).setVisible(phraseIndex > 0).setEnabled(phraseIndex > 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                /* Special Back action */
                onBackPressed();
                result = true;
                break;

            case R.id.save_custom_phrase:
                saveAndCommit();
                result = true;
                break;

            case R.id.remove_custom_phrase:
                deletePhrase();
                result = true;
                break;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticUtils.onStart(this);
    }

    @Override
    protected void onStop() {
        AnalyticUtils.onStop(this);
        super.onStop();
    }
}
