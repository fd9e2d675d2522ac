/*
 * Throttles clicks: subclasses put their action in onSingleClick, which runs only when at least a
 * second has passed since the last accepted click.
 */
package com.obvavo.sdk.android.alive.ui.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连击：两次点击间隔不足 MIN_CLICK_DELAY_TIME 时只响应第一次
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starts one interval back so the very first click passes even when elapsedRealtime is still
     * below 1000 just after boot.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A click at 1500 ms after one accepted at 1000 ms is dropped (500 < 1000) and does not
        // move lastClickTime, so a click at 2000 ms is accepted.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onSingleClick(v);
        }
    }
}
