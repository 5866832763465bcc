/*
 * Checked exception for a payment amount outside the allowed range.
 */
package com.norvefen.sdk.exception;

public class PaymentMoneyException extends Exception {
	private static final long serialVersionUID = 1L;

	public PaymentMoneyException(String message) {
		super(message);
	}
}
