package com.obvavo.sdk.android.alive.api;

import android.content.Context;
import android.view.SurfaceHolder;

import com.obvavo.sdk.android.alive.constants.RequestUrls;
import com.obvavo.sdk.android.alive.entity.SdkConfiguration;
import com.obvavo.sdk.android.alive.interfaces.IAliveDetectedListener;
import com.obvavo.sdk.android.alive.interfaces.IVideoRecordListener;
import com.obvavo.sdk.android.alive.interfaces.VideoPathListener;
import com.obvavo.sdk.android.alive.manager.ModuleRegistry;
import com.obvavo.sdk.android.base.listener.BaseInterface;

/**
 * SDK入口, 外部调用
 */
public class AliveManager {

    /**
     * 单例模式
     */
    private volatile static AliveManager instance;

    /**
     * 单例模式
     *
     * @return AliveManager
     */
    public static AliveManager getInstance() {
        // The field is volatile, so a thread passing the unlocked null check never sees a
        // half-built instance. Only the first caller through the locked check creates it.
        if (instance == null) {
            synchronized (AliveManager.class) {
                if (instance == null) {
                    instance = new AliveManager();
                }
            }
        }
        return instance;
    }

    /**
     * 私有构造
     */
    private AliveManager() {
    }

    /**
     * 初始化注册模块
     *
     * @param context Context
     */
    public void init(Context context) {
        ModuleRegistry.register();
    }

    /**
     * 绑定SurfaceHolder并打开相机
     */
    public void bindSurfaceHolder(SurfaceHolder surfaceHolder) {
        // Camera1Api opens the camera id and orients the preview for the activity that
        // openFrontFacing stored. Open errors are only logged, never thrown to the caller.
        AliveController.getInstance().openCamera(surfaceHolder);
    }

    /**
     * 设置初始化监听器
     */
    public void setInitListener(BaseInterface initListener) {
        AliveDetectedApi.getInstance().setInitListener(initListener);
    }

    /**
     * 获取Token
     *
     * @param appKey      应用Key
     * @param appSecret   应用Secret
     * @param listener 成功失败回调
     */
    public void getToken(String appKey, String appSecret, AliveDetectedListener listener) {
        // Results arrive asynchronously. Failures are posted to the main thread, while success is
        // delivered on whatever thread NetClient reports it.
        AliveDetectedApi.getInstance().getToken(appKey, appSecret, listener);
    }

    /**
     * 活体检测开始
     *
     * @param configuration 配置信息
     * @param listener 回调
     */
    public void start(SdkConfiguration configuration, IAliveDetectedListener listener) {
        AliveController.getInstance().start(configuration, listener);
    }

    /**
     * 人像核验
     *
     * @param authToken     认证Token
     * @param idCardNo   身份证号码
     * @param idCardName 身份证姓名
     * @param listener 成功失败回调
     */
    public void faceAliveMatch(String authToken, String idCardNo, String idCardName, AliveDetectedListener listener) {
        // The ID number and name are encrypted before they leave the device.
        AliveDetectedApi.getInstance().faceAliveMatch(authToken, idCardNo, idCardName, listener);
    }

    /**
     * 重试
     *
     * @param authToken 认证Token
     */
    public void tryAgain(String authToken) {
        // Restarts preview and the timeout timer, then puts the new token on the stored
        // configuration, if there is one.
        AliveController.getInstance().tryAgain(authToken);
    }

    /**
     * 设置网络配置
     *
     * @param baseUrl   baseUrl
     * @param appKey    appKey
     * @param appSecret appSecret
     */
    public void setNetConfig(String baseUrl, String appKey, String appSecret) {
        // getToken and faceAliveMatch build their request URLs from RequestUrls.
        RequestUrls.setNetConfig(baseUrl, appKey, appSecret);
    }

    /**
     * 设置视频录制监听器
     *
     * @param videoRecordListener 视频录制监听器
     */
    public void setIVideoRecordListener(IVideoRecordListener videoRecordListener) {
        AliveController.getInstance().setVideoRecordListener(videoRecordListener);
    }

    /**
     * 设置视频地址监听器
     *
     * @param videoPathListener VideoPathListener
     */
    public void setVideoPathListener(VideoPathListener videoPathListener) {
        AliveController.getInstance().setVideoPathListener(videoPathListener);
    }

}
