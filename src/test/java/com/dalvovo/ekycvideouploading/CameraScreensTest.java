package com.dalvovo.ekycvideouploading;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Surface;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalvovo.ekycvideouploading.components.AppCamera;
import com.dalvovo.ekycvideouploading.components.AppCameraFactory;
import com.dalvovo.ekycvideouploading.components.AutoFitTextureView;
import com.dalvovo.ekycvideouploading.components.IdCardOverlayShape;
import com.dalvovo.ekycvideouploading.fragments.BackIdCardCameraFragment;
import com.dalvovo.ekycvideouploading.fragments.BackIdCardResultFragment;
import com.dalvovo.ekycvideouploading.fragments.FrontIdCardCameraFragment;
import com.dalvovo.ekycvideouploading.fragments.FrontIdCardResultFragment;
import com.dalvovo.ekycvideouploading.fragments.GuideIdCardFragment;
import com.dalvovo.ekycvideouploading.fragments.PermissionFragment;
import com.dalvovo.ekycvideouploading.fragments.SelfieCameraFragment;
import com.dalvovo.ekycvideouploading.fragments.SelfieResultFragment;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The camera screens on Robolectric's camera. The test is the device: it adds the cameras, gives
 * the preview its surface and hands the JPEG callback a photo: a grey 1080x1920 frame with a red
 * block around the middle of the crop boxes, on a 1080x1920 screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {CameraScreensTest.JpegCamera.class, CameraScreensTest.SizedRecorder.class})
public class CameraScreensTest extends EkycTestBase {
    // Camera ids under which addCameras registers the two cameras; tests compare them with
    // ShadowCamera.getLastOpenedCameraId to tell which camera a screen opened.
    private static final int BACK = 0;
    private static final int FRONT = 1;

