/*
 * Runs AliveManager end to end on Robolectric. setUp starts the SDK server, grants camera and
 * storage permissions, initialises the manager and the base manager with the server's app key,
 * clears the singleton's video listeners and opens a bare activity. token and match turn the
 * manager's asynchronous callbacks into strings by polling with await. start builds a
 * configuration whose preview size is fitted to 480x640, registers a listener that logs each
 * callback as a line whose first word names it, then calls tryAgain and binds the preview surface.
 * feed pushes generated frames into the previewing camera until find sees the wanted line.
 */
package com.obvavo.sdk.android.alive.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.obvavo.sdk.android.alive.camera.Camera1Api;
import com.obvavo.sdk.android.alive.camera.CameraHelper;
import com.obvavo.sdk.android.alive.entity.OnlineAliveBean;
import com.obvavo.sdk.android.alive.entity.SdkConfiguration;
import com.obvavo.sdk.android.alive.interfaces.IAliveDetectedListener;
import com.obvavo.sdk.android.base.CLBaseManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fimhost.AliveCommands;
import sdkserver.AliveRoutes;
import sdkserver.SdkServer;

/**
 * The engine's work through AliveManager as a detection screen calls it: start with a
 * configuration, tryAgain on resume, the preview surface handed to bindSurfaceHolder; camera
 * frames come from the device (Robolectric's camera), the servers are the stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AliveManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks can arrive off the test thread, so the list is synchronized, and find also locks
     * it while iterating.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private ActivityController<Activity> screen;

    @Before
    public void setUp() {
        SdkServer.start();
        AliveCommands.device();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AliveManager.getInstance().init(app);
        CLBaseManager.init(app, SdkServer.appKey);
        // The manager is a singleton, so listeners set by an earlier test are removed here.
        AliveManager.getInstance().setVideoPathListener(null);
        AliveManager.getInstance().setIVideoRecordListener(null);
        screen = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        // Tears the activity down, so each test's screen and preview surface end with that test.
        screen.pause().stop().destroy();
    }

    @Test
    public void getTokenAcceptsOnlyTheAppKeyAndSecret() throws Exception {
        // A token delivered off the main thread becomes a phrase with spaces, which fails the \w+
        // match.
        assertTrue(token(SdkServer.appKey, SdkServer.appSecret).matches("\\w+"));
        assertEquals("fail 100001", token(SdkServer.appKey, "wrong"));
        // A wrong key and a wrong secret both give code 100001.
        assertEquals("fail 100001", token("other-key", SdkServer.appSecret));
    }

    @Test
    public void startRecordsTheActionsAndPassesOnTheVerdict() throws Exception {
        start(token(SdkServer.appKey, SdkServer.appSecret), 2);
        feed("face", "passed");
        assertTrue(events.indexOf("ready") < events.indexOf("face-ready"));
        String actions = find("actions");
        // Two actions give three words: the word actions, then one code:message pair for each
        // action.
        assertEquals(3, actions.split(" ").length);
        // Each code is one of 0, 4, 5, 6 or 7, and no message contains a space, e.g. actions 4:x
        // 6:y.
        assertTrue(actions, actions.matches("actions( [04567]:\\S+){2}"));
        assertTrue(events.indexOf("action 0") < events.indexOf("action 1"));
        assertTrue(events.contains("start-detect"));
        // substring(7) drops the word passed and its space, leaving the verdict JSON.
        assertEquals("pass", new JSONObject(find("passed").substring(7)).getString("action_verify"));
        // with no video path listener the video is deleted once sent
        assertEquals(0, movies().length);
    }

    @Test
    public void videoPathListenerGetsTheVideoThatWasSent() throws Exception {
        List<String> paths = new ArrayList<>();
        // Collects each video path the manager reports.
        AliveManager.getInstance().setVideoPathListener(paths::add);
        start(token(SdkServer.appKey, SdkServer.appSecret), 1);
        feed("face", "passed");
        // feed stops at the passed event, so the path is awaited separately.
        await(() -> !paths.isEmpty());
        byte[] video = Files.readAllBytes(new File(paths.get(0)).toPath());
        // Only lengths are compared: the reported file has the same length as the last video the
        // server received.
        assertEquals(AliveRoutes.videos.get(AliveRoutes.videos.size() - 1).length, video.length);
    }

    @Test
    public void theHostUploadsTheVideoAndTheEngineSendsItsAddress() throws Exception {
        File uploads = Files.createTempDirectory("uploads").toFile();
        // Copies the recorded file into the temporary folder and reports its file URI as the
        // upload address. Any copy failure reports 507 instead.
        AliveManager.getInstance().setIVideoRecordListener((filePath, listener) -> {
            File copy = new File(uploads, new File(filePath).getName());
            try {
                Files.copy(new File(filePath).toPath(), copy.toPath());
                listener.onSuccess(copy.toURI().toString());
            } catch (Exception e) {
                listener.onFailed(507, "upload failed");
            }
        });
        String token = token(SdkServer.appKey, SdkServer.appSecret);
        start(token, 1);
        feed("face", "passed");
        byte[] sent = Files.readAllBytes(uploads.listFiles()[0].toPath());
        assertEquals(sent.length, AliveRoutes.videos.get(AliveRoutes.videos.size() - 1).length);

        // the host's upload fails (its storage is gone): the engine reports the host's code
        assertTrue(uploads.listFiles()[0].delete() && uploads.delete());
        AliveManager.getInstance().tryAgain(token);
        feed("face", "error");
        // startsWith allows more text after the host's message.
        assertTrue(find("error").startsWith("error 507 upload failed"));
    }

    /** A device whose media framework has no H.264 encoder. */
    @Implements(MediaCodec.class)
    public static class NoEncoder {
        /**
         * Every encoder request throws, replacing the framework's createEncoderByType.
         */
        @Implementation
        protected static MediaCodec createEncoderByType(String type) throws IOException {
            throw new IOException("no encoder for " + type);
        }
    }

    @Test
    @Config(shadows = NoEncoder.class)
    public void aDeviceWithoutAVideoEncoderReportsAnError() throws Exception {
        start(token(SdkServer.appKey, SdkServer.appSecret), 1);
        feed("face", "error");
        // With no encoder available, the engine reports code 10007 with its message.
        assertEquals("error 10007 \u89c6\u9891\u89e3\u6790\u5f02\u5e38", find("error"));
    }

    @Test
    public void noFaceUntilTheTimeoutReportsOverTime() throws Exception {
        // Adds a timeout of 11 to the one-action configuration. Frames without a face then keep
        // coming until the timeout fires.
        SdkConfiguration.Builder builder = configuration(token(SdkServer.appKey, SdkServer.appSecret), 1).setTimeout(11);
        start(builder);
        feed("none", "overtime");
        assertFalse(events.contains("face-ready"));
        // Even without a face, the engine still sends a tip line.
        assertTrue(events.contains("tip \u8bf7\u5c06\u4eba\u8138\u79fb\u5165\u6846\u5185"));
    }

    @Test
    public void tryAgainGoesOnWithTheNewToken() throws Exception {
        start("never-issued", 1);
        feed("face", "error");
        // A token the server never issued fails with 100003.
        assertEquals("error 100003 authToken\u65e0\u6548", find("error"));
        // tryAgain with a valid token continues the same session: actions arrive without another
        // start.
        AliveManager.getInstance().tryAgain(token(SdkServer.appKey, SdkServer.appSecret));
        feed("face", "passed");
        assertNotNull(find("actions"));
    }

    @Test
    public void faceAliveMatchComparesAfterAPassedDetection() throws Exception {
        String token = token(SdkServer.appKey, SdkServer.appSecret);
        // Before any passed detection, the match fails with 100009.
        assertEquals("fail 100009", match(token, "11010519491231002X", "\u5f20\u4e09"));
        start(token, 1);
        feed("face", "passed");
        // After a pass, a card number that differs only in its last character fails with 100008,
        // while the lowercase x form passes with a score above 75.
        assertEquals("fail 100008", match(token, "110105194912310021", "\u5f20\u4e09"));
        JSONObject result = new JSONObject(match(token, "11010519491231002x", "\u5f20\u4e09"));
        assertEquals("pass", result.getString("match"));
        assertTrue(result.getDouble("score") > 75);
    }

    @Test
    public void precheckFailsWithoutAppIdCameraPermissionOrNetwork() throws Exception {
        // Each start below breaks one precheck in turn: an empty app key, then a denied camera,
        // then no active network.
        CLBaseManager.init(app, "");
        start("t", 1);
        CLBaseManager.init(app, SdkServer.appKey);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        start("t", 1);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start("t", 1);
        await(() -> events.size() == 3);
        // Exactly three events, each one an error, in the order the prechecks were broken; nothing
        // else was reported.
        assertEquals("[error 10002 appId\u4e3a\u7a7a, \u8bf7\u5148\u521d\u59cb\u5316SDK, error 10003 \u7f3a\u5c11\u76f8\u673a\u6743\u9650, "
                + "error 10005 \u7f51\u7edc\u5f02\u5e38, \u8bf7\u68c0\u67e5\u7f51\u7edc]", events.toString());
    }

    private String token(String key, String secret) throws Exception {
        // A one-element array lets the anonymous callback store its answer for the polling loop.
        String[] result = new String[1];
        AliveManager.getInstance().getToken(key, secret, new AliveDetectedListener() {
            @Override
            public void success(String data) {
                // Data delivered off the main thread is replaced by a phrase, so the caller's
                // assertions fail.
                result[0] = Looper.myLooper() == Looper.getMainLooper() ? data : "off the main thread";
            }

            @Override
            public void fail(String code, String msg) {
                result[0] = "fail " + code;
            }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    private String match(String token, String idCard, String name) throws Exception {
        String[] result = new String[1];
        AliveManager.getInstance().faceAliveMatch(token, idCard, name, new AliveDetectedListener() {
            @Override
            public void success(String data) {
                result[0] = Looper.myLooper() == Looper.getMainLooper() ? data : "off the main thread";
            }

            @Override
            public void fail(String code, String msg) {
                result[0] = "fail " + code;
            }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    private SdkConfiguration.Builder configuration(String token, int actions) {
        // Sets one second per action and the test's activity. Callers supply the token and the
        // action count, and may add more settings before start builds the configuration.
        return new SdkConfiguration.Builder().setAuthToken(token).setActionSize(actions).setActionSecond(1)
                .setActivity(screen.get());
    }

    private void start(String token, int actions) {
        start(configuration(token, actions));
    }

    /** What a detection screen does: start, tryAgain on resume, its preview surface to the engine. */
    private void start(SdkConfiguration.Builder builder) {
        SurfaceView preview = new SurfaceView(screen.get());
        // The preview surface is 480 by 640 inside the activity, the same size the camera config
        // asks for.
        screen.get().addContentView(preview, new FrameLayout.LayoutParams(480, 640));
        SdkConfiguration configuration = builder.setICameraConfig(camera -> {
            Camera.Parameters parameters = camera.getParameters();
            // Picks the size CameraHelper finds best for 480x640 among the camera's supported
            // sizes, sets it, and returns it to the engine.
            Camera.Size size = CameraHelper.getOptimalSize(parameters.getSupportedPreviewSizes(), 480, 640);
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
            return size;
        }).build();
        AliveManager.getInstance().start(configuration, new IAliveDetectedListener() {
            @Override
            public void onReady() {
                events.add("ready");
            }

            @Override
            public void onReceivedActions(List<OnlineAliveBean> actions) {
                StringBuilder line = new StringBuilder("actions");
                for (OnlineAliveBean action : actions) {
                    line.append(' ').append(action.getCode()).append(':').append(action.getMessage());
                }
                events.add(line.toString());
            }

            @Override
            public void onActionChanged(int index) {
                events.add("action " + index);
            }

            @Override
            public void onStateTipChanged(String tip) {
                events.add("tip " + tip);
            }

            @Override
            public void onFaceStateChanged(boolean hasFace) {
                events.add("face " + hasFace);
            }

            @Override
            public void onFaceReady() {
                events.add("face-ready");
            }

            @Override
            public void onStartDetect() {
                events.add("start-detect");
            }

            @Override
            public void onDetectComplete() {
                events.add("detect-complete");
            }

            @Override
            public void onPassed(String data) {
                events.add("passed " + data);
            }

            @Override
            public void onError(String errorCode, String msg) {
                // find matches the first word, error; the code and message follow, e.g. error 507
                // upload failed.
                events.add("error " + errorCode + " " + msg);
            }

            @Override
            public void onOverTime() {
                events.add("overtime");
            }
        });
        // Follows the same order as a screen: start, then tryAgain with the configuration's token,
        // then the surface.
        AliveManager.getInstance().tryAgain(configuration.getAuthToken());
        AliveManager.getInstance().bindSurfaceHolder(preview.getHolder());
    }

    /** Feeds the device's frames (30 a second) while the camera previews, until the event comes. */
    private void feed(String kind, String event) throws Exception {
        // Frames go into whichever camera Camera1Api opened, sized to the preview size that camera
        // was given.
        Camera camera = Camera1Api.getInstance().getCamera();
        ShadowCamera shadow = shadowOf(camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        long end = System.currentTimeMillis() + 20000;
        // The wanted line is checked before each frame, so feeding stops as soon as it appears.
        for (int n = 0; find(event) == null; n++) {
            // Frames are delivered only while the camera previews; otherwise the loop just runs
            // the looper and waits.
            if (shadow.isPreviewing()) {
                shadow.invokePreviewCallback(AliveCommands.frame(kind, size.width, size.height, n));
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(33);
            // After 20 seconds the test fails and prints every event seen so far.
            assertTrue("no " + event + " in " + events, System.currentTimeMillis() < end);
        }
    }

    private String find(String event) {
        synchronized (events) {
            for (String line : events) {
                // Matches on the first word only, so find("error") also returns error 507 upload
                // failed. The first matching line wins.
                if (line.split(" ")[0].equals(event)) {
                    return line;
                }
            }
        }
        return null;
    }

    private File[] movies() {
        File[] files = app.getExternalFilesDir(android.os.Environment.DIRECTORY_MOVIES).listFiles();
        // listFiles answers null when the folder is missing, which counts as no videos.
        return files == null ? new File[0] : files;
    }

    private static void await(java.util.function.BooleanSupplier condition) throws Exception {
        // Polls every 20 ms for up to 15 seconds, running main-looper work between checks so that
        // posted callbacks can fire.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
