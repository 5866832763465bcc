/*
 * Example host Activity: it initialises the SDK with a game id and API account, sets a listener,
 * and starts login. When loginResult reports code 1, the listener opens the charge center through
 * TwoPayment with amount 5 and its own role and server ids.
 */
package com.norvefen.sdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.norvefen.sdk.listener.TwoPlatformListener;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.TwoUser;

/**
 * The README's example: the host game's part of joining the SDK.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 游戏ID及web端api帐号
		TwoPlatform.initTwoPlatform(this, "10002", "apiuser", "apikey");
		final TwoPlatform platform = TwoPlatform.getInstance();
		platform.setListener(new TwoPlatformListener() {
			@Override
			public void loginResult(int code, TwoUser user) {
				if (code == 1) {
					// 登录成功后即可储值：打开储值中心
					platform.TwoPayment(GameActivity.this, 5, "role1", "server1", "", this);
				}
			}

			@Override
			public void paymentResult(int resultCode, String result) {
				// 储值结果
			}
		});
		// The listener just set is passed, so login results reach the code above.
		platform.TwoLogin(this, platform.getListener());
	}
}
