/*
 * Holds the settings for one verification session: the server endpoint, partner code, token, card
 * type, file paths for the captured images, a session id and the level2 flag. RequestManager reads
 * the shared instance in EkycModuleManager.ekycInfo when it builds requests. It puts the endpoint
 * in front of every request path and sends the partner code and token as headers. The level2 flag
 * decides which header name carries the token.
 */
package com.dalvovo.ekycvideouploading.models;

import _____.______;

public class EkycInfo {
    private String endpoint;
    private String partnerCode;
    private String token;
    private String frontIdCardFilePath;
    private String backIdCardFilePath;
    private String selfieFilePath;
    private String idCardType;
    private String sessionId;
    /**
     * Defaults to false. RequestManager checks it on every header build, so changing it affects
     * any request whose headers have not been built yet.
     */
    private boolean level2 = false;


    /**
     * Leaves every string null. The endpoint must be set before RequestManager builds a URL, or
     * the URL starts with the text "null".
     */
    public EkycInfo(){}

    /**
     * The file paths and sessionId stay null until their setters are called.
     */
    public EkycInfo(String endpoint, String partnerCode, String token,String idCardType) {
        this.endpoint = endpoint;
        this.partnerCode = partnerCode;
        this.token = token;
        this.idCardType = idCardType;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getPartnerCode() {
        return partnerCode;
    }

    public void setPartnerCode(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSelfieFilePath() {
        return selfieFilePath;
    }

    public void setSelfieFilePath(String selfieFilePath) {
        this.selfieFilePath = selfieFilePath;
    }

    public String getFrontIdCardFilePath() {
        return frontIdCardFilePath;
    }

    public void setFrontIdCardFilePath(String frontIdCardFilePath) {
        this.frontIdCardFilePath = frontIdCardFilePath;
    }

    public String getBackIdCardFilePath() {
        return backIdCardFilePath;
    }

    public void setBackIdCardFilePath(String backIdCardFilePath) {
        this.backIdCardFilePath = backIdCardFilePath;
    }

    public String getIdCardType() {
        return idCardType;
    }

    public void setIdCardType(String idCardType) {
        this.idCardType = idCardType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isLevel2() {
        return level2;
    }

    public void setLevel2(boolean level2) {
        this.level2 = level2;
    }

    @Override
    public String toString() {
        // Only the endpoint, partner code and token go into the text, so the token appears
        // wherever this string is logged or shown.
        return ______._____78(4669) + endpoint +
                ______._____78(4670) + partnerCode +
                ______._____78(4671) + token;
    }
}
