package com.norvefen.sdk.openudid;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

/** 
 * Exposed service that provides the stored OpenUDID to callers 
 *  
 */  
public class OpenUDIDService extends Service {  
  
    @Override  
    public IBinder onBind(Intent intent) {  
        return new Binder() {  
            @Override  
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {  
                SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(OpenUDIDService.this);  
                // echoes the caller's token  
                reply.writeInt(data.readInt());  
                // provides the Open UDID  
                reply.writeString(prefs.getStringValue(SharedPreferencesHelper.OPEN_UDID));  
                return true;  
            }  
        };  
    }  
}
