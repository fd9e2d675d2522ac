/*
 * Static helpers around one Handler on the main looper: posted and delayed Runnables run on the
 * main thread, and removeMessage cancels those not yet run.
 */
package com.obvavo.sdk.android.base.async;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        handler.post(r);
    }

    public static void postDelayed(Runnable r, long delay) {
        handler.postDelayed(r, delay);
    }

    public static void removeMessage(Runnable r) {
        handler.removeCallbacks(r);
    }
}
