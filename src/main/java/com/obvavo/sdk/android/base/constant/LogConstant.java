/*
 * Holds tag strings that label log output by category, plus two flags that turn general logging
 * and request/response logging on; both flags start off.
 */
package com.obvavo.sdk.android.base.constant;

/**
 * Every member is static; the two boolean flags are not final, so code elsewhere can switch them
 * at runtime.
 */
public class LogConstant {

    //打印信息
    public final static String INFO_LOGTAG = "INFO_LOGTAG";

    //打印全网类型
    public final static String NETWORKTYPE_LOGTAG = "NETWORKTYPE_LOGTAG";

    //打印运行程序名
    public final static String PROCESS_LOGTAG = "PROCESS_LOGTAG";

    //检查权限
    public final static String CHECKPERMISSION_LOGTAG = "CHECKPERMISSION_LOGTAG";

    //打印异常
    public final static String EXCEPTION_LOGTAG = "EXCEPTION_LOGTAG";

    //打印生命周期任务处理
    public final static String ACTIVITY_LIFECYCLE_TASK = "ACTIVITY_LIFECYCLE_TASK";

    //运营类型
    public final static String OPERATORTYPE_LOGTAG = "OPERATORTYPE_LOGTAG";

    //是否打印log
    public static boolean IS_DEBUGGABLE = false;

    //请求返回是否打印
    public static boolean IS_REQUEST_DEBUGGABLE = false;
}
