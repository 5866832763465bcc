/*
 * Captures the device's model, Android release, network type and a persisted device id when
 * constructed; registerEvent sends the first three as a "register" event for the current server.
 */
package com.norvefen.sdk.services;

import android.content.Context;
import android.os.Build;

import com.norvefen.sdk.http.RequestParams;
import com.norvefen.sdk.platform.TwoAdManager;
import com.norvefen.sdk.util.GeneraryUsing;

import java.util.UUID;

/**
 * 设备状态。soapUser / soapPwd 为获取sessionid所用的web端api帐号。
 */
public class TwoMobileStatus {
	public static String soapUser = "";
	public static String soapPwd = "";

	private Context context;
	/** 机型 */
	public String model;
	/** Android版本 */
	public String osVersion;
	/** 网络类型：wifi、mobile，无网络时为 none */
	public String networkType;
	/** 设备ID */
	public String deviceId;

	public TwoMobileStatus(Context context) {
		this.context = context;
		model = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
		// Wi-Fi is checked first, so a device with both connections reports "wifi", and one with
		// neither reports "none".
		networkType = GeneraryUsing.isWiFiActive(context) ? "wifi" : GeneraryUsing.is3GAvailable(context) ? "mobile" : "none";
		deviceId = getDeviceId(context);
	}

	/**
	 * 设备ID：保存在本地，没有时生成一次
	 */
	public static String getDeviceId(Context context) {
		String macId = GeneraryUsing.getMacId(context);
		// An empty stored value means there is no id yet; the new random UUID keeps its hyphens
		// and is saved, so every later call returns the same string.
		if ("".equals(macId)) {
			macId = UUID.randomUUID().toString();
			GeneraryUsing.setMacId(context, macId);
		}
		return macId;
	}

	/**
	 * 上报设备状态，作为注册事件
	 */
	public void registerEvent() {
		RequestParams params = new RequestParams();
		params.put("model", model);
		params.put("osversion", osVersion);
		params.put("network", networkType);
		TwoAdManager.postEvent(context, "register", TwoGameApi.getServerId(context), params);
	}
}
