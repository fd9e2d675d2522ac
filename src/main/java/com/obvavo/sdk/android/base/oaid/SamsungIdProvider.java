package com.obvavo.sdk.android.base.oaid;

/**
 * Asks the vendor's device id service over a binder (OuidProvider's path).
 */
public class SamsungIdProvider extends OuidProvider {

    public SamsungIdProvider() {
        super("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService", "",
                "com.samsung.android.deviceidservice.IDeviceIdService");
    }
}
