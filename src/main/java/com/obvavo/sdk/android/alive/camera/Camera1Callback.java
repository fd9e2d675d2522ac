package com.obvavo.sdk.android.alive.camera;

/**
 * Camera1Api 的预览帧回调
 */
public interface Camera1Callback {

    /**
     * @param orientation 图像方向 (顺时针旋转多少度后为正)
     * @param yuvFrame NV21 预览帧
     */
    void previewCallback(int orientation, byte[] yuvFrame);
}
