/*
 * Sends in-app billing requests to the Market billing service and routes the broadcasts it replies
 * with. onStart switches on the intent action: it confirms notifications, asks for purchase
 * information, verifies purchase-state changes, matches response codes against sSentRequests, or
 * starts a new purchase. The static sService binder is set when the service connects and cleared
 * when it disconnects, and requests waiting in sPendingRequests are drained in onServiceConnected.
 * Subclasses supply the purchase outcome callbacks and the launch of the purchase intent.
 */
package com.talravio.dictionary.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.market.billing.api.MarketBillingBinder;
import com.market.billing.api.MarketBillingStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Service that issues in-app billing requests to the Market billing service
 * and dispatches the responses it receives.
 */

public abstract class BillingService extends Service implements ServiceConnection
{
    /**
     * The binder to the Market service, shared by all instances because it is static. It is null
     * before connection and after a disconnect.
     */
    static MarketBillingBinder sService;
    /**
     * Requests waiting for a connection, run in FIFO order. The head is only peeked and is removed
     * after it has run.
     */
    static LinkedList sPendingRequests = new LinkedList();
    /**
     * Maps request IDs, boxed as Long keys, to requests that are waiting for a response code.
     */
    static HashMap sSentRequests = new HashMap();

    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind to this service, so it is driven only by
        // started intents.
        return null;
    }

    public void onServiceConnected(ComponentName name, IBinder service)
    {
        Log.d(TAG, "Billing service connected");
        sService = MarketBillingStub.fromBinder(service);
        // -1 means no request has run yet. The largest start ID among the requests that run is
        // kept, so if requests with start IDs 3 and 5 both run, stopSelf(5) is called.
        int startId = -1;
        BillingRequest request;
        // If the head request cannot run, draining stops there, and that request and all later
        // ones stay queued for the next connection.
        while ((request = (BillingRequest)sPendingRequests.peek()) != null)
            if (request.runIfConnected())
            {
                sPendingRequests.remove();
                if (startId < request.getStartId())
                    startId = request.getStartId();
            } else
            {
                // A pending request could not run: bind again and keep the queue
                bindToMarketService();
                return;
            }
        if (startId >= 0)
        {
            Log.i(TAG, "stopping service, startId: " + startId);
            // stopSelf(int) stops the service only if this is its most recent start ID, so
            // commands that arrive later keep it running.
            stopSelf(startId);
        }
    }

    public void onServiceDisconnected(ComponentName name)
    {
        Log.w(TAG, "Billing service disconnected");
        sService = null;
    }

    public void onStart(Intent intent, int startId)
    {
        String action = intent.getAction();
        Log.i(TAG, "handleCommand() action: " + action);
        // Actions are matched by exact string, and any unmatched action is ignored.
        if ("com.example.dungeons.CONFIRM_NOTIFICATION".equals(action))
        {
            String notifyIds[] = intent.getStringArrayExtra("notification_id");
            confirmNotifications(startId, notifyIds);
        } else
        if ("com.example.dungeons.GET_PURCHASE_INFORMATION".equals(action))
        {
            String notifyId = intent.getStringExtra("notification_id");
            String notifyIds[] = {
                notifyId
            };
            new GetPurchaseInfoRequest(this, startId, notifyIds).runRequest();
        } else
        if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action))
        {
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            handlePurchaseStateChanged(startId, signedData, signature);
        } else
        if ("com.android.vending.billing.RESPONSE_CODE".equals(action))
        {
            long requestId = intent.getLongExtra("request_id", -1L);
            // A missing response_code extra defaults to RESULT_ERROR's ordinal, so its absence is
            // treated as an error.
            int responseCodeIndex = intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal());
            ResponseCode responseCode = ResponseCode.fromOrdinal(responseCodeIndex);
            // A missing request_id gives -1, which finds a request only if one was stored under
            // that key.
            BillingRequest request = (BillingRequest)sSentRequests.get(requestId);
            if (request != null)
            {
                Log.d(TAG, request.getClass().getSimpleName() + ": " + responseCode);
                request.responseCodeReceived(responseCode);
            }
            // The entry is removed whether or not a request was found, so each request ID is
            // handled at most once.
            sSentRequests.remove(requestId);
        } else
        if ("com.talravio.dictionary.translation.PURCHASE_GOOGLE_CREDIT".equals(action))
        {
            String itemId = intent.getStringExtra("product");
            PurchaseRequest request = new PurchaseRequest(this, itemId);
            if (!request.runRequest())
                onPurchaseFailed();
        }
    }

    private boolean confirmNotifications(int startId, String notifyIds[])
    {
        BillingRequest request = new ConfirmNotificationsRequest(this, startId, notifyIds);
        return request.runRequest();
    }

    private void handlePurchaseStateChanged(int startId, String signedData, String signature)
    {
        // A null result means verification failed, and nothing is reported or confirmed.
        ArrayList purchases = PurchaseVerifier.verifyPurchase(signedData, signature);
        if (purchases == null)
            return;
        ArrayList notifyList = new ArrayList();

        PurchaserRecord r;
        // onPurchaseSucceeded sits in the loop's update clause, so it is called once for each
        // verified record, including records without a notification ID.
        for (Iterator i = purchases.iterator(); i.hasNext(); onPurchaseSucceeded())
        {
            r = (PurchaserRecord)i.next();
            if (r.notificationId != null)
                notifyList.add(r.notificationId);
        }

        // Confirmation is sent only when at least one notification ID was collected.
        if (!notifyList.isEmpty())
        {
            String notifyIds[] = (String[])notifyList.toArray(new String[notifyList.size()]);
            confirmNotifications(startId, notifyIds);
        }
    }

    final boolean bindToMarketService()
    {
        try
        {
            Log.i(TAG, "binding to Market billing service");
            // Flag 1 is Context.BIND_AUTO_CREATE. A false result or a SecurityException returns
            // false.
            boolean bindResult = bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND"), this, 1);
            if (bindResult)
                return true;
            Log.e(TAG, "Could not bind to service.");
        } catch (SecurityException e)
        {
            Log.e(TAG, "Security exception: " + e);
        }
        return false;
    }

    /**
     * The hooks below are implemented by the concrete service to report outcomes and to show the
     * purchase UI.
     */
    protected abstract void onPurchaseResult(PurchaseRequest purchaserequest, ResponseCode responsecode);

    protected abstract void onPurchaseSucceeded();

    protected abstract void onPurchaseFailed();

    protected abstract void startPurchaseIntent(PendingIntent pendingintent, Intent intent);

    private static final String TAG = "BillingService";

}
