/*
 * Helpers shared by SdkCoreManagerTest: reset returns static state to start values, waitFor polls
 * for effects no latch signals, and TestModule keeps in volatile statics what the SDK hands a
 * module, counting down in init the latch that awaitInit waits on.
 */
package com.obvavo.sdk.android.base;

import android.content.Context;

import com.obvavo.sdk.android.base.constant.UploadPathConfig;
import com.obvavo.sdk.android.base.db.CoreDbHelper;
import com.obvavo.sdk.android.base.listener.BaseInterface;
import com.obvavo.sdk.android.base.manager.DeviceReporter;
import com.obvavo.sdk.android.base.manager.FullReportTool;
import com.obvavo.sdk.android.base.manager.SdkCoreManager;
import com.obvavo.sdk.android.base.manager.UpdateManager;
import com.obvavo.sdk.android.base.oaid.ContentProviderIdSupplier;
import com.obvavo.sdk.android.base.oaid.OaidHelper;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** Puts the SDK's singletons and the stand-in server back to a fresh start for each test. */
final class SdkTestSupport {

    static void reset() {
        UploadPathConfig.moduleManagerNames.clear();
        UploadPathConfig.modulePackageNames.clear();
        for (Class<?> type : new Class<?>[]{SdkCoreManager.class, UpdateManager.class, FullReportTool.class,
                DeviceReporter.class, CoreDbHelper.class, OaidHelper.class}) {
            // ReflectionHelpers throws if a listed class lacks a static field named instance, so
            // renaming that field breaks every test.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.setStaticField(ContentProviderIdSupplier.class, "cachedValue", null);
        SdkServer.start();
        SdkServer.appKey = "fim-app-key";
        SdkServer.updateFails = false;
        // One hour, half of the two hours by which the reboot test backdates its last check.
        SdkServer.validityPeriod = 60 * 60 * 1000L;
        SdkServer.updates.clear();
        SdkServer.reports.clear();
        TestModule.reset();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up quietly after 100 tries of 50 ms, about five seconds, so callers assert the
        // condition afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    /** A module as the SDK drives it: package-private, private constructor. */
    static class TestModule implements BaseInterface {
        /**
         * Volatile because the SDK may call the module on a thread other than the test's.
         */
        static volatile String appKey;
        static volatile Context context;
        static volatile int failedTimes;
        static volatile JSONObject updateInfos;
        static volatile CountDownLatch initialised;

        private TestModule() {
        }

        static void reset() {
            appKey = null;
            context = null;
            updateInfos = null;
            failedTimes = 0;
            initialised = new CountDownLatch(1);
        }

        static boolean awaitInit() throws InterruptedException {
            boolean done = initialised.await(10, TimeUnit.SECONDS);
            // A new latch each time, so the next awaitInit waits for the next init instead of
            // passing a spent one.
            initialised = new CountDownLatch(1);
            return done;
        }

        @Override
        public void setContext(Context context, String appKey) {
            TestModule.context = context;
            TestModule.appKey = appKey;
        }

        @Override
        public void init(int failedTimes, JSONObject updateInfos) {
            // Arguments are stored before the countdown, so a test woken by awaitInit reads this
            // call's values.
            TestModule.failedTimes = failedTimes;
            TestModule.updateInfos = updateInfos;
            initialised.countDown();
        }

        @Override
        public String getSdkType() {
            return "testmodule";
        }
    }
}
