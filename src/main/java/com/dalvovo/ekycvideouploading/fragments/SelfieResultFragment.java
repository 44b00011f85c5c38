/*
 * Shows the captured selfie and lets the user either retake it or upload it. The image path comes
 * from the shared EkycModuleManager.ekycInfo, set by the camera screen. handleContinue sends the
 * file as a multipart request and shows a loading indicator. A response with code 200 moves on to
 * GuideIdCardFragment. Transport failures go to RequestFailedFragment tagged as the selfie
 * request, and business errors are sorted into a quit alert, a verify-failed screen or an inline
 * message. A boolean argument can start the upload as soon as the view is built.
 */
package com.dalvovo.ekycvideouploading.fragments;

import _____.______;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.ImageViewerActivity;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.AppNetworkResponse;
import com.dalvovo.ekycvideouploading.models.RequestName;
import com.dalvovo.ekycvideouploading.networks.BusinessError;
import com.dalvovo.ekycvideouploading.networks.ErrorHandler;
import com.dalvovo.ekycvideouploading.networks.RequestManager;
import com.dalvovo.ekycvideouploading.networks.RequestQueueManager;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.dalvovo.ekycvideouploading.volley.request.SimpleMultiPartRequest;

import java.io.File;

public class SelfieResultFragment extends BaseScreenFragment {

