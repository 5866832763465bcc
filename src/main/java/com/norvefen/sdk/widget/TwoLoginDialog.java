/*
 * Shows a countdown before logging the last account in again, and lets the player switch accounts
 * meanwhile. Callers set the user name and login type before showing the dialog. onShow reads the
 * delay, sets isDelayLogin and posts a first message: type 1 for account and fast logins, type 2
 * for the other kinds. The handler reposts itself once per second until the count reaches zero,
 * then runs a password login or a user-info request. Pressing the switch button clears
 * isDelayLogin and opens the login screen instead.
 */
package com.norvefen.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvefen.sdk.LoginActivity;
import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.http.RequestParams;
import com.norvefen.sdk.listener.TwoHttpResultCallBack;
import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoUserManager;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;

@SuppressLint("NewApi")
public class TwoLoginDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private String userName;
	private TextView currentAccount;
	private TextView accountType;
	private TextView waitTime;
	private Button changeAccountLogin;
	/**
	 * Seconds left before the automatic login, reloaded from the user manager each time the dialog
	 * is shown.
	 */
	private int delayCount = 0;
	private int type;

	/**
	 * Gate checked by both login paths, so they proceed only while no switch has been requested.
	 */
	private boolean isDelayLogin;
	private TwoHttpResultCallBack callBack;

	public TwoLoginDialog(Context context) {
		super(context);
		this.context = context;
	}

	public TwoLoginDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Restarts the loading animation on each focus change. The layout's image background must be
	 * an AnimationDrawable, or the cast fails.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		ImageView loadingImag = (ImageView) this.findViewById(TwoResourcesUtil.getViewID(context, "twogame_loading_image"));
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImag.getBackground();
		animationDrawable.start();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TwoResourcesUtil.getLayoutId(context, "two_login_dialog"));
		FWOLog.w("--TWOSDK--TwoLoginDialog.onCreate", "setContentView two_login_dialog");
		currentAccount = (TextView) findViewById(TwoResourcesUtil.getViewID(context, "twogame_current_account"));
		accountType = (TextView) findViewById(TwoResourcesUtil.getViewID(context, "twogame_account_type"));
		waitTime = (TextView) findViewById(TwoResourcesUtil.getViewID(context, "twogame_wait_time"));
		changeAccountLogin = (Button) findViewById(TwoResourcesUtil.getViewID(context, "twogame_change_user"));
		changeAccountLogin.setOnClickListener(this);

		// The dialog cannot be dismissed by back or an outside touch; it closes by switching
		// account or through the login flow.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		this.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				FWOLog.w("--TWOSDK--TwoLoginDialog.onCreate", "onShow");
				// The delay is read at show time, so showing the dialog again restarts the
				// countdown.
				delayCount = TwoUserManager.getDelayTime();
				isDelayLogin = true;
				Message msg = new Message();
				switch (type) {
				case TwoHttpResultCallBack.TWOLOGIN:
				case TwoHttpResultCallBack.FASTLOGIN:
					currentAccount.setText(userName);
					accountType.setText("正常账号");
					msg.what = 1;
					msg.obj = userName;
					break;
				case TwoHttpResultCallBack.BAIDULOGIN:
					currentAccount.setText(userName);
					accountType.setText("百度");
					msg.what = 2;
					break;
				case TwoHttpResultCallBack.SINALOGIN:
					currentAccount.setText(userName);
					accountType.setText("新浪微博");
					msg.what = 2;
					break;
				case TwoHttpResultCallBack.RENRENLOGIN:
					currentAccount.setText(userName);
					accountType.setText("人人网");
					msg.what = 2;
					break;
				case TwoHttpResultCallBack.TENGXUNLOGIN:
					currentAccount.setText(userName);
					accountType.setText("腾讯");
					msg.what = 2;
					break;
				}
				// A login type matching none of the cases leaves what at 0, which the handler
				// ignores, so no login starts.
				handler.sendMessage(msg);
			}
		});

		this.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				TwoLoginDialog.this.dismiss();
			}
		});

	}

	/**
	 * Both setters must be called before show, because onShow reads the name and the type.
	 */
	public void setUserName(String name) {
		this.userName = name;
	}

	public void setLoginType(int type) {
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		// dealAutoLogin and getUserInfo check this flag, so a tick still queued does not log the
		// old account in after switching.
		isDelayLogin = false;
		this.dismiss();
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		FWOLog.w("--TWOSDK--TwoLoginDialog.onClick", "startActivity LoginActivity");
	}

	/**
	 * Created with the no-argument constructor, so it uses the Looper of the thread that builds
	 * the dialog, normally the UI thread, where these view updates must run.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {// 正常登录
				// With a delay of 3, the text shows 3, 2 and 1 one second apart, and the login
				// runs on the fourth message. A delay of 0 logs in at once.
				if (delayCount > 0) {
					waitTime.setText("检测账号中..." + delayCount + "秒后自动登录");
					delayCount-- ;
					
					Message msg1 = new Message();
					msg1.what = 1;
					msg1.obj = msg.obj;
					handler.sendMessageDelayed(msg1, 1000);
				} else {
					dealAutoLogin(msg);
					// Drops any queued tick of this kind, so the login does not run twice.
					handler.removeMessages(1);
				}
			} else if (msg.what == 2) {// 第三方登录
				if (delayCount > 0) {
					waitTime.setText("检测账号中...");
					delayCount-- ;
					
					Message msg1 = new Message();
					msg1.what = 2;
					msg1.obj = msg.obj;
					handler.sendMessageDelayed(msg1, 1000);
				} else {
					getUserInfo(msg);
					handler.removeMessages(2);
				}
			}
		}
	};

	/**
	 * 自动密码登录
	 */
	private void dealAutoLogin(Message msg) {
		if (isDelayLogin) {
			final String username = (String) msg.obj;
			// The password is the one stored locally for the name carried by the message.
			String password = GeneraryUsing.getPasswordByUsername(context,username);

			// Without a network it gives up and sends the player to the manual login screen.
			if (!GeneraryUsing.isNetworkAvailable(context)) {
				this.dismiss();
				GeneraryUsing.showToast(context, "当前网络不可用,请检查网络设置");
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
				return;
			}
			
			waitTime.setText("正在自动登录中...");
			// The switch button is hidden once the request starts, so the player cannot switch
			// accounts during it.
			changeAccountLogin.setVisibility(View.GONE);
			callBack = new TwoHttpResultCallBack(context, username, password,this, type);
			FWOLog.w("--TWOSDK--TwoLoginDialog.dealAutoLogin", "autoLogin...");
			LoginService loginService = new LoginService(callBack);
			loginService.login(context, username, password, true);
		}
	}
/**
 * 第三方登录
 * 
 * @param msg
 */
	private void getUserInfo(Message msg) {
		if (!isDelayLogin) {
			return;
		}
		waitTime.setText("正在自动登录中...");
		changeAccountLogin.setVisibility(View.GONE);
		// This callback is built without a name or password; the user-info response handed to it
		// later supplies the account.
		callBack = new TwoHttpResultCallBack(context, this, type);
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("authcookie", TwoGameApi.iQiyiAuthCookie);
		params.put("business", "1");
		params.put("agenttype", TwoGameApi.iQiyiAgentType);
		
		
		// The request carries the stored auth cookie and agent type. The callback handles success,
		// and failure is reported to both the callback and the platform listener.
		client.post(TwoGameApi.iQiyiUserInfo, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				
				callBack.dealUserInfoResult(content);
			}

			@Override
			public void onFailure(Throwable error) {
				if(TwoConfigManager.isDebug){
					Log.i("LOGIN","登录失败");
				}
				// 登陆失败
				if (callBack != null) {
					callBack.dealRequestError("登录失败");
				}
				// The platform listener gets a login result of 0 with no user.
				TwoPlatform.getInstance().getListener().loginResult(0, null);
			}
			
		});
	}
}
