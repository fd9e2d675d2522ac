/*
 * Facade that turns SDK calls into work on other singletons: it opens the camera through
 * Camera1Api, starts detection with a starter from AliveStarterFactory, stores listeners in
 * UserConfigManager and encrypts strings through EncryptUtils. A retry first runs resumePreview,
 * which clears the detection flags, reattaches and restarts the camera preview and restarts the
 * timeout timer. Only after that is the new auth token written into the stored SdkConfiguration.
 */
package com.obvavo.sdk.android.alive.api;

import android.view.SurfaceHolder;

import com.obvavo.sdk.android.alive.api2.TimeoutDetectApiModel;
import com.obvavo.sdk.android.alive.camera.Camera1Api;
import com.obvavo.sdk.android.alive.constants.DetectState;
import com.obvavo.sdk.android.alive.entity.SdkConfiguration;
import com.obvavo.sdk.android.alive.interfaces.IAliveDetectedListener;
import com.obvavo.sdk.android.alive.interfaces.IVideoRecordListener;
import com.obvavo.sdk.android.alive.interfaces.VideoPathListener;
import com.obvavo.sdk.android.alive.interfaces.factory.AliveStarterFactory;
import com.obvavo.sdk.android.alive.manager.UserConfigManager;
import com.obvavo.sdk.android.alive.utils.EncryptUtils;

public class AliveController {

    /**
     * 单例模式
     */
    private volatile static AliveController instance;

    /**
     * Double-checked locking: the volatile field makes an instance built inside the lock visible
     * to threads that read it outside the lock.
     */
    public static AliveController getInstance() {
        if (instance == null) {
            synchronized (AliveController.class) {
                if (instance == null) {
                    instance = new AliveController();
                }
            }
        }
        return instance;
    }

    /**
     * 私有构造
     */
    private AliveController() {
    }

    public String encrypt(String data) {
        return EncryptUtils.encrypt(data);
    }

    /**
     * 打开摄像头
     */
    public void openCamera(SurfaceHolder surfaceHolder) {
        Camera1Api.getInstance().openCamera(surfaceHolder);
    }

    /**
     * 开始
     */
    public void start(SdkConfiguration configuration, IAliveDetectedListener listener) {
        // A starter is taken from the factory on every call, and the configuration and listener
        // are passed to it unchanged.
        AliveStarterFactory.create().start(configuration, listener);
    }

    /**
     * 设置视频录制监听器
     *
     * @param videoRecordListener 视频录制监听器
     */
    public void setVideoRecordListener(IVideoRecordListener videoRecordListener) {
        UserConfigManager.getInstance().setIVideoRecordListener(videoRecordListener);
    }

    /**
     * 设置视频地址监听器
     *
     * @param videoPathListener VideoPathListener
     */
    public void setVideoPathListener(VideoPathListener videoPathListener) {
        UserConfigManager.getInstance().setVideoPathListener(videoPathListener);
    }

    /**
     * 重试
     *
     * @param authToken 口令
     */
    public void tryAgain(String authToken) {
        // 继续预览
        resumePreview();
        // 重置口令
        try {
            // If no configuration has been stored yet, the token is dropped. Any exception is only
            // printed, so the retry still goes ahead with the preview already resumed.
            SdkConfiguration configuration = UserConfigManager.getInstance().getAliveDetectedConfig();
            if (configuration != null) {
                configuration.setAuthToken(authToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 继续预览
     */
    private void resumePreview() {
        // 重置检测标志位
        DetectState.reset();

        // Reconnect reattaches the frame callback before the preview restarts, so frames reach
        // detection again.
        Camera1Api.getInstance().reconnect();
        Camera1Api.getInstance().startPreview();

        // 重启计时器
        TimeoutDetectApiModel.getInstance().stopTimer();
        TimeoutDetectApiModel.getInstance().startTimer();
    }

}
