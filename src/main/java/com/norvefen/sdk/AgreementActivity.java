/*
 * Shows the service agreement by loading TwoGameApi.agreementUrl in a WebView, with a back button
 * that closes the page.
 */
package com.norvefen.sdk;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.util.TwoResourcesUtil;

/**
 * 用户服务协议页面
 */
public class AgreementActivity extends TowBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(this, "two_activity_agreement"));
		Button backBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this, "agreement_back"));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(TwoResourcesUtil.getViewID(this, "agreement_webview"));
		// The URL is read when the page opens, so a later TwoGameApi.setServer call affects only
		// pages opened afterwards.
		webView.loadUrl(TwoGameApi.agreementUrl);
	}
}
