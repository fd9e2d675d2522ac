/*
 * Checks a runtime permission for this process's pid and uid. It returns false, rather than
 * throwing, when the context is null.
 */
package com.obvavo.sdk.android.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionUtils {

    public static boolean checkPermission(Context context, String permission) {
        return context != null
                && context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
