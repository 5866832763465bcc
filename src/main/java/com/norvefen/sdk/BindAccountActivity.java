/*
 * Lets a guest turn the guest account into a normal one by posting email and password with the
 * current authcookie to bindAccountUrl. On the "A00000" code it parses the returned userinfo,
 * clears the guest flags, saves the credentials and stores the user. Any other code shows the
 * server's msg, and a parse or network error shows a generic failure. When "callback" is set, the
 * game listener hears about the login either after binding or, on back, through
 * TwoBindDialog.reportGuestLogin.
 */
package com.norvefen.sdk;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.http.RequestParams;
import com.norvefen.sdk.listener.TwoHttpResultCallBack;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.services.TwoGuestSignInService;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客绑定帐号。由绑定提示打开时（"callback" 为 true）绑定成功或返回时回调登录结果。
 */
public class BindAccountActivity extends TowBaseActivity implements View.OnClickListener {

	private EditText emailText;
	private EditText passwordText;
	private Button bindBtn;
	/**
	 * Read once from the "callback" intent extra; false when the extra is absent.
	 */
	private boolean callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(this, "two_activity_bind_account"));
		emailText = (EditText) findViewById(TwoResourcesUtil.getViewID(this, "bind_email"));
		passwordText = (EditText) findViewById(TwoResourcesUtil.getViewID(this, "bind_password"));
		bindBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this, "bind_bind"));
		bindBtn.setOnClickListener(this);
		callback = getIntent().getBooleanExtra("callback", false);
	}

	/**
	 * Empty email or password stops before any request, with a toast for whichever is empty,
	 * checked in that order.
	 */
	@Override
	public void onClick(View v) {
		if (bindBtn.getId() == v.getId()) {
			final String email = emailText.getEditableText().toString();
			final String password = passwordText.getEditableText().toString();
			if (email.length() == 0) {
				GeneraryUsing.showToast(this, "亲，还没有填写邮箱哦");
				return;
			}
			if (password.length() == 0) {
				GeneraryUsing.showToast(this, "亲，还没有填写密码哦");
				return;
			}
			showDialog("正在绑定");
			RequestParams params = new RequestParams();
			// Binding is tied to the guest session through the authcookie held in TwoGameApi.
			params.put("authcookie", TwoGameApi.iQiyiAuthCookie);
			params.put("email", email);
			params.put("password", password);
			new AsyncHttpClient().post(TwoGameApi.bindAccountUrl, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					FWOLog.i("--TWOSDK--BindAccountActivity.bind", "onSuccess: " + content);
					hiddenDialog();
					try {
						JSONObject json = new JSONObject(content);
						// Only the exact string "A00000" counts as success; a missing "code" key
						// throws and lands in the catch.
						if ("A00000".equals(json.getString("code"))) {
							TwoUser user = TwoHttpResultCallBack.parseUser(json.getJSONObject("data").getJSONObject("userinfo"));
							// 绑定后即为正常帐号
							TwoGuestSignInService.GUESTISLOGIN = false;
							// Guest state is cleared in memory and in storage before the user is
							// stored, so later checks see a normal account.
							GeneraryUsing.setGuestFlag(BindAccountActivity.this, false);
							GeneraryUsing.saveLoginUser(BindAccountActivity.this, email, password);
							LoginService.setLoginUserInfo(user);
							// The user is stored before the listener is called, so the game sees
							// the login already in place.
							if (callback) {
								TwoPlatform.getInstance().getListener().loginResult(1, user);
							}
							finish();
						} else {
							GeneraryUsing.showToast(BindAccountActivity.this, json.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						GeneraryUsing.showToast(BindAccountActivity.this, "绑定失败");
					}
				}

				@Override
				public void onFailure(Throwable error) {
					FWOLog.e("--TWOSDK--BindAccountActivity.bind", "onFailure: " + error);
					hiddenDialog();
					GeneraryUsing.showToast(BindAccountActivity.this, "绑定失败");
				}
			});
		}
	}

	/**
	 * Back with the callback flag reports the guest login first and then closes; the event still
	 * goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && callback) {
			TwoBindDialog.reportGuestLogin();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
