/*
 * A camera screen that photographs the back of the identity document. It picks the title, the
 * overlay shape and the crop function by checking whether the stored card type is a passport. It
 * sizes the card frame from the screen width and places the title just below it. The camera is
 * opened in onResume and closed in onPause. When a photo is ready, its path is stored in the
 * shared ekycInfo and this screen is replaced by the result fragment.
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

public class BackIdCardCameraFragment extends BaseScreenFragment {
    private AutoFitTextureView mTextureView;
    private ImageView takePhotoImg;
    private AppCamera camera;
    private IdCardOverlayShape idCardOverlayShape;
    private ConstraintLayout container;
    private TextView backIdCardTitle;
    private boolean isTakingPhoto;

    @Override
    public void logQuitStep(String step, String subStep) {
        super.logQuitStep(step, subStep);
    }

    @Override
    public void onPressClose(String step, String subStep) {
        super.onPressClose(step, subStep);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.container = view.findViewById(R.id.container);
        this.backIdCardTitle = view.findViewById(R.id.back_id_card_title);
        String idCardType = EkycModuleManager.ekycInfo.getIdCardType();
        if (idCardType.equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
            this.backIdCardTitle.setText(this.getContext().getResources().getString(R.string.back_passport_title));
        } else {
            this.backIdCardTitle.setText(this.getContext().getResources().getString(R.string.back_id_card_title));
        }

        // The base width and height only give the frame's aspect ratio; the frame's actual size
        // comes from the screen width.
        double baseWidth = idCardType.equalsIgnoreCase(IdCardType.PASSPORT.toString ()) ? Constants.PASSPORT_BASE_WIDTH : Constants.ID_CARD_BASE_WIDTH;
        double baseHeight = idCardType.equalsIgnoreCase(IdCardType.PASSPORT.toString()) ? Constants.PASSPORT_BASE_HEIGHT : Constants.ID_CARD_BASE_HEIGHT;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The frame spans the screen width minus 32dp; on a 1080 px wide screen with a density of
        // 3 that is 1080 - 96 = 984 px, and its height is 984 * baseHeight / baseWidth.
        int overlayWidth = (int) (displaymetrics.widthPixels - Utils.convertDpToPixel(32, this.getContext()));
        int overlayHeight = (int) (overlayWidth * baseHeight / baseWidth);
        float topMargin = (float) Utils.scaleByHeight(Constants.ID_CARD_FRAME_TOP, this.getContext());
        // the title sits below the card frame: frame top offset plus 32dp, converted to pixels, plus the frame height
        int backTitleMargin = (int) (Utils.convertDpToPixel(topMargin + 32.0F, this.getContext()) + overlayHeight);

        this.idCardOverlayShape = view.findViewById(R.id.idCardOverlay);
        this.idCardOverlayShape.setType(EkycModuleManager.ekycInfo.getIdCardType());

        this.takePhotoImg = view.findViewById(R.id.takePhotoImg);
        this.takePhotoImg.setOnClickListener((event) -> {
            // Once the first tap starts a capture, the flag blocks any later taps from starting a
            // second one.
            if (! this.isTakingPhoto) {
                this.camera.takePhoto(Constants.BACK_ID_CARD_FILE_NAME);
            }
            this.isTakingPhoto = true;
        });

        this.mTextureView = view.findViewById(R.id.textureView);
        this.camera = AppCameraFactory.getCamera(this.getActivity(), this.mTextureView, Constants.CAMERA_TYPE_BACK);
        // The crop function follows the same passport check as the title, so the saved image
        // matches the frame drawn on screen.
        this.camera
          .setCroppingImageFunction(EkycModuleManager.ekycInfo.getIdCardType().equalsIgnoreCase(IdCardType.PASSPORT.toString()) ? Utils.getPassportCropFunction(this.getContext()) : Utils.getIdCardCropFunction(this.getContext()))
          .setOnPhotoReady((path) -> {
              // The path is stored before the screen changes, so the result fragment can read it
              // from ekycInfo.
              EkycModuleManager.ekycInfo.setBackIdCardFilePath(path);
            BackIdCardResultFragment resultFragment = new BackIdCardResultFragment();
            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, resultFragment).commit();
        });

        // The title's top is tied to the toolbar's bottom with the computed margin, which moves it
        // down under the card frame.
        ConstraintSet set = new ConstraintSet();
        set.clone(this.container);
        set.connect(R.id.back_id_card_title, ConstraintSet.TOP, R.id.toolbar, ConstraintSet.BOTTOM, backTitleMargin);
        set.applyTo(this.container);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.ekyc_mb_back_id_card_camera_fragment, viewGroup, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The background thread is started before the camera is opened, and onPause stops it only
        // after the camera is closed.
        this.camera.startBackgroundThread();

        String log = ______._____78(1832) + this.mTextureView.getWidth() + ______._____78(1833) + this.mTextureView.getHeight();
        Log.d(______._____78(1834), log);
        // If the surface already exists, the camera opens now at the view's size; otherwise the
        // camera's own listener is attached so it can react once the surface becomes available.
        if (this.mTextureView.isAvailable()) {
            this.camera.openCamera(this.mTextureView.getWidth(), this.mTextureView.getHeight());
        } else {
            this.mTextureView.setSurfaceTextureListener(this.camera.getSurfaceTextureListener());
        }
    }

    @Override
    public void onPause() {
        this.camera.closeCamera();
        this.camera.stopBackgroundThread();
        super.onPause();
    }

    @Override
    public String getStepName() {
        return ______._____78(1831);
    }

    @Override
    public String getSubStepName() {
        // This screen reports no sub-step, so null is passed on as the sub-step name.
        return null;
    }

    @Override
    public boolean isShowCloseButton() {
        return true;
    }
}
