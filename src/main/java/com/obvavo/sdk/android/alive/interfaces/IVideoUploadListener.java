/*
 * Reports the caller's upload result: the video URL, or an int code with a message.
 */
package com.obvavo.sdk.android.alive.interfaces;

/**
 * 调用方上传视频的结果
 */
public interface IVideoUploadListener {

    void onSuccess(String url);

    void onFailed(int code, String msg);
}
