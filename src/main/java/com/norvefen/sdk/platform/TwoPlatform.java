/*
 * Serves as the static entry point a game calls into the SDK. initTwoPlatform checks the game id
 * and SOAP credentials, copies them into static fields of TwoUserManager and TwoMobileStatus,
 * marks the SDK as initialised in TwoConfigManager, and starts a repeating SOAP login that keeps
 * two_sessionid current. Most other methods pass straight through to TwoUserManager,
 * TwoPaymetManager, TwoAdManager, TwoUpdateManager or TwofloatView, which read that shared static
 * configuration, so initialisation must come first; the shown managers return 9 otherwise. The
 * instance reached through getInstance keeps no state of its own, and the Context stored at
 * initialisation is reused by setRoleIdAndServerId.
 */
package com.norvefen.sdk.platform;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import com.norvefen.sdk.http.AsyncHttpClient;
import com.norvefen.sdk.http.AsyncHttpResponseHandler;
import com.norvefen.sdk.listener.TwoPlatformListener;
import com.norvefen.sdk.listener.UpdateAppCallBackListener;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGameApi;
import com.norvefen.sdk.services.TwoMobileStatus;
import com.norvefen.sdk.services.TwoNewAppVersionInfo;
import com.norvefen.sdk.services.TwoUser;
import com.norvefen.sdk.util.FWOLog;
import com.norvefen.sdk.widget.TwofloatView;

import org.apache.http.entity.StringEntity;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 调用2sdk的接口类
 */
public class TwoPlatform {
	private static final String TAG = TwoPlatform.class.getSimpleName();
	
	/**
	 * Holds the session id taken from the latest SOAP login reply that matched; it stays empty
	 * until the first match and keeps its previous value when a reply doesn't match.
	 */
	public static String two_sessionid = "";
	
	public static String v_sessionid = "2";
	
	/** 本地服务端获取sessionid的时间间隔 */
	public static int two_sessionid_delayms = 8 * 60 * 60 * 1000;
	
	/**
	 * Single instance, created on first use by getInstance.
	 */
	private static TwoPlatform platform;

	/**
	 * Context from the last successful init call, used later by setRoleIdAndServerId; it is null
	 * until initTwoPlatform or initTwoPlatformFB gets past validation.
	 */
	private static Context context;
	
	/** SDK版本号 */
	private static final String SDKVERSION = "v2.0.0";

	/**
	 * Private so that instances are obtained only through getInstance.
	 */
	private TwoPlatform() {
		
	}

	/**
	 * 获取TwoPlatform
	 * 
	 * @return
	 */
	public static TwoPlatform getInstance() {
		synchronized (new Object()) {
			// Creates the instance on the first call only; every later call returns the same
			// object.
			if (platform == null) {
				platform = new TwoPlatform(); 
			}
		}
		return platform;
	}

	/**
	 * 是否debug模式
	 * 
	 * @param debug
	 */
	public static void setDebug(boolean debug) {
		// TwoUpdateManager and TwoUserManager check this flag before writing their extra Log.i
		// lines.
		TwoConfigManager.isDebug = debug;
	}
	
	/**
	 * 是否开启浮动窗
	 * 
	 * @param isShow
	 */
	public static void isShowfloatwin(boolean isShow){
		TwoConfigManager.isShowfloat = isShow;
	}

