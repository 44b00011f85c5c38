package com.dalvovo.ekycvideouploading.models;

/**
 * Document types that the flow treats apart. The host passes the type as a string, compared with
 * these names ignoring case; any other value is handled as an ID card.
 */
public enum IdCardType {
    PASSPORT
}
