/*
 * Sends a recorded liveness video, or a reference to one, to the detection service and reports the
 * verdict. encodeVideoToBase64 reads the file, compresses it with gzip, encrypts it with a key and
 * IV taken from a fresh UUID string, and base64-encodes the result. It then wraps that with the
 * UUID string as JSON and passes it to uploadVideo as type "BASE64". uploadVideo posts the payload
 * with the auth token and the session id saved by RandomActionApiModel. parseDetectResult then
 * either calls onPassed on the app listener or maps the server code to a localized error.
 */
package com.obvavo.sdk.android.alive.api2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.obvavo.sdk.android.alive.AliveDetectorApplication;
import com.obvavo.sdk.android.alive.R;
import com.obvavo.sdk.android.alive.camera.CameraHelper;
import com.obvavo.sdk.android.alive.constants.RequestUrls;
import com.obvavo.sdk.android.alive.constants.ResultEnum;
import com.obvavo.sdk.android.alive.constants.Status;
import com.obvavo.sdk.android.alive.entity.SdkConfiguration;
import com.obvavo.sdk.android.alive.interfaces.EventListener;
import com.obvavo.sdk.android.alive.interfaces.IAliveDetectedListener;
import com.obvavo.sdk.android.alive.manager.CallbackManager;
import com.obvavo.sdk.android.alive.manager.UserConfigManager;
import com.obvavo.sdk.android.alive.utils.IdentifierUtils;
import com.obvavo.sdk.android.alive.utils.MapUtils;
import com.obvavo.sdk.android.base.async.AsyncPool;
import com.obvavo.sdk.android.base.net.NetClient;
import com.obvavo.sdk.android.base.net.NetConfig;
import com.obvavo.sdk.android.base.net.NetListener;
import com.obvavo.sdk.android.base.tools.KVPair;
import com.obvavo.sdk.android.base.tools.LogTool;
import com.obvavo.sdk.android.base.tools.SpTool;
import com.obvavo.sdk.android.base.utils.DataProcessUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetectApiModel {
    private static volatile VideoDetectApiModel instance;

    private VideoDetectApiModel() {
    }

    public static VideoDetectApiModel getInstance() {
        if (instance == null) {
            synchronized (VideoDetectApiModel.class) {
                if (instance == null) {
                    instance = new VideoDetectApiModel();
                }
            }
        }
        return instance;
    }

    /**
     * show different error based on server response
     */
    private void showErrorByCode(String code) {
        Context ctx = AliveDetectorApplication.getContext();
        int strId;
        // The listed codes map to specific string resources. Any other code, including the empty
        // string that optString returns when "code" is missing, falls back to the network-error
        // text.
        switch (code) {
            case "216908":
                strId = R.string.jm_alive_face_blur;
                break;
            case "216501":
                strId = R.string.jm_alive_not_face;
                break;
            case "216507":
                strId = R.string.jm_alive_multiple_faces;
                break;
            case "216434":
                strId = R.string.jm_alive_not_match;
                break;
            case "000318":
                strId = R.string.jm_alive_no_money;
                break;
            default:
                strId = R.string.jm_alive_network_error;
                break;
        }
        notifyError(code, ctx.getString(strId));
    }

    private void notifyError(String code, String msg) {
        CallbackManager.notifyError(code, msg);
    }

    private void parseDetectResult(String json) {
        // This tip is sent before parsing, whatever the outcome.
        CallbackManager.notifyStateTip("\u68c0\u6d4b\u5b8c\u6210");
        try {
            JSONObject object = new JSONObject(json);
            String code = object.optString("code");
            String msg = object.optString("message");

            if (Status.isSuccess(code)) {
                // "data" is read as a string; if no listener is registered, the pass result goes
                // nowhere.
                String uniqueId = object.optString("data");
                IAliveDetectedListener detectedListener = UserConfigManager.getInstance().getAliveDetectedListener();
                if (detectedListener != null) {
                    detectedListener.onPassed(uniqueId);
                }
                return;
            }

            showErrorByCode(code);

        } catch (Exception e) {
            LogTool.e("VideoDetectApiModel", "Exception: " + e.toString());
            ResultEnum resultEnum = ResultEnum.RESPONSE_DATA_PARSE_ERROR;
            int errorCode = resultEnum.getErrorCode();
            String errorMsg = resultEnum.getErrorMsg();
            notifyError(String.valueOf(errorCode), errorMsg);
        }
    }

    /**
     * encode video to base64 and upload
     */
    public void encodeVideoToBase64(final String path, final EventListener listener) {
        // An empty or null path is reported at once, and the listener is not called, so no file
        // deletion follows.
        if (TextUtils.isEmpty(path)) {
            ResultEnum resultEnum = ResultEnum.VIDEO_PARSE_ERROR;
            int errorCode = resultEnum.getErrorCode();
            String errorMsg = resultEnum.getErrorMsg();
            CallbackManager.notifyError(String.valueOf(errorCode), errorMsg);
            return;
        }
        // command does the file work and fills the KVPair, and complete reads that same pair to
        // decide whether to upload.
        AsyncPool.newThreadCommand(new AsyncPool.AsyncCommand<AsyncPool.Command, KVPair<Integer, String>>("onlineVideoAliveDetectToBase64") {
            @Override
            public void command(KVPair<Integer, String> result) {
                try {
                    byte[] videoBytes = CameraHelper.convertFileToByteArray(path);
                    // Order matters: gzip first, then encryption, then base64, since compressed
                    // data shrinks before ciphertext and base64 text are produced.
                    videoBytes = DataProcessUtils.compressForGzip(videoBytes);
                    String uuidStr = IdentifierUtils.getUUID();
                    // The first 16 characters of the UUID string are the key and the rest the IV.
                    // The whole string goes into "randoms" so it travels with the video.
                    String key = uuidStr.substring(0, 16);
                    String iv = uuidStr.substring(16);
                    videoBytes = DataProcessUtils.aesEncrypt(videoBytes, key, iv);
                    String videoBase64 = Base64.encodeToString(videoBytes, Base64.DEFAULT);
                    Map<String, String> map = new HashMap<>();
                    map.put("base64", videoBase64);
                    map.put("randoms", uuidStr);
                    JSONObject jsonObject = new JSONObject(map);
                    // 200 and 500 are local status codes: complete uploads on 200 and reports
                    // anything else with the exception text.
                    result.setValue(200, jsonObject.toString());
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (result != null)
                        result.setValue(500, e.toString());
                }
                // Runs after success and failure alike. The online model uses it to delete the
                // recorded file.
                if (listener != null) {
                    listener.onEvent();
                }
            }

            @Override
            public void complete(long useTime, KVPair<Integer, String> result) {
                try {
                    if (result.key == 200) {
                        uploadVideo("BASE64", result.value);
                    } else {
                        CallbackManager.notifyError(String.valueOf(result.key), result.value);
                    }
                } catch (Throwable e) {
                    // Exceptions here are only printed, and no error reaches the app.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uploads the encrypted video for liveness detection.
     *
     * @param type     video type sent to the server
     * @param videoJson JSON holding the base64 video and its random key
     */
    public void uploadVideo(final String type, final String videoJson) {
        // Both notices go out before the payload is parsed.
        CallbackManager.notifyStateTip("\u68c0\u6d4b\u4e2d...");
        CallbackManager.notifyStartDetect();

        // If videoJson is malformed, both stay empty and the request is still sent with an empty
        // video.
        String randoms = "";
        String base64 = "";
        try {
            JSONObject jsonObject = new JSONObject(videoJson);
            base64 = jsonObject.optString("base64");
            randoms = jsonObject.optString("randoms");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Read from SdkConfiguration, and left empty when no configuration is stored.
        String authToken = "";
        SdkConfiguration configuration = UserConfigManager.getInstance().getAliveDetectedConfig();
        if(configuration != null){
            authToken = configuration.getAuthToken();
        }
        // The id saved when the action list arrived, or "" if none was ever stored.
        String sessionKey = SpTool.getString(AliveDetectorApplication.getContext(), "alive_detected_session_id", "");
        Map<String, Object> postParam = MapUtils.newHashMapWithExpectedSize(6);
        postParam.put("app_key", AliveDetectorApplication.getAppId());
        postParam.put("auth_token", authToken);
        postParam.put("platform_type", 2);
        postParam.put("video_type", type);
        postParam.put("session_id", sessionKey);
        postParam.put("video", base64);


        NetConfig config = new NetConfig();
        config.setAsynchronousRequest(true);
        // The timeouts are 30 seconds, longer than the 10 used for the action request.
        config.setConnectTimeout(30 * 1000);
        config.setReadTimeout(30 * 1000);

        NetClient netClient = new NetClient(RequestUrls.getLiveDetectUrl());
        // randoms goes to MapUtils.getHeaderMap to build the request headers rather than into the
        // body.
        netClient.post(postParam, MapUtils.getHeaderMap(randoms), config, new NetListener() {
            @Override
            public void onFailure(int code, String response) {
                LogTool.e("VideoDetectApiModel", "onFailure():call=" + response);
                // notifyDetectComplete is called on both paths before the error or result is
                // reported.
                CallbackManager.notifyDetectComplete();
                ResultEnum resultEnum = ResultEnum.NETWORK_EXCEPTION;
                int errorCode = resultEnum.getErrorCode();
                String errorMsg = resultEnum.getErrorMsg();
                notifyError(String.valueOf(errorCode), errorMsg);
            }

            @Override
            public void onSuccess(String json) {
                LogTool.d("VideoDetectApiModel", "uploadVideoBase64() -> json: " + json);
                CallbackManager.notifyDetectComplete();
                parseDetectResult(json);
            }
        });
    }
}
