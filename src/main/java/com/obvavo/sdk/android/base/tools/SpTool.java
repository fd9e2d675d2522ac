/*
 * Reads and writes string, int and long values in one private SharedPreferences file named by
 * NAME, so every caller with any Context of the app sees the same store. Each call looks the file
 * up again through sp. Writes use apply, which updates the in-memory copy at once, saves to disk
 * in the background and reports no failure.
 */
package com.obvavo.sdk.android.base.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's shared preferences (one file for the whole SDK).
 */
public class SpTool {

    private static final String NAME = "obvavo_sdk_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }
}
