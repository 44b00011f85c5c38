/*
 * Turns the server's business error codes (hyphenated strings, many with an lvl1- prefix) into
 * enum constants, into Android string resource ids for user messages, and into a yes/no test for
 * the OCR error group. convertFromValue does the lookup by scanning every constant and comparing
 * codes without regard to case. getResourceMessage first resolves its constant again through that
 * lookup, then picks a message, and returns 0 for any constant it does not list. isOCRError works
 * on the raw code string and checks it against a fixed subset of codes without building an enum
 * constant.
 */
package com.dalvovo.ekycvideouploading.networks;

import com.dalvovo.ekycvideouploading.R;

/*
 * Code for business error
 */
public enum BusinessError {
    CUSTOMER_HAS_SESSION_IN_PROCESS("lvl1-customer-has-session-in-process"),
    CUSTOMER_HAS_ACCOUNT_ALREADY("lvl1-customer-has-account-already"),
    NETWORK_ERROR("network-error"),
    UNAUTHORIZED("unauthorized"),
    RATE_LIMIT_EXCEEDED("rate-limit-exceeded"),
    CUSTOMER_IN_USE("customer-in-use"),
    INVALID_PARAM("invalid-param"),
    INVALID_PARTNER("invalid-partner"),
    /**
     * This code differs from CUSTOMER_HAS_ACCOUNT_ALREADY only by lacking the lvl1- prefix, so the
     * two are separate codes, and only this one has a message in getResourceMessage.
     */
    CUSTOMER_ALREADY_HAS_ACCOUNT("customer-has-account-already"),
    CUSTOMER_CANT_EKYC("customer-cannot-do-eKYC"),
    SERVICE_UNAVAILABLE("service-unavailable"),
    UNSUPPORTED_IMAGE("unsupported-image"),
    FILE_SIZE_LIMIT_EXCEED("file-size-limit-exceeded"),
    PHOTO_TOO_BLURRY("lvl1-photo-too-blurry"),
    PHOTO_HAS_GLARE("lvl1-photo-has-glare"),
    PHOTO_TOO_LIGHT("lvl1-photo-too-light"),
    PHOTO_TOO_DARK("lvl1-photo-too-dark"),
    LIVENESS_FAIL("lvl1-liveness-fail"),
    NO_FACE_SELFIE("lvl1-no-face-selfie"),
    MULTI_FACE_SELFIE("lvl1-multi-face-selfie"),
    EYE_CLOSED("lvl1-eye-closed"),
    INVALID_HEAD_POSE("lvl1-invalid-head-pose"),
    EYE_OCCLUDED("lvl1-eye-occluded"),
    FOREHEAD_OCCLUDED("lvl1-forehead-occluded"),
    MOUTH_OCCLUDED("lvl1-mouth-occluded"),
    FACE_IN_BLACK_LIST("lvl1-face-in-blacklist"),
    ID_CARD_TOO_SMALL("lvl1-id-card-too-small"),
    ID_CARD_NOT_FOUND("lvl1-id-card-not-found"),
    ID_CARD_TYPE_UNMATCHED("lvl1-id-card-type-unmatched"),
    ID_CARD_PHOTO_NOT_FOUND("lvl1-id-card-photo-not-found"),
    ID_CARD_PHOTO_MULTI_FACE("lvl1-id-card-photo-multi-face"),
    MAXIMUM_ATTEMPTS_EXCEEDED("lvl1-maximum-attempts-exceeded"),
    ID_CARD_BACK_TYPE_UNMATCH("lvl1-id-card-back-type-unmatch"),
    ID_CARD_NO_CONFIDENT_POINT_FAILED("lvl1-id-card-no-confident-point-failed"),
    FULLNAME_CONFIDENT_POINT_FAILED("lvl1-fullname-confident-point-failed"),
    DOB_CONFIDENT_POINT_FAILED("lvl1-dob-confident-point-failed"),
    EXPIRED_DATE_CONFIDENT_POINT_FAILED("lvl1-expired-date-confident-point-failed"),
    ISSUED_DATE_CONFIDENT_POINT_FAILED("lvl1-issued-date-confident-point-failed"),
    ID_CARD_NO_UNMATCHED("lvl1-id-card-no-unmatched"),
    ID_CARD_EXPIRED("lvl1-id-card-expired"),
    ID_CARD_INVALID("lvl1-id-card-invalid"),
    BIRTH_DATE_INVALID("lvl1-birth-date-invalid"),
    ISSUE_DATE_INVALID("lvl1-issue-date-invalid"),
    INVALID_FULLNAME("invalid-fullname"),
    AGE_REQUIREMENT_NOT_MEET("lvl1-age-requirement-not-meet"),
    FACE_MATCHING_FAIL("lvl1-face-matching-fail"),
    FACE_DUPLICATE("lvl1-face-duplicate"),
    FIRST_ATTEMPT_FAIL("lvl1-first-attempt-fail"),
    ID_CARD_CORNER_CUT("lvl1-id-card-corner-cut"),
    REQUIRED_FIELD_FAIL("lvl1-required-field-fail"),
    INVALID_FORMAT_FIELD("lvl1-invalid-format-field");

    /**
     * The wire code sent by the server. The lookups here always compare it without regard to case.
     */
    private String value;

