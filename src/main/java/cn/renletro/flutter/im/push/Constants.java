/*
 * Groups push-service app keys, app IDs and long business IDs as static constants shared across
 * the push package, with no state or methods.
 */
package cn.renletro.flutter.im.push;

public class Constants {

    /**
     * These compile-time constants are inlined into callers, so changing a value means recompiling
     * every class that reads it.
     */
    public static final String XM_PUSH_APPKEY = "YOUR_XM_PUSH_APPKEY";
    public static final String XM_PUSH_APPID = "YOUR_XM_PUSH_APPID";
    public static final String MZ_PUSH_APPKEY = "YOUR_MZ_PUSH_APPKEY";
    public static final String MZ_PUSH_APPID = "YOUR_MZ_PUSH_APPID";
    public static final long HW_PUSH_BUZID = 7789L;
    public static final long XM_PUSH_BUZID = 7296L;
    public static final long MZ_PUSH_BUZID = 7790L;
    public static final long OPPO_PUSH_BUZID = 0;
    public static final long VIVO_PUSH_BUZID = 7800L;

}
