package com.obvavo.sdk.android.base.oaid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Reads the identifier from the "value" column of a content provider. cachedValue is static,
 * shared by every subclass instance; providerAvailable and checked are per instance.
 */
public class ContentProviderIdSupplier implements IdSupplier {

    protected boolean providerAvailable;
    private static String cachedValue;
    private String authority;
    private String path;
    private String[] selectionArgs;
    protected boolean checked = false;

    public ContentProviderIdSupplier(String authority, String path) {
        this.authority = authority;
        this.path = path;
    }

    @Override
    public boolean isSupported(Context context) {
        // A cached false is returned too, so a provider installed later is not seen by this
        // instance.
        if (checked) {
            return providerAvailable;
        }
        // A null context returns false without marking the check done, so a later call with a
        // context still checks.
        if (context == null) {
            return false;
        }
        try {
            PackageManager manager = context.getPackageManager();

            if (manager == null || manager.resolveContentProvider(authority, 0) == null) {
                providerAvailable = false;
            } else {
                providerAvailable = true;
            }

        } catch (Throwable e) {
            providerAvailable = false;
        }

        checked = true;
        return providerAvailable;
    }

    @Override
    public boolean init(Context context) {
        return true;
    }

    @Override
    public String getOaid(Context context) {
        // Queries only while no non-empty value is cached. Once one is found, every instance of
        // every subclass returns it without querying, whatever its authority.
        if (TextUtils.isEmpty(cachedValue)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(Uri.parse("content://" + authority + "/" + path), null, null, selectionArgs, null);
                if (cursor != null) {
                    // The result of moveToFirst is not checked. On an empty cursor, or with no
                    // "value" column, getString throws, and the catch turns that into null.
                    cursor.moveToFirst();
                    cachedValue = cursor.getString(cursor.getColumnIndex("value"));
                }
            } catch (Throwable e) {
                // Any failure, including a null context, leaves null, so the next call queries
                // again.
                cachedValue = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return cachedValue;
    }
}
