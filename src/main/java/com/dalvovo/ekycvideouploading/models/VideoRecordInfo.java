package com.dalvovo.ekycvideouploading.models;

/**
 * Session answer of the backend, read by Gson: the video steps to record, the PIN to read aloud,
 * where the ID card is shown, which way to turn the head and whether personal details must be
 * free of accents.
 */
public class VideoRecordInfo {
    private String[] steps;
    private String pin;
    private String idCardPosition;
    private String turnHeadDirection;
    private boolean removeAccents;

    public String[] getSteps() {
        return steps;
    }

    public String getPin() {
        return pin;
    }

    public String getIdCardPosition() {
        return idCardPosition;
    }

    public String getTurnHeadDirection() {
        return turnHeadDirection;
    }

    public boolean isRemoveAccents() {
        return removeAccents;
    }
}
