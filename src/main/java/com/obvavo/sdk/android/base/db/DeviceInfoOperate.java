/*
 * Gathers device identifiers and hardware details into a cached ReportDeviceBean, stores them as a
 * device_info row unless a row with the same hash key exists, and reads rows back as a JSON array.
 * buildDeviceBean fills the cache once per instance. saveDeviceInfo builds the bean and checks
 * tableId before inserting. getDeviceInfo returns rows whose id is above the stored report_id
 * setting, and it records the highest id it saw. Each database method opens and closes its own
 * reference to the helper's shared database.
 */
package com.obvavo.sdk.android.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvavo.sdk.android.base.device.ReportDeviceBean;
import com.obvavo.sdk.android.base.tools.LogTool;
import com.obvavo.sdk.android.base.tools.SpTool;
import com.obvavo.sdk.android.base.utils.CommonUtils;
import com.obvavo.sdk.android.base.utils.DataProcessUtils;
import com.obvavo.sdk.android.base.utils.DeviceUtils;
import com.obvavo.sdk.android.base.utils.NetworkUtils;
import com.obvavo.sdk.android.base.utils.RomUtils;
import com.obvavo.sdk.android.base.utils.SimUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfoOperate {

    /**
     * Comes from the CoreDbHelper singleton, so every instance works on the same database.
     */
    private CoreDbHelper mDeviceSQLiteOpenHelper;
    /**
     * Highest id of the rows read by getDeviceInfo; stays 0 until a row has been read.
     */
    private int id;

    public DeviceInfoOperate(Context context) {
        mDeviceSQLiteOpenHelper = CoreDbHelper.getInstance(context);
    }

    /**
     * Set by the first buildDeviceBean call and never cleared, so device values that change later
     * are not picked up by this instance.
     */
    private ReportDeviceBean mReportDeviceBean;

    /**
     * Synchronized on this instance, so concurrent first calls build the bean only once; every
     * later call returns that same object.
     */
    public synchronized ReportDeviceBean buildDeviceBean(Context context) {
        if (mReportDeviceBean != null) {
            LogTool.d("DeviceInfoOperate 使用缓存", mReportDeviceBean.toString());
            return mReportDeviceBean;
        } else {
            ReportDeviceBean reportDeviceBean = new ReportDeviceBean();
            reportDeviceBean.did = CommonUtils.getDid(context);
            reportDeviceBean.oaid = CommonUtils.getOaid(context);
            reportDeviceBean.imei = DeviceUtils.getImei(context);
            reportDeviceBean.imsi = SimUtils.getImsi(context);
            reportDeviceBean.iccid = SimUtils.getIccid(context);
            reportDeviceBean.mac = NetworkUtils.getMac(context);
            // Fixed platform code; it also goes into the hash below.
            reportDeviceBean.appPlatform = "2";
            reportDeviceBean.device = DeviceUtils.getDevice();
            reportDeviceBean.deviceName = DeviceUtils.getDeviceName();
            reportDeviceBean.phoneName = DeviceUtils.getPhoneName();
            reportDeviceBean.osVersion = DeviceUtils.getOsVersion();
            reportDeviceBean.romVersion = RomUtils.getRomVersion();
            reportDeviceBean.deviceHeight = DeviceUtils.getDeviceHeight(context);
            reportDeviceBean.deviceWidth = DeviceUtils.getDeviceWidth(context);
            reportDeviceBean.memorySize = DeviceUtils.getMemorySize(context);
            // tableId is the MD5 of the fields joined in this order, and a null field joins as the
            // text "null". Two beans with identical values therefore get the same key, and
            // saveDeviceInfo stores only the first of them.
            reportDeviceBean.tableId = DataProcessUtils.md5(reportDeviceBean.did +
                    reportDeviceBean.oaid + reportDeviceBean.imei + reportDeviceBean.imsi + reportDeviceBean.iccid +
                    reportDeviceBean.mac + reportDeviceBean.appPlatform + reportDeviceBean.device + reportDeviceBean.deviceName +
                    reportDeviceBean.phoneName + reportDeviceBean.osVersion + reportDeviceBean.romVersion + reportDeviceBean.romVersion +
                    reportDeviceBean.deviceHeight + reportDeviceBean.deviceWidth + reportDeviceBean.memorySize);
            mReportDeviceBean = reportDeviceBean;
            LogTool.d("DeviceInfoOperate 使用新创建", reportDeviceBean.toString());
            return reportDeviceBean;
        }
    }

    /**
     * 保存数据
     */
    public void saveDeviceInfo(Context context) {
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;//数据库对象
        try {
            ReportDeviceBean deviceBean = buildDeviceBean(context);
            if (deviceBean != null) {
                sqLiteDatabase = openDatabase();
                ContentValues values = new ContentValues();
                values.put("DID", deviceBean.did);
                values.put("OAID", deviceBean.oaid);
                values.put("IMEI", deviceBean.imei);
                values.put("IMSI", deviceBean.imsi);
                values.put("ICCID", deviceBean.iccid);
                values.put("appPlatform", deviceBean.appPlatform);
                values.put("device", deviceBean.device);
                values.put("deviceName", deviceBean.deviceName);
                values.put("phoneName", deviceBean.phoneName);
                values.put("osVersion", deviceBean.osVersion);
                values.put("romVersion", deviceBean.romVersion);
                values.put("deviceHight", deviceBean.deviceHeight);
                values.put("deviceWidth", deviceBean.deviceWidth);
                values.put("memorySize", deviceBean.memorySize);
                values.put("tableId", deviceBean.tableId);
                // Only tableId is fetched because only the number of matching rows matters here.
                cursor = sqLiteDatabase.query("device_info", new String[]{"tableId"}, "tableId = ?", new String[]{deviceBean.tableId}, null, null, null, null);
                if (cursor.getCount() == 0) {//没有重复数据，执行插入操作
                    sqLiteDatabase.insert("device_info", null, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Gets null if the failure came before openDatabase returned; closeDatabase ignores
            // null.
            closeDatabase(sqLiteDatabase);
        }
    }

    /**
     * 查询数据
     */
    public JSONArray getDeviceInfo(Context context) {
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;//数据库对象
        try {
            sqLiteDatabase = openDatabase();
            // Selects rows whose id is above the saved report_id; when that setting is absent the
            // default 0 selects every row. Rows are ordered by tableId, not by id.
            cursor = sqLiteDatabase.query("device_info", null, "id > ?", new String[]{String.valueOf(SpTool.getInt(context, "report_id", 0))}, null, null, "tableId ASC", null);
            JSONArray deviceArray = new JSONArray();
            while (cursor.moveToNext()) {
                JSONObject deviceObject = new JSONObject();
                deviceObject.put("DID", cursor.getString(cursor.getColumnIndex("DID")));
                deviceObject.put("OAID", cursor.getString(cursor.getColumnIndex("OAID")));
                deviceObject.put("IMEI", cursor.getString(cursor.getColumnIndex("IMEI")));
                deviceObject.put("IMSI", cursor.getString(cursor.getColumnIndex("IMSI")));
                deviceObject.put("ICCID", cursor.getString(cursor.getColumnIndex("ICCID")));
                deviceObject.put("appPlatform", cursor.getString(cursor.getColumnIndex("appPlatform")));
                deviceObject.put("device", cursor.getString(cursor.getColumnIndex("device")));
                deviceObject.put("deviceName", cursor.getString(cursor.getColumnIndex("deviceName")));
                deviceObject.put("phoneName", cursor.getString(cursor.getColumnIndex("phoneName")));
                deviceObject.put("osVersion", cursor.getString(cursor.getColumnIndex("osVersion")));
                deviceObject.put("romVersion", cursor.getString(cursor.getColumnIndex("romVersion")));
                deviceObject.put("deviceHight", cursor.getString(cursor.getColumnIndex("deviceHight")));
                deviceObject.put("deviceWidth", cursor.getString(cursor.getColumnIndex("deviceWidth")));
                deviceObject.put("memorySize", cursor.getString(cursor.getColumnIndex("memorySize")));
                deviceObject.put("tableId", cursor.getString(cursor.getColumnIndex("tableId")));
                // Rows are in tableId order, so this keeps the highest id read, which the next
                // query starts after.
                id = Math.max(id, cursor.getInt(cursor.getColumnIndex("id")));
                deviceArray.put(deviceObject);
            }
            // With no matching rows this is an empty array, not null.
            return deviceArray;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            closeDatabase(sqLiteDatabase);
        }
        // Reached only when the try block threw, because on success it returns the array itself.
        return null;
    }

    /**
     * Only meaningful after getDeviceInfo; the highest id read so far on this instance.
     */
    public int getId() {
        return id;
    }

    /**
     * 打开数据库: takes a reference on the helper's shared database, which closeDatabase gives back,
     * so a close leaves it open for the other users.
     */
    private synchronized SQLiteDatabase openDatabase() {
        // This also reruns the helper's onCreate (see BaseSQLiteOpenHelper), so every open
        // executes the CREATE TABLE IF NOT EXISTS statement.
        SQLiteDatabase db = mDeviceSQLiteOpenHelper.getWritableDatabase();
        db.acquireReference();
        return db;
    }

    /**
     * 关闭数据库
     *
     * @param db 数据库对象
     */
    private synchronized void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            try {
                // Exceptions are printed and dropped, so the callers' finally blocks still finish.
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
