/*
 * Uploads a recorded video as a multipart request, shows the upload progress, and then leaves the
 * flow or moves to a failure screen. onViewCreated reads the video path and record step time from
 * the fragment arguments, builds the request with its success, error and progress callbacks, and
 * queues it. Progress callbacks post to a main-thread Handler, which updates the label.
 * cancelRequest sets the isDestroyed flag that the handler checks, so any progress message still
 * queued after closing or destroying the screen is ignored.
 */
package com.dalvovo.ekycvideouploading.fragments;

import _____.______;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.AppNetworkResponse;
import com.dalvovo.ekycvideouploading.networks.BusinessError;
import com.dalvovo.ekycvideouploading.networks.ErrorHandler;
import com.dalvovo.ekycvideouploading.networks.RequestManager;
import com.dalvovo.ekycvideouploading.networks.RequestQueueManager;
import com.dalvovo.ekycvideouploading.volley.request.SimpleMultiPartRequest;

import java.io.File;

public class UploadingFragment extends BaseScreenFragment
{
    /**
     * Label that shows the uploading text followed by the current percentage.
     */
    private TextView uploadingText;
    /**
     * Bound to the main looper, so progress reported by the request can be applied to views on the
     * UI thread.
     */
    private Handler handler;

    /**
     * Last percentage sent to the UI. It starts at -1 so the first non-negative value, even 0,
     * always counts as a change and gets shown.
     */
    private int percent = -1;
    /**
     * Set by cancelRequest and read by the handler. After a close or destroy, queued progress
     * messages no longer touch the views.
     */
    private boolean isDestroyed;
    /**
     * Kept in a field so cancelRequest can cancel the request in flight. It is nulled after
     * cancelling, so a second call does nothing.
     */
    private SimpleMultiPartRequest uploadVideoRequest;

    @Override
    public void onAttach(Context context)
    {
        // Fresco is initialized here because onAttach runs before onViewCreated, which needs
        // Fresco's controller builder for the animated icon.
        super.onAttach(context);

        // init Fresco
        Fresco.initialize(context);
    }

