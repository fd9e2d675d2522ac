package com.obvavo.sdk.android.alive.interfaces;

/**
 * 录制完成后由调用方上传视频
 */
public interface IVideoRecordListener {

    /**
     * @param filePath       录制的视频文件
     * @param uploadListener 上传后回调视频地址或失败原因
     */
    void onComplete(String filePath, IVideoUploadListener uploadListener);
}
