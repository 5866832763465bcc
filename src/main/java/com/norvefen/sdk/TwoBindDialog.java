/*
 * Gives a guest player three choices: bind an account (opens BindAccountActivity with "callback"
 * set to true), keep playing as guest, or switch user through LoginActivity. Each choice finishes
 * this screen. Continuing as guest and the back key both go through reportGuestLogin, which sends
 * the current user from LoginService to the platform listener. Presses that start outside the
 * window are swallowed, using the same slop test as RegisterActivity.
 */
package com.norvefen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;

import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.TwoResourcesUtil;

public class TwoBindDialog extends TowBaseActivity implements View.OnClickListener {

	private Button bindBtn;
	private Button unBindBtn;
	private Button changeUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(this, "two_bind_dialog"));
		bindBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this, "twogame_bind_account"));
		bindBtn.setOnClickListener(this);
		unBindBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this, "twogame_unbind_account"));
		unBindBtn.setOnClickListener(this);
		changeUser = (Button) findViewById(TwoResourcesUtil.getViewID(this, "twogame_change_user"));
		changeUser.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (bindBtn.getId() == v.getId()) {
			Intent intent = new Intent(TwoBindDialog.this, BindAccountActivity.class);
			intent.putExtra("callback", true);
			this.startActivity(intent);
			finish();
		}
		if (unBindBtn.getId() == v.getId()) {
			reportGuestLogin();
			finish();
		}
		if (changeUser.getId() == v.getId()) {
			Intent intent = new Intent(TwoBindDialog.this, LoginActivity.class);
			this.startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reports the same way as the keep-as-guest button before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			reportGuestLogin();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Reports the signed-in guest to the game, or leavePlatform() when there is no user. */
	static void reportGuestLogin() {
		// Static and package-private, so other classes in this package can report without an
		// instance; a present user is passed to loginResult with code 1.
		TwoUser user = LoginService.getUser();
		if (user != null) {
			TwoPlatform.getInstance().getListener().loginResult(1, user);
		} else {
			TwoPlatform.getInstance().getListener().leavePlatform();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press that starts outside the window is consumed so it cannot dismiss or reach this
		// screen; every other event goes to the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// A point counts as outside only when it lies past the decor view by more than this slop;
		// with a slop of 8 px, x = -9 is outside and x = -8 is not.
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}
}
