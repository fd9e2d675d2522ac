/*
 * Reads the subscriber id and the SIM serial number through TelephonyManager, each only after
 * PermissionUtils reports READ_PHONE_STATE as granted. Both getters turn a null from the system
 * into "" and swallow any Throwable, such as a SecurityException, so callers never get null or an
 * exception.
 */
package com.obvavo.sdk.android.base.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM facts; "" without READ_PHONE_STATE, without a SIM or where the system refuses them.
 */
@SuppressLint({"HardwareIds", "MissingPermission"})
public class SimUtils {

    public static String getImsi(Context context) {
        try {
            if (PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                String imsi = telephony(context).getSubscriberId();
                return imsi == null ? "" : imsi;
            }
        } catch (Throwable e) {
            // refused by the system
        }
        return "";
    }

    public static String getIccid(Context context) {
        try {
            if (PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                String iccid = telephony(context).getSimSerialNumber();
                return iccid == null ? "" : iccid;
            }
        } catch (Throwable e) {
            // refused by the system
        }
        return "";
    }

    // Looked up again on every call; nothing is cached between the getters.
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