	/**
	 * 
	 * 初始化2sdk信息。
	 * 
	 * @param context
	 * @param gameid 游戏ID
	 * @param soapUser web端api用户名
	 * @param soapPwd web端api密码
	 */
	public static int initTwoPlatform(Context context, String gameid, String soapUser, String soapPwd) {
		
		// Checks run in the order gameid, soapUser, soapPwd, and the first failure returns its
		// code (7, 20 or 21) before any static field is written, so a rejected call leaves earlier
		// configuration as it was. Only the password is masked in this log.
		FWOLog.i("--TWOSDK--TwoPlatform.initTwoPlatform", "gameid: "+gameid+"  soapUser: "+soapUser+"  soapPwd: ***");
		
		/*資訊驗證*/
		if(gameid == null || gameid.length() == 0) {
			/*参数不合法 - 传入的gameId为空*/
			FWOLog.e("--TWOSDK--TwoPlatform.initTwoPlatform", "传入的gameId为空！");
			return 7;
		}
		if(soapUser == null || soapUser.length() == 0) {
			/*参数不合法 - 传入的soapuser为空*/
			FWOLog.e("--TWOSDK--TwoPlatform.initTwoPlatform", "传入的soapuser为空！");
			return 20;
		}
		if(soapPwd == null || soapPwd.length() == 0) {
			/*参数不合法 - 传入的soappwd为空*/
			FWOLog.e("--TWOSDK--TwoPlatform.initTwoPlatform", "传入的soappwd为空！");
			return 21;
		}
		
		/*配置信息添加*/
		TwoPlatform.context = context;
		// TwoUserManager.TwoLogin compares GAME_ID against the fast-login game list, and the
		// session-refresh runnable reads soapUser and soapPwd each time it builds a request.
		TwoUserManager.GAME_ID = gameid;
		TwoMobileStatus.soapUser = soapUser;
		TwoMobileStatus.soapPwd = soapPwd;
		// Sets the flag that TwoConfigManager.isInitSDK reports, which every guarded manager
		// method checks before doing anything.
		TwoConfigManager.setInitSDK(context, true);
		
		// Each successful call starts one more independent refresh loop, because initTwoSessionid
		// creates a new Handler and Runnable every time it runs.
		FWOLog.w("--TWOSDK--TwoPlatform.initTwoPlatform", "initTwoPlatform Complete");
		
		/*执行获取sessionid的操作*/
		initTwoSessionid(two_sessionid_delayms);
		/*初始化 结束*/
		return 10;
	}
	
	/**
	 * Runs the same validation, configuration and session refresh as initTwoPlatform and returns
	 * the same codes; it even logs under the same tags, so its log lines look identical.
	 */
	public static int initTwoPlatformFB(Context context, String gameid, String soapUser, String soapPwd) {
		
		FWOLog.i("--TWOSDK--TwoPlatform.initTwoPlatform", "gameid: "+gameid+"  soapUser: "+soapUser+"  soapPwd: ***");
		
		/*資訊驗證*/
		if(gameid == null || gameid.length() == 0) {
			/*参数不合法 - 传入的gameId为空*/
			FWOLog.e("--TWOSDK--TwoPlatform.initTwoPlatform", "传入的gameId为空！");
			return 7;
		}
		if(soapUser == null || soapUser.length() == 0) {
			/*参数不合法 - 传入的soapuser为空*/
			FWOLog.e("--TWOSDK--TwoPlatform.initTwoPlatform", "传入的soapuser为空！");
			return 20;
		}
		if(soapPwd == null || soapPwd.length() == 0) {
			/*参数不合法 - 传入的soappwd为空*/
			FWOLog.e("--TWOSDK--TwoPlatform.initTwoPlatform", "传入的soappwd为空！");
			return 21;
		}
		
		/*配置信息添加*/
		TwoPlatform.context = context;
		TwoUserManager.GAME_ID = gameid;
		TwoMobileStatus.soapUser = soapUser;
		TwoMobileStatus.soapPwd = soapPwd;
		TwoConfigManager.setInitSDK(context, true);
		
		FWOLog.w("--TWOSDK--TwoPlatform.initTwoPlatform", "initTwoPlatform Complete");
		
		/*执行获取sessionid的操作*/
		initTwoSessionid(two_sessionid_delayms);
		/*初始化 结束*/
		return 10;
	}
	
	/**
	 * 显示Two浮动窗。
	 * 
	 * @param context
	 * @param listener 
	 */
	public static void showFloatWindow(Context context, TwoPlatformListener listener){
		// Writes the same shared listener slot that the login, logout, account-switch and
		// account-centre methods also write, then builds the floating view.
		TwoConfigManager.setListener(listener);
		TwofloatView.creatFloatView(context);
	}
	
