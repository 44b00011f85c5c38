/*
 * Shows the screen that follows recording, and reports itself as the video submit step with no
 * sub-step and with the close button shown.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.R;

/**
 * Shown once the video is recorded. Its upload button opens UploadingFragment with this screen's
 * own arguments (the video path and the step times), unchanged.
 */
public class RecordSuccessFragment extends BaseScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_record_success_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button uploadBtn = view.findViewById(R.id.continueBtn);
        // The same arguments Bundle object is handed on, so every key that UploadingFragment reads
        // must already be set on this screen.
        uploadBtn.setOnClickListener(view1 -> {
            UploadingFragment uploadingFragment = new UploadingFragment();
            uploadingFragment.setArguments(getArguments());
            // replace is called without addToBackStack, so Back cannot return here from the upload
            // screen.
            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, uploadingFragment).commit();
        });
    }

    @Override
    public String getStepName() {
        return Constants.STEP_VIDEO_SUBMIT;
    }

    @Override
    public String getSubStepName() {
        // Returns null, not an empty name, when the step has no sub-step.
        return null;
    }

    @Override
    public boolean isShowCloseButton() {
        return true;
    }
}
