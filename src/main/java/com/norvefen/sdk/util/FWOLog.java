/*
 * Debug-gated wrappers over android.util.Log: each level forwards the tag and message only while
 * TwoConfigManager.isDebug is true, and the flag is read on every call, so changing it takes
 * effect at once.
 */
package com.norvefen.sdk.util;

import android.util.Log;

import com.norvefen.sdk.platform.TwoConfigManager;

public class FWOLog {

	public static void v(String tag, String msg) {
		if (TwoConfigManager.isDebug) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (TwoConfigManager.isDebug) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (TwoConfigManager.isDebug) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (TwoConfigManager.isDebug) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (TwoConfigManager.isDebug) {
			Log.e(tag, msg);
		}
	}
}
