package com.norvefen.sdk.services;

import android.content.Context;

/**
 * 设备状态。soapUser / soapPwd 为获取sessionid所用的web端api帐号。
 */
public class TwoMobileStatus {
	public static String soapUser = "";
	public static String soapPwd = "";

	public TwoMobileStatus(Context context) {
	}

	public void registerEvent() {
	}
}
