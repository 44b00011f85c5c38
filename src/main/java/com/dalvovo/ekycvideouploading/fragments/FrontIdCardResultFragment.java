/*
 * Shows the captured front side of the identity document and, on Continue, uploads it and moves
 * the flow on according to the server's reply. onViewCreated reads the card type and file path
 * from the shared EkycModuleManager.ekycInfo, sets the title and preview, and wires the buttons.
 * handleContinue builds a multipart upload whose listener parses the reply JSON into
 * AppNetworkResponse. For a passport, a success triggers a second GET whose result is stored in
 * EkycModuleManager.idCardInfo before PersonalInfoFragment replaces this screen; other types go to
 * BackIdCardCameraFragment. Connection failures on either request go to RequestFailedFragment, and
 * business errors are routed by their error code.
 */
package com.dalvovo.ekycvideouploading.fragments;

import _____.______;

import android.content.Context;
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

public class FrontIdCardResultFragment extends BaseScreenFragment {
    private SimpleDraweeView frontIdCardImg;
    private Button continueBtn;
    private Button retakeBtn;
    private TextView errorText;
    private TextView frontIdCardTitle;
    /**
     * Assigned anew by each handleContinue call and read only there, after which the request
     * belongs to the request queue.
     */
    private SimpleMultiPartRequest uploadFrontIdCardRequest;

    /**
     * Only delegates to BaseScreenFragment, as does onPressClose below, so both behave exactly as
     * in the base class.
     */
    @Override
    public void logQuitStep(String stepName, String subStepName) {
        super.logQuitStep(stepName, subStepName);
    }

    @Override
    public void onPressClose(String stepName, String subStepName) {
        super.onPressClose(stepName, subStepName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; true would attach it twice.
        return inflater.inflate(R.layout.ekyc_mb_front_id_card_result, container, false);
    }

    /**
     * Replaces the current screen with RequestFailedFragment, passing RequestName.FRONT_ID_CARD as
     * a string argument. It is the shared exit for the no-connection, timeout and network-error
     * callbacks of both the upload and the passport info request.
     */
    private void navigateToNetworkError() {
        RequestFailedFragment requestFailedFragment = new RequestFailedFragment();
        Bundle bundle = new Bundle();
        bundle.putString(______._____78(3382), RequestName.FRONT_ID_CARD.toString());
        requestFailedFragment.setArguments(bundle);

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, requestFailedFragment)
                .commit();
    }

