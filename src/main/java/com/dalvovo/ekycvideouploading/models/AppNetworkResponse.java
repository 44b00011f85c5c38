package com.dalvovo.ekycvideouploading.models;

/**
 * Common reply of the eKYC backend, read by Gson: a code (200 on success) and, on a business
 * error, its code and message.
 */
public class AppNetworkResponse {
    private int code;
    private String errorCode;
    private String errorMessage;

    public int getCode() {
        return code;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
