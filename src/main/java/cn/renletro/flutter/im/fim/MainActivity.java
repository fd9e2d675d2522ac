/*
 * Hosts the Flutter UI and bridges device events to Dart through TIMPlugin. Launch intents are
 * parsed into a ParamInfo that is handed to the plugin. Battery, GPS, night-mode, proximity,
 * back-key and soft-keyboard changes are pushed to Dart as small JSON strings on
 * TIMPlugin.mEventSink. Much state is static (mActivity, audioManager, mWakeLock, the SoundPool),
 * so the static helpers work only after onCreate has set mActivity and the audio and power
 * managers. The lifecycle methods track whether the activity is resumed, which gates ringtone
 * playback, and start or stop FloatingService around pause and resume while voiceStatus is set.
 */
package cn.renletro.flutter.im.fim;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.List;

import cn.renletro.flutter.im.R;
import cn.renletro.flutter.im.floater.FloatingService;
import cn.renletro.flutter.im.model.ParamInfo;
import cn.renletro.flutter.im.plugin.TIMPlugin;
import cn.renletro.flutter.im.uni.GlobalProvider;

import com.umeng.analytics.MobclickAgent;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FlutterActivity implements ViewTreeObserver.OnGlobalLayoutListener{
    /**
     * Set in both configureFlutterEngine and onCreate; the static register methods use it as the
     * Context for registerReceiver, so they must run after the activity exists.
     */
    public static  Activity mActivity;
    private PowerManager mPowerManager;
    /**
     * Proximity wake lock created in onCreate; setChangeSpeakerMode acquires it for earpiece mode
     * and releases it for speaker mode.
     */
    public static PowerManager.WakeLock mWakeLock;
    /**
     * When true, onPause starts FloatingService so the session stays visible outside the activity.
     */
    public static boolean voiceStatus;
    /**
     * When true, the back key is forwarded to Flutter instead of reaching the default key
     * handling.
     */
    public static boolean needInterceptBackButton;
    public static SensorManager mSensorManager;
    public static Sensor mSensor;
    public static AudioManager audioManager;
    public static BroadcastReceiver batterChangedReceiver;
    /**
     * sp holds the current looping sound, soundId its loaded sample and streamId the playing
     * stream that stopPokeVoice stops.
     */
    static SoundPool sp;
    static int soundId;
    static int streamId;
    /**
     * True between onResume and onPause; setTopApp plays its sound only while it is true.
     */
    static boolean onResume;
    /**
     * Last battery percentage sent, starting at 0, so a first reading of 0 percent is not
     * reported.
     */
    static int batteryPercent;
    /**
     * Frame bottom recorded while no keyboard shows; the reported keyboard height is maxBottom
     * minus minBottom.
     */
    int maxBottom = 0;
    /**
     * A proximity reading of 0 means something is near, which selects the earpiece; any other
     * value selects the speaker. outType is true, so Flutter hears when the route actually flips.
     */
    public static final SensorEventListener mSensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                setChangeSpeakerMode(event.values[0] != 0.0,true);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Receiver for the in-app broadcast that starts a payment; registered in onCreate and
     * unregistered in onDestroy.
     */
    BroadcastReceiver receiver;
    /**
     * Starts true, so a first check that finds GPS enabled sends nothing; only a change from the
     * last seen state is reported.
     */
    static boolean currentGPSState = true;
    
    public static BroadcastReceiver gpsStateReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before mActivity is set; parseParam reads the scheme and URI from getIntent itself
        // and takes only the extras as its argument.
        parseParam(this.getIntent().getExtras());
        mActivity = this;
        initBroadcastReceiver();
        audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // PROXIMITY_SCREEN_OFF_WAKE_LOCK blanks the screen while the sensor is covered, so a cheek
        // cannot press buttons during earpiece playback.
        mWakeLock = this.mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "TAG");

        // Notification channels exist only from API 26; looking the channel up by id skips
        // creation when it already exists.
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            if (isBrandOppo()) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationChannel ns = manager.getNotificationChannel("oppo_xq_push");
                if (ns == null) {
                    NotificationChannel channel_01 = new NotificationChannel("oppo_xq_push", "小Q消息", NotificationManager.IMPORTANCE_HIGH);
                    channel_01.setShowBadge(true);
                    channel_01.setDescription("小Q推送");
                    channel_01.enableLights(true);
                    channel_01.enableVibration(true);
                    channel_01.setShowBadge(true);
                    channel_01.setLightColor(Color.GREEN);
                    manager.createNotificationChannel(channel_01);
                }
            }
        }
    }
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // FlutterActivity calls configureFlutterEngine from inside super.onCreate, before onCreate
        // assigns mActivity, so it is set here first for the plugin.
        mActivity = this;
        registerCustomPlugin(flutterEngine);
    }
    /**
     * Only looks up the proximity sensor; mSensor is null on devices without one, and registering
     * the listener is left to the caller.
     */
    public static void initSensorEvent(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * statu true routes audio to the speaker in MODE_NORMAL and releases the wake lock; false
     * routes it to the earpiece in MODE_IN_COMMUNICATION and holds the lock. With outType true,
     * Flutter is told only on a real flip: onSensorChanged(false) when switching to the speaker
     * and onSensorChanged(true) when switching to the earpiece. Does nothing while audioManager is
     * still null.
     */
    public static void setChangeSpeakerMode(boolean statu,boolean outType) {
        if (audioManager != null) {
            if (statu) {
                if(outType&&!audioManager.isSpeakerphoneOn()){
                    TIMPlugin.onSensorChanged(false);
                }
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            } else {
                if(outType&&audioManager.isSpeakerphoneOn()){
                    TIMPlugin.onSensorChanged(true);
                }
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);
                if (!mWakeLock.isHeld()) {
                    // The timeout of 10*60*1000 = 600000 ms lets the lock free itself after ten
                    // minutes, even if speaker mode is never restored.
                    mWakeLock.acquire(10 * 60 * 1000L );
                }
            }
        }
    }

    private static int currentVolume = 0;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the night bits of uiMode are tested; Flutter gets 1 for night on and 2 for night
        // off, and an undefined night value sends nothing.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                Log.e("=======", "=====关闭夜间模式====");
                TIMPlugin.uiModeChange(2);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                Log.e("=======", "=====开启夜间模式====");
                TIMPlugin.uiModeChange(1);
                break;
        }
    }

    void initBroadcastReceiver(){

        // The broadcast carries no payload of its own: the payment options are read from
        // GlobalProvider under "options" and parsed as JSON for TIMPlugin.startPay, and malformed
        // JSON is only printed.
        IntentFilter filter = new IntentFilter("cn.renletro.flutter.im.uni");
        receiver =  new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = GlobalProvider.getString(FimApplication.mContext,"options");
                try {
                    JSONObject json = new JSONObject(data);
                    TIMPlugin.startPay(json);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // From API 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to this app's broadcasts.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Turns level and scale into a whole percentage. For example, level 37 of scale 50 gives 3700
     * / 50 = 74, which is sent as {"actionBatteryChanged":"74"}, but only if it differs from the
     * last value and a sink exists. ACTION_BATTERY_CHANGED is sticky, so the current level arrives
     * right after registering. The field keeps only the latest receiver, and that is the one
     * onDestroy unregisters.
     */
    public static void registerActionBatteryChanged(){
        Log.d("ContentValues", "gpsStateReceiver: registerActionBatteryChanged");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batterChangedReceiver =  new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                int percent = (bundle.getInt("level") * 100) / bundle.getInt("scale");
                if(TIMPlugin.mEventSink != null && batteryPercent != percent){
                    batteryPercent = percent;
                    TIMPlugin.mEventSink.success("{\"actionBatteryChanged\":\""+percent+"\"}");
                }
            }
        };
        mActivity.registerReceiver(batterChangedReceiver, intentFilter);
    }

    /**
     * Checks GPS once before registering, so Flutter learns the current state if it differs from
     * the last one seen, then re-checks on every provider-change broadcast.
     */
    public static void registerGPSStateChange(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.location.PROVIDERS_CHANGED");
        getGPSState(mActivity);
        gpsStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("android.location.PROVIDERS_CHANGED")) {
                    getGPSState(context);
                }
            }
        };
        mActivity.registerReceiver(gpsStateReceiver, filter);
    }

    /**
     * Sends {"currentGPSStateChanged":true} or false as an unquoted JSON boolean. Without a sink,
     * currentGPSState is not updated, so the change is still reported by a later check once a sink
     * exists.
     */
    private static void getGPSState(Context context){
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean state = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(TIMPlugin.mEventSink != null && currentGPSState != state){
            currentGPSState = state;
            TIMPlugin.mEventSink.success("{\"currentGPSStateChanged\":"+state+"}");
        }
    }

    private void registerCustomPlugin(FlutterEngine flutterEngine) {
        TIMPlugin.registerTIMPlugin(flutterEngine);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code completes a pending Flutter result held by TIMPlugin with whether the
        // user returned RESULT_OK; 997 and 998 both complete setUpdatePermissionResult, and other
        // codes only reach the superclass.
        if (requestCode == 997){
            TIMPlugin.setUpdatePermissionResult.success(resultCode == Activity.RESULT_OK);
        }else if (requestCode == 998){
            TIMPlugin.setUpdatePermissionResult.success(resultCode == Activity.RESULT_OK);
        }else if (requestCode == 999){
            TIMPlugin.setBackstageWhiteListPermissionResult.success(resultCode == Activity.RESULT_OK);
        }else if (requestCode == 1000){
            TIMPlugin.settingPermissionResult.success(resultCode == Activity.RESULT_OK);
        }else if (requestCode == 1001){
            TIMPlugin.setNoticePermissionResult.success(resultCode == Activity.RESULT_OK);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResume = true;
        // Coming to the foreground resets the unread counter, clears notification id 0 and stops
        // any floating service started in onPause.
        TIMPlugin.msgCount = 0;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(0);
        MobclickAgent.onResume(this);
        Log.i("UMLog","onResume@MainActivity");
        Intent service = new Intent(mActivity, FloatingService.class);
        stopService(service);
    }

    @Override
    protected void onPause() {
        super.onPause();
        onResume = false;
        MobclickAgent.onPause(this);
        Log.i("UMLog","onPause@MainActivity");
        // The service is started only while voiceStatus is true, so ordinary backgrounding shows
        // no floating window.
        if(voiceStatus){
            Intent service = new Intent(mActivity, FloatingService.class);
            startService(service);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While interception is on, super.onKeyDown is skipped and Flutter receives
        // {"onBackPressed":""} to decide what back means.
        if (keyCode == KeyEvent.KEYCODE_BACK && needInterceptBackButton) {
            TIMPlugin.mEventSink.success("{\"onBackPressed\":\"\"}");
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    protected void onDestroy() {
        // A failure in super.onDestroy is swallowed so the receivers below are still unregistered.
        try{
            super.onDestroy();
        }catch (Exception e1){

        }
        unregisterReceiver(receiver);
        try {
            // The static receivers exist only if their register methods ran; failures such as a
            // receiver that was never registered are ignored.
            if(batterChangedReceiver != null) unregisterReceiver(batterChangedReceiver);
            if(gpsStateReceiver != null) unregisterReceiver(gpsStateReceiver);
        }catch (Exception e){

        }
    }
    /**
     * Scans up to 100 running tasks for the first one whose top activity belongs to this package
     * and moves it to the front. The named sound is then played only if the activity is resumed.
     */
    public static void setTopApp(Context context, String voice) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo appTask : runningTaskInfos) {
            if (appTask.topActivity.getPackageName().equals(context.getPackageName())) {
                am.moveTaskToFront(appTask.id, 0);
                break;
            }
        }
        if(onResume){
            startPlayVoice(context,voice);
        }
    }

    /**
     * Any earlier sound is stopped first. "chuo.mp3" maps to R.raw.voice, "hang_up.mp3" to
     * R.raw.hang_up, and every other name to R.raw.call_ring. Playback starts in the load-complete
     * callback because the sample cannot play before loading finishes, and loop -1 repeats it
     * until stopPokeVoice.
     */
    public static void startPlayVoice(Context context,String fileName) {
        stopPokeVoice();
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        int id = 0;
        if(fileName.equals("chuo.mp3"))id = R.raw.voice;
        else if(fileName.equals("hang_up.mp3"))id = R.raw.hang_up;
        else id = R.raw.call_ring;

        soundId = sp.load(context, id, 1);
        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                streamId = sp.play(soundId, 1, 1, 0, -1, 1);
            }
        });
    }

    /**
     * Exceptions are swallowed, so this can be called before anything has played, while sp is
     * still null.
     */
    public static void stopPokeVoice() {
        try {
            sp.stop(streamId);
            sp.release();
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only if a running process has this application's process name and
     * IMPORTANCE_FOREGROUND.
     */
    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
        String packageName = context.getApplicationInfo().processName;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Sources are tried in order. First a URI query, where download wins over prepayId. Then the
     * extras: a push ext JSON whose "Ext" value becomes the peer and ends the method, then "data"
     * JSON, then prepayId, and finally the agent and club fields. When both a URI and extras are
     * present, the extras' ParamInfo is set last and replaces the first. A URI with neither query
     * parameter still calls setParamInfo with null.
     */
    private void parseParam(Bundle bundle) {
        Intent intent = this.getIntent();
        String scheme = intent.getScheme();
        ParamInfo param = null;
        if (scheme != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String download = uri.getQueryParameter("download");
                String prepayId = uri.getQueryParameter("prepayId");
                String appId = uri.getQueryParameter("appId");
                if (!TextUtils.isEmpty(download)) {
                    param = new ParamInfo(download);
                } else if (!TextUtils.isEmpty(prepayId)) {
                    param = new ParamInfo(prepayId, appId);
                }
                TIMPlugin.setParamInfo(param);
            }
        }
        if (bundle != null) {
            String data = bundle.getString("data");
            String prepayId = bundle.getString("prepayId");
            String appId = bundle.getString("appId");

            String title = bundle.getString("jPush_Title");
            String content = bundle.getString("jPush_Content");
            String ext = bundle.getString("jPush_Ext");
            Log.e("info", "------JPush--" + title +";"+content+";"+ext);
            if(!TextUtils.isEmpty(ext)){
                try {
                    // If ext is not JSON or lacks "Ext", the exception is ignored and the
                    // remaining extras are tried.
                    JSONObject obj = new JSONObject(ext);
                    ext = obj.getString("Ext");
                    param = new ParamInfo();
                    param.peer = ext;
                    TIMPlugin.setParamInfo(param);
                    return;
                } catch (Exception e) {

                }
            }
            Log.e("info", "------CC--" + data);
            if (!TextUtils.isEmpty(data)) {
                String peer = null;
                String token = null;
                String phoneNum = null;
                String uniAppId = null;
                String uniAppData = null;
                // Keys missing from the JSON leave their fields null; a parse error keeps the
                // fields already read, and a ParamInfo is still built.
                try {
                    JSONObject obj = new JSONObject(data);
                    if (obj.has("peer")) {
                        peer = obj.getString("peer");
                    }
                    if (obj.has("token")) {
                        token = obj.getString("token");
                    }
                    if (obj.has("phoneNum")) {
                        phoneNum = obj.getString("phoneNum");
                    }
                    if (obj.has("uniAppId")) {
                        uniAppId = obj.getString("uniAppId");
                    }
                    if (obj.has("uniAppData")) {
                        uniAppData = obj.getString("uniAppData");
                    }
                } catch (Exception e) {

                }
                param = new ParamInfo();
                param.peer = peer;
                param.token = token;
                param.phone = phoneNum;
                param.uniAppId = uniAppId;
                param.uniAppData = uniAppData;
            } else if (!TextUtils.isEmpty(prepayId)) {
                param = new ParamInfo(prepayId, appId);
            } else {
                // Fallback for extras with neither data nor prepayId; any missing key gives a null
                // field.
                String agent = bundle.getString("agent");
                String phone = bundle.getString("phone");
                String clubId = bundle.getString("clubId");
                String clubName = bundle.getString("clubName");
                String debugStr = bundle.getString("debugStr");
                String gameName = bundle.getString("gameName");
                param = new ParamInfo(agent, phone,clubId, clubName, debugStr,gameName, null, null);
            }
            bundle.getString("ext");
            TIMPlugin.setParamInfo(param);
        }
    }
    View mainView = null;
    int minBottom = 0;
    boolean isVisible;
    @Override
    protected void onStart() {
        super.onStart();
        try {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            mainView = content.getChildAt(0);
            if (mainView != null) {
                ViewTreeObserver observer = mainView.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(this);
            }
        }catch (Exception e){}
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        View view = mainView;
        if (view == null) {
            return;
        }
        view.getWindowVisibleDisplayFrame(r);
        // keyboard is treated as shown when the visible frame drops below 85% of the root height
        double mRatio = (double) r.height() / mainView.getRootView().getHeight();
        boolean mIsKeyboardVisible = mRatio < 0.85;
        boolean relayout = false;
        // While the keyboard shows, minBottom tracks the frame bottom, and a changed bottom counts
        // as a relayout; while it is hidden, maxBottom records the full bottom. With maxBottom
        // 2000 and minBottom 1200, the height is 800.
        if(mIsKeyboardVisible){
            relayout = minBottom != r.bottom;
            minBottom = r.bottom;
        }else{
            maxBottom = r.bottom;
        }
        // Sends on each show or hide transition and on height changes while shown, as
        // {"keyboardVisible":1,"height":800}. On hide, minBottom still holds the last shown value,
        // so the previous height is repeated with visibility 0.
        if(mIsKeyboardVisible != isVisible || relayout){
            isVisible = mIsKeyboardVisible;
            if(TIMPlugin.mEventSink != null){
                String result = "{\"keyboardVisible\":"+ (isVisible ? 1 : 0) +",\"height\":"+(maxBottom - minBottom)+"}";
                TIMPlugin.mEventSink.success(result);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mainView == null) {
            return;
        }
        // Clearing mainView makes any late onGlobalLayout call return early.
        mainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        mainView = null;
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because parseParam reads the scheme and URI from getIntent,
        // not from this parameter.
        setIntent(intent);
        parseParam(intent.getExtras());
    }
    /**
     * Returns the first matching brand tag in the order checked, or null for any other device.
     */
    public static String getDeviceType(){
        if(isBrandXiaoMi()){
            return "xiaomi";
        }else if(isBrandHuawei()){
            return "huawei";
        }else if(isBrandMeizu()){
            return "meizu";
        }else if(isBrandOppo()){
            return "oppo";
        }else if(isBrandVivo()){
            return "vivo";
        }
        return null;
    }
    /**
     * Matches either BRAND or MANUFACTURER, ignoring case.
     */
    public static boolean isBrandXiaoMi() {
        return "xiaomi".equalsIgnoreCase(Build.BRAND) || "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isBrandHuawei() {
        return "huawei".equalsIgnoreCase(Build.BRAND) || "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isBrandMeizu() {
        // Also accepts one more BRAND value besides the plain name.
        return "meizu".equalsIgnoreCase(Build.BRAND) || "meizu".equalsIgnoreCase(Build.MANUFACTURER) || "22c4185e".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isBrandOppo() {
        return "oppo".equalsIgnoreCase(Build.BRAND) || "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isBrandVivo() {
        return "vivo".equalsIgnoreCase(Build.BRAND) || "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }


    public void setPushSetting() {
    }
}
