package com.obvavo.sdk.android.alive.present;

/**
 * 视频录制器
 */
public interface IRecorderPresent {

    /**
     * 开始录制
     *
     * @param maxDuration 录制秒数
     */
    void startVideoRecorder(int maxDuration);

    /**
     * 编码一帧 NV21 预览数据
     *
     * @param orientation 图像方向
     */
    void encoderH264(int orientation, byte[] nv21);

    /**
     * 停止录制, 完成后回调 finishWithResult
     */
    void stopReleaseMediaRecorder();

    void releaseMediaRecorder();

    /**
     * 上传后交出或删除视频文件
     */
    void deleteFileOnSuccess();

    /**
     * 解除与界面的关联
     */
    void remove();
}
