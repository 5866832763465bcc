package com.norvefen.sdk;

/** PLACEHOLDER (issue 7) */
public class GooglepaymentActivity extends TowBaseActivity {
	public static String GOOGLE_SKU = "";
}
