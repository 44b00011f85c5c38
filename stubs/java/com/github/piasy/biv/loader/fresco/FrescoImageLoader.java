package com.github.piasy.biv.loader.fresco;

import android.content.Context;
import android.net.Uri;

import com.github.piasy.biv.loader.ImageLoader;
import com.github.piasy.biv.metadata.ImageInfoExtractor;

import java.io.File;

/**
 * Stand-in for BigImageViewer's Fresco image loader, which is not served. It loads what this
 * project shows: photos in local files, given by file URIs, handed to the view as they are.
 */
public final class FrescoImageLoader implements ImageLoader {

    private FrescoImageLoader() {
    }

    public static FrescoImageLoader with(Context appContext) {
        return new FrescoImageLoader();
    }

    @Override
    public void loadImage(int requestId, Uri uri, Callback callback) {
        File file = uri.getPath() == null ? null : new File(uri.getPath());
        callback.onStart();
        if (file == null || !file.isFile()) {
            callback.onFail(new IllegalArgumentException("Not a local image file: " + uri));
        } else {
            callback.onCacheHit(ImageInfoExtractor.getImageType(file), file);
            callback.onSuccess(file);
        }
        callback.onFinish();
    }

    @Override
    public void prefetch(Uri uri) {
    }

    @Override
    public void cancel(int requestId) {
    }

    @Override
    public void cancelAll() {
    }
}
