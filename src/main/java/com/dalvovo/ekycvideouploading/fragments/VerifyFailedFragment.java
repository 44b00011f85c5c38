/*
 * Shows why identity verification failed and offers the next step based on the error code in the
 * arguments. The message comes from the arguments, with INVALID_PARAM replaced by a system-busy
 * text. Eight error codes are treated as final: the retake and secondary home buttons are hidden,
 * and going home finishes the activity with an ERROR callback. Any other code keeps the layout's
 * default buttons, where retake restarts at the front ID card camera and going home goes through
 * onPressClose.
 */
package com.dalvovo.ekycvideouploading.fragments;

import _____.______;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.networks.BusinessError;

public class VerifyFailedFragment extends BaseScreenFragment
{
    @Override
    public String getStepName()
    {
        // Uses the step name passed in the arguments, falling back to a fixed name when none was
        // given.
        String stepName = getArguments().getString(______._____78(120));

        if (stepName == null)
            return ______._____78(121);

        return stepName;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.ekyc_mb_verify_failed_fragment, container, false);
    }

    private String getErrorMessage()
    {
        Bundle bundle = getArguments();
        // For INVALID_PARAM, the system-busy text is shown even if a server message is present.
        if (bundle.getString(______._____78(117)).equalsIgnoreCase(BusinessError.INVALID_PARAM.getValue()))
        {
            return getResources().getString(R.string.err_system_busy);
        }

        String errorMessage = bundle.getString(______._____78(118));
        // Without a server message, the generic verify-failed text is used.
        if (errorMessage == null)
            return getResources().getString(R.string.verify_failed_message);

        return errorMessage;
    }

    private void handleGoHome()
    {
        // Both go-home buttons call this. For the eight final codes it finishes with ERROR, and
        // any other code falls through to the close flow with this screen's step names.
        BusinessError errorId = BusinessError.convertFromValue(getArguments().getString(______._____78(119)));

        switch (errorId)
        {
            case FACE_DUPLICATE:
            case FACE_MATCHING_FAIL:
            case FACE_IN_BLACK_LIST:
            case CUSTOMER_HAS_SESSION_IN_PROCESS:
            case FIRST_ATTEMPT_FAIL:
            case CUSTOMER_HAS_ACCOUNT_ALREADY:
            case CUSTOMER_IN_USE:
            case INVALID_PARAM:

                // quit
                getActivity().finish();
                if (EkycModuleManager.callbackListener != null)
                    EkycModuleManager.callbackListener.onCallback(CallbackValue.ERROR);

                break;

            default:

                onPressClose(getStepName(), getSubStepName());
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // setup button click
        Button retakeButton = view.findViewById(R.id.retakeBtn);
        retakeButton.setOnClickListener(v -> {
            // Retake throws away this screen and restarts capture at the front ID card camera, not
            // at the video step.
            FrontIdCardCameraFragment nextFragment = new FrontIdCardCameraFragment();
            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, nextFragment).commit();
        });

        // setup go home button click
        Button goHomeButton = view.findViewById(R.id.go_home_btn);
        goHomeButton.setOnClickListener(v -> {
           handleGoHome();
        });

        // setup go home - primary button click
        Button goHomePrimaryButton = view.findViewById(R.id.go_home_btn_primary);
        goHomePrimaryButton.setOnClickListener(v -> {
            handleGoHome();
        });

        // set error message
        TextView errorMessageText = view.findViewById(R.id.errorMessageText);
        // The text is decided by getErrorMessage, so INVALID_PARAM always shows the system-busy
        // string.
        String errorMessage = getErrorMessage();
        errorMessageText.setText(errorMessage);

        // check error to hide/show retake button and go home button
        BusinessError errorId = BusinessError.convertFromValue(getArguments().getString(______._____78(122)));
        // Lists the same eight codes as handleGoHome. Only these switch to the single primary
        // button, and other codes keep whatever visibility the layout defines.
        switch (errorId)
        {
            case FACE_DUPLICATE:
            case FACE_MATCHING_FAIL:
            case FACE_IN_BLACK_LIST:
            case CUSTOMER_HAS_SESSION_IN_PROCESS:
            case FIRST_ATTEMPT_FAIL:
            case CUSTOMER_HAS_ACCOUNT_ALREADY:
            case CUSTOMER_IN_USE:
            case INVALID_PARAM:

                // need to hide retake button and home button. show go home button - primary
                retakeButton.setVisibility(View.GONE);
                goHomeButton.setVisibility(View.GONE);
                goHomePrimaryButton.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * @return false, the verify failed screen hides the close button
     */
    @Override
    public boolean isShowCloseButton()
    {
        return false;
    }

    @Override
    public String getSubStepName()
    {
        // This screen has no sub-step, so it reports null.
        return null;
    }
}
