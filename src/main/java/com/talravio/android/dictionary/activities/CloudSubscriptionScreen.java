/*
 * Shows the cloud account and subscription state and offers login, purchase, sync and sync-reset
 * actions. onCreate wires each control to the shared Cloud object or the SubscriptionViewModel,
 * both taken from the app-wide DictionaryModel. update() reads flags and summaries from those two
 * objects and rewrites every text, checkbox and section visibility. It runs on two paths: a
 * Handler loop every five seconds between onStart and onStop, and each SubscriptionChangedEvent
 * that EventBus delivers on the main thread. Purchase flows start here and their results come back
 * through onActivityResult, matched by RC_PURCHASE.
 */
package com.talravio.android.dictionary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.billing.util.SkuDetails;
import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.dictionary.cloud.CloudSubscriptionPeriod;
import com.belrelix.dictionary.cloud.ui.vm.SubscriptionChangedEvent;
import com.belrelix.dictionary.cloud.ui.vm.SubscriptionViewModel;

import de.greenrobot.event.EventBus;

/**
 * Screen showing the cloud account and subscription state, with options to
 * login, subscribe and sync.
 */
public class CloudSubscriptionScreen extends AppCompatActivity {
	/**
	 * Refresh period in milliseconds for the loop in scheduledUpdate (5000 ms = 5 s).
	 */
	private static final long AUTOMATIC_UPDATE_DELAY = 5000;
	/**
	 * Request code given to the purchase flow; onActivityResult uses it to send the result back to
	 * Cloud.
	 */
	protected static final int RC_PURCHASE = 10001;
	private Button subscribeMonthlyButton;
	private Button subscribeYearlyButton;
	private Button loginButton;
	private TextView accountIdField;
	private CheckBox automaticSyncCheckbox;
	private Button purchasePaidVersionButton;
	private DictionaryModel model;
	private Cloud cloud;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_subscription);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Bound to the main looper so the delayed refresh runs on the UI thread, where the views
		// may be touched.
		handler = new Handler(getMainLooper());

		model = DictionaryModel.instance(getApplicationContext());
		cloud = model.getCloud();
		subscription = model.getSubscriptionViewModel();

		accountIdField = (TextView) findViewById(R.id.cloud_account_summary);
		subscriptionInfoField = (TextView) findViewById(R.id.cloud_subscription_summary);
		lastSyncDateField = (TextView) findViewById(R.id.cloud_last_sync_summary);
		automaticSyncCheckbox = (CheckBox) findViewById(R.id.cloud_automatic_sync_checkbox);
		// Fires on user taps and also when update() changes the box with setChecked; in that
		// second case it writes back the value update() has just read from the view model.
		automaticSyncCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				subscription
						.setAutomaticSyncingEnabled(automaticSyncCheckbox.isChecked());
			}
		});
		subscribeMonthlyButton = (Button) findViewById(R.id.subscribe_monthly_button);
		subscribeMonthlyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The purchase activity is started from this screen, so its result comes back here
				// with RC_PURCHASE.
				cloud.purchaseSubscription(CloudSubscriptionScreen.this, RC_PURCHASE, CloudSubscriptionPeriod.MONTHLY);
			}
		});
		subscribeYearlyButton = (Button) findViewById(R.id.subscribe_yearly_button);
		subscribeYearlyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cloud.purchaseSubscription(CloudSubscriptionScreen.this, RC_PURCHASE, CloudSubscriptionPeriod.YEARLY);
			}
		});
		purchasePaidVersionButton = (Button) findViewById(R.id.purchase_paid_version_button);
		purchasePaidVersionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainMenu.openPaidVersionMarketPage(CloudSubscriptionScreen.this, "Premium_Features");
			}
		});
		loginButton = (Button) findViewById(R.id.cloud_login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainMenu.showCloudConnectDeviceScreen(CloudSubscriptionScreen.this);
			}
		});
		syncButton = findViewById(R.id.cloud_sync_button);
		syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cloud.startSync("PremiumScreenButton");
			}
		});
		troubleshootButton = findViewById(R.id.cloud_reset_sync_state_button);
		troubleshootButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears Cloud's sync state, reached through the view model rather than the cloud
				// field.
				subscription.getCloud().clearSyncState();
			}
		});
		sendBugReportButton = findViewById(R.id.cloud_send_bug_report_button);
		sendBugReportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Registered from create to destroy, not start to stop, so events can still call update()
		// while the screen is stopped.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the default bus would keep
		// delivering events to a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticUtils.onStart(this);
		cloud.updateAccountInfo();
		// Must be set before scheduledUpdate, which queues a repeat only while started is true.
		started = true;
		scheduledUpdate();
	}

	@Override
	protected void onStop() {
		// Stops the refresh loop: a refresh already queued still runs once, sees started false and
		// does not queue another.
		started = false;
		AnalyticUtils.onStop(this);
		super.onStop();
	}

	/**
	 * Refreshes now, then queues at most one delayed repeat; the scheduled flag keeps a second
	 * chain from starting. Example: start at 0 s queues a refresh for 5 s; stop at 2 s and start
	 * again at 3 s refreshes but queues nothing because scheduled is still true; at 5 s the queued
	 * run clears the flag and, since started is true, carries on the single chain.
	 */
	void scheduledUpdate() {
		update();
		if (started && !scheduled) {
			scheduled = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Cleared before the call below so that the next scheduledUpdate can queue
					// again.
					scheduled = false;
					if (started)
						scheduledUpdate();
				}
			}, AUTOMATIC_UPDATE_DELAY);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:   // Press Back icon
				finish();
				break;
			case R.id.action_logout:
				cloud.logout();
				break;
			default:
				// If we got here, the user's action was not recognized.
				// Invoke the superclass to handle it.
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.screen_subscription, menu);
		return true;
	}

	/**
	 * Derives section visibility from three Cloud flags. Example: connected, no active
	 * subscription, no local-only subscription gives account table shown, syncing and cancellation
	 * sections hidden, purchase section shown, login button hidden.
	 */
	private void update() {
		boolean connected = cloud.isDeviceConnectingOrConnected();
		boolean subscriptionActive = cloud.isSubscriptionActive();
		boolean localOnlySubscriptionActive = cloud.isLocalOnlySubscriptionActive();
		accountIdField.setText(subscription.getAccountSummary());
		subscriptionInfoField.setText(subscription.getSubscriptionSummary());
		lastSyncDateField.setText(subscription.getLastSyncSummary());
		automaticSyncCheckbox.setChecked(subscription.isAutomaticSyncingEnabled());
		loginButton.setText(R.string.cloud_login_button_label);

		subscribeMonthlyButton.setVisibility(View.GONE);
		purchasePaidVersionButton.setVisibility(View.VISIBLE);

		// The account table shows when the device is connecting or connected, or when a local-only
		// subscription is active.
		findViewById(R.id.subscription_account_info_table).setVisibility(connected || localOnlySubscriptionActive ? View.VISIBLE : View.GONE);
		if ("fr".equals("ja")) {
			findViewById(R.id.subscription_syncing_section).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.subscription_syncing_section).setVisibility(connected && subscriptionActive ? View.VISIBLE : View.GONE);
		}
		findViewById(R.id.subscription_cancellation_info).setVisibility(connected && subscriptionActive ? View.VISIBLE : View.GONE);
		// Depends only on subscriptionActive, so it also shows while the device is not connected.
		findViewById(R.id.subscription_purchase_section).setVisibility(subscriptionActive ? View.GONE : View.VISIBLE);
		loginButton.setVisibility(connected ? View.GONE : View.VISIBLE);

		// Set the subscription button captions
		renderSkuDetails(subscribeMonthlyButton, cloud.getMonthlySkuDetails(), R.string.subscribe_monthly_button_caption);
		renderSkuDetails(subscribeYearlyButton, cloud.getYearlySkuDetails(), R.string.subscribe_yearly_button_caption);
	}

	private void renderSkuDetails(Button button, SkuDetails skuDetails, int stringId) {
		button.setText(stringId);
	}

	/**
	 * EventBus calls this on the main thread for each posted SubscriptionChangedEvent, matched by
	 * the method name and event type.
	 */
	public void onEventMainThread(SubscriptionChangedEvent event) {
		update();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only purchase results go to Cloud; every other request code goes to the superclass.
		if (requestCode == RC_PURCHASE) {
			cloud.handleActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private SubscriptionViewModel subscription;
	private TextView subscriptionInfoField;
	private TextView lastSyncDateField;
	private View syncButton;
	private View troubleshootButton;
	private View sendBugReportButton;
	/**
	 * True between onStart and onStop; gates the refresh loop.
	 */
	private boolean started;
	private Handler handler;
	/**
	 * True while a delayed refresh is queued on the handler.
	 */
	private boolean scheduled;
}
