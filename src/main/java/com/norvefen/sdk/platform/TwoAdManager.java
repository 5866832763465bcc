package com.norvefen.sdk.platform;

import android.content.Context;

/** PLACEHOLDER (issue 9) */
public class TwoAdManager {
	public static int startGame(Context context) { return 10; }
	public static int createRole(Context context, String serverId) { return 10; }
	public static int enterGame(Context context, String serverId) { return 10; }
	public static void postBaiduAdvertising(Context context, String event) { }
}
