/*
 * Forwards start to whatever AliveStarter the subclass returns. getStarter is called again on
 * every start, and the configuration and listener pass through unchanged.
 */
package com.obvavo.sdk.android.alive.interfaces.provider;

import com.obvavo.sdk.android.alive.entity.SdkConfiguration;
import com.obvavo.sdk.android.alive.interfaces.AliveStarter;
import com.obvavo.sdk.android.alive.interfaces.IAliveDetectedListener;

public abstract class BaseAliveStarter {

    protected abstract AliveStarter getStarter();

    public void start(SdkConfiguration configuration, IAliveDetectedListener listener) {
        getStarter().start(configuration, listener);
    }
}
