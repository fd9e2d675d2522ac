package com.obvavo.sdk.android.base.tools;

import android.util.Log;

import com.obvavo.sdk.android.base.CLBaseManager;
import com.obvavo.sdk.android.base.constant.LogConstant;

/**
 * SDK log. The messages are joined with spaces; a Throwable is printed with its stack trace.
 * Nothing is printed unless CLBaseManager.setDebuggable(true) was called; warnings are also
 * printed after setWarnDeprecated(true).
 */
public class LogTool {

    public static void d(String tag, Object... msgs) {
        if (LogConstant.IS_DEBUGGABLE) {
            Log.d(tag, join(msgs));
        }
    }

    public static void v(String tag, Object... msgs) {
        if (LogConstant.IS_DEBUGGABLE) {
            Log.v(tag, join(msgs));
        }
    }

    public static void w(String tag, Object... msgs) {
        if (LogConstant.IS_DEBUGGABLE || CLBaseManager.isWarnDeprecated()) {
            Log.w(tag, join(msgs));
        }
    }

    public static void e(String tag, Object... msgs) {
        if (LogConstant.IS_DEBUGGABLE) {
            Log.e(tag, join(msgs));
        }
    }

    private static String join(Object... msgs) {
        StringBuilder builder = new StringBuilder();
        if (msgs != null) {
            for (Object msg : msgs) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg));
            }
        }
        return builder.toString();
    }
}
