/*
 * Steps each identifier source offers: OaidHelper checks support, then calls init, then reads the
 * identifier, in that order.
 */
package com.obvavo.sdk.android.base.oaid;

import android.content.Context;

public interface IdSupplier {
    boolean isSupported(Context context);

    boolean init(Context context);

    String getOaid(Context context);

}
