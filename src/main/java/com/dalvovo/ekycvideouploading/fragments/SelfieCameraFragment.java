/*
 * Shows a live front-camera preview, captures a single selfie and hands the saved image on to
 * SelfieResultFragment. The camera is built in onViewCreated with a photo-ready callback and a
 * crop function. onResume starts its background thread and opens it, either at once or once the
 * preview surface exists. onPause closes it and stops the thread. The photo callback stores the
 * file path in the shared EkycModuleManager.ekycInfo, where the result screen reads it.
 */
package com.dalvovo.ekycvideouploading.fragments;

import _____.______;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.components.AppCamera;
import com.dalvovo.ekycvideouploading.components.AppCameraFactory;
import com.dalvovo.ekycvideouploading.components.AutoFitTextureView;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class SelfieCameraFragment extends BaseScreenFragment {

    private ConstraintLayout selfieCameraConstraintLayout;
    private AutoFitTextureView mTextureView;
    private AppCamera camera;
    private TextView selfieGuideText;
    private ImageView takePhotoImg;
    /**
     * Set on the first shutter tap and never reset here, so each fragment instance captures at
     * most one photo; a retake builds a fresh instance with the flag back at false.
     */
    private boolean isTakingPhoto = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_selfie_camera_fragement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selfieCameraConstraintLayout = view.findViewById(R.id.selfieCameraConstraintLayout);
        selfieGuideText = view.findViewById(R.id.selfie_guide_title);

        takePhotoImg = view.findViewById(R.id.takePhotoImg);
        takePhotoImg.setOnClickListener(view1 ->
                {
                    // Only the first tap starts a capture; later taps fall through to the
                    // assignment below and do nothing else.
                    if (!isTakingPhoto) {
                        camera.takePhoto(Constants.SELFIE_FILE_NAME);
                    }
                    isTakingPhoto = true;
                }
        );

        mTextureView = view.findViewById(R.id.textureView);
        // The camera is created here because onResume dereferences it, and onViewCreated always
        // runs before onResume.
        camera = AppCameraFactory.getCamera(getActivity(), mTextureView,Constants.CAMERA_TYPE_FRONT);

        // The stored path is what SelfieResultFragment shows and uploads; setOnPhotoReady returns
        // the camera, so the crop function is attached in the same chain.
        camera.setOnPhotoReady(filePath -> {
            Log.d(______._____78(11345), ______._____78(11344) + filePath);
            EkycModuleManager.ekycInfo.setSelfieFilePath(filePath);

            SelfieResultFragment selfieResultFragment = new SelfieResultFragment();
            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, selfieResultFragment).commit();
        }).setCroppingImageFunction(Utils.getSelfieCropFunction(getContext()));
        // Place the guide text below the selfie oval frame
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(selfieCameraConstraintLayout);
        // The base margin in dp is the oval's height plus its top offset plus 32 of spacing; it is
        // scaled to the screen height, then turned into pixels.
        double guideTextTopMargin = Constants.SELFIE_OVAL_HEIGHT + Constants.SELFIE_FRAME_TOP + 32.0;
        double scaledGuideTextTopMargin = Utils.scaleByHeight(guideTextTopMargin, this.getContext());
        int marginPixels = (int)Utils.convertDpToPixel((float) scaledGuideTextTopMargin, this.getContext());
        // The clone copies the layout's current constraints, so applying the set changes only this
        // top link from the guide text to the toolbar's bottom.
        constraintSet.connect(R.id.selfie_guide_title, ConstraintSet.TOP, R.id.toolbar, ConstraintSet.BOTTOM, marginPixels);
        constraintSet.applyTo(selfieCameraConstraintLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background thread is started before the camera is opened, so the open call has a
        // thread to run on.
        camera.startBackgroundThread();
        Log.d(______._____78(11348), ______._____78(11346)
                + mTextureView.getWidth()
                + ______._____78(11347)
                + mTextureView.getHeight());
        // When the surface already exists, as on a return from pause, the camera opens with its
        // current size; otherwise the camera's own listener is attached so it can react once the
        // surface is ready.
        if (mTextureView.isAvailable()) {
            camera.openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(camera.getSurfaceTextureListener());
        }
    }

    @Override
    public void onPause() {
        // Teardown runs in the reverse order of onResume: the camera is closed before its thread
        // is stopped.
        camera.closeCamera();
        camera.stopBackgroundThread();
        super.onPause();
    }

    @Override
    public String getStepName() {
        return ______._____78(11343);
    }

    @Override
    public String getSubStepName() {
        return null;
    }

    @Override
    public boolean isShowCloseButton() {
        return true;
    }

    @Override
    public void onPressClose(String stepName, String subStepName) {
        super.onPressClose(stepName, subStepName);
    }

    @Override
    public void logQuitStep(String stepName, String subStepName) {
        super.logQuitStep(stepName, subStepName);
    }
}