    /**
     * GONE, unlike INVISIBLE, also frees the button's layout space. The upload's generic
     * business-error branch hides it, and a 200 upload response shows it again.
     */
    private void showContinueButton(boolean isShown) {
        if (isShown) {
            continueBtn.setVisibility(View.VISIBLE);
        } else {
            continueBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Uploads the front image as a multipart request. On a 200 code, passports fetch ID card info
     * and then open PersonalInfoFragment, and other card types open the back-side camera.
     * Utils.hideLoading is called here on those onward paths and when the code is not 200.
     */
    private void handleContinue() {
        // Both values are read once at tap time and captured by the listeners, so the later
        // write-back and the passport check use these values, not whatever ekycInfo holds when the
        // reply arrives.
        final String frontIdCardFilePath = EkycModuleManager.ekycInfo.getFrontIdCardFilePath();
        final String idCardType = EkycModuleManager.ekycInfo.getIdCardType();

        Context context = getContext();
        // Runs on an upload response: the body is logged, parsed into AppNetworkResponse, and its
        // code alone selects the path. Any code other than 200 shows the generic server_error
        // text, and the response's own message is not used on that path.
        Response.Listener responseListener = response -> {
            String responseText = ______._____78(3384) + response.toString();
            Log.d(______._____78(3385), responseText);
            String responseJSONText = response.toString();

            JsonParser parser = new JsonParser();
            // Text that is not valid JSON makes parse throw, ending the listener before any branch
            // runs.
            JsonElement el = parser.parse(responseJSONText);
            Gson gson = new Gson();

            AppNetworkResponse networkResponse = gson.fromJson(el, AppNetworkResponse.class);
            if (networkResponse.getCode() == 200) {
                showContinueButton(true);

                EkycModuleManager.ekycInfo.setFrontIdCardFilePath(frontIdCardFilePath);

                // Case-insensitive match against IdCardType.PASSPORT.toString(); idCardType must
                // not be null, or this call throws.
                if (idCardType.equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
                    Context ctx = getContext();
                    // Passport replies reuse the outer parser and gson. Loading is hidden first,
                    // since this is the last request on the passport path. The IdCardInfo parsed
                    // from the body becomes the shared EkycModuleManager.idCardInfo, and only then
                    // does PersonalInfoFragment replace this screen.
                    Response.Listener idCardInfoListener = idCardInfoResponse -> {
                        Utils.hideLoading();
                        String idCardInfoResponseText = ______._____78(3387) + idCardInfoResponse.toString();
                        Log.d(______._____78(3388), idCardInfoResponseText);

                        JsonElement el1 = parser.parse(idCardInfoResponse.toString());
                        EkycModuleManager.idCardInfo = gson.fromJson(el1, IdCardInfo.class);

                        PersonalInfoFragment personalInfoFragment = new PersonalInfoFragment();
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fragmentContainer, personalInfoFragment)
                                .commit();
                    };

                    // Handler for the info request: its three connection callbacks match the
                    // upload's, and onError checks the face-related codes before falling back to
                    // showing a message.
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
                        public void onError(AppNetworkResponse error) {
                            String logMessage = ______._____78(7578) + error.getCode() +
                                    ______._____78(7579) + error.getErrorCode();
                            Log.d(______._____78(7580), logMessage);

                            // Face matching errors redirect to goToVerifyFailed
                            if (error.getErrorCode().equalsIgnoreCase(BusinessError.FACE_MATCHING_FAIL.getValue()) ||
                                    error.getErrorCode().equalsIgnoreCase(BusinessError.FACE_DUPLICATE.getValue()) ||
                                    error.getErrorCode().equalsIgnoreCase(BusinessError.FACE_IN_BLACK_LIST.getValue())
                            ) {
                                Utils.goToVerifyFailed(getFragmentManager(), error, getStepName());

                                return;
                            }

                            // A null or empty server message falls back to the server_error string
                            // resource, so a missing message still shows generic text.
                            String errorMessage = error.getErrorMessage() != null && !error.getErrorMessage().isEmpty() ?
                                    error.getErrorMessage() :
                                    getContext().getResources().getString(R.string.server_error);

                            // Qualified with FrontIdCardResultFragment.this to name the fragment's
                            // field from inside the anonymous ErrorHandler subclass.
                            FrontIdCardResultFragment.this.errorText.setText(errorMessage);
                        }
                    };

                    // A GET with no body to a fixed endpoint; ctx was read when the upload reply
                    // arrived, not at tap time.
                    StringRequest stringRequest = RequestManager.createRequest(
                            ctx,
                            Request.Method.GET,
                            ______._____78(3386),
                            null,
                            idCardInfoListener,
                            errorHandler
                    );
                    // With caching off, each passport success fetches a fresh reply instead of one
                    // Volley stored for the same URL.
                    stringRequest.setShouldCache(false);

                    // Add the request to the RequestQueue.
                    RequestQueueManager.getInstance(getContext()).add(stringRequest);
                } else {
                    // For every other card type no request follows, so loading is hidden here
                    // before the back-side camera screen opens.
                    Utils.hideLoading();
                    BackIdCardCameraFragment backIdCardCameraFragment = new BackIdCardCameraFragment();
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragmentContainer, backIdCardCameraFragment)
                            .commit();
                }
            } else {
                Utils.hideLoading();
                errorText.setText(getContext().getResources().getString(R.string.server_error));
            }
        };

