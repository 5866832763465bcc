/*
 * Presents an email-and-password registration screen, checks the input locally, and passes valid
 * input to RegisterService with a TwoHttpResultCallBack of type FASTREGISTER, which also receives
 * the progress dialog opened by showDialog. A guest sign-in path posts a random id and, on a
 * success code, stores the returned auth cookie and profile in static fields and fills the
 * username box from the uid. Those statics are written to and read back from the instance-state
 * bundle, so the generated name survives the activity being recreated. Back navigation, by button
 * or key, opens LoginActivity and finishes this screen.
 */
package com.norvefen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.listener.TwoHttpResultCallBack;
import com.norvefen.sdk.services.RegisterService;
import com.norvefen.sdk.services.TwoGuestSignInService;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends TowBaseActivity implements View.OnClickListener {

	private EditText username;
	private EditText password;
	private TextView agreementBtn;
	private Button backBtn;
	private Button registerBtn;
	private CheckBox agreeCheckBox;// 注册协议CheckBox
	private TwoGuestSignInService guestSignInService;
	/**
	 * Static, so the guest profile and cookie are shared by every instance of this activity and
	 * outlive any single one; both stay null until a guest sign-in succeeds or state is restored.
	 */
	private static TwoUser user = null;
	private static String cookie = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(this,
				"two_activity_register"));
		guestSignInService = new TwoGuestSignInService();
		agreementBtn = (TextView) findViewById(TwoResourcesUtil.getViewID(this,
				"register_agreement"));
		agreementBtn.setOnClickListener(this);
		backBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"register_back"));
		backBtn.setOnClickListener(this);
		registerBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"two_register_register"));
		registerBtn.setOnClickListener(this);
		username = (EditText) findViewById(TwoResourcesUtil.getViewID(this,
				"register_username"));

		password = (EditText) findViewById(TwoResourcesUtil.getViewID(this,
				"register_password"));
		agreeCheckBox = (CheckBox) findViewById(TwoResourcesUtil.getViewID(
				this, "register_agree"));
	}

	/**
	 * Shows a loading dialog and posts a 32-character hex id, which is a random UUID with its four
	 * dashes removed. Both callbacks hide the dialog. Only a response whose code is "A00000"
	 * updates the statics and the username box. A JSONException stops parsing at the first missing
	 * field and is only printed.
	 */
	private void generateUserName() {
		showDialog("正在加载");
		UUID uuid = UUID.randomUUID();
		this.guestSignInService.postSignIn(uuid.toString().replace("-", ""),
				new AsyncHttpResponseHandler() {

					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						hiddenDialog();
						try {
							JSONObject jsonObject = new JSONObject(content);
							String code = jsonObject.getString("code");
							if ("A00000".equals(code)) {
								jsonObject = jsonObject.getJSONObject("data");
								RegisterActivity.cookie = jsonObject
										.getString("authcookie");
								RegisterActivity.user = new TwoUser();
								JSONObject userJson = jsonObject
										.getJSONObject("userinfo");
								RegisterActivity.user.uid = userJson
										.getString("uid");
								RegisterActivity.user.face = userJson
										.getString("icon");
								RegisterActivity.user.name = userJson
										.getString("user_name");
								RegisterActivity.user.email = userJson
										.getString("email");
								RegisterActivity.user.nickName = userJson
										.getString("nickname");
								// Builds the name as "s", then the uid, then a fixed mail domain,
								// so uid 123 gives "s123@" plus that domain; this shape passes the
								// email pattern in verificationUserInfo.
								username.setText("s" + RegisterActivity.user.uid+"@vendor.example");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hiddenDialog();
					}

				});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves only while a non-blank cookie is held; these keys are exactly the ones
		// onRestoreInstanceState reads back.
		if (cookie != null && cookie.trim().length() > 0) {
			outState.putString("cookie", cookie);
			outState.putString("uid", user.uid);
			outState.putString("face", user.face);
			outState.putString("name", user.name);
			outState.putString("email", user.email);
			outState.putString("nickName", user.nickName);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores only when a "cookie" entry exists. It builds a fresh TwoUser so the statics
		// match the saved values, then sets the username in the same "s"+uid form used after
		// sign-in.
		if (savedInstanceState != null && savedInstanceState.getString("cookie") != null) {
			cookie = savedInstanceState.getString("cookie");
			user = new TwoUser();
			user.uid = savedInstanceState.getString("uid");
			user.face = savedInstanceState.getString("face");
			user.name = savedInstanceState.getString("name");
			user.email = savedInstanceState.getString("email");
			user.nickName = savedInstanceState.getString("nickName");
			this.username.setText("s" + user.uid+"@vendor.example");
		}
	}

	@Override
	public void onClick(View v) {
		if (this.agreementBtn.getId() == v.getId()) {
			Intent intent = new Intent(RegisterActivity.this,
					AgreementActivity.class);
			this.startActivity(intent);
		} else if (this.registerBtn.getId() == v.getId()) {
			// The network check comes first, so with no connection only a toast is shown and
			// nothing is validated.
			if (GeneraryUsing.isNetworkAvailable(RegisterActivity.this)) {
				String cUsername = username.getEditableText().toString();
				String cPassword = password.getEditableText().toString();
				if (verificationUserInfo(cUsername, cPassword)) {
					showDialog("正在注册");
					// dialog is the base-class field that showDialog has just created or reused,
					// so it is non-null here; the callback gets it along with the credentials.
					TwoHttpResultCallBack callback = new TwoHttpResultCallBack(
							RegisterActivity.this, cUsername, cPassword,
							dialog, TwoHttpResultCallBack.FASTREGISTER);
					// The inherited registerService is replaced on each valid tap.
					registerService = new RegisterService(callback);
					registerService.register(cUsername, cPassword);
				}
			} else {
				GeneraryUsing.showToast(RegisterActivity.this,
						"当前网络不可用,请检查网络设置");
			}
		} else if (this.backBtn.getId() == v.getId()) {
			Intent intent = new Intent(RegisterActivity.this,
					LoginActivity.class);
			this.startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(RegisterActivity.this,
					LoginActivity.class);
			this.startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs the checks in order: email, then password, then agreement. Only the first failing check
	 * shows a toast, and the method returns true only when all three pass. For example, password
	 * "abc12" fails because it has 5 characters, and "abc_123" fails because the underscore is
	 * outside [0-9a-zA-Z].
	 */
	private boolean verificationUserInfo(String cUsername, String cPassword) {
		boolean canLogin = false;
		String rc = "^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
		String regexPassword= "^[0-9a-zA-Z]{6,16}$";
		if (cUsername == null || !cUsername.matches(rc)) {
			GeneraryUsing.showToast(RegisterActivity.this, "亲，邮箱是不是写错啦?");
		}else if(cPassword == null || !cPassword.matches(regexPassword)){
			GeneraryUsing.showToast(RegisterActivity.this, "亲，密码必须为6-16位数字/字母哦");
		}else if (!agreeCheckBox.isChecked()){
			GeneraryUsing.showToast(RegisterActivity.this, "请同意用户服务协议");
		} else {
			canLogin = true;
		}
		return canLogin;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press that starts outside the window is consumed here so nothing else reacts to it;
		// every other event goes to the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& isOutOfBounds(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Coordinates are relative to the window. A point counts as outside only when it lies past the
	 * decor view by more than the scaled window touch slop. With a slop of 8 px and a width of
	 * 600, x = -9 or x = 609 is outside, while x = -8 is not.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// 当前window原始的坐标原点位于屏幕左上角
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}
}
