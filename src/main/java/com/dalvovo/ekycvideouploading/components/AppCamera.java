/*
 * Declares the camera contract that the screens use, kept separate from any one camera
 * implementation. AppCameraFactory returns an AppCamera1 through this type, and that subclass
 * supplies every abstract operation. The fields here only hold the callbacks that the subclass
 * reads through the getters. Each setter returns this, so several listeners can be set in one
 * chained expression on the object the factory returned. A listener that was never set reads back
 * as null.
 */
package com.dalvovo.ekycvideouploading.components;

import android.graphics.Bitmap;
import android.view.TextureView;

/**
 * A camera that shows its preview on a texture view, takes photos and records video. The screens
 * drive it and learn of its events through the listeners set here.
 */
public abstract class AppCamera {

    /**
     * Has no arguments, so it only signals that the camera is open and says nothing about its
     * state.
     */
    public interface OnCameraOpenListener {
        void onOpen();
    }

    public interface OnRecordStartListener {
        void onStart();
    }

    public interface OnPauseVideoListener {
        void onPause();
    }

    public interface OnPhotoReadyListener {
        /**
         * The listener gets a file path, while takePhoto takes a file name, so the saved location
         * comes from this callback.
         */
        void onReady(String filePath);
    }

    /**
     * Turns the JPEG bytes of a photo into the image that is saved.
     */
    public interface CroppingImageFunction {
        Bitmap crop(byte[] bitmapData);
    }

    /**
     * Every callback field starts as null and changes only through its own setter; this class
     * never clears one.
     */
    private OnCameraOpenListener onCameraOpenListener;
    private OnRecordStartListener onRecordStartListener;
    private OnPauseVideoListener onPauseVideoListener;
    private OnPhotoReadyListener onPhotoReady;
    /**
     * Set separately from the listeners, so a camera can report photos with no cropping function
     * set.
     */
    private CroppingImageFunction croppingImageFunction;

    public AppCamera setOnCameraOpenListener(OnCameraOpenListener listener) {
        this.onCameraOpenListener = listener;
        return this;
    }

    public OnCameraOpenListener getOnCameraOpenListener() {
        return onCameraOpenListener;
    }

    public AppCamera setOnRecordStartListener(OnRecordStartListener listener) {
        this.onRecordStartListener = listener;
        return this;
    }

    public OnRecordStartListener getOnRecordStartListener() {
        return onRecordStartListener;
    }

    public AppCamera setOnPauseVideoListener(OnPauseVideoListener listener) {
        this.onPauseVideoListener = listener;
        return this;
    }

    public OnPauseVideoListener getOnPauseVideoListener() {
        return onPauseVideoListener;
    }

    public AppCamera setOnPhotoReady(OnPhotoReadyListener listener) {
        this.onPhotoReady = listener;
        return this;
    }

    public OnPhotoReadyListener getOnPhotoReady() {
        return onPhotoReady;
    }

    public AppCamera setCroppingImageFunction(CroppingImageFunction function) {
        this.croppingImageFunction = function;
        return this;
    }

    public CroppingImageFunction getCroppingImageFunction() {
        return croppingImageFunction;
    }

    /**
     * The background thread calls come in a start and stop pair, separate from opening and closing
     * the camera itself.
     */
    public abstract void startBackgroundThread();

    public abstract void stopBackgroundThread();

    /**
     * Takes a width and a height in addition to the texture view that the factory passes in.
     */
    public abstract void openCamera(int width, int height);

    public abstract void closeCamera();

    public abstract void startRecordingVideo();

    public abstract void stopRecordingVideo();

    public abstract boolean isRecordingVideo();

    public abstract void pauseRecordVideo();

    public abstract void takePhoto(String fileName);

    /**
     * Returned for a TextureView, so the camera follows the preview surface's events through this
     * listener.
     */
    public abstract TextureView.SurfaceTextureListener getSurfaceTextureListener();

    public abstract String getVideoPath();
}
