/*
 * Checks DeviceInfoOperate against the CoreDbHelper database, with shared state reset before each
 * test.
 */
package com.obvavo.sdk.android.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.obvavo.sdk.android.base.db.CoreDbHelper;
import com.obvavo.sdk.android.base.db.DeviceInfoOperate;
import com.obvavo.sdk.android.base.tools.SpTool;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoOperateTest {
    private Application app;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void unreportedRowsComeInTableIdOrderAndTheHighestIdIsTheOneToStartAfter() {
        SQLiteDatabase db = CoreDbHelper.getInstance(app).getWritableDatabase();
        for (String tableId : new String[]{"c1", "a2", "b3"}) {
            ContentValues values = new ContentValues();
            values.put("device", "device-" + tableId);
            values.put("tableId", tableId);
            db.insert("device_info", null, values);
        }
        DeviceInfoOperate operate = new DeviceInfoOperate(app);

        JSONArray rows = operate.getDeviceInfo(app);
        assertEquals(3, rows.length());
        assertEquals("a2", rows.optJSONObject(0).optString("tableId"));
        assertEquals(3, operate.getId());

        SpTool.putInt(app, "report_id", 1);
        rows = operate.getDeviceInfo(app);
        assertEquals(2, rows.length());
        SpTool.putInt(app, "report_id", operate.getId());
        assertEquals(0, operate.getDeviceInfo(app).length());
    }

    @Test
    public void aSaveLeavesTheSharedDatabaseOpenForItsOtherUsers() {
        // The connection is opened before the save and used after it, so the count fails if the
        // save closes the shared database.
        SQLiteDatabase db = CoreDbHelper.getInstance(app).getWritableDatabase();
        new DeviceInfoOperate(app).saveDeviceInfo(app);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "device_info"));
    }
}
