/*
 * Runs one liveness session from start to verdict: it stores the configuration and listener, opens
 * the front camera, announces readiness and starts the timeout timer. Each preview frame goes
 * through FaceDetectApiModel. Frames it passes back are fed to the recorder, and its face-ready
 * signal triggers a random-action request and then a recording lasting actionSecond seconds per
 * action. A finished video goes either to the app's IVideoRecordListener, with this object acting
 * as the upload listener, or to VideoDetectApiModel for encoding and upload. The DetectState flags
 * and the lazily built recorderPresent are the state shared across these callbacks.
 */
package com.obvavo.sdk.android.alive.api2;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.util.Base64;

import com.obvavo.sdk.android.alive.camera.Camera1Api;
import com.obvavo.sdk.android.alive.camera.Camera1Callback;
import com.obvavo.sdk.android.alive.constants.DetectState;
import com.obvavo.sdk.android.alive.entity.SdkConfiguration;
import com.obvavo.sdk.android.alive.interfaces.AliveStarter;
import com.obvavo.sdk.android.alive.interfaces.EventListener;
import com.obvavo.sdk.android.alive.interfaces.FrameListener;
import com.obvavo.sdk.android.alive.interfaces.IAliveDetectedListener;
import com.obvavo.sdk.android.alive.interfaces.IVideoRecordListener;
import com.obvavo.sdk.android.alive.interfaces.IVideoUploadListener;
import com.obvavo.sdk.android.alive.interfaces.MediaRecorderView;
import com.obvavo.sdk.android.alive.interfaces.ProgressListener;
import com.obvavo.sdk.android.alive.manager.CallbackManager;
import com.obvavo.sdk.android.alive.manager.UserConfigManager;
import com.obvavo.sdk.android.alive.precheck.PrecheckUtil;
import com.obvavo.sdk.android.alive.present.IRecorderPresent;
import com.obvavo.sdk.android.alive.present.MediaRecorderPresent;
import com.obvavo.sdk.android.alive.present.NV21EncoderH264Present;
import com.obvavo.sdk.android.alive.utils.IdentifierUtils;
import com.obvavo.sdk.android.base.tools.LogTool;
import com.obvavo.sdk.android.base.utils.DataProcessUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the camera callback, the recorder's view and the upload listener, so camera, recorder
 * and upload results all return to this single shared instance.
 */
public class OnlineAliveDetectedApiModel implements AliveStarter, Camera1Callback, MediaRecorderView, IVideoUploadListener {
    private static volatile OnlineAliveDetectedApiModel instance;

    /**
     * Null until the first recording starts and again after releasePresent, which is why every use
     * checks it first.
     */
    private IRecorderPresent recorderPresent;

    private OnlineAliveDetectedApiModel() {
    }

    @Override
    public void start(SdkConfiguration configuration, IAliveDetectedListener listener) {
        // Both values are stored before the null check, so a null configuration still replaces
        // whatever an earlier session stored.
        UserConfigManager.getInstance().setAliveDetectedConfig(configuration);
        UserConfigManager.getInstance().setAliveDetectedListener(listener);
        if (configuration == null) {
            CallbackManager.notifyError(
                    String.valueOf(22222),
                    "SdkConfiguration is null, please create SdkConfiguration object when call OnlineAliveDetectorApi.getInstance().start() method!");
            return;
        }
        // When the precheck fails, this returns without sending any error of its own.
        if (!PrecheckUtil.check()) return;
        WeakReference<Activity> activityWeakReference = configuration.getActivityWeakReference();
        // The weak reference yields null once the Activity has been collected, and the camera
        // cannot be opened without it.
        if(activityWeakReference.get() == null) {
            CallbackManager.notifyError(
                    String.valueOf(22222),
                    "Activity is null!");
            return;
        }
        DetectState.reset();
        // The callback is registered before the camera opens, so the first preview frame already
        // reaches previewCallback.
        Camera1Api.getInstance().setCamera1Callback(this);
        Camera1Api.getInstance().openFrontFacing(activityWeakReference.get());
        CallbackManager.notifyReady();
        // The timer starts last; startTimer ignores the call if a timer is already running.
        TimeoutDetectApiModel.getInstance().startTimer();
    }

    public static OnlineAliveDetectedApiModel getInstance() {
        if (instance == null) {
            synchronized (OnlineAliveDetectedApiModel.class) {
                if (instance == null) {
                    instance = new OnlineAliveDetectedApiModel();
                }
            }
        }
        return instance;
    }

    /**
     * The length is actionSecond times the number of actions: for example 3 s with 2 actions gives
     * 6. It falls back to 6 when no configuration is stored.
     */
    private int computeRecordDuration(int actionSize) {
        SdkConfiguration configuration = UserConfigManager.getInstance().getAliveDetectedConfig();
        if (configuration != null) {
            int secondUnit = configuration.getActionSecond();
            LogTool.d("OnlineAliveDetectedApiModel", "actionSecond: " + secondUnit + ",actionSize: " + actionSize);
            return secondUnit * actionSize;
        }
        return 6;
    }

    private void startRecording(int actionSize) {
        // Does nothing while DetectState.recording is true. finishWithResult clears that flag when
        // a recording ends.
        if (!DetectState.recording.get()) {// recording false
            initRecorderPresent();
            int recordDuration = computeRecordDuration(actionSize);
            if (recorderPresent != null)
                recorderPresent.startVideoRecorder(recordDuration);
        }
    }

