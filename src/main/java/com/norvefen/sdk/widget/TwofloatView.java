/*
 * Keeps a floating button and its panel over the game in static fields shared by all calls.
 * creatFloatView adds the button only when TwoConfigManager.isShowfloat is set. Each button click
 * shows the panel if bigWindow is null and removes it otherwise. The panel's buttons open the
 * account center or close the panel. Each remove method takes out the view held in its field and
 * clears that field, so it should only run while that view is added.
 */
package com.norvefen.sdk.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.util.TwoResourcesUtil;

/**
 * 浮动窗：游戏界面上的小按钮，点开旁边的小面板，面板可进入账户中心。
 * 窗口经 context（游戏的 Activity）的 WindowManager 加入，类型为 TYPE_APPLICATION。
 */
public class TwofloatView {
	public static WindowManager wm;
	/** 按钮旁的面板 */
	public static View bigWindow;
	public static View bigWindowb;
	public static View emailWindow;
	/** 浮动按钮 */
	public static View btn_floatView;

	private static WindowManager.LayoutParams btnParams;

	/**
	 * isShowfloat 开启时加入浮动按钮，关闭时什么也不做
	 */
	public static void creatFloatView(final Context context) {
		if (!TwoConfigManager.isShowfloat) {
			return;
		}
		FWOLog.i("--TWOSDK--TwofloatView.creatFloatView", "show float button");
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Inflated with no parent, because the window manager becomes its parent.
		btn_floatView = LayoutInflater.from(context).inflate(TwoResourcesUtil.getLayoutId(context, "two_float_button"), null);
		btn_floatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bigWindow == null) {
					showBigWindow(context);
				} else {
					removeBigWindow(context);
				}
			}
		});
		// Kept in a field so that showBigWindow can place the panel next to the button.
		btnParams = windowParams();
		btnParams.x = 0;
		btnParams.y = 200;
		wm.addView(btn_floatView, btnParams);
	}

	private static WindowManager.LayoutParams windowParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// Not focusable, so key input and touches outside these small windows still go to the game
		// window behind them.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.TRANSLUCENT;
		// With left-top gravity, x and y are offsets from the top-left corner.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		return params;
	}

	/** 在浮动按钮右边加入面板 */
	private static void showBigWindow(final Context context) {
		bigWindow = LayoutInflater.from(context).inflate(TwoResourcesUtil.getLayoutId(context, "two_float_window"), null);
		bigWindow.findViewById(TwoResourcesUtil.getViewID(context, "two_float_accountcenter")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TwoPlatform.getInstance().TwoAccountCenter(context, TwoConfigManager.getListener());
					}
				});
		bigWindow.findViewById(TwoResourcesUtil.getViewID(context, "two_float_close")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeBigWindow(context);
					}
				});
		WindowManager.LayoutParams params = windowParams();
		// Placed just to the right of the button: with a 120-pixel-wide button, the panel sits at
		// x = 120, y = 200.
		params.x = btnParams.x + btn_floatView.getWidth();
		params.y = btnParams.y;
		wm.addView(bigWindow, params);
	}

	public static void removeBigWindow(Context context) {
		wm.removeView(bigWindow);
		// Clearing the field makes the next button click show a new panel.
		bigWindow = null;
	}

	public static void removeBigWindowb(Context context) {
		wm.removeView(bigWindowb);
		bigWindowb = null;
	}

	public static void removeEmailWindow(Context context) {
		wm.removeView(emailWindow);
		emailWindow = null;
	}
}
