package com.obvavo.sdk.android.alive.interfaces;

/**
 * 录制器的回调
 */
public interface MediaRecorderView {

    /**
     * 录制完成
     *
     * @param filePath 视频文件
     */
    void finishWithResult(String filePath);

    /**
     * 已录制秒数, 每秒一次
     */
    void recordTime(int second);
}
