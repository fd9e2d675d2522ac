/*
 * Drives the front camera through the android.hardware.Camera API and feeds preview frames to a
 * single Camera1Callback. The expected order is openFrontFacing, which records the activity and
 * camera id and registers for lifecycle events, then openCamera with a SurfaceHolder. On a retry,
 * reconnect and startPreview resume a stopped preview. Each frame is checked against the preview
 * size taken from the user's ICameraConfig, and while detection is not running only one frame in
 * eight is kept. When the tracked activity stops, the camera is released. When it is destroyed,
 * the callback, timer, presenter and user config are released and tracking ends.
 */
package com.obvavo.sdk.android.alive.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.obvavo.sdk.android.alive.AliveDetectorApplication;
import com.obvavo.sdk.android.alive.api2.OnlineAliveDetectedApiModel;
import com.obvavo.sdk.android.alive.api2.TimeoutDetectApiModel;
import com.obvavo.sdk.android.alive.constants.DetectState;
import com.obvavo.sdk.android.alive.entity.SdkConfiguration;
import com.obvavo.sdk.android.alive.interfaces.ICameraConfig;
import com.obvavo.sdk.android.alive.manager.UserConfigManager;
import com.obvavo.sdk.android.base.lifecycle.ActivityTracker;
import com.obvavo.sdk.android.base.lifecycle.LifecycleTracker;
import com.obvavo.sdk.android.base.tools.LogTool;
import com.obvavo.sdk.android.base.tools.SpTool;

import java.io.IOException;

public class Camera1Api extends ActivityTracker {
    private static final String TAG = "Camera1Api";

    /**
     * 单例模式
     */
    private volatile static Camera1Api instance;

    public static Camera1Api getInstance() {
        if (instance == null) {
            synchronized (Camera1Api.class) {
                if (instance == null) {
                    instance = new Camera1Api();
                }
            }
        }
        return instance;
    }

    /**
     * 私有构造
     */
    private Camera1Api() {
    }

    private Activity previewActivity;
    private Camera1Callback camera1Callback;
    private Camera.Size previewSize;
    private Camera camera;
    /**
     * Holds the default 0 until openFrontFacing assigns it.
     */
    private int cameraId;
    /**
     * Counts frames only while detection is not running; closeCamera resets it to 0.
     */
    private int previewFrameCount;

    /**
     * 预览回调
     */
    private Camera.PreviewCallback previewCallback = (data, camera) -> handlePreviewFrame(data);

    /**
     * 预览数据
     *
     * @param data byte[]
     */
    private void handlePreviewFrame(byte[] data) {
        // Frames are dropped until a preview size is known, because the length check below needs
        // it.
        if (data == null || previewSize == null) {
            return;
        }

        // 是否已经检测结束
        if (!DetectState.running.get()) {
            // 每隔8次抽帧
            if (previewFrameCount++ % 8 != 0) {
                // While detection is not running, only every eighth frame passes: counts 0 and 8
                // pass, and counts 1 to 7 return here. While detection is running, every frame
                // passes and the count does not change.
                return;
            }
        }

        // 校验长度是否与设置的分辨率一致
        boolean checkDataValid = data.length == previewSize.width * previewSize.height * 1.5;
        // The check assumes 1.5 bytes per pixel, as in the YUV 4:2:0 frames the camera delivers by
        // default, so 640 x 480 must give 460800 bytes. A buffer of any other length does not
        // match the configured size and is skipped.
        if (!checkDataValid) {
            return;
        }

        if (camera1Callback != null) {
            // 图像方向, 默认270
            int imageOrientation = SpTool.getInt(AliveDetectorApplication.getContext(), "alive_detected_orientation", 270);

            // The orientation is read from SpTool on every frame, with 270 used when no value was
            // saved.
            camera1Callback.previewCallback(imageOrientation, data);
        }
    }

