/*
 * Shows a small draggable overlay window with a status text, docked to the left or right edge of
 * the screen, while this service runs. onCreate prepares the shared window parameters and
 * registers a receiver for FLOATING_SERVICE_ACTION. onStartCommand adds the view, but only when
 * overlay permission is granted. Other code changes the static fields timeStr, inLeft and height,
 * then sends that broadcast so the window redraws from them. A drag moves the window, and the
 * release snaps it to the nearer edge, stores the position back into those statics and reports it
 * as JSON through TIMPlugin.mEventSink. A tap brings the app's task to the front.
 */
package cn.renletro.flutter.im.floater;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.renletro.flutter.im.R;
import cn.renletro.flutter.im.fim.MainActivity;
import cn.renletro.flutter.im.plugin.TIMPlugin;

public class FloatingService extends Service {

    // 广播活动
    public static final String FLOATING_SERVICE_ACTION = "FLOATING_SERVICE_ACTION";
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver receiver;
    // 悬浮控件
    private WindowManager windowManager;
    /**
     * One instance is reused for every addView and updateViewLayout call; with LEFT|TOP gravity, x
     * and y are the window's top-left corner in pixels.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Stays null until showFloatingWindow runs with overlay permission, so the receiver and
     * onDestroy test it before use.
     */
    private LinearLayout linearLayout;
    private TextView tvTime;
    // 屏幕的宽度
    private int screenWidth = 0;

    /**
     * Set in onCreate. Nothing sets it back to false.
     */
    public static boolean isStarted = false;

    /**
     * Window y in pixels; each drag release overwrites it, and showing or refreshing reads it.
     */
    public static int height = 300;

    /**
     * True when the window is docked to the left edge; it picks both x and the rounded-corner
     * background.
     */
    public static boolean inLeft = true;

    /**
     * Text shown in tv_time; other code sets it, then broadcasts FLOATING_SERVICE_ACTION to
     * display it.
     */
    public static String timeStr = "等待接听";

