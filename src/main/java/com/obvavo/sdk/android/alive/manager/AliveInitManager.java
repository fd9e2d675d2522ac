/*
 * Module hook registered with the base manager under the SDK type "clalive". setContext first
 * initialises AliveDetectorApplication with the context and app key. It and init then forward
 * their arguments to the init listener held by AliveDetectedApi, when one is set. The class is
 * package-private with a private constructor, and ModuleRegistry refers to it only by its fully
 * qualified name.
 */
package com.obvavo.sdk.android.alive.manager;

import android.content.Context;

import com.obvavo.sdk.android.alive.AliveDetectorApplication;
import com.obvavo.sdk.android.alive.api.AliveDetectedApi;
import com.obvavo.sdk.android.base.listener.BaseInterface;
import com.obvavo.sdk.android.base.tools.LogTool;

import org.json.JSONObject;

class AliveInitManager implements BaseInterface {

    private AliveInitManager() {
    }


    @Override
    public String getSdkType() {
        return "clalive";
    }

    @Override
    public void init(int failedTimes, JSONObject jsonObject) {
        // Logs a fixed SDK version string on every init call, before any forwarding.
        LogTool.d("AliveInitManager", ">>sdkVersion=" + "1.0.1.12-video_path");
        // Without an init listener the failure count and JSON are logged nowhere else and are
        // dropped.
        if (AliveDetectedApi.getInstance().getInitListener() != null) {
            AliveDetectedApi.getInstance().getInitListener().init(failedTimes, jsonObject);
        }
    }


    @Override
    public void setContext(Context context, String appKey) {
        // Runs before forwarding, so a listener receiving setContext sees the application already
        // initialised.
        AliveDetectorApplication.init(context, appKey);
        if (AliveDetectedApi.getInstance().getInitListener() != null) {
            AliveDetectedApi.getInstance().getInitListener().setContext(context, appKey);
        }
    }
}
