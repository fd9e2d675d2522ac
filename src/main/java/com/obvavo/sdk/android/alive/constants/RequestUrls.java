package com.obvavo.sdk.android.alive.constants;

import android.text.TextUtils;

/**
 * 活体检测的服务地址
 */
public class RequestUrls {

    /**
     * 默认服务地址, setNetConfig 可替换
     */
    private static String baseUrl = "https://gateway.example";

    /**
     * 设置网络配置
     *
     * @param baseUrl   服务地址, 为空时保留原地址
     * @param appKey    appKey, 获取Token时由调用方传入, 这里不保存
     * @param appSecret appSecret, 同上
     */
    public static void setNetConfig(String baseUrl, String appKey, String appSecret) {
        if (!TextUtils.isEmpty(baseUrl)) {
            RequestUrls.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        }
    }

    /**
     * 获取Token
     */
    public static String getGetTokenServerUrl() {
        return baseUrl + "/alive/v1/token";
    }

    /**
     * 随机动作
     */
    public static String getRandomCodeUrl() {
        return baseUrl + "/alive/v1/actions";
    }

    /**
     * 活体检测 (上传视频)
     */
    public static String getLiveDetectUrl() {
        return baseUrl + "/alive/v1/detect";
    }

    /**
     * 人像比对
     */
    public static String getGetPortraitComparisonUrl() {
        return baseUrl + "/alive/v1/match";
    }
}
