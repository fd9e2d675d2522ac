/*
 * Checks how OaidHelper finds the device's OAID and keeps it in preferences and in a file. setUp
 * sets Build.MANUFACTURER to a maker that has a supplier and resets shared state. maker() switches
 * to another maker and clears the cached helper, so the next getInstance picks a supplier for that
 * maker.
 */
package com.obvavo.sdk.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;

import com.obvavo.sdk.android.base.oaid.IdSupplierFactory;
import com.obvavo.sdk.android.base.oaid.OaidHelper;
import com.obvavo.sdk.android.base.tools.SpTool;
import com.obvavo.sdk.android.base.utils.FileStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OaidHelperTest {
    private Application app;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "vivo");
        SdkTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private void installVendorService(String value) {
        fimhost.BaseCommands.vendorOaid(app, value);
    }

    /**
     * cacheOaid works in the background, so this polls until both stores are filled. It returns
     * the preference value, which carries the o_ prefix.
     */
    private String cacheOaid() throws InterruptedException {
        OaidHelper.getInstance().cacheOaid(app);
        // the preferences are written first, then the file
        SdkTestSupport.waitFor(() -> FileStore.read(app, "/cl_o/", "o_") != null && SpTool.getString(app, "deviceOaid", null) != null);
        return SpTool.getString(app, "deviceOaid", null);
    }

    @Test
    public void withoutAVendorServiceThereIsNoOaidAndNothingIsKept() throws Exception {
        assertNull(OaidHelper.getInstance().getOaid(app));
        OaidHelper.getInstance().cacheOaid(app);
        // Gives the background work time to write something if it were going to. Both stores must
        // still be empty after the wait.
        Thread.sleep(300);
        assertNull(SpTool.getString(app, "deviceOaid", null));
        assertNull(FileStore.read(app, "/cl_o/", "o_"));

        // a maker without a supplier gets none, whatever was asked for before
        assertEquals("VivoIdProvider", IdSupplierFactory.create("VIVO").getClass().getSimpleName());
        assertNull(IdSupplierFactory.create("ROBOLECTRIC"));
    }

    @Test
    public void theVendorsAnswerIsReadAndKeptInPreferencesAndFile() throws Exception {
        installVendorService("A1B2-C3");
        // getOaid returns the vendor value unchanged, while both stores hold it behind the o_
        // prefix.
        assertEquals("A1B2-C3", OaidHelper.getInstance().getOaid(app));
        assertEquals("o_A1B2-C3", cacheOaid());
        assertEquals("o_A1B2-C3", FileStore.read(app, "/cl_o/", "o_"));
    }

    @Test
    public void theKeptFileWinsOverPreferencesAndTheVendor() throws Exception {
        installVendorService("NEW-ID");
        new File(app.getFilesDir(), "/cl_o/").mkdirs();
        // A file named o_FILE-ID in /cl_o/ is taken over the vendor's NEW-ID. The preference
        // receives the file name, and getOaid returns it without the prefix.
        new File(app.getFilesDir(), "/cl_o/o_FILE-ID").createNewFile();
        assertEquals("o_FILE-ID", cacheOaid());
        assertEquals("FILE-ID", OaidHelper.getInstance().getOaid(app));
    }

    private void maker(String manufacturer) {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        // Clearing the static instance makes the next getInstance build a helper for the new
        // maker.
        ReflectionHelpers.setStaticField(OaidHelper.class, "instance", null);
    }

    @Test
    public void aSystemProviderWithoutAnIdGivesNoneAndIsAskedAgain() {
        maker("Xiaomi");
        // When the provider has no id the result is null, and that null is not kept: the next call
        // reads the new value X-1.
        com.android.id.impl.IdProviderImpl.oaid = null;
        assertNull(OaidHelper.getInstance().getOaid(app));
        com.android.id.impl.IdProviderImpl.oaid = "X-1";
        assertEquals("X-1", OaidHelper.getInstance().getOaid(app));
    }

    @Test
    public void onTheMainThreadABoundVendorServiceAnswersOnceItHasConnected() throws Exception {
        maker("HUAWEI");
        PackageInfo vendor = new PackageInfo();
        vendor.packageName = "com.huawei.hwid";
        vendor.setLongVersionCode(1);
        shadowOf(app.getPackageManager()).installPackage(vendor);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage(vendor.packageName), null, new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        reply.writeNoException();
                        reply.writeString("H-1");
                        return true;
                    }
                });
        // the connection comes on the main thread, once the first lookup has let it go
        assertNull(OaidHelper.getInstance().getOaid(app));
        // Delivers the queued service connection on the main thread. The sleep gives the helper
        // time to take in the answer before the second lookup returns H-1.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertEquals("H-1", OaidHelper.getInstance().getOaid(app));
    }
}
