/*
 * Process-wide singleton helper for the version-1 database jm_sdk_core.db, which holds one
 * device_info table. The base class calls onCreate on every database open, and the statement uses
 * IF NOT EXISTS, so repeating it changes nothing once the table exists. Rows get an autoincrement
 * id, which the reading code filters on, and a UNIQUE tableId.
 */
package com.obvavo.sdk.android.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class CoreDbHelper extends BaseSQLiteOpenHelper {
    // 数据库名字
    private static final String DATABASE_NAME = "jm_sdk_core.db";
    /**
     * volatile together with the second null check inside the lock means only one instance is
     * built, and other threads see it fully constructed.
     */
    private static volatile CoreDbHelper instance;
    public static CoreDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CoreDbHelper.class) {
                if (instance == null) {
                    // Only the context from the first call reaches the helper; contexts passed on
                    // later calls are ignored.
                    instance = new CoreDbHelper(context);
                }
            }
        }
        return instance;
    }

    private CoreDbHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        //设备信息表
        StringBuilder deviceSQLStringBuilder = new StringBuilder();
        deviceSQLStringBuilder.append("CREATE TABLE IF NOT EXISTS ");
        deviceSQLStringBuilder.append("device_info");
        deviceSQLStringBuilder.append("(");
        deviceSQLStringBuilder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        deviceSQLStringBuilder.append("DID").append(" text,");
        deviceSQLStringBuilder.append("OAID").append(" text,");
        deviceSQLStringBuilder.append("IMEI").append(" text,");
        deviceSQLStringBuilder.append("IMSI").append(" text,");
        deviceSQLStringBuilder.append("ICCID").append(" text,");
        deviceSQLStringBuilder.append("appPlatform").append(" text,");
        deviceSQLStringBuilder.append("device").append(" text,");
        deviceSQLStringBuilder.append("deviceName").append(" text,");
        deviceSQLStringBuilder.append("phoneName").append(" text,");
        deviceSQLStringBuilder.append("osVersion").append(" text,");
        deviceSQLStringBuilder.append("romVersion").append(" text,");
        deviceSQLStringBuilder.append("deviceHight").append(" text,");
        deviceSQLStringBuilder.append("deviceWidth").append(" text,");
        deviceSQLStringBuilder.append("memorySize").append(" text,");
        // Because tableId is UNIQUE, a plain insert of an existing tableId fails;
        // SQLiteDatabase.insert reports that by returning -1 rather than by throwing.
        deviceSQLStringBuilder.append("tableId").append(" text UNIQUE");
        deviceSQLStringBuilder.append(")");
        db.execSQL(deviceSQLStringBuilder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }

}
