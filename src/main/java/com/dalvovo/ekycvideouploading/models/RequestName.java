package com.dalvovo.ekycvideouploading.models;

/**
 * Names the request that failed, so RequestFailedFragment can retry it.
 */
public enum RequestName {
    SELFIE,
    FRONT_ID_CARD,
    BACK_ID_CARD,
    PERSONAL_INFO
}
