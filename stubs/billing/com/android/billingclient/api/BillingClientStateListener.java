/*
 * Stand-in for Google Play's billing library (com.android.billingclient), which can't be had here.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(int responseCode);

	void onBillingServiceDisconnected();
}