    /** Keeps the JPEG callback of takePicture, which the test then calls with its photo. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow, not the test; addCameras clears it before
         * each test so a callback left from an earlier test cannot make the shutter assertion
         * pass.
         */
        static Camera.PictureCallback jpeg;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is kept; shutter, raw and postview are dropped, and nothing
            // is delivered until takePhoto calls onPictureTaken itself.
            JpegCamera.jpeg = jpeg;
        }
    }

    /**
     * Keeps the video size that the recorder is given, fails to prepare while the storage is set
     * unwritable, and refuses to stop before it started, as a device's recorder does.
     */
    @Implements(MediaRecorder.class)
    public static class SizedRecorder extends ShadowMediaRecorder {
        /**
         * Width x height text of the last setVideoSize call, read after record; it is not reset
         * between tests, so each check reads it right after a fresh recording.
         */
        static String videoSize;
        /**
         * Set by a test to make prepare fail; addCameras sets it back to false before each test.
         */
        static boolean unwritable;

        @Override
        @Implementation
        protected void prepare() {
            if (unwritable) {
                // The explicit RuntimeException type argument lets the checked IOException leave
                // prepare, whose shadow signature declares none.
                SizedRecorder.<RuntimeException>raise(new IOException("the output file cannot be written"));
            }
            super.prepare();
        }

        /** Throws the IOException that MediaRecorder.prepare declares and this shadow does not. */
        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void raise(Throwable e) throws E {
            // The cast is unchecked and erased, so the exception is thrown as it is, whatever E is
            // inferred to be.
            throw (E) e;
        }

        @Override
        @Implementation
        protected void stop() {
            // Refusing here means that closing a camera whose recorder never started shows whether
            // the camera still calls stop on it.
            if (getState() != STATE_RECORDING) {
                throw new IllegalStateException("stop before start");
            }
            super.stop();
        }

        @Override
        @Implementation
        protected void setVideoSize(int width, int height) {
            // Kept as text so assertions compare one string such as 640x480.
            videoSize = width + "x" + height;
            super.setVideoSize(width, height);
        }
    }

    private EkycActivity activity;

    @Before
    public void addCameras() {
        // The shadows' statics outlive a test, so both are reset first.
        JpegCamera.jpeg = null;
        SizedRecorder.unwritable = false;
        // Drops cameras left from an earlier test before the two standard ones, each with one
        // picture, preview and video size, are added.
        ShadowCamera.clearCameraInfo();
        addCamera(BACK, Camera.CameraInfo.CAMERA_FACING_BACK, "4032x3024", "1920x1080", "640x480");
        addCamera(FRONT, Camera.CameraInfo.CAMERA_FACING_FRONT, "4032x3024", "1920x1080", "640x480");
    }

    // Registers a camera and seeds its size lists as the comma-separated values Camera.Parameters
    // parses; a null videos removes the video list, for a camera that reports none. The parameters
    // are returned so a test can read back the sizes the code under test set.
    private static Camera.Parameters addCamera(int id, int facing, String pictures, String previews, String videos) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // 270 for the front sensor, 90 for the back; aTurnedScreenTurnsThePreviewByItsDegrees
        // depends on the back value.
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        ShadowCamera.addCameraInfo(id, info);
        Camera.Parameters parameters = Camera.open(id).getParameters();
        parameters.set("picture-size-values", pictures);
        parameters.set("preview-size-values", previews);
        if (videos == null) {
            parameters.remove("video-size-values");
        } else {
            parameters.set("video-size-values", videos);
        }
        return parameters;
    }

    private void startFlow(String idCardType) throws IOException {
        configure(startServer(), TOKEN, idCardType);
        activity = launch();
        // The session request runs on Volley's threads, so the main looper is stepped until the
        // flow has stored the backend's answer.
        runUntil(() -> EkycModuleManager.videoRecordInfo != null);
    }

    private Fragment current() {
        // Runs pending main-looper work, such as fragment transactions posted by a click, before
        // the container is read.
        shadowOf(getMainLooper()).idle();
        return current(activity);
    }

    private void click(int id) {
        current().getView().findViewById(id).performClick();
    }

    /** Grants what the code asked for, as Android would, and hands the answer back. */
    private void grantRequestedPermissions() {
        // Takes whatever the code under test requested last, so it must have asked before this is
        // called.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting in the shadow application first means later permission checks pass too, not
        // just this callback.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /** Gives the preview its surface, takes a photo and returns the file the camera screen wrote. */
    private void takePhoto() throws IOException {
        AutoFitTextureView preview = current().getView().findViewById(R.id.textureView);
        // 1080x1920 is the screen under the test's qualifiers: 360 x 640 dp at 3 px per dp for
        // xxhdpi.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        click(R.id.takePhotoImg);
        assertNotNull("the shutter takes a picture", JpegCamera.jpeg);
        // Feeds the kept callback as the camera would, with JPEG bytes encoded by ImageIO.
        JpegCamera.jpeg.onPictureTaken(photo(), null);
    }

    private static byte[] photo() throws IOException {
        BufferedImage image = new BufferedImage(1080, 1920, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.GRAY);
        graphics.fillRect(0, 0, 1080, 1920);
        graphics.setColor(Color.RED);
        // The red block spans x 100 to 980 and y 450 to 950, centred on (540, 700), so it covers
        // the middle of each crop box and leaves the crop corners grey.
        graphics.fillRect(100, 450, 880, 500);
        graphics.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    /** Checks the saved crop's size, that its middle is the red block and its corner the grey. */
    private static void assertCrop(String path, int width, int height) throws IOException {
        BufferedImage crop = ImageIO.read(new File(path));
        assertEquals(width, crop.getWidth());
        assertEquals(height, crop.getHeight());
        // Red means over 200 red and under 60 green; grey means red and green within 20 of each
        // other, which allows for JPEG noise.
        Color middle = new Color(crop.getRGB(width / 2, height / 2));
        Color corner = new Color(crop.getRGB(2, 2));
        assertTrue(middle.toString(), middle.getRed() > 200 && middle.getGreen() < 60);
        assertTrue(corner.toString(), Math.abs(corner.getRed() - corner.getGreen()) < 20);
    }

    private static boolean isSameImage(View view, int drawable) {
        // Compares the drawee's current request with one built for the resource's URI, so it
        // checks which guide image is set without decoding it.
        return ((SimpleDraweeView) view).getController().isSameImageRequest(
                Fresco.newDraweeControllerBuilder().setUri(Utils.getUriForResource(drawable)).build());
    }

    /** Whether the overlay leaves the pixel clear (inside the frame) or dims it. */
    private static boolean isClear(IdCardOverlayShape overlay, int x, int y) {
        // The bitmap starts fully transparent and the overlay fills everything but the frame with
        // the backdrop colour, so an alpha of 0 in the top byte means the point is inside the
        // frame and off its 2 dp white border.
        Bitmap drawn = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(drawn));
        return (drawn.getPixel(x, y) >>> 24) == 0;
    }

    @Test
    public void selfieAsksForPermissionsThenTakesCropsAndShowsThePhotoAndRetakes() throws IOException {
        startFlow("CARD");
        // Nothing is granted at start, so the permission screen comes before the camera.
        click(R.id.start_take_photo_btn);
        assertTrue(current() instanceof PermissionFragment);
        click(R.id.allow_access_btn);
        grantRequestedPermissions();
        assertTrue(current() instanceof SelfieCameraFragment);

        takePhoto();
        // The selfie screen opens the front camera, id 1.
        assertEquals(FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(current() instanceof SelfieResultFragment);
        // The oval's box: 250 x 360 design units scaled by 640 / 812, at 3 px per dp.
        assertCrop(EkycModuleManager.ekycInfo.getSelfieFilePath(), 591, 851);

        click(R.id.retakeBtn);
        assertTrue(current() instanceof SelfieCameraFragment);
    }

    @Test
    public void anIdCardIsFramedCroppedAndHandedToTheFrontAndBackResults() throws IOException {
        startFlow("CARD");
        // show jumps straight to the guide, skipping the screens before it.
        show(activity, new GuideIdCardFragment());
        assertTrue(isSameImage(current().getView().findViewById(R.id.guideMainAvatar), R.drawable.ekyc_mb_cmt_guide));
        click(R.id.im_ready_button);
        // The first tap only requests permissions and stays on the guide; a second tap, with them
        // granted, opens the camera.
        grantRequestedPermissions();
        assertTrue(current() instanceof GuideIdCardFragment);
        click(R.id.im_ready_button);
        assertTrue(current() instanceof FrontIdCardCameraFragment);

        IdCardOverlayShape overlay = current().getView().findViewById(R.id.idCardOverlay);
        // The card frame starts 399 px down and is 984 x 617 px; the passport frame is 665 px high.
        assertTrue(isClear(overlay, 540, 700));
        // 399 + 617 = 1016, so y 1040 is below the card frame and y 390 just above it, while y 700
        // is inside.
        assertTrue(!isClear(overlay, 540, 1040));
        assertTrue(!isClear(overlay, 540, 390));

        takePhoto();
        // ID card sides use the back camera, id 0.
        assertEquals(BACK, ShadowCamera.getLastOpenedCameraId());
        assertTrue(current() instanceof FrontIdCardResultFragment);
        assertCrop(EkycModuleManager.ekycInfo.getFrontIdCardFilePath(), 1150, 720);

        // The back side is reached with show, and takePhoto gives its camera screen a fresh
        // surface.
        show(activity, new BackIdCardCameraFragment());
        takePhoto();
        assertTrue(current() instanceof BackIdCardResultFragment);
        assertCrop(EkycModuleManager.ekycInfo.getBackIdCardFilePath(), 1150, 720);
    }

    @Test
    public void aPassportGetsThePassportGuideFrameAndCrop() throws IOException {
        // Mixed case checks that the type is matched ignoring case.
        startFlow("Passport");
        show(activity, new GuideIdCardFragment());
        assertTrue(isSameImage(current().getView().findViewById(R.id.guideMainAvatar), R.drawable.ekyc_mb_passport_guide));
        assertTrue(isSameImage(current().getView().findViewById(R.id.subGuideImage1), R.drawable.ekyc_mb_passport_guide_blur));

        show(activity, new FrontIdCardCameraFragment());
        IdCardOverlayShape overlay = current().getView().findViewById(R.id.idCardOverlay);
        // The passport frame ends at 399 + 665 = 1064 px, so y 1040 is inside it and y 1080 below.
        assertTrue(isClear(overlay, 540, 1040));
        assertTrue(!isClear(overlay, 540, 1080));
        takePhoto();
        assertTrue(current() instanceof FrontIdCardResultFragment);
        // Same 720 height as the card crop but narrower, 1065 against 1150.
        assertCrop(EkycModuleManager.ekycInfo.getFrontIdCardFilePath(), 1065, 720);
    }

    @Test
    public void tappingAResultPhotoOpensTheImageViewerWithItsPath() throws IOException {
        startFlow("CARD");
        // A real JPEG on disk, so the result screen has an image to load.
        File selfie = new File(activity.getFilesDir(), "selfie.jpg");
        java.nio.file.Files.write(selfie.toPath(), photo());
        EkycModuleManager.ekycInfo.setSelfieFilePath(selfie.getAbsolutePath());
        show(activity, new SelfieResultFragment());
        click(R.id.selfieImg);
        // The click starts the viewer activity rather than replacing a fragment, so the intent is
        // read from the shadow.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer reads the path under another hidden key than the one written here, so it
        // cannot find it: the flow stops at this hand-over.
        assertTrue(viewer.getExtras().keySet().stream()
                .anyMatch(key -> selfie.getAbsolutePath().equals(viewer.getStringExtra(key))));
    }

    @Test
    public void openCameraChoosesTheSizesAsDocumented() throws IOException {
        startFlow("CARD");
        // Picture: 1600x1200 is 4:3 but 1200 is under 1296, so 4032x3024 follows. Preview:
        // sideways the view is 1920x1080; 1280x720, 2560x1440 and 1920x1080 share its 16:9 shape,
        // the last two cover it, and 1920x1080 is smaller. Video: 1920x1080 is not 4:3, 1440x1080
        // and 1280x960 are wider than 1080, leaving 640x480.
        Camera.Parameters back = addCamera(BACK, Camera.CameraInfo.CAMERA_FACING_BACK,
                "1600x1200,4032x3024,4000x3000", "1280x720,2560x1440,1920x1080,800x600",
                "1920x1080,1440x1080,1280x960,640x480,320x240");
        record(Constants.CAMERA_TYPE_BACK);
        // The first 4:3 picture at least 1296 high, the smallest preview that matches the view's
        // shape turned sideways and covers it, the first 4:3 video at most 1080 wide.
        assertEquals("4032x3024", back.get("picture-size"));
        assertEquals("1920x1080", back.get("preview-size"));
        assertEquals("640x480", SizedRecorder.videoSize);

        // 1024x768 is 4:3 but only 768 high; 1280x720 is 16:9 but smaller than 1920x1080; neither
        // video size is 4:3.
        Camera.Parameters front = addCamera(FRONT, Camera.CameraInfo.CAMERA_FACING_FRONT,
                "1280x720,1024x768", "1280x720,640x480", "1920x1080,1280x720");
        record(Constants.CAMERA_TYPE_FRONT);
        // Nothing fits: the last picture and video size, the first preview size.
        assertEquals("1024x768", front.get("picture-size"));
        assertEquals("1280x720", front.get("preview-size"));
        assertEquals("1280x720", SizedRecorder.videoSize);

        // Of the previews, 1280x720 is 16:9 and 960x720 is 4:3 and 960 wide.
        addCamera(BACK, Camera.CameraInfo.CAMERA_FACING_BACK, "4032x3024", "1280x720,960x720", null);
        record(Constants.CAMERA_TYPE_BACK);
        // A camera without video sizes records at the first 4:3 preview size at most 1080 wide.
        assertEquals("960x720", SizedRecorder.videoSize);
    }

    @Test
    public void aTurnedScreenTurnsThePreviewByItsDegrees() throws IOException {
        startFlow("CARD");
        // The display is turned before the camera opens, so the rotation is in place when the
        // preview is set up.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        shadowOf(getMainLooper()).idle();
        open(Constants.CAMERA_TYPE_BACK);
        // The back sensor's 90 degrees less the screen's half turn. Robolectric's camera keeps the
        // preview's display orientation as the camera's orientation.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(BACK, info);
        // 90 - 180 = -90, which wraps to 270 within 0 to 359 degrees.
        assertEquals(270, info.orientation);
    }

    @Test
    public void aRecorderThatCannotPrepareLeavesTheCameraClosable() throws IOException {
        startFlow("CARD");
        // From here prepare throws the IOException inside startRecordingVideo.
        SizedRecorder.unwritable = true;
        AppCamera camera = open(Constants.CAMERA_TYPE_BACK);
        camera.startRecordingVideo();
        assertFalse(camera.isRecordingVideo());
        // Closing must finish without the shadow's stop-before-start exception, which it would
        // meet by calling stop on the recorder that never started.
        camera.closeCamera();
    }

    private AppCamera open(String cameraType) {
        // A fresh view with its own texture, outside any screen, so these tests exercise AppCamera
        // alone.
        AutoFitTextureView preview = new AutoFitTextureView(activity);
        preview.setSurfaceTexture(new SurfaceTexture(0));
        AppCamera camera = AppCameraFactory.getCamera(activity, preview, cameraType);
        // The camera's own listener gets the 1080x1920 surface against which the size checks in
        // these tests are worked out.
        camera.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        return camera;
    }

    private void record(String cameraType) {
        AppCamera camera = open(cameraType);
        // Checking that recording runs before stop keeps SizedRecorder.stop from throwing.
        camera.startRecordingVideo();
        assertTrue(camera.isRecordingVideo());
        camera.stopRecordingVideo();
    }
}
