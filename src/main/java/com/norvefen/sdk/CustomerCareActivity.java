/*
 * Opens the customer-care web page for the signed-in player and game, keeping link navigation
 * inside the WebView, and closes on the back button.
 */
package com.norvefen.sdk;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.norvefen.sdk.platform.TwoUserManager;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.util.TwoResourcesUtil;

/**
 * 客服页面：以玩家uid及游戏id打开客服中心网页，返回键关闭
 */
public class CustomerCareActivity extends TowBaseActivity implements View.OnClickListener {
	private Button backBtn;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(this, "two_activity_customercare"));
		backBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this, "customercare_back"));
		backBtn.setOnClickListener(this);
		mWebView = (WebView) findViewById(TwoResourcesUtil.getViewID(this, "customercare_webview"));
		// 页面内的链接留在本页打开
		mWebView.setWebViewClient(new WebViewClient());

		// The Uri builder encodes the values; with uid "42" and GAME_ID "7" the result is
		// customerCareUrl + "?uid=42&gameid=7".
		String url = Uri.parse(TwoGameApi.customerCareUrl).buildUpon()
				.appendQueryParameter("uid", LoginService.getUser().uid)
				.appendQueryParameter("gameid", TwoUserManager.GAME_ID)
				.build().toString();
		FWOLog.i("CustomerCareActivity", "loadUrl: " + url);
		mWebView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			finish();
		}
	}
}
