/*
 * Binds the Play billing service, starts a purchase and checks the signed result. startSetup must
 * come first, because only onServiceConnected fills mService, and launchPurchaseFlow needs it.
 * launchPurchaseFlow keeps the request code and listener, and the host activity must pass its
 * onActivityResult on to handleActivityResult. That method gives the listener a BillingResult and,
 * when the purchase verifies, a PurchaseInfo. Each listener is called once, because
 * handleActivityResult clears it before reporting.
 */
package com.dalnolin.linktodo.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.dalnolin.sdk.log.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Talks to the Play billing service (API 3) for in-app items. A purchase counts only when its
 * signature verifies against the app's base64 public key; with no key, none does.
 */
public class BillingHelper {

    /**
     * Codes 0, 1 and 6 are the billing service's own response codes. The negative ones are defined
     * here for failures detected in this helper, so they never collide with the service's codes.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int HELPER_VERIFICATION_FAILED = -1003;
    public static final int HELPER_BAD_RESPONSE = -1002;
    public static final int HELPER_SEND_INTENT_FAILED = -1004;

    public static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, PurchaseInfo info);
    }

    /**
     * mService is null until onServiceConnected and becomes null again after a disconnect.
     * mRequestCode and mPurchaseListener describe the single purchase in flight.
     */
    Activity mContext;
    String mSignatureBase64;
    boolean mDebugLog;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    int mRequestCode;
    OnPurchaseFinishedListener mPurchaseListener;

    public BillingHelper(Activity context, String base64PublicKey) {
        mContext = context;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the billing service and reports whether in-app billing is supported there.
     */
    public void startSetup(final OnSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // Starts as ERROR, so a null binder and a thrown call both report failure; only a
                // returned 0 counts as success.
                int response = BILLING_RESPONSE_RESULT_ERROR;
                try {
                    if (mService != null) {
                        // Asks about API version 3 and in-app items for this app's package.
                        response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (Exception e) {
                    logDebug("isBillingSupported: " + e);
                }
                listener.onSetupFinished(new BillingResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing unavailable."));
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the bind intent explicit, aimed at the store app's service.
        serviceIntent.setPackage("com.android.vending");
        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Starts the store's buy screen; the result comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnPurchaseFinishedListener listener) {
        try {
            // mService is used without a null check, so a call made before setup has connected
            // throws and is reported from the catch block as HELPER_SEND_INTENT_FAILED.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // If the bundle has no RESPONSE_CODE, getInt reads 0 here, so the launch fails only
            // when the intent is null, and the failure is then reported as -1002.
            if (buyIntentBundle.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
                listener.onPurchaseFinished(new BillingResult(buyIntentBundle.getInt("RESPONSE_CODE", HELPER_BAD_RESPONSE), "Unable to buy item"), null);
                return;
            }
            // Stored only once a buy intent is in hand, so a failed launch never sets a pending
            // purchase.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The extras and flags are empty. The outcome comes back to act's onActivityResult
            // under requestCode.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            listener.onPurchaseFinished(new BillingResult(HELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * Returns false when the request code is not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Also returns false when no purchase is pending, so a repeated or unrelated result is
        // left to the caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before any callback, so it fires only once even if it starts
        // another purchase.
        mPurchaseListener = null;
        // A missing data intent or any result other than RESULT_OK is reported as a cancel, code
        // 1.
        if (data == null || resultCode != Activity.RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // A missing RESPONSE_CODE extra counts as 0 (success).
        if (data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Bad purchase response."), null);
        } else if (!verifyPurchase(mSignatureBase64, purchaseData, signature)) {
            listener.onPurchaseFinished(new BillingResult(HELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), new PurchaseInfo(ITEM_TYPE_INAPP, purchaseData, signature));
        }
        return true;
    }

    /**
     * Returns true only when the base64 X.509 RSA key decodes and the SHA1withRSA signature over
     * the UTF-8 bytes of signedData checks out. Any exception from decoding or from the crypto
     * calls gives false.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) return false;
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Logs nothing unless enableDebugLogging(true) has been called.
     */
    void logDebug(String msg) {
        if (mDebugLog) Logger.d("BillingHelper", msg);
    }
}
