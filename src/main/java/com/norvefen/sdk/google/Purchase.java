/*
 * Keeps a Google Play purchase's raw JSON and signature unchanged for the server, and reads the
 * product id, order id and purchase token out of the JSON once, at construction.
 */
package com.norvefen.sdk.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 的一笔购买：购买的JSON数据及其签名，商品id、订单号、购买令牌由JSON读出
 */
public class Purchase {
	private String originalJson;
	private String signature;
	private String sku;
	private String orderId;
	private String token;

	/**
	 * Throws JSONException when the text is not a JSON object; the raw string is still what gets
	 * sent for checking.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		// optString yields "" for missing keys, so these getters never return null.
		sku = json.optString("productId");
		orderId = json.optString("orderId");
		token = json.optString("purchaseToken");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	/** 商品id */
	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getToken() {
		return token;
	}
}
