/*
 * Weex module whose methods the uni app's JavaScript calls. interactData picks a branch by which
 * key is present in options. Request keys register a one-shot receiver for the callback broadcast,
 * store the options through GlobalProvider and broadcast a request inside this package, sometimes
 * bringing MainActivity forward. The receiver answers jsCallback with the reply's result extra and
 * then unregisters itself. Other keys force landscape and report the screen size in dp, hide the
 * virtual keys, or answer code -99.
 */
package cn.renletro.flutter.im.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import cn.renletro.flutter.im.fim.FimApplication;
import cn.renletro.flutter.im.fim.MainActivity;
import cn.renletro.flutter.im.uni.GlobalProvider;
import cn.renletro.flutter.im.uni.UniUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.json.JSONException;
import org.json.JSONObject;

public class UniAppManager extends WXModule {

    /**
     * Annotated to run on the UI thread, where the orientation and activity calls below are made.
     */
    @JSMethod(uiThread = true)
    public void interactData(com.alibaba.fastjson.JSONObject options, JSCallback jsCallback) {
        Log.i("interactData", options.toJSONString());
        // Any one of these request keys selects this branch; the first match in this chain wins.
        if (options.get("pay_info") != null
                || options.get("share") != null
                || options.get("open_uni") != null
                || options.get("select_group") != null
                || options.get("get_group_list") != null
                || options.get("uniMessage") != null) {
            // Starts true; open_uni or get_group_list clears it, and uniMessage keeps it only for
            // action chooseImage or sendTrend. E.g. share gives true, a uniMessage with another
            // action gives false, and open_uni with chooseImage gives false.
            boolean backToMain = true;
            if (options.get("open_uni") != null || options.get("get_group_list") != null) {
                backToMain = false;
            }
            if (options.get("uniMessage") != null) {
                // 系统调用或者选择图片或者视频时，原生不打开uni应用的主界面
                boolean isNeedHidden = false;
                com.alibaba.fastjson.JSONObject message = options.getJSONObject("uniMessage");
                if (message != null) {
                    String action = message.getString("action");
                    if ("chooseImage".equals(action) || "sendTrend".equals(action)) {
                        isNeedHidden = true;
                    }
                }
                backToMain = backToMain && isNeedHidden;
            }
            Log.d("UniBridge", "current condition = " + backToMain);
            // 注册广播
            initBroadcastReceiver(jsCallback);
            uniMethod(options, backToMain);
        } else if (options.get("hidden_uni") != null) {
            // Same flow as above, but it always returns to MainActivity.
            initBroadcastReceiver(jsCallback);
            uniMethod(options, true);
        } else if (options.get("landscape") != null) {
            // 读取系统自动旋转设置（结果未使用）
            Settings.System.getInt(FimApplication.uniAppActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            // 强制横屏
            FimApplication.uniAppActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            WindowManager wm = (WindowManager) FimApplication.mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            // 获取屏幕信息
            wm.getDefaultDisplay().getMetrics(dm);
            float density = dm.density;

            Point point = new Point();
            wm.getDefaultDisplay().getRealSize(point);
            // Converts real pixels to dp, e.g. 2340x1080 at density 3 reports width 780 and height
            // 360.
            jsCallback.invoke("{\"width\":" + (int)(point.x / density) + ",\"height\":" + (int)(point.y / density) + "}");
        } else if (options.get("uni_more") != null) {
            UniUtils.hiddenVirtualKey();
        } else if (options.get("getAndroidScreenProperty") != null) {

        } else {
            // Any options without a known key get this error code.
            jsCallback.invoke("{\"code\":\"-99\"}");
        }
    }

    /**
     * Returns synchronously off the UI thread with {"code":"success"}.
     */
    @JSMethod(uiThread = false)
    public com.alibaba.fastjson.JSONObject pay() {
        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
        data.put("code", "success");
        return data;
    }

    /**
     * The intent carries no extras; the options travel only through GlobalProvider under the key
     * "options", saved before the broadcast is sent.
     */
    private void uniMethod(com.alibaba.fastjson.JSONObject options, boolean backToMain) {
        // 交互请求 发送广播启动服务
        Intent intent = new Intent("cn.renletro.flutter.im.uni");
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(FimApplication.mContext.getPackageName());
        GlobalProvider.save(FimApplication.mContext, "options", options.toJSONString());
        FimApplication.mContext.sendBroadcast(intent);

        // 打开应用回到MainActivity
        if (FimApplication.uniAppActivity != null && backToMain) {
            Intent i = new Intent(FimApplication.mContext, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FimApplication.mContext.startActivity(i);
            FimApplication.uniAppActivity.moveTaskToBack(false);
        }
    }

    /**
     * Each call registers a fresh receiver, which unregisters itself after its first broadcast, so
     * each request gets at most one reply.
     */
    private void initBroadcastReceiver(JSCallback jsCallback) {
        // 注册广播
        IntentFilter intentFilter = new IntentFilter("cn.renletro.flutter.im.callback");
        BroadcastReceiver receiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // data stays null when the result extra is missing or is not valid JSON.
                String result = intent.getStringExtra("result");
                JSONObject data = null;
                if (result != null) {
                    try {
                        data = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsCallback != null) {
                    Log.d("UniBridge", "initBroadcastReceiver ----> jsCallback");
                    // Callback errors are caught and logged so the unregister below still runs.
                    try {
                        jsCallback.invoke(data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.d("UniBridge", "initBroadcastReceiver ----> unregisterReceiver");
                try {
                    // Unregisters from the same application context used to register; the catch
                    // covers a receiver already removed.
                    FimApplication.mContext.unregisterReceiver(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Log.d("UniBridge", "initBroadcastReceiver ----> register");
        try {
            // On API 33+ the receiver is not exported, so only this app's callback broadcasts
            // reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                FimApplication.mContext.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                FimApplication.mContext.registerReceiver(receiver, intentFilter);
            }
        } catch (Exception e) {
            // If registration fails, it is only logged and jsCallback never gets a reply.
            e.printStackTrace();
        }
    }
}
