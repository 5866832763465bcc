/*
 * Base activity for the SDK screens. It holds a lazily created progress dialog driven by
 * showDialog and hiddenDialog, a Handler that hides that dialog when it receives HIDDENDIALOG, and
 * login and register service fields that subclasses assign.
 */
package com.norvefen.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.RegisterService;
import com.norvefen.sdk.widget.TwoProgressDialog;

public class TowBaseActivity extends Activity {

	/**
	 * 等待对话框
	 */
	protected TwoProgressDialog dialog;

	/**
	 * 关闭等待对话框
	 */
	public static final int HIDDENDIALOG = 0x313;

	/**
	 * Built with the no-argument constructor, so its messages run on the looper of the thread that
	 * creates the activity.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HIDDENDIALOG) {
				hiddenDialog();
			}
		}
	};

	protected LoginService loginService;

	protected RegisterService registerService;

	protected void showDialog(String message) {
		// The dialog is created once and reused, so later calls only change its message. A failure
		// in show() is printed and swallowed.
		if (dialog == null) {
			dialog = TwoProgressDialog.createDialog(this, "two_payment_progress_dialog");
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(message);
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void hiddenDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
