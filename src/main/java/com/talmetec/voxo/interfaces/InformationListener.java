package com.talmetec.voxo.interfaces;

/**
 * Receives the camera mode chosen in CameraModesAdapter ("Image", "Video", "Talent", or "29" when
 * the microphone is not available).
 */
public interface InformationListener {
    void onDataReceived(String data);
}
