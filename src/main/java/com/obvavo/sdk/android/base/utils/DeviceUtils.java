package com.obvavo.sdk.android.base.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.obvavo.sdk.android.base.tools.SpTool;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Device facts. The device id ("did") and the SDK's device id ("jmId") are kept in the SDK's
 * preferences once worked out.
 */
public class DeviceUtils {

    /**
     * 32 hex characters (a random UUID without dashes): the first 16 and the last 16 serve as an
     * AES key and IV.
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Keeps the device id: ANDROID_ID, or a generated id where the system has none.
     */
    @SuppressLint("HardwareIds")
    public static void cacheDeviceId(Context context) {
        if (StringUtils.isEmpty(SpTool.getString(context, "did", null))) {
            String did = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            SpTool.putString(context, "did", StringUtils.isEmpty(did) ? generateUuid() : did);
        }
    }

    /**
     * Keeps the device's facts and the jmId worked out from them and the device id.
     */
    public static void cacheDeviceInfo(Context context) throws Exception {
        JSONObject info = new JSONObject();
        info.put("device", getDevice());
        info.put("deviceName", getDeviceName());
        info.put("phoneName", getPhoneName());
        info.put("osVersion", getOsVersion());
        info.put("deviceHight", getDeviceHeight(context));
        info.put("deviceWidth", getDeviceWidth(context));
        info.put("memorySize", getMemorySize(context));
        SpTool.putString(context, "deviceInfo", info.toString());
        SpTool.putString(context, "jmId", Md5Utils.md5(CommonUtils.getDid(context) + info));
    }

    public static String getJmId(Context context) {
        return SpTool.getString(context, "jmId", "");
    }

    /**
     * "" without READ_PHONE_STATE or where the system refuses it.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei(Context context) {
        try {
            if (PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? manager.getImei() : manager.getDeviceId();
                return imei == null ? "" : imei;
            }
        } catch (Throwable e) {
            // refused by the system
        }
        return "";
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getPhoneName() {
        return Build.BRAND;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getDeviceHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getDeviceWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Total memory in bytes, as text.
     */
    public static String getMemorySize(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        return String.valueOf(memoryInfo.totalMem);
    }
}
