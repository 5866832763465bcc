/*
 * Reports game events to eventUrl. startGame, createRole and enterGame first check that the SDK is
 * initialised, and the last two also check the server id, each returning a status code. All events
 * go through postEvent, which adds the game, server, user and device ids to the request. Requests
 * are fire-and-forget, and failures are only logged.
 */
package com.norvefen.sdk.platform;

import android.content.Context;

import com.norvefen.sdk.exception.DataVerification;
import com.norvefen.sdk.exception.ServerIdException;
import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.http.RequestParams;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.services.TwoMobileStatus;
import com.norvefen.sdk.util.FWOLog;

/**
 * 游戏事件及广告事件的上报：启动游戏、创建角色、进入游戏、注册
 */
public class TwoAdManager {

	/**
	 * 用户启动游戏
	 * @return 10：已上报；9：SDK未初始化
	 */
	public static int startGame(Context context) {
		if (!TwoConfigManager.isInitSDK()) {
			/* 没有初始化 */
			return 9;
		}
		// Uses the current server id, which may still be empty if the game has not set one.
		postEvent(context, "start", TwoGameApi.getServerId(context), new RequestParams());
		return 10;
	}

	/**
	 * 用户创建角色
	 * @return 10：已上报；9：SDK未初始化；4：serverId为空
	 */
	public static int createRole(Context context, String serverId) {
		return serverEvent(context, "createrole", serverId);
	}

	/**
	 * 用户进入游戏
	 * @return 10：已上报；9：SDK未初始化；4：serverId为空
	 */
	public static int enterGame(Context context, String serverId) {
		return serverEvent(context, "entergame", serverId);
	}

	/**
	 * Returns 9 before the server id is checked, so an uninitialised SDK gives 9 even with an
	 * empty server id.
	 */
	private static int serverEvent(Context context, String event, String serverId) {
		if (!TwoConfigManager.isInitSDK()) {
			/* 没有初始化 */
			return 9;
		}
		try {
			DataVerification.verifyServerId(serverId);
		} catch (ServerIdException e) {
			e.printStackTrace();
			return 4;
		}
		postEvent(context, event, serverId, new RequestParams());
		return 10;
	}

	/**
	 * 上报广告事件，如注册成功后的 "register"
	 */
	public static void postBaiduAdvertising(Context context, String event) {
		// Unlike the other events, this sends without checking initialisation or the server id.
		RequestParams params = new RequestParams();
		params.put("ad", "baidu");
		postEvent(context, event, TwoGameApi.getServerId(context), params);
	}

	/**
	 * 向事件地址上报事件：游戏ID、服务器ID、已登录用户的uid、设备ID，以及 params 中已有的参数
	 */
	public static void postEvent(Context context, String event, String serverId, RequestParams params) {
		// Writes into the caller's params, so keys already there survive unless they use one of
		// these names.
		params.put("event", event);
		params.put("gameid", TwoUserManager.GAME_ID);
		params.put("serverid", serverId);
		// An empty uid is sent when nobody is logged in.
		params.put("uid", LoginService.isLogin() ? LoginService.getUser().uid : "");
		params.put("deviceid", TwoMobileStatus.getDeviceId(context));
		FWOLog.i("--TWOSDK--TwoAdManager.postEvent", "event: " + event + "  serverid: " + serverId);
		// Only failures are overridden; a success response is ignored.
		new AsyncHttpClient().post(TwoGameApi.eventUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable t) {
				FWOLog.w("--TWOSDK--TwoAdManager.postEvent", "post event failed: " + t);
			}
		});
	}
}
