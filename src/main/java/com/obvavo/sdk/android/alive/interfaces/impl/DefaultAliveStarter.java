/*
 * Supplies the shared OnlineAliveDetectedApiModel instance as the starter, so every inherited
 * start call is forwarded to that one object.
 */
package com.obvavo.sdk.android.alive.interfaces.impl;

import com.obvavo.sdk.android.alive.api2.OnlineAliveDetectedApiModel;
import com.obvavo.sdk.android.alive.interfaces.AliveStarter;
import com.obvavo.sdk.android.alive.interfaces.provider.BaseAliveStarter;

public class DefaultAliveStarter extends BaseAliveStarter {


    @Override
    protected AliveStarter getStarter() {
        return OnlineAliveDetectedApiModel.getInstance();
    }
}
