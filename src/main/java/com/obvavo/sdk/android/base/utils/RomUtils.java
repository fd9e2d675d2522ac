package com.obvavo.sdk.android.base.utils;

import android.os.Build;

import java.lang.reflect.Method;

public class RomUtils {

    /**
     * The vendor ROM's version property where there is one, otherwise the build's display id.
     */
    public static String getRomVersion() {
        String[] keys = {"ro.build.version.emui", "ro.miui.ui.version.name", "ro.build.version.opporom",
                "ro.vivo.os.build.display.id", "ro.build.display.id"};
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            for (String key : keys) {
                String value = (String) get.invoke(null, key);
                if (StringUtils.isNotEmpty(value)) {
                    return value;
                }
            }
        } catch (Throwable e) {
            // properties not readable
        }
        return Build.DISPLAY;
    }
}
