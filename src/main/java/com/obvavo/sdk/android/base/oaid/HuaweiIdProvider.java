package com.obvavo.sdk.android.base.oaid;

/**
 * Asks the vendor's open device id service over a binder (OuidProvider's path).
 */
public class HuaweiIdProvider extends OuidProvider {

    public HuaweiIdProvider() {
        super("com.huawei.hwid", "", "com.uodis.opendevice.OPENIDS_SERVICE",
                "com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
    }
}
