/*
 * Stand-in for Google Play's billing library (com.android.billingclient), which can't be had here.
 */
package com.android.billingclient.api;

public class Purchase {
	private final String originalJson;
	private final String signature;

	public Purchase(String jsonPurchaseInfo, String signature) {
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
