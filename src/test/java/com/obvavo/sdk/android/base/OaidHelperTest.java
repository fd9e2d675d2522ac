package com.obvavo.sdk.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;

import com.obvavo.sdk.android.base.oaid.IdSupplierFactory;
import com.obvavo.sdk.android.base.oaid.OaidHelper;
import com.obvavo.sdk.android.base.tools.SpTool;
import com.obvavo.sdk.android.base.utils.FileStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OaidHelperTest {
    private Application app;

    /** The vendor's id service: one row, the id in its "value" column. */
    public static class VendorProvider extends ContentProvider {
        static String value;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            cursor.addRow(new Object[]{value});
            return cursor;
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
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "vivo");
        SdkTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private void installVendorService(String value) {
        VendorProvider.value = value;
        PackageInfo vendor = new PackageInfo();
        vendor.packageName = "com.vivo.vms";
        vendor.applicationInfo = new ApplicationInfo();
        vendor.applicationInfo.packageName = vendor.packageName;
        shadowOf(app.getPackageManager()).installPackage(vendor);
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.vivo.vms.IdProvider";
        info.packageName = vendor.packageName;
        info.name = VendorProvider.class.getName();
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
        Robolectric.buildContentProvider(VendorProvider.class).create(info);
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
