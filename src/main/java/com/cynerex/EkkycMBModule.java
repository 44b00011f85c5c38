/*
 * Exposes two methods to React Native JavaScript. One opens a system screen for this app's package
 * through an implicit intent. The other hands the caller's session settings to EkycModuleManager,
 * starts the capture flow and passes the flow's result back through a JavaScript callback.
 */
package com.cynerex;

import _____.______;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dalvovo.ekycvideouploading.EkycModuleManager;

public class EkkycMBModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;

    public EkkycMBModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void open(){
        Intent intent = new Intent();
        intent.setAction(______._____78(128));
        String packageName = reactContext.getPackageName();
        // Uri.fromParts puts the package name in as the scheme-specific part and adds no fragment.
        intent.setData(Uri.fromParts(______._____78(129), packageName, null));
        // The module holds an application context, not an activity, so starting an activity from
        // it needs FLAG_ACTIVITY_NEW_TASK; without the flag Android throws when startActivity
        // runs.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactContext.startActivity(intent);
    }

    @ReactMethod
    public void openEkyc(String endpoint, String partnerCode, String sessionId, String token, String idCardType, final Callback callback){
        // All five setters write into the static ekycInfo shared by every EkycModuleManager
        // instance. start throws IllegalArgumentException out of this bridge call when endpoint,
        // partner code or token is null or empty; session id and card type are not checked.
        new EkycModuleManager()
                .setEndpoint(endpoint)
                .setPartnerCode(partnerCode)
                .setSessionId(sessionId)
                .setToken(token)
                .setIdCardType(idCardType)
                .setCallbackListener((callbackValue) -> {
                    String data = callbackValue.toString();
                    Log.d(______._____78(126), data);
                    if(callback!=null){
                        // The listener closes over sessionId, so JavaScript gets the result string
                        // paired with the session it started.
                        callback.invoke(callbackValue.toString(), sessionId);
                    }
                })
                .start(reactContext);
    }


    @Override
    public String getName() {
        // The returned string is the name JavaScript uses to reach this module.
        return ______._____78(127);
    }
}
