/*
 * Runs the Google Play purchase path. A charge center is opened with only GOOGLEPLAY on, its
 * channel and commit buttons are clicked, and the purchase screen is built from the Intent that
 * results. A Recorder subclass keeps the Purchase handed to googlepaymentResult so tests can
 * inspect it. Without a prepared answer the result is 0 with no purchase, and the charge center
 * closes. With BillingClient.answerBoughtForTest the first buy reports 1, and a second buy with
 * the same token reports 0 with a message.
 */
package com.norvefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.norvefen.sdk.google.Purchase;
import com.norvefen.sdk.platform.TwoConfigManager;

import org.junit.Before;
import org.junit.Test;

public class GooglePaymentTest extends PaymentSteps {
	Purchase purchase;
	ChargeCenterActivity cc;
	Intent buying;

	@Before
	public void keepPurchase() {
		listener = new Recorder() {
			@Override
			public void googlepaymentResult(int flag, String data, Purchase bought) {
				purchase = bought;
				super.googlepaymentResult(flag, data, bought);
			}
		};
		TwoConfigManager.setListener(listener);
	}

	/** Google Play chosen in a new charge center and 提交 pressed: the purchase screen it starts. */
	GooglepaymentActivity buy() {
		cc = chargeCenter("GOOGLEPLAY");
		click(cc, "chargecenter_qudao5");
		click(cc, "twogame_order_commit");
		buying = waitStarted(cc);
		// The Intent must carry SKU gold_100 and amount 5, the values chargeCenter passed to
		// TwoPayment.
		assertEquals("gold_100 5", GooglepaymentActivity.GOOGLE_SKU + " " + buying.getStringExtra("money"));
		return start(GooglepaymentActivity.class, buying);
	}

	@Test
	public void unpaidClosesChargeCenter() {
		login();
		GooglepaymentActivity screen = buy();
		waitForCall("googlepaymentResult:0:");
		assertNull(purchase);
		assertTrue(screen.isFinishing());
		// Hands the purchase screen's result code back to the charge center by hand, because
		// Robolectric does not deliver activity results on its own.
		shadowOf(cc).receiveResult(buying, shadowOf(screen).getResultCode(), null);
		assertTrue(cc.isFinishing());
		// leavePlatform is expected as the second recorded callback.
		assertEquals("leavePlatform", listener.calls.get(1));
	}

	@Test
	public void boughtIsCreditedOnce() {
		login();
		BillingClient.answerBoughtForTest("GPA.1", "token-1");
		GooglepaymentActivity screen = buy();
		waitForCall("googlepaymentResult:1:");
		assertEquals("gold_100 GPA.1", purchase.getSku() + " " + purchase.getOrderId());
		assertEquals(ChargeCenterActivity.REQUESTCODEGOOGLE, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());

		// A new order id that reuses the already credited token must not be credited again; the
		// reported purchase still carries that token.
		BillingClient.answerBoughtForTest("GPA.2", "token-1");
		buy();
		assertEquals("googlepaymentResult:0:此购买已入账", waitForCall("googlepaymentResult:0:"));
		assertEquals("token-1", purchase.getToken());
	}
}
