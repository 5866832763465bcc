/*
 * Drives account login for the SDK. It builds a SOAP envelope holding the session id, the
 * credentials or a token, and the game id, then posts it as UTF-8 XML to TwoGameApi.SOAPLOGINURL
 * and hands the raw reply to the shared TwoHttpResultCallBack. Login state lives in static fields:
 * the current user and the isLogin flag, which setLoginUserInfo fills and logout clears. The
 * callback is static too, so whichever instance was last built with a callback receives the
 * results of every instance's requests. The autoLogin overloads first pick a login type, then show
 * a login dialog, log in at once with stored credentials, or open LoginActivity.
 */
package com.norvefen.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.norvefen.sdk.AccountCenterActivity;
import com.norvefen.sdk.LoginActivity;
import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.listener.TwoHttpResultCallBack;
import com.norvefen.sdk.platform.TwoConfigManager;
import com.norvefen.sdk.platform.TwoPlatform;
import com.norvefen.sdk.platform.TwoUserManager;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.util.GeneraryUsing;
import com.norvefen.sdk.util.TwoResourcesUtil;
import com.norvefen.sdk.widget.TwoLoginDialog;
import com.norvefen.sdk.widget.TwoProgressDialog;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class LoginService {
	/**
	 * Static, so the constructor that takes a callback replaces it for every instance. The
	 * no-argument constructor leaves whatever callback was set before, which may be null; the
	 * handlers then skip the callback.
	 */
	public static TwoHttpResultCallBack callBack;
	/**
	 * Public and static. setLoginUserInfo sets it to true and logout sets it to false; it is read
	 * through isLogin().
	 */
	public static boolean isLogin = false;
	private String userName;
	/**
	 * Holds one of the TwoHttpResultCallBack login-type constants chosen by an autoLogin overload.
	 * It is 0 until one of them runs.
	 */
	private int type = 0;

	/**
	 * The progress dialog for the request in flight. login and faceBookLogin create it, and their
	 * response handlers read this field to dismiss it.
	 */
	private TwoProgressDialog dialogtwo = null;

	public LoginService() {
	}

	public LoginService(TwoHttpResultCallBack callBack) {
		LoginService.callBack = callBack;
	}

	private static TwoUser user;

	/**
	 * Records the logged-in user and marks the session as logged in, in one step, so getUser and
	 * isLogin change together.
	 */
	public static void setLoginUserInfo(TwoUser loginUser) {
		LoginService.user = loginUser;
		LoginService.isLogin = true;
	}

	public static TwoUser getUser() {
		return user;
	}

	public static boolean isLogin() {
		return isLogin;
	}

	// escapes a value for use as XML text
	private static String escapeXml(String value) {
		// TextUtils.htmlEncode turns <, >, &, ' and " into entities, so a password such as a<b&c
		// is sent as a&lt;b&amp;c and the envelope stays well-formed. A null value stays null.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * 用户名密码登录
	 * 
	 * @param context
	 * @param username 用户名
	 * @param password 密码
	 * @param autoLogin true自动登录
	 */
	public void login(final Context context, final String username, final String password,final boolean autoLogin) {
		
		FWOLog.i("--TWOSDK--LoginService.login", "username: " + username + "  password: ***  autoLogin: " + autoLogin);
		
		// Both values must be non-null and non-empty. Otherwise no dialog is shown and no request
		// is made; only the callback, if one is set, receives an error.
		if (username != null && !"".equals(username) && password != null && !"".equals(password)) {

			// The user cannot cancel or touch away this dialog, so only the response handlers
			// below close it.
			dialogtwo = TwoProgressDialog.createDialog(context, "two_payment_progress_dialog");
			dialogtwo.setCanceledOnTouchOutside(false);
			dialogtwo.setCancelable(false);
			dialogtwo.setMessage("正在登录...");
			dialogtwo.show();

			AsyncHttpClient client = new AsyncHttpClient();
			String loginUrl = TwoGameApi.SOAPLOGINURL;
			FWOLog.i("--TWOSDK--LoginService.login",
					"loginUrl: " + loginUrl);
			// The envelope calls customerCustomersdklogin with an associative filter of key/value
			// items: email carries the username, followed by password and gameid. The session id
			// and game id go in without escaping.
			String xs = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:Magento\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">";
			xs += "<soapenv:Header/>";
			xs += "<soapenv:Body>";
			xs += "<urn:customerCustomersdklogin soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">";
			xs += "<sessionId xsi:type=\"xsd:string\">"
					+ TwoPlatform.two_sessionid + "</sessionId>";
			xs += "<filters xsi:type=\"urn:filters\">";
			xs += "<filter xsi:type=\"urn:associativeArray\" soapenc:arrayType=\"urn:associativeEntity[]\">";
			xs += "<item>";
			xs += "<key>email</key>";
			xs += "<value>" + escapeXml(username) + "</value>";
			xs += "</item>";
			xs += "<item>";
			xs += "<key>password</key>";
			xs += "<value>" + escapeXml(password) + "</value>";
			xs += "</item>";
			xs += "<item>";
			xs += "<key>gameid</key>";
			xs += "<value>" + TwoUserManager.GAME_ID + "</value>";
			xs += "</item>";
			xs += "</filter>";
			xs += "<complex_filter xsi:type=\"urn:complexFilterArray\" soapenc:arrayType=\"urn:complexFilter[]\"/>";
			xs += "</filters>";
			xs += "</urn:customerCustomersdklogin>";
			xs += "</soapenv:Body>";
			xs += "</soapenv:Envelope>";


			// If building the entity throws, the error is only printed and post receives a null
			// entity.
			HttpEntity entity = null;
			try {
				entity = new StringEntity(xs,"UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

			String contentType = "text/xml;charset=UTF-8"; 
			// The first argument is null, so no Context is tied to the request. Exactly one
			// handler method runs when the reply or an error arrives.
			client.post(null, loginUrl, entity, contentType,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);
							FWOLog.i("--TWOSDK--LoginService.login",
									"loginResult: " + result + ";;");
							try {
								// The raw reply text goes unparsed to the callback together with
								// autoLogin, and the callback decides what the result means.
								if (callBack != null) {
									dialogtwo.dismiss();
									callBack.dealLoginResult(result, autoLogin);
								}

							} catch (Exception e) {
								// Any exception thrown while handling the reply, including one
								// from dealLoginResult, lands here and is reported as a request
								// error.
								e.printStackTrace();
								if (callBack != null) {
									dialogtwo.dismiss();
									callBack.dealRequestError("登录请求异常");
								}
								
								// For automatic logins, the platform listener also receives
								// loginResult(0, null) on this failure path.
								if (autoLogin) {
									TwoPlatform.getInstance().getListener().loginResult(0, null);
								}
							}

						}

						@Override
						public void onFailure(Throwable t) {
							// Network or HTTP failure: the dialog is closed, then the callback is
							// told, and for automatic logins so is the platform listener.
							dialogtwo.dismiss();
							FWOLog.w("--TWOSDK--LoginService.login",
									"LoginError: " + t);
							if (callBack != null) {
								callBack.dealRequestError("登录失败");
							}
							if (autoLogin) {
								TwoPlatform.getInstance().getListener().loginResult(0, null);
							}
						}
					});

		} else {
			if (callBack != null) {
				callBack.dealRequestError("用户名或者密码为空");
			}
		}

	}

	/**
	 * 用户注销登录
	 * 
	 * @param context
	 */
	public void logout(final Context context) {
		// Clears the static login state before the listener is notified, so the listener already
		// sees isLogin() as false.
		isLogin = false;
		if (user != null) {
			user = null;
		}

		TwoPlatform.getInstance().getListener().logout();
		if (context != null) {
			// Overwrites the stored third-party login details with empty strings.
			GeneraryUsing.saveThirdLoginUser(context, "", "", "");
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			// Only an AccountCenterActivity is finished; any other Context is left as it is after
			// LoginActivity starts.
			if (context instanceof AccountCenterActivity) {
				Activity act = (Activity) context;
				act.finish();
			}
		}
	}
	/**
	 * 非第三方登录
	 * @param context 
	 * @param userName 上次登录成功的用户名
	 * @param isShowDelayLogin 是否显示自动登录框（自动登录时）
	 * @param isFastLogin true 快速登录
	 */
	public void autoLogin(final Context context, String userName,boolean isShowDelayLogin,boolean isFastLogin) {
		FWOLog.i("--TWOSDK--LoginService.autoLogin(NOT ThirdLogin)", "userName: " + userName + "  isShowDelayLogin: " + isShowDelayLogin + "  isFastLogin: " + isFastLogin);
		// Stored in instance fields. The type is FASTLOGIN or TWOLOGIN and is passed to the dialog
		// or callback below.
		this.userName = userName;
		if (isFastLogin) {
			type = TwoHttpResultCallBack.FASTLOGIN;
		}else{
			type = TwoHttpResultCallBack.TWOLOGIN;
		}
		// There are three outcomes. If isShowDelayLogin is false, LoginActivity opens. Otherwise
		// TwoUserManager.getShowAutoLoginView() chooses between a TwoLoginDialog that handles the
		// login and an immediate login with the stored password.
		if (isShowDelayLogin) {
			if (TwoUserManager.getShowAutoLoginView()) {
				FWOLog.w("--TWOSDK--LoginService.autoLogin(NOT ThirdLogin)", "ShowAutoLoginView TWOLoginDialog");

				FWOLog.i("--TWOSDK--LoginService.autoLogin(NOT ThirdLogin)", "set TWOLoginDialog => userName: " + userName + "  type: " + type);
				TwoLoginDialog loginDialog = new TwoLoginDialog(context, TwoResourcesUtil.getStyleId(context, "TwoProgressDialog"));
				loginDialog.setUserName(userName);
				loginDialog.setLoginType(type);
				loginDialog.show();
				
			}else{
				FWOLog.w("--TWOSDK--LoginService.autoLogin(NOT ThirdLogin)", "showDialog: two_payment_progress_dialog");
				TwoProgressDialog mDialog = TwoProgressDialog.createDialog(context,"two_payment_progress_dialog");
				mDialog.setMessage("正在登录");
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.setCancelable(false);
				mDialog.show();
				
				// The password is looked up from local storage by username. The progress dialog
				// created above goes to the new callback.
				String password = GeneraryUsing.getPasswordByUsername(context, userName);
				
				// Building this LoginService replaces the static callBack shared by all instances
				// with one bound to these credentials, this dialog and this type.
				LoginService loginService = new LoginService(new TwoHttpResultCallBack(context, userName, password, mDialog, type));
				
				// Passing true for autoLogin means failures are also reported to the platform
				// listener as loginResult(0, null).
				loginService.login(context, userName, password, true);
			}
		}else{
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * 第三方登录
	 * 
	 * @param context
	 * @param loginType
	 * @param loginCookie
	 * @param nickName
	 * @param isShowDelayLogin
	 */
	public void autoLogin(final Context context, String loginType, String loginCookie,String nickName, boolean isShowDelayLogin) {
		if(TwoConfigManager.isDebug){
			Log.i("twotwo-sdk", "autoLogin");
		}
		// For third-party logins, the nickname takes the place of the user name shown in the
		// dialog.
		userName = nickName;
		// Codes "1" to "4" map to BAIDULOGIN, SINALOGIN, RENRENLOGIN and TENGXUNLOGIN. Any other
		// code leaves type at its previous value, which is 0 on a fresh instance.
		if ("1".equals(loginType)) {
			this.type = TwoHttpResultCallBack.BAIDULOGIN;
		} else if ("2".equals(loginType)) {
			this.type = TwoHttpResultCallBack.SINALOGIN;
		} else if ("3".equals(loginType)) {
			this.type = TwoHttpResultCallBack.RENRENLOGIN;
		}else if ("4".equals(loginType)) {
			this.type = TwoHttpResultCallBack.TENGXUNLOGIN;
		}
		// The cookie is stored in a static TwoGameApi field before the branch, so it is set even
		// when LoginActivity opens instead of the dialog.
		TwoGameApi.iQiyiAuthCookie = loginCookie;
		if (isShowDelayLogin) {
			TwoLoginDialog loginDialog = new TwoLoginDialog(context,TwoResourcesUtil.getStyleId(context, "twoProgressDialog"));
			loginDialog.setUserName(userName);
			loginDialog.setLoginType(this.type);
			loginDialog.show();
		}else{
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		}
	}
	/**
	 * facebook登录
	 * 
	 * @param context
	 * @param token
	 * @param autoLogin
	 */
	public void faceBookLogin(Context context, String token, final boolean autoLogin) {
		FWOLog.i("--TWOSDK--LoginService.faceBookLogin", "token: ***  autoLogin: " + autoLogin);

	
		// Follows the same flow as login, but the envelope carries an fbtoken item instead of
		// email and password, and no empty-input check runs first.
		dialogtwo = TwoProgressDialog.createDialog(context, "two_payment_progress_dialog");
		dialogtwo.setCanceledOnTouchOutside(false);
		dialogtwo.setCancelable(false);
		dialogtwo.setMessage("正在登录...");
		dialogtwo.show();

		AsyncHttpClient client = new AsyncHttpClient();
		String loginUrl = TwoGameApi.SOAPLOGINURL;
		FWOLog.i("--TWOSDK--LoginService.faceBookLogin",
				"loginUrl: " + loginUrl);
		String xs = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:Magento\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">";
		xs += "<soapenv:Header/>";
		xs += "<soapenv:Body>";
		xs += "<urn:customerCustomersdklogin soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">";
		xs += "<sessionId xsi:type=\"xsd:string\">"
				+ TwoPlatform.two_sessionid + "</sessionId>";
		xs += "<filters xsi:type=\"urn:filters\">";
		xs += "<filter xsi:type=\"urn:associativeArray\" soapenc:arrayType=\"urn:associativeEntity[]\">";
		xs += "<item>";
		xs += "<key>fbtoken</key>";
		xs += "<value>" + escapeXml(token) + "</value>";
		xs += "</item>";
		xs += "<item>";
		xs += "<key>gameid</key>";
		xs += "<value>" + TwoUserManager.GAME_ID + "</value>";
		xs += "</item>";
		xs += "</filter>";
		xs += "<complex_filter xsi:type=\"urn:complexFilterArray\" soapenc:arrayType=\"urn:complexFilter[]\"/>";
		xs += "</filters>";
		xs += "</urn:customerCustomersdklogin>";
		xs += "</soapenv:Body>";
		xs += "</soapenv:Envelope>";

		HttpEntity entity = null;
		try {
			entity = new StringEntity(xs, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String contentType = "text/xml;charset=UTF-8";

		client.post(null, loginUrl, entity, contentType,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						FWOLog.i("--TWOSDK--LoginService.faceBookLogin",
								"loginResult: " + result);
						try {

							// Prints the raw reply to standard output. If the reply is null,
							// toString throws, and the catch below reports it as a request error.
							System.out.println("json=>" + result.toString());

							if (callBack != null) {
								System.out.println("json=>----");
								dialogtwo.dismiss();
								callBack.dealLoginResult(result, autoLogin);
							}

						} catch (Exception e) {
							e.printStackTrace();
							if (callBack != null) {
								dialogtwo.dismiss();
								callBack.dealRequestError("登录请求异常");
							}
							if (autoLogin) {
								TwoPlatform.getInstance().getListener().loginResult(0, null);
							}
						}

					}

					@Override
					public void onFailure(Throwable t) {
						dialogtwo.dismiss();
						FWOLog.w("--TWOSDK--LoginService.faceBookLogin",
								"LoginError: " + t);
						if (callBack != null) {
							callBack.dealRequestError("登录失败");
						}
						if (autoLogin) {
							TwoPlatform.getInstance().getListener().loginResult(0, null);
						}
					}
				});

	}

}
