package com.obvavo.sdk.android.alive.interfaces;

/**
 * Callback that receives a progress update as one int.
 */
public interface ProgressListener {
    void onProgress(int progress);
}
