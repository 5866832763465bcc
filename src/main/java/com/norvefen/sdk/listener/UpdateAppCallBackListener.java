package com.norvefen.sdk.listener;

/**
 * 应用更新的回调
 *
 * @param <T> 检查更新时为 TwoNewAppVersionInfo，更新时为 Integer
 */
public interface UpdateAppCallBackListener<T> {
	/**
	 * @param requestCode UpdateAppService 的结果码
	 * @param result 结果
	 */
	void asynCallBack(int requestCode, T result);
}
