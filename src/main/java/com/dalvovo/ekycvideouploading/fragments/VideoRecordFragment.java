/*
 * Runs a guided front-camera video recording split into steps, each introduced by an audio
 * instruction and timed by an on-screen countdown. onViewCreated binds the views and builds the
 * camera. onResume opens the camera. Once it opens, recording starts after a short delay, and the
 * record-start listener plays step 0. Each step chains instruction audio, then a countdown, then a
 * beep, and then either the next step or a handover of the video path and step timings to
 * RecordSuccessFragment. The close button, loss of window focus and unplanned pauses all pause
 * recording and show a dialog that finishes the activity and reports INTERRUPTED.
 */
package com.dalvovo.ekycvideouploading.fragments;

import _____.______;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.components.AppCamera;
import com.dalvovo.ekycvideouploading.components.AppCameraFactory;
import com.dalvovo.ekycvideouploading.components.AutoFitTextureView;
import com.dalvovo.ekycvideouploading.models.RecordStepTime;
import com.dalvovo.ekycvideouploading.utils.Utils;

import java.util.Date;

import org.json.JSONException;

public class VideoRecordFragment extends BaseScreenFragment implements OnWindowFocusChangeListener {
    private AppCamera videoRecorder;
    private AutoFitTextureView mTextureView;
    private ConstraintLayout videoRecordConstraintLayout;
    private View videoRecordBackdrop;
    private View recordingDot;
    private ProgressBar countdownProgress;
    private TextView countdownText;
    private ConstraintLayout pinView;
    private TextView pinGuideText;
    private TextView pinCodeText;
    private SimpleDraweeView ovalImage;
    private SimpleDraweeView turnLeftRightImage;
    private View identityCardPlaceholderView;
    private SimpleDraweeView identityCardSampleImage;
    private SimpleDraweeView identityCardSmallImage;
    /**
     * Holds only the most recent clip, because playAudio releases and replaces it on every call;
     * onDestroy stops and releases it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Non-null only while a step countdown is running. It is cleared when the countdown finishes,
     * by the pause listener and in onDestroy, so a null check tells whether a countdown is active.
     */
    private CountDownTimer countDownTimer;

    private String stepName;
    /**
     * Index into videoRecordInfo.getSteps(). It is reset to 0 whenever recording starts and
     * advances to 1; once step 1 ends, recording stops.
     */
    private int stepIndex;
    /**
     * Holds -1 when no countdown is running; otherwise holds the whole seconds left, updated on
     * each tick.
     */
    private int remainCountdownTime = -1;
    private boolean isCloseIntentional = false; // interrupt by click close button or application move to background
    /**
     * Once onPause sets this it is never cleared here, so every later onResume returns before
     * touching the camera.
     */
    private boolean alreadyToBackground = false;

    /**
     * Collects wall-clock millisecond timestamps for the session start and for each step's start
     * and end; getRelativeTimeObj is handed to the success screen.
     */
    private RecordStepTime recordStepTime = new RecordStepTime();

    @Override
    public boolean isShowCloseButton() {
        return true;
    }

