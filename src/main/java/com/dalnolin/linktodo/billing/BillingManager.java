/*
 * Binds the store's billing service, restores unfinished purchases and runs new ones, checking
 * each with the app server before consuming it. The constructor starts the binding, whose
 * connection fills mService, and the helper setup, which on success replays owned items; both
 * calls then use mService. Server-approved purchases are consumed and passed to the subclass
 * through onBuyComplete, while mIsBuying stops overlapping purchases.
 */
package com.dalnolin.linktodo.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo.billing.model.PurchaseRecord;
import com.dalnolin.linktodo.billing.util.BillingHelper;
import com.dalnolin.linktodo.billing.util.PurchaseInfo;
import com.dalnolin.linktodo.application.Keys;
import com.dalnolin.linktodo.common.custom.LoadingDialog;
import com.dalnolin.linktodo.common.custom.ToastHelper;
import com.dalnolin.linktodo.network.AbstractResponseCallback;
import com.dalnolin.linktodo.network.ApiClient;
import com.dalnolin.linktodo.util.Crypto;
import com.dalnolin.sdk.json.JsonUtils;
import com.dalnolin.sdk.util.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class BillingManager {

    /**
     * OnComplete fires once the owned-item query has been handled; OnRetryResult fires only when a
     * replayed purchase is accepted and consumed.
     */
    interface BillingListener {
        void OnComplete();
        void OnRetryResult(boolean success);
    }

    private BillingHelper mHelper;

    private Activity mContext;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set while a purchase is running so a second buyItem call is ignored; every failure path
     * resets it.
     */
    public boolean mIsBuying;

    public BillingManager(Activity context) {
        this.mContext = context;

        // Binding is asynchronous, so mService stays null until onServiceConnected runs and
        // becomes null again on disconnect.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        this.mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        mHelper = new BillingHelper(mContext, Keys.getInAppPublicKey());
        mHelper.enableDebugLogging(true);
        // Once setup succeeds, owned items are replayed with no listener, so nothing is notified.
        mHelper.startSetup(result -> {
            if (result.isSuccess()) {
                AlreadyPurchaseItems(null);
            }
        });
    }

    /**
     * Each owned in-app item is wrapped, encrypted and sent to the server, then consumed if
     * approved. OnComplete runs right after the requests are queued, before any reply comes back.
     * An exception while querying or parsing ends the loop and is printed.
     */
    public void AlreadyPurchaseItems(BillingListener listener) {
        try {
            // Billing API version 3 with a null continuation token, so only the first page of
            // owned items is read.
            Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), BillingHelper.ITEM_TYPE_INAPP, null);
            int response = ownedItems.getInt("RESPONSE_CODE");

            if (response == 0) {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                for (int i=0; i<purchaseDataList.size(); i++) {
                    final String purchaseData = purchaseDataList.get(i);
                    final JSONObject jo = new JSONObject(purchaseData);

                    String productId = jo.getString("productId");
                    final String purchaseToken = jo.getString("purchaseToken");

                    // Built from the raw purchase JSON alone, with empty strings for the other two
                    // arguments.
                    PurchaseInfo purchase = new PurchaseInfo("", purchaseData, "");
                    PurchaseRecord purchaseRecord = new PurchaseRecord(productId, purchase);

                    String data = Crypto.Encryption(new Gson().toJson(purchaseRecord));

                    ApiClient.call().validatedPlayStorePayment(Keys.getAKey(mContext), data).enqueue(new AbstractResponseCallback(mContext, true) {
                        @Override
                        public void onResponse(boolean success, String data, String message) {
                            if (success) {
                                try {
                                    mService.consumePurchase(3, mContext.getPackageName(), purchaseToken);

                                    // A reply whose "type" field is "1" is reported as not valid;
                                    // the item is still consumed and OnRetryResult is not called.
                                    if (StringUtils.isNotEmpty(data) && JsonUtils.read(data, "type").equals("1")) {
                                        onBuyComplete(false, false, data, message);
                                    } else {
                                        onBuyComplete(success, false, data, message);
                                        if (listener != null) {
                                            listener.OnRetryResult(true);
                                        }
                                    }

                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.OnComplete();
        }
    }

    public void buyItem (String product_id, String payload) {
        if (!mIsBuying) {
            mIsBuying = true;
            try {
                // The buy intent is only checked for a PendingIntent; the purchase itself runs
                // through the helper.
                Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), product_id, BillingHelper.ITEM_TYPE_INAPP, payload);

                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                if (pendingIntent != null) {
                    LoadingDialog.show(mContext, true);

                    // 1001 is the request code given to the helper; the callback clears mIsBuying
                    // before server validation starts.
                    mHelper.launchPurchaseFlow(mContext, product_id, 1001, (result, info) -> {
                        mIsBuying = false;
                        if (result.isFailure()) {
                            LoadingDialog.show(mContext, false);
                        } else {
                            PurchaseRecord purchaseRecord = new PurchaseRecord(product_id, info);
                            String data = Crypto.Encryption(new Gson().toJson(purchaseRecord));

                            ApiClient.call().validatedPlayStorePayment(Keys.getAKey(mContext), data).enqueue(new AbstractResponseCallback() {
                                @Override
                                public void onResponse(boolean success, String data, String message) {
                                    LoadingDialog.show(mContext, false);
                                    if (success) {
                                        try {
                                            mService.consumePurchase(3, mContext.getPackageName(), purchaseRecord.getToken());
                                            // The second argument true marks this as a new
                                            // purchase, unlike the replay path.
                                            onBuyComplete(success, true, data, message);
                                        } catch (RemoteException e) {
                                            mIsBuying = false;
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    });
                    // the loading dialog stays visible until the purchase flow reports back
                    return;
                } else {
                    ToastHelper.show(mContext, mContext.getString(R.string.error_billing_action) + "01");
                    mIsBuying = false;
                }
            } catch (Exception e) {
                mIsBuying = false;
                ToastHelper.show(mContext, mContext.getString(R.string.error_billing_action) + "02");
            }
            // Reached only on failure paths, because a started purchase returns early.
            LoadingDialog.show(mContext, false);
        }
    }



    /**
     * Subclasses receive the server result: isPurchaseValid is false for a rejected replay, and
     * isNewPurchase tells a fresh purchase from a replay.
     */
    public abstract void onBuyComplete(boolean isPurchaseValid, boolean isNewPurchase, String data, String message);

    public BillingHelper getHelper() {
        return mHelper;
    }

    public IInAppBillingService getService() {
        return mService;
    }

    /**
     * Releases the service binding; call it when the activity ends, since the constructor always
     * binds.
     */
    public void destroy() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
    }
}
