/*
 * Shows an error screen after a network request fails, with the failed request named in the
 * fragment arguments. getStepName maps that name to a step label. Go home finishes the activity
 * and reports EXITED. Retry, when a connection is present, opens the matching screen again with a
 * retry flag in place of this one.
 */
package com.dalvovo.ekycvideouploading.fragments;

import _____.______;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.RequestName;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class RequestFailedFragment extends BaseScreenFragment {

    private Button retryBtn;

    @Override
    public String getStepName() {
        // Assumes the arguments hold a request name. Names that match no RequestName give an empty
        // step label.
        String requestName = getArguments().getString(______._____78(1780));
        if (requestName.equalsIgnoreCase(RequestName.SELFIE.toString())) {
            return ______._____78(1781);
        } else if (requestName.equalsIgnoreCase(RequestName.FRONT_ID_CARD.toString())) {
            return ______._____78(1782);
        } else if (requestName.equalsIgnoreCase(RequestName.BACK_ID_CARD.toString())) {
            return ______._____78(1783);
        } else if (requestName.equalsIgnoreCase(RequestName.PERSONAL_INFO.toString())) {
            return  ______._____78(1784);
        }  else {
            return "";
        }
    }

    @Override
    public boolean isShowCloseButton() {
        // Without a close button, the two buttons are the only ways off this screen.
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_request_failed_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button goHomeBtn = view.findViewById(R.id.go_home_btn);

        goHomeBtn.setOnClickListener((View clickedViewBtn) -> {
            // The activity is finished first, and the callback listener, if one is set, is then
            // told the user exited.
            getActivity().finish();
            if (EkycModuleManager.callbackListener != null) {
                EkycModuleManager.callbackListener.onCallback(CallbackValue.EXITED);
            }
        });

        retryBtn = view.findViewById(R.id.retry_btn);
        retryBtn.setVisibility(View.VISIBLE);
        retryBtn.setOnClickListener((View clickedViewBtn) -> {
            String tag = ______._____78(1785);
            Log.d(tag, ______._____78(1786));
            // While offline the tap is ignored and this screen stays, so the user can try again.
            if (!Utils.isNetworkConnected(getContext())) {
                Log.d(tag, ______._____78(1787));
                return;
            }
            String requestName = getArguments().getString(______._____78(1788));
            Log.d(tag, ______._____78(1789) + requestName);
            // A request name that matches no known screen leaves fragment null, and the tap then
            // does nothing.
            Fragment fragment = null;
            if (requestName.equalsIgnoreCase(RequestName.SELFIE.toString())) {
                fragment = new SelfieResultFragment();
            } else if (requestName.equalsIgnoreCase(RequestName.FRONT_ID_CARD.toString())) {
                fragment =  new FrontIdCardResultFragment();
            } else if (requestName.equalsIgnoreCase(RequestName.BACK_ID_CARD.toString())) {
                fragment = new BackIdCardResultFragment();
            } else if (requestName.equalsIgnoreCase(RequestName.PERSONAL_INFO.toString())) {
                fragment = new PersonalInfoFragment();
            }
            if (fragment == null) {
                return;
            }

            Bundle bundle = new Bundle();
            // The retry flag makes the new screen resubmit immediately; PersonalInfoFragment, for
            // example, refills its form and calls handleConfirm.
            bundle.putBoolean(______._____78(1790), true);
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, fragment).commit();
        });
    }

    @Override
    public String getSubStepName() {
        // This screen has no sub-step.
        return null;
    }
}
