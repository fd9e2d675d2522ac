package com.obvavo.sdk.android.alive.precheck;

/**
 * SDK调用前检查接口
 */
public interface Checker {
    /**
     * 环境检测
     *
     * @return 检查结果
     */
    boolean check();
}
