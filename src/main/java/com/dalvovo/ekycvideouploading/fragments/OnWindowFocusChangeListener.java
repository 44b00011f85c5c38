package com.dalvovo.ekycvideouploading.fragments;

/**
 * Implemented by a fragment that EkycActivity tells when its window gains or loses focus.
 */
public interface OnWindowFocusChangeListener {
    void onChange(boolean hasFocus);
}
