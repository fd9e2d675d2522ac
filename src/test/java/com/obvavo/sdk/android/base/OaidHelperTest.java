package com.obvavo.sdk.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Build;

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
        assertEquals("A1B2-C3", OaidHelper.getInstance().getOaid(app));
        assertEquals("o_A1B2-C3", cacheOaid());
        assertEquals("o_A1B2-C3", FileStore.read(app, "/cl_o/", "o_"));
    }

    @Test
    public void theKeptFileWinsOverPreferencesAndTheVendor() throws Exception {
        installVendorService("NEW-ID");
        new File(app.getFilesDir(), "/cl_o/").mkdirs();
        new File(app.getFilesDir(), "/cl_o/o_FILE-ID").createNewFile();
        assertEquals("o_FILE-ID", cacheOaid());
        assertEquals("FILE-ID", OaidHelper.getInstance().getOaid(app));
    }
}
