/*
 * Static helpers for network checks, dialogs and toasts, and for persisting login state. Most
 * state lives in the private SharedPreferences file "TwoUserInfo". The saved-accounts map, which
 * maps each name to its encrypted password and is stored as JSON under "AllLoginUser", is also
 * mirrored into one encrypted JSON file on external storage, together with the last login name and
 * a "∑"-joined list of game IDs. Readers of "AllLoginUser" try preferences first and fall back to
 * that file through getCacheDataByKey, which reparses the whole file on every call. Within this
 * class, saveLoginUser is the only writer of the file; it merges the current game ID into the list
 * read back from the file before overwriting it.
 */
package com.norvefen.sdk.util;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.norvefen.sdk.platform.TwoUserManager;
import com.norvefen.sdk.services.TwoMobileStatus;
import com.norvefen.sdk.widget.TwoGameDailog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class GeneraryUsing {
	
	
	
	/**
	 * Either check alone is enough. is3GAvailable accepts any active network, so a connected Wi-Fi
	 * link also passes it.
	 */
	public static boolean isNetworkAvailable(Context context){
		return (isWiFiActive(context) || is3GAvailable(context));
	}
	
	
	/**
	 * 返回当前wifi连接状态
	 * @param inContext
	 * @return
	 */
	public static boolean isWiFiActive(Context inContext) {
		WifiManager mWifiManager = (WifiManager) inContext.getSystemService(Context.WIFI_SERVICE); 
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();   
		// An IP of 0 means no address is assigned, as when Wi-Fi is switched on but not associated
		// with an access point; that case yields false below.
		int ipValue = 0; 
		if(wifiInfo != null){ 
			ipValue = wifiInfo.getIpAddress();    
		} 
		return (mWifiManager.isWifiEnabled() && ipValue != 0);
    }

	/**
	 * 返回当前网络是否可用
	 * @param inContext
	 * @return
	 */
	public static boolean is3GAvailable(Context inContext) {
		ConnectivityManager connectivity = (ConnectivityManager) inContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When the service is unavailable this returns false instead of throwing.
        if (connectivity == null) return false;
        final NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        // This is not limited to mobile data: the active network may be of any type, and only its
        // availability flag is tested, not whether it is connected.
        if (networkInfo == null || !networkInfo.isAvailable()) return false;
        return true;
    }
	
	
	/**
	 * 创建提示框
	 * @param activity
	 * @param message 消息
	 * @return
	 */
	public static Builder createAlertDialog(Context activity, String message) {
        // Nothing is displayed here. The caller must call show() on the returned builder and may
        // still change the title or buttons; the positive button only dismisses the dialog.
        Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("提示");
        dialog.setPositiveButton("确认", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setMessage(message);
        
        return dialog;
    }
	
	/**
	 * 创建自定义提示框
	 * @param context
	 * @param message
	 * @param cancelbutton
	 * @param dialogListener
	 */
	public static void createTwoGameDialog(Context context,String message,boolean cancelbutton, TwoGameDailog.TwoGameDialogListener dialogListener){
		
		// Message, listener and cancel-button visibility are all set before show(). Nothing is
		// returned, so the caller interacts with the dialog only through dialogListener.
		TwoGameDailog dialog = new TwoGameDailog(context);
        dialog.setMessage(message);
        dialog.setDialogListener(dialogListener);
        dialog.setCancelButtonShow(cancelbutton);
        dialog.show();
	}
	
	/**
	 * 显示提示消息框
	 * @param context
	 * @param msg
	 */
	public static void showToast(Context context,String msg){
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// Centres the toast on screen with no offset, instead of the default position near the
		// bottom.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * 将登陆用户信息保存本地
	 * @param context 上下文对象
	 * @param userName 登陆用户名
	 * @param userpassword 登陆用户密码
	 */
	public static void saveLoginUser(Context context, String userName, String userpassword){
		
		String lastLoginName = userName;
		// A null or empty name or password aborts without touching preferences or the file. A
		// whitespace-only value passes this check and is trimmed to empty below.
		if(lastLoginName == null || "".equals(lastLoginName) || userpassword == null || "".equals(userpassword)){
			return;
		}
		
		lastLoginName = lastLoginName.trim();
		
		String password = userpassword;
		password = password.trim();
		//加密
		try {
			// Uses the same fixed key that getPasswordByUsername and the file helpers use to
			// decrypt, so all of these must change together.
			password = SimpleCrypto.encrypt("YOUR_CRYPTO_KEY", password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SharedPreferences sp = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		
		//保存上次登录的游戏用户信息
		ed.putString("LastLoginName", lastLoginName);
		
		GsonBuilder gsonBuilder = new GsonBuilder();   
		gsonBuilder.excludeFieldsWithoutExposeAnnotation();   
		Gson gson = gsonBuilder.create();
		
		// The preference copy is preferred. The external-storage snapshot is consulted only when
		// the key is absent, so an emptied preference file can still recover the account list.
		String jsonloginusers = sp.getString("AllLoginUser", null);
		//判断本地SharePrefrenceds是否存在，如果不存在则从SD卡上获取
		if(jsonloginusers == null){
			jsonloginusers = GeneraryUsing.getCacheDataByKey(context, "AllLoginUser");
		}
		Map<String,String> userdatas = null;
		
		//系统已经存在用户的登陆信息，就在原来的基础上更新即可
		if(jsonloginusers != null && !"".equals(jsonloginusers)){
			// Merging into the existing map keeps every previously saved account. Starting from an
			// empty map here would drop those accounts from both stores.
			userdatas = gson.fromJson(jsonloginusers, new TypeToken<Map<String,String>>(){}.getType());
		}else{
			userdatas = new HashMap<String,String>();
		}
		
		//移除已经存在的用户
		if(userdatas.containsKey(lastLoginName)){
			userdatas.remove(lastLoginName);
		}
		//重新将用户信息保存至map中
		userdatas.put(lastLoginName, password);
		
		//更新保存用户信息
		ed.putString("AllLoginUser", gson.toJson(userdatas));
		
		//保存登陆方式
		ed.putBoolean("isThird", false);
		
		
		// commit() writes synchronously before the external-storage copy is built, so preferences
		// are updated even if the file write later fails.
		ed.commit();
		
		//保存到SD卡上
		String gameid = GeneraryUsing.getCacheDataByKey(context, "gameids");
		if(gameid == null || "".equals(gameid)){
			gameid = TwoUserManager.GAME_ID;
		}else if(!Arrays.asList(gameid.split("∑")).contains(TwoUserManager.GAME_ID)){
			StringBuilder sbgameid = new StringBuilder();
			sbgameid.append(gameid);
			sbgameid.append("∑");
			sbgameid.append(TwoUserManager.GAME_ID);
			gameid = sbgameid.toString();
		}
		
		// The snapshot holds only these three keys. Third-party login data, flags and the MAC ID
		// stay in preferences alone.
		Map<String,String> oldLoginDatas = new HashMap<String,String>();
		oldLoginDatas.put("LastLoginName", lastLoginName);
		oldLoginDatas.put("AllLoginUser", gson.toJson(userdatas));
		oldLoginDatas.put("gameids", gameid);
		String loginDatas = gson.toJson(oldLoginDatas);
		// This snapshot replaces the whole file. Nothing is written when external storage is not
		// mounted.
		saveCacheDataToSDCard(context, loginDatas);
	}
	
	/**
	 * 保存第三方登陆帐号信息
	 * @param context
	 * @param loginType 登陆方式不同的第三方交互信息不一样
	 * @param cookie 用户身份唯一标识
	 * @param nickName 用户昵称信息
	 */
	public static void saveThirdLoginUser(Context context, String loginType,String cookie, String nickName){
		
		// Does not touch "AllLoginUser" or the external-storage file; only the isThird flag marks
		// this login mode for getIsThirdLogin.
		SharedPreferences sp = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		//保存登陆类型
		ed.putString("loginType", loginType);
		//保存cookie
		ed.putString("loginCookie", cookie);
		//保存昵称
		ed.putString("nickName", nickName);
		//保存登陆方式
		ed.putBoolean("isThird", true);
		ed.commit();
		
	}
	
	/**
	 * 判断是否为第三方登陆
	 * @param context
	 * @return
	 */
	public static boolean getIsThirdLogin(Context context){
		SharedPreferences sp = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		// Defaults to false before any login. saveLoginUser resets the flag to false and
		// saveThirdLoginUser sets it to true.
		return sp.getBoolean("isThird", false);
	}
	
	/**
	 * 保存游客登陆状态
	 * @param context
	 * @param isGuet true 游客登陆 false 正常登陆
	 */
	public static void setGuestFlag(Context context,boolean isGuet){
		SharedPreferences sp = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		//保存游客标志
		ed.putBoolean("guestLoin", isGuet);
		ed.commit();
	}
	
	/**
	 * 获取游客登陆状态
	 * @param context
	 * @return
	 */
	public static boolean getGuestFlag(Context context){
		SharedPreferences sp = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		// Reads false until setGuestFlag has stored a value.
		return sp.getBoolean("guestLoin", false);
	}
	
	/**
	 * 获取上次成功登录用户名
	 * @param context
	 * @return
	 */
	public static String getLastLoginUser(Context context){
		SharedPreferences sp = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		// Read from preferences only, with no fallback to the external-storage snapshot; an empty
		// string means no name is saved.
		String lastLoginName = sp.getString("LastLoginName", "");
		
		return lastLoginName;
	}
	/**
	 * 获取登陆类型
	 * @param context
	 * @return
	 */
	public static String getLoginType(Context context){
		SharedPreferences sp = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		return sp.getString("loginType", "");
	}
	
	/**
	 * 获取登录cookie
	 * @param context
	 * @return
	 */
	public static String getCookie(Context context){
		SharedPreferences sp = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		return sp.getString("loginCookie", "");
	}
	
	/**
	 * 获取昵称
	 * @param context
	 * @return
	 */
	public static String getNickName(Context context){
		SharedPreferences sp = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		return sp.getString("nickName", "");
	}

	/**
	 * 获取所有登陆过的用户
	 * @param context 上下文
	 * @return 返回所有登陆过的用户名
	 */
	public static Set<String> getAllLoginUser(Context context){
		
		SharedPreferences sp = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		// The null default tells a missing key, which triggers the file fallback, apart from a
		// stored value.
		String jsonloginusers = sp.getString("AllLoginUser", null);
		
		if(jsonloginusers == null){
			jsonloginusers = GeneraryUsing.getCacheDataByKey(context, "AllLoginUser");
		}
		
		// Missing or whitespace-only data returns null rather than an empty set, so callers must
		// check for null.
		if(jsonloginusers != null && jsonloginusers.trim().length() > 0){
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.excludeFieldsWithoutExposeAnnotation();
			Gson gson = gsonBuilder.create();
			
			Map<String, String> usersMap = gson.fromJson(jsonloginusers, new TypeToken<Map<String, String>>(){}.getType());
			
			// Only the user names are exposed; the encrypted passwords stay inside the parsed map.
			return usersMap.keySet();
		}
		
		return null;
	}
	
	/**
	 * 根据用户名获取相应的密码
	 * @param context 上下文
	 * @param username 用户名
	 * @return  返回该用户的密码
	 */
	public static String getPasswordByUsername(Context context,String username){
		String password = "";
		// A null or empty user name yields "" without reading either store.
		if(username == null || "".equals(username)){
			return password;
		}
		SharedPreferences sp = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		String jsonloginusers = sp.getString("AllLoginUser", null);
		
		// Same lookup order as getAllLoginUser: preferences first, then the external-storage
		// snapshot.
		if(jsonloginusers == null ){
			jsonloginusers = GeneraryUsing.getCacheDataByKey(context, "AllLoginUser");
		}
		
		if(jsonloginusers != null && jsonloginusers.trim().length() > 0){
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.excludeFieldsWithoutExposeAnnotation();
			Gson gson = gsonBuilder.create();
			
			Map<String, String> usersMap = gson.fromJson(jsonloginusers, new TypeToken<Map<String, String>>(){}.getType());
			// Exact, case-sensitive match against names as saved; saveLoginUser trimmed those
			// names. An unknown name returns "".
			if(usersMap.containsKey(username)){
				password = usersMap.get(username);
				
				try {
					password = SimpleCrypto.decrypt("YOUR_CRYPTO_KEY", usersMap.get(username));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return password;
	}
	
	
	/**
	 * 设置自动登陆
	 * @param context 上下文
	 * @param autoLogin true 自动登陆 false 不自动登陆
	 */
	public static void setIsAutoLogin(Context context,boolean autoLogin){
		SharedPreferences sp = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		
		ed.putBoolean("autoLogin", autoLogin);
		
		ed.commit();
	}
	
	/**
	 * 取得是否自动登陆
	 * @param context 上下文
	 * @return true 自动登陆 false 不自动登陆
	 */
	public static boolean getIsAutoLogin(Context context){
		SharedPreferences sp = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		
		// Defaults to true, so auto login stays on until setIsAutoLogin(false) is stored.
		return sp.getBoolean("autoLogin", true);
	}
	
	
	/**
	 * 保存物理地址信息
	 * @param context 上下文
	 * @param macId 手机物理地址   
	 */
	public static void setMacId(Context context,String macId){
		SharedPreferences sp = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		
		ed.putString("macId", macId);
		
		ed.commit();
	}
	
	/**
	 * 获取物理地址
	 * @param context 上下文
	 * @return  
	 */
	public static String getMacId(Context context){
		SharedPreferences sp = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		
		return sp.getString("macId", "");
	}
	
	/**
	 * 读取配置文件中的soap账号信息
	 */
	public static boolean readChannelId(Context context){
		InputStream in;
		try {
			in = context.getAssets().open("zConfig/ff_packetid.properties");

			// Results go into static fields of TwoMobileStatus, so this must run before any code
			// that reads soapUser or soapPwd.
			Properties prop = new Properties();  
			prop.load(in);  
			// A property missing from the file falls back to "test". The fields change only when
			// the asset was opened and loaded.
			TwoMobileStatus.soapUser = prop.getProperty("soapuser", "test");
			TwoMobileStatus.soapPwd = prop.getProperty("soappwd", "test");
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// false means the asset could not be opened or read, and the previous static values stay
		// in place.
		return false;
	}
	
	/**
	 * 保存第一次启动的标志
	 * @param context
	 * @param isFirst
	 */
	public static void setFisrtBoot(Context context, boolean isFirst){
		SharedPreferences sp = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putBoolean("firstboot", isFirst);
		ed.commit();
	}
	
	/**
	 * 获取是否第一次启动
	 * @param context
	 * @return
	 */
	public static boolean isFirstBoot(Context context){
		SharedPreferences sp = context.getSharedPreferences("TwoUserInfo", Context.MODE_PRIVATE);
		// Defaults to true, so a fresh install reports first boot until setFisrtBoot(false) is
		// stored.
		return sp.getBoolean("firstboot", true);
	}
	
	/**
	 * 存储数据到SD卡
	 * @param context 上下文对象
	 * @param datastr 存储数据
	 */
	public static void saveCacheDataToSDCard(Context context, String datastr){
		
		// Returns without writing anything when external storage is not mounted.
		boolean flag = verifyUnmountedSDCard();
		if(!flag){
			return;
		}
		
		File sddir = Environment.getExternalStorageDirectory();
		// The directory and file name match those read by getCacheDataFromSDCard, so both must
		// change together.
		File twogamedir = new File(sddir.getPath() + "/2twotwo");
		if(!twogamedir.exists()){
			twogamedir.mkdirs();
		}
		String filepath = twogamedir.getPath() + "/data.txt";
		
		File datafile = new File(filepath);
		
		BufferedWriter bw = null;
		try {
			
			if(!datafile.exists()){
				datafile.createNewFile();
			}
			// The encrypted text is written as-is. The reader takes only the first line, so the
			// stored form must fit on one line.
			String datastrEncoder = SimpleCrypto.encrypt("YOUR_CRYPTO_KEY", datastr);
			// FileWriter without append truncates the file, so each call replaces the previous
			// snapshot.
			bw = new BufferedWriter(new FileWriter(datafile));
			bw.write(datastrEncoder);
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Closes the writer on every path. bw is still null if encryption failed before the
			// writer was created.
			if(bw != null){
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 获取快捷登陆的游戏ID
	 * @param context 上下文对象
	 * @return List 返回快捷登陆的游戏ID
	 */
	public static List<String> getFastLoginGameId(Context context){
		// Returns null, not an empty list, when the snapshot has no "gameids" value.
		List<String> gameids = null;
		String gamesdata = GeneraryUsing.getCacheDataByKey(context, "gameids");
		if(gamesdata == null || "".equals(gamesdata)){
			return gameids;
		}
		gameids = new ArrayList<String>();
		// Splits on the same "∑" separator that saveLoginUser joins with; for example, "a∑b"
		// yields [a, b].
		String[] ids = gamesdata.split("∑");
		for (String gameid : ids) {
			gameids.add(gameid);
		}
		
		return gameids;
	}
	
	/**
	 * 根据key获取SD卡上相应的数据
	 * @param context
	 * @param key 键
	 * @return
	 */
	public static String getCacheDataByKey(Context context, String key){
		// Unmounted storage, a missing file or a parse failure all give null here, the same result
		// as an absent key.
		Map<String, String> data = getCacheDataFromSDCard(context);
		String value = null;
		if(data != null && data.containsKey(key)){
			FWOLog.i("--GeneraryUsing--", "SD卡的缓存信息="+key);
			value = data.get(key);
		}else{
			FWOLog.i("--GeneraryUsing--", "SD卡的缓存信息没有");
		}
		return value;
	}
	
	/**
	 * 从SD卡中读取文件内容，使用json解析
	 * @param context 上下文对象
	 * @return 返回map对象
	 */
	@SuppressWarnings("unchecked")
	public static Map<String,String> getCacheDataFromSDCard(Context context){
		boolean flag = verifyUnmountedSDCard();
		if(!flag){
			return null;
		}
		
		File sddir = Environment.getExternalStorageDirectory();
		File twogamedir = new File(sddir.getPath() + "/2twotwo");
		// Unlike the writer, the reader never creates the directory or the file; their absence
		// means no snapshot exists yet.
		if(!twogamedir.exists()){
			return null;
		}
		String filepath = twogamedir.getPath() + "/data.txt";
		
		File datafile = new File(filepath);
		
		if(!datafile.exists()){
			return null;
		}
		BufferedReader bo = null;
		
		try {
			bo = new BufferedReader(new InputStreamReader(new FileInputStream(datafile)));
			// Only the first line is read, matching the single write in saveCacheDataToSDCard.
			String cachedata = bo.readLine();
			cachedata = SimpleCrypto.decrypt("YOUR_CRYPTO_KEY", cachedata);
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.excludeFieldsWithoutExposeAnnotation();
			Gson gson = gsonBuilder.create();
			
			// Any failure to read, decrypt or parse lands in the catch blocks and falls through to
			// the null return below.
			return  gson.fromJson(cachedata, new TypeToken<Map<String,String>>(){}.getType());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(bo != null){
				try {
					bo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * 检查手机是否存在SDCARD
	 * @return
	 */
	public static boolean verifyUnmountedSDCard(){
		// Only MEDIA_MOUNTED counts. Read-only mounts and every other state return false, so both
		// the reader and the writer treat them as no storage.
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)){
			//手机已经存在SDCARD
			return true;
		}
		//手机不存在SDCARD
		return false;
	}

}
