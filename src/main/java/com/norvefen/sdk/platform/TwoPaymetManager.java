/*
 * Opens the SDK's recharge screen and manages the recharge-channel configuration, all through
 * static state shared between calls. Both TwoPayment overloads check that the SDK is initialised,
 * register the listener, and send guest users to account binding. They then validate the role and
 * server IDs into TwoUserManager and start ChargeCenterActivity when a user is logged in,
 * reporting the outcome as an int code. loadingPaymentType builds the channel JSON in code, copies
 * its status and limits into the static fields, saves the QUDAO array to SharedPreferences and
 * posts PAYMENT_CONFIG to a handler; getPaymentConfig reads that saved array back. The rate and
 * unit fields must be set before loadingPaymentType runs, because their current values are pasted
 * into the JSON text as it is built.
 */
package com.norvefen.sdk.platform;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.norvefen.sdk.BindAccountActivity;
import com.norvefen.sdk.ChargeCenterActivity;
import com.norvefen.sdk.exception.DataVerification;
import com.norvefen.sdk.exception.PaymentMoneyException;
import com.norvefen.sdk.exception.RoleIdException;
import com.norvefen.sdk.exception.ServerIdException;
import com.norvefen.sdk.listener.TwoPlatformListener;
import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.TwoGuestSignInService;
import com.norvefen.sdk.util.GeneraryUsing;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: TwoPaymetManager
 * @Description: 支付管理类 用于接入支付
 */
public class TwoPaymetManager {

	/**
	 * 充值方式常量
	 */
	//当前支付状态
	public static int PAYMENT_STATUS = 0;
	//初始化
	public static final int PAYMENT_STATUS_INIT = 0;
	//开放支付
	public static final int PAYMENT_STATUS_OPEN = 1;
	//关闭支付
	public static final int PAYMENT_STATUS_CLOSE = 2;
	//等待请求支付
	public static final int PAYMENT_STATUS_WATTING = 3;
	
	/**
	 * Declared as double but overwritten with getInt in loadingPaymentType, so after a load it
	 * holds a whole number: "MIN_MONEY":"1" gives 1.0.
	 */
	public static double PAYMENT_MIN_MONEY = 0.1;//最小充值金额。在查询完充值状态后，可动态修改。
	public static int PAYMENT_MAX_MONEY = 99999;
	public static int PAYMENT_DEFAULT_MONEY = 0;
	/**
	 * Holds the QUDAO array as JSON text; stays empty until loadingPaymentType or getPaymentConfig
	 * fills it.
	 */
	private static String paymentConfig = "";
	
	/**
	 * Each channel name constant is paired with an _ID string; the IDs mix numeric codes and text
	 * codes, so all are kept as strings.
	 */
	public static final String ALIPAYSECURE = "ALIPAYSECURE";//新支付宝支付平台常量
	public static final String ALIPAYSECURE_ID = "5604";//新支付宝支付平台常量
	
	public static final String ALIPAYWAP = "ALIPAYWAP";//老支付宝支付平台常量
	public static final String ALIPAYWAP_ID = "5603";//老支付宝支付平台常量
	
	public static final String TENPAYWAP = "TENPAYWAP";//财付通支付平台常量
	public static final String TENPAYWAP_ID = "5652";//财付通支付平台常量
	
	public static final String YDCZKHT = "YDCZKHT";//移动充值卡充值
	public static final String YDCZKHT_ID = "5255";//移动充值卡充值
	
	public static final String LTCZKHT = "LTCZKHT";//联通充值卡
	public static final String LTCZKHT_ID = "5256";//联通充值卡
	
	public static final String TWOZHUANDIAN = "TWOZHUANDIAN";//转点
	public static final String TWOZHUANDIAN_ID = "fun_point";//转点
	
	public static final String MYCARDKM = "MYCARDKM";
	public static final String MYCARDKM_ID = "mycard_ingame";

	public static final String BYPAY = "BYPAY";
	public static final String BYPAY_ID = "5951";

	public static final String MO9 = "MO9";
	public static final String MO9_ID = "5952";

	//充值方式配置加载完成后发送给Handler的消息
	public static final int PAYMENT_CONFIG = 50;
	
	public static String OUTpay = "";
	/**
	 * 充值额度转换比例代号
	 */
	public static String USD_BI_PER = "";
	/**
	 *  充值额度转换比例代号
	 */
	public static String MYCARD_BI_PER = "";
	/**
	 *  充值额度转换比例代号
	 */
	public static String MOL_BI_PER = "";
	
	/**
	 *  充值额度转换比例代号
	 */
	public static String FUN_BI_PER = "";
	