    /**
     * 设置相机预览参数
     *
     * @param camera Camera
     */
    private void setCameraParameters(Camera camera) {
        // 设置相机配置
        SdkConfiguration configuration = UserConfigManager.getInstance().getAliveDetectedConfig();
        if (configuration != null) {
            // previewSize changes only when both the configuration and its ICameraConfig exist.
            // Otherwise it keeps its earlier value, which is null before any successful setup, and
            // in that case every frame is dropped.
            ICameraConfig iCameraConfig = configuration.getICameraConfig();
            if (iCameraConfig != null) {
                // 最佳预览尺寸
                previewSize = iCameraConfig.setCameraParameters(camera);
            } else {
                LogTool.e(TAG, "iCameraConfig is null, please call setICameraConfig() method!");
            }
        }
    }

    /**
     * 打开前置摄像头
     */
    public void openFrontFacing(Activity previewActivity) {
        // 先停止预览
        if (camera != null) {
            // Camera.open fails while this process still holds the device, so an open camera is
            // released first.
            closeCamera();
        }

        this.previewActivity = previewActivity;
        // 前置
        cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // 生命周期监听
        LifecycleTracker.addActivityTracker(this);
    }

    /**
     * 打开摄像头
     *
     * @param holder SurfaceHolder
     */
    public void openCamera(SurfaceHolder holder) {
        // The steps run in order: parameters, and with them previewSize, are set before the
        // preview starts, and the frame callback is attached before startPreview. If a later step
        // throws, the camera field can still hold the opened device.
        try {
            // 1. 打开相机
            camera = Camera.open(cameraId);

            // 2. 设置相机角度
            CameraHelper.setCameraDisplayOrientation(previewActivity, cameraId, camera);

            // 3. 设置相机参数
            setCameraParameters(camera);

            // 4. 设置预览显示
            camera.setPreviewDisplay(holder);

            // 5. 设置预览回调
            camera.setPreviewCallback(previewCallback);

            // 6. 开始预览
            camera.startPreview();
            LogTool.d(TAG, "相机预览打开了");
        } catch (Throwable e) {
            LogTool.e(TAG, "Throwable1: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 开始预览
     */
    public void startPreview() {
        try {
            if (camera != null) {
                camera.startPreview();
            }
        } catch (Throwable e) {
            LogTool.e(TAG, "Throwable3: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 停止预览
     */
    public void stopPreview() {
        try {
            if (camera != null) {
                camera.stopPreview();
            }
        } catch (Throwable e) {
            LogTool.e(TAG, "Throwable4: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 释放Camera
     */
    public void closeCamera() {
        // 释放相机资源
        previewFrameCount = 0;
        // The callback is cleared before stop and release, so no frame arrives for a released
        // camera. If any step throws, the camera field stays set.
        if (camera != null) {
            try {
                // setPreviewCallback(null)
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            } catch (Throwable e) {
                LogTool.e(TAG, "Throwable2: " + e.toString());
                e.printStackTrace();
            }
        }

        LogTool.d(TAG, "相机预览关闭了");
    }

    /**
     * 重连
     */
    public void reconnect() {
        try {
            if (camera != null) {
                // The callback is attached again before reconnect so frames resume once the
                // preview restarts; only IOException is caught here.
                camera.setPreviewCallback(previewCallback);
                camera.reconnect();
            }
        } catch (IOException e) {
            LogTool.e(TAG, "IOException: " + e.toString());
            e.printStackTrace();
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    public void setCamera1Callback(Camera1Callback camera1Callback) {
        this.camera1Callback = camera1Callback;
    }

    /*===================================== Camera变更的生命周期管理 =========================================*/
    @Override
    protected void onActivityResumed(Activity activity) {
    }

    @Override
    protected void onActivityStopped(Activity activity) {
        // Only the activity passed to openFrontFacing triggers the release; stopping any other
        // activity leaves the camera open.
        if (previewActivity != null && previewActivity == activity) {
            // 释放相机
            closeCamera();
        }
    }

    @Override
    protected void onActivityDestroyed(Activity activity) {
        if (previewActivity != null && previewActivity == activity) {
            // Clears everything tied to this activity and unregisters, so a later session must
            // call openFrontFacing again to be tracked.
            camera1Callback = null;
            previewActivity = null;
            TimeoutDetectApiModel.getInstance().stopTimer();
            OnlineAliveDetectedApiModel.getInstance().releasePresent();
            UserConfigManager.getInstance().release();
            LifecycleTracker.removeActivityTracker(this);
        }
    }
}
