/*
 * Drives a device camera through the legacy android.hardware.Camera API to show a preview in a
 * TextureView, record MP4 video with MediaRecorder and save still photos to app storage. The
 * surface texture listener stores the texture and calls openCamera, which picks a camera by
 * facing, chooses video, picture and preview sizes, sets orientations, starts the preview and
 * notifies the open listener. startRecordingVideo builds a MediaRecorder that borrows the unlocked
 * camera. Stopping, pausing or closing releases the recorder, stops the preview, and locks and
 * releases the camera, so openCamera must run again before the next recording or photo.
 */
package com.dalvovo.ekycvideouploading.components;

import _____.______;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Toast;

import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppCamera1 extends AppCamera {

  /**
   * Orientation hint for the recorded video, keyed by Surface rotation, used when the sensor is
   * mounted at 90 degrees; for example, ROTATION_0 gives 90.
   */
  private static final SparseIntArray DEFAULT_ORIENTATIONS = new SparseIntArray();

  /**
   * Same as above for a sensor mounted at 270 degrees; ROTATION_0 gives 270.
   */
  private static final SparseIntArray INVERSE_ORIENTATIONS = new SparseIntArray();

  private static final int SENSOR_ORIENTATION_DEFAULT_DEGREES = 0;

  private static final int SENSOR_ORIENTATION_INVERSE_DEGREES = 0;

  /**
   * Matched by reference against Constants.CAMERA_TYPE_FRONT and CAMERA_TYPE_BACK in getCameraId.
   */
  private String mCameraType;

  private Activity activity;

  /**
   * Set by startPreviewSession and cleared by closePreviewSession, so stopPreview is only called
   * while a preview runs.
   */
  private boolean mIsPreviewing;

  private Camera mCamera;

  private Camera.Size mPreviewSize;

  private Camera.Size mVideoSize;

  private Camera.Size mPictureSize;

  private boolean mIsRecordingVideo;

  private AutoFitTextureView mTextureView;

  private Camera.Parameters mCameraParameters;

  private MediaRecorder mMediaRecorder;

  /**
   * Index from getCameraId, or -1 when no camera matched; both calc methods query CameraInfo with
   * it, so openCamera must set it first.
   */
  private int mCameraId;

  /**
   * Sensor mounting angle in degrees; setUpMediaRecorder switches on it, which unboxes it and
   * throws if openCamera never set it.
   */
  private Integer mSensorOrientation;

  private String mVideoAbsolutePath;

  private String mImageFileName;

  private Handler mBackgroundHandler;

  private HandlerThread mBackgroundThread;

  /**
   * Received from the texture listener before openCamera runs, then handed to setPreviewTexture.
   */
  private SurfaceTexture mSurfaceTexture;

  private int mDeviceOrientation;

  private int mDisplayOrientation;

  private DisplayOrientationDetector mOrientationDetector;

  // Static initializer
  static {
    ______._______94(AppCamera1.class, 18357, 18358);
    DEFAULT_ORIENTATIONS.append(Surface.ROTATION_0, 90);
    DEFAULT_ORIENTATIONS.append(Surface.ROTATION_90, 0);
    DEFAULT_ORIENTATIONS.append(Surface.ROTATION_180, 270);
    DEFAULT_ORIENTATIONS.append(Surface.ROTATION_270, 180);
  }

  // Static initializer
  static {
    INVERSE_ORIENTATIONS.append(Surface.ROTATION_0, 270);
    INVERSE_ORIENTATIONS.append(Surface.ROTATION_90, 180);
    INVERSE_ORIENTATIONS.append(Surface.ROTATION_180, 90);
    INVERSE_ORIENTATIONS.append(Surface.ROTATION_270, 0);
  }

  /*
   *  Parameters:
   *    - activity
   *      The activity using the camera
   *    - textureView
   *      The view showing the camera preview
   *    - cameraType
   *      The type of camera to open. Front or back
   *
   * */
  public AppCamera1(Activity activity, AutoFitTextureView textureView, String cameraType) {
    this.activity = activity;
    this.mTextureView = textureView;
    this.mCameraType = cameraType;
  }

  /**
   * Picks the first 4:3 size at most 1080 wide, so the result depends on list order. For example,
   * 640x480 passes (480*4/3 = 640) but 1440x1080 does not. With no match, the last entry is used.
   * An empty list throws.
   */
  private static Camera.Size chooseVideoSize(List<Camera.Size> choices) {
    Log.d(______._____78(1635), ______._____78(1636));
    for (Camera.Size size : choices) {
      if (size.width == size.height * 4 / 3 && size.width <= 1080) {
        return size;
      }
    }
    Log.e(______._____78(1637), ______._____78(1638));
    return choices.get(choices.size() - 1);
  }

  /**
   * Picks the first 4:3 size whose height is at least Constants.SAMPLE_PHOTO_WIDTH, so the list
   * order decides ties. The 4:3 test uses integer math, so 1440x1080 passes it because 1080*4/3 =
   * 1440. With no match the last entry is used, and an empty list throws.
   */
  private static Camera.Size choosePictureSize(List<Camera.Size> choices) {
    for (Camera.Size size : choices) {
      if (size.width == size.height * 4 / 3 && size.height >= Constants.SAMPLE_PHOTO_WIDTH) {
        return size;
      }
    }
    Log.e(______._____78(1633), ______._____78(1634));
    return choices.get(choices.size() - 1);
  }


  /**
   * The view's width and height are compared crosswise with the camera size, so a landscape size
   * can fill a portrait view. For a 1080x1440 view, 1440x1080 is kept: 1440*1080/1440 = 1080, 1440
   * >= 1440 and 1080 >= 1080. The smallest kept size by area wins; with none kept, the first entry
   * is returned.
   */
  private static Camera.Size chooseOptimalSize(List<Camera.Size> choices,
                                               int width, int height, Camera.Size aspectRatio) {
    List<Camera.Size> bigEnough = new ArrayList<Camera.Size>();
    for (Camera.Size option : choices) {
      if (option.height == option.width * width / height &&
          option.width >= height && option.height >= width) {
        bigEnough.add(option);
      }
    }
    if (bigEnough.size() > 0) {
      return Collections.min(bigEnough, new AppCamera1.CompareSizesByArea());
    } else {
      Log.e(______._____78(1631), ______._____78(1632));
      return choices.get(0);
    }
  }

  @Override
  public void startBackgroundThread() {
    mBackgroundThread = new HandlerThread(______._____78(1646));
    mBackgroundThread.start();
    mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
  }

  @Override
  public void stopBackgroundThread() {
    // A null handler means the thread was never started or was already stopped. quitSafely lets
    // queued messages finish and join waits for the thread; the fields are cleared only when join
    // is not interrupted.
    if (mBackgroundHandler == null) {
      return;
    }
    mBackgroundThread.quitSafely();
    try {
      mBackgroundThread.join();
      mBackgroundThread = null;
      mBackgroundHandler = null;
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  // --------------------------------CAMERA RELATED-------------------------------- //

  private int getCameraId() {
    // Returns the index of the first camera whose facing matches mCameraType, or -1 when none
    // matches.
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    int cameraCount = Camera.getNumberOfCameras();
    for (int camIdx = 0; camIdx < cameraCount; ++camIdx) {
      Camera.getCameraInfo(camIdx, cameraInfo);
      // Front camera
      if (this.mCameraType == Constants.CAMERA_TYPE_FRONT &&
          cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        return camIdx;
      }
      // Back camera
      if (this.mCameraType == Constants.CAMERA_TYPE_BACK &&
          cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        return camIdx;
      }
    }
    return -1;
  }

  /**
   * Degrees for setDisplayOrientation. The front-camera branch also undoes the preview mirror.
   * Front sensor at 270 with the screen at 0 gives (360 - 270) % 360 = 90; a back sensor at 90
   * with the screen at 90 gives (90 - 90 + 360) % 360 = 0.
   */
  private int calcDisplayOrientation(int screenOrientationDegrees) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(mCameraId, info);
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      return (360 - (info.orientation + screenOrientationDegrees) % 360) % 360;
    } else { // back-facing
      return (info.orientation - screenOrientationDegrees + 360) % 360;
    }
  }

  /**
   * Rotation written into the picture through setRotation. A back sensor at 90 with the screen at
   * 0 gives 90; a front sensor at 270 with the screen at 90 adds the 180 landscape flip: (270 + 90
   * + 180) % 360 = 180.
   */
  private int calcCameraRotation(int screenOrientationDegrees) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(mCameraId, info);
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
      return (info.orientation + screenOrientationDegrees) % 360;
    } else { // front-facing
      final int landscapeFlip = isLandscape(screenOrientationDegrees) ? 180 : 0;
      return (info.orientation + screenOrientationDegrees + landscapeFlip) % 360;
    }
  }

  /**
   * Any value other than 90, 180 or 270, including 0, maps to 1.
   */
  private int displayOrientationToOrientationEnum(int displayOrientation) {
    // DisplayOrientation:  90  180  270
    // Our own enumeration: 4   2    3
    switch (displayOrientation) {
      case 90:
        return 4;
      case 180:
        return 2;
      case 270:
        return 3;
      default:
        return 1;
    }
  }

  private int orientationEnumToRotation(int orientation) {
    switch (orientation) {
      case 1:
        return 0;
      case 4:
        return 90;
      case 2:
        return 180;
      case 3:
        return 270;
      default:
        return 1;
    }
  }

  /**
   * Only 90 and 270 count as landscape.
   */
  private boolean isLandscape(int orientationDegrees) {
    return (orientationDegrees == 90 ||
        orientationDegrees == 270);
  }

  @Override
  public void openCamera(int width, int height) {
    // With no usable activity nothing is opened and the open listener is not called.
    if (activity == null || activity.isFinishing()) {
      return;
    }

    try {
      mCameraId = getCameraId();
      // When no camera faces the requested way, it returns without an error message or a listener
      // call.
      if (mCameraId == -1) return;
      mCamera = Camera.open(mCameraId);
      mCamera.enableShutterSound(false);

      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(mCameraId, info);
      mSensorOrientation = info.orientation;

      // The preview texture must be attached before startPreview, which startPreviewSession calls
      // further down.
      mCamera.setPreviewTexture(mSurfaceTexture);
      mCameraParameters = mCamera.getParameters();
      // A camera without separate video sizes lists none and records at its preview sizes.
      List<Camera.Size> videoSizes = mCameraParameters.getSupportedVideoSizes();
      mVideoSize = chooseVideoSize(videoSizes != null ? videoSizes : mCameraParameters.getSupportedPreviewSizes());
      mPictureSize = choosePictureSize(mCameraParameters.getSupportedPictureSizes());
      mPreviewSize = chooseOptimalSize(mCameraParameters.getSupportedPreviewSizes(), width, height, mPictureSize);

      Log.d(______._____78(1641), ______._____78(1642) + mPictureSize.width + ______._____78(1640) + mPictureSize.height);
      Log.d(______._____78(1641), ______._____78(1643) + mPreviewSize.width + ______._____78(1640) + mPreviewSize.height);

      mCameraParameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
      mCameraParameters.setPictureSize(mPictureSize.width, mPictureSize.height);
      // The focus mode is set only when the camera lists it as supported; otherwise the camera's
      // default stays.
      String focusMode = ______._____78(1639);
      if (mCameraParameters.getSupportedFocusModes().contains(focusMode)) {
        mCameraParameters.setFocusMode(focusMode);
      }

      // getRotation gives Surface.ROTATION_0 to ROTATION_270 as 0 to 3, a quarter turn each.
      int screenRotationDegrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
      // The display orientation only turns the on-screen preview, while setRotation below only
      // affects captured pictures.
      mCamera.setDisplayOrientation(calcDisplayOrientation(screenRotationDegrees));
      mCameraParameters.setRotation(calcCameraRotation(screenRotationDegrees));
      // Until this call the size, focus and rotation changes exist only on the local Parameters
      // copy.
      mCamera.setParameters(mCameraParameters);

      // Runs after mPreviewSize is set, because configureTransform returns early while it is null.
      configureTransform(width, height);
      startPreviewSession();

      // The listener is called only after the preview has started without an exception.
      if(getOnCameraOpenListener() != null) {
        getOnCameraOpenListener().onOpen();
      }
    } catch (NullPointerException ex) {
      Toast.makeText(activity, ______._____78(1645), Toast.LENGTH_SHORT).show();
    } catch (IOException e) {
      Toast.makeText(activity, ______._____78(1644), Toast.LENGTH_SHORT).show();
      activity.finish();
    }
  }

  @Override
  public void closeCamera() {
    // The recorder is stopped first because it holds the camera after unlock; mCamera.lock below
    // takes the camera back before release.
    if (null != mMediaRecorder) {
      mMediaRecorder.stop();
      mMediaRecorder.reset();
      mMediaRecorder.release();
      mMediaRecorder = null;
    }
    closePreviewSession();
    if(null != mCamera) {
      mCamera.lock();
      mCamera.release();
      mCamera = null;
    }
  }

  /**
   * Scales the TextureView so the preview keeps its aspect ratio. Sensor sizes are landscape, so
   * width and height are swapped. For a 1080x1920 view and a 1440x1080 preview, scaledHeight =
   * 1080*1440/1080 = 1440 < 1920, so x is scaled by 1920/1440 ≈ 1.33 about the center, which crops
   * the sides. Integer division truncates scaledHeight.
   */
  private void configureTransform(int width, int height) {
    if (mTextureView == null || mPreviewSize == null || activity == null) {
      return;
    }
    Matrix matrix = new Matrix();
    float viewHeight = height;
    RectF viewRect = new RectF(0, 0, width, viewHeight);
    float centerX = viewRect.centerX();
    float centerY = viewRect.centerY();
    // Height the preview needs at the view's width to keep its aspect ratio
    int scaledHeight = width * mPreviewSize.width / mPreviewSize.height;
    if (scaledHeight < height) {
      matrix.postScale(viewHeight / scaledHeight, 1.0f, centerX, centerY);
    } else if (scaledHeight > height) {
      // The preview is taller than the view at this width, so y is scaled up instead, which crops
      // the top and bottom; when the heights are equal the identity matrix is used.
      matrix.postScale(1.0f, scaledHeight / viewHeight, centerX, centerY);
    }
    mTextureView.setTransform(matrix);
  }

  /**
   * MediaRecorder needs this order: camera and sources, then output format, then the file, size
   * and encoders, then prepare. The camera is unlocked before setCamera so the recorder can use
   * it. After the first recording the stored path is reused.
   */
  private void setUpMediaRecorder() throws IOException {
    if (null == activity) {
      return;
    }
    mMediaRecorder = new MediaRecorder();
    mCamera.unlock();
    mMediaRecorder.setCamera(mCamera);
    mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
    if (mVideoAbsolutePath == null || mVideoAbsolutePath.isEmpty()) {
      mVideoAbsolutePath = this.checkAndGetVideoFilePath(activity);
    }
    mMediaRecorder.setOutputFile(mVideoAbsolutePath);
    // 2,500,000 bits per second, or 2.5 Mbit/s.
    mMediaRecorder.setVideoEncodingBitRate(2500000);
    mMediaRecorder.setVideoSize(mVideoSize.width, mVideoSize.height);
    mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
    mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
    // getRotation gives 0 to 3. A sensor at 90 with rotation 0 gets a hint of 90, and one at 270
    // gets 270. For other sensor angles no hint is set.
    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    switch (mSensorOrientation) {
      case 90:
        mMediaRecorder.setOrientationHint(DEFAULT_ORIENTATIONS.get(rotation));
        break;
      case 270:
        mMediaRecorder.setOrientationHint(INVERSE_ORIENTATIONS.get(rotation));
        break;
    }
    mMediaRecorder.prepare();
  }

  /**
   * Builds the path from the external files directory, a separator string,
   * Constants.VIDEO_FILENAME and a suffix. With no external directory, only the file name and
   * suffix are left, giving a relative path. deleteOnExit marks the file for removal when the VM
   * exits.
   */
  private String checkAndGetVideoFilePath(Context context) {
    File externalFilesDir = context.getExternalFilesDir(null);
    String filePath = (externalFilesDir == null ? "" : externalFilesDir.getAbsolutePath() + ______._____78(1629)) + Constants.VIDEO_FILENAME + ______._____78(1630);
    File videoFile = new File(filePath);
    videoFile.deleteOnExit();
    return filePath;
  }

  @Override
  public void startRecordingVideo() {
    // Returns silently when there is no camera, no available texture or no chosen preview size.
    if (null == mCamera || !mTextureView.isAvailable() || null == mPreviewSize) {
      return;
    }
    try {
      setUpMediaRecorder();
      // The recording flag and listener only follow a successful start. An IOException is logged
      // and ends the attempt.
      mMediaRecorder.start();
      mIsRecordingVideo = true;

      if(getOnRecordStartListener() != null) {
        getOnRecordStartListener().onStart();
      }
    } catch (IOException e) {
      Log.d(______._____78(1647), ______._____78(1648));
      Log.d(______._____78(1647), e.getLocalizedMessage() + ______._____78(1649) + e.getMessage());
      // The recorder that failed to prepare is dropped and the camera taken back from it.
      mMediaRecorder.release();
      mMediaRecorder = null;
      mCamera.lock();
    }
  }

  /**
   * The flag is set before startPreview, so closePreviewSession will try to stop the preview even
   * if startPreview throws.
   */
  private void startPreviewSession() {
    mIsPreviewing = true;
    mCamera.startPreview();
  }

  private void closePreviewSession() {
    if (mCamera != null && this.mIsPreviewing) {
      mCamera.stopPreview();
    }
    this.mIsPreviewing = false;
  }

  @Override
  public void stopRecordingVideo() {
    // The flag is cleared first. After this the camera is released, so openCamera must run again
    // before the next recording.
    mIsRecordingVideo = false;
    if (null != mMediaRecorder) {
      mMediaRecorder.stop();
      mMediaRecorder.reset();
      mMediaRecorder.release();
      mMediaRecorder = null;
    }
    closePreviewSession();
    if(null != mCamera) {
      mCamera.lock();
      mCamera.release();
      mCamera = null;
    }
  }

  @Override
  public boolean isRecordingVideo() {
    return mIsRecordingVideo;
  }
  // --------------------------------CAMERA RELATED-------------------------------- //

  /*
   * ##############################################################################################
   * #################################### MEDIA RELATED ###########################################
   * ##############################################################################################
   * */
  @Override
  public void pauseRecordVideo() {
    // The pause listener runs before the recorder is touched. From API 24 the recorder is paused
    // and then stopped; on older versions it is only stopped. The rest ends the session the same
    // way as stopRecordingVideo.
    if (getOnPauseVideoListener() != null) {
      getOnPauseVideoListener().onPause();
    }
    mIsRecordingVideo = false;

    if (Build.VERSION.SDK_INT >= 24 && mMediaRecorder != null) {
      mMediaRecorder.pause();
    }

    if (null != mMediaRecorder) {
      mMediaRecorder.stop();
      mMediaRecorder.reset();
      mMediaRecorder.release();
      mMediaRecorder = null;
    }
    closePreviewSession();
    if(null != mCamera) {
      mCamera.lock();
      mCamera.release();
      mCamera = null;
    }
  }

  @Override
  public void takePhoto(String fileName) {
    Log.d(______._____78(1650), ______._____78(1651));
    try {
      // The callback reads mImageFileName when it runs, not when takePhoto is called, so a later
      // call changes the name used.
      mImageFileName = fileName;
      // The fourth argument receives the JPEG data; the shutter, raw and postview callbacks are
      // null.
      mCamera.takePicture(null, null, null, new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
          String tag = ______._____78(10971);
          try {
            // Process image
            if (getCroppingImageFunction() != null) {
              // The cropped result is turned back into bytes with Utils.imageToByte before it is
              // written.
              bytes = Utils.imageToByte(getCroppingImageFunction().crop(bytes));
            }

            // Write to storage
            File externalFilesDir = activity.getExternalFilesDir(null);
            String path = (externalFilesDir == null ? "" : externalFilesDir.getAbsolutePath() + ______._____78(10972)) + mImageFileName + ______._____78(10973);
            File file = new File(path);
            // Any old file is removed and rewritten, and try-with-resources closes the stream even
            // if the write fails.
            if (file.exists()) file.delete();
            try (FileOutputStream out = new FileOutputStream(file)) {
              out.write(bytes);
            }

            // The listener gets the path only after a successful write; file errors are only
            // logged.
            if (getOnPhotoReady() != null) {
              getOnPhotoReady().onReady(path);
            }
          } catch (FileNotFoundException e) {
            Log.d(tag, ______._____78(10975) + e.toString());
          } catch (IOException e) {
            Log.d(tag, ______._____78(10974) + e.toString());
          }
        }
      });
    } catch (Exception e) {
      Log.d(______._____78(1650), ______._____78(1652) + e.toString());
    }
  }

  @Override
  public TextureView.SurfaceTextureListener getSurfaceTextureListener() {
    return this.mSurfaceTextureListener;
  }

  /**
   * An available texture opens the camera at the view size, and a size change only recomputes the
   * transform. Returning true on destroy lets the TextureView release the texture; the camera is
   * not closed here.
   */
  private TextureView.SurfaceTextureListener mSurfaceTextureListener
      = new TextureView.SurfaceTextureListener() {

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
      mSurfaceTexture = texture;
      openCamera(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
      mSurfaceTexture = texture;
      configureTransform(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
      return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
      mSurfaceTexture = texture;
    }

  };

  @Override
  public String getVideoPath() {
    return mVideoAbsolutePath;
  }

  /**
   * The areas are multiplied as long so large sizes cannot overflow int, and signum reduces the
   * difference to -1, 0 or 1.
   */
  static class CompareSizesByArea implements Comparator<Camera.Size> {
    @Override
    public int compare(Camera.Size lhs, Camera.Size rhs) {
      return Long.signum((long) lhs.width * lhs.height - (long) rhs.width * rhs.height);
    }
  }
  /*
   * ##############################################################################################
   * ################################# END OF MEDIA RELATED #######################################
   * ##############################################################################################
   * */

}
