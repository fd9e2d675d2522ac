/*
 * Only the exact code 000000 counts as success; null gives false.
 */
package com.obvavo.sdk.android.alive.constants;

/**
 * 服务端返回码
 */
public class Status {

    /**
     * 成功的返回码
     */
    private static final String SUCCESS = "000000";

    public static boolean isSuccess(String code) {
        return SUCCESS.equals(code);
    }
}
