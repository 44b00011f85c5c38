/*
 * Static factories that build Volley requests against the shared EkycModuleManager.ekycInfo. The
 * URL is read once when the request is created, while headers are read each time Volley asks for
 * them, so a token changed before sending is still used. Both request kinds send the partner code
 * and token, make a single attempt with no retries, and deliver non-200 bodies to the success
 * listener.
 */
package com.dalvovo.ekycvideouploading.networks;

import _____.______;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.AuthFailureError;
import com.dalvovo.ekycvideouploading.volley.request.SimpleMultiPartRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class RequestManager {
    /**
     * A GET with a body puts it in the query string. Every other method sends the map as a JSON
     * object.
     */
    public static StringRequest createRequest(Context context, int method, String uri, final Map<String, String> body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url;
        // A GET carries the body in the query string
        if (method == Request.Method.GET && body != null) {
            url = EkycModuleManager.ekycInfo.getEndpoint() + uri + Utils.getEncodedParamString(body);
        } else {
            url = EkycModuleManager.ekycInfo.getEndpoint() + uri;
        }
        return new StringRequest(method, url,
                listener,
                errorListener) {
            @Override
            public byte[] getBody() {
                // A null map means the request carries no body.
                if (body == null) return null;
                try {
                    JsonObject jsonObject = new JsonObject();
                    // Every value is added as a JSON string, so {"a": "1"} becomes {"a":"1"},
                    // never a number. A null value becomes JSON null.
                    for (String key : body.keySet()) {
                        String value = body.get(key);
                        jsonObject.addProperty(key, value);
                    }
                    // If the charset is unknown, the method returns null, which means the request
                    // is sent without a body.
                    return jsonObject.toString().getBytes(______._____78(7));
                } catch (UnsupportedEncodingException e) {
                    Log.d(______._____78(8), ______._____78(9));
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return ______._____78(10);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new map on each call, so header values always reflect the current ekycInfo.
                Map<String, String> headers = new HashMap<>();
                String contentType = ______._____78(12);
                headers.put(______._____78(11), contentType);
                // The same content-type value is sent under two header names.
                headers.put(______._____78(13), contentType);
                headers.put(______._____78(14), EkycModuleManager.ekycInfo.getPartnerCode());
                // The token value is the same either way. Only the header name depends on level2.
                if (EkycModuleManager.ekycInfo.isLevel2()) {
                    headers.put(______._____78(15), EkycModuleManager.ekycInfo.getToken());
                } else {
                    headers.put(______._____78(16), EkycModuleManager.ekycInfo.getToken());
                }
                return headers;
            }

            @Override
            public RetryPolicy getRetryPolicy() {
                // Zero retries means a single attempt that fails after TIMEOUT_TIME. With no
                // retry, the backoff multiplier has no effect.
                return new DefaultRetryPolicy(Constants.TIMEOUT_TIME,
                        0, //max retry
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Any status other than 200 that reaches here is turned into a success carrying
                // the raw body text. The listener is not given the status code, so it has to tell
                // outcomes apart from the content.
                if (response.statusCode != 200) {
                    try {
                        return Response.success(
                                new String(response.data, ______._____78(17)),
                                HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        // If decoding fails, it falls back to StringRequest's default parsing.
                        Log.d(______._____78(18), ______._____78(19));
                        return super.parseNetworkResponse(response);
                    }
                }
                // For 200, StringRequest decodes using the charset from the response headers.
                return super.parseNetworkResponse(response);
            }
        };
    }

    /**
     * A POST multipart request. The caller adds the file and field parts to the returned object
     * before queuing it.
     */
    public static SimpleMultiPartRequest createMultipartRequest(Context context, String uri,
                                                                Response.Listener<String> listener,
                                                                Response.ErrorListener errorListener) {
        String url = EkycModuleManager.ekycInfo.getEndpoint() + uri;
        // Logs the full URL, including the endpoint, at debug level.
        Log.d(______._____78(9842), ______._____78(9841) + url);
        return new SimpleMultiPartRequest(Request.Method.POST, url,
                listener,
                errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // A fixed header whose name and value both come from the string table. Unlike
                // createRequest, no content type is set here, which leaves it to the multipart
                // request itself.
                headers.put(______._____78(84), ______._____78(85));
                if (EkycModuleManager.ekycInfo.isLevel2()) {
                    headers.put(______._____78(86), EkycModuleManager.ekycInfo.getToken());
                } else {
                    headers.put(______._____78(87), EkycModuleManager.ekycInfo.getToken());
                }
                headers.put(______._____78(88), EkycModuleManager.ekycInfo.getPartnerCode());
                return headers;
            }

            @Override
            public RetryPolicy getRetryPolicy() {
                // Uses the separate upload timeout instead of TIMEOUT_TIME, again with no retries.
                return new DefaultRetryPolicy(Constants.TIMEOUT_UPLOAD_FILE,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Same handling as in createRequest: non-200 bodies reach the success listener as
                // text.
                if (response.statusCode != 200) {
                    try {
                        return Response.success(
                                new String(response.data, ______._____78(89)),
                                HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        Log.d(______._____78(90), ______._____78(91));
                        return super.parseNetworkResponse(response);
                    }
                }
                return super.parseNetworkResponse(response);
            }
        };
    }
}
