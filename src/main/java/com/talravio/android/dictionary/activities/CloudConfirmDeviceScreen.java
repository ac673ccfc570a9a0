/*
 * Second step of linking a device to the cloud account: the user types a six-character PIN, and
 * ConfirmDeviceTask sends it off the main thread through cloud.confirmDeviceSync. The task field
 * guards against double submission: attemptLogin does nothing while it is set, and
 * onFinishedOnMainThread clears it and brings back the form. While the request runs, the cloud may
 * hand a welcome text to the task through displayWelcomeMessage. On success that text is shown in
 * a dialog that closes the screen; without it a toast confirms the login. Failures mark the PIN
 * field with an error.
 */
package com.talravio.android.dictionary.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.dictionary.cloud.IConfirmDeviceUI;
import com.belrelix.dictionary.cloud.server.CloudApiFailure;
import com.belrelix.dictionary.cloud.server.CloudSyncResult;
import com.belrelix.util.SaneAsyncTask;

public class CloudConfirmDeviceScreen extends AppCompatActivity {
	private EditText pinField;
	private View mLoginFormView;
	private View mLoginStatusView;
	private TextView mLoginStatusMessageView;

	private DictionaryModel dictionaryModel;
	private Cloud cloud;

	/**
	 * Non-null while a confirmation request is running.
	 */
	private SaneAsyncTask task = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cloud_confirm_device);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		AnalyticUtils.event(this, "Cloud_ConfirmPinScreen");

		dictionaryModel = DictionaryModel.instance(getApplicationContext());
		cloud = dictionaryModel.getCloud();
		pinField = (EditText) findViewById(R.id.pin);
		pinField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Submits for the layout's action id or for IME_NULL, which the Enter key sends.
				if (id == R.id.email || id == EditorInfo.IME_NULL) {
					attemptLogin();
					return true;
				}
				return false;
			}
		});

		mLoginFormView = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.login_status);
		mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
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
				// Returns to the parent screen declared for this activity.
				NavUtils.navigateUpFromSameTask(this);
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.cloud_connect_device_screen, menu);
		return true;
	}

	public void attemptLogin() {
		if (task == null) {
			pinField.setError(null);

			// Trimmed first, so " 123456 " counts as six characters and passes.
			String pin = pinField.getText().toString().trim();

			boolean cancel = false;
			View focusView = null;

			// Only the length is checked: "12345" fails, while any six characters go on to the
			// server.
			if (TextUtils.isEmpty(pin) || pin.length() != 6) {
				pinField.setError(getString(R.string.error_invalid_pin));
				focusView = pinField;
				cancel = true;
			}

			if (cancel) {
				focusView.requestFocus();
			} else {
				// Keeping the task blocks further submissions until it finishes.
				task = new ConfirmDeviceTask(this, pin).execute();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// Progress and form swap visibility, so the form is hidden while a request runs.
		mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	public class ConfirmDeviceTask extends SaneAsyncTask implements IConfirmDeviceUI {
		private final String pin;
		/**
		 * Stays empty unless displayWelcomeMessage is called; an empty text picks the toast path
		 * on success.
		 */
		private String welcomeMessage = "";

		public ConfirmDeviceTask(Context context, String pin) {
			super(context);
			this.pin = pin;
		}

		protected void onPreExecuteOnMainThread() {
			mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
			showProgress(true);
		}

		@Override
		protected void doInBackground() {
			try {
				// Passes this task as the UI callback along with its cancellable; an API failure
				// is handed to setError instead of leaving doInBackground.
				cloud.confirmDeviceSync(pin, this, getCancellable());
			} catch (CloudApiFailure cloudApiFailure) {
				setError(cloudApiFailure);
			}
		}

		@Override
		protected void onSucceededOnMainThread() {
			AnalyticUtils.event(CloudConfirmDeviceScreen.this, "Cloud_Connected");
			// With a welcome text the screen stays open until the dialog's OK button finishes it.
			if (welcomeMessage.length() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CloudConfirmDeviceScreen.this);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CloudConfirmDeviceScreen.this.finish();
					}
				});
				builder.setMessage(welcomeMessage);
				builder.show();
			} else {
				CloudConfirmDeviceScreen.this.finish();
				Toast.makeText(
					CloudConfirmDeviceScreen.this,
					R.string.cloud_notification_logged_in,
					Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onFailedOnMainThread(Throwable error) {
			// Starts with a generic server error and replaces it only when the failure is a
			// CloudApiFailure with the INVALID_PIN result.
			pinField.setError(getString(R.string.error_server));
			if (error instanceof CloudApiFailure) {
				CloudApiFailure cloudApiFailure = (CloudApiFailure) error;
				if (cloudApiFailure.is(CloudSyncResult.INVALID_PIN)) {
					pinField.setError(getString(R.string.error_invalid_pin));
				}
			}
			pinField.requestFocus();
		}

		@Override
		protected void onFinishedOnMainThread() {
			// Clears the guard so attemptLogin accepts a new PIN, and shows the form again.
			task = null;
			showProgress(false);
		}

		@Override
		public void displayWelcomeMessage(String welcomeMessage) {
			this.welcomeMessage = welcomeMessage;
		}
	}
}
