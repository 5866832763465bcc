/*
 * Stand-in for Google Play's billing library (com.android.billingclient), which can't be had here.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
