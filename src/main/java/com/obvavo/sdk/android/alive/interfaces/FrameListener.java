package com.obvavo.sdk.android.alive.interfaces;

/**
 * Receives a face-ready signal and raw frame data as byte arrays.
 */
public interface FrameListener {

    void onFaceReady();

    void onFrame(byte[] data);
}
