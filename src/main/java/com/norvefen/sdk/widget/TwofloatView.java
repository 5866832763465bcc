package com.norvefen.sdk.widget;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/** PLACEHOLDER (issue 11) */
public class TwofloatView {
	public static WindowManager wm;
	public static View bigWindow, bigWindowb, emailWindow, btn_floatView;
	public static void creatFloatView(Context context) { }
	public static void removeBigWindow(Context context) { }
	public static void removeBigWindowb(Context context) { }
	public static void removeEmailWindow(Context context) { }
}
