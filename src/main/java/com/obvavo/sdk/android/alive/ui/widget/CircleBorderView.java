/*
 * Draws a grey ring with a blue arc over it that grows clockwise from the top. setRecodingState
 * starts a linear animator that sweeps the arc from 0 to 360 degrees over the given duration,
 * storing the angle and redrawing on each frame. A restart or a stop cancels the previous animator
 * and clears the arc first, and detaching from the window cancels a running animation.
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
 * 人脸框外的圆环，录制时沿圆环走进度
 */
public class CircleBorderView extends View {

    /**
     * Stroke width in pixels shared by both paints; half of it is also the inset of the oval.
     */
    private static final float STROKE = 12f;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    /**
     * Current arc length in degrees, 0 to 360, written by the animator and read by onDraw.
     */
    private float sweep;

    public CircleBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(STROKE);
        ringPaint.setColor(Color.parseColor("#DDDDDD"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(STROKE);
        progressPaint.setColor(Color.parseColor("#1E88E5"));
    }

    /**
     * @param duration  录制时长（毫秒），圆环在这段时间里走满
     * @param recording false 时清空进度
     */
    public void setRecodingState(long duration, boolean recording) {
        // Cancelling the old run first keeps two animators from writing sweep at the same time.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        sweep = 0;
        // A zero or negative duration leaves the ring empty instead of animating, even while
        // recording.
        if (recording && duration > 0) {
            animator = ValueAnimator.ofFloat(0, 360);
            animator.setDuration(duration);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                sweep = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }
        // Redraws right away so a cleared ring shows even when no animation starts.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps it inside the view: a 200 px view gets an oval from 6
        // to 194, so the 12 px stroke covers 0 to 200.
        float half = STROKE / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(oval, ringPaint);
        // A start angle of -90 is 12 o'clock and a positive sweep runs clockwise; useCenter false
        // draws only the arc, not a wedge.
        canvas.drawArc(oval, -90, sweep, false, progressPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator from updating a detached view; the field keeps the cancelled animator
        // until the next setRecodingState.
        if (animator != null) {
            animator.cancel();
        }
    }
}
