/*
 * Paints the status bar white and switches its icons between dark and light by toggling one system
 * UI flag on the decor view.
 */
package com.obvavo.sdk.android.alive.ui.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色
 */
public class StatusBarUtils {

    /**
     * 状态栏改为白底，lightMode 为 true 时图标和文字为深色
     */
    public static void tint(Activity activity, boolean lightMode) {
        Window window = activity.getWindow();
        // The status bar color only takes effect when the window draws the system bar backgrounds
        // itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        View decor = window.getDecorView();
        // Reads the current flags so only the light-status-bar bit changes and every other system
        // UI flag is kept.
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(lightMode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
