/*
 * Holds the settings the capture flow shares as static fields: step names, layout and image sizes,
 * timeouts and length limits. LOGGING_STEP is built once when the class loads and maps each step
 * string to itself, so a lookup both tests membership and returns the key. Many fields are not
 * final, so any code can change them at run time and every reader then sees the new value.
 */
package com.dalvovo.ekycvideouploading;

import _____.______;

import java.util.HashMap;

public class Constants {
    static {
        ______._______94(Constants.class, 24174, 24229);
    }

    public static final String LOG_TAG = null;

    // Steps
    public static final String STEP_PIN = null;
    public static final String STEP_ID_CARD_START = null;
    public static final String STEP_ID_CARD_FRONT_TAKE = null;
    public static final String STEP_ID_CARD_FRONT_SUBMIT = null;
    public static final String STEP_ID_CARD_BACK_TAKE = null;
    public static final String STEP_ID_CARD_BACK_SUBMIT = null;
    public static final String STEP_ID_CARD = null;
    public static final String STEP_SELFIE_START = null;
    public static final String STEP_SELFIE_TAKE = null;
    public static final String STEP_SELFIE_SUBMIT = null;
    public static final String STEP_TURN_HEAD = null;
    public static final String STEP_VIDEO_START = null;
    public static final String STEP_VIDEO_SUBMIT = null;
    public static final String STEP_CONFIRM_INFO = null;

    /**
     * Each of the thirteen puts below stores a key as its own value. A repeated string would
     * overwrite its earlier entry and leave fewer than thirteen entries.
     */
    public static final HashMap<String, String> LOGGING_STEP = new HashMap<String, String>();
    static {
        String step = ______._____78(2710);
        LOGGING_STEP.put(step, step);
        step = ______._____78(2711);
        LOGGING_STEP.put(step, step);
        step = ______._____78(2712);
        LOGGING_STEP.put(step, step);
        step = ______._____78(2713);
        LOGGING_STEP.put(step, step);
        step = ______._____78(2714);
        LOGGING_STEP.put(step, step);
        step = ______._____78(2715);
        LOGGING_STEP.put(step, step);
        step = ______._____78(2716);
        LOGGING_STEP.put(step, step);
        step = ______._____78(2717);
        LOGGING_STEP.put(step, step);
        step = ______._____78(2718);
        LOGGING_STEP.put(step, step);
        step = ______._____78(2719);
        LOGGING_STEP.put(step, step);
        step = ______._____78(2720);
        LOGGING_STEP.put(step, step);
        step = ______._____78(2721);
        LOGGING_STEP.put(step, step);
        step = ______._____78(2722);
        LOGGING_STEP.put(step, step);
    }

    public static final String POSITION_TOP = null;
    public static final String POSITION_BOTTOM = null;
    public static final String POSITION_LEFT = null;
    public static final String POSITION_RIGHT = null;

    public static int TIMEOUT_TIME = 30000;

    /**
     * Four times TIMEOUT_TIME.
     */
    public static int TIMEOUT_UPLOAD_FILE = 120000;

    /**
     * Width to height is 343 / 215.37 ≈ 1.593 for an ID card and 343 / 231.89 ≈ 1.479 for a
     * passport. The output sizes further down keep close to these shapes: 1150 / 720 ≈ 1.597 and
     * 1065 / 720 ≈ 1.479.
     */
    public static double ID_CARD_BASE_WIDTH = 343.0;
    public static double ID_CARD_BASE_HEIGHT = 215.37;
    public static double PASSPORT_BASE_WIDTH = 343.0;
    public static double PASSPORT_BASE_HEIGHT = 231.89;

    public static String FRONT_ID_CARD_FILE_NAME = ______._____78(2723);
    public static String BACK_ID_CARD_FILE_NAME = ______._____78(2724);
    public static String SELFIE_FILE_NAME = ______._____78(2725);
    /**
     * Has no initializer, so it stays null until some code assigns it.
     */
    public static String VIDEO_FILENAME;

    public static String CAMERA_TYPE_FRONT = ______._____78(2726);
    public static String CAMERA_TYPE_BACK = ______._____78(2727);

    /**
     * 1152 by 2048 is a 9:16 portrait shape (9 × 128 by 16 × 128).
     */
    public static int PHOTO_WIDTH = 1152;
    public static int PHOTO_HEIGHT = 2048;

    public static int SAMPLE_PHOTO_WIDTH = 1296;

    public static int OUTPUT_ID_CARD_IMAGE_WIDTH = 1150;
    public static int OUTPUT_ID_CARD_IMAGE_HEIGHT = 720;

    public static int OUTPUT_PASSPORT_IMAGE_WIDTH = 1065;
    public static int OUTPUT_PASSPORT_IMAGE_HEIGHT = 720;

    public static int OUTPUT_IMAGE_WIDTH = 750;

    /**
     * Together these give a 4:3 ratio.
     */
    public static int BASE_RATIO_WIDTH = 4;
    public static int BASE_RATIO_HEIGHT = 3;

    public static int ID_CARD_FRAME_TOP = 80;
    public static int TOOLBAR_HEIGHT = 70;

    public static int SELFIE_FRAME_TOP = 50;
    /**
     * The oval is taller than it is wide: 360 / 250 = 1.44.
     */
    public static double SELFIE_OVAL_WIDTH = 250;
    public static double SELFIE_OVAL_HEIGHT = 360;

    public static int MAX_LENGTH_FULL_NAME = 35;

    public static int MAX_LENGTH_ADDRESS = 100;

    public static int MAX_LENGTH_ISSUED_PLACE = 200;

    public static final int PERMISSION_REQUEST_CODE = 0;

    public static final int MESSAGE_UPLOADING_PROGRESS = 0;

    public static final int VIDEO_BIT_RATE = 0;
    public static final int VIDEO_FPS = 0;

    public static final int ORIENTATION_UP = 0;
    public static final int ORIENTATION_LEFT = 0;
    public static final int ORIENTATION_RIGHT = 0;
    public static final int ORIENTATION_DOWN = 0;
    public static final int ORIENTATION_AUTO = 0;
    public static final int LANDSCAPE_270 = 0;
    public static final int LANDSCAPE_90 = 0;

    public static final int NUM_OF_STEP = 0;
}
