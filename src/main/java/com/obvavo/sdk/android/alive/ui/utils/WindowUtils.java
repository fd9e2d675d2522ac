/*
 * Overrides the current window's screen brightness, either to full or back to the system setting.
 */
package com.obvavo.sdk.android.alive.ui.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 窗口设置
 */
public class WindowUtils {

    /**
     * brightest 为 true 时把屏幕调到最亮，否则跟随系统亮度
     */
    public static void setWindowBrightness(Activity activity, boolean brightest) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // FULL forces maximum brightness for this window only; NONE removes the override so the
        // system brightness applies again.
        params.screenBrightness = brightest ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        // The attributes must be set back on the window for the change to take effect.
        activity.getWindow().setAttributes(params);
    }
}
