/*
 * Runs once when the app process starts: it stores the application as a static context and
 * registers one Weex module.
 */
package cn.renletro.flutter.im.fim;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.renletro.flutter.im.model.UniAppManager;

import com.taobao.weex.WXSDKEngine;

public class FimApplication extends Application {
    public static Context mContext;
    /**
     * The uni-app's current activity, as its runtime sets it.
     */
    public static Activity uniAppActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Weex looks modules up by this string name.
        WXSDKEngine.registerModule("UniAppManager", UniAppManager.class);
    }
}
