/*
 * Detection flags shared across threads. Each atomic keeps its own reads and writes consistent,
 * but a group of flags is not updated as one step.
 */
package com.obvavo.sdk.android.alive.constants;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一次检测的状态标志位, 预览线程、网络线程和计时线程共用
 */
public class DetectState {

    /**
     * 人脸已就绪, 检测进行中: 预览帧不再抽帧
     */
    public static final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * 人脸就绪到录制结束之间为 true
     */
    public static final AtomicBoolean detecting = new AtomicBoolean(false);

    /**
     * 正在请求随机动作 (请求失败时置回 false)
     */
    public static final AtomicBoolean requesting = new AtomicBoolean(false);

    /**
     * 录制器已启动, 预览帧交给编码器
     */
    public static final AtomicBoolean recordingStarted = new AtomicBoolean(false);

    /**
     * 编码器已收到帧, 录制中
     */
    public static final AtomicBoolean recording = new AtomicBoolean(false);

    /**
     * 已完成的动作数
     */
    public static final AtomicInteger completedActions = new AtomicInteger(0);

    /**
     * 重置检测标志位
     */
    public static void reset() {
        // Clears every flag and the action count. Afterwards FaceDetectApiModel.detect goes back
        // to checking frames for a face.
        running.set(false);
        detecting.set(false);
        requesting.set(false);
        recordingStarted.set(false);
        recording.set(false);
        completedActions.set(0);
    }
}
