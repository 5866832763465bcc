/*
 * Hosts a payment page in a WebView. onCreate reads the "loadUrl" and "data" extras and loads only
 * http or https URLs: with GET when there is no data, otherwise with POST of "data=" plus the
 * URL-encoded payload. The WebViewClient watches each navigation; reaching the pay-over prefix or
 * the return prefix sets isFinish, and the pay-over prefix also triggers onBackPressed.
 * onBackPressed then either asks for confirmation or reports the payment result directly, and both
 * paths set RESULTCODE and finish. The progress dialog is shown during loads and dismissed in
 * onPause and finish.
 */
package com.norvefen.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;
import com.norvefen.sdk.widget.TwoGameDailog;
import com.norvefen.sdk.widget.TwoProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

@SuppressLint("NewApi")
public class TwoGamePaymentWebActivity extends TowBaseActivity implements View.OnClickListener {
	private Button closeBtn;
	private WebView mWebView;

	private TwoProgressDialog progressDialog;

	/**
	 * Holds the URL-encoded form of the "data" extra. It stays null when the extra is absent or
	 * encoding fails, which selects GET and lets onProgressChanged re-show the progress dialog.
	 */
	private String data;// 支付的数据
	public static final int RESULTCODE = 200;

	/**
	 * Becomes true once navigation reaches the pay-over or return prefix; onBackPressed uses it to
	 * choose between the confirmation dialog and reporting the result directly.
	 */
	private boolean isFinish = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(this, "two_activity_chargecenter_web"));
		closeBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_close"));
		closeBtn.setOnClickListener(this);
		mWebView = (WebView) findViewById(TwoResourcesUtil.getViewID(this, "chargecenter_webview_web"));

		progressDialog = TwoProgressDialog.createDialog(this, "two_payment_progress_dialog");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在连接中,请稍后...");

		if (TwoConfigManager.isDebug) {
			Log.i("twotwo-sdk", "TwoGamePaymentWebActivity: onCreate!");
		}

		// 接收通过 Intent 传过来的数据
		Intent intent = this.getIntent();
		String loadUrl = intent.getStringExtra("loadUrl");
		String tempData = intent.getStringExtra("data");

		setWebView();

		// Encodes with UTF-8 so the payload travels as a single form field; for example, "a=1&b"
		// becomes "a%3D1%26b".
		if (tempData != null) {
			try {
				data = URLEncoder.encode(tempData, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if (TwoConfigManager.isDebug) {
			Log.i("twotwo-sdk", "TwoGamePaymentWebActivity: loadUrl_string => " + loadUrl);
			Log.i("2twotwo_sdk", "loadUrl====>" + loadUrl);
			Log.i("2twotwo_sdk", "data======>" + data);
		}

		// 检查URL是否为HTTP或HTTPS链接
		if (URLUtil.isHttpUrl(loadUrl) || URLUtil.isHttpsUrl(loadUrl)) {
			if (TwoConfigManager.isDebug) {
				Log.i("twotwo-sdk", "TwoGamePaymentWebActivity: loadUrl(http/https) => " + loadUrl);
			}
			progressDialog.show();
			// 加载网络链接
			if (data == null) {
				// 以GET方式加载网络链接
				mWebView.loadUrl(loadUrl);
			}

			if (data != null) {
				// 若有data数据则以POST方式加载网络链接

				mWebView.postUrl(loadUrl, EncodingUtils.getBytes("data=" + data, "BASE64"));
			}
		}
	}

	// 初始化WebView设置
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存，只从网络获取数据.

		mWebView.getSettings().setJavaScriptEnabled(true);// 设置支持使用HTML中的JS脚本

		mWebView.getSettings().setSupportZoom(true);// 是否支持缩放

		mWebView.getSettings().setBuiltInZoomControls(true);

		mWebView.getSettings().setUseWideViewPort(true); // 是否使用广域视窗控管，影响网页内容的布局

		// 设置网页起始显示比例为25%
		mWebView.setInitialScale(25);

		mWebView.setWebViewClient(new WebViewClient() {
			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				super.shouldOverrideUrlLoading(view, url);
				// Matching is by prefix, so query strings after these addresses still match. Debug
				// mode swaps both prefixes for their test-server equivalents.
				String overUrl = "http://pay.vendor.example/payover";
				String returnUrl ="http://pay.vendor.example/payment/api/return_url";
				if (TwoConfigManager.isDebug) {
					Log.i("twotwo-sdk", "url => " + url);
					overUrl = "http://test.pay.vendor.example/payover";
					returnUrl = "http://test.pay.vendor.example/payment/api/return_url";
				}
				if(url.startsWith(overUrl)){
					isFinish=true;
					// The pay-over page itself is never loaded; control goes straight to
					// onBackPressed, where isFinish selects reporting the result.
					TwoGamePaymentWebActivity.this.onBackPressed();
				} else if( url.startsWith(returnUrl)){
					isFinish=true;
					view.loadUrl(url);
				}else{
					view.loadUrl(url);
				}
				// Returning true means the WebView never handles navigation itself, so every URL
				// except pay-over is loaded explicitly into this same view.
				return true;
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress from 0 to 99 shows the dialog only while the activity is not finishing
				// and no POST data exists; reaching 100 cancels it. For a POST load, the dialog
				// shown in onCreate is therefore cancelled only on completion.
				if (newProgress >= 0 && newProgress < 100) {
					if ((!isFinishing()) && (data == null)) {
						try {
							progressDialog.show();
						} catch (Exception e) {
						}
					}
				} else {
					progressDialog.cancel();
				}
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// In release builds, returning true marks page console messages as handled so they
				// are not logged; in debug builds, false leaves them to the default logging.
				if (TwoConfigManager.isDebug) {
					return false;
				} else {
					return true;
				}
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	// 重写物理返回按键
	@Override
	public void onBackPressed() {
		// While the dialog is showing, a back press only cancels the dialog.
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		} else {
			if(!isFinish){
			// Before the payment completes, the user must confirm; on confirmation the platform is
			// told the user left, RESULTCODE is set, and the screen finishes.
			GeneraryUsing.createTwoGameDialog(TwoGamePaymentWebActivity.this, "提示:请确认是否退出支付中心", false, new TwoGameDailog.TwoGameDialogListener() {

				@Override
				public void onclick() {
					TwoPlatform.getInstance().getListener().leavePlatform();
					setResult(RESULTCODE);
					finish();
				}

			});
			}else {
				// After the payment completes, the screen exits without asking: leavePlatform,
				// then paymentResult with code 1 and no data.
				TwoPlatform.getInstance().getListener().leavePlatform();
				TwoPlatform.getInstance().getListener().paymentResult(1, null);
				setResult(RESULTCODE);
				finish();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if (v.getId()==closeBtn.getId()) {
			onBackPressed();
		}
	}

	@Override
	public void finish() {
		// Dismisses the dialog before finishing so it is not left attached to a closing window.
		progressDialog.dismiss();

		super.finish();
	}
}