	/**
	 * 隐藏Two浮动窗
	 * 
	 * @param context
	 */
	public static void dismissFloatWindow(Context context){
		// Handles at most one window per call: the first non-null of bigWindow, bigWindowb,
		// emailWindow and btn_floatView, in that order.
		if(TwofloatView.wm != null ){
			if(TwofloatView.bigWindow != null){
				TwofloatView.removeBigWindow(context);
			}else if(TwofloatView.bigWindowb != null){
				TwofloatView.removeBigWindowb(context);
			}else if(TwofloatView.emailWindow != null){
				TwofloatView.removeEmailWindow(context);
			}else if(TwofloatView.btn_floatView != null) {
				TwofloatView.wm.removeView(TwofloatView.btn_floatView);
			}
		}else{
			// When no WindowManager has been fetched yet, it is taken from the given context first
			// and then the same priority chain runs.
			TwofloatView.wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if(TwofloatView.bigWindow != null){
				TwofloatView.removeBigWindow(context);
			}else if(TwofloatView.bigWindowb != null){
				TwofloatView.removeBigWindowb(context);
			}else if(TwofloatView.emailWindow != null){
				TwofloatView.removeEmailWindow(context);
			}else if(TwofloatView.btn_floatView != null){
				TwofloatView.wm.removeView(TwofloatView.btn_floatView);
			}
		}
	}
	
	/**
	 * 
	 * 设置游戏是否开放游客登陆
	 * 
	 * @param open
	 */
	public static void openGuest(boolean open) {
		TwoUserManager.setOPENGUEST(open);
	}
	
	/**
	 * 用户启动游戏后调用startGame方法
	 * @param activity
	 */
	public static int startGame(Context activity) {
		// Forwards to TwoAdManager and returns its result unchanged, as createRole and enterGame
		// do.
		return TwoAdManager.startGame(activity);
	}
	
	/**
	 * 用户角色创建时调用createRole方法
	 * @param activity
	 * @param serverId
	 */
	public static int createRole(Context activity, String serverId) {
		
		return TwoAdManager.createRole(activity, serverId);
	}
	
	/**
	 * 用户进入游戏后调用enterGame方法
	 * @param activity
	 * @param serverId
	 */
	public static int enterGame(Context activity, String serverId) {
		return TwoAdManager.enterGame(activity, serverId);
	}
	
	/**
	 * 
	 * 获取2sdk版本號
	 * 
	 * @return
	 */
	public static String getSDKVersion() {
		return TwoPlatform.SDKVERSION;
	}
	
	/**
	 * 检查更新，不建议使用
	 * @param activity
	 * @param callBackListener
	 * @return
	 */
	@Deprecated
	public static int updateAppVersionCheck(Context activity,
			UpdateAppCallBackListener<TwoNewAppVersionInfo> callBackListener) {
		// Once updateAppVersion has started an update, this returns 10 straight away without
		// running a check.
		return TwoUpdateManager.updateAppVersionCheck(activity,
				callBackListener);
	}
	
	/**
	 * 更新方法，必须调用
	 * @param activity
	 * @param callBackListener
	 * @return
	 */
	public static int updateAppVersion(Context activity, UpdateAppCallBackListener<Integer> callBackListener) {
		/* 未传入回调时使用空回调 */
		if (callBackListener == null)
			callBackListener = new UpdateAppCallBackListener<Integer>() {				
				@Override
				public void asynCallBack(int requestCode, Integer result) {
				}
			};
		// TwoUpdateManager passes the listener on unchanged, so swapping null for an empty
		// callback means this path never hands UpdateAppService a null callback.
		return TwoUpdateManager.updateAppVersion(activity, callBackListener);
	}
	
	/**
	 * 设置是否延迟登录
	 * @param isDelayLogin
	 * @return
	 */
	@Deprecated
	public int setDelayLogin(boolean isDelayLogin) {
		// Keeps the stored delay time and changes only the flag; it returns 9 when the SDK isn't
		// initialised.
		return TwoUserManager.setDelayLogin(isDelayLogin);
	}
	
	/**
	 * 设置是否延迟登录及延迟时间
	 * @param isDelayLogin
	 * @param timeInMilis
	 * @return
	 */
	public int setDelayLogin(boolean isDelayLogin, int timeInMilis) {
		// The time is stored unchanged as TwoUserManager.delayTime, and it is stored even when the
		// SDK isn't initialised and 9 comes back.
		return TwoUserManager.setDelayLogin(isDelayLogin, timeInMilis);
	}
	
