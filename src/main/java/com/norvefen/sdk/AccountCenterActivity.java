/*
 * Shows the signed-in account, lets the player sign out or switch accounts, and, unless purchases
 * are hidden, lists the top-up channels from the payment config. onCreate fills the account name,
 * wires the two buttons and asks TwoPaymetManager to load the payment types with paymentHandler.
 * When the PAYMENT_CONFIG message arrives, showQudao turns each usable config entry into a button.
 * A channel button opens the embedded TwoGooglePaymentView for that channel only when a user is
 * logged in at the time of the click.
 */
package com.norvefen.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvefen.sdk.adapter.TwoQudao;
import com.norvefen.sdk.platform.TwoPaymetManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;
import com.norvefen.sdk.widget.TwoGooglePaymentView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户中心：显示登录的账号，可注销、切换账号；购买处（isHiddenPruchase 为 false 时）列出充值渠道，
 * 选中后由 TwoGooglePaymentView 选择金额并去付款。
 */
public class AccountCenterActivity extends TowBaseActivity implements View.OnClickListener {
	private Button logoutBtn;
	private Button changeAccountBtn;
	private LinearLayout qudaoList;
	/**
	 * Embedded amount picker, made visible and re-initialised each time a channel button is
	 * tapped.
	 */
	private TwoGooglePaymentView paymentView;

	/** 充值方式配置加载完成后列出渠道 */
	private Handler paymentHandler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that builds the activity, so
		// showQudao runs on the UI thread and may touch views; any message other than
		// PAYMENT_CONFIG is ignored.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == TwoPaymetManager.PAYMENT_CONFIG) {
				showQudao(TwoPaymetManager.getPaymentConfig(AccountCenterActivity.this));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(this, "two_activity_accountcenter"));

		TextView userNameText = (TextView) findViewById(TwoResourcesUtil.getViewID(this, "accountcenter_username"));
		TwoUser user = LoginService.getUser();
		if (user != null) {
			// 没有用户名时显示邮箱
			String name = user.name;
			if (name == null || name.trim().length() == 0) {
				name = user.email;
			}
			userNameText.setText("当前账号: " + name);
		}

		logoutBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this, "accountcenter_logout"));
		logoutBtn.setOnClickListener(this);
		changeAccountBtn = (Button) findViewById(TwoResourcesUtil.getViewID(this, "accountcenter_change_account"));
		changeAccountBtn.setOnClickListener(this);

		qudaoList = (LinearLayout) findViewById(TwoResourcesUtil.getViewID(this, "accountcenter_qudao_list"));
		paymentView = (TwoGooglePaymentView) findViewById(TwoResourcesUtil.getViewID(this, "accountcenter_payment"));

		View purchaseView = findViewById(TwoResourcesUtil.getViewID(this, "accountcenter_purchase"));
		// When purchases are hidden the config is never requested, so paymentHandler never fires
		// and no channel buttons are made.
		if (TwoPaymetManager.isHiddenPruchase) {
			purchaseView.setVisibility(View.GONE);
		} else {
			TwoPaymetManager.loadingPaymentType(this, paymentHandler);
		}
	}

	/**
	 * 每个 TwoGooglePaymentView 能显示的渠道一个按钮：要有 QUDAO_ID，金额都是整数（它以 Integer.parseInt 解析）。
	 */
	private void showQudao(String paymentConfig) {
		// Clearing first means a second PAYMENT_CONFIG message replaces the buttons instead of
		// adding duplicates.
		qudaoList.removeAllViews();
		try {
			JSONArray array = new JSONArray(paymentConfig);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// Entries without QUDAO_ID are dropped, and so are those whose PAY_MONEY fails
				// isWholeMoney; a missing PAY_MONEY comes back from optString as "" and is dropped
				// too.
				if (!item.has("QUDAO_ID") || !isWholeMoney(item.optString("PAY_MONEY"))) {
					continue;
				}
				final TwoQudao qudao = new TwoQudao();
				qudao.setQudao_id(item.getString("QUDAO_ID"));
				qudao.setQudao_name(item.optString("QUDAO_NAME"));
				qudao.setPay_money(item.optString("PAY_MONEY"));
				qudao.setBi_per_rmb(item.optString("BI_PER_RMB"));
				qudao.setBi_name(item.optString("BI_NAME"));

				Button qudaoBtn = new Button(this);
				qudaoBtn.setText(qudao.getQudao_name());
				// Each listener captures its own final qudao, so every button opens the channel it
				// was built from.
				qudaoBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FWOLog.i("--TWOSDK--AccountCenterActivity", "qudao: " + qudao.getQudao_id());
						// TwoGooglePaymentView 显示账号，需已登录
						if (!LoginService.isLogin()) {
							GeneraryUsing.createTwoGameDialog(AccountCenterActivity.this, "提示:充值前请必须登录", false, null);
							return;
						}
						paymentView.setVisibility(View.VISIBLE);
						paymentView.initViewWithQudao(qudao, 0, "");
					}
				});
				qudaoList.addView(qudaoBtn);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits on commas and parses each part as an int: "50,100,150" gives true, while "9.99", "50,
	 * 100" (the space) and "" (split gives one empty part) give false.
	 */
	private static boolean isWholeMoney(String payMoney) {
		try {
			for (String money : payMoney.split(",")) {
				Integer.parseInt(money);
			}
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Buttons are told apart by view id; logoutBtn and changeAccountBtn are both set in onCreate
	 * before any click can arrive.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == logoutBtn.getId()) {
			// 通知游戏注销，打开登录界面并关闭账户中心
			new LoginService().logout(this);
		} else if (v.getId() == changeAccountBtn.getId()) {
			TwoPlatform.getInstance().TwoChangeAccount(this, TwoPlatform.getInstance().getListener());
		}
	}
}
