/*
 * Asks for two permissions together and continues to the selfie camera once both are granted. The
 * allow button calls requestPermissions with code 1713, and onRequestPermissionsResult reads the
 * two results by position, in the order of the requested array. Both granted with
 * EkycModuleManager.videoRecordInfo set opens SelfieCameraFragment. A denial with no rationale to
 * show starts an activity for this app's package URI, and any other outcome only logs and leaves
 * the screen in place. GuideFragment and GuideSelfieFragment both route here, and a grant here
 * leads only to SelfieCameraFragment.
 */
package com.dalvovo.ekycvideouploading.fragments;

import _____.______;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;

public class PermissionFragment extends BaseScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         return inflater.inflate(R.layout.ekyc_mb_permission_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button permissionBtn = view.findViewById(R.id.allow_access_btn);
        // The array order fixes the indexes used in the result handler: index 0 of permissions and
        // grantResults is the first string here, and index 1 is the second.
        permissionBtn.setOnClickListener((view1 ->
                requestPermissions(new String[] {______._____78(5414), ______._____78(5415)},
                    1713)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 1713) {
            // Each flag is false when no rationale would be shown for that permission; after a
            // denial, false means the prompt will not ask again.
            boolean allowCamera = permissions.length > 0 && shouldShowRequestPermissionRationale(permissions[0]);
            boolean allowAudioRecord = permissions.length > 1 && shouldShowRequestPermissionRationale(permissions[1]);

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
                if (EkycModuleManager.videoRecordInfo != null) {
                    SelfieCameraFragment selfieCameraFragment = new SelfieCameraFragment();
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragmentContainer, selfieCameraFragment)
                            .commit();
                }
            } else if ((!allowCamera && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
                    || (!allowAudioRecord && grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_DENIED)
            ){
                Intent intent = new Intent(______._____78(5416));
                String packageName = getContext().getPackageName();
                Uri uri = Uri.fromParts(______._____78(5417), packageName, null);
                intent.setData(uri);
                startActivity(intent);
            } else {
                // A denial that still has a rationale is only logged; the user stays here and can
                // tap the allow button again.
                Log.d(______._____78(5418), ______._____78(5419));
            }
        }
    }

    @Override
    public String getStepName() {
        return ______._____78(5413);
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
