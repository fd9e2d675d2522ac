/*
 * Process-wide singleton holding the detection UI settings: action count, security level, seconds
 * per action, timeout, distance, the result-page switch, layout ids and the result listener.
 * Values are plain fields with no checks, and release clears only the listener.
 */
package com.obvavo.sdk.android.alive.ui.api;

import android.content.Context;
import android.widget.Toast;

import com.obvavo.sdk.android.alive.ui.R;

/**
 * 活体检测界面的配置：检测参数、各页面的布局和结果监听器
 */
public class AliveUiEngine {

    private volatile static AliveUiEngine instance;

    /**
     * Double-checked locking on a volatile field, so only one instance is created across threads.
     */
    public static AliveUiEngine getInstance() {
        if (instance == null) {
            synchronized (AliveUiEngine.class) {
                if (instance == null) {
                    instance = new AliveUiEngine();
                }
            }
        }
        return instance;
    }

    private AliveUiEngine() {
    }

    // 动作指令数量
    private int actionSize = 1;
    // 安全等级
    private int securityLevel = 0;
    // 动作持续秒钟数
    private int actionSecond = 2;
    // 超时时间 单位 s
    private int timeout = 30;
    // 距离
    private float distance = 3f;
    // 是否显示结果页
    private boolean hasResultPage = true;

    /**
     * Default layouts from the UI module. The pre-check and fail layouts have getters only, so
     * they keep these defaults.
     */
    private int layoutAliveDetectedPreId = R.layout.jm_alive_ui_activity_alive_detected_pre;
    private int layoutAliveDetectedId = R.layout.jm_alive_ui_activity_alive_detected;
    private int layoutAliveDetectedSuccessId = R.layout.jm_alive_ui_activity_alive_detected_success;
    private int layoutAliveDetectedFailId = R.layout.jm_alive_ui_activity_alive_detected_fail;

    /**
     * Null until set, and null again after release, so the getter can return null.
     */
    private AliveDetectedResultListener aliveDetectedResultListener;

    public int getActionSize() {
        return actionSize;
    }

    /**
     * The setters store values as given, with no range checks. Zero or negative values for
     * actionSize or timeout pass through unchanged.
     */
    public void setActionSize(int actionSize) {
        this.actionSize = actionSize;
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }

    public int getActionSecond() {
        return actionSecond;
    }

    public void setActionSecond(int actionSecond) {
        this.actionSecond = actionSecond;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        // A plain field here. FaceDetectApiModel reads its distance from UserConfigManager,
        // defaulting to 3, not from this class.
        this.distance = distance;
    }

    public boolean isHasResultPage() {
        return hasResultPage;
    }

    public void setHasResultPage(boolean hasResultPage) {
        this.hasResultPage = hasResultPage;
    }

    public int getLayoutAliveDetectedPreId() {
        return layoutAliveDetectedPreId;
    }

    public int getLayoutAliveDetectedId() {
        return layoutAliveDetectedId;
    }

    public void setLayoutAliveDetectedId(int layoutAliveDetectedId) {
        this.layoutAliveDetectedId = layoutAliveDetectedId;
    }

    public int getLayoutAliveDetectedSuccessId() {
        return layoutAliveDetectedSuccessId;
    }

    public void setLayoutAliveDetectedSuccessId(int layoutAliveDetectedSuccessId) {
        this.layoutAliveDetectedSuccessId = layoutAliveDetectedSuccessId;
    }

    public int getLayoutAliveDetectedFailId() {
        return layoutAliveDetectedFailId;
    }

    public AliveDetectedResultListener getAliveDetectedResultListener() {
        return aliveDetectedResultListener;
    }

    public void setAliveDetectedResultListener(AliveDetectedResultListener aliveDetectedResultListener) {
        this.aliveDetectedResultListener = aliveDetectedResultListener;
    }

    public void showToast(Context context, String message) {
        // A short toast on the given context. Toast needs a thread with a Looper.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检测页面关闭时调用：放开结果监听器，检测参数和布局保留给下一次检测
     */
    public void release() {
        // Clearing it means this singleton no longer holds a reference to the caller's listener
        // object.
        aliveDetectedResultListener = null;
    }
}
