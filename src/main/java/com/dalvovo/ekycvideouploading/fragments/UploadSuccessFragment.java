/*
 * Final screen after a successful upload: its one button finishes the host activity and, when a
 * listener is registered, reports FINISHED to it.
 */
package com.dalvovo.ekycvideouploading.fragments;

import _____.______;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;

public class UploadSuccessFragment extends BaseScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_upload_success_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button goHomeBtn = view.findViewById(R.id.go_home_btn);

        goHomeBtn.setOnClickListener(view1 -> {
            // The activity is finished before the listener is called; the listener is a static
            // field and may be null, so it is checked first.
            getActivity().finish();
            if (EkycModuleManager.callbackListener != null) {
                EkycModuleManager.callbackListener.onCallback(CallbackValue.FINISHED);
            }
        });
    }

    @Override
    public String getStepName() {
        return ______._____78(2517);
    }

    @Override
    public String getSubStepName() {
        return null;
    }

    @Override
    public boolean isShowCloseButton() {
        // No close button is shown; the go-home button is the only exit.
        return false;
    }
}
