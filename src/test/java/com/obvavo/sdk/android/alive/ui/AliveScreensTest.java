/*
 * Drives the SDK's detection screens under Robolectric. Each test starts an activity from an
 * intent, as an app would, and then reads what the screen starts, toasts, finishes or reports. A
 * single listener writes every success, cancel and fail call into heard, so a test can assert the
 * exact order of results. Before each test, setUp clears the engine's listener and turns the
 * result page back on, because AliveUiEngine is a shared instance. Only the camera test starts
 * SdkServer, calls AliveCommands.device(), grants permissions and runs both inits before it builds
 * its screen.
 */
package com.obvavo.sdk.android.alive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.obvavo.sdk.android.alive.api.AliveManager;
import com.obvavo.sdk.android.alive.camera.Camera1Api;
import com.obvavo.sdk.android.alive.manager.UserConfigManager;
import com.obvavo.sdk.android.alive.ui.activity.AliveDetectedActivity;
import com.obvavo.sdk.android.alive.ui.activity.AliveDetectedFailureActivity;
import com.obvavo.sdk.android.alive.ui.activity.AliveDetectedPreActivity;
import com.obvavo.sdk.android.alive.ui.activity.AliveDetectedSuccessActivity;
import com.obvavo.sdk.android.alive.ui.api.AliveDetectedResultListener;
import com.obvavo.sdk.android.alive.ui.api.AliveUiEngine;
import com.obvavo.sdk.android.base.CLBaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import fimhost.AliveCommands;
import sdkserver.SdkServer;

