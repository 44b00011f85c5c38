/*
 * Builds a whole multipart/form-data body in memory: text parts first, then file parts, each
 * opened by the boundary line, then the closing boundary. getBodyContentType announces that same
 * boundary field, so the header and the body always agree. When the request is sent,
 * RequestQueueManager wraps the connection's stream with countProgress, so the listener counts
 * bytes as they are written to the connection rather than while the body is built.
 */
package com.dalvovo.ekycvideouploading.volley.request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A multipart/form-data request with file parts and text parts, answered as a string. Its
 * progress listener learns how many bytes of the body have been sent.
 */
public class SimpleMultiPartRequest extends StringRequest {
    /**
     * This is the largest slice written before each report. For example, one 20000-byte write goes
     * out as 8192, 8192 and 3616 bytes, reported at 8192, 16384 and 20000.
     */
    private static final int PROGRESS_CHUNK = 8192;

    /**
     * A new random UUID for each request, so it is unlikely to appear inside any part's bytes.
     */
    private final String boundary = UUID.randomUUID().toString();
    /**
     * Keyed by part name, so a second addFile with the same name replaces the first path.
     * LinkedHashMap keeps the order in which the files were added.
     */
    private final Map<String, String> files = new LinkedHashMap<>();
    /**
     * A list rather than a map, so the same text name can be sent more than once. Each entry holds
     * the name, the content type and the value, in that order.
     */
    private final List<String[]> multipartParams = new ArrayList<>();
    private ProgressListener progressListener;

    public interface ProgressListener {
        void onProgress(long transferredBytes, long totalSize);
    }

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void addFile(String name, String filePath) {
        files.put(name, filePath);
    }

    public void addMultipartParam(String name, String contentType, String value) {
        multipartParams.add(new String[]{name, contentType, value});
    }

    public void setOnProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (String[] param : multipartParams) {
                writePartHeader(body, "Content-Disposition: form-data; name=\"" + param[0] + "\"", param[1]);
                // A null value gives an empty part rather than the text null.
                body.write(param[2] == null ? new byte[0] : param[2].getBytes(StandardCharsets.UTF_8));
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, String> file : files.entrySet()) {
                File source = new File(file.getValue());
                writePartHeader(body, "Content-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + source.getName() + "\"", "application/octet-stream");
                // Each file is read whole into memory, so the body size is the sum of the file
                // sizes plus the headers. A missing or unreadable file ends in an
                // IllegalStateException from getBody.
                body.write(Files.readAllBytes(source.toPath()));
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The closing delimiter is the boundary with two dashes added after it, and it ends
            // the body.
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return body.toByteArray();
    }

    private void writePartHeader(ByteArrayOutputStream body, String disposition, String contentType) throws IOException {
        String header = "--" + boundary + "\r\n" + disposition + "\r\n"
                + "Content-Type: " + contentType + "\r\n\r\n";
        body.write(header.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Wraps the stream that the body is sent through, writing it in chunks and telling the progress
     * listener after each one.
     */
    public OutputStream countProgress(OutputStream out, long totalSize) {
        return new FilterOutputStream(out) {
            // The count belongs to this one wrapped stream and reaches totalSize once the whole
            // body has passed through.
            private long transferred;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Splits one large write into chunks so the listener gets several reports. Only
                // this three-argument write is counted.
                for (int start = off; start < off + len; start += PROGRESS_CHUNK) {
                    int count = Math.min(PROGRESS_CHUNK, off + len - start);
                    out.write(b, start, count);
                    transferred += count;
                    if (progressListener != null) {
                        progressListener.onProgress(transferred, totalSize);
                    }
                }
            }
        };
    }
}
