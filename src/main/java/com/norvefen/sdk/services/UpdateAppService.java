/*
 * Checks the server for a newer app version and can download the package and hand it to the system
 * installer. updateAppVersion runs updateAppVersionCheck, then calls download on NEW_VERSION.
 * download writes two_update.apk to private storage and starts an ACTION_VIEW on the
 * TwoUpdateFileProvider uri. One shared instance holds a single installListener, so a second
 * updateAppVersion call or setInstallUpdateCallBackListener redirects the callbacks of a download
 * already in progress.
 */
package com.norvefen.sdk.services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.http.JsonHttpResponseHandler;
import com.norvefen.sdk.http.RequestParams;
import com.norvefen.sdk.listener.UpdateAppCallBackListener;
import com.norvefen.sdk.platform.TwoUserManager;
import com.norvefen.sdk.util.FWOLog;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用更新：向服务端查询最新版本，有新版本时下载安装包并启动系统安装
 */
public class UpdateAppService {
	/** 有新版本，result 为新版本信息 */
	public static final int NEW_VERSION = 1;
	/** 已是最新版本，result 为服务端的版本信息（更新时为服务端的版本号） */
	public static final int NO_NEW_VERSION = 2;
	/** 请求失败（查询或下载），result 为 null（更新时为 0） */
	public static final int REQUEST_FAILED = 3;
	/** 正在下载，result 为下载进度（0-100） */
	public static final int DOWNLOADING = 4;
	/** 下载完成并已启动系统安装，result 为 100 */
	public static final int INSTALL_STARTED = 5;

	/** 安装包在应用私有目录中的文件名 */
	public static final String APK_NAME = "two_update.apk";

	private static UpdateAppService instance;

	/** 更新中的回调，可由 setInstallUpdateCallBackListener 替换 */
	private UpdateAppCallBackListener<Integer> installListener;

	private UpdateAppService() {
	}

	/**
	 * Synchronized so that two threads calling it first at the same moment still get one instance.
	 */
	public static synchronized UpdateAppService getInstance() {
		if (instance == null) {
			instance = new UpdateAppService();
		}
		return instance;
	}

	/**
	 * 检查更新，回调 NEW_VERSION、NO_NEW_VERSION 或 REQUEST_FAILED
	 */
	public void updateAppVersionCheck(Context context, final UpdateAppCallBackListener<TwoNewAppVersionInfo> listener) {
		// If the package lookup fails, the local version stays 0, so any server versionCode above
		// 0 counts as new.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		final int localVersion = versionCode;
		RequestParams params = new RequestParams();
		params.put("gameid", TwoUserManager.GAME_ID);
		params.put("package", context.getPackageName());
		params.put("versionCode", String.valueOf(localVersion));
		new AsyncHttpClient().get(TwoGameApi.appVersionUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// The state must be the string "1"; any other state, or a missing field,
					// reports REQUEST_FAILED with null.
					if (!"1".equals(response.getString("state"))) {
						FWOLog.w("--TWOSDK--UpdateAppService.updateAppVersionCheck", "state: " + response.optString("message"));
						listener.asynCallBack(REQUEST_FAILED, null);
						return;
					}
					TwoNewAppVersionInfo info = new TwoNewAppVersionInfo();
					info.versionCode = response.getInt("versionCode");
					info.versionName = response.getString("versionName");
					info.downloadUrl = response.getString("url");
					info.notes = response.getString("notes");
					// For example, a local version of 5 and a server version of 6 gives
					// NEW_VERSION, while a server version of 5 or 4 gives NO_NEW_VERSION, still
					// with the server info.
					listener.asynCallBack(info.versionCode > localVersion ? NEW_VERSION : NO_NEW_VERSION, info);
				} catch (JSONException e) {
					e.printStackTrace();
					listener.asynCallBack(REQUEST_FAILED, null);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				FWOLog.w("--TWOSDK--UpdateAppService.updateAppVersionCheck", "request failed: " + error);
				listener.asynCallBack(REQUEST_FAILED, null);
			}
		});
	}

	/**
	 * 检查更新，有新版本时下载到应用私有目录（回调 DOWNLOADING 及进度），启动系统安装后回调
	 * INSTALL_STARTED；已是最新或失败时回调一次 NO_NEW_VERSION 或 REQUEST_FAILED
	 */
	public void updateAppVersion(Context context, UpdateAppCallBackListener<Integer> listener) {
		installListener = listener;
		// The download and install steps use the application context, which is why the install
		// intent must add FLAG_ACTIVITY_NEW_TASK.
		final Context appContext = context.getApplicationContext();
		updateAppVersionCheck(context, new UpdateAppCallBackListener<TwoNewAppVersionInfo>() {
			@Override
			public void asynCallBack(int requestCode, TwoNewAppVersionInfo result) {
				if (requestCode == NEW_VERSION) {
					download(appContext, result.downloadUrl);
				} else {
					// Failures carry null info and are reported as 0; NO_NEW_VERSION passes on the
					// server's versionCode.
					installListener.asynCallBack(requestCode, result == null ? 0 : result.versionCode);
				}
			}
		});
	}

	/**
	 * 替换更新中的回调
	 */
	public void setInstallUpdateCallBackListener(UpdateAppCallBackListener<Integer> listener) {
		installListener = listener;
	}

	private void download(final Context context, String url) {
		new AsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// An unknown or zero total skips the report. The long product avoids int overflow:
				// 5,000,000 of 20,000,000 bytes gives 25, whereas 30,000,000 × 100 would overflow
				// an int.
				if (totalSize > 0) {
					installListener.asynCallBack(DOWNLOADING, (int) (bytesWritten * 100L / totalSize));
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// MODE_PRIVATE replaces any earlier package with the same name, and the whole
					// body is already held in memory.
					FileOutputStream out = context.openFileOutput(APK_NAME, Context.MODE_PRIVATE);
					out.write(responseBody);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					installListener.asynCallBack(REQUEST_FAILED, 0);
					return;
				}
				/* 经 TwoUpdateFileProvider 交给系统安装 */
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("content://" + TwoUpdateFileProvider.authority(context) + "/" + APK_NAME),
						"application/vnd.android.package-archive");
				// The read grant lets the installer open the private file through the provider.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(intent);
				// Reported once the installer is launched, not when installation finishes.
				installListener.asynCallBack(INSTALL_STARTED, 100);
			}

			@Override
			public void onFailure(Throwable error) {
				FWOLog.w("--TWOSDK--UpdateAppService.download", "download failed: " + error);
				installListener.asynCallBack(REQUEST_FAILED, 0);
			}
		});
	}
}
