/*
 * Stand-in for Google Play's billing library (com.android.billingclient), which can't be had here.
 * Not the real library: only the members GooglepaymentActivity calls. Its connection is always set
 * up, and a purchase answers unpaid (USER_CANCELED) unless a test has called answerBoughtForTest
 * just before: then that one purchase answers bought.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

public class BillingClient {

	public @interface BillingResponse {
		int OK = 0;
		int USER_CANCELED = 1;
	}

	public @interface SkuType {
		String INAPP = "inapp";
	}

	private static String boughtOrderId;
	private static String boughtToken;

	private final PurchasesUpdatedListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	/** Test only: the next purchase flow answers bought, with this order id and purchase token. */
	public static void answerBoughtForTest(String orderId, String purchaseToken) {
		boughtOrderId = orderId;
		boughtToken = purchaseToken;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		main.post(new Runnable() {
			public void run() {
				stateListener.onBillingSetupFinished(BillingResponse.OK);
			}
		});
	}

	public void endConnection() {
	}

	public int launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (boughtToken == null) {
			main.post(new Runnable() {
				public void run() {
					listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
				}
			});
			return BillingResponse.OK;
		}
		final Purchase purchase;
		try {
			purchase = new Purchase(new JSONObject().put("orderId", boughtOrderId)
					.put("packageName", activity.getPackageName()).put("productId", params.getSku())
					.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("purchaseToken", boughtToken).toString(), "standin-signature");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		boughtOrderId = boughtToken = null;
		main.post(new Runnable() {
			public void run() {
				listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
			}
		});
		return BillingResponse.OK;
	}
}
