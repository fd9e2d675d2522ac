/*
 * Spins a green 60-degree arc around the view while detection runs. startDetectAnim shows the view
 * and loops a linear animator that moves the arc's start angle through a full turn every 1.5
 * seconds; stopDetectAnim cancels it and hides the view. Detaching from the window stops it as
 * well.
 */
package com.obvavo.sdk.android.alive.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 检测中在人脸框上转动的扫描弧
 */
public class CircleScanView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    private float angle;

    public CircleScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8f);
        paint.setColor(Color.parseColor("#43A047"));
    }

    public void startDetectAnim() {
        // Clears any running animator so repeated starts do not stack several loops.
        stopDetectAnim();
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopDetectAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // INVISIBLE keeps the view's space in the layout, so surrounding views do not move when
        // the scan stops.
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 4 px inset is half the 8 px stroke, so the arc stays inside the view's bounds.
        oval.set(4, 4, getWidth() - 4, getHeight() - 4);
        // The arc begins at angle, where 0 is 3 o'clock, and spans 60 degrees clockwise.
        canvas.drawArc(oval, angle, 60, false, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopDetectAnim();
    }
}
