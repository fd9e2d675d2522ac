/*
 * Content-provider supplier with a fixed authority and an empty path, so its query URI ends in
 * "/".
 */
package com.obvavo.sdk.android.base.oaid;

public class MeizuIdProvider extends ContentProviderIdSupplier {

    public MeizuIdProvider() {
        super("com.meizu.flyme.openidsdk", "");
    }

}