    /**
     * The orientation captured here travels with the frame that FaceDetectApiModel passes back
     * through onFrame.
     */
    @Override
    public void previewCallback(int orientation, byte[] yuvFrame) {
        FaceDetectApiModel.getInstance().detect(yuvFrame, new FrameListener() {
            @Override
            public void onFrame(byte[] data) {
                // encodeFrame drops frames while recorderPresent is null, so nothing is encoded
                // before recording has started.
                encodeFrame(orientation, data);
            }

            @Override
            public void onFaceReady() {
                startRecordingWhenReady();
            }
        });
    }

    private void startRecordingWhenReady() {
        // Recording waits for the server's action list; actionSize is the number of actions it
        // actually returned.
        RandomActionApiModel.getInstance().requestRandomActions(new ProgressListener() {
            @Override
            public void onProgress(int actionSize) {
                startRecording(actionSize);
            }
        });
    }

    private void encodeFrame(int orientation, byte[] yuvFrame) {
        if (recorderPresent != null)
            recorderPresent.encoderH264(orientation, yuvFrame);
    }

    public void releasePresent() {
        if (recorderPresent != null) {
            recorderPresent.remove();
            recorderPresent = null;
        }
    }

    /**
     * Returns early if a recorder already exists. Otherwise it uses the camera's preview size so
     * the encoder matches the frame dimensions.
     */
    private void initRecorderPresent() {
        if (recorderPresent != null)
            return;

        Camera.Size previewSize = Camera1Api.getInstance().getPreviewSize();
        int width = previewSize.width;
        int height = previewSize.height;
        // On Android 8.0 (API 26) and above, NV21 frames are encoded to H.264 directly; older
        // versions use the MediaRecorder-based presenter. Both receive this object as their view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            recorderPresent = new NV21EncoderH264Present(width, height, this);
        } else {
            recorderPresent = new MediaRecorderPresent(width, height, this);
        }
    }

    /**
     * The EventListener fires after the encoding attempt whether it succeeded or not, so the
     * recorded file is deleted in either case.
     */
    private void deleteFileAndReport(String filePath) {
        VideoDetectApiModel.getInstance().encodeVideoToBase64(filePath, new EventListener() {
            @Override
            public void onEvent() {
                if (recorderPresent != null)
                    recorderPresent.deleteFileOnSuccess();
            }
        });
    }

    /**
     * recording completed
     */
    @Override
    public void finishWithResult(String filePath) {
        // Both flags are cleared before the file is handed on, so a later face-ready callback can
        // start a new recording.
        DetectState.recording.set(false);
        DetectState.detecting.set(false);
        IVideoRecordListener videoRecordListener = UserConfigManager.getInstance().getIVideoRecordListener();
        // An app-provided IVideoRecordListener receives the file path plus this object, through
        // which its own upload can report back via onSuccess or onFailed. Without one, the SDK
        // encodes and uploads the file itself.
        if (videoRecordListener != null) {
            videoRecordListener.onComplete(filePath, this);
        } else {
            deleteFileAndReport(filePath);
        }
    }

    @Override
    public void recordTime(int second) {
        LogTool.d("OnlineAliveDetectedApiModel", String.format(Locale.CHINA, "\u5df2\u5f55\u5236\uff1a%d\u79d2", second));
        int actionSecond = UserConfigManager.getInstance().getAliveDetectedConfig().getActionSecond();
        // Each time the elapsed seconds reach a multiple of actionSecond, one more action counts
        // as done. For example, with actionSecond 3, seconds 3 and 6 each add one, and second 0 is
        // skipped.
        if (second != 0 && second % actionSecond == 0) {
            DetectState.completedActions.set(DetectState.completedActions.get() + 1);
            CallbackManager.notifyActionChanged(DetectState.completedActions.get());
        }
    }

    /**
     * upload file failed in {@link IVideoUploadListener#onFailed(int, String)}
     */
    @Override
    public void onFailed(int code, String msg) {
        // The upload failure code is passed on as a string.
        CallbackManager.notifyError(String.valueOf(code), msg);
    }

    /**
     * upload file success in {@link IVideoUploadListener#onSuccess(String)}
     */
    @Override
    public void onSuccess(String url) {
        LogTool.d("OnlineAliveDetectedApiModel", "onSuccess() -> url: " + url);
        // The local recording is deleted first, since only the URL is sent from here on.
        if (recorderPresent != null)
            recorderPresent.deleteFileOnSuccess();
        String uuidStr = IdentifierUtils.getUUID();
        // The first 16 characters of a fresh UUID string form the key and the rest form the IV.
        // The whole string is sent as "randoms" alongside the ciphertext.
        String key = uuidStr.substring(0, 16);
        String iv = uuidStr.substring(16);
        byte[] encrypt = DataProcessUtils.aesEncrypt(url.getBytes(), key, iv);
        String base64 = Base64.encodeToString(encrypt, Base64.DEFAULT);
        Map<String, String> map = new HashMap<>();
        map.put("base64", base64);
        map.put("randoms", uuidStr);
        JSONObject jsonObject = new JSONObject(map);
        // Uses the same upload request as the BASE64 path, with the URL ciphertext sent in place
        // of the video.
        VideoDetectApiModel.getInstance().uploadVideo("URL", jsonObject.toString());
    }
}
