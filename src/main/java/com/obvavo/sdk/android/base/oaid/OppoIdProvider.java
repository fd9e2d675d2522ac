package com.obvavo.sdk.android.base.oaid;

/**
 * Asks the vendor's open id service over a binder (OuidProvider's path).
 */
public class OppoIdProvider extends OuidProvider {

    public OppoIdProvider() {
        super("com.heytap.openid", "com.heytap.openid.IdentifyService", "action.com.heytap.openid.OPEN_ID_SERVICE",
                "com.heytap.openid.IOpenID");
    }
}
