/*
 * Signs the device in as a guest and reports the outcome. SignIn reads a device id from shared
 * preferences, creating and saving one on first use, and hands it to postSignIn, which posts it as
 * the form field openudid to TwoGameApi.guestSignInUrl. On the success code, the handler stores
 * the returned auth cookie and user, sets the guest flags, closes a LoginActivity caller and opens
 * TwoBindDialog. On any other code, unreadable JSON or a network failure, it shows a toast and
 * calls loginResult(0, null) on the platform listener. SignIn and its handler use the
 * constructor's context throughout, and the no-argument constructor leaves that context null.
 */
package com.norvefen.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norvefen.sdk.LoginActivity;
import com.norvefen.sdk.TwoBindDialog;
import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.http.RequestParams;
import com.norvefen.sdk.listener.TwoHttpResultCallBack;
import com.norvefen.sdk.openudid.SharedPreferencesHelper;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.util.GeneraryUsing;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客登录：以本机的OpenUDID登录，成功后提示绑定帐号
 */
public class TwoGuestSignInService {
	/** 当前是否为游客登录状态 */
	public static boolean GUESTISLOGIN = false;

	private Context context;

	public TwoGuestSignInService() {
	}

	public TwoGuestSignInService(Context context) {
		this.context = context;
	}

	/**
	 * 以本机的OpenUDID执行游客登录
	 */
	public void SignIn() {
		SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(context);
		String openUDID = prefs.getStringValue(SharedPreferencesHelper.OPEN_UDID);
		// 第一次游客登录时生成OpenUDID并保存
		if (openUDID == null) {
			// A random UUID has 36 characters, and dropping its four hyphens leaves a 32-character
			// hex id.
			openUDID = UUID.randomUUID().toString().replace("-", "");
			// The id is saved at once, so later sign-ins on this device send the same id and reach
			// the same guest account.
			prefs.putStringValue(SharedPreferencesHelper.OPEN_UDID, openUDID);
		}
		FWOLog.i("--TWOSDK--TwoGuestSignInService.SignIn", "openUDID: " + openUDID);

		postSignIn(openUDID, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				FWOLog.i("--TWOSDK--TwoGuestSignInService.SignIn", "onSuccess: " + content);
				try {
					JSONObject json = new JSONObject(content);
					// A missing code, data, authcookie or userinfo field throws JSONException and
					// ends in the catch branch, the same as malformed JSON.
					if ("A00000".equals(json.getString("code"))) {
						JSONObject data = json.getJSONObject("data");
						TwoGameApi.iQiyiAuthCookie = data.getString("authcookie");
						TwoUser user = TwoHttpResultCallBack.parseUser(data.getJSONObject("userinfo"));

						GUESTISLOGIN = true;
						GeneraryUsing.setGuestFlag(context, true);
						LoginService.setLoginUserInfo(user);

						// Only a LoginActivity is finished; any other caller's screen stays open
						// beneath the bind dialog.
						if (context instanceof LoginActivity) {
							((Activity) context).finish();
						}
						// 提示游客绑定帐号
						Intent intent = new Intent(context, TwoBindDialog.class);
						context.startActivity(intent);
					} else {
						GeneraryUsing.showToast(context, json.getString("msg"));
						TwoPlatform.getInstance().getListener().loginResult(0, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					GeneraryUsing.showToast(context, "游客登录失败");
					TwoPlatform.getInstance().getListener().loginResult(0, null);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				FWOLog.e("--TWOSDK--TwoGuestSignInService.SignIn", "onFailure: " + error);
				GeneraryUsing.showToast(context, "游客登录失败");
				TwoPlatform.getInstance().getListener().loginResult(0, null);
			}
		});
	}

	/**
	 * 以设备标识登录游客帐号，返回 {"code":"A00000","data":{"authcookie":…,"userinfo":{…}}}
	 * 
	 * @param id 设备标识
	 * @param handler
	 */
	public void postSignIn(String id, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("openudid", id);
		new AsyncHttpClient().post(TwoGameApi.guestSignInUrl, params, handler);
	}
}
