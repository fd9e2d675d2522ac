package com.obvavo.sdk.android.alive.interfaces;

import com.obvavo.sdk.android.alive.entity.SdkConfiguration;

/**
 * Contract for launching a detection run with a configuration and a result listener.
 */
public interface AliveStarter {

    void start(SdkConfiguration sdkConfiguration, IAliveDetectedListener listener);
}