	/**
	 * 设置是否显示自动登录界面
	 * @param isShow
	 */
	public void setShowSwitchAccount(boolean isShow) {
		// Stores the flag that TwoUserManager.getShowAutoLoginView returns; no init check is made.
		TwoUserManager.setShowAutoLoginView(isShow);
	}
	
	/**
	 * 
	 * 启动登陆界面。
	 * 
	 * @param context
	 * @param listener
	 * @return
	 */
	public int TwoLogin(Context context, TwoPlatformListener listener) {
		// The login flow and its return codes are TwoUserManager's; this instance adds nothing.
		return TwoUserManager.TwoLogin(context, listener);
	}

	/** 
	 * 执行游客登陆
	 * 
	 * @param context 
	 */
	public int TwoGeustLogin(Context context, TwoPlatformListener listener) {
		return TwoUserManager.TwoGeustLogin(context, listener);
	}

	/**
	 * 退出登录
	 */
	public int TwoLogout(TwoPlatformListener listener) {
		return TwoUserManager.TwoLogout(listener);
	}

	/**
	 * 启动账户中心
	 * @param activity
	 * @param accountCenter
	 * @return
	 */
	public int TwoAccountCenter(Context activity,
			String roleId, String serverId, TwoPlatformListener accountCenter) {
		return TwoUserManager.TwoAccountCenter(activity, roleId, serverId, accountCenter);
	}
	
	/**
	 * 启动账户中心
	 * @param activity
	 * @param accountCenter
	 * @return
	 */
	public int TwoAccountCenter(Context activity, TwoPlatformListener accountCenter) {
		return TwoUserManager.TwoAccountCenter(activity, accountCenter);
	}
	
	/**
	 * 设置账户中心购买处是否隐藏
	 * @param isHidden
	 * @return
	 */
	public int setPruchaseIsHiddenInAccountCenter(boolean isHidden) {
		return TwoUserManager.setPruchaseIsHiddenInAccountCenter(isHidden);
	}
	
	/**
	 * 设置RoleId以及ServerId
	 * @param roleId
	 * @param serverId
	 * @return
	 */
	public int setRoleIdAndServerId(String roleId, String serverId) {
		// Passes the Context saved by the init methods, which is still null if neither has run.
		return 	TwoConfigManager.setRoleIdAndServerId(context, roleId, serverId);
	}

	/**
	 * web支付
	 * @param context 上下文
	 * @param gameName 游戏名
	 * @param uid 用户Id
	 * @param serverId 服务器Id
	 * @param roleId 角色Id
	 * @param qudao 渠道
	 * @param money 金额
	 * @param unit 货币单位
	 * @param listener 支付回调接口
	 * @return 请求结果
	 */
	public int TwoPayment(Context context, String gameName, String uid, String serverId, 
			String roleId, Map<String, Integer> qudao, String money, String unit, TwoPlatformListener listener) {
		return TwoPaymetManager.TwoPayment(context, gameName, uid, serverId, roleId, qudao, money, unit, listener);
	}

	/**
	 * web支付
	 * @param context android上下文
	 * @param money 金额
	 * @param roleId 角色Id
	 * @param serverId 服务器Id
	 * @param userData 游戏自定义数据
	 * @param listener 支付结果回调接口
	 * @return
	 */
	public int TwoPayment(Context context, int money, String roleId, String serverId, 
			String userData, TwoPlatformListener listener) {
		return TwoPaymetManager.TwoPayment(context, money, roleId, serverId, userData, listener);
	}
	
	/**
	 * 设置服务器是否为开发服
	 * @param isDevServerId
	 */
	public static void setIsDevServerId(boolean isDevServerId) {
		TwoConfigManager.setDev(isDevServerId);
	}
	
	/**
	 * 切换新的游戏账号
	 * @param context
	 * @return
	 */
	public int TwoChangeAccount(Context context, TwoPlatformListener listener) {
		return TwoUserManager.TwoChangeAccount(context, listener);
	}
	
	public TwoUser getLoginUser() {
		return LoginService.getUser();
	}
	
