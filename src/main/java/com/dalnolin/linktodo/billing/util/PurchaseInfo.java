/*
 * Parses the purchase JSON once, in the constructor, into fields the getters return, and keeps the
 * raw JSON and signature alongside. If the text fails to parse, an empty object is used instead,
 * so construction does not throw on bad data.
 */
package com.dalnolin.linktodo.billing.util;

import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON (INAPP_PURCHASE_DATA) and signature.
 * Fields missing from the JSON stay empty.
 */
public class PurchaseInfo {
    String mItemType;
    String mOrderId;
    String mPackageName;
    String mSku;
    long mPurchaseTime;
    int mPurchaseState;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;
    String mSignature;

    public PurchaseInfo(String itemType, String json, String signature) {
        mItemType = itemType;
        mOriginalJson = json;
        mSignature = signature;
        JSONObject o;
        try {
            o = new JSONObject(json);
        } catch (Exception e) {
            o = new JSONObject();
        }
        // optString gives "" for a missing key, while optLong and optInt give 0. For example,
        // {"productId":"x"} yields sku "x", purchaseTime 0 and an empty token.
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        // The sku is read from the productId key.
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getItemType() { return mItemType; }
    public String getOrderId() { return mOrderId; }
    public String getPackageName() { return mPackageName; }
    public String getSku() { return mSku; }
    public long getPurchaseTime() { return mPurchaseTime; }
    public int getPurchaseState() { return mPurchaseState; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
}