    private SimpleDraweeView selfieImg;
    private Button continueBtn;
    private Button retakeBtn;
    private SimpleMultiPartRequest uploadSelfie;
    private TextView errorText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_selfie_result, container, false);
    }

    @Override
    public String getStepName() {
        return ______._____78(10929);
    }

    @Override
    public String getSubStepName() {
        return null;
    }

    @Override
    public boolean isShowCloseButton() {
        return true;
    }

    @Override
    public void onPressClose(String stepName, String subStepName) {
        super.onPressClose(stepName, subStepName);
    }

    @Override
    public void logQuitStep(String stepName, String subStepName) {
        super.logQuitStep(stepName, subStepName);
    }

    /**
     * The request name passed in the bundle tells the failure screen that it was the selfie
     * request that failed.
     */
    private void navigateToNetworkError() {
        RequestFailedFragment requestFailedFragment = new RequestFailedFragment();
        Bundle bundle = new Bundle();
        String requestName = RequestName.SELFIE.toString();
        bundle.putString(______._____78(10928), requestName);
        requestFailedFragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, requestFailedFragment).commit();
    }

    /**
     * GONE removes the button from the layout entirely, rather than leaving an empty gap.
     */
    private void showContinueButton(boolean value) {
        if (value) {
            continueBtn.setVisibility(View.VISIBLE);
        } else {
            continueBtn.setVisibility(View.GONE);
        }
    }

    private void handleContinue() {
        String fileName = ______._____78(10927);
        // The path is read once, when Continue is pressed; the success branch writes this same
        // value back.
        String filePath = EkycModuleManager.ekycInfo.getSelfieFilePath();

        uploadSelfie = RequestManager.createMultipartRequest(getContext(), ______._____78(10926), response -> {
            // The loading indicator is hidden first, so it closes whichever way the response is
            // judged below.
            Utils.hideLoading();
            Log.d(______._____78(10931), ______._____78(10930) + response.toString());

            // The response is serialised to text and parsed again by Gson into AppNetworkResponse,
            // so its code field can be checked.
            String responseStr = response.toString();
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(responseStr);
            Gson gson = new Gson();
            AppNetworkResponse appNetworkResponse = gson.fromJson(jsonElement, AppNetworkResponse.class);

            // Only code 200 counts as success; any other code in a delivered response shows the
            // generic server error and keeps the user on this screen.
            if (appNetworkResponse.getCode() == 200) {
                showContinueButton(true);
                EkycModuleManager.ekycInfo.setSelfieFilePath(filePath);

                GuideIdCardFragment guideIdCardFragment = new GuideIdCardFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, guideIdCardFragment).commit();
            } else {
                errorText.setText(getResources().getString(R.string.server_error));
            }
        }, new ErrorHandler(this.getContext()) {
            // No connection, a timeout and a general network error all lead to the same retry
            // screen.
            @Override
            public void onNoConnection() {
                navigateToNetworkError();
            }

            @Override
            public void onConnectionTimeout() {
                navigateToNetworkError();
            }

            @Override
            public void onNetworkError() {
                navigateToNetworkError();
            }

            @Override
            public void onError(AppNetworkResponse response) {
                Log.d(______._____78(4825), ______._____78(4823) + response.getErrorCode() + ______._____78(4824) + response.getErrorMessage());

                // The checks run in order: exceeding the maximum attempts quits the flow first,
                // then OCR errors go to the verify-failed screen, and any other code is shown
                // here.
                if (response.getErrorCode().equalsIgnoreCase(BusinessError.MAXIMUM_ATTEMPTS_EXCEEDED.getValue())) {
                    SelfieResultFragment.this.quitWithAlert(R.string.err_maximum_attempts_exceeded);
                } else if (BusinessError.isOCRError(response.getErrorCode())) {
                    Utils.goToVerifyFailed(SelfieResultFragment.this.getFragmentManager(), response,
                            SelfieResultFragment.this.getStepName());
                } else {
                    // Continue is hidden so that Retake is the only way forward; a null or empty
                    // server message is replaced with the generic server_error text.
                    showContinueButton(false);
                    String errorMessage = response.getErrorMessage();
                    if (errorMessage == null || errorMessage.isEmpty()) {
                        errorMessage = SelfieResultFragment.this.getContext().getResources().getString(R.string.server_error);
                    }
                    SelfieResultFragment.this.errorText.setText(errorMessage);
                }
            }
        });

        uploadSelfie.addFile(fileName, filePath);
        uploadSelfie.setOnProgressListener((uploaded, total) -> {
        });
        // Volley response caching is off, so each press sends a new upload instead of reusing a
        // stored reply.
        uploadSelfie.setShouldCache(false);


        // The indicator appears once the request is queued; the success callback above is where it
        // gets hidden.
        RequestQueueManager.getInstance(getContext()).add(uploadSelfie);
        Utils.showLoading(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        errorText = view.findViewById(R.id.errorText);
        String filePath = EkycModuleManager.ekycInfo.getSelfieFilePath();

        selfieImg = view.findViewById(R.id.selfieImg);
        // The viewer receives the path captured when the view was built, not whatever is stored in
        // ekycInfo later.
        selfieImg.setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
            intent.putExtra(______._____78(10932), filePath);
            startActivity(intent);
        });
        ViewGroup.LayoutParams selfieImgParams = selfieImg.getLayoutParams();
        // The preview box is 280 by 387 dp, each scaled to the screen height and then converted to
        // pixels.
        int width = (int) Utils.convertDpToPixel((float) Utils.scaleByHeight(280, getContext()), getContext());
        selfieImgParams.width = width;
        int height = (int) Utils.convertDpToPixel((float) Utils.scaleByHeight(387, getContext()), getContext());
        selfieImgParams.height = height;
        selfieImg.setLayoutParams(selfieImgParams);
        // Drop any cached copy so a retaken selfie is shown
        Uri filePathUri = Uri.fromFile(new File(filePath));
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.evictFromCache(filePathUri);
        // clearCaches goes beyond the single eviction above and empties every Fresco cache before
        // the image is loaded.
        imagePipeline.clearCaches();
        selfieImg.setImageURI(filePathUri);

        continueBtn = view.findViewById(R.id.continueBtn);
        retakeBtn = view.findViewById(R.id.retakeBtn);

        continueBtn.setOnClickListener(view12 -> handleContinue());

        retakeBtn.setOnClickListener(view13 -> {
            // A new camera fragment starts with isTakingPhoto false, so the next shutter tap
            // captures again.
            SelfieCameraFragment selfieCameraFragment = new SelfieCameraFragment();
            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, selfieCameraFragment).commit();
        });

        Bundle args = getArguments();
        if (args != null) {
            // getBoolean returns false when the key is absent, so only an explicit true starts the
            // upload without a tap.
            boolean isAutoHandleContinue = args.getBoolean(______._____78(10933));
            if (isAutoHandleContinue) {
                handleContinue();
            }
        }
    }
}
