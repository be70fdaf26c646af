package com.dalnolin.linktodo.billing.util;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class BillingException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor.
	 * 
	 */
	public BillingException() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param message The exception message.
	 */
	public BillingException(String message) {
		super(message);
	}
}
