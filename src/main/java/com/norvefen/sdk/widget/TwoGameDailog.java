/*
 * Shows a message dialog inflated by resource name. The message, listener and cancel-button flag
 * must be set before the dialog is first shown, because onCreate reads them only once. Confirm
 * calls the listener and then closes the dialog; any other click, including cancel, just closes
 * it.
 */
package com.norvefen.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvefen.sdk.util.TwoResourcesUtil;

/**
 * 自定义提示框：确认按钮先回调监听再关闭，取消按钮仅在需要时显示
 */
public class TwoGameDailog extends Dialog implements View.OnClickListener {

	public interface TwoGameDialogListener {
		void onclick();
	}

	private Context context;
	private String message;
	/**
	 * False by default, so the cancel button stays hidden unless setCancelButtonShow(true) is
	 * called.
	 */
	private boolean cancelButtonShow = false;
	private TwoGameDialogListener dialogListener;

	public TwoGameDailog(Context context) {
		super(context, TwoResourcesUtil.getStyleId(context, "TwoProgressDialog"));
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(context, "twogame_dialog"));
		((TextView) findViewById(TwoResourcesUtil.getViewID(context, "twogame_dialog_message"))).setText(message);
		findViewById(TwoResourcesUtil.getViewID(context, "twogame_dialog_confirm")).setOnClickListener(this);
		Button cancelBtn = (Button) findViewById(TwoResourcesUtil.getViewID(context, "twogame_dialog_cancel"));
		cancelBtn.setOnClickListener(this);
		cancelBtn.setVisibility(cancelButtonShow ? View.VISIBLE : View.GONE);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDialogListener(TwoGameDialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	public void setCancelButtonShow(boolean show) {
		this.cancelButtonShow = show;
	}

	@Override
	public void onClick(View v) {
		// The clicked id is compared with the confirm id, looked up again by name; without a
		// listener, confirm only closes the dialog.
		if (v.getId() == TwoResourcesUtil.getViewID(context, "twogame_dialog_confirm") && dialogListener != null) {
			dialogListener.onclick();
		}
		dismiss();
	}
}
