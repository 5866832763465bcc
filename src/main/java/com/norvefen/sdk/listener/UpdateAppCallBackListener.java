package com.norvefen.sdk.listener;

/** PLACEHOLDER (issue 10) */
public interface UpdateAppCallBackListener<T> {
	void asynCallBack(int requestCode, T result);
}
