/*
 * Draws a 270-degree stroked arc inside its bounds. While started, it spins the arc by
 * rescheduling itself as a Runnable every 16 ms through the drawable callback. Each frame works
 * out the angle from the time elapsed since start, so a skipped frame doesn't slow the turn. The
 * host must be set as the callback, or the scheduling and invalidation calls have nothing to
 * reach.
 */
package com.hihonor.uikit.hwprogressbar.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Loading spinner: an arc in the loading colour that turns once a second while running.
 */
public class HwLoadingDrawableImpl extends Drawable implements Animatable, Runnable {
    private static final long FRAME_MS = 16L;

    /**
     * 0.36 degrees per ms is 360 degrees per 1000 ms, which is one full turn per second.
     */
    private static final float DEGREES_PER_MS = 0.36f;

    private static final float SWEEP = 270f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF mArcRect = new RectF();

    private boolean mIsRunning;

    private long mStartTime;

    private float mRotation;

    public HwLoadingDrawableImpl(int color) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(color);
    }

    /**
     * @param color colour of the arc
     */
    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The stroke is a tenth of the shorter side, at least 1 px; for example, 48x40 bounds give
        // a 4 px stroke. Insetting by a whole stroke keeps the round caps inside the bounds.
        float stroke = Math.max(1f, Math.min(bounds.width(), bounds.height()) / 10f);
        mPaint.setStrokeWidth(stroke);
        mArcRect.set(bounds);
        mArcRect.inset(stroke, stroke);
        canvas.drawArc(mArcRect, mRotation, SWEEP, false, mPaint);
    }

    @Override
    public void start() {
        // A repeated start is ignored, so frames aren't scheduled twice and the start time isn't
        // reset.
        if (mIsRunning) {
            return;
        }
        mIsRunning = true;
        mStartTime = SystemClock.uptimeMillis();
        scheduleSelf(this, mStartTime + FRAME_MS);
    }

    @Override
    public void stop() {
        mIsRunning = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    public void run() {
        long now = SystemClock.uptimeMillis();
        // The angle comes from elapsed time wrapped to 0-360: 2500 ms after start gives 900 % 360
        // = 180 degrees.
        mRotation = ((now - mStartTime) * DEGREES_PER_MS) % 360f;
        invalidateSelf();
        // A run already in progress when stop is called still draws once but schedules no further
        // frame.
        if (mIsRunning) {
            scheduleSelf(this, now + FRAME_MS);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return mPaint.getColor() == Color.TRANSPARENT ? PixelFormat.TRANSPARENT : PixelFormat.TRANSLUCENT;
    }
}
