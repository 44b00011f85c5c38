package com.dalvovo.ekycvideouploading.components;

import android.app.Activity;

/**
 * Creates the camera that the screens use.
 */
public class AppCameraFactory {
    public static AppCamera getCamera(Activity activity, AutoFitTextureView textureView, String cameraType) {
        return new AppCamera1(activity, textureView, cameraType);
    }
}
