/*
 * Live back-camera screen for photographing the front of an ID card or passport. The view sizes a
 * card-shaped overlay from the screen width and the document's base ratio, and pushes the title
 * down below that frame. A tap takes one photo. The camera crops it with the document-specific
 * function, and the saved path goes into the shared info before the screen is replaced with the
 * front-result fragment. The camera's background thread and device are opened in onResume and
 * released in onPause.
 */
package com.dalvovo.ekycvideouploading.fragments;

import _____.______;

import android.os.Bundle;
import android.util.DisplayMetrics;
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
import com.dalvovo.ekycvideouploading.components.IdCardOverlayShape;
import com.dalvovo.ekycvideouploading.models.IdCardType;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class FrontIdCardCameraFragment extends BaseScreenFragment {

    private ConstraintLayout container;
    private IdCardOverlayShape idCardOverlayShape;
    private ImageView takePhotoImg;
    private TextView frontIdCardTitle;

    //component cua camera
    private AutoFitTextureView mTextureView;

    private AppCamera camera;

    /**
     * Set on the first tap and never cleared here, so each instance of this screen takes at most
     * one photo.
     */
    private boolean isTakingPhoto = false;

    @Override
    public void logQuitStep(String step, String subStep) {
        super.logQuitStep(step, subStep);
    }

    @Override
    public void onPressClose(String step, String subStep) {
        super.onPressClose(step, subStep);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        container = v.findViewById(R.id.container);
        frontIdCardTitle = v.findViewById(R.id.font_id_card_title);
        String type = EkycModuleManager.ekycInfo.getIdCardType();
        if (type.equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
            frontIdCardTitle.setText(getContext().getResources().getString(R.string.front_passport_title));
        } else {
            frontIdCardTitle.setText(getContext().getResources().getString(R.string.font_id_card_title));
        }

        // PASSPORT uses its own base width and height; every other type uses the ID-card
        // dimensions.
        double baseWidth = type.equalsIgnoreCase(IdCardType.PASSPORT.toString()) ? Constants.PASSPORT_BASE_WIDTH : Constants.ID_CARD_BASE_WIDTH;
        double baseHeight = type.equalsIgnoreCase(IdCardType.PASSPORT.toString()) ? Constants.PASSPORT_BASE_HEIGHT : Constants.ID_CARD_BASE_HEIGHT;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The frame spans the screen width minus 32 dp, which is 16 dp of margin on each side.
        int frameWidth = (int) (metrics.widthPixels - Utils.convertDpToPixel(32.0F, getContext()));
        // Height keeps the base ratio. For example, a 984 px frame width with a 2:1 base
        // width-to-height gives 492 px.
        int frameHeight = (int) (frameWidth * baseHeight / baseWidth);


        // The margin is the frame height plus the scaled top offset of the frame and another 32
        // dp. This places the title just below the overlay, measured from the toolbar.
        int titleMargin = (int) (frameHeight + Utils.convertDpToPixel((float) Utils.scaleByHeight(Constants.ID_CARD_FRAME_TOP, getContext()) + 32.0F, getContext()));

        idCardOverlayShape = v.findViewById(R.id.idCardOverlay);
        idCardOverlayShape.setType(EkycModuleManager.ekycInfo.getIdCardType());

        takePhotoImg = v.findViewById(R.id.takePhotoImg);
        takePhotoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //img chup anh
                if (!isTakingPhoto) {
                    camera.takePhoto(Constants.FRONT_ID_CARD_FILE_NAME);
                }

                // Setting the flag after the check means a second tap while the first photo is
                // being taken does not start another capture.
                isTakingPhoto = true;
            }
        });

        mTextureView = v.findViewById(R.id.textureView);
        camera = AppCameraFactory.getCamera(getActivity(), mTextureView, Constants.CAMERA_TYPE_BACK);
        // The crop function matches the overlay type, so the saved image follows the frame the
        // user lined up with.
        camera.setCroppingImageFunction(EkycModuleManager.ekycInfo.getIdCardType().equalsIgnoreCase(IdCardType.PASSPORT.toString()) ? Utils.getPassportCropFunction(getContext()) : Utils.getIdCardCropFunction(getContext()));
        // Runs once the cropped photo is saved; the path must be stored before the result screen
        // reads it.
        camera.setOnPhotoReady(filePath -> {
            EkycModuleManager.ekycInfo.setFrontIdCardFilePath(filePath);
            FrontIdCardResultFragment frontIdCardResultFragment = new FrontIdCardResultFragment();
            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, frontIdCardResultFragment).commit();
        });

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(container);


        // Replaces the title's top constraint with one to the toolbar bottom, using the computed
        // margin.
        constraintSet.connect(R.id.font_id_card_title, ConstraintSet.TOP, R.id.toolbar, ConstraintSet.BOTTOM, titleMargin);
        constraintSet.applyTo(container);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_front_id_card_camera_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background thread is started before the camera is opened, and onPause stops it only
        // after the camera is closed.
        camera.startBackgroundThread();
        String logMessage = ______._____78(1822) + mTextureView.getWidth() + ______._____78(1823) + mTextureView.getHeight();
        Log.d(______._____78(1824), logMessage);
        // If the surface already exists, for example when resuming, the camera opens now at the
        // view's size. Otherwise the camera's own listener is attached so it can act when the
        // surface becomes available.
        if (mTextureView.isAvailable()) {
            camera.openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(camera.getSurfaceTextureListener());
        }

    }

    @Override
    public void onPause() {
        // The camera is released before the thread that serves it is stopped, and both happen
        // before the base pause runs.
        camera.closeCamera();
        camera.stopBackgroundThread();
        super.onPause();
    }


    @Override
    public String getStepName() {
        // Step name for the close dialog and the quit log; there is no sub-step.
        return ______._____78(1821);
    }

    @Override
    public String getSubStepName() {
        return null;
    }

    @Override
    public boolean isShowCloseButton() {
        return true;
    }
}
