/*
 * Keeps account state shared across the SDK in static fields: guest permission, the delay-login
 * flag and time, the auto-login view flag, and the game, server and role ids. It also runs login,
 * guest login, logout, account switching and the account centre. Each of these action methods
 * first checks TwoConfigManager.isInitSDK and returns 9 when the SDK isn't initialised, then
 * stores the caller's listener in TwoConfigManager and hands off to LoginService,
 * TwoGuestSignInService or an Activity. A return of 10 means the request was started, not that it
 * finished.
 */
package com.norvefen.sdk.platform;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvefen.sdk.AccountCenterActivity;
import com.norvefen.sdk.LoginActivity;
import com.norvefen.sdk.exception.DataVerification;
import com.norvefen.sdk.exception.RoleIdException;
import com.norvefen.sdk.exception.ServerIdException;
import com.norvefen.sdk.listener.TwoPlatformListener;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGuestSignInService;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.util.GeneraryUsing;

import java.util.List;

/**
 * 账户核心功能类，封装了所有账户相关的API
 */
public class TwoUserManager {
	/** 设置是否支持游客登录 */
	private static boolean OPENGUEST = false;

	/**
	 * Passed to LoginService.autoLogin on both auto-login paths of TwoLogin.
	 */
	private static boolean isShowDelayLogin = true;

	private static boolean isShowAutoLoginView = true;

	/**
	 * Written only by setDelayLogin(boolean, int) and read through getDelayTime.
	 */
	private static int delayTime = 3;
	/**
	 * Replaced by the init methods in TwoPlatform; TwoLogin checks it against the fast-login game
	 * id list.
	 */
	public static String GAME_ID = "10002";
	/**
	 * TwoAccountCenter fills exactly one of SERVER_ID and DEV_SERVER_ID and empties the other,
	 * chosen by TwoConfigManager.verifyServerIdIsDev.
	 */
	public static String SERVER_ID = "";
	public static String DEV_SERVER_ID = "";
	public static String ROLE_ID = "";

	public static void setShowAutoLoginView(boolean isShowAutoLoginView) {
		TwoUserManager.isShowAutoLoginView = isShowAutoLoginView;
	}
	
	public static boolean getShowAutoLoginView(){
		return isShowAutoLoginView;
	}

	public static int getDelayTime() {
		return delayTime;
	}

	public static int setDelayLogin(boolean isDelayLogin, int timeInSecond) {
		// delayTime is assigned before the init check, so it changes even when 9 is returned.
		delayTime = timeInSecond;
		return setDelayLogin(isDelayLogin);
	}

	@SuppressWarnings("static-access")
	public static int setDelayLogin(boolean isDelayLogin) {
		if (!TwoConfigManager.isInitSDK()) {
			/* 没有初始化 */
			return 9;
		}
		if (TwoConfigManager.isDebug) {
			Log.i("two-sdk", "setDelayLogin " + isDelayLogin);
		}
		TwoUserManager.isShowDelayLogin = isDelayLogin;
		return 10;
	}

	/**
	 * 获取是否允许游客登陆的标志
	 * @return
	 */
	public static boolean getOPENGUEST() {
		return OPENGUEST;
	}

	/**
	 * 设置游戏是否开放游客登陆
	 * @param open
	 */
	public static void setOPENGUEST(boolean open) {
		OPENGUEST = open;
	}

