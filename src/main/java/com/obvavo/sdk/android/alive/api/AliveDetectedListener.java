package com.obvavo.sdk.android.alive.api;

/**
 * 获取Token、人像核验的结果回调
 */
public interface AliveDetectedListener {

    /**
     * 成功
     *
     * @param data 获取Token时为口令, 人像核验时为结果 JSON
     */
    void success(String data);

    /**
     * 失败
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    void fail(String code, String msg);
}