    @Override
    public void onCreate() {
        super.onCreate();
        isStarted = true;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 apps must use TYPE_APPLICATION_OVERLAY for overlays; older versions use
            // TYPE_PHONE.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // A format with alpha lets the corner background drawables show transparent areas.
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // NOT_FOCUSABLE keeps key input with the window behind; NOT_TOUCH_MODAL passes touches
        // outside the overlay to other windows.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // 设置控件的宽高
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 76, getResources().getDisplayMetrics());
        // 76 dp becomes pixels by screen density, e.g. 228 px at density 3.
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 76, getResources().getDisplayMetrics());

        // 获取屏幕宽度
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        IntentFilter intentFilter = new IntentFilter(FLOATING_SERVICE_ACTION);
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Defaults to true, so a broadcast without the extra updates only the text.
                boolean onlyText = intent.getBooleanExtra("isOnlyRefreshText", true);
                // Without overlay permission no view was added, so there is nothing to refresh.
                if (linearLayout == null) {
                    return;
                }
                if (!onlyText) {
                    // The right-edge x uses the view's laid-out width, e.g. 1080 - 228 = 852.
                    layoutParams.x = inLeft ? 0 : screenWidth - linearLayout.getWidth();
                    layoutParams.y = height;
                    linearLayout.setBackgroundResource(inLeft ? R.drawable.border_corner_left : R.drawable.border_corner_right);
                }
                tvTime.setText(timeStr);
                windowManager.updateViewLayout(linearLayout, layoutParams);
            }
        };
        // On API 33+ the receiver is registered as not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command runs showFloatingWindow.
        showFloatingWindow();
        return super.onStartCommand(intent, flags, startId);
    }

    // 显示悬浮窗
    private void showFloatingWindow() {
        // Without permission nothing is added and linearLayout stays null.
        if (Settings.canDrawOverlays(this)) {
            // 获取浮动窗口视图所在布局
            LayoutInflater inflater = LayoutInflater.from(this);
            linearLayout = (LinearLayout) inflater.inflate(R.layout.popupwindow, null);
            // The touch listener returns false until a drag starts, so a plain tap still reaches
            // this click listener.
            linearLayout.setOnClickListener(view -> toFront());
            tvTime = (TextView) linearLayout.findViewById(R.id.tv_time);
            // 添加windows窗口
            windowManager.addView(linearLayout, layoutParams);
            // 初始化浮动窗口的位置
            layoutParams.x = inLeft ? 0 : screenWidth - layoutParams.width;
            linearLayout.setBackgroundResource(inLeft ? R.drawable.border_corner_left : R.drawable.border_corner_right);
            layoutParams.y = height;
            tvTime.setText(timeStr);
            // 刷新
            windowManager.updateViewLayout(linearLayout, layoutParams);

            // 设置监听浮动窗口的触摸移动
            linearLayout.setOnTouchListener(new FloatingOnTouchListener());
        }
    }

    // 返回前台
    private void toFront() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 100 running tasks; the first one whose top activity belongs to this package
        // is moved to the front.
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
            // 找到本应用的 task, 并将它切换到前台
            if (taskInfo.topActivity.getPackageName().equals(getPackageName())) {
                activityManager.moveTaskToFront(taskInfo.id, 0);
                return;
            }
        }
        // 没有找到本应用的 task 时重新启动 MainActivity
        Intent backgroundIntent = new Intent(MainActivity.mActivity, MainActivity.class);
        backgroundIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(backgroundIntent);
    }

    private class FloatingOnTouchListener implements View.OnTouchListener {

        /**
         * x and y hold the last raw pointer position for step deltas; downX and downY hold the
         * press point for the slop test.
         */
        private int x;
        private int y;
        private int downX;
        private int downY;
        // Set once the finger leaves the touch slop: the release ends a drag, not a tap.
        private boolean dragged;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    downX = x;
                    downY = y;
                    dragged = false;
                    // The window shows a round background while pressed, then gets an edge
                    // background again on release.
                    linearLayout.setBackgroundResource(R.drawable.border_corner_circle);
                    // 刷新
                    windowManager.updateViewLayout(view, layoutParams);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    // Moves by the change since the last event, e.g. x 500 then 520 gives movedX
                    // 20, so the window shifts 20 px right.
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    // Slop is in pixels, scaled for this display.
                    int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    dragged = dragged || Math.abs(nowX - downX) > slop || Math.abs(nowY - downY) > slop;
                    layoutParams.x = layoutParams.x + movedX;
                    layoutParams.y = layoutParams.y + movedY;
                    // 更新悬浮窗控件布局
                    windowManager.updateViewLayout(view, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    int currentX = (int) event.getRawX();
                    x = 0;
                    // Saving y lets later shows and refreshes keep the vertical position.
                    height = layoutParams.y;
                    // Decides by finger position, not window position: with width 1080, a release
                    // at 539 docks left and one at 540 docks right.
                    if (currentX < screenWidth / 2) {
                        layoutParams.x = 0;
                        linearLayout.setBackgroundResource(R.drawable.border_corner_left);
                        inLeft = true;
                    } else {
                        layoutParams.x = screenWidth - linearLayout.getWidth();
                        linearLayout.setBackgroundResource(R.drawable.border_corner_right);
                        inLeft = false;
                    }
                    // 刷新
                    windowManager.updateViewLayout(view, layoutParams);
                    // Sends e.g. {"updateViewLayout":{"inLeft":true,"height":300}} to the event
                    // sink.
                    TIMPlugin.mEventSink.success("{\"updateViewLayout\":{\"inLeft\":" + inLeft + ",\"height\":" + layoutParams.y + "}}");
                    break;
            }
            // Once dragged, the view gets no more events, so the release is no click.
            return dragged;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    // service销毁时，移除悬浮窗
    @Override
    public void onDestroy() {
        // Only removed if it was added, i.e. if overlay permission existed at start.
        if (linearLayout != null) {
            windowManager.removeView(linearLayout);
        }
        // 注销广播
        unregisterReceiver(this.receiver);
        super.onDestroy();
    }
}
