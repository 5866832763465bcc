/*
 * Makes sure UpdateAppService's update flow starts at most once per process. updateAppVersion
 * starts the flow and sets isUpdate; later calls only replace the install callback. Both methods
 * return 10 once a request is accepted and 9 when the SDK isn't initialised and no update has
 * started.
 */
package com.norvefen.sdk.platform;

import android.content.Context;
import android.util.Log;

import com.norvefen.sdk.listener.UpdateAppCallBackListener;
import com.norvefen.sdk.services.TwoNewAppVersionInfo;
import com.norvefen.sdk.services.UpdateAppService;

/**
 * 升级核心功能类，封装了所有更新应用相关的API
 */
public class TwoUpdateManager {
	/**
	 * Set once updateAppVersion starts the service; nothing in this class clears it.
	 */
	private static boolean isUpdate = false;

	public static int updateAppVersionCheck(
			Context activity,
			UpdateAppCallBackListener<TwoNewAppVersionInfo> callBackListener){
		// An update already in progress skips the check and still returns 10, even before the init
		// test.
		if (isUpdate)
			return 10;
		if(!TwoConfigManager.isInitSDK()) {
			/* 没有初始化 */
			return 9;
		}
		if(TwoConfigManager.isDebug) {
			Log.i("two-sdk", "updateAppVersionCheck");
		}
		UpdateAppService service = UpdateAppService.getInstance();
		service.updateAppVersionCheck(activity, callBackListener);
		return 10;
	}

	/**
	 * 检查应用更新，有更新时，开始下载并安装
	 * 
	 * @param activity
	 * @param callBackListener
	 *            回调，已在更新时只替换回调
	 * @return 10：请求成功；9：SDK未初始化
	 */
	public static int updateAppVersion(Context activity,
			UpdateAppCallBackListener<Integer> callBackListener) {
		 
		if (!isUpdate) {
			if(!TwoConfigManager.isInitSDK()) {
				return 9;
			}
			if(TwoConfigManager.isDebug) {
				Log.i("two-sdk", "updateAppVersion");
			}
			
			UpdateAppService service = UpdateAppService.getInstance();
			service.updateAppVersion(activity, callBackListener);
			// Set only after the service call returns, so if that call throws, a retry starts the
			// update again.
			isUpdate = true;
		} else {
			UpdateAppService.getInstance().setInstallUpdateCallBackListener(
					callBackListener);
		}
		return 10;
	}

}
