/*
 * Lets the user edit the note attached to a dictionary word. The caller builds the launch intent
 * with intent(), which carries only the word's memento. onCreate rebuilds the Article from that
 * memento and the database, then fills the caption and the editor. Save stores the edited text on
 * the article and returns RESULT_OK; Cancel and the home button close without storing. onStart and
 * onStop report to AnalyticUtils for session counting.
 */
package com.talravio.android.dictionary.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseActivity;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.IWord;

public class AttachedNoteEditorScreen extends BaseActivity {

	private EditText mEditText;
	private Article article;

	public static Intent intent(Context context, IWord word) {
		Intent intent = new Intent(context, AttachedNoteEditorScreen.class);
		// The memento string is the only data passed, so onCreate must be able to rebuild the same
		// article from it alone.
		intent.putExtra("memento", word.getMemento());
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.note_editor);
		article = Article.fromMemento(getDatabase(), getIntent().getStringExtra("memento"));
		mEditText = (EditText) findViewById(R.id.note_editor_edit);
		final TextView caption = (TextView) findViewById(R.id.note_editor_caption);
		final Button saveButton = (Button) findViewById(R.id.note_editor_save);
		final Button cancelButton = (Button) findViewById(R.id.note_editor_cancel);
		caption.setText(article.getWord());
		mEditText.setText(article.getAttachedNote());

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The note is written to the article before finishing, so the caller gets
				// RESULT_OK only once the change is made.
				article.setAttachedNote(mEditText.getText().toString());
				AttachedNoteEditorScreen.this.setResult(Activity.RESULT_OK);
				AttachedNoteEditorScreen.this.finish();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AttachedNoteEditorScreen.this.finish();
			}
		});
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
			case android.R.id.home:
				// Up closes the screen without saving the note.
				finish();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}
}