        // Upload connection failures go to RequestFailedFragment. onError tests
        // MAXIMUM_ATTEMPTS_EXCEEDED before the OCR group, so that code quits even if
        // BusinessError.isOCRError would also accept it.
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
            public void onError(AppNetworkResponse error) {
                String logMessage = ______._____78(7581) + error.getCode() +
                        ______._____78(7582) + error.getErrorCode();
                Log.d(______._____78(7583), logMessage);

                // If maximum attempts exceeded quit with an alert
                if (error.getErrorCode().equalsIgnoreCase(BusinessError.MAXIMUM_ATTEMPTS_EXCEEDED.getValue())) {
                    quitWithAlert(R.string.err_maximum_attempts_exceeded);
                } else if (BusinessError.isOCRError(error.getErrorCode())) {
                    Utils.goToVerifyFailed(getFragmentManager(), error, getStepName());
                } else {
                    // Hiding Continue leaves Retake as the way forward after this error; a later
                    // 200 reply shows Continue again.
                    showContinueButton(false);

                    String errorMessage = error.getErrorMessage() != null && !error.getErrorMessage().isEmpty() ?
                            error.getErrorMessage() :
                            getContext().getResources().getString(R.string.server_error);

                    FrontIdCardResultFragment.this.errorText.setText(errorMessage);
                }
            }
        };

        // RequestManager builds the multipart request for a fixed endpoint and wires in the
        // listener and the upload's ErrorHandler.
        uploadFrontIdCardRequest = RequestManager.createMultipartRequest(
                context,
                ______._____78(3380),
                responseListener,
                errorHandler
        );

        // The captured image file is attached as one part under a fixed field name, using the path
        // taken at tap time.
        uploadFrontIdCardRequest.addFile(______._____78(3381), frontIdCardFilePath);

        SimpleMultiPartRequest.ProgressListener progressListener = (transferredBytes, totalSize) -> {
        };
        uploadFrontIdCardRequest.setOnProgressListener(progressListener);
        uploadFrontIdCardRequest.setShouldCache(false);

        // Add the request to the RequestQueue.
        RequestQueueManager.getInstance(getContext()).add(uploadFrontIdCardRequest);

        Utils.showLoading(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        errorText = view.findViewById(R.id.errorText);
        frontIdCardTitle = view.findViewById(R.id.fontIdCardTitle);

        // The title uses the same case-insensitive passport check as handleContinue: passports get
        // front_passport_title, and every other type gets font_id_card_title.
        if (EkycModuleManager.ekycInfo.getIdCardType().equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
            frontIdCardTitle.setText(getContext().getResources().getString(R.string.front_passport_title));
        } else {
            frontIdCardTitle.setText(getContext().getResources().getString(R.string.font_id_card_title));
        }

        // init front ID card image
        String frontIdCardFilePath = EkycModuleManager.ekycInfo.getFrontIdCardFilePath();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        Uri frontIdCardURI=Uri.fromFile(new File(frontIdCardFilePath));
        // Evicting this file URI and then clearing every Fresco cache makes the preview decode the
        // file again, so a retake saved at the same path does not show the older cached image.
        imagePipeline.evictFromCache(frontIdCardURI);
        imagePipeline.clearCaches();

        frontIdCardImg = view.findViewById(R.id.frontIdCardImg);
        // Tapping the preview opens ImageViewerActivity with the same file path as an intent
        // extra.
        frontIdCardImg.setOnClickListener(v -> {
            Intent i = new Intent(getActivity(), ImageViewerActivity.class);
            i.putExtra(______._____78(3389), frontIdCardFilePath);
            startActivity(i);
        });
        frontIdCardImg.setImageURI(frontIdCardURI);

        continueBtn = view.findViewById(R.id.continueBtn);
        retakeBtn = view.findViewById(R.id.retakeBtn);

        continueBtn.setOnClickListener(view1 -> handleContinue());

        // Retake replaces this screen with FrontIdCardCameraFragment; ekycInfo is left as it is.
        retakeBtn.setOnClickListener(retakeView -> {
            FrontIdCardCameraFragment frontIdCardCameraFragment = new FrontIdCardCameraFragment();

            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentContainer, frontIdCardCameraFragment)
                    .commit();
        });

        // Autostart navigate to next step if arguments have the auto start flag
        Bundle arguments = getArguments();
        // getBoolean yields false for a missing key, so only arguments with the flag set to true
        // start the upload without a tap. This runs last because handleContinue relies on
        // continueBtn and errorText already being assigned.
        if(arguments != null && arguments.getBoolean(______._____78(3390))) {
            handleContinue();
        }
    }

    @Override
    public String getStepName() {
        // Step name passed to Utils.goToVerifyFailed from both error handlers.
        return ______._____78(3383);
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