	public boolean isLogin() {
		return LoginService.isLogin();
	}
	
	public TwoPlatformListener getListener() {
		return TwoConfigManager.getListener();
	}

	public void setListener(TwoPlatformListener listener) {
		TwoConfigManager.setListener(listener);
	}

	/** 转义XML特殊字符 */
	private static String escapeXml(String value) {
		// TextUtils.htmlEncode turns <, >, &, ' and " into entities, so the credentials cannot
		// break the envelope's markup; null is returned as null.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	/**
	 * 
	 * 初始化two_sessionid以及定时重新拉取sessionid
	 * 
	 * @param delayms
	 */
	private static void initTwoSessionid(final int delayms) {
		FWOLog.i("--TWOSDK--TwoPlatform.init TwoSessionid", "delayms: "+delayms);
		
		// new Handler() binds to the Looper of the calling thread, so the init methods must run on
		// a thread that has one, normally the main thread; the first run and every repeat execute
		// on that thread.
		final Handler handler = new Handler();
		
		// Each run builds the login request, sends it asynchronously, then schedules itself again
		// after delayms.
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				/*程序开始*/
				StringBuffer soapStrBuffer = new StringBuffer();
				// The username and apiKey are read from TwoMobileStatus on every run, so
				// credentials changed after init are sent on the next refresh.
				soapStrBuffer.append("<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:Magento\">");
				soapStrBuffer.append("<soapenv:Header/>");
				soapStrBuffer.append("<soapenv:Body>");
				soapStrBuffer.append("<urn:login soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
				soapStrBuffer.append("<username xsi:type=\"xsd:string\">"+escapeXml(TwoMobileStatus.soapUser)+"</username>");
				soapStrBuffer.append("<apiKey xsi:type=\"xsd:string\">"+escapeXml(TwoMobileStatus.soapPwd)+"</apiKey>");
				soapStrBuffer.append("</urn:login>");
				soapStrBuffer.append("</soapenv:Body>");
				soapStrBuffer.append("</soapenv:Envelope>");
				
				
				AsyncHttpClient httpClient = new AsyncHttpClient();
				String url = TwoGameApi.SOAPURL;
				
				String soapString = soapStrBuffer.toString();
				StringEntity entity = null;
				try {
					// Encodes the body as UTF-8 to match the charset declared in contentType.
					entity = new StringEntity(soapString, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				String contentType = "text/xml;charset=UTF-8";
				
				FWOLog.i("--TWoSDK--TwoPlatform.init TwoSessionid", "getSessionidUrl: "+TwoGameApi.SOAPURL);
				// Only onSuccess is overridden, so a request that fails leaves two_sessionid
				// unchanged until a later run succeeds.
				httpClient.post(null, url, entity, contentType, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						/* 标签匹配的正则表达式 */
						final String REGEX = "(<loginReturn xsi:type=\"xsd:string\">)([^<]+?)(</)";
						// Group 2 takes the text after the loginReturn opening tag up to the next
						// '<'. For example, <loginReturn
						// xsi:type="xsd:string">abc123</loginReturn> gives abc123. The opening tag
						// must carry exactly this xsi:type attribute or nothing matches.
						Pattern p = Pattern.compile(REGEX);
						Matcher m = p.matcher(content);
						// Only the first match in the reply is used.
						if (m.find()) {
							TwoPlatform.two_sessionid = m.group(2);
							FWOLog.i("--TWoSDK--TwoPlatform.init TwoSessionid", "getSessionid: "+two_sessionid);
							System.out.println("----"+TwoPlatform.two_sessionid);
						}
						
						FWOLog.w("--TWoSDK--TwoPlatform.init TwoSessionid", "initTwoSessionid complete");
					}
				});
				
				
				// The next run is scheduled as soon as the request is sent, not when the reply
				// arrives. With the default 8*60*60*1000 = 28,800,000 ms, requests go out every
				// eight hours whatever the replies were; nothing in this class removes the
				// callback.
				handler.postDelayed(this, delayms);
			}
		};
		
		// The first run is posted without delay, so the first login request goes out as soon as
		// the Looper handles it, not after delayms.
		handler.post(runnable);
	}
}
