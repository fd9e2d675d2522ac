/*
 * Content-provider supplier bound to a fixed authority and the path "IdentifierId/OAID".
 */
package com.obvavo.sdk.android.base.oaid;

public class VivoIdProvider extends ContentProviderIdSupplier {
    public VivoIdProvider() {
        super("com.vivo.vms.IdProvider", "IdentifierId/OAID");
    }
}
