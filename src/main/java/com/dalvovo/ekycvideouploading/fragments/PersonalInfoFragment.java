/*
 * Shows the ID-card data held in EkycModuleManager.idCardInfo as a form beside thumbnails of the
 * selfie and ID images, validates it, and posts it to the server. onViewCreated binds the views,
 * sizes the thumbnails and fills the form. The confirm button, or a launch with the retry flag,
 * runs handleConfirm, which clears old errors, checks isValid, writes the values back into
 * idCardInfo and queues a POST. A response with code 200 replaces the screen with GuideFragment.
 * Connection failures go to RequestFailedFragment, which can recreate this fragment in retry mode,
 * and server business errors mark a field, open the verify-failed screen or show a dialog.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.ImageViewerActivity;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.components.OutlinedDatePicker;
import com.dalvovo.ekycvideouploading.components.OutlinedEditText;
import com.dalvovo.ekycvideouploading.models.AppNetworkResponse;
import com.dalvovo.ekycvideouploading.models.Gender;
import com.dalvovo.ekycvideouploading.models.IdCardType;
import com.dalvovo.ekycvideouploading.models.RequestName;
import com.dalvovo.ekycvideouploading.networks.BusinessError;
import com.dalvovo.ekycvideouploading.networks.ErrorHandler;
import com.dalvovo.ekycvideouploading.networks.RequestManager;
import com.dalvovo.ekycvideouploading.networks.RequestQueueManager;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PersonalInfoFragment extends BaseScreenFragment {

    /**
     * Thumbnails of the captured images; the two ID-card views are resized in onViewCreated, and
     * tapping any shown image opens it full size in ImageViewerActivity.
     */
    private SimpleDraweeView selfieImg;
    private SimpleDraweeView frontIdCardImg;
    private SimpleDraweeView backIdCardImg;

    /**
     * gtttNumberField shows the stored ID number and is disabled; unlike the other fields, its
     * value is neither validated nor posted.
     */
    private OutlinedEditText gtttNumberField;
    private OutlinedEditText fullnameField;
    private OutlinedDatePicker birthDateField;
    private OutlinedEditText addressField;
    private OutlinedDatePicker dateOfIssueField;
    private OutlinedEditText placeOfIssueField;

    /**
     * The two radio buttons are the only source of the gender value; if neither is checked, gender
     * is treated as missing.
     */
    private RadioButton maleRadioButton;
    private RadioButton femaleRadioButton;
    private TextView errGenderText;
    private RadioGroup genderRadioGroup;
    private Button confirmBtn;
    /**
     * errorText is only hidden and emptied in clearAllError; field problems are shown on the
     * fields themselves or in errGenderText.
     */
    private TextView errorText;

    @Override
    public String getStepName() {
        // The step label is also passed to Utils.goToVerifyFailed when the server rejects the
        // birth date or reports an expired card.
        return ______._____78(5440);
    }

    @Override
    public String getSubStepName() {
        return null;
    }

    @Override
    public void logQuitStep(String stepName, String subStepName) {
        super.logQuitStep(stepName, subStepName);
    }

    @Override
    public void onPressClose(String stepName, String subStepName) {
        super.onPressClose(stepName, subStepName);
    }

    @Override
    public boolean isShowCloseButton() {
        // The close button is shown on this screen, while RequestFailedFragment hides it.
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ekyc_mb_personal_info_fragment, container, false);
    }

    /**
     * Copies idCardInfo into the fields. A gender radio button is checked only when the stored
     * gender matches MALE or FEMALE, ignoring case; any other value, or null, leaves both
     * unchecked, so isValid reports a missing gender. Checking a button fires the group listener,
     * which clears the gender error.
     */
    private void fillData() {
        gtttNumberField.setText(EkycModuleManager.idCardInfo.getIdCardNo());
        fullnameField.setText(EkycModuleManager.idCardInfo.getFullname());

        birthDateField.setText(EkycModuleManager.idCardInfo.getBirthDate());
        addressField.setText(EkycModuleManager.idCardInfo.getAddress());
        dateOfIssueField.setText(EkycModuleManager.idCardInfo.getIssueDate());
        placeOfIssueField.setText(EkycModuleManager.idCardInfo.getIssuePlace());
        String gender = EkycModuleManager.idCardInfo.getGender();
        if (gender != null && gender.equalsIgnoreCase(Gender.MALE.toString())) {
            maleRadioButton.toggle();
        } else if (gender != null && gender.equalsIgnoreCase(Gender.FEMALE.toString())) {
            femaleRadioButton.toggle();
        }
    }

    /**
     * Runs first in handleConfirm, so messages from an earlier attempt or from a server reply
     * never stay beside a new result. gtttNumberField is not reset because it is never given an
     * error.
     */
    private void clearAllError() {
        fullnameField.setError(null);
        birthDateField.setError(null);
        addressField.setError(null);
        dateOfIssueField.setError(null);
        placeOfIssueField.setError(null);

        errorText.setVisibility(View.GONE);
        errorText.setText("");
        errGenderText.setVisibility(View.GONE);
        errGenderText.setText("");
    }

    /**
     * The special-character rule only applies when videoRecordInfo.isRemoveAccents() is true;
     * otherwise any text passes this check.
     */
    private boolean isContainSpecialCharacterWithControl(String str) {
        if (!EkycModuleManager.videoRecordInfo.isRemoveAccents()) {
            return false;
        }
        return Utils.isContainSpecialCharacter(str);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error shows at a
     * time. For example, an empty address together with no gender selected reports only the
     * address. Future-date checks come last, after every emptiness check, so getDate is only
     * reached for fields that hold text.
     */
    private boolean isValid() {
        // Captured once so both date checks compare against the same moment. A date equal to now
        // passes because before() is strict.
        Date now = Calendar.getInstance().getTime();
        String gender = null;
        if (maleRadioButton.isChecked()) {
            gender = Gender.MALE.toString();
        } else if (femaleRadioButton.isChecked()) {
            gender = Gender.FEMALE.toString();
        }
        if (fullnameField.getText() == null || fullnameField.getText().isEmpty()) {
            fullnameField.setError(getResources().getString(R.string.err_fullname_required));
            return false;
        } else if (isContainSpecialCharacterWithControl(fullnameField.getText())) {
            fullnameField.setError(getResources().getString(R.string.err_invalid_fullname));
            return false;
        } else if (birthDateField.getText() == null || birthDateField.getText().isEmpty()) {
            birthDateField.setError(getResources().getString(R.string.err_dob_required));
            return false;
        } else if (addressField.getText() == null || addressField.getText().isEmpty()) {
            addressField.setError(getResources().getString(R.string.err_address_required));
            return false;
        } else if (gender == null) {
            errGenderText.setVisibility(View.VISIBLE);
            errGenderText.setText(getResources().getString(R.string.err_gender_required));
            return false;
        } else if (isContainSpecialCharacterWithControl(addressField.getText())) {
            addressField.setError(getResources().getString(R.string.err_invalid_address));
            return false;
        }
        else if (dateOfIssueField.getText() == null || dateOfIssueField.getText().isEmpty()) {
            dateOfIssueField.setError(getResources().getString(R.string.err_issued_date_required));
            return false;
        } else if (placeOfIssueField.getText() == null || placeOfIssueField.getText().isEmpty()) {
            placeOfIssueField.setError(getResources().getString(R.string.err_issued_place_required));
            return false;
        } else if (isContainSpecialCharacterWithControl(placeOfIssueField.getText())) {
            placeOfIssueField.setError(getResources().getString(R.string.err_invalid_issued_place));
            return false;
        }
        else if (now.before(birthDateField.getDate())) {
            birthDateField.setError(getContext().getResources().getString(R.string.err_invalid_dob));
            return false;
        }
        else if (now.before(dateOfIssueField.getDate())) {
            dateOfIssueField.setError(getContext().getResources().getString(R.string.err_invalid_issued_date));
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Tells RequestFailedFragment that the personal-info request failed, so its retry button
     * rebuilds this screen. Replace, rather than add, swaps this fragment out of the container.
     */
    private void navigateToNetworkError() {
        RequestFailedFragment fragment = new RequestFailedFragment();
        Bundle bundle = new Bundle();
        bundle.putString(______._____78(5439), RequestName.PERSONAL_INFO.toString());
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment).commit();
    }

    /**
     * Does nothing beyond showing an error when isValid fails. Otherwise it builds the POST
     * parameters, updates idCardInfo, and queues the request, showing a loading indicator while it
     * runs.
     */
    private void handleConfirm() {
        clearAllError();
        if (!isValid()) {
            return;
        }
        // Recomputed because isValid keeps its own copy. Once validation has passed, this is never
        // null.
        String gender = null;
        if (maleRadioButton.isChecked()) {
            gender = Gender.MALE.toString();
        } else if (femaleRadioButton.isChecked()) {
            gender = Gender.FEMALE.toString();
        }
        // submit to server
        String url = ______._____78(5438);
        // Six values are posted: name, birth date, gender, address, issue date and issue place.
        // Dates are sent as getFormattedDate strings, not as the typed text.
        Map<String, String> postParams = new HashMap<>();
        String fullname = fullnameField.getText();
        postParams.put(______._____78(5432), fullname);
        String bDate = birthDateField.getFormattedDate();
        postParams.put(______._____78(5433), bDate);
        postParams.put(______._____78(5434), gender);
        String address = addressField.getText();
        postParams.put(______._____78(5435), address);
        String issueDate = dateOfIssueField.getFormattedDate();
        postParams.put(______._____78(5436), issueDate);
        String issuePlace = placeOfIssueField.getText();
        postParams.put(______._____78(5437), issuePlace);

        // store at local app data
        EkycModuleManager.idCardInfo.setFullname(fullnameField.getText());
        // idCardInfo is updated before the request is even sent. A retry through
        // RequestFailedFragment therefore refills the form with these edited values, and they stay
        // stored even if the server rejects them.
        EkycModuleManager.idCardInfo.setGender(gender);
        EkycModuleManager.idCardInfo.setAddress(addressField.getText());
        // Dates are stored in the same formatted form that is posted; fillData later hands this
        // string back to setText.
        EkycModuleManager.idCardInfo.setBirthDate(birthDateField.getFormattedDate());
        EkycModuleManager.idCardInfo.setIssueDate(dateOfIssueField.getFormattedDate());
        EkycModuleManager.idCardInfo.setIssuePlace(placeOfIssueField.getText());

        // Runs on a delivered response. It hides the loading indicator and parses the body into
        // AppNetworkResponse, and only a code of 200 moves on to GuideFragment.
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(______._____78(5442), ______._____78(5441) + response.toString());
                Utils.hideLoading();
                String strResponse = response.toString();
                JsonElement jsonResponse = new JsonParser().parse(strResponse);
                AppNetworkResponse appNetworkResponse = new Gson().fromJson(jsonResponse, AppNetworkResponse.class);
                if (appNetworkResponse.getCode() == 200) {
                    GuideFragment fragment = new GuideFragment();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.fragmentContainer, fragment).commit();
                }
            }
        };

        // The three connection callbacks all lead to the same retryable error screen. onError
        // handles server-reported failures by matching err.getErrorCode() against BusinessError
        // values, ignoring case.
        ErrorHandler errorHandler = new ErrorHandler(getContext()) {
            @Override
            public void onNoConnection() {
                PersonalInfoFragment.this.navigateToNetworkError();
            }

            @Override
            public void onConnectionTimeout() {
                PersonalInfoFragment.this.navigateToNetworkError();
            }

            @Override
            public void onNetworkError() {
                PersonalInfoFragment.this.navigateToNetworkError();
            }

            @Override
            public void onError(AppNetworkResponse err) {
                Log.d(______._____78(4400), ______._____78(4401));
                // Invalid name and invalid issue date are marked on their fields so the user can
                // correct them. An invalid birth date or an expired card leaves this screen for
                // the verify-failed screen.
                if (err.getErrorCode().equalsIgnoreCase(BusinessError.INVALID_FULLNAME.getValue())) {
                    fullnameField.setError(PersonalInfoFragment.this.getResources().getString(R.string.err_invalid_fullname));
                } else if (err.getErrorCode().equalsIgnoreCase(BusinessError.BIRTH_DATE_INVALID.getValue())) {
                    Utils.goToVerifyFailed(PersonalInfoFragment.this.getFragmentManager(), err, PersonalInfoFragment.this.getStepName());
                } else if (err.getErrorCode().equalsIgnoreCase(BusinessError.ISSUE_DATE_INVALID.getValue())) {
                    dateOfIssueField.setError(PersonalInfoFragment.this.getContext().getResources().getString(R.string.err_invalid_issued_date));
                } else if (err.getErrorCode().equalsIgnoreCase(BusinessError.ID_CARD_EXPIRED.getValue())) {
                    Utils.goToVerifyFailed(PersonalInfoFragment.this.getFragmentManager(), err, PersonalInfoFragment.this.getStepName());
                }
                else if (err.getErrorCode().equalsIgnoreCase(BusinessError.INVALID_PARAM.getValue())) {
                    // INVALID_PARAM shows a fixed localized message instead of any text the server
                    // sent.
                    AlertDialog errorDialog = new AlertDialog.Builder(PersonalInfoFragment.this.getContext())
                            .setTitle(R.string.notification)
                            .setMessage(PersonalInfoFragment.this.getContext().getResources().getString(R.string.invalid_param))
                            .setPositiveButton(R.string.close, (dialog, which) -> {
                            })
                            .create();
                    // The dialog is not cancelable, so only Close dismisses it. Close does nothing
                    // else, so the user stays on the form.
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }
                else {
                    // Uses the server's message when it is non-empty and falls back to the generic
                    // server_error string otherwise.
                    String message = "";
                    if (err.getErrorMessage() != null && !err.getErrorMessage().isEmpty()) {
                        message = err.getErrorMessage();
                    } else {
                        message = PersonalInfoFragment.this.getContext().getResources().getString(R.string.server_error);
                    }
                    AlertDialog errorDialog = new AlertDialog.Builder(PersonalInfoFragment.this.getContext())
                            .setTitle(R.string.notification)
                            .setMessage(message)
                            .setPositiveButton(R.string.close, (dialog, which) -> {
                            })
                            .create();
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }
            }
        };

        StringRequest postRequest = RequestManager.createRequest(getContext(), Request.Method.POST, url, postParams, listener, errorHandler);
        // Keeps Volley from storing or serving a cached response for this submission.
        postRequest.setShouldCache(false);
        RequestQueueManager.getInstance(getContext()).add(postRequest);
        // The loading indicator is hidden again in the response listener.
        Utils.showLoading(getContext());
    }

    /**
     * Called when the gender choice changes, so no text field keeps focus after a radio button is
     * picked.
     */
    private void clearAllFocus() {
        fullnameField.clearFocus();
        addressField.clearFocus();
        placeOfIssueField.clearFocus();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        maleRadioButton = view.findViewById(R.id.radio_male);
        femaleRadioButton = view.findViewById(R.id.radio_female);
        genderRadioGroup = view.findViewById(R.id.genderRadio);
        // Besides dropping focus, a new gender choice hides the "gender required" message. The
        // listener uses errGenderText, which is bound further down; it does not fire before
        // fillData runs at the end of this method.
        genderRadioGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
            clearAllFocus();
            errGenderText.setText("");
            errGenderText.setVisibility(View.GONE);
        });
        confirmBtn = view.findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener((View clickedView) -> {
            handleConfirm();
        });

        gtttNumberField = view.findViewById(R.id.gtttNumber);
        fullnameField = view.findViewById(R.id.fullName);
        birthDateField = view.findViewById(R.id.dob);
        addressField = view.findViewById(R.id.address);
        dateOfIssueField = view.findViewById(R.id.dateOfIssue);
        placeOfIssueField = view.findViewById(R.id.placeOfIssue);

        // ID number and full name are display-only. The full name is still validated and posted.
        gtttNumberField.setEnabled(false);
        fullnameField.setEnabled(false);
        errorText = view.findViewById(R.id.commonErrorText);
        errGenderText = view.findViewById(R.id.errGender);

        // Limits come from Constants and cap how much can be typed into the three free-text
        // fields.
        fullnameField.setMaxLength(Constants.MAX_LENGTH_FULL_NAME);
        addressField.setMaxLength(Constants.MAX_LENGTH_ADDRESS);
        placeOfIssueField.setMaxLength(Constants.MAX_LENGTH_ISSUED_PLACE);

        selfieImg = view.findViewById(R.id.selfieImg);
        frontIdCardImg = view.findViewById(R.id.frontIdCardImg);
        backIdCardImg = view.findViewById(R.id.backIdCardImg);

        String idCardType = EkycModuleManager.ekycInfo.getIdCardType();
        ViewGroup.LayoutParams frontParams = frontIdCardImg.getLayoutParams();
        ViewGroup.LayoutParams backParams = backIdCardImg.getLayoutParams();
        // thumbnails are 100dp high, width follows the document's aspect ratio
        int heightDp = 100;
        int widthDp;
        if (idCardType.equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
            // Width keeps the document's base aspect ratio at a height of 100dp and is truncated
            // to whole dp. For example, a base of 3 by 2 gives 150dp.
            widthDp = (int) (Constants.PASSPORT_BASE_WIDTH * 100.0 / Constants.PASSPORT_BASE_HEIGHT);
        } else {
            widthDp = (int) (Constants.ID_CARD_BASE_WIDTH * 100.0 / Constants.ID_CARD_BASE_HEIGHT);
        }
        // Both thumbnails get the same size, converted from dp to pixels for the screen density.
        frontParams.height = (int) Utils.convertDpToPixel(heightDp, getContext());
        frontParams.width = (int) Utils.convertDpToPixel(widthDp, getContext());
        backParams.height = (int) Utils.convertDpToPixel(heightDp, getContext());
        backParams.width = (int) Utils.convertDpToPixel(widthDp, getContext());
        frontIdCardImg.setLayoutParams(frontParams);
        backIdCardImg.setLayoutParams(backParams);
        String selfieFileUrl = EkycModuleManager.ekycInfo.getSelfieFilePath();
        String frontIdCardFileUrl = EkycModuleManager.ekycInfo.getFrontIdCardFilePath();

        // The selfie and front-card paths are turned into file URIs without a null check, so both
        // must be set before this screen opens.
        Uri selfieUri = Uri.fromFile(new File(selfieFileUrl));
        Uri frontIdCardFileUri = Uri.fromFile(new File(frontIdCardFileUrl));

        selfieImg.setImageURI(selfieUri);
        frontIdCardImg.setImageURI(frontIdCardFileUri);

        // Each thumbnail passes its file path as an extra, so the viewer opens the same file.
        selfieImg.setOnClickListener((View clickView) -> {
            Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
            intent.putExtra(______._____78(5443), selfieFileUrl);
            startActivity(intent);
        });

        frontIdCardImg.setOnClickListener((View clickView) -> {
            Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
            intent.putExtra(______._____78(5444), frontIdCardFileUrl);
            startActivity(intent);
        });

        String backIdCardFileUrl = EkycModuleManager.ekycInfo.getBackIdCardFilePath();
        // The back image is optional. Without a path, the view keeps its layout visibility and
        // gets no image or click handler.
        if (backIdCardFileUrl != null) {
            backIdCardImg.setVisibility(View.VISIBLE);
            Uri backIdCardFileUri = Uri.fromFile(new File(backIdCardFileUrl));
            backIdCardImg.setImageURI(backIdCardFileUri);
            backIdCardImg.setOnClickListener((View clickView) -> {
                Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
                intent.putExtra(______._____78(5445), backIdCardFileUrl);
                startActivity(intent);
            });
        }

        // A true retry flag fills the form and resubmits it at once. No arguments, or a missing
        // flag (getBoolean returns false), only fills the form.
        Bundle bundle = getArguments();
        if (bundle != null) {
            boolean isRetry = bundle.getBoolean(______._____78(5446));
            if (isRetry) {
                fillData();
                handleConfirm();
            } else {
                fillData();
            }
        } else {
            fillData();
        }

    }
}
