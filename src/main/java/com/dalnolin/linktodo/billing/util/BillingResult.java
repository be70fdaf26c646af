/*
 * Pairs a response code with a message. Success means exactly code 0, so the service's other codes
 * and the helper's negative codes all read as failure.
 */
package com.dalnolin.linktodo.billing.util;

/**
 * A billing response code (0 is success) with its message.
 */
public class BillingResult {
    int mResponse;
    String mMessage;

    public BillingResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == BillingHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }
}