	/**
	 * 
	 * 启动登陆界面。
	 * 
	 * @param context
	 * @param listener
	 */
	public static int TwoLogin(Context context, TwoPlatformListener listener) {
		if (!TwoConfigManager.isInitSDK()) {
			/* 没有初始化 */
			return 9;
		}

		// 设置登录监听器
		TwoConfigManager.setListener(listener);

		// A previous guest login takes priority over the auto-login and third-party settings:
		// guest sign-in runs again without reading them, and its return code is ignored, so
		// TwoLogin still returns 10.
		boolean lastlogin_guest = GeneraryUsing.getGuestFlag(context);

		if (lastlogin_guest) {
			FWOLog.w("--TWOSDK--TwoUserManager.TwoLogin",
					"lastlogin is guestLogin");

			TwoGeustLogin(context, listener);
		} else {
			FWOLog.w("--TWOSDK--TwoUserManager.TwoLogin",
					"lastlogin is NOT guestLogin");

			boolean isAutoLogin = GeneraryUsing.getIsAutoLogin(context);
			boolean isThirdLogin = GeneraryUsing.getIsThirdLogin(context);

			if (isThirdLogin) {
				// 第三方登录
				FWOLog.w("--TWOSDK--TwoUserManager.TwoLogin",
						"lastlogin is ThirdLogin");

				String loginType = GeneraryUsing.getLoginType(context);
				String loginCookie = GeneraryUsing.getCookie(context);
				String nickName = GeneraryUsing.getNickName(context);

				FWOLog.i("--TWOSDK--TwoUserManager.TwoLogin",
						"ThirdLogin...loginType: " + loginType
								+ "  loginCookie: ***"
								+ "  nickName: " + nickName);

				// Third-party auto-login needs the auto-login flag plus a non-empty loginType and
				// cookie; if any is missing, LoginActivity opens instead.
				if (isAutoLogin && loginType != null && !"".equals(loginType)
						&& loginCookie != null && !"".equals(loginCookie)) {
					// 自动登录
					FWOLog.w("--TWOSDK--TwoUserManager.TwoLogin",
							"ThirdLogin...AutoLogin");

					LoginService lService = new LoginService();
					lService.autoLogin(context, loginType, loginCookie,
							nickName, isShowDelayLogin);
				} else {
					// 非自动登录，需要显示登录界面
					FWOLog.w("--TWOSDK--TwoUserManager.TwoLogin",
							"ThirdLogin...NOT AutoLogin, startActivity LoginActivity");

					// No new-task flag is added to the Intent, so context is expected to be an
					// Activity here and at the other LoginActivity launch below.
					Intent i = new Intent(context, LoginActivity.class);
					context.startActivity(i);
				}

			} else {
				// 没有最近登录的用户时，取缓存的用户名；本游戏id不在快速登录列表中时走快速登录
				FWOLog.w("--TWOSDK--TwoUserManager.TwoLogin",
						"lastlogin is NOT ThirdLogin");

				boolean isFastLogin = false;
				String lastlogin_user = GeneraryUsing.getLastLoginUser(context);
				// Fast login is considered only when no last-login user is stored. The cached
				// LastLoginName is used instead, and isFastLogin becomes true when the list exists
				// and lacks GAME_ID. For example, a list of [10001] with GAME_ID 10002 gives true;
				// a null list, or one containing 10002, gives false.
				if (lastlogin_user == null || "".equals(lastlogin_user)) {
					lastlogin_user = GeneraryUsing.getCacheDataByKey(context,
							"LastLoginName");
					List<String> fastLoginGameids = GeneraryUsing
							.getFastLoginGameId(context);

					FWOLog.i("--TWOSDK--TwoUserManager.TwoLogin",
							"NOT ThirdLogin...fastLoginGameids: "
									+ fastLoginGameids);

					if (fastLoginGameids != null && !fastLoginGameids.contains(GAME_ID)) {
						isFastLogin = true;
					} else {
						FWOLog.e("--TWOSDK--TwoUserManager.TwoLogin",
								"fastLoginGameids:=" + fastLoginGameids);
					}
				}

				FWOLog.i("--TWOSDK--TwoUserManager.TwoLogin",
						"NOT ThirdLogin...isFastLogin: " + isFastLogin);

				// If the fallback name is also empty, or auto-login is off, LoginActivity opens
				// instead.
				if (isAutoLogin && lastlogin_user != null
						&& !"".equals(lastlogin_user)) {
					// 自动登录
					FWOLog.w("--TWOSDK--TwoUserManager.TwoLogin",
							"NOT ThirdLogin...AutoLogin");

					LoginService lService = new LoginService();
					lService.autoLogin(context, lastlogin_user,
							isShowDelayLogin, isFastLogin);
				} else {
					// 非自动登录，需要显示登录界面
					FWOLog.w("--TWOSDK--TwoUserManager.TwoLogin",
							"NOT ThirdLogin...startActivity LoginActivity");

					Intent i = new Intent(context, LoginActivity.class);
					context.startActivity(i);
				}
			}
		}

		return 10;
	}

	/** 
	 * 游客登陆
	 * 
	 * @param context 
	 */
	public static int TwoGeustLogin(Context context, TwoPlatformListener listener) {

		if (!TwoConfigManager.isInitSDK()) {
			/* 没有初始化 */
			return 9;
		}

		TwoConfigManager.setListener(listener);

		// A new sign-in service is created on every call, so no state is carried over from one
		// guest login to the next.
		TwoGuestSignInService twoGuestSignInService = new TwoGuestSignInService(
				context);
		twoGuestSignInService.SignIn();

		return 10;

	}

