/*
 * Hands out a new DefaultAliveStarter on each call, typed as the abstract BaseAliveStarter.
 */
package com.obvavo.sdk.android.alive.interfaces.factory;

import com.obvavo.sdk.android.alive.interfaces.impl.DefaultAliveStarter;
import com.obvavo.sdk.android.alive.interfaces.provider.BaseAliveStarter;

public class AliveStarterFactory {

    public static BaseAliveStarter create() {
        return new DefaultAliveStarter();
    }
}