/** The SDK's own screens, started by intent as the app would start them. */
@RunWith(RobolectricTestRunner.class)
public class AliveScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener calls in the order they arrive. Tests compare them through List.toString, so
     * expected text has the bracket-and-comma form, for example [success 0.9, success 0.8].
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * One listener per test instance, passed to the engine only by the tests that check reported
     * results.
     */
    private final AliveDetectedResultListener listener = new AliveDetectedResultListener() {
        @Override
        public void success(double score) {
            // The double is joined into the string, so a score of 0.9 is logged as "success 0.9".
            heard.add("success " + score);
        }

        @Override
        public void cancel(String message) {
            heard.add("cancel " + message);
        }

        @Override
        public void fail(String message) {
            heard.add("fail " + message);
        }
    };

    @Before
    public void setUp() {
        // The engine keeps its listener and its result-page flag between tests. Without this
        // reset, a listener or a false flag left by one test would change how the next one
        // behaves.
        AliveUiEngine.getInstance().setAliveDetectedResultListener(null);
        AliveUiEngine.getInstance().setHasResultPage(true);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs anything posted during start-up, so later clicks and checks see a settled screen.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent intent(Class<?> type) {
        return new Intent(app, type);
    }

    /** Answers the screen's last permission request and checks what it asked for. */
    private static void answer(Activity activity, String permission, int requestCode, boolean grant) {
        // Only the first requested permission is checked, so every request is expected to ask for
        // exactly one permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        assertEquals(requestCode, request.requestCode);
        if (grant) {
            // Granting on the shadow application as well as passing a granted result means a later
            // permission check by the screen agrees with the answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        activity.onRequestPermissionsResult(requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void preAsksForCameraThenStorageThenOpensDetectionWithTheToken() {
        // The token reaches the screen only through the authToken extra.
        AliveDetectedPreActivity pre = start(AliveDetectedPreActivity.class, intent(AliveDetectedPreActivity.class).putExtra("authToken", "token-1"));
        pre.findViewById(R.id.jm_alive_ui_id_alive_result_pre_btn_start_detected).performClick();
        // Camera must be asked first with code 10000 and storage second with code 20000. If the
        // screen asks in another order or with another code, answer fails.
        answer(pre, Manifest.permission.CAMERA, 10000, true);
        answer(pre, Manifest.permission.WRITE_EXTERNAL_STORAGE, 20000, true);
        // After both grants, the screen starts detection with the same token and finishes itself.
        Intent next = shadowOf(pre).getNextStartedActivity();
        assertEquals(AliveDetectedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("token-1", next.getStringExtra("authToken"));
        assertTrue(pre.isFinishing());
    }

    @Test
    public void preStopsWithAToastWithoutTokenOrCameraPermission() {
        // With no authToken extra, the click ends at a toast and asks for no permission at all.
        AliveDetectedPreActivity pre = start(AliveDetectedPreActivity.class, intent(AliveDetectedPreActivity.class));
        pre.findViewById(R.id.jm_alive_ui_id_alive_result_pre_btn_start_detected).performClick();
        assertEquals("token 为空,请检查token是否已经获取了", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pre).getLastRequestedPermission());

        pre = start(AliveDetectedPreActivity.class, intent(AliveDetectedPreActivity.class).putExtra("authToken", "token-1"));
        pre.findViewById(R.id.jm_alive_ui_id_alive_result_pre_btn_start_detected).performClick();
        // A denied camera request ends in a toast while the screen stays open, so the user can
        // press start again.
        answer(pre, Manifest.permission.CAMERA, 10000, false);
        assertEquals("您未授予相机权限，请到设置中开启权限", ShadowToast.getTextOfLatestToast());
        assertFalse(pre.isFinishing());
    }

    @Test
    public void aPassOpensTheSuccessPageWhenOneIsSetElseTellsTheListener() {
        AliveDetectedActivity detected = start(AliveDetectedActivity.class, intent(AliveDetectedActivity.class).putExtra("authToken", "token-1"));
        // The listener is read from UserConfigManager after the screen is built, so the screen
        // must register it during setup. The pass JSON carries the score that the success page
        // later reports.
        UserConfigManager.getInstance().getAliveDetectedListener().onPassed("{\"action_verify\":\"pass\",\"score\":0.9}");
        // Runs any work the pass posted to the main thread before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(detected).getNextStartedActivity();
        assertEquals(AliveDetectedSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(detected.isFinishing());

        // The listener is set only after the detection screen has gone, so the single entry below
        // comes from the success page.
        AliveUiEngine.getInstance().setAliveDetectedResultListener(listener);
        // Started with the very intent the detection screen built, so the score travels to the
        // success page inside that intent.
        start(AliveDetectedSuccessActivity.class, next);
        assertEquals("[success 0.9]", heard.toString());

        // With no result page, a pass goes straight to the listener. No activity is started, and
        // the detection screen still finishes.
        AliveUiEngine.getInstance().setHasResultPage(false);
        detected = start(AliveDetectedActivity.class, intent(AliveDetectedActivity.class).putExtra("authToken", "token-2"));
        UserConfigManager.getInstance().getAliveDetectedListener().onPassed("{\"action_verify\":\"pass\",\"score\":0.8}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(detected).getNextStartedActivity());
        assertEquals("[success 0.9, success 0.8]", heard.toString());
        assertTrue(detected.isFinishing());
    }

    @Test
    public void aDoubleClickOnBackReportsOneCancel() {
        AliveUiEngine.getInstance().setAliveDetectedResultListener(listener);
        AliveDetectedActivity detected = start(AliveDetectedActivity.class, intent(AliveDetectedActivity.class).putExtra("authToken", "token-1"));
        // Two clicks produce one cancel entry, detected_btn_back. A repeated back press is
        // therefore not reported twice.
        detected.findViewById(R.id.jm_alive_ui_id_title_btn_back).performClick();
        detected.findViewById(R.id.jm_alive_ui_id_title_btn_back).performClick();
        assertEquals("[cancel detected_btn_back]", heard.toString());
        assertTrue(detected.isFinishing());
    }

    @Test
    public void aReturnToTheScreenOpensTheCameraAgainOnItsPreviewSurface() {
        SdkServer.start();
        AliveCommands.device();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AliveManager.getInstance().init(app);
        CLBaseManager.init(app, SdkServer.appKey);
        // Kept as a controller rather than built through start, so the same activity can be
        // paused, stopped, restarted and resumed.
        ActivityController<AliveDetectedActivity> screen = Robolectric.buildActivity(AliveDetectedActivity.class,
                intent(AliveDetectedActivity.class).putExtra("authToken", "token-1")).setup();
        SurfaceView preview = screen.get().findViewById(R.id.jm_alive_ui_id_alive_surface_view_preview);
        // The fake holder creates no surface by itself. The test calls each registered callback's
        // surfaceCreated to play the device's part.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Two rounds, one for the first show and one for the return. In each, the camera must be
        // previewing once the surface exists and must be gone (null) after pause and stop.
        for (int open = 0; open < 2; open++) {
            // the device creates the preview surface when the screen shows, and again when it returns
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            assertTrue(shadowOf(Camera1Api.getInstance().getCamera()).isPreviewing());
            screen.pause().stop();
            assertNull(Camera1Api.getInstance().getCamera());
            // Brings back the same activity and the same preview holder, so the second round
            // checks that the camera reopens on it.
            screen.restart().resume();
        }
    }

    @Test
    public void failureShowsTheReasonAndTellsTheListener() {
        AliveUiEngine.getInstance().setAliveDetectedResultListener(listener);
        // The errorMsg extra is shown after a prefix in the tips view and passed unchanged to
        // fail.
        AliveDetectedFailureActivity failure = start(AliveDetectedFailureActivity.class, intent(AliveDetectedFailureActivity.class).putExtra("errorMsg", "光线太暗"));
        assertEquals("原因：光线太暗", ((TextView) failure.findViewById(R.id.jm_alive_ui_id_alive_result_fail_tv_error_tips)).getText().toString());
        assertEquals("[fail 光线太暗]", heard.toString());
    }

    @Test
    public void aResultPageRecreatedOnRotationReportsItsResultOnce() {
        AliveUiEngine.getInstance().setAliveDetectedResultListener(listener);
        // recreate() tears down and rebuilds each result page as a rotation would. The log still
        // holds one entry per page, so a rebuilt page does not report a second time.
        Robolectric.buildActivity(AliveDetectedFailureActivity.class, intent(AliveDetectedFailureActivity.class).putExtra("errorMsg", "光线太暗")).setup().recreate();
        Robolectric.buildActivity(AliveDetectedSuccessActivity.class, intent(AliveDetectedSuccessActivity.class).putExtra("score", 0.9)).setup().recreate();
        assertEquals("[fail 光线太暗, success 0.9]", heard.toString());
    }
}
