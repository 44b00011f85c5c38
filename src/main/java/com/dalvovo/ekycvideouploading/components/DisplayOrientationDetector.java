package com.dalvovo.ekycvideouploading.components;

/**
 * Held by AppCamera1 for the display orientation; nothing in the flow calls it yet.
 */
class DisplayOrientationDetector {
}
