package com.android.id.impl;

import android.content.Context;

/**
 * The system's identifier provider on the phones whose makers the SDK reads by reflection
 * (Xiaomi, Redmi, Black Shark); it answers what a test sets, null while the phone has none.
 */
public class IdProviderImpl {
    public static volatile String oaid;

    public String getOAID(Context context) {
        return oaid;
    }
}
