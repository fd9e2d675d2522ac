/*
 * Static relay from the detection pipeline to the host's IAliveDetectedListener. Each notify
 * method looks up the current listener in UserConfigManager at call time and, if one is set, posts
 * the matching callback to MainHandler instead of calling it directly. Some notifications first
 * act on shared state whether or not a listener exists: error, overtime and start-detect stop the
 * Camera1Api preview, and face-ready stops the TimeoutDetectApiModel timer. A listener released
 * after an event was posted still receives that queued call, because the lambda holds its own
 * reference.
 */
package com.obvavo.sdk.android.alive.manager;

import com.obvavo.sdk.android.alive.api2.TimeoutDetectApiModel;
import com.obvavo.sdk.android.alive.camera.Camera1Api;
import com.obvavo.sdk.android.alive.entity.OnlineAliveBean;
import com.obvavo.sdk.android.alive.interfaces.IAliveDetectedListener;
import com.obvavo.sdk.android.base.async.MainHandler;
import com.obvavo.sdk.android.base.tools.LogTool;

import java.util.List;

public class CallbackManager {
    public static void notifyDetectComplete() {
        // The listener is read into a final local so the posted callback uses it even if
        // UserConfigManager.release() clears the field before the callback runs.
        final IAliveDetectedListener aliveDetectedListener = UserConfigManager.getInstance().getAliveDetectedListener();
        if (aliveDetectedListener != null) {
            MainHandler.post(aliveDetectedListener::onDetectComplete);
        }
    }

    public static void notifyActionChanged(int order) {
        final IAliveDetectedListener aliveDetectedListener = UserConfigManager.getInstance().getAliveDetectedListener();
        if (aliveDetectedListener != null) {
            // order is captured by value when posting, so the listener receives the value passed
            // here.
            MainHandler.post(() -> aliveDetectedListener.onActionChanged(order));
        }
    }

    public static void notifyStateTip(String s) {
        final IAliveDetectedListener aliveDetectedListener = UserConfigManager.getInstance().getAliveDetectedListener();
        if (aliveDetectedListener != null) {
            MainHandler.post(() -> aliveDetectedListener.onStateTipChanged(s));
        }
    }

    public static void notifyError(String errCode, String errMsg) {
        // The error is logged even when no listener is registered to receive it.
        LogTool.e("CallbackManager", "errCode: " + errCode + ",errMsg: " + errMsg);
        // The preview is stopped synchronously, before the callback is queued, so it is already
        // stopped by the time the listener runs.
        Camera1Api.getInstance().stopPreview();
        final IAliveDetectedListener aliveDetectedListener = UserConfigManager.getInstance().getAliveDetectedListener();
        if (aliveDetectedListener != null) {
            MainHandler.post(() -> aliveDetectedListener.onError(errCode, errMsg));
        }
    }

    public static void notifyReceivedActions(List<OnlineAliveBean> beans) {
        final IAliveDetectedListener aliveDetectedListener = UserConfigManager.getInstance().getAliveDetectedListener();
        if (aliveDetectedListener != null) {
            // The list is posted by reference, not copied, so changes the caller makes before the
            // callback runs are visible to the listener.
            MainHandler.post(() -> aliveDetectedListener.onReceivedActions(beans));
        }
    }

    public static void notifyFaceStateChanged(boolean hasFace) {
        final IAliveDetectedListener aliveDetectedListener = UserConfigManager.getInstance().getAliveDetectedListener();
        if (aliveDetectedListener != null) {
            MainHandler.post(() -> aliveDetectedListener.onFaceStateChanged(hasFace));
        }
    }

    public static void notifyFaceReady() {
        // The timeout timer is stopped first and unconditionally, even when no listener is set.
        TimeoutDetectApiModel.getInstance().stopTimer();
        final IAliveDetectedListener aliveDetectedListener = UserConfigManager.getInstance().getAliveDetectedListener();
        if (aliveDetectedListener != null) {
            MainHandler.post(aliveDetectedListener::onFaceReady);
        }
    }

    public static void notifyOverTime() {
        // As with errors, a timeout stops the camera preview before the listener is queued.
        Camera1Api.getInstance().stopPreview();
        final IAliveDetectedListener aliveDetectedListener = UserConfigManager.getInstance().getAliveDetectedListener();
        if (aliveDetectedListener != null) {
            MainHandler.post(aliveDetectedListener::onOverTime);
        }
    }

    public static void notifyReady() {
        final IAliveDetectedListener aliveDetectedListener = UserConfigManager.getInstance().getAliveDetectedListener();
        if (aliveDetectedListener != null) {
            MainHandler.post(aliveDetectedListener::onReady);
        }
    }

    public static void notifyStartDetect() {
        // Start-detect also stops the preview before notifying the listener.
        Camera1Api.getInstance().stopPreview();
        final IAliveDetectedListener aliveDetectedListener = UserConfigManager.getInstance().getAliveDetectedListener();
        if (aliveDetectedListener != null) {
            MainHandler.post(aliveDetectedListener::onStartDetect);
        }
    }
}
