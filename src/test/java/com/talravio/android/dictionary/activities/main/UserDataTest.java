/*
 * Tests user data through the screens a user reaches from MainActivity: favorites, history, own
 * words added through the word editor, notes, attached images, emailing an article and exporting
 * user data. Each test starts the app in setUp and then drives it with the Screens helpers, which
 * open articles by typing and tapping, select options menu items and build the next started
 * activity from its intent. Where the app hands off to another activity for a result, the test
 * builds or fakes that activity and feeds its result back through the shadow. The shared rows
 * helper reads the word shown on each row of a favorites or history list.
 */
package com.talravio.android.dictionary.activities.main;

import static com.talravio.android.dictionary.activities.main.Screens.addWord;
import static com.talravio.android.dictionary.activities.main.Screens.article;
import static com.talravio.android.dictionary.activities.main.Screens.editor;
import static com.talravio.android.dictionary.activities.main.Screens.header;
import static com.talravio.android.dictionary.activities.main.Screens.list;
import static com.talravio.android.dictionary.activities.main.Screens.menuItem;
import static com.talravio.android.dictionary.activities.main.Screens.next;
import static com.talravio.android.dictionary.activities.main.Screens.open;
import static com.talravio.android.dictionary.activities.main.Screens.select;
import static com.talravio.android.dictionary.activities.main.Screens.startApp;
import static com.talravio.android.dictionary.activities.main.Screens.text;
import static com.talravio.android.dictionary.activities.main.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.AttachedNoteEditorScreen;
import com.talravio.android.dictionary.activities.FavoritesScreen;
import com.talravio.android.dictionary.activities.HistoryScreen;
import com.talravio.android.dictionary.activities.LookupWordScreen;
import com.talravio.android.dictionary.activities.SimpleAddWordEditorScreen;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.talravio.dictionary.model.platform.AndroidUserDatabase;
import com.talravio.host.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Favorites, history, own words, notes, images, email and export. */
@RunWith(AppTestRunner.class)
public class UserDataTest {
    /**
     * A fresh app for each test, started before any screen helper runs.
     */
    MainActivity main;

    @Before
    public void setUp() {
        main = startApp();
    }

    @Test
    public void favoriteIsAddedFromArticleListedOpenedAndRemoved() {
        LookupWordScreen maison = open(main, "maison");
        select(maison, R.id.lookup_add_favorite);
        // Once the word is a favorite, the add item is hidden from the article's menu.
        assertFalse(menuItem(maison, R.id.lookup_add_favorite).isVisible());

        select(main, R.id.action_favorite);
        FavoritesScreen favorites = next(main, FavoritesScreen.class);
        assertEquals(Arrays.asList("maison"), rows(favorites));
        // The row is clicked through the shadow, so the list's own click listener is what opens
        // the article.
        shadowOf((ListView) favorites.findViewById(R.id.history_items)).performItemClick(0);
        LookupWordScreen opened = next(favorites, LookupWordScreen.class);
        // The header shows the word followed by f, so only its start matches the stored word.
        assertEquals("maison f", header(opened));

        select(opened, R.id.lookup_remove_favorite);
        select(main, R.id.action_favorite);
        assertEquals(0, rows(next(main, FavoritesScreen.class)).size());
    }

    @Test
    public void historyKeepsLookupsNewestFirstOpensAndClears() {
        open(main, "pomme");
        // With save_history off, the chien lookup is not recorded, so history later lists only
        // maison and pomme, newest first.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("save_history", false).commit();
        open(main, "chien");
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("save_history", true).commit();
        open(main, "maison");

        select(main, R.id.action_history);
        HistoryScreen history = next(main, HistoryScreen.class);
        assertEquals(Arrays.asList("maison", "pomme"), rows(history));
        // Row 1 is pomme, the older of the two saved lookups.
        shadowOf((ListView) history.findViewById(R.id.history_items)).performItemClick(1);
        assertEquals("pomme f", header(next(history, LookupWordScreen.class)));

        select(history, R.id.history_clear);
        // Clearing history also finishes the history screen, so the list is read again from a
        // newly built screen.
        assertTrue(history.isFinishing());
        select(main, R.id.action_history);
        assertEquals(0, rows(next(main, HistoryScreen.class)).size());
    }