	/**
	 * 退出登录
	 */
	public static int TwoLogout(TwoPlatformListener listener) {
		if (!TwoConfigManager.isInitSDK()) {
			/* 没有初始化 */
			return 9;
		}
		if (TwoConfigManager.isDebug) {
			Log.i("two-sdk", "twoLogout");
		}
		// Returns 0 when no one is logged in, before the listener is replaced.
		if (!LoginService.isLogin()) {
			return 0;
		}
		TwoConfigManager.setListener(listener);

		LoginService lService = new LoginService();
		lService.logout(null);
		return 10;
	}

	/**
	 * 启动账户中心
	 * @param activity
	 * @param roleId
	 * @param serverId
	 * @param listener
	 * @return
	 */
	public static int TwoAccountCenter(
			Context activity,
			String roleId,
			String serverId,
			TwoPlatformListener listener) {
		if (!TwoConfigManager.isInitSDK()) {
			/* 没有初始化 */
			return 9;
		}
		if (TwoConfigManager.isDebug) {
			Log.i("two-sdk", "TwoAccountCenter");
		}
		TwoConfigManager.setListener(listener);
		try {
			// The role id is checked and stored before the server id is checked. A bad server id
			// therefore returns 4 with ROLE_ID already updated, while a bad role id returns 5 and
			// leaves every id as it was.
			DataVerification.verifyRoleId(roleId);
			ROLE_ID = roleId;
			if(TwoConfigManager.verifyServerIdIsDev(activity)){
				SERVER_ID = "";
				DEV_SERVER_ID = DataVerification.verifyServerId(serverId);
			}else{
				DEV_SERVER_ID = "";
				SERVER_ID = DataVerification.verifyServerId(serverId);
			}
			// This variant shows the purchase entry. The return value is ignored because the init
			// check has already passed.
			setPruchaseIsHiddenInAccountCenter(false);
			Intent i = new Intent(activity, AccountCenterActivity.class);
			activity.startActivity(i);
		} catch (RoleIdException e) {
			e.printStackTrace();
			return 5;
		} catch (ServerIdException e) {
			e.printStackTrace();
			return 4;
		}
		return 10;
	}
	
	public static int TwoAccountCenter(
			Context activity,
			TwoPlatformListener listener) {
		if (!TwoConfigManager.isInitSDK()) {
			/* 没有初始化 */
			return 9;
		}
		if (TwoConfigManager.isDebug) {
			Log.i("two-sdk", "TwoAccountCenter");
		}
		TwoConfigManager.setListener(listener);
		// Hides the purchase entry and sets no ids, so ROLE_ID and the server ids keep whatever an
		// earlier call stored.
		setPruchaseIsHiddenInAccountCenter(true);
		Intent i = new Intent(activity, AccountCenterActivity.class);
		activity.startActivity(i);
		return 10;
	}
	
	/**
	 * 设置账户中心购买入口是否隐藏
	 * @param isHidden
	 * @return
	 */
	public static int setPruchaseIsHiddenInAccountCenter(boolean isHidden) {
		if (!TwoConfigManager.isInitSDK()) {
			/* 没有初始化 */
			return 9;
		}
		if (TwoConfigManager.isDebug) {
			Log.i("two-sdk", "setPruchaseIsHiddenInAccountCenter " + isHidden);
		}
		// Stored on TwoPaymetManager so that the account centre opened afterwards picks it up.
		TwoPaymetManager.isHiddenPruchase = isHidden;
		return 10;
	}

	/** 切换帐号 */
	public static int TwoChangeAccount(Context context, TwoPlatformListener listener) {
		if (!TwoConfigManager.isInitSDK()) {
			/* 没有初始化 */
			return 9;
		}
		if (TwoConfigManager.isDebug) {
			Log.i("two-sdk", "TwoChangeAccount");
		}
		// Returns 0 when no one is logged in, leaving the listener and the auto-login setting
		// untouched.
		if (!LoginService.isLogin()) {
			return 0;
		}
		
		// Auto-login is turned off before logout, so a later TwoLogin that doesn't take the guest
		// path opens LoginActivity rather than signing the previous account back in automatically.
		TwoConfigManager.setListener(listener);
		/* 关闭自动登录 */
		GeneraryUsing.setIsAutoLogin(context, false);
		
		LoginService lService = new LoginService();
		lService.logout(context);
		
		return 10;
	}
}
