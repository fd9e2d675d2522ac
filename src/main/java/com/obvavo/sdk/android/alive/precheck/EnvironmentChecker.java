/*
 * Checks the SDK environment in a fixed order: context, app id, camera permission, storage
 * permission, then network. It reports only the first failure through CallbackManager and then
 * returns false.
 */
package com.obvavo.sdk.android.alive.precheck;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.obvavo.sdk.android.alive.AliveDetectorApplication;
import com.obvavo.sdk.android.alive.constants.ResultEnum;
import com.obvavo.sdk.android.alive.manager.CallbackManager;
import com.obvavo.sdk.android.alive.utils.NetworkUtils;
import com.obvavo.sdk.android.base.utils.PermissionUtils;

/**
 * SDK调用前环境检查
 */
public class EnvironmentChecker implements Checker {
    @Override
    public boolean check() {
        Context context = AliveDetectorApplication.getContext();
        String appId = AliveDetectorApplication.getAppId();

        // 所有需要抛出错误的共同参数
        ResultEnum resultEnum;
        int errorCode;
        String errorMsg;

        // The chain stops at the first failing check: with no camera permission and no network,
        // only LACK_CAMERA_PERMISSION is reported.
        if (context == null) {
            resultEnum = ResultEnum.CONTEXT_IS_NULL;
        } else if (TextUtils.isEmpty(appId)) {
            resultEnum = ResultEnum.APP_ID_IS_NULL;
        } else if (!PermissionUtils.checkPermission(context, Manifest.permission.CAMERA)) {
            resultEnum = ResultEnum.LACK_CAMERA_PERMISSION;
        } else if (!PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            resultEnum = ResultEnum.LACK_STORAGE_PERMISSION;
        } else if (!NetworkUtils.isNetWorkAvailable(context)) {
            resultEnum = ResultEnum.NETWORK_EXCEPTION;
        } else {
            // Success returns without any callback.
            return true;
        }
        errorCode = resultEnum.getErrorCode();
        errorMsg = resultEnum.getErrorMsg();
        // The error code is sent as a string, matching the fail calls in AliveDetectedApi.
        CallbackManager.notifyError(String.valueOf(errorCode), errorMsg);
        return false;
    }
}
