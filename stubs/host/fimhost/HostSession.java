// The host's stand-in (Android and the Dart side): see README, "Starting it".
package fimhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

/**
 * Runs the app as Android would (the manifest's application, then the launcher activity) and reads
 * one command a line from standard input (see README). Activities and services that the app
 * starts are started in turn; every message that the app sends to the Dart side is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostCamera.class)
public class HostSession {
    /** Further commands, by name: the rest of the line is their argument. */
    public static final Map<String, Command> COMMANDS = new HashMap<>();
    static final StandardMethodCodec METHOD_CODEC = new StandardMethodCodec(DartCodec.INSTANCE);

    static {
        // each part's own commands register themselves in COMMANDS when their class loads
        for (String part : new String[]{"fimhost.ImCommands", "fimhost.UniCommands", "fimhost.BaseCommands", "fimhost.AliveCommands", "fimhost.UiCommands"}) {
            try {
                Class.forName(part);
            } catch (ClassNotFoundException e) {
                // that part is not built yet
            }
        }
    }

    public interface Command {
        void run(HostSession host, String argument) throws Exception;
    }

    final Application app = RuntimeEnvironment.getApplication();
    final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    DartExecutor messenger;

    static void print(String line) {
        System.out.println(line);
        System.out.flush();
    }

    @Test
    public void run() throws Exception {
        DartExecutor.dartSide = new BinaryMessenger() {
            @Override
            public void send(String channel, ByteBuffer message) {
                send(channel, message, null);
            }

            @Override
            public void send(String channel, ByteBuffer message, BinaryReply callback) {
                print("event " + channel + " " + decodeEnvelope(message));
                // A real Dart isolate answers with its handler's result, later; here every send
                // that wants an answer gets a null reply at once, which Flutter's MethodChannel
                // reads as notImplemented.
                if (callback != null) {
                    callback.reply(null);
                }
            }

            // Handlers that the app registers for messages from Dart are dropped here, unlike
            // Flutter's messenger, which keeps one per channel and passes it each message sent on
            // that channel; so the Dart side never calls into the app except through the message,
            // call and listen commands.
            @Override
            public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            }
        };
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's sensor manager lists no sensors of its own, so a proximity sensor is
        // added, as a phone has one, for the app and the sensor command to find.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            String[] parts = line.split("\\s+", 2);
            try {
                if (!parts[0].equals("launch") && !parts[0].equals("brand") && activities.isEmpty()) {
                    launch("");
                }
                command(parts[0], parts.length > 1 ? parts[1] : "");
                settle();
            } catch (Throwable e) {
                print("error " + parts[0] + ": " + e);
            }
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
    }

    void command(String name, String argument) throws Exception {
        String[] words = argument.split("\\s+", 3);
        switch (name) {
            case "brand":
                ReflectionHelpers.setStaticField(Build.class, "BRAND", argument);
                ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", argument);
                print("ok brand " + argument);
                break;
            case "launch":
                launch(argument);
                break;
            case "listen":
                dartCall(argument, "listen", null);
                break;
            case "call":
                dartCall(words[0], words[1], words.length > 2 ? DartCodec.parse(words[2]) : null);
                break;
            case "message": {
                String[] message = argument.split("\\s+", 2);
                ByteBuffer bytes = DartCodec.INSTANCE.encodeMessage(DartCodec.parse(message.length > 1 ? message[1] : "null"));
                if (bytes != null) {
                    bytes.flip();
                }
                messenger.dispatch(message[0], bytes, reply ->
                        print("reply " + message[0] + " " + DartCodec.toJson(DartCodec.INSTANCE.decodeMessage(reply))));
                break;
            }
            case "start": {
                String[] start = argument.split("\\s+", 2);
                Intent intent = new Intent().setClassName(app, start[0]);
                // "-" as a value is the token that `alive token` got
                putExtras(intent, start.length > 1 ? start[1].replace("\"-\"", JSONObject.quote(AliveCommands.lastToken)) : "");
                startActivity(intent);
                break;
            }
            case "broadcast": {
                String[] broadcast = argument.split("\\s+", 2);
                Intent intent = new Intent(broadcast[0]);
                putExtras(intent, broadcast.length > 1 ? broadcast[1] : "");
                app.sendBroadcast(intent);
                print("ok broadcast " + broadcast[0]);
                break;
            }
            case "result": {
                Intent data = new Intent();
                putExtras(data, words.length > 1 ? argument.split("\\s+", 2)[1] : "");
                Intent request = shadowOf(current()).getNextStartedActivityForResult().intent;
                shadowOf(current()).receiveResult(request, Integer.parseInt(words[0]), data);
                print("ok result " + words[0] + " for " + request.getAction());
                break;
            }
            case "key": {
                int code = KeyEvent.keyCodeFromString(argument.startsWith("KEYCODE_") ? argument : "KEYCODE_" + argument);
                boolean handled = current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                print("ok key " + argument + " handled=" + handled);
                break;
            }
            case "night": {
                Configuration config = new Configuration(current().getResources().getConfiguration());
                config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                        | (argument.equals("on") ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
                top().configurationChange(config);
                print("ok night " + argument);
                break;
            }
            case "click": {
                View view = findView(argument);
                print("ok click " + argument + " " + view.performClick());
                break;
            }
            case "text": {
                View view = findView(argument);
                print("text " + argument + " " + ((android.widget.TextView) view).getText());
                break;
            }
            case "screenshot":
                screenshot(windows(), argument);
                break;
            case "pause":
                top().pause();
                surfaces(current(), false);
                top().stop();
                print("ok pause " + current().getClass().getSimpleName());
                break;
            case "resume":
                top().restart().resume();
                surfaces(current(), true);
                print("ok resume " + current().getClass().getSimpleName());
                break;
            case "back":
                current().onBackPressed();
                print("ok back");
                break;
            case "overlay":
                ShadowSettings.setCanDrawOverlays(argument.equals("on"));
                print("ok overlay " + argument);
                break;
            case "gps": {
                LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
                shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, argument.equals("on"));
                print("ok gps " + argument);
                break;
            }
            case "sensor": {
                SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
                Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                shadowOf(manager).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                        .setSensor(sensor).setValues(new float[]{Float.parseFloat(argument)}).build());
                print("ok sensor " + argument);
                break;
            }
            case "window": {
                // the topmost window that the app added (the call bubble): tap, or touch down|move|up X Y
                List<View> views = addedWindows();
                View view = views.get(views.size() - 1);
                if (words[0].equals("tap")) {
                    print("ok window tap " + view.performClick());
                } else {
                    int action = words[0].equals("down") ? MotionEvent.ACTION_DOWN : words[0].equals("move") ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
                    String[] xy = words[1].split(",");
                    MotionEvent event = MotionEvent.obtain(0, 0, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
                    view.dispatchTouchEvent(event);
                    print("ok window " + argument);
                }
                break;
            }
            case "windows": {
                List<View> views = addedWindows();
                print("windows " + views.size());
                break;
            }
            case "keyboard": {
                // the soft keyboard HEIGHT pixels high (0: hidden): the window's visible frame shrinks by it
                View decor = current().getWindow().getDecorView();
                android.view.Display display = org.robolectric.shadows.ShadowDisplay.getDefaultDisplay();
                shadowOf(display).setHeight(decor.getHeight() - Integer.parseInt(argument));
                decor.getViewTreeObserver().dispatchOnGlobalLayout();
                print("ok keyboard " + argument);
                break;
            }
            case "idle":
                pass(Long.parseLong(argument));
                print("ok idle " + argument);
                break;
            default:
                Command command = COMMANDS.get(name);
                if (command == null) {
                    throw new IllegalArgumentException("unknown command");
                }
                command.run(this, argument);
        }
    }

    void launch(String argument) throws Exception {
        // launch [EXTRAS_JSON] [URI]
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String rest = argument.trim();
        if (rest.startsWith("{")) {
            int end = rest.lastIndexOf('}') + 1;
            putExtras(intent, rest.substring(0, end));
            rest = rest.substring(end).trim();
        }
        if (!rest.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(rest));
        }
        ActivityController<? extends Activity> controller = start(intent);
        messenger = ((io.flutter.embedding.android.FlutterActivity) controller.get()).getFlutterEngine().getDartExecutor();
        print("launched " + controller.get().getClass().getName());
        dartCall("tim_event", "listen", null);
        command("keyboard", "0");
    }

    /** Starts an activity as Android would; one already on top with singleTop gets onNewIntent. */
    void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        // Any activity whose component is already on top gets onNewIntent here, whatever its
        // launch mode; Android only does so for singleTop or an intent flag that asks for it, and
        // otherwise creates a second instance.
        if (!activities.isEmpty() && current().getComponentName().equals(component)) {
            top().newIntent(intent).resume();
            print("new intent " + component.getClassName());
            return;
        }
        start(intent);
        print("started " + component.getClassName());
    }

    @SuppressWarnings("unchecked")
    ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!activities.isEmpty() && !top().get().isFinishing()) {
                top().pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            activities.add(controller);
            controller.setup();
            surfaces(controller.get(), true);
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Lets the app run, then starts what it asked Android to start and drops finished activities. */
    void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                    service = Robolectric.buildService(type, intent).create();
                    services.put(name, service);
                }
                // Android gives each start of a service a new start id; here every start passes
                // flags 0 and start id 1, so the service cannot tell its starts apart by id.
                service.withIntent(intent).startCommand(0, 1);
                print("service started " + name);
                changed = true;
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                    print("service stopped " + intent.getComponent().getClassName());
                    changed = true;
                }
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                Intent next;
                // Only intents aimed at the app's own package are taken; any other intent, or one
                // with no component, stays queued and is never resolved, where Android would hand
                // it to whichever app handles it.
                while ((next = shadowOf(controller.get()).peekNextStartedActivity()) != null
                        && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    shadowOf(controller.get()).getNextStartedActivity();
                    startActivity(next);
                    changed = true;
                }
            }
            while ((intent = shadowOf(app).peekNextStartedActivity()) != null
                    && intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                shadowOf(app).getNextStartedActivity();
                startActivity(intent);
                changed = true;
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                // Android destroys the last activity too when it finishes; here the bottom
                // activity stays in the list and keeps running even after it calls finish.
                if (controller.get().isFinishing() && activities.size() > 1) {
                    activities.remove(controller);
                    controller.pause().stop().destroy();
                    print("finished " + controller.get().getClass().getName());
                    if (controller.get().getCallingActivity() != null || !activities.isEmpty()) {
                        top().resume();
                    }
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    /** The device's part: a screen's preview surfaces come once it is laid out and go when it stops. */
    static void surfaces(Activity activity, boolean created) {
        View decor = activity.getWindow().getDecorView();
        Runnable change = () -> {
            List<View> views = new ArrayList<>(List.of(decor));
            while (!views.isEmpty()) {
                View view = views.remove(views.size() - 1);
                if (view instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        views.add(((ViewGroup) view).getChildAt(i));
                    }
                } else if (view instanceof SurfaceView) {
                    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
                    for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                        if (created) {
                            callback.surfaceCreated(holder);
                        } else {
                            callback.surfaceDestroyed(holder);
                        }
                    }
                }
            }
        };
        if (created) {
            // Creation is posted, so it waits for the next idle of the main looper after setup's
            // layout; destruction runs at once, before the caller stops the activity.
            new Handler(Looper.getMainLooper()).post(change);
        } else {
            change.run();
        }
    }

    /** Lets time pass as on a phone: the app's clock moves with real time while its threads run. */
    static void pass(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        do {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        } while (last < end);
    }

    ActivityController<? extends Activity> top() {
        return activities.get(activities.size() - 1);
    }

    public Activity current() {
        return top().get();
    }

    public Application app() {
        return app;
    }

    View findView(String name) {
        for (View window : windows()) {
            for (String pkg : new String[]{app.getPackageName(), "android"}) {
                int id = app.getResources().getIdentifier(name, "id", pkg);
                if (id != 0 && window.findViewById(id) != null) {
                    return window.findViewById(id);
                }
            }
        }
        throw new IllegalArgumentException("no view " + name);
    }

    /** Every window that is added to the app's window manager, bottom first. */
    List<View> addedWindows() {
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The current activity's window, then the windows over it (its dialogs, the call bubble), bottom first. */
    List<View> windows() {
        View decor = current().getWindow().getDecorView();
        List<View> views = addedWindows();
        List<View> windows = new ArrayList<>(List.of(decor));
        windows.addAll(views.subList(views.indexOf(decor) + 1, views.size()));
        return windows;
    }

    void dartCall(String channel, String method, Object arguments) {
        ByteBuffer call = METHOD_CODEC.encodeMethodCall(new MethodCall(method, arguments));
        call.flip();
        messenger.dispatch(channel, call, reply -> print("reply " + channel + "." + method + " " + decodeEnvelope(reply)));
    }

    static String decodeEnvelope(ByteBuffer envelope) {
        if (envelope == null) {
            return "notImplemented";
        }
        envelope.order(java.nio.ByteOrder.nativeOrder());
        byte flag = envelope.get();
        envelope.position(0);
        if (flag == 0 || flag == 1) {
            envelope.get();
            List<Object> values = new ArrayList<>();
            while (envelope.hasRemaining()) {
                values.add(DartCodec.INSTANCE.readValuePublic(envelope));
            }
            if (flag == 0 && values.size() == 1) {
                Object value = values.get(0);
                return value instanceof String ? (String) value : DartCodec.toJson(value);
            }
            if (flag == 1 && values.size() == 3) {
                return "error " + DartCodec.toJson(values);
            }
        }
        envelope.position(0);
        return DartCodec.toJson(DartCodec.INSTANCE.decodeMessage(envelope));
    }

    static void putExtras(Intent intent, String json) throws Exception {
        if (json.trim().isEmpty()) {
            return;
        }
        JSONObject extras = new JSONObject(json);
        Bundle bundle = new Bundle();
        for (java.util.Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else {
                bundle.putString(key, Objects.toString(value));
            }
        }
        intent.putExtras(bundle);
    }

    /** Draws the first window as the screen and each other one over it at its place (gravity, x, y). */
    static void screenshot(List<View> windows, String file) throws Exception {
        View view = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        for (View window : windows.subList(1, windows.size())) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            android.graphics.Rect place = new android.graphics.Rect();
            android.view.Gravity.apply(params.gravity, window.getWidth(), window.getHeight(),
                    new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), params.x, params.y, place);
            canvas.save();
            canvas.translate(place.left, place.top);
            window.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print("ok screenshot " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
