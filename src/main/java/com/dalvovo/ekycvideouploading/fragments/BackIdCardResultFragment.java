/*
 * Shows the captured back side of the ID card or passport and, on continue, uploads it and then
 * fetches the recognised card details. The continue handler sends the image as a multipart upload.
 * Only when the upload's JSON reports code 200 does it issue a GET whose JSON becomes the shared
 * IdCardInfo, and then it moves on to the personal-info screen. Business errors from either
 * request end in a quit alert, the verify-failed screen or an inline message. Connection failures
 * replace this screen with the request-failed screen. Retake swaps back to the camera screen, and
 * an argument flag can start the continue flow as soon as the view is built.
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
import com.dalvovo.ekycvideouploading.models.IdCardInfo;
import com.dalvovo.ekycvideouploading.models.IdCardType;
import com.dalvovo.ekycvideouploading.models.RequestName;
import com.dalvovo.ekycvideouploading.networks.BusinessError;
import com.dalvovo.ekycvideouploading.networks.ErrorHandler;
import com.dalvovo.ekycvideouploading.networks.RequestManager;
import com.dalvovo.ekycvideouploading.networks.RequestQueueManager;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.dalvovo.ekycvideouploading.volley.request.SimpleMultiPartRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.File;

public class BackIdCardResultFragment extends BaseScreenFragment {
    private SimpleDraweeView backIdCardImg;
    private Button continueBtn;
    private Button retakeBtn;

    private TextView errorText;
    private TextView backIdCardTitle;

    /**
     * Holds the most recent upload request, and each run of handleContinue replaces it with a new
     * one.
     */
    private SimpleMultiPartRequest uploadBackIdCardRequest;

    @Override
    public void logQuitStep(String step, String subStep) {
        super.logQuitStep(step, subStep);
    }

    @Override
    public void onPressClose(String step, String subStep) {
        super.onPressClose(step, subStep);
    }


    /**
     * Shared by both requests' no-connection, timeout and network-error callbacks, so any
     * transport failure leads to the same screen. RequestName.BACK_ID_CARD is stored under an
     * argument key so that screen can tell which request failed.
     */
    private void navigateToNetworkError() {
        RequestFailedFragment fragment = new RequestFailedFragment();
        Bundle bundle = new Bundle();
        bundle.putString(______._____78(1052), RequestName.BACK_ID_CARD.toString());
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }

    private void getInfo() {
        Utils.showLoading(getContext());
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button also gives up its layout space.
     */
    private void showContinueButton(boolean visible) {
        if (visible) {
            continueBtn.setVisibility(View.VISIBLE);
        } else {
            continueBtn.setVisibility(View.GONE);
        }
    }

    private void handleContinue() {
        // Read once, before any request is built, so the upload and the later write-back use the
        // same path even if the shared info changes while the request is in flight.
        final String backIdPath = EkycModuleManager.ekycInfo.getBackIdCardFilePath();
        Response.Listener listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String logMessage = ______._____78(1054) + response.toString();
                String logTag = ______._____78(1055);
                Log.d(logTag, logMessage);

                String responseText = response.toString();
                JsonParser parser = new JsonParser();
                JsonElement el = parser.parse(responseText);
                Gson gson = new Gson();
                AppNetworkResponse res = gson.fromJson(el, AppNetworkResponse.class);
                // A delivered response can still report failure in its JSON code; only 200 lets
                // the flow go on to fetch the card details.
                if (res.getCode() == 200) {
                    Log.d(logTag, ______._____78(1056));
                    showContinueButton(true);
                    // Stores the uploaded path back into the shared info before the details
                    // request is sent.
                    EkycModuleManager.ekycInfo.setBackIdCardFilePath(backIdPath);
                    // Second stage: it hides the loading shown by handleContinue and parses the
                    // GET body straight into IdCardInfo. It keeps that in the static
                    // EkycModuleManager.idCardInfo for later screens and then replaces this
                    // fragment. It reuses the parser and Gson created by the outer listener.
                    Response.Listener listener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Utils.hideLoading();
                            String logMessage = ______._____78(1058) + response.toString();
                            Log.d(______._____78(1059), logMessage);

                            JsonElement el = parser.parse(response.toString());
                            EkycModuleManager.idCardInfo = gson.fromJson(el, IdCardInfo.class);

                            PersonalInfoFragment fragment = new PersonalInfoFragment();
                            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
                        }
                    };

                    // Errors from the details request; unlike the upload handler, it checks
                    // face-related business codes rather than attempt limits or OCR codes.
                    ErrorHandler errorHandler = new ErrorHandler(getContext()) {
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
                            String logMessage = ______._____78(4896) + response.getCode() + ______._____78(4897) + response.getErrorCode();
                            Log.d(______._____78(4898), logMessage);
                            // Any of the three face error codes, compared without regard to case,
                            // ends on the verify-failed screen with this step's name. All other
                            // codes stay on this screen.
                            if (response.getErrorCode().equalsIgnoreCase(BusinessError.FACE_MATCHING_FAIL.getValue()) ||
                                    response.getErrorCode().equalsIgnoreCase(BusinessError.FACE_DUPLICATE.getValue()) ||
                                    response.getErrorCode().equalsIgnoreCase(BusinessError.FACE_IN_BLACK_LIST.getValue())) {
                                Utils.goToVerifyFailed(getFragmentManager(), response, getStepName());
                            } else {
                                // Falls back to the generic server-error text when the server
                                // sends a null or empty message.
                                String errorMessage = response.getErrorMessage() != null && !response.getErrorMessage().isEmpty() ? response.getErrorMessage() : getContext().getResources().getString(R.string.server_error);
                                errorText.setText(errorMessage);
                            }
                        }
                    };

                    // GET with no parameters. Caching is turned off so each continue asks the
                    // server again rather than reusing an earlier answer.
                    StringRequest request = RequestManager.createRequest(getContext(), Request.Method.GET, ______._____78(1057), null, listener, errorHandler);
                    request.setShouldCache(false);
                    RequestQueueManager.getInstance(getContext()).add(request);
                } else {
                    // Nothing more follows after a non-200 code, so the loading indicator is
                    // hidden here and a generic server error is shown.
                    Utils.hideLoading();
                    errorText.setText(getResources().getString(R.string.server_error));
                }
            }
        };

        // Errors from the upload itself. Attempt-limit, OCR and other business errors are handled
        // in that order of priority.
        ErrorHandler errorHandler = new ErrorHandler(getContext()) {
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
                String logMessage = ______._____78(4892) + response.getCode() + ______._____78(4893) + response.getErrorCode();
                Log.d(______._____78(4894), logMessage);
                // Too many attempts ends the whole flow through quitWithAlert, which reports ERROR
                // to the host callback.
                if (response.getErrorCode().equalsIgnoreCase(BusinessError.MAXIMUM_ATTEMPTS_EXCEEDED.getValue())) {
                    quitWithAlert(R.string.err_maximum_attempts_exceeded);
                } else if (BusinessError.isOCRError(response.getErrorCode())) {
                    Utils.goToVerifyFailed(getFragmentManager(), response, getStepName());
                } else {
                    // For other errors the continue button is hidden, so only retake remains
                    // available.
                    showContinueButton(false);
                    String errorMessage = response.getErrorMessage() != null && !response.getErrorMessage().isEmpty() ? response.getErrorMessage() : getContext().getResources().getString(R.string.server_error);
                    errorText.setText(errorMessage);
                }

            }
        };

        // Multipart upload carrying the image file at backIdPath under a form field name. The
        // progress callback is left empty, so progress is not shown.
        uploadBackIdCardRequest = RequestManager.createMultipartRequest(getContext(), ______._____78(1050), listener, errorHandler);
        uploadBackIdCardRequest.addFile(______._____78(1051), backIdPath);
        uploadBackIdCardRequest.setOnProgressListener((transferredBytes, totalSize) -> {
        });
        uploadBackIdCardRequest.setShouldCache(false);
        RequestQueueManager.getInstance(getContext()).add(uploadBackIdCardRequest);

        // Loading is shown after the request is queued. ErrorHandler hides it before the
        // upload-failure handlers here run.
        Utils.showLoading(getContext());
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        errorText = v.findViewById(R.id.errorText);
        backIdCardTitle = v.findViewById(R.id.backIdCardTitle);
        // Compares the ID type to PASSPORT without regard to case; every other type gets the
        // ID-card title.
        if (EkycModuleManager.ekycInfo.getIdCardType().equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
            backIdCardTitle.setText(getContext().getResources().getString(R.string.back_passport_title));
        } else {
            backIdCardTitle.setText(getContext().getResources().getString(R.string.back_id_card_title));
        }

        final String backIdCardFilePath = EkycModuleManager.ekycInfo.getBackIdCardFilePath();
        // Also used below to evict this exact image from Fresco's cache before it is shown.
        Uri uri = Uri.fromFile(new File(backIdCardFilePath));
        backIdCardImg = v.findViewById(R.id.backIdCardImg);
        // A tap opens the image full-screen, passing the same file path as an extra.
        backIdCardImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
                intent.putExtra(______._____78(1060), backIdCardFilePath);
                startActivity(intent);
            }
        });
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Evicting the URI and clearing the caches before setImageURI means a file rewritten at
        // the same path, for example after a retake, is decoded again instead of coming from the
        // cache.
        imagePipeline.evictFromCache(uri);
        imagePipeline.clearCaches();
        backIdCardImg.setImageURI(uri);

        continueBtn = v.findViewById(R.id.continueBtn);
        retakeBtn = v.findViewById(R.id.retakeBtn);

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleContinue();
            }
        });
        retakeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retake replaces this screen with a fresh camera fragment; the stored path is
                // overwritten only when a new photo is saved.
                BackIdCardCameraFragment fragment = new BackIdCardCameraFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean returns false when the key is absent, so the upload starts on its own
            // only when the caller set the flag to true.
            boolean isContinue = bundle.getBoolean(______._____78(1061));
            if (isContinue) {
                handleContinue();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_back_id_card_result, container, false);
    }

    @Override
    public String getStepName() {
        // Step name used in quit logging and passed to the verify-failed screen.
        return ______._____78(1053);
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
