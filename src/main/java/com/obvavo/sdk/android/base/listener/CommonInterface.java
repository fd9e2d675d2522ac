package com.obvavo.sdk.android.base.listener;

import android.content.Context;

import com.obvavo.sdk.android.base.constant.UploadPathConfig;
import com.obvavo.sdk.android.base.manager.FullReportTool;
import com.obvavo.sdk.android.base.manager.UpdateManager;

import java.util.Map;

public class CommonInterface {

    /**
     * Relies on a fixed call depth. Inserting a wrapper frame changes which class name is matched.
     * Any exception lets the report through.
     */
    private synchronized static boolean checkPackage() {
        try {
            String name = Thread.currentThread().getStackTrace()[4].getClassName();
            for (String s : UploadPathConfig.modulePackageNames) {
                if (name.contains(s)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 公版模块初始化
     *
     * @param timeout    超时时长，单位秒
     * @param params     当前业务内容数据
     */
    public static void moduleInit(String url, int timeout, Map<String, Object> params, BaseInitListener listener) {
        // url is the full request URL, not a path or host.
        UpdateManager.getInstance().postModuleInit(url, timeout, params, listener);
    }

    /**
     * 埋点数据上报接口
     *
     * @param context  上下文
     * @param version  sdk版本
     * @param sdkType  sdk类型
     * @param uploadStr 需要上传的埋点数据json字符串
     */
    public static void report(Context context, String version, String sdkType, String uploadStr, ReportListener listener) {
        // A caller whose class name matches no modulePackageNames entry gets no report and no
        // listener callback.
        if (checkPackage()) {
            FullReportTool.getInstance().fullReport(context, version, 2, sdkType, uploadStr, listener);
        }
    }

}
