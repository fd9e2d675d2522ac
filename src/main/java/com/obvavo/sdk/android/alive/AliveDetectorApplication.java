package com.obvavo.sdk.android.alive;

import android.content.Context;

/**
 * 活体模块的全局上下文和应用标识, 由 AliveInitManager.setContext 在 SDK 初始化时设置
 */
public class AliveDetectorApplication {

    private static Context context;

    private static String appId;

    /**
     * 初始化
     *
     * @param context Context, 保存其 Application Context
     * @param appId   应用标识 (初始化 SDK 时传入的 appKey)
     */
    public static void init(Context context, String appId) {
        if (context != null && context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }
        AliveDetectorApplication.context = context;
        AliveDetectorApplication.appId = appId;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppId() {
        return appId;
    }
}
