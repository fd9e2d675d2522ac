/*
 * Robolectric tests of the SDK's start-up: most register TestModule, call CLBaseManager.init,
 * block on TestModule.awaitInit until the SDK has run the module's init, then compare what the
 * module got with what SdkServer recorded and SpTool saved. setUp first puts the SDK singletons
 * and SdkServer back to start values, which the tests counting SdkServer.updates from zero rely
 * on. One test drives LifecycleTracker with two activities instead.
 */
package com.obvavo.sdk.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;

import com.obvavo.sdk.android.base.SdkTestSupport.TestModule;
import com.obvavo.sdk.android.base.db.CoreDbHelper;
import com.obvavo.sdk.android.base.lifecycle.FrontBackCallback;
import com.obvavo.sdk.android.base.lifecycle.LifecycleTracker;
import com.obvavo.sdk.android.base.tools.SpTool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreManagerTest {
    private Application app;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private void register() {
        // Tests expecting a module to start call this first;
        // initBeforeAnyModuleRegisteredDoesNothing leaves it out.
        CLBaseManager.addModuleManagerNameAndPackageName(TestModule.class.getName(), "com.obvavo.sdk.android.base");
    }

    @Test
    public void initDrivesModulesSavesAndReportsDeviceAndKeepsTheUpdate() throws Exception {
        register();
        CLBaseManager.init(app, "fim-app-key");

        // Fails if the module's init has not run within ten seconds; the checks below read that
        // call's values.
        assertTrue(TestModule.awaitInit());
        assertSame(app, TestModule.context);
        assertEquals("fim-app-key", TestModule.appKey);
        assertEquals(1, TestModule.failedTimes);
        assertTrue(TestModule.updateInfos.has("testmodule"));
        // The update request lists each registered module's sdkType as a JSON array inside a
        // string.
        assertEquals("[\"testmodule\"]", SdkServer.updates.get(0).getString("sdkTypes"));
        assertEquals(SdkServer.validityPeriod, SpTool.getLong(app, "validityPeriod", -1));
        assertEquals(SdkServer.reportDomain, SpTool.getString(app, "report", null));
        assertTrue(SpTool.getString(app, "pks", "").startsWith("1"));

        // The device report may be saved after the module's init, so poll up to about five seconds
        // for report_id first.
        SdkTestSupport.waitFor(() -> SpTool.getInt(app, "report_id", 0) > 0);
        // One device_info row is expected, its id being report_id and its tableId the one sent in
        // the report's data array.
        try (Cursor cursor = CoreDbHelper.getInstance(app).getReadableDatabase()
                .query("device_info", new String[]{"id", "tableId"}, null, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(cursor.getInt(0), SpTool.getInt(app, "report_id", 0));
            JSONObject report = SdkServer.reports.get(0);
            assertEquals(1, report.getInt("type"));
            assertEquals("core", report.getString("sdkType"));
            assertEquals(cursor.getString(1), new JSONArray(report.getString("data")).getJSONObject(0).getString("tableId"));
        }

    }

    @Test
    public void failedChecksAreCountedFromOneToFourAndASuccessResetsTheCount() throws Exception {
        register();
        SdkServer.updateFails = true;
        // Each failed check adds one and the count wraps after 4: a fresh start is 1, so four
        // failing inits give 2, 3, 4, 1.
        int[] expected = {2, 3, 4, 1};
        for (int failed : expected) {
            CLBaseManager.init(app, "fim-app-key");
            assertTrue(TestModule.awaitInit());
            assertEquals(failed, TestModule.failedTimes);
            assertEquals(failed, SpTool.getInt(app, "failedTimes", -1));
        }
        // an app key that the server refuses counts as a failure too (code other than "000000")
        SdkServer.updateFails = false;
        // From 1 after the wrap the refused key makes 2, and a failed check leaves
        // lastInitTimestamp at 0.
        CLBaseManager.init(app, "other-key");
        assertTrue(TestModule.awaitInit());
        assertEquals(2, TestModule.failedTimes);
        assertEquals(0L, SpTool.getLong(app, "lastInitTimestamp", 0L));
        assertFalse(SpTool.getString(app, "pks", "").startsWith("1"));

        // One successful check puts the count back to 1 in preferences and for the module.
        CLBaseManager.init(app, "fim-app-key");
        assertTrue(TestModule.awaitInit());
        assertEquals(1, SpTool.getInt(app, "failedTimes", -1));
        assertEquals(1, TestModule.failedTimes);
    }

    @Test
    public void aSecondInitChecksAgainOnlyOnceTheValidityPeriodHasPassed() throws Exception {
        register();
        SdkServer.validityPeriod = 1000;
        CLBaseManager.init(app, "fim-app-key");
        assertTrue(TestModule.awaitInit());

        // Inside the 1000 ms period init sends no request yet still starts the module, with the
        // saved count 1 and null update infos.
        CLBaseManager.init(app, "fim-app-key");
        assertTrue(TestModule.awaitInit());
        assertEquals(1, SdkServer.updates.size());
        assertEquals(1, TestModule.failedTimes);
        assertNull(TestModule.updateInfos);

        // Waiting out the whole period makes the next init due again.
        Thread.sleep(1000);
        CLBaseManager.init(app, "fim-app-key");
        assertTrue(TestModule.awaitInit());
        assertEquals(2, SdkServer.updates.size());
        assertTrue(TestModule.updateInfos.has("testmodule"));
    }

    @Test
    public void afterARebootTheCheckIsDueByTheTimeSinceTheLastOne() throws Exception {
        register();
        // the last check two hours ago, before the device restarted (its uptime starts again)
        SpTool.putLong(app, "lastInitTimestamp", System.currentTimeMillis() - 2 * 60 * 60 * 1000L);
        // Two hours exceeds the one-hour period reset sets, so one request is expected.
        CLBaseManager.init(app, "fim-app-key");
        assertTrue(TestModule.awaitInit());
        assertEquals(1, SdkServer.updates.size());
    }

    @Test
    public void twoVisibleScreensGoingToTheBackgroundGiveOneOnBack() {
        List<String> heard = new ArrayList<>();
        // Registered before any activity is built, so the tracker sees every start and stop below.
        LifecycleTracker.registerActivityLifecycleCallbacks(app);
        LifecycleTracker.addFrontBackTracker(new FrontBackCallback() {
            @Override
            public void onFront() {
                heard.add("front");
            }

            @Override
            public void onBack() {
                heard.add("back");
            }
        });
        // a translucent screen over another: both stay visible, both stop when the app goes
        ActivityController<Activity> below = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> top = Robolectric.buildActivity(Activity.class).setup();
        // Both screens stay started until top stops, and only below.stop() leaves none started;
        // across both stops one onBack is expected.
        below.pause();
        top.pause().stop();
        below.stop();
        assertEquals(1, Collections.frequency(heard, "back"));
    }

    @Test
    public void initBeforeAnyModuleRegisteredDoesNothing() throws Exception {
        CLBaseManager.init(app, "fim-app-key");
        // No latch to await here, so a fixed 500 ms sleep lets background work show; -1 means
        // validityPeriod was never saved.
        Thread.sleep(500);
        assertEquals(0, SdkServer.updates.size());
        assertEquals(0, SdkServer.reports.size());
        assertEquals(-1L, SpTool.getLong(app, "validityPeriod", -1));
    }
}
