package com.obvavo.sdk.android.alive.interfaces;

/**
 * Callback that receives a video file path as a string.
 */
public interface VideoPathListener {
    void onVideoPath(String videoPath);
}
