package com.norvefen.sdk.services;

/**
 * 服务端的最新应用版本
 */
public class TwoNewAppVersionInfo {
	/** 版本号（versionCode） */
	public int versionCode;
	/** 版本名（versionName） */
	public String versionName;
	/** 安装包下载地址 */
	public String downloadUrl;
	/** 更新说明 */
	public String notes;
}
