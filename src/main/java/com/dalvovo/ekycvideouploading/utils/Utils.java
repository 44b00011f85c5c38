/*
 * Static helpers for an Android eKYC capture flow. They cover text and parameter formatting, dp
 * and pixel conversion with scaling from a design size, dialogs, the keyboard, connectivity checks
 * and image processing. The camera crop functions pass the captured bytes through rotateBitmap and
 * then use scaleByHeight and the display metrics to cut the on-screen guide frame out of the
 * photo, so their result depends on the same Context whose screen drew that frame. A single static
 * loading dialog is shared by showLoading and hideLoading: a second showLoading is ignored until
 * hideLoading clears it.
 */
package com.dalvovo.ekycvideouploading.utils;

import _____.______;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentManager;

import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.components.AppCamera;
import com.dalvovo.ekycvideouploading.fragments.VerifyFailedFragment;
import com.dalvovo.ekycvideouploading.models.AppNetworkResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Utils {
    /**
     * Puts a separator string after every character except the last, so "1234" becomes 1, sep, 2,
     * sep, 3, sep, 4. Splitting on "" may yield an empty element, which the empty check skips, and
     * an empty pinCode gives "".
     */
    public static String getDisplayPinCode(String pinCode) {
        String[] pinDigits = pinCode.split("");
        StringBuilder displayPinCode = new StringBuilder();
        for (int i = 0; i < pinDigits.length; i++) {
            String digit = pinDigits[i];
            if (digit == null || digit.isEmpty()) continue;
            if (i < pinDigits.length - 1)
                displayPinCode.append(digit + ______._____78(3192));
            else
                displayPinCode.append(digit);
        }
        return displayPinCode.toString();
    }

    /**
     * Multiplies by the density factor; at density 2.0, 10 dp gives 20 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Divides by densityDpi relative to the 160 dpi baseline, so at 320 dpi 20 px gives 10 dp. The
     * 160f forces float division, so densities such as 420 dpi are not truncated to a whole
     * factor.
     */
    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * Hook with no arguments, run after the error dialog finishes its Activity.
     */
    public interface Callback {
        void onCallback();
    }

    /**
     * Shows a modal dialog with the message and a close button. Closing finishes the Activity
     * first and then runs the callback. When context is not an Activity, the button only dismisses
     * the dialog and the callback is never called; a null callback is allowed.
     */
    public static void showErrorDialog(Context context, String errorMessage, Callback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.notification)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.close, (_dialog, i) -> {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                        if (callback != null) callback.onCallback();
                    }
                })
                .create();
        // Not cancelable, so back presses and outside taps cannot dismiss it and the close button
        // is the only way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Joins entries as key, separator, value, with a second separator between pairs and none after
     * the last, so {a=1, b=2} gives a, sep, 1, pairSep, b, sep, 2. Keys and values are appended as
     * they are, pair order follows the map's iteration order, an empty map gives "" and a null
     * value appears as "null".
     */
    public static String getEncodedParamString(Map<String, String> map) {
        StringBuilder paramString = new StringBuilder();
        int length = map.size();
        int index = 0;
        for (String key : map.keySet()) {
            String separator = ______._____78(3193);
            // index counts the pairs already written, so only the final pair (index length-1)
            // leaves out the pair separator.
            if (index < length - 1) {
                paramString.append(key + separator + map.get(key) + ______._____78(3194));
            } else {
                paramString.append(key + separator + map.get(key));
            }
            ++index;
        }

        return paramString.toString();
    }

    /**
     * Builds an image pipeline request from the resource id and returns its source Uri, for
     * loaders that take a Uri rather than an id.
     */
    public static Uri getUriForResource(int resId) {
        return ImageRequestBuilder
                .newBuilderWithResourceId(resId)
                .build()
                .getSourceUri();
    }

    /**
     * Scales a value designed for an 812 dp tall screen to this screen's height in dp. A 1920 px
     * screen at density 2.5 is 768 dp, so 100 becomes about 94.6.
     */
    public static double scaleByHeight(double ratio, Context context) {
        final float screenHeight = context.getResources().getDisplayMetrics().heightPixels / context.getResources().getDisplayMetrics().density;
        final float baseHeight = 812;
        return ratio * (screenHeight / baseHeight);
    }

    /**
     * Works like scaleByHeight against a 375 dp design width. A 1080 px screen at density 3 is 360
     * dp, so 100 becomes 96.
     */
    public static double scaleByWidth(double ratio, Context context) {
        final float screenWidth = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density;
        final float baseWidth = 375;
        return ratio * (screenWidth / baseWidth);
    }

    /**
     * Encodes as JPEG at quality 100, the highest setting, to keep as much detail as JPEG allows.
     */
    public static byte[] imageToByte(Bitmap bitmap) {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return outputStream.toByteArray();
    }

    // Decodes the image and applies the orientation stored in its EXIF data
    public static Bitmap rotateBitmap(byte[] bitmapdata) {
        try {
            // The bytes are decoded once for pixels and read again through a separate stream for
            // EXIF, since the decoded Bitmap has no orientation tag.
            Bitmap selectedBitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length, null);
            InputStream in = new ByteArrayInputStream(bitmapdata);
            ExifInterface ei = new ExifInterface(in);
            int orientation = ei.getAttributeInt(______._____78(3201),
                    ExifInterface.ORIENTATION_UNDEFINED);
            Bitmap rotatedBitmap = null;

            Matrix matrix = new Matrix();
            // Each EXIF orientation maps to a rotation, sometimes followed by a horizontal mirror;
            // postScale appends the mirror so it is applied after the rotation.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.setRotate(-90);
                    break;

                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;

                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;

                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;

                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    // Normal or unknown orientation returns the decoded bitmap as is, without a
                    // copy.
                    return selectedBitmap;
            }

            // Builds a new filtered, transformed bitmap and then recycles the source, so only the
            // returned bitmap may be used afterwards.
            rotatedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(),
                    selectedBitmap.getHeight(), matrix, true);
            selectedBitmap.recycle();

            return rotatedBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            Log.d(______._____78(3202), ______._____78(3203));
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a crop that cuts the ID card guide frame out of the photo. scale converts screen dp
     * into photo pixels. The frame spans the screen width minus 16 dp on each side and is centred;
     * its top is the toolbar plus the scaled frame offset, and its height follows the card's base
     * aspect ratio. For example, a 360 dp screen and a 1080 px photo give scale 3, a width of
     * 328*3 = 984 px and a left edge of (1080-984)/2 = 48.
     */
    public static AppCamera.CroppingImageFunction getIdCardCropFunction(Context context) {
        return bitmapData -> {
            Bitmap bitmap = rotateBitmap(bitmapData);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            double screenWidth = (double) metrics.widthPixels / metrics.density;

            double frameTop = Constants.TOOLBAR_HEIGHT + scaleByHeight(Constants.ID_CARD_FRAME_TOP, context);
            double scale = bitmap.getWidth() / screenWidth;
            double imageWidth = (screenWidth - 32) * scale;
            double imageHeight = Constants.ID_CARD_BASE_HEIGHT * imageWidth / Constants.ID_CARD_BASE_WIDTH;
            // The crop rectangle must lie inside the rotated bitmap, or createBitmap throws
            // IllegalArgumentException.
            Bitmap result = Bitmap.createBitmap(bitmap,
                    (int) Math.floor((bitmap.getWidth() - imageWidth) / 2),
                    (int) Math.floor(frameTop * scale),
                    (int) Math.floor(imageWidth),
                    (int) Math.floor(imageHeight));

            // Resized to a fixed output size whatever the camera resolution, so every card image
            // has the same dimensions.
            result = Bitmap.createScaledBitmap(result, Constants.OUTPUT_ID_CARD_IMAGE_WIDTH, Constants.OUTPUT_ID_CARD_IMAGE_HEIGHT, true);
            return result;
        };
    }

    /**
     * Uses the same steps as the ID card crop, with the passport base aspect ratio and passport
     * output size; the frame top uses the ID card frame offset.
     */
    public static AppCamera.CroppingImageFunction getPassportCropFunction(Context context) {
        return bitmapData -> {
            Bitmap bitmap = rotateBitmap(bitmapData);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            double screenWidth = (double) metrics.widthPixels / metrics.density;

            double frameTop = Constants.TOOLBAR_HEIGHT + scaleByHeight(Constants.ID_CARD_FRAME_TOP, context);
            double scale = bitmap.getWidth() / screenWidth;
            double imageWidth = (screenWidth - 32) * scale;
            double imageHeight = Constants.PASSPORT_BASE_HEIGHT * imageWidth / Constants.PASSPORT_BASE_WIDTH;
            Bitmap result = Bitmap.createBitmap(bitmap,
                    (int) Math.floor((bitmap.getWidth() - imageWidth) / 2),
                    (int) Math.floor(frameTop * scale),
                    (int) Math.floor(imageWidth),
                    (int) Math.floor(imageHeight));

            result = Bitmap.createScaledBitmap(result, Constants.OUTPUT_PASSPORT_IMAGE_WIDTH, Constants.OUTPUT_PASSPORT_IMAGE_HEIGHT, true);
            return result;
        };
    }

    /**
     * Cuts the bounding box of the selfie oval. Its width is the oval width scaled by screen
     * height and converted to photo pixels, it is centred horizontally, and its height follows the
     * oval's base aspect ratio.
     */
    public static AppCamera.CroppingImageFunction getSelfieCropFunction(Context context) {
        return bitmapData -> {
            Bitmap bitmap = rotateBitmap(bitmapData);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            double screenWidth = (double) metrics.widthPixels / metrics.density;

            double frameTop = Constants.TOOLBAR_HEIGHT + scaleByHeight(Constants.SELFIE_FRAME_TOP, context);
            double frameWidth = scaleByHeight(Constants.SELFIE_OVAL_WIDTH, context);
            double scale = bitmap.getWidth() / screenWidth;
            double imageWidth = frameWidth * scale;
            double imageHeight = Constants.SELFIE_OVAL_HEIGHT * imageWidth / Constants.SELFIE_OVAL_WIDTH;
            Bitmap result = Bitmap.createBitmap(bitmap,
                    (int) Math.floor((bitmap.getWidth() - imageWidth) / 2),
                    (int) Math.floor(frameTop * scale),
                    (int) Math.floor(imageWidth),
                    (int) Math.floor(imageHeight));

            // Only crops wider than OUTPUT_IMAGE_WIDTH are downscaled, and the aspect ratio is
            // kept. A crop imageWidth wide and imageHeight tall becomes OUTPUT_IMAGE_WIDTH by
            // imageHeight * OUTPUT_IMAGE_WIDTH / imageWidth; narrower crops are returned at their
            // own size.
            if ((int) Math.floor(imageWidth) > Constants.OUTPUT_IMAGE_WIDTH) {
                double scaledHeight = Constants.OUTPUT_IMAGE_WIDTH / imageWidth * imageHeight;
                return Bitmap.createScaledBitmap(result, Constants.OUTPUT_IMAGE_WIDTH, (int) Math.floor(scaledHeight), true);
            }


            return result;
        };
    }

    /**
     * The one loading dialog shared by all callers; non-null while a dialog is showing.
     */
    static ProgressDialog loadingDialog;

    public static void showLoading(Context context) {
        // A repeated call while a dialog is showing is ignored, so nested calls do not stack
        // dialogs and one hideLoading closes it.
        if (null != loadingDialog) return;
        loadingDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.loading), false);
        loadingDialog.setProgressStyle(R.style.DialogTheme);
    }

    public static void hideLoading() {
        if (loadingDialog == null) return;
        loadingDialog.dismiss();
        loadingDialog.hide();
        // Clearing the reference lets the next showLoading create a new dialog.
        loadingDialog = null;
    }

    /**
     * String.matches needs the whole input to match the pattern, not just part of it.
     */
    public static boolean isContainSpecialCharacter(String input) {
        return input.matches(______._____78(3199));
    }

    /**
     * The view's window token tells the input method which window's keyboard to close.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(______._____78(3198));
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns a new Object[] holding array1's elements followed by array2's. The result is an
     * Object[] whatever the inputs' element types, and a null argument throws.
     */
    public static Object[] concatArray(Object[] array1, Object[] array2) {
        List result = new ArrayList(array1.length + array2.length);
        Collections.addAll(result, array1);
        Collections.addAll(result, array2);
        return result.toArray();
    }

    /**
     * Passes the response's error code and message plus the redirect link as fragment arguments
     * and swaps VerifyFailedFragment into fragmentContainer. The transaction is not added to the
     * back stack, so back does not return to the replaced screen, and commit runs asynchronously.
     */
    public static void goToVerifyFailed(FragmentManager fragmentManager, AppNetworkResponse appNetworkResponse, String redirectLink) {
        VerifyFailedFragment verifyFailedFragment = new VerifyFailedFragment();
        Bundle bundle = new Bundle();
        bundle.putString(______._____78(3195), appNetworkResponse.getErrorCode());
        bundle.putString(______._____78(3196), appNetworkResponse.getErrorMessage());
        bundle.putString(______._____78(3197), redirectLink);
        verifyFailedFragment.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.fragmentContainer, verifyFailedFragment).commit();
    }

    /**
     * True only when there is an active network and it reports itself connected; with no active
     * network the result is false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(______._____78(3200));
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
}
