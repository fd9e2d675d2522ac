/*
 * Reads facts about the running app from the platform: its package name, an MD5 fingerprint of its
 * signing certificate, and whether the code runs in the main process. checkProcess compares the
 * package name with getProcessName, which asks Application on Android 9 and later and otherwise
 * finds this pid among the running processes.
 */
package com.obvavo.sdk.android.base.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.security.MessageDigest;

public class AppInfoUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Lower-case hex MD5 of the app's first signing certificate; "" if there is none.
     */
    public static String getPackageSign(Context context) {
        try {
            // GET_SIGNATURES gives the signature array, and only its first entry is hashed, so an
            // app with several certificates yields the fingerprint of whichever comes first.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
                // each byte becomes exactly two digits: byte 0x0a gives 0x10a, then "10a", then
                // "0a".
                hex.append(Integer.toHexString(0x100 + (b & 0xff)).substring(1));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True in the app's main process (the one named as the package).
     */
    public static boolean checkProcess(Context context) {
        return context.getPackageName().equals(getProcessName(context));
    }

    private static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == Process.myPid()) {
                    return process.processName;
                }
            }
        }
        // Reached when no running process has this pid, and then checkProcess is false.
        return null;
    }
}
