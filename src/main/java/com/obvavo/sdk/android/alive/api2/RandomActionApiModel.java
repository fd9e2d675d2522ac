/*
 * Asks the server for a list of random liveness actions for the current session. The request
 * carries the auth token, security level and a desired action count; when the configured size is
 * 4, that count is drawn at random. On success it saves the session id under
 * "alive_detected_session_id", which VideoDetectApiModel later reads for the upload. It then turns
 * each action code into a bean with a prompt message and notifies CallbackManager. Finally it
 * hands the parsed action count to the ProgressListener, which starts recording. Failures clear
 * DetectState.requesting and report an error instead.
 */
package com.obvavo.sdk.android.alive.api2;

import com.obvavo.sdk.android.alive.AliveDetectorApplication;
import com.obvavo.sdk.android.alive.constants.DetectState;
import com.obvavo.sdk.android.alive.constants.RequestUrls;
import com.obvavo.sdk.android.alive.constants.ResultEnum;
import com.obvavo.sdk.android.alive.constants.Status;
import com.obvavo.sdk.android.alive.entity.AliveDetectorBean;
import com.obvavo.sdk.android.alive.entity.OnlineAliveBean;
import com.obvavo.sdk.android.alive.interfaces.ProgressListener;
import com.obvavo.sdk.android.alive.manager.CallbackManager;
import com.obvavo.sdk.android.alive.manager.UserConfigManager;
import com.obvavo.sdk.android.alive.utils.MapUtils;
import com.obvavo.sdk.android.base.net.NetClient;
import com.obvavo.sdk.android.base.net.NetConfig;
import com.obvavo.sdk.android.base.net.NetListener;
import com.obvavo.sdk.android.base.tools.LogTool;
import com.obvavo.sdk.android.base.tools.SpTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class RandomActionApiModel {
    private static volatile RandomActionApiModel instance;
    /**
     * Holds the number of actions in the last parsed server list. It is written by parseActions
     * and read by the success callback.
     */
    private int actionCount;
    private RandomActionApiModel(){}

    public static RandomActionApiModel getInstance() {
        if(instance == null){
            synchronized (RandomActionApiModel.class){
                if(instance == null){
                    instance = new RandomActionApiModel();
                }
            }
        }
        return instance;
    }

    /**
     * Converts the server's action codes into beans with prompt messages.
     */
    private void parseActions(JSONArray actions) {
        // A missing array leaves actionCount unchanged and sends no action list, so the listener
        // then receives the previous count (0 on first use).
        if (actions == null)
            return;
        List<OnlineAliveBean> list = new ArrayList<>();
        int length = actions.length();
        for (int i = 0; i < length; i++) {
            String action = actions.optString(i);
            OnlineAliveBean bean = new OnlineAliveBean();
            bean.setCode(action);
            // Codes without a case still produce a bean carrying the code, with no message set.
            switch (action) {
                case "4":
                    bean.setMessage("\u8bf7\u62ac\u5934");
                    break;
                case "5":
                    bean.setMessage("\u8bf7\u4f4e\u5934");
                    break;
                case "6":
                    bean.setMessage("\u8bf7\u5f20\u5927\u5634\u5df4");
                    break;
                case "7":
                    bean.setMessage("\u8bf7\u6447\u5934");
                    break;
                case "0":
                    bean.setMessage("\u8bf7\u7728\u773c");
                    break;
            }
            list.add(bean);
        }
        // The count includes every entry, unknown codes too.
        actionCount = list.size();
        CallbackManager.notifyReceivedActions(list);
    }

    private int randomActionCount() {
        // nextInt(3) gives 0 to 2; the % 3 leaves that unchanged, and the + 1 yields 1 to 3.
        return new Random().nextInt(3) % 3 + 1;
    }

    private void notifyNetworkError() {
        ResultEnum resultEnum = ResultEnum.NETWORK_EXCEPTION;
        int errorCode = resultEnum.getErrorCode();
        String errorMsg = resultEnum.getErrorMsg();
        CallbackManager.notifyError(String.valueOf(errorCode), errorMsg);
    }

    public void requestRandomActions(final ProgressListener listener) {
        AliveDetectorBean aliveDetectorBean = UserConfigManager.getInstance().getAliveDetectorBean();
        int securityLevel = aliveDetectorBean.getSecurityLevel();
        String authToken = aliveDetectorBean.getAuthToken();
        int actionSize = aliveDetectorBean.getActionSize();
        // An actionSize of 4 requests a random 1 to 3 actions; any other value is sent as it is.
        // This local value is only what gets requested, while the listener later receives the
        // field set from the server's reply.
        int actionCount = actionSize == 4 ? randomActionCount() : actionSize;
        Map<String, Object> postParam = MapUtils.newHashMapWithExpectedSize(3);
        postParam.put("app_key", AliveDetectorApplication.getAppId());
        postParam.put("auth_token", authToken);
        postParam.put("platform_type", 2);
        postParam.put("actions_count", String.valueOf(actionCount));
        postParam.put("security_level", securityLevel);

        Map<String, Object> header = new HashMap<>(1);
        header.put("Content-Type", "application/json");

        // The request is asynchronous, with 10-second connect and read timeouts.
        NetConfig config = new NetConfig();
        config.setAsynchronousRequest(true);
        config.setConnectTimeout(10 * 1000);
        config.setReadTimeout(10 * 1000);

        NetClient netClient = new NetClient(RequestUrls.getRandomCodeUrl());

        netClient.post(postParam, header, config, new NetListener() {
            @Override
            public void onFailure(int code, String response) {
                // Clearing requesting lets the timeout timer, which holds off while a request is
                // in flight, fire again.
                DetectState.requesting.set(false);
                LogTool.e("RandomActionApiModel", "onFailure():call=" + response);
                notifyNetworkError();
            }

            @Override
            public void onSuccess(String json) {
                LogTool.d("RandomActionApiModel", "getRandomVerifyCode() -> json: " + json);
                try {
                    JSONObject object = new JSONObject(json);
                    String code = object.optString("code");
                    String msg = object.optString("message");
                    if (Status.isSuccess(code)) {
                        // getJSONObject throws when "data" is absent, which lands in the catch
                        // block as a parse error.
                        JSONObject data = object.getJSONObject("data");
                        String sessionId = data.optString("session_id");
                        // Saved here so the later video upload can send the same session id.
                        SpTool.putString(AliveDetectorApplication.getContext(), "alive_detected_session_id", sessionId);
                        JSONArray actions = data.optJSONArray("actions");
                        parseActions(actions);
                        // Reports the current completed-action count before recording begins.
                        CallbackManager.notifyActionChanged(DetectState.completedActions.get());
                        if (listener != null) {
                            listener.onProgress(RandomActionApiModel.this.actionCount);
                        }
                        return;
                    }
                    DetectState.requesting.set(false);
                    CallbackManager.notifyError(code, msg);
                } catch (Exception e) {
                    LogTool.e("RandomActionApiModel", "getRandomActions() -> Exception: " + e.toString());
                    DetectState.requesting.set(false);
                    ResultEnum resultEnum = ResultEnum.RESPONSE_DATA_PARSE_ERROR;
                    int errorCode = resultEnum.getErrorCode();
                    String errorMsg = resultEnum.getErrorMsg();
                    CallbackManager.notifyError(String.valueOf(errorCode), errorMsg);
                }
            }
        });
    }

}
