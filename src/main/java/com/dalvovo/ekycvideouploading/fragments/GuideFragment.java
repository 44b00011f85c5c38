/*
 * Shows the four recording guide images and, when the ready button is tapped, chooses the next
 * screen from two permission checks. If both permissions are granted and
 * EkycModuleManager.videoRecordInfo is set, VideoRecordFragment replaces this screen; if either
 * permission is missing, PermissionFragment does. The images are set once in onViewCreated and are
 * not changed afterwards.
 */
package com.dalvovo.ekycvideouploading.fragments;

import _____.______;

import android.content.pm.PackageManager;
import android.os.Bundle;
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

public class GuideFragment extends BaseScreenFragment {
    private SimpleDraweeView guideMainAvatarImg;
    private SimpleDraweeView subGuideImage1;
    private SimpleDraweeView subGuideImage2;
    private SimpleDraweeView subGuideImage3;
    private Button imReadyBtn;
    VideoRecordInfo videoRecordInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.ekyc_mb_guide_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        guideMainAvatarImg = view.findViewById(R.id.guideMainAvatar);
        // Each guide picture is a bundled drawable turned into a URI by Utils.getUriForResource,
        // since SimpleDraweeView is given its image by URI.
        guideMainAvatarImg.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_ekyc_guide));

        subGuideImage1 = view.findViewById(R.id.subGuideImage1);
        subGuideImage1.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_ekyc_guide_mask));

        subGuideImage2 = view.findViewById(R.id.subGuideImage2);
        subGuideImage2.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_ekyc_guide_silent));

        subGuideImage3 = view.findViewById(R.id.subGuideImage3);
        subGuideImage3.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_ekyc_guide_light));

        imReadyBtn = view.findViewById(R.id.im_ready_button);
        imReadyBtn.setOnClickListener((view1 -> {

            // Permission
            if (ContextCompat.checkSelfPermission(getContext(), ______._____78(10277)) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), ______._____78(10278)) == PackageManager.PERMISSION_GRANTED) {
                // With both permissions granted but no EkycModuleManager.videoRecordInfo, the tap
                // does nothing and no message is shown.
                if(EkycModuleManager.videoRecordInfo != null) {
                    VideoRecordFragment videoRecordFragment = new VideoRecordFragment();
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragmentContainer, videoRecordFragment)
                            .commit();
                }
            } else {
                // PermissionFragment makes the request itself; on a full grant it opens
                // SelfieCameraFragment, not VideoRecordFragment.
                PermissionFragment permissionFragment = new PermissionFragment();
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragmentContainer, permissionFragment)
                        .commit();
            }
        }));
    }

    @Override
    public String getStepName() {
        return ______._____78(10276);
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
