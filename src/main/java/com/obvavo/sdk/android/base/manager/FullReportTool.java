/*
 * Singleton that posts a tracking payload to the log-report endpoint; DeviceReporter uses it for
 * device records. Each call builds a fresh request: it picks the host saved by the last update
 * response, generates a new id, encrypts that id with the stored public key into the Data-Key
 * header, and sends gzip JSON built by RequestBuilder. The outcome is only logged and passed on to
 * an optional listener.
 */
package com.obvavo.sdk.android.base.manager;

import android.content.Context;

import com.obvavo.sdk.android.base.listener.ReportListener;
import com.obvavo.sdk.android.base.net.NetClient;
import com.obvavo.sdk.android.base.net.NetConfig;
import com.obvavo.sdk.android.base.net.NetListener;
import com.obvavo.sdk.android.base.net.RequestBuilder;
import com.obvavo.sdk.android.base.tools.LogTool;
import com.obvavo.sdk.android.base.tools.SpTool;
import com.obvavo.sdk.android.base.utils.AppInfoUtils;
import com.obvavo.sdk.android.base.utils.DataProcessUtils;
import com.obvavo.sdk.android.base.utils.DeviceUtils;
import com.obvavo.sdk.android.base.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class FullReportTool {

    private static volatile FullReportTool instance;
    /**
     * Set by init and placed in every payload. It stays null until init runs.
     */
    private String appKey;

    private FullReportTool() {

    }

    public static FullReportTool getInstance() {
        if (instance == null) {
            synchronized (FullReportTool.class) {
                if (instance == null) {
                    instance = new FullReportTool();
                }
            }
        }
        return instance;
    }

    public void init(Context context, String appKey) {
        this.appKey = appKey;
    }

    public void fullReport(Context context, String version, int type, String sdkType, String uploadStr, ReportListener listener) {
        // The "report" key holds a host that UpdateManager saved from an update response. When it
        // is empty, the default gateway host is used.
        String domain = SpTool.getString(context, "report", "");
        String url;
        if (StringUtils.isNotEmpty(domain)) {
            url = "https://" + domain + "/sdk-log/sdk/log/appLogReport";
        } else {
            url = "https://gateway.example/sdk-log/sdk/log/appLogReport";
        }
        // One id per call, shared by the encrypted Data-Key header, the NetConfig and the payload.
        String uniqueId = DeviceUtils.generateUuid();
        NetClient client = new NetClient(url);
        Map<String, Object> headers = new HashMap<>();
        // 首字符为密钥标识，其余部分为公钥
        String pks = SpTool.getString(context, "pks",
                "0MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAL6Sc6mlIB4hNSdRdleMJmKK+ylNS1zv9fZxDjjaTGUUr/ozjdgFBCz75SKI+dxAZDlCN3OokxJGEPqj1CSR0KMCAwEAAQ==");
        // UpdateManager only ever stores a non-empty pks, and the default is non-empty, so
        // substring(1) always has a first character to split off.
        String publicKey = pks.substring(1);
        String keyId = pks.substring(0, 1);
        headers.put("Content-Type", "application/json");
        headers.put("Content-Encoding", "gzip");
        headers.put("Data-Key", keyId + DataProcessUtils.encryptData(uniqueId.getBytes(), DataProcessUtils.loadPublicKey(publicKey)));
        headers.put("sdkVersion", version);
        NetConfig netConfig = new NetConfig();
        netConfig.setConnectTimeout(5000);
        // Connecting waits up to 5 seconds and reading waits up to 5 × 5000 = 25000 ms.
        netConfig.setReadTimeout(5 * 5000);
        netConfig.setHandleGzip(true);
        netConfig.setUuid(uniqueId);
        String packageName = AppInfoUtils.getPackageName(context);
        String packageSign = AppInfoUtils.getPackageSign(context);
        // type and sdkType go into the payload unchanged. DeviceReporter passes type 1 with
        // "core".
        Map<String, Object> inputs = RequestBuilder.getInstance().buildReportParams(appKey, uniqueId, uploadStr, packageName, packageSign, type, sdkType);
        client.post(inputs, headers, netConfig, new NetListener() {
            @Override
            public void onSuccess(String response) {
                LogTool.d("FullReportTool", "onSuccess() -> response: " + response);
                // A null listener is allowed; in that case the result is only logged.
                if (listener != null) {
                    listener.successed();
                }
            }

            @Override
            public void onFailure(int code, String response) {
                LogTool.e("FullReportTool", "onFailure() -> code: " + code + ",response: " + response);
                if (listener != null) {
                    listener.failed();
                }
            }
        });
    }

}
