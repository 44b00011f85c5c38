package com.dalvovo.ekycvideouploading;

/**
 * Outcome of the eKYC flow, reported to EkycModuleManager.CallbackListener.
 */
public enum CallbackValue {
    FINISHED,
    EXITED,
    ERROR,
    EXPIRED,
    INTERRUPTED
}
