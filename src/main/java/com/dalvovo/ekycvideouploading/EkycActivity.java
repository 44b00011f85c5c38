/*
 * Hosts the capture flow. On a fresh start it sets up the window, places the first guide screen in
 * the fragment container and asks the server to open a session. The level-2 flag in
 * EkycModuleManager.ekycInfo picks both the first screen and the session URL, so it must be set
 * before the activity starts. The server reply is parsed into VideoRecordInfo and kept in a static
 * field of EkycModuleManager for later screens, while a failed reply sends the flow to the
 * verify-failed screen. Window focus changes are forwarded to whichever fragment is showing.
 */
package com.dalvovo.ekycvideouploading;

import _____.______;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dalvovo.ekycvideouploading.fragments.BaseScreenFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideSelfieFragment;
import com.dalvovo.ekycvideouploading.fragments.OnWindowFocusChangeListener;
import com.dalvovo.ekycvideouploading.models.AppNetworkResponse;
import com.dalvovo.ekycvideouploading.models.VideoRecordInfo;
import com.dalvovo.ekycvideouploading.networks.ErrorHandler;
import com.dalvovo.ekycvideouploading.networks.RequestManager;
import com.dalvovo.ekycvideouploading.networks.RequestQueueManager;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class EkycActivity extends AppCompatActivity {
    private VideoRecordInfo videoRecordInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is set up once per process, and later activities reuse it.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(this);
        }

        // Go fullscreen on devices with a permanent menu key or a back key
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        Window window = getWindow();
        if (hasMenuKey || hasBackKey) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Keeps the display awake for the whole flow, whatever the key checks found.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.ekyc_mb_activity_ekyc);
        // A recreated activity gets its screen back from the fragment manager and keeps the
        // running session.
        if (savedInstanceState != null) {
            return;
        }

        BaseScreenFragment firstFragment = null;
        // Level 2 opens on GuideFragment and any other level on GuideSelfieFragment. ekycInfo must
        // be non-null here, or this throws NullPointerException.
        if(EkycModuleManager.ekycInfo.isLevel2()){
            firstFragment = new GuideFragment();
        } else{
            firstFragment = new GuideSelfieFragment();
        }

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragmentContainer, firstFragment)
                .commit();
        // The session request runs only on a fresh start, after the first screen is queued, so a
        // recreated activity does not open a second session.
        startSession();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the fragment currently in the container gets the focus change, and only if it
        // implements OnWindowFocusChangeListener.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (fragment instanceof OnWindowFocusChangeListener) {
            OnWindowFocusChangeListener onChange = (OnWindowFocusChangeListener) fragment;
            onChange.onChange(hasFocus);
        }
    }

    private void startSession(){
        // The loading indicator stays up until the success handler or onDestroy hides it.
        Utils.showLoading(this);

        Map<String, String> params = new HashMap<>();
        params.put(______._____78(6620), ______._____78(6621));
        String osVersion = Build.VERSION.RELEASE;
        params.put(______._____78(6622), osVersion);
        params.put(______._____78(6623), ______._____78(6624));
        // Joins Build.MANUFACTURER and Build.MODEL around a fixed separator string.
        String model = Build.MANUFACTURER + ______._____78(6625) + Build.MODEL;
        params.put(______._____78(6626), model);
        String url;
        if (EkycModuleManager.ekycInfo.isLevel2()) {
            url = ______._____78(6627);
        } else {
            url = ______._____78(6628);
        }

        // The success handler hides the loading indicator, logs the raw reply and maps it with
        // Gson onto VideoRecordInfo. A reply that is not valid JSON makes the parse throw inside
        // this handler.
        StringRequest request = RequestManager.createRequest(EkycActivity.this, Request.Method.POST, url, params, (response) -> {
            Utils.hideLoading();
            String logString = ______._____78(6618) + response.toString();
            Log.d(______._____78(6619), logString);
            String json = response.toString();
            JsonParser jsonParser = new JsonParser();
            JsonElement jsonElement = jsonParser.parse(json);
            Gson gson = new Gson();
            EkycModuleManager.videoRecordInfo = gson.fromJson(jsonElement, VideoRecordInfo.class);
        }, new ErrorHandler(this) {
            @Override
            public void onError(AppNetworkResponse response) {
                // A null response does nothing in this override. Otherwise the failure screen gets
                // an action string chosen by level, the same split used for the URL.
                if (response != null) {
                    String action;
                    if (EkycModuleManager.ekycInfo.isLevel2()) {
                        action = ______._____78(4404);
                    } else {
                        action = ______._____78(4405);
                    }
                    Utils.goToVerifyFailed(EkycActivity.this.getSupportFragmentManager(), response, action);
                }
            }
        });
        // Turns off Volley's response cache so every session start reaches the server.
        request.setShouldCache(false);
        RequestQueueManager.getInstance(this).add(request);
    }

    @Override
    protected void onDestroy() {
        // The loading dialog belongs to this activity, so it goes with it.
        Utils.hideLoading();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key neither closes this activity nor pops a fragment;
        // it only logs.
        Log.d(______._____78(6629), ______._____78(6630));
    }
}
