/*
 * Connects the Flutter engine to native features. registerTIMPlugin makes one instance the handler
 * of both channels. onMethodCall runs fixed commands against MainActivity, FloatingService and
 * system settings screens, and hands any other name to TIMEntity by reflection. Native code pushes
 * events through the static helpers as small JSON strings, which go out only while Dart listens;
 * launch parameters are the only event kept until onListen. Permission requests park their Result
 * in static fields instead of answering.
 */
package cn.renletro.flutter.im.plugin;

import android.app.Activity;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;

import cn.renletro.flutter.im.fim.FimApplication;
import cn.renletro.flutter.im.fim.MainActivity;
import cn.renletro.flutter.im.floater.FloatingService;
import cn.renletro.flutter.im.model.ParamInfo;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The app's channel to the Dart side: method calls come in on "tim_plugin", and every event
 * (a JSON string) goes out on "tim_event" through mEventSink.
 */
public class TIMPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    public static final String METHOD_CHANNEL = "tim_plugin";
    public static final String EVENT_CHANNEL = "tim_event";
    /**
     * Set by onListen and cleared by onCancel; while it is null, send drops every event.
     */
    public static EventChannel.EventSink mEventSink;
    /**
     * Messages that arrived while the app was away; MainActivity clears it on resume.
     */
    public static int msgCount;
    /**
     * Each holds the Result of a permission call that returns unanswered after opening a settings
     * screen; a repeat request of the same kind replaces it.
     */
    public static MethodChannel.Result setUpdatePermissionResult;
    public static MethodChannel.Result setBackstageWhiteListPermissionResult;
    public static MethodChannel.Result settingPermissionResult;
    public static MethodChannel.Result setNoticePermissionResult;
    /**
     * Launch parameters not yet read by the Dart side.
     */
    static String paramInfo;
    /**
     * Instant messaging: every other method of the channel is TIMEntity's method of that name.
     */
    TIMEntity timEntity;

    public static void registerTIMPlugin(FlutterEngine flutterEngine) {
        TIMPlugin plugin = new TIMPlugin();
        // The lambda reads FimApplication.mContext each time it is called, not once here.
        plugin.timEntity = new TIMEntity(() -> FimApplication.mContext);
        new MethodChannel(flutterEngine.getDartExecutor(), METHOD_CHANNEL).setMethodCallHandler(plugin);
        new EventChannel(flutterEngine.getDartExecutor(), EVENT_CHANNEL).setStreamHandler(plugin);
    }

    private static void send(String event) {
        if (mEventSink != null) {
            mEventSink.success(event);
        }
    }

    public static void setParamInfo(ParamInfo param) {
        // Gson output X becomes {"paramInfo":X}; null clears anything still pending.
        paramInfo = param == null ? null : "{\"paramInfo\":" + new Gson().toJson(param) + "}";
        // With a listener the event goes out now and is forgotten; otherwise it waits for
        // onListen, and a later call overwrites it.
        if (paramInfo != null && mEventSink != null) {
            send(paramInfo);
            paramInfo = null;
        }
    }

    public static void onSensorChanged(boolean earpiece) {
        send("{\"onSensorChanged\":" + earpiece + "}");
    }

    public static void uiModeChange(int mode) {
        send("{\"uiModeChange\":" + mode + "}");
    }

    /**
     * Hands a uni-app request to the Dart side; its answer comes back through payResult.
     */
    public static void startPay(JSONObject options) {
        // JSONObject's toString is its JSON text, so the event is {"startPay":{...}}.
        send("{\"startPay\":" + options + "}");
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        mEventSink = events;
        if (paramInfo != null) {
            // Clearing after the send keeps a re-subscription from getting the same parameters
            // twice.
            send(paramInfo);
            paramInfo = null;
        }
    }

    @Override
    public void onCancel(Object arguments) {
        mEventSink = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Activity activity = MainActivity.mActivity;
        // Cases ending in break reach result.success(null) at the bottom; cases ending in return
        // have answered already or leave the Result pending.
        switch (call.method) {
            case "setTopApp":
                MainActivity.setTopApp(activity, call.argument("voice"));
                break;
            case "startPlayVoice":
                MainActivity.startPlayVoice(activity, call.argument("fileName"));
                break;
            case "stopPokeVoice":
                MainActivity.stopPokeVoice();
                break;
            case "registerActionBatteryChanged":
                MainActivity.registerActionBatteryChanged();
                break;
            case "registerGPSStateChange":
                MainActivity.registerGPSStateChange();
                break;
            case "setChangeSpeakerMode":
                MainActivity.setChangeSpeakerMode(call.argument("statu"), call.argument("outType"));
                break;
            case "isRunningForeground":
                result.success(MainActivity.isRunningForeground(activity));
                return;
            case "getDeviceType":
                result.success(MainActivity.getDeviceType());
                return;
            case "voiceStatus":
                MainActivity.voiceStatus = call.argument("value");
                break;
            case "needInterceptBackButton":
                MainActivity.needInterceptBackButton = call.argument("value");
                break;
            case "initSensorEvent":
                MainActivity.initSensorEvent(activity);
                // Only an explicit false unregisters; a missing or null enable registers the
                // listener.
                if (Boolean.FALSE.equals(call.argument("enable"))) {
                    MainActivity.mSensorManager.unregisterListener(MainActivity.mSensorEventListener);
                } else {
                    MainActivity.mSensorManager.registerListener(MainActivity.mSensorEventListener, MainActivity.mSensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
                break;
            case "timeStr":
                FloatingService.timeStr = call.argument("value");
                // Only the timer text changed, so just the text is refreshed; the position changes
                // below ask for a full refresh.
                refreshFloating(true);
                break;
            case "inLeft":
                FloatingService.inLeft = call.argument("value");
                refreshFloating(false);
                break;
            case "height":
                FloatingService.height = call.argument("value");
                refreshFloating(false);
                break;
            case "setUpdatePermission":
                setUpdatePermissionResult = result;
                // From Android O the unknown-sources switch is per app; before it the general
                // security screen is opened. Request codes 997 to 1001 tell the five screens apart
                // when the result comes back.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    openSettings(activity, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, 997);
                } else {
                    openSettings(activity, Settings.ACTION_SECURITY_SETTINGS, 998);
                }
                return;
            case "setBackstageWhiteListPermission":
                setBackstageWhiteListPermissionResult = result;
                openSettings(activity, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, 999);
                return;
            case "settingPermission":
                settingPermissionResult = result;
                openSettings(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, 1000);
                return;
            case "setNoticePermission":
                setNoticePermissionResult = result;
                Intent notice = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                // This screen takes the package as an extra, not as a package: URI like
                // openSettings uses.
                notice.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                activity.startActivityForResult(notice, 1001);
                return;
            case "payResult":
                Intent callback = new Intent("cn.renletro.flutter.im.callback");
                // setPackage keeps the broadcast inside this app.
                callback.setPackage(FimApplication.mContext.getPackageName());
                callback.putExtra("result", (String) call.argument("result"));
                FimApplication.mContext.sendBroadcast(callback);
                break;
            default:
                // SDK callback names, and names with no public TIMEntity method, answer
                // notImplemented.
                Method method = imMethod(call.method);
                if (method == null) {
                    result.notImplemented();
                    return;
                }
                // Arguments by the method's parameter names; JSON numbers become its int and long.
                Parameter[] params = method.getParameters();
                Object[] args = new Object[params.length];
                try {
                    for (int i = 0; i < params.length; i++) {
                        // Dart must key each argument by the matching TIMEntity parameter name; an
                        // absent key reads as null.
                        Object value = call.argument(params[i].getName());
                        Class<?> type = params[i].getType();
                        // Dart may send a number as Integer or Long, so int and long parameters
                        // are converted: 5 sent for a long becomes 5L. A null there throws, and
                        // the catch turns that into an error reply. The method's return value is
                        // discarded.
                        args[i] = type == int.class ? ((Number) value).intValue() : type == long.class ? ((Number) value).longValue() : value;
                    }
                    method.invoke(timEntity, args);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // InvocationTargetException is unwrapped so Dart sees the exception TIMEntity
                    // threw.
                    result.error(call.method, String.valueOf(e instanceof InvocationTargetException ? e.getCause() : e), null);
                    return;
                }
                break;
        }
        result.success(null);
    }

    /**
     * TIMEntity's public method of that name, other than the IM SDK's callbacks that it takes.
     */
    private static Method imMethod(String name) {
        // Methods of any interface TIMEntity implements are refused first, so Dart cannot fire a
        // callback by hand even though it is public.
        for (Class<?> listener : TIMEntity.class.getInterfaces()) {
            for (Method callback : listener.getMethods()) {
                if (callback.getName().equals(name)) {
                    return null;
                }
            }
        }
        // Only TIMEntity's own declared methods count. Among overloads, the first public one in
        // getDeclaredMethods order is taken, and that order is not fixed.
        for (Method method : TIMEntity.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && Modifier.isPublic(method.getModifiers())) {
                return method;
            }
        }
        return null;
    }

    private static void refreshFloating(boolean onlyText) {
        Intent intent = new Intent(FloatingService.FLOATING_SERVICE_ACTION);
        intent.setPackage(FimApplication.mContext.getPackageName());
        // Tells the receiver whether only the text needs refreshing.
        intent.putExtra("isOnlyRefreshText", onlyText);
        FimApplication.mContext.sendBroadcast(intent);
    }

    private static void openSettings(Activity activity, String action, int requestCode) {
        // The package: URI opens the screen for this app rather than a list of all apps.
        activity.startActivityForResult(new Intent(action, Uri.parse("package:" + activity.getPackageName())), requestCode);
    }
}
