/*
 * Final outcome callbacks: a numeric score on success, and a message on cancel or failure.
 */
package com.obvavo.sdk.android.alive.ui.api;

/**
 * 活体检测结果回调：成功带分数，取消和失败带原因
 */
public interface AliveDetectedResultListener {

    void success(double score);

    void cancel(String message);

    void fail(String message);
}