    @Override
    public String getStepName()
    {
        return ______._____78(9815);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.ekyc_mb_uploading_fragment, container, false);
    }

    /**
     * Packs the error code, video path, step time and message into the arguments of the
     * upload-failed screen, then swaps it into the container. errorMessage is null for the
     * network-type failures.
     */
    private void navigateToErrorScreen(String error, String videoPath, String recordStepTime, String errorMessage)
    {
        UploadFailedFragment uploadFailedFragment = new UploadFailedFragment();

        Bundle bundle = new Bundle();
        bundle.putString(______._____78(9811), error);
        bundle.putString(______._____78(9812), videoPath);
        bundle.putString(______._____78(9813), recordStepTime);
        bundle.putString(______._____78(9814), errorMessage);

        uploadFailedFragment.setArguments(bundle);

        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, uploadFailedFragment).commit();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        uploadingText = view.findViewById(R.id.uploadingText);

        // setup uploading icon
        SimpleDraweeView simpleDraweeView = view.findViewById(R.id.uploadingImg);
        // The drawable resource is loaded through an image request and its URI, so Fresco can
        // auto-play it as an animation.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.ekyc_mb_uploading).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(imageRequest.getSourceUri()).setAutoPlayAnimations(true).build();
        simpleDraweeView.setController(controller);

        // init handler
        handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (isDestroyed)
                    return;

                // Message code 1 carries an Integer percentage in obj, as produced by the progress
                // listener below. Other codes are ignored.
                if (msg.what == 1)
                {
                    String percent = msg.obj.toString();
                    String progressMsg = getContext().getResources().getString(R.string.uploading) + ______._____78(4408) + percent + ______._____78(4409);
                    uploadingText.setText(progressMsg);
                }
            }
        };

        // get video params
        Bundle bundle = getArguments();
        // Both values are read straight from the arguments. They are also handed on to whichever
        // failure screen follows, so a retry can reuse the same video.
        String videoPath = bundle.getString(______._____78(9822));
        String recordStepTime = bundle.getString(______._____78(9823));

        String tag = ______._____78(9826);
        Log.d(tag, ______._____78(9824) + videoPath + ______._____78(9825) + recordStepTime);

        // These log lines only report the file's path, whether it exists and its size, to help
        // diagnose an upload.
        File file = new File(videoPath);
        Log.d(tag, ______._____78(9827) + file.getAbsolutePath());
        Log.d(tag, ______._____78(9828) + file.getPath());
        Log.d(tag, ______._____78(9829) + file.exists());
        Log.d(tag, ______._____78(9830) + file.length() + ______._____78(9831));

        String endpoint = ______._____78(9833);
        // The default endpoint is replaced by a different one when the module info reports level
        // 2.
        if (EkycModuleManager.ekycInfo.isLevel2())
            endpoint = ______._____78(9832);

        // init request
        uploadVideoRequest = RequestManager.createMultipartRequest(getContext(),
                endpoint,
                response -> {
                    // On success the response is only logged. The activity then finishes, and any
                    // registered listener gets FINISHED.
                    String log = ______._____78(9816) + response.toString();
                    Log.d(______._____78(9817), log);

                    // quit
                    getActivity().finish();
                    if (EkycModuleManager.callbackListener != null)
                        EkycModuleManager.callbackListener.onCallback(CallbackValue.FINISHED);
                },
                new ErrorHandler(getContext())
                {
                    @Override
                    public void onNoConnection()
                    {
                        // No connection, a network error and a timeout all map to the same
                        // NETWORK_ERROR code with no message.
                        navigateToErrorScreen(BusinessError.NETWORK_ERROR.getValue(), videoPath, recordStepTime, null);
                    }

                    @Override
                    public void onNetworkError()
                    {
                        navigateToErrorScreen(BusinessError.NETWORK_ERROR.getValue(), videoPath, recordStepTime, null);
                    }

                    @Override
                    public void onConnectionTimeout()
                    {
                        navigateToErrorScreen(BusinessError.NETWORK_ERROR.getValue(), videoPath, recordStepTime, null);
                    }

                    @Override
                    public void onServerError()
                    {
                        // The dialog cannot be cancelled, so the user must press close. That
                        // replaces this screen with the record-success screen and reuses these
                        // same arguments, which returns to the step before uploading.
                        AlertDialog dialog = new AlertDialog.Builder(UploadingFragment.this.getContext())
                                .setTitle(R.string.notification)
                                .setMessage(UploadingFragment.this.getContext().getResources().getString(R.string.server_error))
                                .setPositiveButton(R.string.close, (dialog1, which) -> {
                                    // go to the record success screen with the same arguments
                                    RecordSuccessFragment nextFragment = new RecordSuccessFragment();
                                    Bundle transferBundle = getArguments();
                                    if (transferBundle != null)
                                    {
                                        nextFragment.setArguments(transferBundle);
                                    }

                                    getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, nextFragment).commit();
                                })
                                .create();

                        dialog.setCancelable(false);
                        dialog.show();
                    }

                    @Override
                    public void onError(AppNetworkResponse errorObject)
                    {
                        // navigate to error screen
                        navigateToErrorScreen(errorObject.getErrorCode(), videoPath, recordStepTime, errorObject.getErrorMessage());
                    }
                }
        );

        uploadVideoRequest.setOnProgressListener((transferredBytes, totalSize) ->
        {
            // Multiplying by 100L before dividing keeps the math in long, so large byte counts
            // don't overflow. For example, 512 of 1024 bytes gives 51200 / 1024 = 50.
            int percent = (int) (transferredBytes * 100L / totalSize);
            String log = ______._____78(9818) + percent;
            Log.d(______._____78(9819), log);

            // A message is posted only when the whole-number percentage changes, which avoids
            // flooding the handler for every chunk.
            if (this.percent != percent)
            {
                if (percent >= 0)
                {
                    this.percent = percent;

                    // never show 100% before the response arrives
                    if (percent >= 99)
                        this.percent = 99;

                    // send message to update UI
                    Message msg = handler.obtainMessage(1, Integer.valueOf(this.percent));
                    msg.sendToTarget();
                }
            }
        });

        // add params
        uploadVideoRequest.addMultipartParam(______._____78(9834), ______._____78(9835), recordStepTime);

        // add video file
        uploadVideoRequest.addFile(______._____78(9836), videoPath);

        // set cache
        uploadVideoRequest.setShouldCache(false);

        // send request
        RequestQueueManager.getInstance(getContext()).add(uploadVideoRequest);
    }

    /**
     * Sets the flag before cancelling so the handler drops any progress message already queued.
     */
    private void cancelRequest()
    {
        isDestroyed = true;
        if (uploadVideoRequest != null)
        {
            uploadVideoRequest.cancel();
            uploadVideoRequest = null;
        }
    }

    /**
     * The upload is cancelled before the dialog appears, so it cannot finish while the user is
     * being told it was interrupted.
     */
    @Override
    public void onPressClose(String stepName, String subStepName)
    {
        Log.d(______._____78(9820), ______._____78(9821));

        cancelRequest();

        new AlertDialog.Builder(getContext())
                .setTitle(R.string.notification)
                .setMessage(R.string.video_interrupted)
                .setPositiveButton(R.string.ok, (dialog, which) -> {

                    // Pressing OK logs the quit, finishes the activity and reports INTERRUPTED to
                    // any registered listener.
                    logQuitStep(stepName, subStepName);
                    // quit
                    getActivity().finish();
                    if (EkycModuleManager.callbackListener != null)
                        EkycModuleManager.callbackListener.onCallback(CallbackValue.INTERRUPTED);


                })
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    public void onDestroy()
    {
        // Cancelling here stops a request still in flight from calling back into a destroyed
        // fragment.
        cancelRequest();
        super.onDestroy();
    }

    /**
     * @return true, the uploading screen shows the close button
     */
    @Override
    public boolean isShowCloseButton()
    {
        return true;
    }

    @Override
    public String getSubStepName()
    {
        // This screen has no sub-step, so it reports null.
        return null;
    }
}
