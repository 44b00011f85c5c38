/*
 * Stores raw timestamps for the steps of a capture session and turns them into offsets from the
 * session start. Setters record each moment as it happens. getRelativeTimeObj then subtracts
 * startSessionTime and serializes the result as a JSON string. Units are whatever the caller
 * passes to the setters, since nothing here converts them.
 */
package com.dalvovo.ekycvideouploading.models;

import _____.______;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordStepTime {
    private long startSelfieTime;
    private long endSelfieTime;
    private long startPinTime;
    private long endPinTime;
    private long startIdCardTime;
    private long endIdCardTime;
    /**
     * The base that getRelativeTimeObj subtracts from every step time.
     */
    private long startSessionTime;

    public long getStartSelfieTime() {
        return startSelfieTime;
    }

    public void setStartSelfieTime(long startSelfieTime) {
        this.startSelfieTime = startSelfieTime;
    }

    public long getEndSelfieTime() {
        return endSelfieTime;
    }

    public void setEndSelfieTime(long endSelfieTime) {
        this.endSelfieTime = endSelfieTime;
    }

    public long getStartPinTime() {
        return startPinTime;
    }

    public void setStartPinTime(long startPinTime) {
        this.startPinTime = startPinTime;
    }

    public long getEndPinTime() {
        return endPinTime;
    }

    public void setEndPinTime(long endPinTime) {
        this.endPinTime = endPinTime;
    }

    public long getStartIdCardTime() {
        return startIdCardTime;
    }

    public void setStartIdCardTime(long startIdCardTime) {
        this.startIdCardTime = startIdCardTime;
    }

    public long getEndIdCardTime() {
        return endIdCardTime;
    }

    public void setEndIdCardTime(long endIdCardTime) {
        this.endIdCardTime = endIdCardTime;
    }

    public long getStartSessionTime() {
        return startSessionTime;
    }

    public void setStartSessionTime(long startSessionTime) {
        this.startSessionTime = startSessionTime;
    }


    /**
     * Each offset is the step time minus the session start. With a session start of 1000 and a
     * selfie start of 1500, the selfie start entry is 500. Every field defaults to 0. An unset
     * session start therefore leaves the raw times unchanged, and an unset step gives a negative
     * offset. Only the selfie and pin times go into the result. The exception comes from
     * JSONObject.put.
     */
    public String getRelativeTimeObj() throws JSONException {
        JSONObject relative = new JSONObject();
        long relativeStartSelfieTime = getStartSelfieTime() - getStartSessionTime();
        relative.put(______._____78(1280), relativeStartSelfieTime);
        long relativeEndSelfieTime = getEndSelfieTime() - getStartSessionTime();
        relative.put(______._____78(1281), relativeEndSelfieTime);
        long relativeStartPinTime = getStartPinTime() - getStartSessionTime();
        relative.put(______._____78(1282), relativeStartPinTime);
        long relativeEndPinTime = getEndPinTime() - getStartSessionTime();
        relative.put(______._____78(1283), relativeEndPinTime);
        // A fifth entry whose key and value both come from the string table rather than from a
        // timestamp.
        relative.put(______._____78(1284), ______._____78(1285));

        // Returns the serialized text, not the JSONObject, so callers cannot add entries
        // afterwards.
        return relative.toString();
    }
}
