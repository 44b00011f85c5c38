package com.dalvovo.ekycvideouploading.networks;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.dalvovo.ekycvideouploading.volley.request.SimpleMultiPartRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * The one Volley request queue of the app. Its HTTP stack lets a multipart upload count the bytes
 * it sends.
 */
public class RequestQueueManager {
    private static RequestQueueManager instance;
    private final RequestQueue requestQueue;

    private RequestQueueManager(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack() {
            @Override
            protected OutputStream createOutputStream(Request<?> request, HttpURLConnection connection, int length) throws IOException {
                if (request instanceof SimpleMultiPartRequest) {
                    // Streams the body as it is written, so the counted bytes are the bytes sent.
                    connection.setFixedLengthStreamingMode(length);
                    return ((SimpleMultiPartRequest) request).countProgress(super.createOutputStream(request, connection, length), length);
                }
                return super.createOutputStream(request, connection, length);
            }
        });
    }

    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    public <T> Request<T> add(Request<T> request) {
        return requestQueue.add(request);
    }
}
