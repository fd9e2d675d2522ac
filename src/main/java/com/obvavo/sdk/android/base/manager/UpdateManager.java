/*
 * Singleton that talks to the platform's configuration service. checkUpdate signs a request with
 * the MD5 of the app key and posts it to a host chosen by DomainSelector. On a valid reply it
 * saves the refresh interval, report host and report key, which SdkCoreManager and FullReportTool
 * read later, and it then passes a failure count and the update data to SdkCoreManager.init.
 * postModuleInit sends a signed request to a URL given by a module. init must run first, because
 * both requests use its context and app key.
 */
package com.obvavo.sdk.android.base.manager;

import android.content.Context;

import com.obvavo.sdk.android.base.constant.LogConstant;
import com.obvavo.sdk.android.base.listener.BaseInitListener;
import com.obvavo.sdk.android.base.net.NetClient;
import com.obvavo.sdk.android.base.net.NetConfig;
import com.obvavo.sdk.android.base.net.NetListener;
import com.obvavo.sdk.android.base.net.RequestBuilder;
import com.obvavo.sdk.android.base.tools.LogTool;
import com.obvavo.sdk.android.base.tools.SpTool;
import com.obvavo.sdk.android.base.utils.AppInfoUtils;
import com.obvavo.sdk.android.base.utils.DataProcessUtils;
import com.obvavo.sdk.android.base.utils.DomainSelector;
import com.obvavo.sdk.android.base.utils.Md5Utils;
import com.obvavo.sdk.android.base.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateManager {

    private static volatile UpdateManager instance;
    /**
     * Update data from the last valid response. A failed check leaves the previous value in place.
     */
    private JSONObject updateInfos = null;
    private Context context;
    private String appKey;
    /**
     * Failure count handed to modules. It cycles through 1 to 4 and is persisted under
     * "failedTimes".
     */
    private int failedTimes = 0;

    private UpdateManager() {

    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Counts 1, 2, 3, 4 and then back to 1: at 4 the test 4 > 3 resets the count instead of
     * incrementing it.
     */
    private void increaseFailedTimes() {
        if (failedTimes > 3) {
            failedTimes = 1;
        } else {
            failedTimes++;
        }
    }

    public void init(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    public void postModuleInit(String url, int timeout, Map<String, Object> params, BaseInitListener listener) {
        NetClient client = new NetClient(url);
        Map<String, Object> headers = new HashMap<String, Object>(1);
        headers.put("Content-Type", "application/json");
        // The sign is computed over the same params that are posted, keyed with the MD5 of appKey,
        // so init must already have set appKey.
        headers.put("sign", DataProcessUtils.getSign(params, Md5Utils.md5(appKey)));
        NetConfig netConfig = new NetConfig();
        // Splits the timeout in seconds evenly between connect and read. For example, timeout 3
        // gives 3000 / 2 = 1500 ms for each.
        float time = (float) (timeout * 1000) / 2;
        netConfig.setConnectTimeout(Math.round(time));
        netConfig.setReadTimeout(Math.round(time));

        client.post(params, headers, netConfig, new NetListener() {
            @Override
            public void onSuccess(String response) {
                // The listener is called without a null check, so callers must always pass one.
                listener.successed(response);
            }

            @Override
            public void onFailure(int code, String response) {
                listener.failed(code, response);
            }
        });
    }

    public void checkUpdate() {
        String packageName = AppInfoUtils.getPackageName(context);
        String packageSign = AppInfoUtils.getPackageSign(context);
        LogTool.d(LogConstant.PROCESS_LOGTAG, "startUpdate packageSign", packageSign, "packageName", packageName);
        Map<String, Object> inputs = RequestBuilder.getInstance().buildUpdateParams(appKey, packageName, packageSign);
        String domain;
        DomainSelector domainSelector = new DomainSelector();
        String[] hosts = {"gateway.example", "gateway2.example"};
        domain = domainSelector.selectDomain(hosts);
        String url;
        // Falls back to the first host whenever the selector returns null.
        if (domain != null) {
            url = "https://" + domain + "/plat_app/platform/app/commonSdk/querySdkUpdates";
        } else {
            url = "https://gateway.example/plat_app/platform/app/commonSdk/querySdkUpdates";
        }
        NetClient client = new NetClient(url);
        Map<String, Object> headers = new HashMap<String, Object>(1);
        headers.put("Content-Type", "application/json");
        headers.put("sign", DataProcessUtils.getSign(inputs, Md5Utils.md5(appKey)));
        NetConfig netConfig = new NetConfig();
        netConfig.setConnectTimeout(5000);
        netConfig.setReadTimeout(5000);

        // Starts from the persisted count, default 1, so the 1 to 4 cycle carries over from one
        // launch to the next.
        failedTimes = SpTool.getInt(context, "failedTimes", 1);

        client.post(inputs, headers, netConfig, new NetListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    LogTool.v(LogConstant.PROCESS_LOGTAG, "update response", response);
                    if (StringUtils.isNotEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only code "000000" with a data object counts as success. Any other code,
                        // a missing data object, an empty body or a parse error raises the failure
                        // count.
                        if ("000000".equals(jsonObject.optString("code"))) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                // Success resets the counter and records the time, which
                                // SdkCoreManager later compares to validityPeriod.
                                failedTimes = 1;
                                SpTool.putLong(context, "lastInitTimestamp", System.currentTimeMillis());

                                // A missing validityPeriod reads as 0. Any later interval above
                                // zero then exceeds it, so the next launch checks again.
                                long validityPeriod = data.optLong("validityPeriod");
                                SpTool.putLong(context, "validityPeriod", validityPeriod);
                                JSONObject report = data.optJSONObject("report");
                                // The report host and key are each saved only when non-empty.
                                // Otherwise FullReportTool keeps its previous or default value.
                                if (report != null) {
                                    String domainName = report.optString("domainName");
                                    if (StringUtils.isNotEmpty(domainName)) {
                                        SpTool.putString(context, "report", domainName);
                                    }
                                    String pks = report.optString("pks");
                                    if (StringUtils.isNotEmpty(pks)) {
                                        SpTool.putString(context, "pks", pks);
                                    }
                                }
                                // Null when the data has no updatesInfos object.
                                updateInfos = data.optJSONObject("updatesInfos");
                            } else {
                                increaseFailedTimes();
                                LogTool.d(LogConstant.PROCESS_LOGTAG, "update code ", response);
                            }
                        } else {
                            increaseFailedTimes();
                            LogTool.d(LogConstant.PROCESS_LOGTAG, "update json ", response);
                        }
                    } else {
                        increaseFailedTimes();
                        LogTool.d(LogConstant.PROCESS_LOGTAG, "update response is empty");
                    }
                } catch (Exception e) {
                    increaseFailedTimes();
                    e.printStackTrace();
                    LogTool.w(LogConstant.PROCESS_LOGTAG, "onSuccess Exception", e);
                }
            }

            @Override
            public void onFailure(int code, String response) {
                increaseFailedTimes();
                LogTool.d(LogConstant.PROCESS_LOGTAG, "update onFailure code", code, "response", response);
            }
        });
        // Persists failedTimes and forwards failedTimes and updateInfos as they stand when
        // client.post returns; modules receive them through SdkCoreManager.init.
        SpTool.putInt(context, "failedTimes", failedTimes);
        SdkCoreManager.getInstance().init(failedTimes, updateInfos);


    }

}
