/*
 * First step of linking a device to the cloud account: the user enters an email, and UserLoginTask
 * sends it off the main thread through cloud.connectDeviceSync. The task field blocks repeat
 * submissions until onFinishedOnMainThread clears it. On success this screen closes and
 * CloudConfirmDeviceScreen opens for the PIN; on failure the email field shows a server error. On
 * every start, update picks the intro text from whether the subscription was bought with the
 * current account.
 */
package com.talravio.android.dictionary.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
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

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.StringUtil;
import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.dictionary.cloud.server.CloudApiFailure;
import com.belrelix.util.SaneAsyncTask;

public class CloudConnectDeviceScreen extends AppCompatActivity {
	private EditText mEmailView;

	private View mLoginFormView;
	private View mLoginStatusView;
	private TextView mLoginStatusMessageView;
	private TextView introMessageView;

	private DictionaryModel dictionaryModel;
	private Cloud cloud;

	/**
	 * Non-null while a connect request runs; attemptLogin ignores taps until it is cleared.
	 */
	private SaneAsyncTask task = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cloud_connect_device);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		AnalyticUtils.event(this, "Cloud_ConnectScreen");

		dictionaryModel = DictionaryModel.instance(getApplicationContext());
		cloud = dictionaryModel.getCloud();
		introMessageView = (TextView) findViewById(R.id.intro_message);
		mEmailView = (EditText) findViewById(R.id.email);
		// Prefilled from the email the cloud already holds, so a returning user need not retype
		// it.
		mEmailView.setText(StringUtil.nullToEmpty(cloud.getEmail()));
		mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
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

	/**
	 * Runs from onStart, so the intro text follows the purchase state each time the screen comes
	 * back to the front.
	 */
	void update() {
		final int introMessage;
		if (cloud.isSubscriptionIapPurchasedWithCurrentAccount()) {
			introMessage = R.string.cloud_connect_screen_intro_message_if_purchased;
		} else {
			introMessage = R.string.cloud_connect_screen_intro_message_if_logging_in;
		}
		introMessageView.setText(introMessage);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticUtils.onStart(this);
		update();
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
			mEmailView.setError(null);

			// Sent as typed, without trimming.
			String email = mEmailView.getText().toString();

			boolean cancel = false;
			View focusView = null;

			// Only two checks: empty text fails, and text without "@" fails, so "name" is refused
			// while "a@b" goes to the server.
			if (TextUtils.isEmpty(email)) {
				mEmailView.setError(getString(R.string.error_invalid_email));
				focusView = mEmailView;
				cancel = true;

			} else if (!email.contains("@")) {
				mEmailView.setError(getString(R.string.error_invalid_email));
				focusView = mEmailView;
				cancel = true;
			}

			if (cancel) {
				focusView.requestFocus();
			} else {
				// Keeping the task blocks further submissions until it finishes.
				task = new UserLoginTask(this, email).execute();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		// Progress and form swap visibility, hiding the form while a request runs.
		mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	void showCloudConfirmDeviceScreen() {
		Intent intent = new Intent(this, CloudConfirmDeviceScreen.class);
		startActivity(intent);
	}

	public class UserLoginTask extends SaneAsyncTask {
		private final String email;

		public UserLoginTask(Context context, String email) {
			super(context);
			this.email = email;
		}

		protected void onPreExecuteOnMainThread() {
			mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
			showProgress(true);
		}

		@Override
		protected void doInBackground() {
			try {
				// A failure comes back as CloudApiFailure and is handed to setError.
				cloud.connectDeviceSync(email, getCancellable());
			} catch (CloudApiFailure cloudApiFailure) {
				setError(cloudApiFailure);
			}
		}

		@Override
		protected void onSucceededOnMainThread() {
			// Continue with the PIN confirmation screen.
			CloudConnectDeviceScreen.this.finish();
			// This screen is finished before the PIN screen starts, so Back from the PIN screen
			// does not return to the email form.
			showCloudConfirmDeviceScreen();
		}

		@Override
		protected void onFailedOnMainThread(Throwable error) {
			// Every failure shows the same server error; the failure itself is not examined.
			mEmailView.setError(getString(R.string.error_server));
			mEmailView.requestFocus();
		}

		@Override
		protected void onFinishedOnMainThread() {
			// Clears the guard so a new attempt can start, and restores the form.
			task = null;
			showProgress(false);
		}
	}
}
