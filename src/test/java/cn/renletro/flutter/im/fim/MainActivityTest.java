/*
 * Robolectric tests that launch MainActivity and check what it sends to the Dart side and how it
 * answers calls from it. dartSide swaps in a messenger that decodes each outgoing message into
 * events. call encodes a method call, dispatches it into the engine as if it came from Dart, and
 * keeps the decoded reply in replies. Each test reads events or replies after idling the main
 * looper. reset clears the static state kept by the activity and the plugin, so one test cannot
 * leak into the next.
 */
package cn.renletro.flutter.im.fim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.renletro.flutter.im.R;
import cn.renletro.flutter.im.floater.FloatingService;
import cn.renletro.flutter.im.plugin.TIMPlugin;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

/** What the app shell does, with the Dart side played through the engine's messenger. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Decoded messages the app sent, in the order sent; tests clear it between steps so each
     * assertion sees only the newest ones.
     */
    final List<String> events = new ArrayList<>();
    /**
     * call clears it before dispatching, so index 0 belongs to the current call.
     */
    final List<Object> replies = new ArrayList<>();
    /**
     * Set by launch, so launch must run before call or any lifecycle step.
     */
    ActivityController<MainActivity> controller;

    @Before
    public void dartSide() {
        // Set before each test so the engine's outgoing messages reach this messenger; reset puts
        // it back to null.
        DartExecutor.dartSide = new BinaryMessenger() {
            @Override
            public void send(String channel, ByteBuffer message) {
                send(channel, message, null);
            }

            @Override
            public void send(String channel, ByteBuffer message, BinaryReply callback) {
                // The cast expects every message to decode to a String, the JSON text the tests
                // compare. The callback is ignored, so nothing ever replies to the app.
                events.add((String) decode(message));
            }

            @Override
            public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            }
        };
    }

    @After
    public void reset() {
        // These are static fields that outlive the activity; without this reset, a flag such as
        // needInterceptBackButton set by one test would change the next.
        DartExecutor.dartSide = null;
        TIMPlugin.mEventSink = null;
        MainActivity.voiceStatus = false;
        MainActivity.needInterceptBackButton = false;
    }

    /**
     * Decodes a method-codec envelope: a leading 0 byte marks success and the rest is the value in
     * the standard message codec, so an error envelope fails the assertion. A null envelope is
     * mapped to "notImplemented".
     */
    static Object decode(ByteBuffer envelope) {
        if (envelope == null) {
            return "notImplemented";
        }
        // The codec writes multi-byte values in native byte order, so the buffer must use that
        // order before it is read.
        envelope.order(java.nio.ByteOrder.nativeOrder());
        assertEquals(0, envelope.get());
        ByteBuffer rest = envelope.slice();
        return io.flutter.plugin.common.StandardMessageCodec.INSTANCE.decodeMessage(rest);
    }

    MainActivity launch(Intent intent) {
        // setup runs create, start and resume, so the engine and its channels exist before the
        // first call.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Listening on the event channel here means every test has done so before it asserts on
        // events.
        call(TIMPlugin.EVENT_CHANNEL, "listen", null);
        return controller.get();
    }

    Object call(String channel, String method, Map<String, Object> arguments) {
        ByteBuffer message = StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments));
        // Encoding leaves the position at the end of the written bytes; flip makes them readable
        // from the start.
        message.flip();
        replies.clear();
        controller.get().getFlutterEngine().getDartExecutor().dispatch(channel, message, reply -> replies.add(reply == null ? "notImplemented" : decode(reply)));
        // Idling lets replies posted to the main looper arrive. A method that has not replied yet
        // leaves call returning null.
        shadowOf(Looper.getMainLooper()).idle();
        return replies.isEmpty() ? null : replies.get(0);
    }

    Object call(String method, Map<String, Object> arguments) {
        return call(TIMPlugin.METHOD_CHANNEL, method, arguments);
    }

    Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void launchParametersReachTheDartSide() {
        // The deep link's query parameters arrive as paramInfo, in the order of the URI, as the
        // first event.
        launch(launcher().setData(Uri.parse("fim://pay?prepayId=p1&appId=a1")));
        assertEquals("{\"paramInfo\":{\"prepayId\":\"p1\",\"appId\":\"a1\"}}", events.get(0));
        events.clear();
        // newIntent reaches the running activity; phoneNum is expected to come back renamed as
        // phone.
        controller.newIntent(new Intent(launcher()).putExtra("data", "{\"peer\":\"u2\",\"phoneNum\":\"138\"}"));
        assertEquals("{\"paramInfo\":{\"phone\":\"138\",\"peer\":\"u2\"}}", events.get(0));
        events.clear();
        controller.newIntent(new Intent(launcher()).putExtra("jPush_Ext", "{\"Ext\":\"u3\"}"));
        assertEquals("{\"paramInfo\":{\"peer\":\"u3\"}}", events.get(0));
        events.clear();
        // push extras that are no JSON fall through to the agent extras
        controller.newIntent(new Intent(launcher()).putExtra("jPush_Ext", "oops").putExtra("agent", "a9").putExtra("clubId", "c1"));
        assertEquals("{\"paramInfo\":{\"agent\":\"a9\",\"clubId\":\"c1\"}}", events.get(0));
    }

    @Test
    public void deviceEventsReachTheDartSide() {
        MainActivity activity = launch(launcher());
        Configuration night = new Configuration(activity.getResources().getConfiguration());
        // Only the night bits change: NIGHT_YES is expected as 1, NIGHT_NO as 2.
        night.uiMode = (night.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;
        controller.configurationChange(night);
        night.uiMode = (night.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_NO;
        controller.configurationChange(night);
        assertEquals(List.of("{\"uiModeChange\":1}", "{\"uiModeChange\":2}"), events);
        events.clear();

        call("registerActionBatteryChanged", null);
        // Levels 40, 40 and 35 out of 100 give only two events, so a repeated level is not sent
        // again.
        for (int level : new int[]{40, 40, 35}) {
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
        }
        call("registerGPSStateChange", null);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("{\"actionBatteryChanged\":\"40\"}", "{\"actionBatteryChanged\":\"35\"}", "{\"currentGPSStateChanged\":false}"), events);
        events.clear();

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A proximity sensor is added before initSensorEvent so that one exists when the activity
        // registers.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        call("initSensorEvent", null);
        Sensor proximity = sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // A reading of 5 reports false and 0 reports true; the static wake lock must then be held.
        for (float cm : new float[]{5, 0}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{cm}).build());
        }
        assertEquals(List.of("{\"onSensorChanged\":false}", "{\"onSensorChanged\":true}"), events);
        assertTrue(MainActivity.mWakeLock.isHeld());
        events.clear();

        View decor = activity.getWindow().getDecorView();
        // A display 200 pixels shorter than the decor view is expected to report the keyboard as
        // visible with height 200.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getHeight() - 200);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("{\"keyboardVisible\":1,\"height\":200}", events.get(0));
        events.clear();

        call("needInterceptBackButton", Collections.singletonMap("value", true));
        // With interception on, the back key is not consumed and onBackPressed goes to Dart
        // instead.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of("{\"onBackPressed\":\"\"}"), events);
    }

    @Test
    public void callSoundsLoadTheirToneAndStop() {
        launch(launcher());
        String[][] cases = {{"chuo.mp3", "" + R.raw.voice}, {"hang_up.mp3", "" + R.raw.hang_up}, {"ring.mp3", "" + R.raw.call_ring}};
        for (String[] c : cases) {
            call("startPlayVoice", Collections.singletonMap("fileName", c[0]));
            // MainActivity keeps the SoundPool in a private static field sp, read by reflection so
            // its shadow can be driven.
            ShadowSoundPool pool = Shadow.extract(ReflectionHelpers.getStaticField(MainActivity.class, "sp"));
            // The load is marked as done before the played check, so playing is expected to follow
            // the load.
            pool.notifyResourceLoaded(Integer.parseInt(c[1]), true);
            assertTrue(c[0], pool.wasResourcePlayed(Integer.parseInt(c[1])));
        }
        // A null reply and no reply both make call return null.
        assertNull(call("stopPokeVoice", null));
    }

    @Test
    public void callBubbleFollowsTheAppAndReportsItsPlace() {
        launch(launcher());
        ShadowSettings.setCanDrawOverlays(true);
        call("voiceStatus", Collections.singletonMap("value", true));
        // With voiceStatus true, pausing is expected to start FloatingService; Robolectric only
        // records the start, so the test builds and starts the service itself from that intent.
        controller.pause();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingService.class.getName(), started.getComponent().getClassName());
        ServiceController<FloatingService> service = Robolectric.buildService(FloatingService.class, started).create().startCommand(0, 1);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The newest window added to the window manager is taken as the bubble.
        View bubble = windows.get(windows.size() - 1);
        call("timeStr", Collections.singletonMap("value", "00:42"));
        assertEquals("00:42", ((TextView) bubble.findViewById(R.id.tv_time)).getText().toString());

        // A drag from x 10 to x 300 at y 350 ends on the right, expected as inLeft false with
        // height 350.
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 350, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 350, 0));
        assertEquals("{\"updateViewLayout\":{\"inLeft\":false,\"height\":350}}", events.get(events.size() - 1));
        assertTrue(bubble.performClick());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Resuming is expected to stop the service; Robolectric only records the stop, so the test
        // destroys the service itself.
        controller.resume();
        assertEquals(FloatingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
    }

    @Test
    public void aDragOfTheBubbleOpensNothing() {
        launch(launcher());
        ShadowSettings.setCanDrawOverlays(true);
        call("voiceStatus", Collections.singletonMap("value", true));
        controller.pause();
        ServiceController<FloatingService> service = Robolectric.buildService(FloatingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View bubble = windows.get(windows.size() - 1);
        // the window moves with the finger, so the touch stays at the same place in the view
        int[][] touches = {{MotionEvent.ACTION_DOWN, 4}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 60}};
        for (int[] touch : touches) {
            // Each event is obtained at a point growing from 4 to 60 and then placed at 4,4; the
            // bubble must treat this as a drag and open nothing.
            MotionEvent event = MotionEvent.obtain(0, 0, touch[0], touch[1], 300 + touch[1], 0);
            event.setLocation(4, 4);
            bubble.dispatchTouchEvent(event);
        }
        // Idling runs anything posted before the check that no activity started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        service.destroy();
    }

    @Test
    public void bubbleTextRefreshesWithoutOverlayPermission() {
        launch(launcher());
        call("voiceStatus", Collections.singletonMap("value", true));
        controller.pause();
        ServiceController<FloatingService> service = Robolectric.buildService(FloatingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // With overlays never allowed, timeStr must still answer null without failing.
        assertNull(call("timeStr", Collections.singletonMap("value", "00:01")));
        service.destroy();
    }

    @Test
    public void permissionScreensAnswerWithTheirResult() {
        MainActivity activity = launch(launcher());
        String[][] screens = {{"setUpdatePermission", Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES},
                {"setBackstageWhiteListPermission", Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS},
                {"settingPermission", Settings.ACTION_MANAGE_OVERLAY_PERMISSION},
                {"setNoticePermission", Settings.ACTION_APP_NOTIFICATION_SETTINGS}};
        // Results alternate from RESULT_OK, so the four screens get OK, canceled, OK, canceled,
        // and each reply must be true only for OK.
        int resultCode = Activity.RESULT_OK;
        for (String[] screen : screens) {
            // The call gets no reply until its screen returns, so call returns null here.
            assertNull(call(screen[0], null));
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(screen[1], request.getAction());
            // The result sends the pending reply, which the dispatch callback adds to replies.
            shadowOf(activity).receiveResult(request, resultCode, null);
            assertEquals(screen[0], resultCode == Activity.RESULT_OK, replies.get(0));
            resultCode = resultCode == Activity.RESULT_OK ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        }
        // An unknown method gets a null reply, which call maps to "notImplemented".
        assertEquals("notImplemented", call("noSuchMethod", null));
    }

    @Test
    public void oppoDevicesGetTheirNotificationChannel() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        launch(launcher());
        assertNull(manager.getNotificationChannel("oppo_xq_push"));
        assertNull(call("getDeviceType", null));
        // Build.BRAND is changed by reflection; the second launch is expected to create the
        // channel and report the brand in lower case.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "OPPO");
        launch(launcher());
        assertNotNull(manager.getNotificationChannel("oppo_xq_push"));
        assertEquals("oppo", call("getDeviceType", null));
        assertEquals(true, call("isRunningForeground", null));
    }
}
