/*
 * Every field is a String, dates and gender included, so no format or value is checked here. The
 * card number is the only field without a setter, so it always keeps the value that came from the
 * reply.
 */
package com.dalvovo.ekycvideouploading.models;

/**
 * Personal details read from the ID card by the backend, read by Gson and edited on the personal
 * info screen.
 */
public class IdCardInfo {
    /**
     * Has a getter only, so editing the details never changes the card number.
     */
    private String idCardNo;
    private String fullname;
    private String birthDate;
    private String address;
    private String issueDate;
    private String issuePlace;
    /**
     * Stored as text rather than as Gender, so any value in the reply is accepted without a check.
     */
    private String gender;

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getIssuePlace() {
        return issuePlace;
    }

    public void setIssuePlace(String issuePlace) {
        this.issuePlace = issuePlace;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
