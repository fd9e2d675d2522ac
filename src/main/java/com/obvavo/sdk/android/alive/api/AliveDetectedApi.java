/*
 * Network layer for two server calls. getToken sends the app key and secret and hands back an auth
 * token. faceAliveMatch encrypts an ID number and name and sends them with that token for portrait
 * comparison. Both post a JSON body asynchronously through NetClient with 10-second connect and
 * read timeouts, parse a reply with code, message and data fields, and post each callback result
 * to the main thread through MainHandler. A code that Status rejects, a parse error and a network
 * failure each end in fail(code, message), with the code as a string. It also holds the init
 * listener that AliveManager sets.
 */
package com.obvavo.sdk.android.alive.api;

import com.obvavo.sdk.android.alive.AliveDetectorApplication;
import com.obvavo.sdk.android.alive.constants.RequestUrls;
import com.obvavo.sdk.android.alive.constants.ResultEnum;
import com.obvavo.sdk.android.alive.constants.Status;
import com.obvavo.sdk.android.base.async.MainHandler;
import com.obvavo.sdk.android.base.listener.BaseInterface;
import com.obvavo.sdk.android.base.net.NetClient;
import com.obvavo.sdk.android.base.net.NetConfig;
import com.obvavo.sdk.android.base.net.NetListener;
import com.obvavo.sdk.android.base.tools.LogTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK调用具体类
 */
public class AliveDetectedApi {

    /**
     * 单例模式
     */
    private volatile static AliveDetectedApi instance;

    public static AliveDetectedApi getInstance() {
        if (instance == null) {
            synchronized (AliveDetectedApi.class) {
                if (instance == null) {
                    instance = new AliveDetectedApi();
                }
            }
        }
        return instance;
    }

    /**
     * 私有构造
     */
    private AliveDetectedApi() {
    }

    /**
     * 初始化监听
     */
    private BaseInterface initListener;

    /**
     * Returns the listener last set, which is null until setInitListener is called.
     */
    public BaseInterface getInitListener() {
        return initListener;
    }

    public void setInitListener(BaseInterface initListener) {
        this.initListener = initListener;
    }

    /**
     * 获取Token
     *
     * @param appKey   应用key
     * @param appSecret 应用secret
     * @param callback 获取结果回调
     */
    public void getToken(String appKey, String appSecret, AliveDetectedListener callback) {
        Map<String, Object> map = new HashMap<>(3);
        map.put("appKey", appKey);
        map.put("appSecret", appSecret);
        // The did value is the current time in milliseconds as a string, so it changes from call
        // to call.
        map.put("did", String.valueOf(System.currentTimeMillis()));

        Map<String, Object> headerMap = new HashMap<>(1);
        headerMap.put("Content-Type", "application/json");

        NetConfig config = new NetConfig();
        config.setAsynchronousRequest(true);
        // Timeouts are in milliseconds: 10 * 1000 gives 10 seconds for connecting and again for
        // reading.
        config.setConnectTimeout(10 * 1000);
        config.setReadTimeout(10 * 1000);
        NetClient client = new NetClient(RequestUrls.getGetTokenServerUrl());
        client.post(map, headerMap, config, new NetListener() {
            @Override
            public void onSuccess(String json) {
                LogTool.d("AliveDetectedApi", "getRandomVerifyCode() -> json: " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optString yields an empty string when code or message is absent, and that
                    // empty code is what Status.isSuccess then judges.
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (Status.isSuccess(code)) {
                        // getJSONObject throws when data is missing or is not an object. That
                        // lands in the catch below and reports RESPONSE_DATA_PARSE_ERROR instead
                        // of success.
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        // An absent authToken becomes an empty string, which is still passed to
                        // success.
                        String authToken = dataJsonObject.optString("authToken");
                        // Posting moves the callback off the network thread onto the main thread.
                        MainHandler.post(() -> callback.success(authToken));
                    } else {
                        if (callback != null) {
                            MainHandler.post(() -> callback.fail(code, message));
                        }
                    }
                } catch (Exception e) {
                    LogTool.e("AliveDetectedApi", "getRandomActions() -> Exception: " + e.toString());
                    // 解析出错
                    ResultEnum resultEnum = ResultEnum.RESPONSE_DATA_PARSE_ERROR;
                    // The enum's int error code is turned into a string, so this failure has the
                    // same shape as a server failure.
                    int errorCode = resultEnum.getErrorCode();
                    String errorMsg = resultEnum.getErrorMsg();
                    if (callback != null) {
                        MainHandler.post(() -> callback.fail(String.valueOf(errorCode), errorMsg));
                    }
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                LogTool.e("AliveDetectedApi", "onFailure():call=" + errorMsg);
                if (callback != null) {
                    // The transport's int code is passed as a string, which keeps one fail
                    // signature for server, parse and network errors.
                    MainHandler.post(() -> callback.fail(String.valueOf(code), errorMsg));
                }
            }
        });
    }

    /**
     * 人像核验
     *
     * @param authToken     口令
     * @param idCardNo   身份证号码
     * @param idCardName 身份证姓名
     * @param callback   检测回调
     */
    public void faceAliveMatch(String authToken, String idCardNo, String idCardName, AliveDetectedListener callback) {
        // 加密身份证号
        String encryptIDCardNo = AliveController.getInstance().encrypt(idCardNo);
        // 加密身份证姓名
        String encryptIDCardName = AliveController.getInstance().encrypt(idCardName);

        // Both identity fields are sent only in encrypted form, and app_key comes from the
        // application's app id rather than from an argument.
        Map<String, Object> map = new HashMap<>(4);
        map.put("app_key", AliveDetectorApplication.getAppId());
        map.put("auth_token", authToken);
        map.put("id_card_no", encryptIDCardNo);
        map.put("id_card_name", encryptIDCardName);

        Map<String, Object> headerMap = new HashMap<>(1);
        headerMap.put("Content-Type", "application/json");

        NetConfig config = new NetConfig();
        config.setAsynchronousRequest(true);
        config.setConnectTimeout(10 * 1000);
        config.setReadTimeout(10 * 1000);
        // Same request settings as getToken; only the URL and the body differ.
        NetClient client = new NetClient(RequestUrls.getGetPortraitComparisonUrl());
        client.post(map, headerMap, config, new NetListener() {
            @Override
            public void onSuccess(String json) {
                LogTool.d("AliveDetectedApi", "getRandomVerifyCode() -> json: " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if (Status.isSuccess(code)) {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        // Success hands back the whole data object serialized as a JSON string and
                        // leaves its parsing to the caller.
                        MainHandler.post(() -> callback.success(dataJsonObject.toString()));
                    } else {
                        if (callback != null) {
                            MainHandler.post(() -> callback.fail(code, message));
                        }
                    }
                } catch (Exception e) {
                    LogTool.e("AliveDetectedApi", "getRandomActions() -> Exception: " + e.toString());
                    // 解析出错
                    ResultEnum resultEnum = ResultEnum.RESPONSE_DATA_PARSE_ERROR;
                    int errorCode = resultEnum.getErrorCode();
                    String errorMsg = resultEnum.getErrorMsg();
                    if (callback != null) {
                        MainHandler.post(() -> callback.fail(String.valueOf(errorCode), errorMsg));
                    }
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                LogTool.e("AliveDetectedApi", "onFailure():call=" + errorMsg);
                if (callback != null) {
                    MainHandler.post(() -> callback.fail(String.valueOf(code), errorMsg));
                }
            }
        });
    }

}
