/*
 * Holds one handler bound to the main looper, created when the class loads, so tasks posted
 * through it run on the UI thread and removeAll can clear them in one call.
 */
package com.obvavo.sdk.android.alive.ui.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 界面共用的主线程 Handler
 */
public class MyHandler extends Handler {

    private static final MyHandler INSTANCE = new MyHandler();

    private MyHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * 清掉所有未执行的消息和任务
     */
    public static void removeAll() {
        // A null token matches every callback and message queued on this handler, but not those on
        // other handlers of the main looper.
        INSTANCE.removeCallbacksAndMessages(null);
    }
}
