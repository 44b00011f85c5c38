/*
 * Shows the selfie guide and, on the start button, opens SelfieCameraFragment when both checked
 * permissions are granted and EkycModuleManager.videoRecordInfo is set, or PermissionFragment when
 * either permission is missing. The guide images are assigned by a delayed runnable, while the
 * button listener is attached immediately. The button therefore works during the 300 ms before the
 * images appear.
 */
package com.dalvovo.ekycvideouploading.fragments;

import _____.______;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.VideoRecordInfo;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class GuideSelfieFragment extends BaseScreenFragment {
    private SimpleDraweeView guideMainAvatarImg;
    private SimpleDraweeView subGuideImage1;
    private SimpleDraweeView subGuideImage2;
    private SimpleDraweeView subGuideImage3;
    private Button startTakePhotoBtn;
    VideoRecordInfo videoRecordInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.ekyc_mb_guide_selfie_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        startTakePhotoBtn = view.findViewById(R.id.start_take_photo_btn);
        startTakePhotoBtn.setOnClickListener((view1 -> {
            // Both grants are required; with either missing, PermissionFragment takes over and
            // opens SelfieCameraFragment itself once both are granted.
            if (ContextCompat.checkSelfPermission(getContext(), ______._____78(3308)) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), ______._____78(3309)) == PackageManager.PERMISSION_GRANTED) {
                // With permissions granted but videoRecordInfo null, the tap does nothing and
                // shows nothing.
                if (EkycModuleManager.videoRecordInfo != null) {
                    Log.d(______._____78(3310), ______._____78(3311));
                    SelfieCameraFragment selfieCameraFragment = new SelfieCameraFragment();
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragmentContainer, selfieCameraFragment)
                            .commit();
                }
            } else {
                PermissionFragment permissionFragment = new PermissionFragment();
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragmentContainer, permissionFragment)
                        .commit();
            }
        }));

        // Load the guide images after a short delay
        // The runnable runs 300 ms later on the Handler of the thread calling onViewCreated, which
        // is the main thread. Until then the image fields are null and the views show no guide
        // images. The views are looked up from the captured root view.
        new Handler().postDelayed(() -> {
            guideMainAvatarImg = view.findViewById(R.id.guideMainAvatar);
            guideMainAvatarImg.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_selfie_guide));

            subGuideImage1 = view.findViewById(R.id.subGuideImage1);
            // The mask image is the same drawable that GuideFragment uses for its first sub-image.
            subGuideImage1.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_ekyc_guide_mask));

            subGuideImage2 = view.findViewById(R.id.subGuideImage2);
            subGuideImage2.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_selfie_guide_blur));

            subGuideImage3 = view.findViewById(R.id.subGuideImage3);
            subGuideImage3.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_selfie_guide_flare));
        }, 300);
    }

    @Override
    public String getStepName() {
        return ______._____78(3307);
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
