package com.norvefen.sdk.services;

import android.content.Context;

import com.norvefen.sdk.listener.UpdateAppCallBackListener;

/** PLACEHOLDER (issue 10) */
public class UpdateAppService {
	public static UpdateAppService getInstance() { return new UpdateAppService(); }
	public void updateAppVersionCheck(Context context, UpdateAppCallBackListener<TwoNewAppVersionInfo> listener) { }
	public void updateAppVersion(Context context, UpdateAppCallBackListener<Integer> listener) { }
	public void setInstallUpdateCallBackListener(UpdateAppCallBackListener<Integer> listener) { }
}
