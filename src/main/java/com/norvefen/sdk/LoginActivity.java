/*
 * Shows the account login screen and sends the user on to login, registration, password recovery,
 * third-party login or guest login. onCreate picks the layout from the guest flag, binds every
 * view and wires the one-tap register flow. onResume fills in the last user and stored password
 * and builds the list of saved users for the drop-down arrow. onClick routes each tap by view id,
 * and a login tap runs through verificationUserInfo into loginAction, which picks the callback
 * type and hands off to LoginService. The saved-user array filled in onResume is read later by the
 * picker, and the register progress dialog is shared by that flow's handlers.
 */
package com.norvefen.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.http.RequestParams;
import com.norvefen.sdk.listener.TwoHttpResultCallBack;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoUserManager;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;
import com.norvefen.sdk.widget.TwoProgressDialog;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class LoginActivity extends TowBaseActivity implements View.OnClickListener {

	private static final String PERMISSION = "publish_actions";

	private ImageView qqImage;
	private ImageView renrenImage;
	private ImageView baiduImage;
	private ImageView login_facebook;
	private Button loginBtn;
	private Button registerBtn;
	private Button findPwdBtn;
	private Button guestLoginBtn;

	/**
	 * Set by the one-tap register click and dismissed by each of its HTTP handler branches; it
	 * stays null until that button is first pressed.
	 */
	private TwoProgressDialog twodialog = null;
	private EditText usernameText;
	private EditText passwordText;
	private ImageView allUsersBtn;

	/**
	 * Filled only in onResume, and only when more than one saved user exists, which is also the
	 * only case in which the arrow that opens the picker is visible.
	 */
	private String[] allUsers;
	/**
	 * Index the picker opens with. If the typed name matches no saved user, the index from the
	 * previous pick is kept.
	 */
	private int userSelected;
	private TextView sdkVserionText;
	private boolean canPresentShareDialogWithPhotos;
	private Button qregisterBtn;
	private CheckBox autoCheckBox;
	/**
	 * Taken from the static on LoginService at creation; loginAction builds its own local callback
	 * of the same name instead of reading this field.
	 */
	private TwoHttpResultCallBack callBack;
	private String fname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The guest layout is the only one that carries the guest button, so guestLoginBtn is
		// bound only here; onClick reads it only under the same flag check.
		if (!TwoUserManager.getOPENGUEST()) {
			FWOLog.w(
					"--TWOSDK--LoginActivity.onCreate",
					"setContentView two_activity_login");
			setContentView(TwoResourcesUtil.getLayoutId(this,
					"two_activity_login"));
		} else {
			FWOLog.w(
					"--TWOSDK--LoginActivity.onCreate",
					"setContentView two_activity_login_guest");
			setContentView(TwoResourcesUtil.getLayoutId(this,
					"two_activity_login_guest"));

			guestLoginBtn = (Button) findViewById(TwoResourcesUtil.getViewID(
					this, "twogame_guest_login"));
			guestLoginBtn.setOnClickListener(this);

			// The guest button stays visible only on the first boot and is hidden on every later
			// start.
			boolean isFirstBoot = GeneraryUsing.isFirstBoot(this);

			// 第一次启动游戏显示游客登录按钮，不是第一次启动隐藏游客登录按钮
			if (!isFirstBoot) {
				guestLoginBtn.setVisibility(View.GONE);
			}
		}

		callBack = LoginService.callBack;

		sdkVserionText = (TextView) findViewById(TwoResourcesUtil.getViewID(
				this, "two_sdk_version"));
		sdkVserionText.setText(TwoPlatform.getSDKVersion());

		loginBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"login_login"));
		loginBtn.setOnClickListener(this);

		registerBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"login_register"));
		registerBtn.setOnClickListener(this);

		findPwdBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"login_findPwd"));
		findPwdBtn.setOnClickListener(this);

		allUsersBtn = (ImageView) findViewById(TwoResourcesUtil.getViewID(this,
				"login_down_arrow"));
		allUsersBtn.setOnClickListener(this);

		usernameText = (EditText) findViewById(TwoResourcesUtil.getViewID(this,
				"login_username"));
		passwordText = (EditText) findViewById(TwoResourcesUtil.getViewID(this,
				"login_password"));

		autoCheckBox = (CheckBox) findViewById(TwoResourcesUtil.getViewID(this,
				"login_autologin"));
		// Writes the auto-login preference on every toggle. When onResume restores the stored
		// value with setChecked, this fires again only if the state actually changes.
		autoCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isCheck) {
						GeneraryUsing.setIsAutoLogin(LoginActivity.this,
								isCheck);
					}
				});

		login_facebook = (ImageView) findViewById(TwoResourcesUtil.getViewID(
				this, "login_facebook"));
		login_facebook.setOnClickListener(this);
		// Still gets the click listener, but is hidden, so no tap can reach its branch in onClick.
		login_facebook.setVisibility(View.GONE);

		qqImage = (ImageView) findViewById(TwoResourcesUtil.getViewID(this,
				"login_qq"));
		qqImage.setOnClickListener(this);

		renrenImage = (ImageView) findViewById(TwoResourcesUtil.getViewID(this,
				"login_renren"));
		renrenImage.setOnClickListener(this);

		baiduImage = (ImageView) findViewById(TwoResourcesUtil.getViewID(this,
				"login_baidu"));
		baiduImage.setOnClickListener(this);

		qregisterBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this,
				"login_qregister"));
		// One-tap register: the server creates an account for the current session ids and returns
		// its email and password. These are put into the fields and then logged in with.
		qregisterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no network, no dialog is created and the else branch offers a retry or the
				// system settings.
				if (GeneraryUsing.isNetworkAvailable(getApplication())) {
					twodialog = TwoProgressDialog.createDialog(
							LoginActivity.this,
							"two_payment_progress_dialog");
					twodialog.setCanceledOnTouchOutside(false);
					twodialog.setCancelable(false);
					twodialog.setMessage("正在注册...");
					twodialog.show();

					final String url = TwoGameApi.qRegisterUrl;
					AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					// Both session values come from static fields on TwoPlatform and are sent
					// as-is.
					params.put("sessionId", TwoPlatform.two_sessionid);
					params.put("sessionv", TwoPlatform.v_sessionid);

					Log.i("--LoginActivity fastlogin--", "快速登录");
					asyncHttpClient.post(url, params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(String response) {
									FWOLog.i(
											"--TWOSDK--LoginActivity.onCreate",
											"qRegister.onClick onSuccess");
									// 如果没有注册过，则注册一个账号，并返回账号信息
									try {
										JSONObject json = new JSONObject(
												response);
										// Dismissed right after parsing, so a missing "state" key
										// lands in the catch block, which dismisses again.
										twodialog.dismiss();
										// A state of "1" fills both fields from the returned
										// message and shows the credentials. Any other state
										// offers a retry.
										if ("1".equals(json.getString("state"))) {
											JSONObject message = json
													.getJSONObject("message");
											usernameText.setText(message
													.getString("email"));
											passwordText.setText(message
													.getString("password"));
											new AlertDialog.Builder(
													LoginActivity.this)
													.setTitle(
															"请记录您的账号信息")
													.setMessage(
															"账号:"
																	+ message
																			.getString("email")
																	+ "\n\n"
																	+ "密码:"
																	+ message
																			.getString("password"))
													.setPositiveButton(
															"确认",
															new DialogInterface.OnClickListener() {

																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// Re-enters onClick as a login tap, so
																	// verificationUserInfo and loginAction read the
																	// values just written into the fields.
																	loginBtn.performClick();
																	dialog.dismiss();
																}
															}).show();
										} else {
											new AlertDialog.Builder(
													LoginActivity.this)
													.setMessage(
															"\n   快速注册失败 !\n")
													.setPositiveButton(
															"重试",
															new DialogInterface.OnClickListener() {

																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// Retrying re-runs the whole click handler,
																	// including the network check and a fresh progress
																	// dialog.
																	qregisterBtn
																			.performClick();
																	dialog.dismiss();
																}
															})
													.setNegativeButton(
															"取消",
															new DialogInterface.OnClickListener() {

																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																}
															}).show();
										}
									} catch (Exception ex) {
										// A missing "message", "email" or "password" key ends here
										// after the dialog has already been dismissed.
										ex.printStackTrace();
										twodialog.dismiss();
									}
								}

								@Override
								public void onFailure(Throwable error) {
									FWOLog.e(
											"--TWOSDK--LoginActivity.onCreate",
											"qRegister.onClick onFailure error: "
													+ error);
									Toast.makeText(LoginActivity.this, "注册失败",
											Toast.LENGTH_SHORT).show();
									twodialog.dismiss();
								}
							});
				} else {
					hiddenDialog();
					new AlertDialog.Builder(LoginActivity.this).setMessage(
							"\n   网络连接失败 !\n").setPositiveButton("重新连接",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									qregisterBtn.performClick();
									dialog.dismiss();
								}
							}).setNegativeButton("设置网络",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Opening settings also finishes this screen, so returning
									// from settings does not land back here.
									Intent intent = new Intent(
											Settings.ACTION_SETTINGS);
									startActivity(intent);
									finish();
									dialog.dismiss();
								}
							}).show();
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Attached again on every resume, replacing the previous listener. An IME action on an
		// empty username clears the password and consumes the event; otherwise false lets the
		// default handling continue.
		usernameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isDel = false;
				if (v.getEditableText().length() == 0) {
					passwordText.setText("");
					isDel = true;
				}
				return isDel;
			}
		});

		// 获取上次登录的用户信息或者缓存文件中的用户信息
		String lastUserName = GeneraryUsing.getLastLoginUser(this);
		// Falls back to the cached LastLoginName when no last login user is stored or it is empty.
		// loginAction compares against the same key to detect a fast login.
		if (lastUserName == null || "".equals(lastUserName)) {
			lastUserName = GeneraryUsing.getCacheDataByKey(this,
					"LastLoginName");
		}

		String userPwd = GeneraryUsing.getPasswordByUsername(this,
				lastUserName);

		FWOLog.i("--TWOSDK--LoginActivity.onResume", "lastUserName: "
				+ lastUserName);

		usernameText.setText(lastUserName);
		passwordText.setText(userPwd);
		// Restoring the box can fire its listener, which stores the same value back.
		autoCheckBox.setChecked(GeneraryUsing.getIsAutoLogin(this));

		// 获取本地保存的所有登陆过的用户信息
		Set<String> users = GeneraryUsing.getAllLoginUser(this);
		// A single saved user needs no picker, so the arrow is hidden and allUsers is left as it
		// was.
		if (users != null && users.size() > 1) {
			allUsers = new String[users.size()];
			int i = 0;
			for (String user : users) {
				allUsers[i++] = user;
			}
			allUsersBtn.setVisibility(View.VISIBLE);
		} else {
			allUsersBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Both fields are read before dispatch, even for taps that don't use them.
		String username = usernameText.getEditableText().toString();
		String password = passwordText.getEditableText().toString();
		// 登录
		if (loginBtn.getId() == v.getId()) {
			if (!GeneraryUsing.isNetworkAvailable(LoginActivity.this)) {
				GeneraryUsing.showToast(LoginActivity.this, "当前网络不可用,请检查网络设置");
			} else {
				// Login proceeds only with network available and both fields non-empty. Each
				// failed check shows a toast and stops there.
				if (verificationUserInfo(username, password)) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before loginAction shows its progress dialog.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
					loginAction(username, password);
				}
			}
		} else if (registerBtn.getId() == v.getId()) { // 注册
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent);
			// Register finishes this screen, but find-password does not, so back from password
			// recovery returns here.
			finish();
		} else if (findPwdBtn.getId() == v.getId()) { // 找回密码
			Intent intent = new Intent(LoginActivity.this,
					FindPwdActivity.class);
			startActivity(intent);
		} else {
			if (allUsersBtn.getId() == v.getId()) { // 显示所有保存到本地的用户

				username = usernameText.getEditableText().toString();
				// Preselects the current name. Example: allUsers {"a","b","c"} with "b" typed
				// gives userSelected 1.
				for (int i = 0; i < allUsers.length; i++) {
					if (username.equals(allUsers[i])) {
						userSelected = i;
						break;
					}
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("选择用户");
				builder.setSingleChoiceItems(allUsers, userSelected,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Picking an entry loads that user's stored password along with
								// the name.
								String lastUserName = allUsers[which];
								String userPwd = GeneraryUsing
										.getPasswordByUsername(LoginActivity.this,
												lastUserName);
								usernameText.setText(lastUserName);
								passwordText.setText(userPwd);
								dialog.dismiss();
							}
						});
				builder.create().show();
				// Returns so the third-party and guest checks below are skipped for the arrow tap.
				return;
			}

			if (login_facebook.getId() == v.getId()) { // Facebook
				Log.w("--TWOSDK--LoginActivity.onClick", "facebook btn click");
			}

			// 跳转QQ或人人登录界面
			if (qqImage.getId() == v.getId()) {
				Intent qqIT = new Intent(LoginActivity.this,
						TwoThirdLoginActivity.class);
				qqIT.putExtra("type", "4");

				LoginActivity.this.startActivity(qqIT);
				finish();
			}

			if (renrenImage.getId() == v.getId()) {
				Intent renrenIT = new Intent(LoginActivity.this,
						TwoThirdLoginActivity.class);
				renrenIT.putExtra("type", "3");
				LoginActivity.this.startActivity(renrenIT);
				finish();
			}
			if (baiduImage.getId() == v.getId()) {
				Intent baiduIT = new Intent(LoginActivity.this,
						TwoThirdLoginActivity.class);
				baiduIT.putExtra("type", "1");

				LoginActivity.this.startActivity(baiduIT);

				finish();
			}
			// 游客登录
			if (TwoUserManager.getOPENGUEST()) {
				if (guestLoginBtn.getId() == v.getId()) {
					TwoPlatform mTwoPlatform = TwoPlatform.getInstance();
					mTwoPlatform.TwoGeustLogin(this,
							mTwoPlatform.getListener());
				}
			}
		}
	}

	/**
	 * Returns true only when both values are non-empty, and the username is checked first.
	 * Whitespace is not trimmed, so a single space passes.
	 */
	private boolean verificationUserInfo(String username, String password) {
		boolean isVerificationOK = false;
		if (username == null || username.length() == 0) {
			GeneraryUsing.showToast(LoginActivity.this,
					"亲，还没有填写账号哦");
		} else if (password == null || password.length() == 0) {
			GeneraryUsing.showToast(LoginActivity.this,
					"亲，还没有填写密码哦");
		} else {
			isVerificationOK = true;
		}
		return isVerificationOK;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For back, false is returned without calling super, so the activity's default back
		// handling is not started from here. Every other key goes through the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(LoginActivity.this, event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Example: slop 16 and decor width 600 put x = -20 and x = 617 outside, while x = -10 and x =
	 * 610 count as inside.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();

		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	/* 账号登录处理 */

	public void loginAction(String username, String userpwd) {
		// Shows the progress dialog, picks fast or normal login and starts LoginService.login with
		// the typed credentials.
		FWOLog.w("--TWOSDK--LoginActivity.loginAction",
				"do loginAction...");
		showDialog("正在登录");

		boolean isFastLogin = false;
		String fastLoginName = GeneraryUsing.getCacheDataByKey(this,
				"LastLoginName");

		// Fast login needs the name to equal the cached LastLoginName and a stored game-id list
		// that lacks the current GAME_ID. Example: list ["g1"] with GAME_ID "g2" is fast; a null
		// list or one containing "g2" is a normal login.
		if (username.equals(fastLoginName)) { // 当前登录的用户（包括用户名方式和快速注册方式）
			List<String> fastLoginGameids = GeneraryUsing
					.getFastLoginGameId(this);
			// 当前正在登录的GameId不包含同一账号登录过的游戏即为快速登录
			if (fastLoginGameids == null
					|| fastLoginGameids.contains(TwoUserManager.GAME_ID)) {
				isFastLogin = false;
			} else {
				isFastLogin = true;
			}
		}

		TwoHttpResultCallBack callBack;
		if (isFastLogin) {
			// The dialog field shown by showDialog just above is passed to the callback, along
			// with the username and password.
			callBack = new TwoHttpResultCallBack(LoginActivity.this, username,
					userpwd, dialog, TwoHttpResultCallBack.FASTLOGIN);
		}else {
			System.out.println("Loign");
			callBack = new TwoHttpResultCallBack(LoginActivity.this, username,
					userpwd, dialog, TwoHttpResultCallBack.TWOLOGIN);
		}
		LoginService loginService = new LoginService(callBack);
		loginService.login(LoginActivity.this, username, userpwd, false);

	}

	private String PENDING_ACTION_BUNDLE_KEY = "com.example.hellofacebook:PendingAction";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
