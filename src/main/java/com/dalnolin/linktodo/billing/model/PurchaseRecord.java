/*
 * Flat snapshot of one purchase, copied field by field from a PurchaseInfo, which callers turn
 * into JSON with Gson, encrypt and send for server validation. The token is also what gets
 * consumed after approval.
 */
package com.dalnolin.linktodo.billing.model;

import com.dalnolin.linktodo.billing.util.PurchaseInfo;

import java.io.Serializable;

public class PurchaseRecord implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized forms compatible while the fields stay as they
     * are.
     */
    private static final long serialVersionUID = -8220986940246302942L;
    /**
     * A default Gson writes field names as spelled, so product_id and puchase_state are the exact
     * JSON keys sent.
     */
    private String product_id;
    private String item_type;
    private String order_id;
    private String package_name;
    private String sku;
    private long purchase_time;
    private int puchase_state;
    private String developerpayload;
    private String token;

    private String original_json;
    private String signature;

    /**
     * product_id comes from the caller, and on the replay path it is read from the purchase JSON;
     * every other field is copied from purchase at construction.
     */
    public PurchaseRecord (String product_id, PurchaseInfo purchase) {
        this.product_id = product_id;
        this.item_type = purchase.getItemType();
        this.order_id = purchase.getOrderId();
        this.package_name = purchase.getPackageName();
        this.sku = purchase.getSku();
        this.purchase_time = purchase.getPurchaseTime();
        this.puchase_state = purchase.getPurchaseState();
        this.developerpayload = purchase.getDeveloperPayload();
        this.token = purchase.getToken();
        this.original_json = purchase.getOriginalJson();
        this.signature = purchase.getSignature();
    }

    public String getDeveloperpayload() {
        return developerpayload;
    }

    public String getItem_type() {
        return item_type;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOriginal_json() {
        return original_json;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getProduct_id() {
        return product_id;
    }

    public int getPuchase_state() {
        return puchase_state;
    }

    public long getPurchase_time() {
        return purchase_time;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
