/*
 * Reports billing outcomes through logging, a purchase report and calls on the current
 * TranslateScreen instance. Each callback looks up TranslateScreen.getInstance() and skips the UI
 * step when it returns null, so outcomes that arrive while no screen exists are only logged.
 */
package com.talravio.dictionary.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.talravio.android.dictionary.activities.TranslateScreen;
import com.talravio.android.dictionary.support.PurchaseReporter;

public class MyBillingService extends BillingService
{

    public MyBillingService()
    {
    }

    @Override
    protected final void onPurchaseResult(PurchaseRequest request, ResponseCode result)
    {
        Log.d(TAG, request.productId + ": " + result);

        // Only RESULT_MARKET_NOT_INITIALIZED reaches the screen. Any code not listed here falls
        // through to the "purchase failed" log.
        if (result == ResponseCode.RESULT_OK)
            Log.i(TAG, "purchase was successfully sent to server");
        else
        if (result == ResponseCode.RESULT_USER_CANCELED)
            Log.i(TAG, "user canceled purchase");
        else
        if (result == ResponseCode.RESULT_MARKET_NOT_INITIALIZED)
        {
            Log.i(TAG, "market not initialized");
            TranslateScreen translateScreen = TranslateScreen.getInstance();
            if (translateScreen != null)
                translateScreen.showMarketNotInitialized();
        } else
            Log.i(TAG, "purchase failed");
    }

    @Override
    protected final void onPurchaseSucceeded()
    {
        // The report is made before the screen lookup, so it happens even when no screen exists.
        Log.w(TAG, "Purchase succeeded");
        (new PurchaseReporter(this)).report();
        TranslateScreen translateScreen = TranslateScreen.getInstance();
        Log.w(TAG, "Translate screen: " + translateScreen);
        if (translateScreen != null)
            translateScreen.showPurchaseSucceeded();
    }

    @Override
    protected final void onPurchaseFailed()
    {
        Log.w(TAG, "Purchase failed to start");
        TranslateScreen translateScreen = TranslateScreen.getInstance();
        if (translateScreen != null)
            translateScreen.showPurchaseFailed();
    }

    @Override
    protected final void startPurchaseIntent(PendingIntent purchaseIntent, Intent intent)
    {
        try
        {
            // With no screen, the purchase UI is not launched and no failure callback follows. The
            // intent is passed as fill-in data with zero flag masks and values.
            TranslateScreen translateScreen = TranslateScreen.getInstance();
            if (translateScreen != null)
                translateScreen.startIntentSender(purchaseIntent.getIntentSender(), intent, 0, 0, 0);
        } catch (IntentSender.SendIntentException e)
        {
            // A failed send is only logged and is not passed on to onPurchaseFailed.
            Log.e(TAG, "error starting activity", e);
        }
    }

    private static final String TAG = MyBillingService.class.getSimpleName();
}
