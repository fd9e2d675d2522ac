/*
 * Registers AliveInitManager by its class name, together with this SDK's package name, with
 * CLBaseManager.
 */
package com.obvavo.sdk.android.alive.manager;

import com.obvavo.sdk.android.base.CLBaseManager;

public class ModuleRegistry {

    public static void register(){
        CLBaseManager.addModuleManagerNameAndPackageName(
                "com.obvavo.sdk.android.alive.manager.AliveInitManager",
                "com.obvavo.sdk.android.alive"
        );
    }
}