	/**
	 * 充值额度转换名称
	 */
	public static String OUT_GAMEPOINT_UNIT = "";
	
	public static boolean isHiddenPruchase = false;
	
	/**
	 * 弹出支付
	 * 
	 * @param context 应用上下文环境
	 * @param gameName 游戏名称
	 * @param uid 用户ID
	 * @param serverId 游戏内SERVER ID
	 * @param roleId 游戏内ROLE ID
	 * @param qudao 各充值渠道的开关配置
	 * @param money 充值金额
	 * @param unit 此单位为货币单位
	 * @return
	 */
	public static int TwoPayment(Context context, String gameName, String uid, String serverId, String roleId, Map<String, Integer> qudao, String money, String unit, TwoPlatformListener twoPlatFormListener) {
		// These per-channel switches are copied before the init check, so they change even when
		// the call returns 9. Map.get yields null for any key missing from qudao.
		ChargeCenterActivity.MCD = qudao.get("MCD");
		ChargeCenterActivity.MCDCARD = qudao.get("MCDCARD");
		ChargeCenterActivity.FUN = qudao.get("FUN");
		ChargeCenterActivity.PALPAY = qudao.get("PALPAY");
		ChargeCenterActivity.GOOGLEPLAY = qudao.get("GOOGLEPLAY");
		ChargeCenterActivity.MOL = qudao.get("MOL");
		ChargeCenterActivity.MOL_WALLET = qudao.get("MOL_WALLET");
		// Return codes: 9 when the SDK is not initialised, 19 for a guest, 5 for a bad role ID, 4
		// for a bad server ID, and 10 otherwise.
		if (TwoConfigManager.isInitSDK()) {
			TwoConfigManager.setListener(twoPlatFormListener);
			//判断是否在游客注册状态
			if(TwoGuestSignInService.GUESTISLOGIN){
				// This returns before any validation, so a guest call leaves ROLE_ID and the
				// server IDs unchanged.
				GeneraryUsing.showToast(context, "游客储值前需绑定账号");
				Intent bindAccountIntent = new Intent(context, BindAccountActivity.class);
				context.startActivity(bindAccountIntent);
				return 19;
			}
			try {
				//验证角色ID
				DataVerification.verifyRoleId(roleId);
				// ROLE_ID is stored as soon as the role check passes, so it keeps the new value
				// even if the server check below throws and 4 is returned.
				TwoUserManager.ROLE_ID = roleId;
				//验证服务器ID
				if (TwoConfigManager.verifyServerIdIsDev(context)) {
					TwoUserManager.SERVER_ID = "";
					TwoUserManager.DEV_SERVER_ID = DataVerification.verifyServerId(serverId);
				} else {
					TwoUserManager.DEV_SERVER_ID = "";
					TwoUserManager.SERVER_ID = DataVerification.verifyServerId(serverId);
				}
				if (LoginService.isLogin()) {
					Intent chargeIntent = new Intent(context, ChargeCenterActivity.class);
					// gameName, uid, money and unit come straight from the caller; only the role
					// and server IDs are validated.
					chargeIntent.putExtra("isLeavePlatform", true);
					chargeIntent.putExtra("gameName", gameName);
					chargeIntent.putExtra("uid", uid);
					chargeIntent.putExtra("money", money);
					chargeIntent.putExtra("unit", unit);
					context.startActivity(chargeIntent);
				} else {
					GeneraryUsing.showToast(context, "储值前请先登录");
				}
				// A user who is not logged in only sees the toast, yet this still returns 10, the
				// same code as a successful launch.
				return 10;
			} catch ( RoleIdException e) {
				e.printStackTrace();
				return 5;
			} catch (ServerIdException e) {
				e.printStackTrace();
				return 4;
			} 
		}
		return 9;
	}
	/**
	 * 充值插件初始化接口 自动弹出充值界面
	 * @param context 应用上下文环境
	 * @param money 购买元宝数 (单位：元宝)
	 * @param roleId 游戏内ROLE ID
	 * @param serverId 游戏内SERVER ID
	 * @param customParameter 游戏自定义字段
	 * @return 
	 */
	public static int TwoPayment(Context context, int money, String roleId, String serverId, String customParameter, TwoPlatformListener twoPlatFormListener) {
		// Same flow as the overload above, except that the amount is checked first and the channel
		// switches are not touched.
		if (TwoConfigManager.isInitSDK()) {
			if(TwoConfigManager.isDebug){
				Log.i("two-sdk", "twoPayment money");
			}
			TwoConfigManager.setListener(twoPlatFormListener);
			//判断是否在游客注册状态
			if(TwoGuestSignInService.GUESTISLOGIN){
				GeneraryUsing.showToast(context, "游客储值前需绑定账号");
				Intent bindAccountIntent = new Intent(context, BindAccountActivity.class);
				context.startActivity(bindAccountIntent);
				return 19;
			}
			// verifyPayment runs before the ID checks, so a bad amount returns 6 even when the
			// role or server ID is also invalid.
			try {
				//验证充值
				DataVerification.verifyPayment(money);
				//验证角色ID
				DataVerification.verifyRoleId(roleId);
				TwoUserManager.ROLE_ID = roleId;
				//验证服务器ID
				if (TwoConfigManager.verifyServerIdIsDev(context)) {
					TwoUserManager.SERVER_ID = "";
					TwoUserManager.DEV_SERVER_ID = DataVerification.verifyServerId(serverId);
				} else {
					TwoUserManager.DEV_SERVER_ID = "";
					TwoUserManager.SERVER_ID = DataVerification.verifyServerId(serverId);
				}
				if (LoginService.isLogin()) {
					Intent chargeIntent = new Intent(context, ChargeCenterActivity.class);
					chargeIntent.putExtra("isLeavePlatform", true);
					// The uid is taken from the logged-in user rather than from a parameter, and
					// money is sent as text, for example 300 becomes "300". No gameName or unit
					// extra is sent.
					chargeIntent.putExtra("uid", LoginService.getUser().uid);
					chargeIntent.putExtra("money", String.valueOf(money));
					chargeIntent.putExtra("customParameter", customParameter);
					context.startActivity(chargeIntent);
				} else {
					GeneraryUsing.showToast(context, "储值前请先登录");
				}
				return 10;
			} catch (PaymentMoneyException e) {
				e.printStackTrace();
				return 6;
			} catch ( RoleIdException e) {
				e.printStackTrace();
				return 5;
			} catch (ServerIdException e) {
				e.printStackTrace();
				return 4;
			} 
		}
		return 9;
	}
	/**
	 * 加载充值方式配置, 保存到本地并通知handler.
	 */
	public static void loadingPaymentType(Context context, Handler handler){

		/**
		 * 手动构建充值方式json
		 */
		String PAYTYPE = 
			"{\"STATUS\":\"1\","+ //充值开放, 同时给出最大和最小充值金额。
			"\"MIN_MONEY\":\"1\","+ //最小购买元宝数 (单位：元宝)
			"\"DEFAULT_MONEY\":\"0\","+ //默认充值金额
			"\"MAX_MONEY\":\"99999\","+ //最大购买元宝数 (单位：元宝)
				"\"QUDAO\":[{" +
					"\"QUDAO_ID\":\"mycard_payment\"," +
					"\"QUDAO_NAME\":\"MyCard会员转点\"," +
					"\"PAY_TYPE\":\"mycard_payment\"," +
					"\"PAY_MONEY\":\"50,100,150,300,500,1000,1500,2000,3000,5000\"," +
					"\"BI_PER_RMB\":\""+MYCARD_BI_PER+"\"," +//这里可以动态编辑元宝比例，但是要注意若有输出对应的也要修改。
					"\"QUDAO_PIC\":\"http:\\/\\/pay.example\\/style\\/ios\\/img\\/cft.jpg\"," +
					"\"DLINK\":\"close\"," +
					"\"BI_NAME\":\""+OUT_GAMEPOINT_UNIT+"\"" +
							"},{"+
									"\"czk\":[{"+
									"\"QUDAO_ID\":\"mycard_ingame\","+
									"\"QUDAO_NAME\":\"MyCard实体卡\","+
									"\"PAY_TYPE\":\"mycard_ingame\","+
									"\"PAY_MONEY\":\"50,150,300,350,400,450,500,1000,1500,2000,3000,5000\","+
									"\"BI_PER_RMB\":\""+MYCARD_BI_PER+"\","+
									"\"QUDAO_PIC\":\"http:\\/\\/pay.example\\/style\\/ios\\/img\\/cft.jpg\","+
									"\"DLINK\":\"close\","+
									"\"BI_NAME\":\""+OUT_GAMEPOINT_UNIT+"\""+
										"}]"+
					"},{"+
					"\"QUDAO_ID\":\"fun_point\"," +
					"\"QUDAO_NAME\":\"Fun点转储\"," +
					"\"PAY_TYPE\":\"fun_point\"," +
					"\"PAY_MONEY\":\"300,1500,3000,6000,15000,30000\"," +
					"\"BI_PER_RMB\":\""+FUN_BI_PER+"\"," +//这里可以动态编辑元宝比例，但是要注意若有输出对应的也要修改。
					"\"QUDAO_PIC\":\"http:\\/\\/pay.example\\/style\\/ios\\/img\\/cft.jpg\"," +
					"\"DLINK\":\"close\"," +
					"\"BI_NAME\":\""+OUT_GAMEPOINT_UNIT+"\"" +
							"},{"+
											"\"QUDAO_ID\":\"banktransfer\","+
											"\"QUDAO_NAME\":\"paypal在线支付\","+
											"\"PAY_TYPE\":\"banktransfer\","+
											"\"PAY_MONEY\":\"0.99,4.99,9.99,19.99,49.99,99.99\","+
											"\"BI_PER_RMB\":\""+USD_BI_PER+"\","+
											"\"QUDAO_PIC\":\"http:\\/\\/pay.example\\/style\\/ios\\/img\\/cft.jpg\","+
											"\"DLINK\":\"close\","+
											"\"BI_NAME\":\""+OUT_GAMEPOINT_UNIT+"\""+
									"},{"+
					"\"QUDAO_ID\":\"google在线支付\",\"QUDAO_NAME\":\"google play在线支付\",\"PAY_TYPE\":\"mycard_billing\",\"PAY_MONEY\":\"0.99,4.99,9.99,19.99,49.99,99.99\"," +
					"\"BI_PER_RMB\":\""+USD_BI_PER+"\"," +//这里可以动态编辑元宝比例，但是要注意若有输出对应的也要修改。
					"\"QUDAO_PIC\":\"http:\\/\\/pay.example\\/style\\/ios\\/img\\/cft.jpg\"," +
					"\"DLINK\":\"close\"," +
					"\"BI_NAME\":\""+OUT_GAMEPOINT_UNIT+"\"" +
							"}]"+
			"}";
		// Stays null if PAYTYPE cannot be parsed. The rate and unit fields are concatenated into
		// the text as they stand, so an empty rate yields "BI_PER_RMB":"".
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(PAYTYPE);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		if(TwoConfigManager.isDebug)Log.i("twotwo-sdk", "loadingPaymentType => "+jsonObject.toString());
		// STATUS is the string "1"; org.json's getInt converts numeric strings, so PAYMENT_STATUS
		// becomes 1, which is PAYMENT_STATUS_OPEN.
		if(jsonObject.has("STATUS")){//是否开放充值
			try {
				PAYMENT_STATUS = jsonObject.getInt("STATUS");
				// Only an open status updates the limits, the saved config and the handler. Any
				// other status leaves the earlier limits and the previously saved config in place.
				if(PAYMENT_STATUS == PAYMENT_STATUS_OPEN){
					if(TwoConfigManager.isDebug)Log.i("twotwo-sdk", "loadingPaymentType => 充值开放！");
					// For example, "MIN_MONEY":"1" replaces the default 0.1 with 1.0, and
					// "MAX_MONEY":"99999" keeps 99999.
					PAYMENT_MIN_MONEY = jsonObject.getInt("MIN_MONEY");
					PAYMENT_MAX_MONEY = jsonObject.getInt("MAX_MONEY");
					PAYMENT_DEFAULT_MONEY = jsonObject.getInt("DEFAULT_MONEY");
					// getString on an array value returns its JSON text, so paymentConfig holds
					// the whole channel list, including the nested czk array.
					paymentConfig = jsonObject.getString("QUDAO");
					SharedPreferences config = context.getSharedPreferences("twogame_payment_config.data", Context.MODE_PRIVATE);
					// commit writes synchronously before the message is posted, so a handler
					// reacting to PAYMENT_CONFIG can read the new list through getPaymentConfig.
					config.edit().putString("paymentConfig", paymentConfig).commit();
						if(handler != null){
							// The handler is optional; with null, the config is still stored but
							// no one is notified.
							handler.sendEmptyMessage(PAYMENT_CONFIG);
						}
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 支付状态为初始化或开放时, 从本地保存的配置中读取充值方式
	 * @param context
	 * @return
	 */
	public static String getPaymentConfig(Context context){
		// With status INIT or OPEN the value is reloaded from preferences, which gives "" when
		// nothing has been saved. With CLOSE or WATTING the in-memory value is returned unchanged.
		if(PAYMENT_STATUS == PAYMENT_STATUS_INIT || PAYMENT_STATUS == PAYMENT_STATUS_OPEN){
			SharedPreferences config = context.getSharedPreferences("twogame_payment_config.data", Context.MODE_PRIVATE);
			paymentConfig = config.getString("paymentConfig", "");
		}
		return paymentConfig;
	}
	
	
}