    @Test
    public void legacyHistoryAndNotesAreCopiedOnceOldestFirst() {
        AndroidDatabase database = DictionaryModel.instance(main).getDatabase();
        // Writes an old style user data file, with its history and note tables, into the app's
        // databases folder, where AndroidUserDatabase looks for it.
        SQLiteDatabase legacy = SQLiteDatabase.openOrCreateDatabase(main.getDatabasePath("USER_DATA_fr_en"), null);
        legacy.execSQL("CREATE TABLE history_translations (_id INTEGER PRIMARY KEY, row_id INT NOT NULL, word VARCHAR(50) NOT NULL)");
        legacy.execSQL("CREATE TABLE history_conjugations (_id INTEGER PRIMARY KEY, row_id INT NOT NULL, word VARCHAR(50) NOT NULL)");
        legacy.execSQL("CREATE TABLE attached_notes (_id INTEGER PRIMARY KEY, row_id INT NOT NULL, word VARCHAR(50) NOT NULL, note TEXT NOT NULL)");
        // pomme is inserted before maison, so after the copy maison counts as the newer lookup and
        // comes first in the history list.
        legacy.execSQL("INSERT INTO history_translations (row_id, word) VALUES (0, 'pomme'), (0, 'maison')");
        legacy.execSQL("INSERT INTO attached_notes (row_id, word, note) VALUES (0, 'pomme', 'old')");
        legacy.close();
        // Building an AndroidUserDatabase is treated as an app start, and the first one copies the
        // old rows.
        new AndroidUserDatabase(database); // the next start copies them
        BasicWord pomme = new BasicWord("pomme", database.getForeignToEnglishDirection());
        // This sets a note after the copy, so that a second copy would overwrite "new" with the
        // old value "old".
        database.getUserDatabase().setNote(pomme, "new");
        new AndroidUserDatabase(database); // the start after that has nothing left to copy
        // The note is still "new", which shows the second construction copied nothing again.
        assertEquals("new", database.getUserDatabase().getNote(pomme));
        select(main, R.id.action_history);
        assertEquals(Arrays.asList("maison", "pomme"), rows(next(main, HistoryScreen.class)));
    }

    @Test
    public void ownWordJoinsListInItsColourIsExportedEditedAndDeleted() {
        // The count is taken before adding, because both the add and the delete are checked
        // against it.
        int count = list(main).getCount();
        LookupWordScreen zebre = addWord(main, "zèbre", "[n]: zebra");
        assertEquals("zèbre", header(zebre));
        assertEquals(count + 1, list(main).getCount());
        // Typing without the accent still scrolls the list to the accented own word.
        assertEquals("zèbre", type(main, "zebre"));
        ListView words = list(main);
        TextView row = (TextView) words.getAdapter().getView(words.getSelectedItemPosition(), null, words).findViewById(R.id.term);
        // Own words are drawn in the word_custom colour, which sets them apart from bundled
        // entries.
        assertEquals(main.getResources().getColor(R.color.word_custom), row.getCurrentTextColor());

        select(main, R.id.action_export_user_data);
        // The started intent wraps the send intent in EXTRA_INTENT, and the test unwraps it.
        Intent export = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, export.getAction());
        // The exported text holds the word on a .W line, followed by a .L line with the fr en
        // direction.
        assertTrue(export.getStringExtra(Intent.EXTRA_TEXT).contains("\n.W zèbre\n.L fr en\n"));

        select(zebre, R.id.lookup_edit_word);
        SimpleAddWordEditorScreen editor = next(zebre, SimpleAddWordEditorScreen.class);
        EditText definition = (EditText) editor.findViewById(R.id.simple_definition_text);
        assertEquals("[n]: zebra", definition.getText().toString());
        definition.setText("[n]: zebra; quagga");
        select(editor, R.id.action_save);
        LookupWordScreen edited = next(editor, LookupWordScreen.class);
        // The angle brackets make the test match quagga as element text in the rebuilt article,
        // not as a substring of some other text.
        assertTrue(article(edited).contains(">quagga<"));

