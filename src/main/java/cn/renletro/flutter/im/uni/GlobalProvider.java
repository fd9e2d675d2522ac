/*
 * Stores string pairs in a private SharedPreferences file behind a content provider, so code in
 * any process of the app reads and writes one copy. save and getString go through
 * ContentResolver.call, and call does the work in the provider's process. The row-based operations
 * are not used and answer null or 0.
 */
package cn.renletro.flutter.im.uni;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Key/value store shared by the uni-app side and MainActivity, which may run in different
 * processes: both go through this provider.
 */
public class GlobalProvider extends ContentProvider {

    /**
     * The authority is the package name plus .global, and the provider has to be declared under
     * it.
     */
    private static Uri uri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".global");
    }

    public static void save(Context context, String key, String value) {
        Bundle extras = new Bundle();
        extras.putString("value", value);
        context.getContentResolver().call(uri(context), "save", key, extras);
    }

    public static String getString(Context context, String key) {
        Bundle result = context.getContentResolver().call(uri(context), "get", key, null);
        // A null Bundle from the resolver reads as a missing value.
        return result == null ? null : result.getString("value");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        SharedPreferences sp = getContext().getSharedPreferences("global_provider", Context.MODE_PRIVATE);
        if ("save".equals(method)) {
            // commit writes before returning, so a getString right after a save sees the value.
            sp.edit().putString(arg, extras.getString("value")).commit();
            return null;
        }
        // Any method name other than save is handled as a read; an unknown key gives a Bundle
        // holding null.
        Bundle result = new Bundle();
        result.putString("value", sp.getString(arg, null));
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