    BusinessError(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Returns an R.string id, or 0 when the switch has no case for this constant. For example,
     * EYE_CLOSED gives err_invalid_photo and NETWORK_ERROR gives 0.
     */
    public int getResourceMessage() {

        int resId = 0;

        // Resolving this constant's own value gives back the same constant, because every value is
        // non-empty and no two values are equal when case is ignored. The lookup therefore never
        // returns null here, which would make the switch throw.
        switch (BusinessError.convertFromValue(this.value)) {
            case CUSTOMER_IN_USE:
                resId = R.string.err_system_busy;
                break;

            case SERVICE_UNAVAILABLE:
                resId = R.string.err_service_unavailable;
                break;

            case INVALID_PARTNER:
                resId = R.string.err_invalid_partner;
                break;
            case CUSTOMER_ALREADY_HAS_ACCOUNT:
                resId = R.string.err_customer_already_has_account;
                break;
            // A blacklisted face gets the same cannot-do-eKYC message as CUSTOMER_CANT_EKYC.
            case FACE_IN_BLACK_LIST:
            case CUSTOMER_CANT_EKYC:
                resId = R.string.err_customer_cant_ekyc;
                break;

            // An unsupported image is reported to the user with the generic server error message.
            case UNSUPPORTED_IMAGE:
                resId = R.string.server_error;
                break;

            case PHOTO_TOO_BLURRY:
                resId = R.string.err_photo_too_blurry;
                break;
            case PHOTO_HAS_GLARE:
                resId = R.string.err_photo_has_glare;
                break;

            case PHOTO_TOO_LIGHT:
                resId = R.string.err_photo_too_light;
                break;

            case PHOTO_TOO_DARK:
                resId = R.string.err_photo_too_dark;
                break;

            // All of these selfie and liveness checks share one invalid-photo message, so the user
            // is not told which check failed.
            case LIVENESS_FAIL:
            case NO_FACE_SELFIE:
            case MULTI_FACE_SELFIE:
            case EYE_CLOSED:
            case INVALID_HEAD_POSE:
            case EYE_OCCLUDED:
            case FOREHEAD_OCCLUDED:
            case MOUTH_OCCLUDED:
                resId = R.string.err_invalid_photo;
                break;

            case ID_CARD_TOO_SMALL:
                resId = R.string.err_id_card_too_small;
                break;

            case ID_CARD_NOT_FOUND:
                resId = R.string.err_id_card_not_found;
                break;

            // Every other constant, such as NETWORK_ERROR, UNAUTHORIZED or the confident-point
            // codes, leaves resId at 0.
            default:
                break;

        }
        return resId;
    }

    /**
     * Scans the constants in declaration order and returns the first whose code equals the input
     * when case is ignored. For example, "LVL1-EYE-CLOSED" gives EYE_CLOSED. The input is trimmed
     * only for the blank check, so " network-error" with a leading space finds nothing.
     */
    public static BusinessError convertFromValue(String businessCode) {
        if (businessCode != null && !businessCode.trim().isEmpty()) {
            for (BusinessError businessError : values()) {
                if (businessError.getValue().equalsIgnoreCase(businessCode))
                    return businessError;
            }
        }
        // Null, blank and unknown codes all give null, so callers must check for null before using
        // the result.
        return null;
    }

    /**
     * Returns true only for the codes listed below, compared case-insensitively and without
     * trimming. The group includes face checks and CUSTOMER_IN_USE and INVALID_PARAM along with
     * the ID-card field checks. A code missing from this list gives false even if convertFromValue
     * knows it.
     */
    public static boolean isOCRError(String businessCode) {
        if (businessCode != null && !businessCode.trim().isEmpty()) {
            return businessCode.equalsIgnoreCase(ID_CARD_NO_CONFIDENT_POINT_FAILED.getValue())
                    || businessCode.equalsIgnoreCase(FULLNAME_CONFIDENT_POINT_FAILED.getValue())
                    || businessCode.equalsIgnoreCase(DOB_CONFIDENT_POINT_FAILED.getValue())
                    || businessCode.equalsIgnoreCase(EXPIRED_DATE_CONFIDENT_POINT_FAILED.getValue())
                    || businessCode.equalsIgnoreCase(ISSUED_DATE_CONFIDENT_POINT_FAILED.getValue())
                    || businessCode.equalsIgnoreCase(ID_CARD_NO_UNMATCHED.getValue())
                    || businessCode.equalsIgnoreCase(ID_CARD_EXPIRED.getValue())
                    || businessCode.equalsIgnoreCase(ID_CARD_INVALID.getValue())
                    || businessCode.equalsIgnoreCase(AGE_REQUIREMENT_NOT_MEET.getValue())
                    || businessCode.equalsIgnoreCase(FACE_IN_BLACK_LIST.getValue())
                    || businessCode.equalsIgnoreCase(FACE_DUPLICATE.getValue())
                    || businessCode.equalsIgnoreCase(FACE_MATCHING_FAIL.getValue())
                    || businessCode.equalsIgnoreCase(FIRST_ATTEMPT_FAIL.getValue())
                    || businessCode.equalsIgnoreCase(CUSTOMER_IN_USE.getValue())
                    || businessCode.equalsIgnoreCase(INVALID_PARAM.getValue())
                    || businessCode.equalsIgnoreCase(ID_CARD_CORNER_CUT.getValue())
                    || businessCode.equalsIgnoreCase(REQUIRED_FIELD_FAIL.getValue())
                    || businessCode.equalsIgnoreCase(INVALID_FORMAT_FIELD.getValue());
        }
        // Null or blank input always gives false.
        return false;
    }
}
