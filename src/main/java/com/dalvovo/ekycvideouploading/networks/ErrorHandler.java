/*
 * Handles Volley request failures by showing a dialog and, for most error types, telling the host
 * app through EkycModuleManager.callbackListener. onErrorResponse first hides the loading
 * indicator, then picks a handler by the error's class. Network, no-connection and timeout errors
 * report ERROR once the dialog closes, and auth failures report EXPIRED. Server errors only show a
 * dialog and send no callback. Any other error with a response body is parsed into
 * AppNetworkResponse and passed to onError. onError has an empty body, so a subclass supplies that
 * handling.
 */
package com.dalvovo.ekycvideouploading.networks;

import _____.______;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.AppNetworkResponse;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.android.volley.Response;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

public class ErrorHandler implements Response.ErrorListener {
    /**
     * Used for string resources and as the dialog host, so it needs to be a context that can show
     * windows, such as an Activity.
     */
    private Context mContext;

    public ErrorHandler(Context context) {
        this.mContext = context;
    }

    public void onNoConnection() {
        // The callback runs from the dialog's action. The null check lets the module run with no
        // listener registered, in which case the dialog is the only result.
        Utils.showErrorDialog(mContext, mContext.getResources().getString(R.string.network_error),()->{
            if (EkycModuleManager.callbackListener != null)
                EkycModuleManager.callbackListener.onCallback(CallbackValue.ERROR);
        });
    }

    public void onConnectionTimeout() {
        Utils.showErrorDialog(mContext, mContext.getResources().getString(R.string.network_error),()->{
            if (EkycModuleManager.callbackListener != null)
                EkycModuleManager.callbackListener.onCallback(CallbackValue.ERROR);
        });
    }

    public void onNetworkError() {
        Utils.showErrorDialog(mContext, mContext.getResources().getString(R.string.network_error),()->{
            if (EkycModuleManager.callbackListener != null)
                EkycModuleManager.callbackListener.onCallback(CallbackValue.ERROR);});
    }

    public void onServerError() {
        // Unlike the other handlers, the close button here does nothing beyond dismissing, so the
        // host app gets no callback for a server error.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.notification)
                .setMessage(mContext.getResources().getString(R.string.server_error))
                // Set the action buttons
                .setPositiveButton(R.string.close, (dialog, id) -> {
                }).create();
        // The back button and outside taps cannot dismiss it, so the close button is the only way
        // out.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void onAuthError() {
        // The session-expired message and EXPIRED value let the host app tell an auth failure
        // apart from a plain network error.
        Utils.showErrorDialog(mContext, mContext.getResources().getString(R.string.session_expire),()->{
            if (EkycModuleManager.callbackListener != null)
                EkycModuleManager.callbackListener.onCallback(CallbackValue.EXPIRED);
        });
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Hidden before any branch, so the indicator goes away for every error, including the
        // early return when no response exists.
        Utils.hideLoading();
        if (error instanceof NetworkError) {
            onNetworkError();
        } else if (error instanceof NoConnectionError) {
            onNoConnection();
        } else if (error instanceof TimeoutError) {
            onConnectionTimeout();
        } else if (error instanceof ServerError) {
            onServerError();
        } else if (error instanceof AuthFailureError) {
            onAuthError();
        } else {
            // Any other error: the response body is decoded, parsed into AppNetworkResponse and
            // passed to onError. An error without a response goes no further, and a body that is
            // not JSON is only logged.
            if (error.networkResponse == null) {
                return;
            }
            try {
                // Decodes the raw bytes with a charset named in the string table. An unknown
                // charset name throws UnsupportedEncodingException, which the catch below handles.
                String body = new String(error.networkResponse.data, ______._____78(2752));
                JsonParser parser = new JsonParser();
                // JsonParser and Gson throw JsonSyntaxException for malformed text. That is a
                // subclass of JsonParseException, so both are caught below.
                JsonElement json = parser.parse(body);
                Gson gson = new Gson();
                AppNetworkResponse appErrorResponse = gson.fromJson(json, AppNetworkResponse.class);
                onError(appErrorResponse);
            } catch (UnsupportedEncodingException | JsonParseException e) {
                e.printStackTrace();
                // The logged text is a fixed prefix followed by the exception's own description.
                String message = ______._____78(2753) + e.toString();
                Log.d(______._____78(2754),message);
            }
        }
    }

    /**
     * Called only for errors that are not one of the five classes above and whose body parsed as
     * JSON.
     */
    public void onError(AppNetworkResponse appErrorResponse) {

    }


}