    @Override
    public void onPressClose(String stepName, String subStepName) {
        String logMessage = ______._____78(11294) + stepName + ______._____78(11295) + (subStepName == null ? "null" : subStepName);
        Log.d(______._____78(11296), logMessage);

        // Recording is paused before the dialog appears; the pause listener also cancels any
        // running countdown and pauses the instruction audio, so the step sequence freezes.
        if(videoRecorder.isRecordingVideo()) {
            videoRecorder.pauseRecordVideo();
        }

        // Set before the dialog so that the onPause caused by finishing the activity does not open
        // a second interruption dialog.
        isCloseIntentional = true;
        AlertDialog alertDialog = new AlertDialog
                .Builder(getContext())
                .setTitle(R.string.notification)
                .setMessage(R.string.video_interrupted)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();

                    logQuitStep(stepName, subStepName);
                    getActivity().finish();
                    // The listener is static and may be unset, so it is only notified when
                    // present.
                    if(EkycModuleManager.callbackListener != null) EkycModuleManager.callbackListener.onCallback(CallbackValue.INTERRUPTED);
                }).setCancelable(false).create();
        alertDialog.show();
    }

    @Override
    public String getStepName() {
        return stepName;
    }

    @Override
    public String getSubStepName() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_video_record_fragment, container, false);
    }

    /**
     * Each call releases and replaces mediaPlayer, so the later pause and stop calls only reach the
     * most recent clip.
     */
    private void playAudio(int audioId, MediaPlayer.OnCompletionListener onCompletionListener) {
        // The previous player is released before being replaced so its native resources are not
        // left held.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(getContext(), audioId);
        mediaPlayer.setVolume(1.0f, 1.0f);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(onCompletionListener);
    }

    /**
     * The countdown runs for countdownSeconds * 1000 ms, so a value of 5 gives a 5000 ms timer.
     */
    private void playCountdown(int countdownSeconds) {
        remainCountdownTime = countdownSeconds;
        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(countdownSeconds * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the display never shows 0 while time remains: 4300 ms left gives 5,
                // 3999 ms left gives 4. Because playStep sets the progress max to the step's
                // seconds, the bar drops one unit per second.
                int remainSeconds = (int) Math.ceil((double) millisUntilFinished / 1000);
                remainCountdownTime = remainSeconds;
                countdownText.setText(Integer.toString(remainSeconds));
                countdownProgress.setIndeterminate(false);
                countdownProgress.setProgress(remainSeconds);
            }

            @Override
            public void onFinish() {
                // The timer is nulled here so the pause listener does not try to cancel a
                // countdown that has already finished.
                remainCountdownTime = -1;
                countDownTimer = null;
                countdownText.setVisibility(View.INVISIBLE);
                countdownProgress.setVisibility(View.INVISIBLE);
                playAudio(R.raw.beep, (mediaPlayer) -> {
                    final String LOG_TAG = ______._____78(9649);

                    // Runs inside the beep's completion callback, so a step's end timestamp falls
                    // after the beep has finished playing.
                    setEndStepTime();
                    // Only indices 0 and 1 are played: after step 0 the sequence moves to step 1,
                    // and after step 1 it stops recording.
                    if (stepIndex < 1) {
                        ++stepIndex;
                        playStep(stepIndex);
                    } else {
                        try {
                            Log.d(LOG_TAG, ______._____78(9650));
                            // Set before the fragment is replaced; the replacement pauses this
                            // fragment, and the flag keeps onPause from showing the interruption
                            // dialog.
                            isCloseIntentional = true;
                            videoRecorder.stopRecordingVideo();

                            // The path is read after stopRecordingVideo so it refers to the
                            // finished recording.
                            String videoPath = videoRecorder.getVideoPath();
                            RecordSuccessFragment recordSuccessFragment = new RecordSuccessFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString(______._____78(9651), videoPath);
                            bundle.putString(______._____78(9652), recordStepTime.getRelativeTimeObj());
                            recordSuccessFragment.setArguments(bundle);
                            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, recordSuccessFragment).commit();
                        } catch (JSONException e) {
                            // If getRelativeTimeObj throws, the failure is only logged: recording
                            // has already stopped and no navigation takes place.
                            Log.d(LOG_TAG, ______._____78(9653));
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Must run before any other method touches the view fields; onViewCreated calls it before
     * initVideoRecorder.
     */
    private void bindView(View view) {
        videoRecordConstraintLayout = view.findViewById(R.id.videoRecordConstraintLayout);
        mTextureView = view.findViewById(R.id.textureView);
        recordingDot = view.findViewById(R.id.recordingDot);
        countdownProgress = view.findViewById(R.id.countdownProgress);
        countdownText = view.findViewById(R.id.countdownText);
        ovalImage = view.findViewById(R.id.ovalImage);
        ovalImage.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_oval));
        pinGuideText = view.findViewById(R.id.pinGuideText);
        pinCodeText = view.findViewById(R.id.pinCodeText);
        pinView = view.findViewById(R.id.pinView);
        turnLeftRightImage = view.findViewById(R.id.turnLeftRightImage);
        turnLeftRightImage.setImageURI(Utils.getUriForResource(R.drawable.arrow_right_large));
        identityCardPlaceholderView = view.findViewById(R.id.identityCardPlaceholderView);
        identityCardSampleImage = view.findViewById(R.id.identityCardSampleImage);
        identityCardSampleImage.setImageURI(Utils.getUriForResource(R.drawable.cmt1));
        identityCardSmallImage = view.findViewById(R.id.identityCardSmallImage);
        identityCardSmallImage.setImageURI(Utils.getUriForResource(R.drawable.cmt2));
        videoRecordBackdrop = view.findViewById(R.id.videoRecordBackdrop);
        {
            // Set the blinking effect for dot
            Animation a = new AlphaAnimation(0, 1);
            // Alpha goes from 0 to 1 over 500 ms and then reverses indefinitely, so the dot
            // completes one blink each second.
            a.setDuration(500);
            a.setRepeatMode(Animation.REVERSE);
            a.setRepeatCount(Animation.INFINITE);
            recordingDot.startAnimation(a);
        }
    }

    private void displayUIForStep() {
        // Step names are compared case-insensitively. A name matching none of the three branches
        // leaves every visibility as it was.
        if (stepName.equalsIgnoreCase(______._____78(11276))) {
            turnLeftRightImage.setVisibility(View.INVISIBLE);
            identityCardPlaceholderView.setVisibility(View.INVISIBLE);
            identityCardSampleImage.setVisibility(View.INVISIBLE);
            identityCardSmallImage.setVisibility(View.INVISIBLE);
            ovalImage.setVisibility(View.VISIBLE);
            pinView.setVisibility(View.VISIBLE);
            pinGuideText.setVisibility(View.VISIBLE);
        } else if (stepName.equalsIgnoreCase(______._____78(11277))) {
            pinView.setVisibility(View.INVISIBLE);
            pinGuideText.setVisibility(View.INVISIBLE);
            pinCodeText.setVisibility(View.INVISIBLE);
            identityCardPlaceholderView.setVisibility(View.INVISIBLE);
            identityCardSampleImage.setVisibility(View.INVISIBLE);
            identityCardSmallImage.setVisibility(View.INVISIBLE);
            ovalImage.setVisibility(View.VISIBLE);
        } else if (stepName.equalsIgnoreCase(______._____78(11278))) {
            pinView.setVisibility(View.INVISIBLE);
            pinGuideText.setVisibility(View.INVISIBLE);
            pinCodeText.setVisibility(View.INVISIBLE);
            ovalImage.setVisibility(View.INVISIBLE);
            turnLeftRightImage.setVisibility(View.INVISIBLE);
            {
                ConstraintSet constraintSet = new ConstraintSet();
                // Clones the layout's current constraints so only the two connections below change
                // when applyTo runs.
                constraintSet.clone(videoRecordConstraintLayout);
                if(EkycModuleManager.videoRecordInfo.getIdCardPosition().equalsIgnoreCase(______._____78(11279))) {
                    // Top placement puts the placeholder 161 dp below the parent's top and the
                    // small card image 32 dp below the placeholder. Bottom placement puts the
                    // placeholder 30 dp above the parent's bottom and the small image 32 dp above
                    // it.
                    constraintSet.connect(R.id.identityCardPlaceholderView, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, (int) Utils.convertDpToPixel(161, getContext()));
                    constraintSet.connect(R.id.identityCardSmallImage, ConstraintSet.TOP, R.id.identityCardPlaceholderView, ConstraintSet.BOTTOM, (int) Utils.convertDpToPixel(32, getContext()));
                } else { // bottom
                    constraintSet.connect(R.id.identityCardPlaceholderView, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, (int) Utils.convertDpToPixel(30, getContext()));
                    constraintSet.connect(R.id.identityCardSmallImage, ConstraintSet.BOTTOM, R.id.identityCardPlaceholderView, ConstraintSet.TOP, (int) Utils.convertDpToPixel(32, getContext()));
                }
                constraintSet.applyTo(videoRecordConstraintLayout);
            }
            identityCardPlaceholderView.setVisibility(View.VISIBLE);
            identityCardSampleImage.setVisibility(View.VISIBLE);
            identityCardSmallImage.setVisibility(View.VISIBLE);
            // Darkens the backdrop while the instruction plays; a branch in playStep's audio
            // callback later hides the sample image and resets the colour to R.color.backdrop.
            videoRecordBackdrop.setBackgroundColor(getContext().getResources().getColor(R.color.backdropDark));
        }
    }

    /**
     * Called from the instruction audio's completion callback, so each step's start excludes the
     * instruction audio. A name matching no branch records nothing.
     */
    private void setStartTime() {
        long startCountdownTimestamp = (new Date()).getTime();
        if (stepName.equalsIgnoreCase(______._____78(11287))) {
            recordStepTime.setStartPinTime(startCountdownTimestamp);
        } else if (stepName.equalsIgnoreCase(______._____78(11288))) {
            recordStepTime.setStartSelfieTime(startCountdownTimestamp);
        } else if (stepName.equalsIgnoreCase(______._____78(11289))) {
            recordStepTime.setStartIdCardTime(startCountdownTimestamp);
        }
    }

    private void setEndStepTime() {
        long endCountdownTimestamp = (new Date()).getTime();
        if (stepName.equalsIgnoreCase(______._____78(11284))) {
            recordStepTime.setEndPinTime(endCountdownTimestamp);
        } else if (stepName.equalsIgnoreCase(______._____78(11285))) {
            recordStepTime.setEndSelfieTime(endCountdownTimestamp);
        } else if (stepName.equalsIgnoreCase(______._____78(11286))) {
            recordStepTime.setEndIdCardTime(endCountdownTimestamp);
        }
    }

    private void playStep(int stepIndex) {
        // Requires the steps array to have an entry at stepIndex; no bounds check is made here.
        stepName = EkycModuleManager.videoRecordInfo.getSteps()[stepIndex];
        displayUIForStep();
        // Every step defaults to a 5-second countdown; one branch shortens it to 3 seconds.
        int audioId = -1, countdownSeconds = 5;
        if (stepName.equalsIgnoreCase(______._____78(11281))) {
            countdownSeconds = 3;
            audioId = R.raw.turn_head;
        } else if (stepName.equalsIgnoreCase(______._____78(11282))) {
            audioId = R.raw.read_code;
        } else if (stepName.equalsIgnoreCase(______._____78(11283))) {
            audioId = R.raw.show_identity_card;
        }
        // If the name matches no branch, no audio plays and no callback chain starts, so there is
        // no countdown, no beep and no move to another step.
        if (audioId == -1) return;
        // Copied into a local because the lambda can only capture effectively final variables.
        int finalCountdownSeconds = countdownSeconds;
        // The countdown starts only after the instruction audio completes; step-specific visuals
        // such as the PIN code appear at that moment too.
        playAudio(audioId, (mediaPlayer) -> {
            setStartTime();
            if (stepName.equalsIgnoreCase(______._____78(11290))) {
                pinCodeText.setVisibility(View.VISIBLE);
                pinCodeText.setText(Utils.getDisplayPinCode(EkycModuleManager.videoRecordInfo.getPin()));
            } else if (stepName.equalsIgnoreCase(______._____78(11291))) {
                identityCardSampleImage.setVisibility(View.INVISIBLE);
                videoRecordBackdrop.setBackgroundColor(getContext().getResources().getColor(R.color.backdrop));
            } else if (stepName.equalsIgnoreCase(______._____78(11292))) {
                if (EkycModuleManager.videoRecordInfo.getTurnHeadDirection().equalsIgnoreCase(______._____78(11293))) {
                    // Turning 180 degrees flips the right-pointing arrow drawable so it points the
                    // other way.
                    turnLeftRightImage.setRotation(180);
                }

                turnLeftRightImage.setVisibility(View.VISIBLE);
            }

            countdownText.setVisibility(View.VISIBLE);
            countdownProgress.setVisibility(View.VISIBLE);
            // The max is set in seconds to match the whole-second values that onTick writes as
            // progress.
            countdownProgress.setMax(finalCountdownSeconds);
            playCountdown(finalCountdownSeconds);
        });
    }

    private void initVideoRecorder() {
        videoRecorder = AppCameraFactory
                .getCamera(getActivity(), mTextureView, Constants.CAMERA_TYPE_FRONT);
        videoRecorder
                .setOnCameraOpenListener(() -> {
                    // Delays startRecordingVideo by 300 ms after the camera opens; the 50 ms tick
                    // does nothing.
                    CountDownTimer beginCounter = new CountDownTimer(300, 50) {
                        @Override
                        public void onTick(long l) {}

                        @Override
                        public void onFinish() {
                            videoRecorder.startRecordingVideo();
                        }
                    };
                    beginCounter.start();
                })
                .setOnRecordStartListener(() -> {
                    // Step 0 starts from the record-start event, so the step sequence and the
                    // session timestamp both follow the real start of recording.
                    stepIndex = 0;
                    playStep(0);

                    long startSessionTimestamp = (new Date()).getTime();
                    recordStepTime.setStartSessionTime(startSessionTimestamp);
                })
                .setOnPauseVideoListener(() -> {
                    // Cancelling and nulling the timer stops the step from advancing to its beep
                    // while recording is paused.
                    if(countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }

                    if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindView(view);
        initVideoRecorder();
    }

    private void increaseVolume() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(______._____78(11280));
        // Sets the music stream, which MediaPlayer uses by default, to 70% of its maximum
        // truncated to an int: a maximum of 15 gives (int) 10.5 = 10. Flags of 0 show no volume
        // UI.
        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.7f),
                0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(alreadyToBackground) return;

        increaseVolume();

        // The recorder's background thread is started before the camera is opened and is stopped
        // in onPause after the camera closes.
        videoRecorder.startBackgroundThread();

        String logString = ______._____78(11297) + mTextureView.getWidth() + ______._____78(11298) + mTextureView.getHeight();
        Log.d(______._____78(11299), logString);
        // When the texture surface already exists the camera opens at once at the view's size;
        // otherwise the texture view is given the recorder's surface listener.
        if (mTextureView.isAvailable()) {
            videoRecorder.openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(videoRecorder.getSurfaceTextureListener());
        }
    }

    @Override
    public void onPause() {
        // Order matters: recording is paused before the camera is closed, and the background
        // thread is stopped after the camera closes.
        alreadyToBackground = true;
        if(videoRecorder.isRecordingVideo()) {
            videoRecorder.pauseRecordVideo();
        }
        videoRecorder.closeCamera();
        videoRecorder.stopBackgroundThread();
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Only unplanned pauses get the dialog; the close button and the successful handover set
        // isCloseIntentional first.
        if(!isCloseIntentional) {
            AlertDialog alertDialog = new AlertDialog
                    .Builder(getContext())
                    .setTitle(R.string.notification)
                    .setMessage(R.string.video_interrupted)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        isCloseIntentional = true;

                        logQuitStep(getStepName(), getSubStepName());
                        getActivity().finish();
                        if(EkycModuleManager.callbackListener != null) EkycModuleManager.callbackListener.onCallback(CallbackValue.INTERRUPTED);
                    }).setCancelable(false).create();
            alertDialog.show();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releasing the player and cancelling the timer stop any pending audio or countdown
        // callbacks from firing after the fragment is destroyed.
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onChange(boolean isFocused) {
        // Losing window focus is handled exactly like pressing close: recording pauses and the
        // interruption dialog appears.
        if(!isFocused) {
            onPressClose(getStepName(), getSubStepName());
        }
    }
}
