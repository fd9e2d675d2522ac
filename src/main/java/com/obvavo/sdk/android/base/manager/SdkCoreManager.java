/*
 * Entry point that initializes the base layer and drives module manager classes loaded by
 * reflection. initBase wires up the shared singletons and forwards the context and app key to
 * every module. Then, if AppInfoUtils.checkProcess accepts the process, a worker thread caches
 * device identifiers and either fetches updates or calls init directly. Every path through that
 * worker ends in init, which passes the failure count and update data to each module's init.
 * Module names must be registered in UploadPathConfig before initBase runs.
 */
package com.obvavo.sdk.android.base.manager;

import android.content.Context;

import com.obvavo.sdk.android.base.constant.LogConstant;
import com.obvavo.sdk.android.base.constant.UploadPathConfig;
import com.obvavo.sdk.android.base.lifecycle.LifecycleTracker;
import com.obvavo.sdk.android.base.listener.BaseInterface;
import com.obvavo.sdk.android.base.oaid.OaidHelper;
import com.obvavo.sdk.android.base.tools.LogTool;
import com.obvavo.sdk.android.base.tools.SpTool;
import com.obvavo.sdk.android.base.utils.AppInfoUtils;
import com.obvavo.sdk.android.base.utils.DeviceUtils;
import com.obvavo.sdk.android.base.utils.ReflectUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkCoreManager implements BaseInterface {


    public static SdkCoreManager getInstance() {
        if (instance == null) {
            synchronized (SdkCoreManager.class) {
                if (instance == null) {
                    instance = new SdkCoreManager();
                }
            }
        }
        return instance;
    }

    private static volatile SdkCoreManager instance;
    /**
     * Module manager classes loaded in initBase. The field is null until then, and the reflective
     * calls receive it as is.
     */
    private Class<?>[] modules;
    private ExecutorService executor;

    private SdkCoreManager() {

    }

    public void initBase(Context context, String appKey) {

        try {
            LogTool.w(LogConstant.PROCESS_LOGTAG, "getSdkTypeList module_base_class_size:" + UploadPathConfig.moduleManagerNames.size());
            // An empty module list aborts initBase. The exception is caught below and logged, so
            // none of the later steps run.
            if (UploadPathConfig.moduleManagerNames.size() <= 0) {
                throw new IllegalAccessException("模块初始化必须在Base 初始化之前");
            }
            modules = ReflectUtils.loadClasses(UploadPathConfig.moduleManagerNames);
            LogTool.d(LogConstant.PROCESS_LOGTAG, "baseInit ", appKey);
            // FullReportTool and UpdateManager receive the app key and context here, before
            // DeviceReporter's upload and the worker's update check can use them.
            FullReportTool.getInstance().init(context, appKey);
            DeviceReporter.getInstance().setContext(context);
            DeviceReporter.getInstance().collectDeviceInfo();
            LifecycleTracker.registerActivityLifecycleCallbacks(context);
            UpdateManager.getInstance().init(context, appKey);
            // Calls setContext reflectively on each module before any module's init.
            setContext(context, appKey);
            if (AppInfoUtils.checkProcess(context)) {
                if (executor == null || executor.isShutdown()) {
                    // The unbounded queue keeps this pool at a single thread, so init tasks run
                    // one at a time.
                    executor = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 120L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
                }
                Runnable runnable = () -> {
                    try {
                        OaidHelper.getInstance().cacheOaid(context);
                        DeviceUtils.cacheDeviceId(context);
                        DeviceUtils.cacheDeviceInfo(context);
                        // Defaults to one hour. For example, last 1,000 and now 3,600,500 give an
                        // interval of 3,599,500 ms, which is not over 3,600,000, so no update is
                        // fetched.
                        long validityPeriod = SpTool.getLong(context, "validityPeriod", 60 * 60 * 1000);
                        long lastInitTimestamp = SpTool.getLong(context, "lastInitTimestamp", 0L);
                        long currentTime = System.currentTimeMillis();
                        // Both values are wall-clock time, so the interval holds across reboots.
                        long intervalTime = currentTime - lastInitTimestamp;
                        LogTool.d(LogConstant.PROCESS_LOGTAG, "intervalTime", intervalTime, "lastUpDateTime", lastInitTimestamp, "validityPeriod", validityPeriod);
                        LogTool.v(LogConstant.INFO_LOGTAG, "jmId", DeviceUtils.getJmId(context));
                        // 超过有效期或首次启动时拉取更新，否则直接初始化模块
                        if (intervalTime > validityPeriod || 0L == lastInitTimestamp) {
                            UpdateManager.getInstance().checkUpdate();
                            // checkUpdate calls init itself, so returning here keeps modules from
                            // being initialized twice.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogTool.w(LogConstant.EXCEPTION_LOGTAG, "baseInit Exception:", e);
                    }
                    // Also reached when the cached update is still fresh. Modules then start with
                    // failure count 1 and no update data.
                    init(1, null);
                };
                executor.execute(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.w(LogConstant.EXCEPTION_LOGTAG, "baseInit outSide Exception:", e);
        }
    }

    public JSONArray getSdkTypeList() {
        // Asks each module for its type by calling getSdkType reflectively.
        return ReflectUtils.collectResults("getSdkType", modules);
    }

    @Override
    public String getSdkType() {
        return "core";
    }

    @Override
    public void init(int failedTimes, JSONObject updateInfos) {
        LogTool.d(LogConstant.PROCESS_LOGTAG, "Base init ");
        // Looked up by name with the signature (int, JSONObject) on each module class.
        ReflectUtils.invokeAll("init", new Class[]{int.class, JSONObject.class}, modules, new Object[]{failedTimes, updateInfos});
    }

    @Override
    public void setContext(Context context, String appKey) {
        LogTool.d(LogConstant.PROCESS_LOGTAG, "Base setContext sdk_base_version = 1.0.0.9");
        ReflectUtils.invokeAll("setContext", new Class[]{Context.class, String.class}, modules, new Object[]{context, appKey});
    }

}
