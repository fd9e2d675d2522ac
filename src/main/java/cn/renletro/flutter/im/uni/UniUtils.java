package cn.renletro.flutter.im.uni;

import android.view.View;

import cn.renletro.flutter.im.fim.FimApplication;

public class UniUtils {

    /**
     * Hides the navigation bar (the virtual keys) of the uni app's current activity; a swipe from
     * the edge shows it for a while.
     */
    public static void hiddenVirtualKey() {
        View decorView = FimApplication.uniAppActivity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
