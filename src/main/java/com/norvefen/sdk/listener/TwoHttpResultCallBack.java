/*
 * Turns the server's login, registration and user-info replies into stored user state and platform
 * listener callbacks. XML-style login and registration replies are read with regular expressions,
 * and JSON replies with org.json. A successful login ends in getUserVerification, which saves
 * credentials, leaves guest mode and reports loginResult(1, user). Failures dismiss the progress
 * dialog and toast the server's message. The context, credentials, dialog and login type fixed at
 * construction are shared by all instance handlers.
 */
package com.norvefen.sdk.listener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.norvefen.sdk.LoginActivity;
import com.norvefen.sdk.RegisterActivity;
import com.norvefen.sdk.TwoThirdLoginActivity;
import com.norvefen.sdk.platform.TwoAdManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.services.TwoGuestSignInService;
import com.norvefen.sdk.services.TwoMobileStatus;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.util.GeneraryUsing;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoHttpResultCallBack {
	private Context context;
	private String userName, userPwd;
	private Dialog dialog;

	public static final int TWOLOGIN = 0;
	public static final int BAIDULOGIN = 1;
	public static final int SINALOGIN = 2;
	public static final int RENRENLOGIN = 3;
	public static final int TENGXUNLOGIN = 4;
	public static final int FASTREGISTER = 5;
	public static final int FASTLOGIN = 6;
	public static final int GUESTLOGIN = 10;
	/**
	 * Read only in getUserVerification: just TWOLOGIN, FASTLOGIN and FASTREGISTER save credentials
	 * and report success there.
	 */
	private int loginType = 0;

	public TwoHttpResultCallBack(Context context, String userName,
			String userPwd, Dialog dialog, int type) {
		this.context = context;
		this.userName = userName;
		this.userPwd = userPwd;
		this.dialog = dialog;
		this.loginType = type;
	}

	/**
	 * userName and userPwd stay null here, so any later saveLoginUser or login call made by this
	 * instance receives null credentials.
	 */
	public TwoHttpResultCallBack(Context context, Dialog dialog,
			int type) {
		this(context, null, null, dialog, type);
	}

	public void dealLoginResult(String result, boolean autoLogin) {
		FWOLog.i("--TWOSDK--TwoHttpResultCallBack.dealLoginResult", "isAutoLogin: " + autoLogin);
		try {
			String code = null;
			Pattern pattern = Pattern
					.compile("(customer_id xsi:type=\"xsd:int\")([^<]+?)(</customer_id>)");
			Matcher matcher = pattern.matcher(result);
			// Each loop keeps the last match, so a repeated tag yields its final value and a
			// missing tag leaves the variable null.
			while (matcher.find()) {
				code = matcher.group(2);
				Log.i("--TwoHttpResultCallBack--", "code登录结果 服务端返回="+ code + "=" + matcher.group(2));
			}

			String uid = null;
			Pattern pattern2 = Pattern
					.compile("(<email xsi:type=\"xsd:string\">)([^<]+?)(</email>)");
			Matcher matcher2 = pattern2.matcher(result);
			while (matcher2.find()) {
				uid = matcher2.group(2);
				Log.i("--TwoHttpResultCallBack--", "username登录结果服务端返回="+ uid + "=" + matcher2.group(2));
			}
			String sign = null;
			Pattern pattern3 = Pattern
					.compile("(<sign xsi:type=\"xsd:string\">)([^<]+?)(</sign>)");
			Matcher matcher3 = pattern3.matcher(result);
			while (matcher3.find()) {
				sign = matcher3.group(2);
				Log.i("--TwoHttpResultCallBack--", "sign登录结果服务端返回");
			}
			String ts = null;
			Pattern pattern4 = Pattern
					.compile("(<ts xsi:type=\"xsd:string\">)([^<]+?)(</ts>)");
			Matcher matcher4 = pattern4.matcher(result);
			while (matcher4.find()) {
				ts = matcher4.group(2);
				Log.i("--TwoHttpResultCallBack--", "timestamp登录结果服务端返回=" + ts);
			}
			// Only customer_id and email decide success; sign and timestamp may still be null in
			// the stored user.
			if (code != null && uid != null) {
				FWOLog.w("--TWOSDK--TwoHttpResultCallBack.dealLoginResult", "dealLoginResult: Login Success");
				TwoUser loginUser = new TwoUser();
				loginUser.uid = uid;
				loginUser.sign = sign;
				loginUser.name = "";
				// The email value doubles as the uid, and name is left empty.
				loginUser.email = uid;  
				loginUser.timestamp = ts;
				getUserVerification(loginUser);
			} else {
				String faultString = null;
				Pattern pattern5 = Pattern
						.compile("(<faultcode>)([^<]+?)(</faultcode>)");
				Matcher matcher5 = pattern5.matcher(result);
				while (matcher5.find()) {
					code = matcher5.group(2);
				}
				pattern5 = Pattern
						.compile("(<faultstring>)([^<]+?)(</faultstring>)");
				matcher5 = pattern5.matcher(result);
				while (matcher5.find()) {
					faultString = matcher5.group(2);
				}
				// The toast shows the last faultstring, replacing the faultcode read just above;
				// with no faultstring the text is null.
				code = faultString;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(context, code, Toast.LENGTH_SHORT)
						.show();
				// Failure reaches the listener only for automatic login; an interactive screen
				// stays open showing the toast.
				if (autoLogin) {
					TwoPlatform.getInstance().getListener().loginResult(0, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			FWOLog.w("--TWOSDK--TwoHttpResultCallBack.dealLoginResult", "data format error");
			if (autoLogin) {
				TwoPlatform.getInstance().getListener().loginResult(0, null);
			}
		}
	}

	/**
	 * "A00000" marks success; any other code toasts the reply's msg field.
	 */
	public void dealRegisterResult(JSONObject response) {
		try {
			String code = response.getString("code");
			if ("A00000".equals(code)) {
				// 成功
				LoginService op = new LoginService(this);
				// Login is started before the data block is read, so a reply lacking data or
				// userinfo still triggers login before the JSONException is caught.
				op.login(context, userName, userPwd, false);
				// 存取 authCookie
				String authCookie = response.getJSONObject("data").getString(
						"authcookie");
				// Stored in a static field, so the cookie is visible to every later caller of
				// TwoGameApi.
				TwoGameApi.iQiyiAuthCookie = authCookie;
				// 存取用户信息
				JSONObject userInfoJson = response.getJSONObject("data")
						.getJSONObject("userinfo");
				TwoUser user = new TwoUser();
				user.uid = userInfoJson.getString("uid");
				user.face = userInfoJson.getString("icon");
				user.name = userInfoJson.getString("user_name");
				user.nickName = userInfoJson.getString("nickname");
				LoginService.setLoginUserInfo(user);
				TwoMobileStatus twoMobileStatus = new TwoMobileStatus(context);
				twoMobileStatus.registerEvent();
				TwoAdManager.postBaiduAdvertising(context, "register");
			} else {
				// 失败
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(context, response.getString("msg"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Success only needs a result element to be present; its value is not checked. Login uses the
	 * instance fields, not userName2 and userPwd2.
	 */
	public void twotwo_reg_result(String userName2, String userPwd2,
			String result) {
		try {
			String code = null;
			Pattern pattern = Pattern
					.compile("(<result xsi:type=\"xsd:int\">)([^<]+?)(</result>)");
			Matcher matcher = pattern.matcher(result);
			while (matcher.find()) {
				code = matcher.group(2);
			}
			if (code != null) {
				LoginService op = new LoginService(this);
				op.login(context, userName, userPwd, false);
				TwoUser user = new TwoUser();
				user.uid = userName;
				user.face = "";
				user.name = "";
				user.nickName = "";
				LoginService.setLoginUserInfo(user);
			} else {
				String code2 = null;
				Pattern pattern2 = Pattern
						.compile("(<faultcode>)([^<]+?)(</faultcode>)");
				Matcher matcher2 = pattern2.matcher(result);
				while (matcher2.find()) {
					code2 = matcher2.group(2);
				}
				Log.e("ka", "" + code2);
				// Faultcode "100" means a duplicate user name; every other code, or none, shows a
				// generic system error.
				if ("100".equals(code2)) {
					code2 = "用户名重复";
				} else {
					code2 = "系统错误";
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(context, code2, Toast.LENGTH_SHORT).show();

			}
		} catch (Exception e) {
			e.printStackTrace();
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	public void dealRequestError(String message) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 以authcookie获取用户信息的结果：{"code":"A00000","data":{"userinfo":{…}}} 即登录成功
	 */
	public void dealUserInfoResult(String content) {
		try {
			JSONObject json = new JSONObject(content);
			// A missing userinfo key makes parseUser throw, which lands in the catch block and
			// reports failure.
			if ("A00000".equals(json.getString("code"))) {
				TwoUser user = parseUser(json.getJSONObject("data").getJSONObject("userinfo"));
				LoginService.setLoginUserInfo(user);
				getUserVerification(user);
				// For TWOLOGIN, FASTLOGIN and FASTREGISTER instances, getUserVerification has
				// already sent loginResult(1, user), so the listener receives this success a
				// second time.
				TwoPlatform.getInstance().getListener().loginResult(1, user);
			} else {
				dealRequestError(json.getString("msg"));
				TwoPlatform.getInstance().getListener().loginResult(0, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// 登陆失败
			dealRequestError("登录请求异常");
			TwoPlatform.getInstance().getListener().loginResult(0, null);
		}
	}

	/**
	 * 服务端返回的 userinfo：{"uid","icon","user_name","email","nickname"}
	 */
	public static TwoUser parseUser(JSONObject userInfoJson) throws JSONException {
		// Each key is read with getString, so any absent field throws JSONException instead of
		// leaving a null.
		TwoUser user = new TwoUser();
		user.uid = userInfoJson.getString("uid");
		user.face = userInfoJson.getString("icon");
		user.name = userInfoJson.getString("user_name");
		user.email = userInfoJson.getString("email");
		user.nickName = userInfoJson.getString("nickname");
		return user;
	}

	/**
	 * Shared end of every successful login here: it dismisses the dialog, leaves guest mode, and
	 * closes the SDK login screen last.
	 */
	public void getUserVerification(TwoUser user) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// 注册成功后（第一次登陆成功后） 就取消离线模式
		GeneraryUsing.setGuestFlag(context, false);
		TwoGuestSignInService.GUESTISLOGIN = false;
		
		// The new object is not kept; only its constructor's effects matter.
		new TwoMobileStatus(context.getApplicationContext());
		boolean isFirstBoot = GeneraryUsing.isFirstBoot(context);
		// Other login types, such as GUESTLOGIN or the third-party types, save nothing and report
		// nothing here.
		if (loginType == FASTREGISTER) {
			GeneraryUsing.saveLoginUser(context, userName, userPwd);
			LoginService.setLoginUserInfo(user);

			TwoPlatform.getInstance().getListener()
					.loginResult(1, user);
		} else if (loginType == TWOLOGIN || loginType == FASTLOGIN) {// 登陆

			GeneraryUsing.saveLoginUser(context, userName, userPwd);
			LoginService.setLoginUserInfo(user);
			TwoPlatform.getInstance().getListener()
					.loginResult(1, user);
		}
		if (isFirstBoot) {
			// 把第一次更新状态改为false
			GeneraryUsing.setFisrtBoot(context, false);
		}
		
		// The cast is guarded by the instanceof check, so a non-activity context is never
		// finished.
		if (context instanceof LoginActivity || context instanceof RegisterActivity
				|| context instanceof TwoThirdLoginActivity) {
		    FWOLog.w("--TWOSDK--TwoHttpResultCallBack.getUserVerification", "Activity finish");
		    Activity activity = (Activity)context;
		    activity.finish();
		}

	}

}
