/*
 * Counts down a set time as a shrinking ring with the remaining whole seconds in its centre.
 * startCountTimeAnimation records the start time and posts a runnable that every 100 ms recomputes
 * the remaining share from the elapsed uptime and redraws, until the share reaches 0 and the
 * listener's onAnimationEnd is called. A tap reports the milliseconds left to the listener.
 * Cancelling or detaching stops the ticks without calling onAnimationEnd; setCountTime should come
 * before a start, since each tick divides by it.
 */
package com.obvavo.sdk.android.alive.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 倒计时圆环，中间显示剩余秒数
 */
public class CountTimeProgressView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private OnEndListener onEndListener;
    /**
     * Degrees added to the 12 o'clock start of the arc.
     */
    private float startAngle;
    private long countTime;
    // 剩余的比例，1 到 0
    private float remaining = 1f;
    /**
     * True from a start until the count runs out or is cancelled.
     */
    private boolean running;
    private long startTime;
    // 每 100 毫秒走一格，走完通知 onAnimationEnd，取消不算结束
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Working from the start time rather than counting ticks keeps the countdown tied to
            // the clock even when a tick runs late.
            long passed = SystemClock.uptimeMillis() - startTime;
            // With countTime 5000 and 1250 ms passed: 1 - 0.25 = 0.75; past 5000 ms it clamps to
            // 0, and a zero or negative countTime ends at the first tick.
            remaining = countTime > 0 ? Math.max(0f, 1f - (float) passed / countTime) : 0f;
            invalidate();
            if (remaining > 0) {
                // Each delay is counted from the end of a tick, so ticks drift, but remaining
                // still follows the clock.
                postDelayed(this, 100);
            } else {
                running = false;
                if (onEndListener != null) {
                    onEndListener.onAnimationEnd();
                }
            }
        }
    };

    public CountTimeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6f);
        ringPaint.setColor(Color.parseColor("#1E88E5"));
        textPaint.setColor(Color.parseColor("#212121"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        setOnClickListener(v -> {
            if (onEndListener != null) {
                // Reports the time left: remaining 0.4 of 5000 gives 2000 ms; this fires whether
                // or not the count is running.
                onEndListener.onClick((long) (countTime * remaining));
            }
        });
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    /**
     * @param countTime 倒计时总时长（毫秒）
     */
    public void setCountTime(long countTime) {
        this.countTime = countTime;
    }

    public void addOnEndListener(OnEndListener onEndListener) {
        this.onEndListener = onEndListener;
    }

    public boolean isRunning() {
        return running;
    }

    public void startCountTimeAnimation() {
        // Removing a pending tick first keeps two tick chains from running after a restart.
        cancelCountTimeAnimation();
        startTime = SystemClock.uptimeMillis();
        remaining = 1f;
        running = true;
        // The first tick runs on the UI thread, draws the full ring and schedules the next one.
        post(tick);
    }

    public void cancelCountTimeAnimation() {
        running = false;
        removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        oval.set(4, 4, getWidth() - 4, getHeight() - 4);
        // The arc shrinks from 360 degrees to nothing as remaining goes from 1 to 0, always
        // starting at the same angle.
        canvas.drawArc(oval, startAngle - 90, 360 * remaining, false, ringPaint);
        // Rounds up so a partial last second still shows 1: 5000 × 0.75 = 3750 ms shows 4, and
        // only exactly 0 shows 0.
        String seconds = String.valueOf((long) Math.ceil(countTime * remaining / 1000d));
        // Ascent is negative, so subtracting half of ascent plus descent centres the text
        // vertically on the view's midline.
        canvas.drawText(seconds, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelCountTimeAnimation();
    }

    /**
     * onAnimationEnd fires only when the countdown runs out; onClick gets the milliseconds left
     * when the view is tapped.
     */
    public interface OnEndListener {
        void onAnimationEnd();

        void onClick(long countTime);
    }
}
