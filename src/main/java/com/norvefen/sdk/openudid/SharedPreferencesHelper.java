/*
 * Reads and writes string values in the private "SETTING" preferences file through one lazily
 * created shared instance.
 */
package com.norvefen.sdk.openudid;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {  
      
    private SharedPreferences sp;  
    private SharedPreferences.Editor editor;  
    private static SharedPreferencesHelper instance;  
    private static final String PREFERENCE_NAME = "SETTING";  
    

	public static final String OPEN_UDID = "OPEN_UDID";  
	public static final String UUID = "UUID";  
	public static final String RANDOM = "RANDOM";  
  
    /**
     * The context given on the first call fixes the file; contexts passed later are ignored.
     */
    public static SharedPreferencesHelper getInstance(Context context) {  
        if (instance == null) {  
            instance = new SharedPreferencesHelper(context);  
        }  
        return instance;  
    }  
      
    public SharedPreferencesHelper(Context context){  
        sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);  
        editor = sp.edit();  
    }  
      
    /**
     * A null or empty key, or a key that was never stored, returns null.
     */
    public String getStringValue(String key) {  
        if (key == null || key.equals("")) {  
            return null;  
        } else {  
            return sp.getString(key, null);  
        }  
    }  
      
    /**
     * Empty or null keys are silently dropped; commit writes synchronously.
     */
    public void putStringValue(String key, String value) {  
        if (key == null || key.equals(""))  
            return;  
        editor = sp.edit();  
        editor.putString(key, value);  
        editor.commit();  
    }  
}
