/*
 * Holds SDK-wide state in static fields: debug and float flags, whether init has run, the game's
 * listener and the dev-server flag. setRoleIdAndServerId stores the role id and, depending on the
 * dev flag, the server id in either SERVER_ID or DEV_SERVER_ID, clearing the other.
 */
package com.norvefen.sdk.platform;

import android.content.Context;

import com.norvefen.sdk.exception.DataVerification;
import com.norvefen.sdk.exception.RoleIdException;
import com.norvefen.sdk.exception.ServerIdException;
import com.norvefen.sdk.listener.TwoPlatformListener;

/**
 * SDK的全局配置：调试、浮动窗、初始化状态、结果回调、开发服标志
 */
public class TwoConfigManager {
	public static boolean isDebug = false;
	public static boolean isShowfloat = false;

	/**
	 * Every entry point that checks isInitSDK returns 9 until this is set to true.
	 */
	private static boolean initSDK = false;
	/**
	 * Chooses which server-id slot setRoleIdAndServerId fills and TwoGameApi.getServerId reads.
	 */
	private static boolean isDev = false;
	private static TwoPlatformListener listener;

	public static boolean isInitSDK() {
		return initSDK;
	}

	public static void setInitSDK(Context context, boolean init) {
		initSDK = init;
	}

	public static TwoPlatformListener getListener() {
		return listener;
	}

	public static void setListener(TwoPlatformListener twoPlatformListener) {
		listener = twoPlatformListener;
	}

	public static void setDev(boolean dev) {
		isDev = dev;
	}

	public static boolean verifyServerIdIsDev(Context context) {
		return isDev;
	}

	/**
	 * 设置RoleId以及ServerId
	 * @return 9 未初始化, 5 RoleId有误, 4 ServerId有误, 10 成功
	 */
	public static int setRoleIdAndServerId(Context context, String roleId, String serverId) {
		if (!isInitSDK()) {
			/* 没有初始化 */
			return 9;
		}
		try {
			// The role id is checked and stored before the server id, so a return of 4 leaves the
			// new role id in place.
			DataVerification.verifyRoleId(roleId);
			TwoUserManager.ROLE_ID = roleId;
			// In dev mode SERVER_ID is cleared before DEV_SERVER_ID is checked; if that check
			// throws, SERVER_ID stays empty and DEV_SERVER_ID keeps its old value.
			if (verifyServerIdIsDev(context)) {
				TwoUserManager.SERVER_ID = "";
				TwoUserManager.DEV_SERVER_ID = DataVerification.verifyServerId(serverId);
			} else {
				TwoUserManager.DEV_SERVER_ID = "";
				TwoUserManager.SERVER_ID = DataVerification.verifyServerId(serverId);
			}
		} catch (RoleIdException e) {
			e.printStackTrace();
			return 5;
		} catch (ServerIdException e) {
			e.printStackTrace();
			return 4;
		}
		return 10;
	}
}
