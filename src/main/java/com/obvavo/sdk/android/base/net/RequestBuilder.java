package com.obvavo.sdk.android.base.net;

import com.obvavo.sdk.android.base.manager.SdkCoreManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Request bodies of the update check and the log report. Every value is text or a number, so the
 * sign over them reads the same on both sides.
 */
public class RequestBuilder {

    private static volatile RequestBuilder instance;

    private RequestBuilder() {
    }

    public static RequestBuilder getInstance() {
        if (instance == null) {
            synchronized (RequestBuilder.class) {
                if (instance == null) {
                    instance = new RequestBuilder();
                }
            }
        }
        return instance;
    }

    /**
     * sdkTypes lists what each registered module's getSdkType reports, as a JSON array text.
     */
    public Map<String, Object> buildUpdateParams(String appKey, String packageName, String packageSign) {
        Map<String, Object> params = new HashMap<>();
        params.put("appKey", appKey);
        params.put("packageName", packageName);
        params.put("packageSign", packageSign);
        params.put("platform", "2");
        params.put("sdkVersion", "1.0.0.9");
        params.put("sdkTypes", SdkCoreManager.getInstance().getSdkTypeList().toString());
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return params;
    }

    /**
     * uuid is the id that the Data-Key header carries encrypted; data is the records' JSON text.
     */
    public Map<String, Object> buildReportParams(String appKey, String uuid, String uploadStr, String packageName,
                                                 String packageSign, int type, String sdkType) {
        Map<String, Object> params = new HashMap<>();
        params.put("appKey", appKey);
        params.put("uuid", uuid);
        params.put("data", uploadStr);
        params.put("packageName", packageName);
        params.put("packageSign", packageSign);
        params.put("type", type);
        params.put("sdkType", sdkType);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return params;
    }
}
