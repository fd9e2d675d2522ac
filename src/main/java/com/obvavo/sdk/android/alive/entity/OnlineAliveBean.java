/*
 * Holder for one random action, its code and prompt text, filled through the setters and passed in
 * lists to onReceivedActions.
 */
package com.obvavo.sdk.android.alive.entity;

/**
 * 随机动作: 服务端的动作码和提示语
 */
public class OnlineAliveBean {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
