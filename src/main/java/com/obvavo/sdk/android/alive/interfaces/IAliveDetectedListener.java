package com.obvavo.sdk.android.alive.interfaces;

import com.obvavo.sdk.android.alive.entity.OnlineAliveBean;

import java.util.List;

/**
 * 活体检测过程回调, 均在主线程回调
 */
public interface IAliveDetectedListener {

    /**
     * 检查通过, 相机已准备
     */
    void onReady();

    /**
     * 收到随机动作
     */
    void onReceivedActions(List<OnlineAliveBean> actions);

    /**
     * 当前动作变化
     *
     * @param index 当前动作的序号, 从 0 开始
     */
    void onActionChanged(int index);

    /**
     * 提示语变化
     */
    void onStateTipChanged(String tip);

    /**
     * 画面中是否有人脸
     */
    void onFaceStateChanged(boolean hasFace);

    /**
     * 人脸已就绪, 开始做动作
     */
    void onFaceReady();

    /**
     * 开始检测 (上传视频)
     */
    void onStartDetect();

    /**
     * 检测结束
     */
    void onDetectComplete();

    /**
     * 检测通过
     *
     * @param data 服务端返回的结果 JSON
     */
    void onPassed(String data);

    /**
     * 出错
     */
    void onError(String errorCode, String msg);

    /**
     * 超时
     */
    void onOverTime();
}
