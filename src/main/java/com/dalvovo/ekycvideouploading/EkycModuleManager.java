/*
 * Collects the session settings through chained setters and launches EkycActivity. Every field is
 * static, so all instances share one EkycInfo, one VideoRecordInfo and one listener, and screens
 * read them from here without being passed references. Callers must set endpoint, partner code and
 * token before calling a start method, because each start method checks them first.
 */
package com.dalvovo.ekycvideouploading;

import _____.______;

import android.content.Context;
import android.content.Intent;

import com.dalvovo.ekycvideouploading.models.EkycInfo;
import com.dalvovo.ekycvideouploading.models.IdCardInfo;
import com.dalvovo.ekycvideouploading.models.VideoRecordInfo;

public class EkycModuleManager {
    /**
     * The setters create this lazily and never replace it, so values from an earlier session
     * remain until they are set again.
     */
    public static EkycInfo ekycInfo;
    public static IdCardInfo idCardInfo;
    public static VideoRecordInfo videoRecordInfo;
    /**
     * Holds a single listener; each setCallbackListener call replaces the previous one.
     */
    public static CallbackListener callbackListener;

    public void initEkycInfoIfNeed() {
        if (EkycModuleManager.ekycInfo == null) {
            EkycModuleManager.ekycInfo = new EkycInfo();
        }
    }

    public interface CallbackListener{
        void onCallback(CallbackValue callbackValue);
    }

    public EkycModuleManager setEndpoint(String endpoint) {
        this.initEkycInfoIfNeed();
        EkycModuleManager.ekycInfo.setEndpoint(endpoint);
        return this;
    }

    public EkycModuleManager setPartnerCode(String partnerCode) {
        this.initEkycInfoIfNeed();
        EkycModuleManager.ekycInfo.setPartnerCode(partnerCode);
        return this;
    }

    public EkycModuleManager setToken(String token) {
        this.initEkycInfoIfNeed();
        EkycModuleManager.ekycInfo.setToken(token);
        return this;
    }

    public EkycModuleManager setSessionId(String sessionId) {
        this.initEkycInfoIfNeed();
        EkycModuleManager.ekycInfo.setSessionId(sessionId);
        return this;
    }

    public EkycModuleManager setIdCardType(String idCardType) {
        this.initEkycInfoIfNeed();
        EkycModuleManager.ekycInfo.setIdCardType(idCardType);
        return this;
    }


    /**
     * Unlike the other setters, this one does not create ekycInfo, so it can run in any order
     * relative to them.
     */
    public EkycModuleManager setCallbackListener(CallbackListener callbackListener) {
        EkycModuleManager.callbackListener = callbackListener;
        return this;
    }

    /**
     * Throws IllegalArgumentException when ekycInfo is null or when endpoint, partner code or
     * token is null or empty. The level-2 flag is left as it is, so the activity follows whatever
     * value ekycInfo already holds.
     */
    public void start(Context context) {
        if (EkycModuleManager.ekycInfo == null
                || EkycModuleManager.ekycInfo.getEndpoint() == null
                || EkycModuleManager.ekycInfo.getPartnerCode() == null
                || EkycModuleManager.ekycInfo.getToken() == null
                || EkycModuleManager.ekycInfo.getEndpoint().isEmpty()
                || EkycModuleManager.ekycInfo.getPartnerCode().isEmpty()
                || EkycModuleManager.ekycInfo.getToken().isEmpty()) {
            throw new IllegalArgumentException(______._____78(5410));
        }

        Intent intent = new Intent(context, EkycActivity.class);
        // The flag lets this start from a non-activity context such as an application context;
        // without it Android refuses startActivity from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startLevel1(Context context) {
        if (EkycModuleManager.ekycInfo == null
                || EkycModuleManager.ekycInfo.getEndpoint() == null
                || EkycModuleManager.ekycInfo.getPartnerCode() == null
                || EkycModuleManager.ekycInfo.getToken() == null
                || EkycModuleManager.ekycInfo.getEndpoint().isEmpty()
                || EkycModuleManager.ekycInfo.getPartnerCode().isEmpty()
                || EkycModuleManager.ekycInfo.getToken().isEmpty()) {
            throw new IllegalArgumentException(______._____78(5411));
        }

        // Set after validation, so a failed check leaves the flag untouched.
        EkycModuleManager.ekycInfo.setLevel2(false);

        Intent intent = new Intent(context, EkycActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startLevel2(Context context) {
        if (EkycModuleManager.ekycInfo == null
                || EkycModuleManager.ekycInfo.getEndpoint() == null
                || EkycModuleManager.ekycInfo.getPartnerCode() == null
                || EkycModuleManager.ekycInfo.getToken() == null
                || EkycModuleManager.ekycInfo.getEndpoint().isEmpty()
                || EkycModuleManager.ekycInfo.getPartnerCode().isEmpty()
                || EkycModuleManager.ekycInfo.getToken().isEmpty()) {
            throw new IllegalArgumentException(______._____78(5412));
        }

        // Same checks as startLevel1. Setting true here makes EkycActivity open on GuideFragment
        // and use the level-2 session URL.
        EkycModuleManager.ekycInfo.setLevel2(true);

        Intent intent = new Intent(context, EkycActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
