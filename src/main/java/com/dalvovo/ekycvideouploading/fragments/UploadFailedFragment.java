/*
 * Error screen shown after an upload fails, driven entirely by its arguments: an error code and an
 * optional message. Only the NETWORK_ERROR and CUSTOMER_IN_USE codes are retryable. For those, a
 * retry button reopens UploadingFragment with the same arguments, and going home behaves like
 * pressing close. For any other code, only the primary go-home button is shown; it finishes the
 * activity and reports ERROR to the host callback.
 */
package com.dalvovo.ekycvideouploading.fragments;

import _____.______;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.networks.BusinessError;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class UploadFailedFragment extends BaseScreenFragment {

    private TextView errorMessageText;
    private Button retryBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_upload_failed_fragment, container, false);
    }

    private boolean canRetry() {
        // The arguments and the error code must both be present, since both are dereferenced; the
        // code is compared ignoring case.
        String errorCode = this.getArguments().getString(______._____78(10980));
        return errorCode.equalsIgnoreCase(BusinessError.NETWORK_ERROR.getValue()) ||
                errorCode.equalsIgnoreCase(BusinessError.CUSTOMER_IN_USE.getValue());
    }

    private String getErrorMessage() {
        Bundle args = this.getArguments();
        String errorCode = args.getString(______._____78(10981));
        String errorMessage = args.getString(______._____78(10982));

        // An explicit message from the arguments wins; otherwise NETWORK_ERROR maps to
        // upload_failed_message, and every other code gives empty text.
        if (errorMessage != null) {
            return errorMessage;
        }

        BusinessError businessError = BusinessError.convertFromValue(errorCode);
        switch (businessError) {
            case NETWORK_ERROR:
                return getResources().getString(R.string.upload_failed_message);
            default:
                return "";
        }
    }

    private void handleGoHome() {
        // Retryable errors leave through the normal close path; any other error ends the activity
        // and then notifies the optional listener.
        if (canRetry()) {
            onPressClose(getStepName(), getSubStepName());
        } else {
            getActivity().finish();
            if (EkycModuleManager.callbackListener != null) {
                EkycModuleManager.callbackListener.onCallback(CallbackValue.ERROR);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button goHomeBtn = view.findViewById(R.id.go_home_btn);
        Button goHomeBtnPrimary = view.findViewById(R.id.go_home_btn_primary);

        goHomeBtn.setOnClickListener(view1 -> {
            this.handleGoHome();
        });

        goHomeBtnPrimary.setOnClickListener(view2 -> {
            this.handleGoHome();
        });

        errorMessageText = view.findViewById(R.id.errorMessageText);
        errorMessageText.setText(getErrorMessage());

        // The lambda captures these arguments and passes them unchanged, so UploadingFragment
        // retries with the same inputs.
        Bundle args = this.getArguments();
        if (canRetry()) {
            retryBtn = view.findViewById(R.id.retry_btn);
            retryBtn.setVisibility(View.VISIBLE);
            retryBtn.setOnClickListener(view1 -> {
                // Without a connection, a tap only logs and leaves the screen as it is.
                if (!Utils.isNetworkConnected(this.getContext())) {
                    Log.d(______._____78(10984), ______._____78(10985));
                    return;
                }
                UploadingFragment uploadingFragment = new UploadingFragment();
                if (args != null) {
                    uploadingFragment.setArguments(args);
                }
                getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, uploadingFragment).commit();
            });
        } else {
            // Non-retryable errors swap the secondary go-home button for the primary one, since
            // Retry stays hidden.
            goHomeBtn.setVisibility(View.GONE);
            goHomeBtnPrimary.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getStepName() {
        return ______._____78(10983);
    }

    @Override
    public String getSubStepName() {
        return null;
    }

    @Override
    public boolean isShowCloseButton() {
        // There is no close button, so the go-home buttons are the only way out.
        return false;
    }
}
