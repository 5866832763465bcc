/*
 * Runs third-party login in a WebView: it loads thirdLoginUrl with the "type" extra, watches for
 * navigation to thirdLoginCallbackUrl and takes authcookie and nickname from its query. It saves
 * them, sets the global authcookie, then fetches the user with it and passes the result to
 * TwoHttpResultCallBack. Back returns to LoginActivity.
 */
package com.norvefen.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.http.RequestParams;
import com.norvefen.sdk.listener.TwoHttpResultCallBack;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;

/**
 * 第三方登录（"type"：1 百度，3 人人网，4 腾讯）：在WebView中显示第三方的登录页面，
 * 页面转到回调地址时带回 authcookie 及 nickname，再以authcookie获取用户信息。
 */
public class TwoThirdLoginActivity extends TowBaseActivity {

	private WebView mWebView;
	private String type;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(this, "two_activity_third_login"));
		type = getIntent().getStringExtra("type");
		mWebView = (WebView) findViewById(TwoResourcesUtil.getViewID(this, "third_login_webview"));
		// The third-party login pages need JavaScript to run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			// Called for navigations inside the WebView; matching is a plain prefix test against
			// the callback address.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				FWOLog.i("--TWOSDK--TwoThirdLoginActivity", "url: " + url);
				if (url.startsWith(TwoGameApi.thirdLoginCallbackUrl)) {
					Uri uri = Uri.parse(url);
					String cookie = uri.getQueryParameter("authcookie");
					String nickName = uri.getQueryParameter("nickname");
					GeneraryUsing.saveThirdLoginUser(TwoThirdLoginActivity.this, type, cookie, nickName);
					TwoGameApi.iQiyiAuthCookie = cookie;
					getUserInfo();
					// Returning true keeps the WebView from loading the callback address itself.
					return true;
				}
				// Any other URL is loaded in this WebView as normal.
				return false;
			}
		});
		// type is appended after "?type=", so type "3" gives thirdLoginUrl ending in "?type=3".
		mWebView.loadUrl(TwoGameApi.thirdLoginUrl + type);
	}

	/**
	 * 以authcookie获取用户信息，同 TwoLoginDialog.getUserInfo
	 */
	private void getUserInfo() {
		// Creates the dialog handed to TwoHttpResultCallBack on the next line.
		showDialog("正在登录");
		// type must be a numeric string here, since parseInt throws on anything else.
		final TwoHttpResultCallBack callBack = new TwoHttpResultCallBack(this, dialog, Integer.parseInt(type));
		RequestParams params = new RequestParams();
		params.put("authcookie", TwoGameApi.iQiyiAuthCookie);
		params.put("business", "1");
		params.put("agenttype", TwoGameApi.iQiyiAgentType);
		new AsyncHttpClient().post(TwoGameApi.iQiyiUserInfo, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				callBack.dealUserInfoResult(content);
			}

			@Override
			public void onFailure(Throwable error) {
				FWOLog.e("--TWOSDK--TwoThirdLoginActivity.getUserInfo", "onFailure: " + error);
				callBack.dealRequestError("登录失败");
				// On a network failure the game listener gets flag 0 with no user.
				TwoPlatform.getInstance().getListener().loginResult(0, null);
			}
		});
	}

	/**
	 * Back always goes to the login screen and returns true, so super never sees the event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(TwoThirdLoginActivity.this, LoginActivity.class);
			this.startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
