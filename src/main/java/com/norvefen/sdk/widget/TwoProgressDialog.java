/*
 * Creates loading dialogs with an animated image and a message line. createDialog builds a new
 * instance, keeps it in a static field and returns it. setMessage, setTitile and the focus handler
 * then act on that stored instance instead of the object they are called on, so they affect the
 * most recently created dialog.
 */
package com.norvefen.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvefen.sdk.util.TwoResourcesUtil;

public class TwoProgressDialog extends Dialog {
	/**
	 * Shared by every instance and replaced on each createDialog call.
	 */
	private static TwoProgressDialog customProgressDialog = null;
	private Context context = null;

	public TwoProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public TwoProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public static TwoProgressDialog createDialog(Context context,String layoutName) {
		// The dialog style and the layout are looked up by name, so both must exist in the
		// resources.
		customProgressDialog = new TwoProgressDialog(context, TwoResourcesUtil.getStyleId(context, "TwoProgressDialog"));
		customProgressDialog.setContentView(TwoResourcesUtil.getLayoutId(context, layoutName));
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (customProgressDialog == null) {
			return;
		}

		ImageView loadingImag = (ImageView) customProgressDialog.findViewById(TwoResourcesUtil.getViewID(context, "two_loadingImageView"));
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImag.getBackground();
		animationDrawable.start();
	}

	/**
	 * 
	 * [Summary] setTitile 标题参数未使用,直接返回当前对话框
	 * 
	 */
	public TwoProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	/**
	 * 
	 * [Summary] setMessage 提示内容
	 * 
	 */
	public TwoProgressDialog setMessage(String strMessage) {
		// The message is applied only if the layout has the message view; otherwise the call
		// changes nothing.
		TextView tvMsg = (TextView) customProgressDialog.findViewById(TwoResourcesUtil.getViewID(context, "two_id_tv_loadingmsg"));

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return customProgressDialog;
	}
}
