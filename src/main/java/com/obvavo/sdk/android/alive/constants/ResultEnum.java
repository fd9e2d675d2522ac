/*
 * Local error codes 10001 to 10007, each paired with a Chinese message for the caller.
 */
package com.obvavo.sdk.android.alive.constants;

/**
 * SDK 本地错误码
 */
public enum ResultEnum {

    CONTEXT_IS_NULL(10001, "Context为空, 请先初始化SDK"),
    APP_ID_IS_NULL(10002, "appId为空, 请先初始化SDK"),
    LACK_CAMERA_PERMISSION(10003, "缺少相机权限"),
    LACK_STORAGE_PERMISSION(10004, "缺少存储权限"),
    NETWORK_EXCEPTION(10005, "网络异常, 请检查网络"),
    RESPONSE_DATA_PARSE_ERROR(10006, "数据解析异常"),
    VIDEO_PARSE_ERROR(10007, "视频解析异常");

    /**
     * Numeric code, while AliveDetectedListener.fail and IAliveDetectedListener.onError take the
     * code as a String.
     */
    private final int errorCode;
    private final String errorMsg;

    ResultEnum(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
