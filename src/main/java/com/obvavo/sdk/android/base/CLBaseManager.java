package com.obvavo.sdk.android.base;

import android.content.Context;

import com.obvavo.sdk.android.base.constant.LogConstant;
import com.obvavo.sdk.android.base.constant.UploadPathConfig;
import com.obvavo.sdk.android.base.manager.SdkCoreManager;

/**
 * The SDK's entry: modules register first (addModuleManagerNameAndPackageName), then the app calls
 * init with its app key.
 */
public class CLBaseManager {

    private static volatile boolean warnDeprecated;

    /**
     * Loads the registered modules, reports the device and checks for updates (SdkCoreManager).
     */
    public static void init(Context context, String appKey) {
        SdkCoreManager.getInstance().initBase(context, appKey);
    }

    /**
     * Prints the SDK's log and its requests and answers.
     */
    public static void setDebuggable(boolean debuggable) {
        LogConstant.IS_DEBUGGABLE = debuggable;
        LogConstant.IS_REQUEST_DEBUGGABLE = debuggable;
    }

    /**
     * Prints the SDK's warnings even when it is not debuggable.
     */
    public static void setWarnDeprecated(boolean warn) {
        warnDeprecated = warn;
    }

    public static boolean isWarnDeprecated() {
        return warnDeprecated;
    }

    /**
     * Registers a module: its manager class (a BaseInterface that SdkCoreManager creates and drives)
     * and its package, whose classes may send reports through CommonInterface.report.
     */
    public static synchronized void addModuleManagerNameAndPackageName(String managerName, String packageName) {
        if (!UploadPathConfig.moduleManagerNames.contains(managerName)) {
            UploadPathConfig.moduleManagerNames.add(managerName);
        }
        if (!UploadPathConfig.modulePackageNames.contains(packageName)) {
            UploadPathConfig.modulePackageNames.add(packageName);
        }
    }
}
