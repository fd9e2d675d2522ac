/*
 * Checks CommonInterface's report and moduleInit against the local SdkServer. setUp resets shared
 * state, registers TestModule under this test's package, initialises the base manager with an app
 * key, and waits for the module's init. It also waits for the first report that init causes and
 * then clears all reports, so each test counts only its own.
 */
package com.obvavo.sdk.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obvavo.sdk.android.base.SdkTestSupport.TestModule;
import com.obvavo.sdk.android.base.constant.UploadPathConfig;
import com.obvavo.sdk.android.base.listener.BaseInitListener;
import com.obvavo.sdk.android.base.listener.CommonInterface;
import com.obvavo.sdk.android.base.listener.ReportListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class CommonInterfaceTest {
    private Application app;
    /**
     * Callback results, asserted right after the calls return. The callbacks must therefore arrive
     * before report or moduleInit returns.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        CLBaseManager.addModuleManagerNameAndPackageName(TestModule.class.getName(), "com.obvavo.sdk.android.base");
        CLBaseManager.init(app, "fim-app-key");
        assertTrue(TestModule.awaitInit());
        // Init sends a report of its own. Waiting for it and then clearing the list keeps it out
        // of the counts below.
        SdkTestSupport.waitFor(() -> !SdkServer.reports.isEmpty());
        SdkServer.reports.clear();
    }

    /** A module's own call (CommonInterface checks the class two frames above report). */
    private void reportFromModule(String sdkType, String data) {
        // The call stays in this helper so the stack above report has the depth CommonInterface
        // checks. Moving the call straight into a test would change which frame is checked.
        CommonInterface.report(app, "2.0.1", sdkType, data, listener());
    }

    private ReportListener listener() {
        return new ReportListener() {
            @Override
            public void successed() {
                calls.add("successed");
            }

            @Override
            public void failed() {
                calls.add("failed");
            }
        };
    }

    @Test
    public void reportFromARegisteredPackageReachesTheServerUnderTheUpdatedKey() throws Exception {
        // One call sends an array of two events and the other a single object. Each call becomes
        // one server report, two in all.
        reportFromModule("testmodule", "[{\"event\":\"open\"},{\"event\":\"close\"}]");
        reportFromModule("testmodule", "{\"event\":\"pause\"}");

        assertEquals(List.of("successed", "successed"), calls);
        JSONObject report = SdkServer.reports.get(0);
        assertEquals(2, report.getInt("type"));
        assertEquals("testmodule", report.getString("sdkType"));
        // the server decrypted the Data-Key header with the key it handed out and matched the id
        assertEquals("1", report.getString("keyId"));
        assertEquals(2, SdkServer.reports.size());
    }

    @Test
    public void reportFromAnUnregisteredPackageIsDropped() {
        // Only a different package is left in the list, so this test's class counts as
        // unregistered. The call gets neither a callback nor a server report.
        UploadPathConfig.modulePackageNames.clear();
        UploadPathConfig.modulePackageNames.add("com.obvavo.sdk.android.alive");
        reportFromModule("testmodule", "{\"event\":\"open\"}");
        assertEquals(List.of(), calls);
        assertEquals(0, SdkServer.reports.size());
    }

    @Test
    public void moduleInitPostsSignedParamsToTheModulesUrl() {
        // The route answers 000000 only when the sign header matches SdkServer.sign over the
        // posted JSON, keyed with the md5 of the app key; otherwise it answers 100002. In both
        // cases it echoes the posted token.
        SdkServer.route("/module/clalive/init", (path, headers, body) -> {
            JSONObject params = new JSONObject(new String(body, StandardCharsets.UTF_8));
            boolean signed = SdkServer.sign(params, SdkServer.md5("fim-app-key")).equals(headers.get("sign"));
            return "{\"code\":\"" + (signed ? "000000" : "100002") + "\",\"data\":{\"token\":\"" + params.getString("token") + "\"}}";
        });
        Map<String, Object> onProcess = new HashMap<>();
        onProcess.put("token", "t-42");
        onProcess.put("step", 3);
        BaseInitListener listener = new BaseInitListener() {
            @Override
            public void successed(String response) {
                calls.add(response);
            }

            @Override
            public void failed(int code, String msg) {
                calls.add(code + " " + msg);
            }
        };
        // The server serves by path, so the first path hits the route above. The second path has
        // no route and fails with a 404 status.
        CommonInterface.moduleInit("https://gateway.example/module/clalive/init", 10, onProcess, listener);
        CommonInterface.moduleInit("https://gateway.example/module/unknown/init", 10, onProcess, listener);

        // The success callback receives the raw body, so this single check proves both a valid
        // signature and that the token t-42 from onProcess was posted.
        assertEquals("{\"code\":\"000000\",\"data\":{\"token\":\"t-42\"}}", calls.get(0));
        assertTrue(calls.get(1), calls.get(1).startsWith("404 "));
    }
}
