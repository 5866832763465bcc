/*
 * Buys the in-app product GOOGLE_SKU through the Play Billing client, then posts each returned
 * purchase to the server for crediting. onCreate shows the product and the "money" extra, connects
 * the BillingClient and launches the purchase flow once setup reports OK. onPurchasesUpdated wraps
 * each purchase and sends it with TwoGameApi.googlePayment. Every outcome passes through
 * paymentResult, which notifies the game listener, sets the result code and finishes.
 */
package com.norvefen.sdk;

import android.os.Bundle;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.norvefen.sdk.google.Purchase;
import com.norvefen.sdk.http.JsonHttpResponseHandler;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.util.TwoResourcesUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 购买：显示商品及金额，向 Google Play 购买 GOOGLE_SKU，买到后交服务端入账。
 * 结果经 googlepaymentResult 回调，并以结果码 300 返回储值中心后关闭。
 */
public class GooglepaymentActivity extends TowBaseActivity implements PurchasesUpdatedListener {
	static String TAG = "GooglepaymentActivity";
	/** 商品id，选择 Google 渠道时由储值中心设定 */
	public static String GOOGLE_SKU = "";
	private BillingClient billingClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(this, "two_activity_googlepayment"));
		((TextView) findViewById(TwoResourcesUtil.getViewID(this, "googlepayment_product"))).setText("商品: " + GOOGLE_SKU);
		((TextView) findViewById(TwoResourcesUtil.getViewID(this, "googlepayment_money")))
				.setText("金额: " + getIntent().getStringExtra("money") + " 美金");

		// This activity is the PurchasesUpdatedListener, so the flow's outcome comes back to
		// onPurchasesUpdated.
		billingClient = BillingClient.newBuilder(this).setListener(this).build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(int responseCode) {
				if (responseCode == BillingClient.BillingResponse.OK) {
					// The flow starts only after setup succeeds; any other setup code ends the
					// page through paymentResult with flag 0.
					billingClient.launchBillingFlow(GooglepaymentActivity.this, BillingFlowParams.newBuilder()
							.setSku(GOOGLE_SKU).setType(BillingClient.SkuType.INAPP).build());
				} else {
					paymentResult(0, "Google Play 无法连接: " + responseCode, null);
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	@Override
	public void onPurchasesUpdated(int responseCode, List<com.android.billingclient.api.Purchase> purchases) {
		FWOLog.i(TAG, "onPurchasesUpdated: " + responseCode);
		// A cancelled or failed flow, or a null list with OK, reports flag 0 without a Purchase.
		if (responseCode != BillingClient.BillingResponse.OK || purchases == null) {
			paymentResult(0, "购买未完成: " + responseCode, null);
			return;
		}
		// Each purchase is parsed on its own; one whose JSON fails to parse is reported as a
		// failure and the loop moves on.
		for (com.android.billingclient.api.Purchase bought : purchases) {
			final Purchase purchase;
			try {
				purchase = new Purchase(bought.getOriginalJson(), bought.getSignature());
			} catch (JSONException e) {
				e.printStackTrace();
				paymentResult(0, "购买数据解析异常", null);
				continue;
			}
			// 交给服务端入账
			TwoGameApi.googlePayment(this, LoginService.getUser().uid, purchase, new JsonHttpResponseHandler() {
				// The server's "state" decides the flag: "1" passes the whole response as data,
				// anything else passes its "message".
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					FWOLog.i(TAG, "googlePayment: " + response);
					if ("1".equals(response.optString("state"))) {
						paymentResult(1, response.toString(), purchase);
					} else {
						paymentResult(0, response.optString("message"), purchase);
					}
				}

				@Override
				public void onFailure(Throwable error) {
					paymentResult(0, "提交订单失败", purchase);
				}
			});
		}
	}

	/**
	 * flag is 1 for success and 0 for failure; data is the server response or a reason, and
	 * purchase is null when none was parsed.
	 */
	private void paymentResult(int flag, String data, Purchase purchase) {
		TwoPlatform.getInstance().getListener().googlepaymentResult(flag, data, purchase);
		// The result code tells the calling charge centre that the Google flow has ended.
		setResult(ChargeCenterActivity.REQUESTCODEGOOGLE);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Releases the billing connection opened in onCreate.
		billingClient.endConnection();
		super.onDestroy();
	}
}
