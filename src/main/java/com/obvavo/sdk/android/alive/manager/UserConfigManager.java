/*
 * Process-wide store for the active SdkConfiguration and the host's listeners, which
 * CallbackManager and others read at the moment they need them. Callers must set the configuration
 * and listeners before reading them, since every field starts null. getAliveDetectorBean derives a
 * fresh bean from the stored configuration on each call, so edits to a returned bean never flow
 * back into the configuration.
 */
package com.obvavo.sdk.android.alive.manager;

import com.obvavo.sdk.android.alive.entity.AliveDetectorBean;
import com.obvavo.sdk.android.alive.entity.SdkConfiguration;
import com.obvavo.sdk.android.alive.interfaces.IAliveDetectedListener;
import com.obvavo.sdk.android.alive.interfaces.IVideoRecordListener;
import com.obvavo.sdk.android.alive.interfaces.VideoPathListener;
import com.obvavo.sdk.android.alive.interfaces.converter.AliveDetectorBeanConverter;

public class UserConfigManager {
    private IAliveDetectedListener aliveDetectedListener;
    private IVideoRecordListener iVideoRecordListener;
    private VideoPathListener videoPathListener;
    private SdkConfiguration aliveDetectedConfig;
    /**
     * volatile is required by the double-checked locking below, so no thread can see a reference
     * to a partly constructed instance.
     */
    private volatile static UserConfigManager instance;

    private UserConfigManager() {
    }

    /**
     * The lock is taken only while instance is null. The second check inside it stops two racing
     * threads from each creating an instance.
     */
    public static UserConfigManager getInstance() {
        if (instance == null) {
            synchronized (UserConfigManager.class) {
                if (instance == null) instance = new UserConfigManager();
            }
        }
        return instance;
    }

    public SdkConfiguration getAliveDetectedConfig() {
        return aliveDetectedConfig;
    }

    public IAliveDetectedListener getAliveDetectedListener() {
        return aliveDetectedListener;
    }

    /**
     * If no configuration has been set, the converter receives null and the bean comes back with
     * its own defaults.
     */
    public AliveDetectorBean getAliveDetectorBean() {
        AliveDetectorBeanConverter converter = new AliveDetectorBeanConverter();
        return converter.convert(aliveDetectedConfig);
    }

    public IVideoRecordListener getIVideoRecordListener() {
        return iVideoRecordListener;
    }

    public VideoPathListener getVideoPathListener() {
        return videoPathListener;
    }

    /**
     * Clears only the detection listener. The video listeners and the configuration stay set until
     * they are overwritten, and callbacks already posted by CallbackManager still run.
     */
    public void release() {
        aliveDetectedListener = null;
    }

    public void setAliveDetectedConfig(SdkConfiguration aliveDetectedConfig) {
        this.aliveDetectedConfig = aliveDetectedConfig;
    }

    public void setAliveDetectedListener(IAliveDetectedListener aliveDetectedListener) {
        this.aliveDetectedListener = aliveDetectedListener;
    }

    public void setIVideoRecordListener(IVideoRecordListener iVideoRecordListener) {
        this.iVideoRecordListener = iVideoRecordListener;
    }

    public void setVideoPathListener(VideoPathListener videoPathListener) {
        this.videoPathListener = videoPathListener;
    }
}
