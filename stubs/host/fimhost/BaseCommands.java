// The host's stand-in (Android and the Dart side): see README, "Starting it".
package fimhost;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.obvavo.sdk.android.base.CLBaseManager;
import com.obvavo.sdk.android.base.listener.BaseInitListener;
import com.obvavo.sdk.android.base.listener.BaseInterface;
import com.obvavo.sdk.android.base.listener.CommonInterface;
import com.obvavo.sdk.android.base.listener.ReportListener;
import com.obvavo.sdk.android.base.oaid.OaidHelper;
import com.obvavo.sdk.android.base.tools.SpTool;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sdkserver.SdkServer;

/**
 * The SDK base's commands (`sdk ...`): the SDK's servers run on 127.0.0.1 from the start (see
 * stubs/sdkserver); the host can act as a module of its own (package fimhost) and as a device whose
 * vendor id service answers.
 */
public class BaseCommands {
    static volatile CountDownLatch moduleInit = new CountDownLatch(1);
    static volatile String moduleInitLine;
    static boolean hostModule;

    static {
        HostSession.print("sdk server " + SdkServer.start());
        HostSession.COMMANDS.put("sdk", (host, argument) -> {
            String[] words = argument.split("\\s+", 4);
            switch (words[0]) {
                case "module":
                    module(host, words[1]);
                    break;
                case "init":
                    init(host, words.length > 1 ? words[1] : "");
                    break;
                case "state":
                    state(host.app());
                    break;
                case "report":
                    report(host.app(), words[1], argument.split("\\s+", 3)[2]);
                    break;
                case "module-init":
                    moduleInit(words[1], Integer.parseInt(words[2]), words.length > 3 ? words[3] : "{}");
                    break;
                case "oaid":
                    oaid(host.app(), words.length > 1 ? words[1] : "");
                    break;
                case "vendor-oaid":
                    vendorOaid(host.app(), words[1]);
                    break;
                case "server-fail":
                    SdkServer.updateFails = words[1].equals("on");
                    HostSession.print("ok sdk server-fail " + words[1]);
                    break;
                case "app-key":
                    SdkServer.appKey = words[1];
                    HostSession.print("ok sdk app-key " + words[1]);
                    break;
                default:
                    throw new IllegalArgumentException("unknown sdk command");
            }
        });
    }

    /** A module of the host's: SdkCoreManager creates it by reflection and drives it. */
    static class HostModule implements BaseInterface {
        private HostModule() {
        }

        @Override
        public void setContext(Context context, String appKey) {
            moduleInitLine = "module setContext " + appKey;
        }

        @Override
        public void init(int failedTimes, JSONObject updateInfos) {
            moduleInitLine += "; init failedTimes=" + failedTimes + " updateInfos=" + updateInfos;
            moduleInit.countDown();
        }

        @Override
        public String getSdkType() {
            return "host";
        }
    }

    /** sdk module host|alive: registers the host's module or the liveness engine's (AliveManager.init). */
    static void module(HostSession host, String which) throws Exception {
        if (which.equals("host")) {
            CLBaseManager.addModuleManagerNameAndPackageName(HostModule.class.getName(), "fimhost");
            hostModule = true;
        } else {
            // the engine may still be left out of the build
            Class<?> manager = Class.forName("com.obvavo.sdk.android.alive.api.AliveManager");
            Object instance = manager.getMethod("getInstance").invoke(null);
            manager.getMethod("init", Context.class).invoke(instance, host.app());
        }
        HostSession.print("ok sdk module " + which);
    }

    /** sdk init APPKEY: CLBaseManager.init, then waits for the host's module to be initialised. */
    static void init(HostSession host, String appKey) throws Exception {
        moduleInit = new CountDownLatch(1);
        moduleInitLine = null;
        int reports = SdkServer.reports.size();
        CLBaseManager.init(host.app(), appKey);
        if (hostModule) {
            boolean reached = moduleInit.await(10, TimeUnit.SECONDS);
            HostSession.print(reached ? moduleInitLine : "module init not reached");
        } else {
            Thread.sleep(1000);
        }
        for (int i = 0; i < 30 && SdkServer.reports.size() == reports; i++) {
            Thread.sleep(100);
        }
        HostSession.print("ok sdk init " + appKey + " updates=" + SdkServer.updates.size() + " reports=" + SdkServer.reports.size());
    }

