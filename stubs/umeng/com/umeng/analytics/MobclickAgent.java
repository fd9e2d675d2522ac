// Stand-in for Umeng analytics (com.umeng.umsdk:common is not on Maven Central): see README.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** Counts page visits as the analytics SDK would; nothing is sent anywhere. */
public class MobclickAgent {
    public static int resumed;

    public static void onResume(Context context) {
        resumed++;
        Log.i("MobclickAgent", "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        resumed--;
        Log.i("MobclickAgent", "onPause " + context.getClass().getName());
    }
}
