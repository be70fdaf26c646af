/*
 * Checked exception that carries a BillingResult. Each constructor ends up in the last one, which
 * takes the message from the result and keeps the result for getResult.
 */
package com.dalnolin.linktodo.billing.util;

@SuppressWarnings("serial")
public class BillingResultException extends Exception {
    BillingResult mResult;

    public BillingResultException(int response, String message) {
        this(new BillingResult(response, message));
    }
    public BillingResultException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }
    public BillingResultException(BillingResult r) {
        this(r, null);
    }
    /**
     * Passing null as cause, as the single-result constructor does, leaves no chained cause.
     */
    public BillingResultException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public BillingResult getResult() { return mResult; }
}
