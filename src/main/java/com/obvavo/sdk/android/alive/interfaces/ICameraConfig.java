package com.obvavo.sdk.android.alive.interfaces;

import android.hardware.Camera;

/**
 * 由调用方设置相机参数
 */
public interface ICameraConfig {

    /**
     * @param camera 已打开的相机
     * @return 设置到相机上的预览尺寸
     */
    Camera.Size setCameraParameters(Camera camera);
}