        select(edited, R.id.lookup_delete_word);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion started from the dialog finish before the screen and the list
        // count are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(edited.isFinishing());
        assertEquals(count, list(main).getCount());
    }

    @Test
    public void editorRefusesDuplicateWordAndEmptyDefinition() {
        addWord(main, "zèbre", "[n]: zebra");
        // The count is taken after the first add, so the two refused saves below must leave it
        // unchanged.
        int count = list(main).getCount();
        SimpleAddWordEditorScreen duplicate = editor(main, "zèbre", "[n]: zebra");
        select(duplicate, R.id.action_save);
        assertEquals(main.getString(R.string.word_editor_word_is_duplicate_error),
                ((EditText) duplicate.findViewById(R.id.add_word_editor_caption)).getError().toString());
        SimpleAddWordEditorScreen empty = editor(main, "gnou", "");
        select(empty, R.id.action_save);
        assertEquals(main.getString(R.string.field_is_required_error),
                ((EditText) empty.findViewById(R.id.simple_definition_text)).getError().toString());
        // Neither editor finishes, so the user can correct the flagged field.
        assertFalse(duplicate.isFinishing() || empty.isFinishing());
        assertEquals(count, list(main).getCount());
    }

    @Test
    public void noteAndImageAreShownInTheArticleAndDeleted() throws Exception {
        LookupWordScreen pomme = open(main, "pomme");
        select(pomme, R.id.lookup_word_attach_note);
        // The note editor is started for a result, and the test builds it by hand from the
        // captured intent.
        ShadowActivity.IntentForResult forNote = shadowOf(pomme).getNextStartedActivityForResult();
        AttachedNoteEditorScreen note = Robolectric.buildActivity(AttachedNoteEditorScreen.class, forNote.intent).setup().get();
        assertEquals("pomme", ((TextView) note.findViewById(R.id.note_editor_caption)).getText().toString());
        ((EditText) note.findViewById(R.id.note_editor_edit)).setText("une par jour");
        note.findViewById(R.id.note_editor_save).performClick();
        // The note editor's result code is passed back to the article, which then reloads with the
        // note.
        shadowOf(pomme).receiveResult(forNote.intent, shadowOf(note).getResultCode(), null);
        assertTrue(article(pomme).contains(">une par jour<"));
        select(pomme, R.id.lookup_word_delete_note);
        assertFalse(article(pomme).contains("une par jour"));

        // The image steps run with external storage mounted and both storage permissions granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        select(pomme, R.id.lookup_word_attach_image);
        ShadowActivity.IntentForResult pick = shadowOf(pomme).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The file must exist, because the cursor below hands its path to the app as the picked
        // image.
        final File photo = new File(main.getCacheDir(), "photo.jpg");
        assertTrue(photo.createNewFile());
        Uri picked = Uri.parse("content://gallery/photos/1");
        // Whatever column the app asks for, the cursor gives index 0, and getString returns the
        // photo path, so the query on the picked URI resolves to that file.
        shadowOf(main.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return photo.getPath(); }
            @Override public void close() { }
        });
        shadowOf(pomme).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        String html = article(pomme);
        // 10 is the length of the img src opening with its quote. If the tag is missing, indexOf
        // gives -1 and start becomes 9, which the check start > 10 rejects.
        int start = html.indexOf("<img src=\"") + 10;
        // The path between the quotes is the file the article shows, and deleting the images must
        // remove that file.
        File stored = new File(html.substring(start, html.indexOf('"', start)));
        assertTrue(start > 10 && stored.exists());
        select(pomme, R.id.lookup_word_delete_images);
        assertFalse(article(pomme).contains("<img") || stored.exists());
    }

    @Test
    public void emailSendsTheArticle() {
        LookupWordScreen maison = open(main, "maison");
        select(maison, R.id.lookup_word_email);
        Intent chooser = shadowOf(maison).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Dictionary: maison", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The body carries the article's translations and its example sentence as plain text.
        assertTrue(body.contains("house; home") && body.contains("La maison est petite. — The house is small."));
        assertTrue(body.endsWith(main.getString(R.string.emailed_article_email_signature)));
    }

    /**
     * Favorites and history both list words in R.id.history_items with the word in R.id.term, so
     * this helper serves both screens. An empty list gives an empty list.
     */
    static List<String> rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.history_items);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(text(list, i, R.id.term));
        }
        return rows;
    }
}
