/*
 * Stands in for the device's Play Store billing service behind IInAppBillingService. It answers
 * unpaid: nothing is owned and nothing can be bought, until a test's own call to grant() gives it
 * a purchase. The host binds it for the intent that BillingManager and BillingHelper bind.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class UnpaidStore extends IInAppBillingService.Stub {
    static final int RESULT_OK = 0;
    static final int RESULT_ITEM_UNAVAILABLE = 4;

    private final Context mContext;
    private final ArrayList<String> mPurchases = new ArrayList<>();
    private final ArrayList<String> mSignatures = new ArrayList<>();

    public UnpaidStore(Context context) {
        mContext = context;
    }

    /**
     * For tests only: the store then owns this purchase and offers its product for sale.
     */
    public void grant(String purchaseJson, String signature) {
        mPurchases.add(purchaseJson);
        mSignatures.add(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Every version and type gets OK here, whereas Play answers an unsupported one with an
        // error code.
        return RESULT_OK;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        for (String purchase : mPurchases) {
            if (sku.equals(field(purchase, "productId"))) {
                bundle.putInt("RESPONSE_CODE", RESULT_OK);
                // The buy intent wraps an empty Intent, so sending it completes no purchase,
                // unlike Play's purchase flow.
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            }
        }
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        // The type and continuation token are ignored, and no INAPP_PURCHASE_ITEM_LIST is
        // included, though Play's answer carries one.
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(mPurchases));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(mSignatures));
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (int i = mPurchases.size() - 1; i >= 0; i--) {
            if (purchaseToken.equals(field(mPurchases.get(i), "purchaseToken"))) {
                mPurchases.remove(i);
                mSignatures.remove(i);
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_UNAVAILABLE;
    }

    static String field(String json, String key) {
        try {
            return new JSONObject(json).optString(key);
        } catch (JSONException e) {
            return "";
        }
    }
}
