/*
 * Keeps every server address in static fields derived from SERVER, plus the order, card and Google
 * purchase calls that post game, server, role and user ids to them. setServer rebuilds all the
 * addresses at once. Request fields read the current server id through getServerId, so the dev
 * flag decides which stored id is sent.
 */
package com.norvefen.sdk.services;

import android.content.Context;
import android.net.Uri;

import com.norvefen.sdk.google.Purchase;
import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.JsonHttpResponseHandler;
import com.norvefen.sdk.http.RequestParams;
import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoUserManager;

/**
 * 服务端地址及支付接口。所有地址都由 SERVER 派生，setServer 可将其指向另一台服务器（如本机的替身服务）。
 */
public class TwoGameApi {
	/** 服务端根地址 */
	public static String SERVER = "http://api.vendor.example";

	/** SOAP 接口：获取sessionid */
	public static String SOAPURL;
	/** SOAP 接口：登录、注册 */
	public static String SOAPLOGINURL;
	/** 快速注册 */
	public static String qRegisterUrl;
	/** 帐号注册 */
	public static String iQiyiRegister;
	/** 以authcookie获取用户信息 */
	public static String iQiyiUserInfo;
	/** 游客登录 */
	public static String guestSignInUrl;
	/** 游客绑定帐号 */
	public static String bindAccountUrl;
	/** 找回密码 */
	public static String findPwdUrl;
	/** 用户服务协议 */
	public static String agreementUrl;
	/** 第三方登录页面，后接登录类型 */
	public static String thirdLoginUrl;
	/** 第三方登录完成后的回调地址，带 authcookie 及 nickname */
	public static String thirdLoginCallbackUrl;
	/** 客服页面 */
	public static String customerCareUrl;
	/** 下单 */
	public static String paymentUrl;
	/** 充值卡支付 */
	public static String paymentCardUrl;
	/** 支付页面 */
	public static String paymentPageUrl;
	/** Google Play 购买入账 */
	public static String googlePaymentUrl;
	/** 游戏事件及广告事件 */
	public static String eventUrl;
	/** 应用版本检查 */
	public static String appVersionUrl;

	/**
	 * Sent as "agenttype" with user-info requests.
	 */
	public static String iQiyiAgentType = "21";
	/**
	 * Empty until login, guest sign-in or third-party login stores a cookie; binding and user-info
	 * requests send it.
	 */
	public static String iQiyiAuthCookie = "";

	static {
		// Static initialisers run in textual order, so SERVER is already set here; the address
		// fields have no initialisers of their own, so these values are not overwritten
		// afterwards.
		setServer(SERVER);
	}

	/**
	 * 将所有地址指向 server，例如 "http://127.0.0.1:8090"
	 */
	public static void setServer(String server) {
		SERVER = server;
		SOAPURL = server + "/api/soap";
		SOAPLOGINURL = server + "/api/soap/customer";
		qRegisterUrl = server + "/sdk/qregister";
		iQiyiRegister = server + "/passport/register";
		iQiyiUserInfo = server + "/passport/userinfo";
		guestSignInUrl = server + "/passport/guest";
		bindAccountUrl = server + "/passport/bind";
		findPwdUrl = server + "/sdk/findpwd";
		agreementUrl = server + "/sdk/agreement";
		// Callers append the login type right after "type=".
		thirdLoginUrl = server + "/passport/third?type=";
		thirdLoginCallbackUrl = server + "/passport/third/callback";
		customerCareUrl = server + "/sdk/customercare";
		paymentUrl = server + "/pay/order";
		paymentCardUrl = server + "/pay/card";
		paymentPageUrl = server + "/pay/page";
		googlePaymentUrl = server + "/pay/google";
		eventUrl = server + "/ad/event";
		appVersionUrl = server + "/app/version";
	}

	/** 当前的服务器ID：开发服时为 DEV_SERVER_ID */
	public static String getServerId(Context context) {
		// In dev mode DEV_SERVER_ID is returned even if empty; SERVER_ID is not used as a
		// fallback.
		return TwoConfigManager.verifyServerIdIsDev(context) ? TwoUserManager.DEV_SERVER_ID : TwoUserManager.SERVER_ID;
	}

	/**
	 * Shared by the order and card calls; amount arrives already turned into a string.
	 */
	private static RequestParams orderParams(Context context, String qudaoID, String uid, String amount, String customParameter) {
		RequestParams params = new RequestParams();
		params.put("gameid", TwoUserManager.GAME_ID);
		params.put("serverid", getServerId(context));
		params.put("roleid", TwoUserManager.ROLE_ID);
		params.put("qudao", qudaoID);
		params.put("uid", uid);
		params.put("amount", amount);
		params.put("customParameter", customParameter);
		return params;
	}

	/**
	 * 下单，服务端返回 {"state":"1","response":支付页面} 或 {"state":"0","message":原因}
	 */
	public static void payment(Context context, String qudaoID, String uid, double amount, String customParameter,
			JsonHttpResponseHandler handler) {
		// String.valueOf on a double always keeps a decimal part, so 50 is sent as "50.0".
		new AsyncHttpClient().post(paymentUrl, orderParams(context, qudaoID, uid, String.valueOf(amount), customParameter), handler);
	}

	/**
	 * 充值卡支付，服务端返回 {"state":"1"} 或 {"state":"0","message":原因}
	 */
	public static void paymentWithCard(Context context, String qudaoID, String uid, String cardId, String cardPwd,
			double amount, String customParameter, JsonHttpResponseHandler handler) {
		// The card number and password are added to the normal order fields and go to
		// paymentCardUrl.
		RequestParams params = orderParams(context, qudaoID, uid, String.valueOf(amount), customParameter);
		params.put("cardId", cardId);
		params.put("cardPwd", cardPwd);
		new AsyncHttpClient().post(paymentCardUrl, params, handler);
	}

	/**
	 * Google Play 购买入账：购买数据及签名与玩家、服务器、角色一起交给服务端，
	 * 服务端返回 {"state":"1",...} 或 {"state":"0","message":原因}
	 */
	public static void googlePayment(Context context, String uid, Purchase purchase, JsonHttpResponseHandler handler) {
		// The raw purchase JSON and its signature are sent unchanged, together with the player,
		// server and role ids.
		RequestParams params = new RequestParams();
		params.put("gameid", TwoUserManager.GAME_ID);
		params.put("serverid", getServerId(context));
		params.put("roleid", TwoUserManager.ROLE_ID);
		params.put("uid", uid);
		params.put("purchaseData", purchase.getOriginalJson());
		params.put("signature", purchase.getSignature());
		new AsyncHttpClient().post(googlePaymentUrl, params, handler);
	}

	/**
	 * 支付页面地址
	 */
	public static String getPaymentUrl(Context context, String qudaoId, String uid, int money, String customParameter) {
		// Values are URL-encoded by the builder, the amount is an int so 50 becomes "50", and a
		// null customParameter is sent as an empty value.
		return Uri.parse(paymentPageUrl).buildUpon()
				.appendQueryParameter("gameid", TwoUserManager.GAME_ID)
				.appendQueryParameter("serverid", getServerId(context))
				.appendQueryParameter("roleid", TwoUserManager.ROLE_ID)
				.appendQueryParameter("qudao", qudaoId)
				.appendQueryParameter("uid", uid)
				.appendQueryParameter("amount", String.valueOf(money))
				.appendQueryParameter("customParameter", customParameter == null ? "" : customParameter)
				.build().toString();
	}
}
