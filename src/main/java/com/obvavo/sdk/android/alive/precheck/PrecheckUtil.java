package com.obvavo.sdk.android.alive.precheck;

/**
 * SDK调用前检查工具
 */
public class PrecheckUtil {

    /**
     * 检查 Android 端环境参数, 如: Context, appId, 相机权限, 存储权限, 网络等
     *
     * @return boolean
     */
    public static boolean check() {
        // A new checker is made each call, so no result is cached between checks.
        return new EnvironmentChecker().check();
    }
}
