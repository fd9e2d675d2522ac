/*
 * Singleton that stores the current device info on a background thread and then uploads the stored
 * records through FullReportTool as a type 1 "core" report. setContext must be called before
 * collectDeviceInfo, because the worker uses the context both for the database helper and for the
 * upload. After a successful upload, the latest record id is cached under report_id.
 */
package com.obvavo.sdk.android.base.manager;

import android.content.Context;

import com.obvavo.sdk.android.base.db.DeviceInfoOperate;
import com.obvavo.sdk.android.base.listener.ReportListener;
import com.obvavo.sdk.android.base.tools.SpTool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class DeviceReporter {

    private Context context;
    private DeviceInfoOperate deviceInfoOperate;
    private ExecutorService executor;
    private static volatile DeviceReporter instance;

    private DeviceReporter() {

    }

    public static DeviceReporter getInstance() {
        if (instance == null) {
            synchronized (DeviceReporter.class) {
                if (instance == null) {
                    instance = new DeviceReporter();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private void uploadDeviceInfo() {
        JSONArray jsonArray = deviceInfoOperate.getDeviceInfo(context);
        // When the query returns null or an empty array, nothing is sent and report_id keeps its
        // old value.
        if (jsonArray != null && jsonArray.length() > 0) {
            FullReportTool.getInstance().fullReport(context, "1.0.0.9",
                    1, "core", jsonArray.toString(), new ReportListener() {
                        @Override
                        public void successed() {
                            //上报成功，缓存最新上传的记录ID
                            SpTool.putInt(context, "report_id", deviceInfoOperate.getId());
                        }

                        @Override
                        public void failed() {

                        }
                    });
        }
    }

    public void collectDeviceInfo() {
        if (executor == null || executor.isShutdown()) {
            // Because the queue is unbounded, the pool never grows past its one core thread, so
            // collection tasks run one at a time in the order they were submitted.
            executor = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 120L, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>());
        }
        executor.execute(() -> {
            try {
                // This is the only place the helper is assigned, and it is always on the worker
                // thread.
                if (deviceInfoOperate == null) {
                    deviceInfoOperate = new DeviceInfoOperate(context);
                }
                deviceInfoOperate.saveDeviceInfo(context);
                uploadDeviceInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