    /** sdk state: what the SDK keeps (preferences, device rows) and what its servers received. */
    static void state(Context app) {
        String pks = SpTool.getString(app, "pks", "");
        HostSession.print("state validityPeriod=" + SpTool.getLong(app, "validityPeriod", -1)
                + " report=" + SpTool.getString(app, "report", "")
                + " pks=" + (pks.isEmpty() ? "" : pks.charAt(0) + "+" + (pks.length() - 1) + " chars")
                + " failedTimes=" + SpTool.getInt(app, "failedTimes", -1)
                + " lastInit=" + (SpTool.getLong(app, "lastInitTimestamp", 0) > 0 ? "set" : "unset")
                + " report_id=" + SpTool.getInt(app, "report_id", 0)
                + " deviceOaid=" + SpTool.getString(app, "deviceOaid", null)
                + " jmId=" + SpTool.getString(app, "jmId", ""));
        File db = app.getDatabasePath("jm_sdk_core.db");
        if (db.exists()) {
            try (SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor cursor = database.query("device_info", new String[]{"id", "OAID", "device"}, null, null, null, null, "id")) {
                while (cursor.moveToNext()) {
                    HostSession.print("device_info id=" + cursor.getInt(0) + " OAID=" + cursor.getString(1) + " device=" + cursor.getString(2));
                }
            }
        }
        for (JSONObject report : SdkServer.reports) {
            HostSession.print("server report type=" + report.opt("type") + " sdkType=" + report.opt("sdkType")
                    + " keyId=" + report.opt("keyId") + " data=" + report.opt("data"));
        }
    }

    /** sdk report SDKTYPE JSON: a module's report from the host's package (registered or not). */
    static void report(Context app, String sdkType, String json) {
        String[] result = {"dropped"};
        CommonInterface.report(app, "1.0.0", sdkType, json, new ReportListener() {
            @Override
            public void successed() {
                result[0] = "sent";
            }

            @Override
            public void failed() {
                result[0] = "failed";
            }
        });
        HostSession.print("report " + result[0]);
    }

    /** sdk module-init URL TIMEOUT JSON: a module's init request. */
    static void moduleInit(String url, int timeout, String json) throws Exception {
        JSONObject body = new JSONObject(json);
        Map<String, Object> params = new HashMap<>();
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, body.get(key));
        }
        CommonInterface.moduleInit(url, timeout, params, new BaseInitListener() {
            @Override
            public void successed(String response) {
                HostSession.print("module-init successed " + response);
            }

            @Override
            public void failed(int code, String msg) {
                HostSession.print("module-init failed " + code + " " + msg);
            }
        });
    }

    /** sdk oaid [cache]: the OAID as OaidHelper reads it, or its caching (file and preferences). */
    static void oaid(Context app, String what) throws Exception {
        if (what.equals("cache")) {
            OaidHelper.getInstance().cacheOaid(app);
            for (int i = 0; i < 20 && SpTool.getString(app, "deviceOaid", null) == null; i++) {
                Thread.sleep(100);
            }
            HostSession.print("oaid cached " + SpTool.getString(app, "deviceOaid", null));
        } else {
            HostSession.print("oaid " + OaidHelper.getInstance().getOaid(app));
        }
    }

    /** sdk vendor-oaid VALUE: the vendor's id provider (brand vivo) is installed and answers VALUE. */
    public static void vendorOaid(Context app, String value) {
        VendorIdProvider.value = value;
        PackageInfo vendor = new PackageInfo();
        vendor.packageName = "com.vivo.vms";
        vendor.applicationInfo = new ApplicationInfo();
        vendor.applicationInfo.packageName = vendor.packageName;
        shadowOf(app.getPackageManager()).installPackage(vendor);
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.vivo.vms.IdProvider";
        info.packageName = vendor.packageName;
        info.name = VendorIdProvider.class.getName();
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
        Robolectric.buildContentProvider(VendorIdProvider.class).create(info);
        HostSession.print("ok sdk vendor-oaid " + value);
    }

    /** The vendor's id provider: one row with the id in its "value" column. */
    public static class VendorIdProvider extends ContentProvider {
        static volatile String value;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
