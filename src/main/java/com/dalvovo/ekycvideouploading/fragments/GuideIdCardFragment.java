/*
 * Shows document-specific guide images and asks for one permission before opening the front-side
 * camera. onViewCreated picks the passport image set or the other set from the card type in
 * EkycModuleManager.ekycInfo. The ready button checks the permission held in cameraPermission and
 * either opens FrontIdCardCameraFragment or calls requestPermissions with code 1713.
 * onRequestPermissionsResult handles that code: a grant only logs, so the user taps again to
 * proceed; a denial with no rationale to show starts an activity for this app's package URI;
 * anything else only logs.
 */
package com.dalvovo.ekycvideouploading.fragments;

import _____.______;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.IdCardType;
import com.dalvovo.ekycvideouploading.models.VideoRecordInfo;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class GuideIdCardFragment  extends BaseScreenFragment{
    private SimpleDraweeView guideMainAvatarImg;
    private SimpleDraweeView subGuideImage1;
    private SimpleDraweeView subGuideImage2;
    private SimpleDraweeView subGuideImage3;
    private Button imReadyBtn;
    VideoRecordInfo videoRecordInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.ekyc_mb_guide_id_card_fragment, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 1713) {
            // shouldShowRequestPermissionRationale is false before any request and after the user
            // has chosen not to be asked again; read here after a denial, false marks the case
            // sent to the intent below.
            boolean allowCamera = permissions.length > 0 && shouldShowRequestPermissionRationale(permissions[0]);
            String tag = ______._____78(11269);

            // A grant only logs; navigation waits for the next ready tap, which then passes the
            // permission check.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(tag, ______._____78(11270));
            } else if (!allowCamera &&
                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED
            ) {
                Log.d(tag, ______._____78(11271));
                // The intent action and URI scheme are fixed strings, and the URI carries this
                // app's package name as its scheme-specific part.
                Intent intent = new Intent(______._____78(11272));
                String packageName = getContext().getPackageName();
                Uri uri = Uri.fromParts(______._____78(11273), packageName, null);
                intent.setData(uri);
                startActivity(intent);
            } else {
                // A denial while a rationale would still be shown is only logged, so the user
                // stays here and can tap ready again.
                Log.d(______._____78(11274), ______._____78(11275));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        guideMainAvatarImg = view.findViewById(R.id.guideMainAvatar);
        subGuideImage1 = view.findViewById(R.id.subGuideImage1);
        subGuideImage2 = view.findViewById(R.id.subGuideImage2);
        subGuideImage3 = view.findViewById(R.id.subGuideImage3);

        // The card type picks one of two image sets: passport images for PASSPORT, the cmt images
        // for every other type. getIdCardType must not be null.
        if (EkycModuleManager.ekycInfo.getIdCardType().equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
            guideMainAvatarImg.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_passport_guide));
            subGuideImage1.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_passport_guide_blur));
            subGuideImage2.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_passport_guide_angle));
            subGuideImage3.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_passport_guide_flare));
        } else {
            guideMainAvatarImg.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_cmt_guide));
            subGuideImage1.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_cmt_guide_blur));
            subGuideImage2.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_cmt_guide_angle));
            subGuideImage3.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_cmt_guide_flare));
        }

        imReadyBtn = view.findViewById(R.id.im_ready_button);
        imReadyBtn.setOnClickListener((view1 -> {
            // Permission
            Context context = getContext();
            String cameraPermission = ______._____78(11266);
            if (ContextCompat.checkSelfPermission(context, cameraPermission) == PackageManager.PERMISSION_GRANTED) {
                Log.d(______._____78(11267), ______._____78(11268));
                FrontIdCardCameraFragment frontIdCardCameraFragment = new FrontIdCardCameraFragment();
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragmentContainer, frontIdCardCameraFragment)
                        .commit();
            } else {
                // The fragment's own requestPermissions sends the result to this fragment's
                // onRequestPermissionsResult with code 1713.
                requestPermissions(new String[]{ cameraPermission }, 1713);
            }
        }));
    }

    @Override
    public String getStepName() {
        return ______._____78(11265);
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
