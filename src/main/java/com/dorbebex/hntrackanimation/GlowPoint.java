/*
 * Draws one fading glow point in two passes. drawEdge first advances the point's state by
 * wall-clock time and draws a soft shadowed halo, then draw paints the solid core with the paint
 * that this update just set. reset gives the point a position and a life of 330 minus p
 * milliseconds. As that life runs out, the size shrinks, the core color shifts, and the halo's
 * shadow color moves from the head color to the tail color. A point counts as ended once its
 * remaining life is negative.
 */
package com.dorbebex.hntrackanimation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 光点绘制
 */
public class GlowPoint {
    private double mPointX;
    private double mPointY;

    private float mTraceSize;

    /**
     * The value -1 marks the point as ended, so a new instance stays ended until reset is called.
     */
    private double mLifespan = -1;

    private final Paint mGlowPaint = new Paint();

    private final Paint mGlowEdgePaint = new Paint();

    private long mLastUpdateTimeMillis;

    /**
     * ARGB components. update rewrites the color channels every frame.
     */
    private final int[] mColor = new int[]{255, 255, 255, 255};
    private final int[] mEdgeColor = new int[]{30, 255, 255, 255};
    private final int[] mShadowColor = new int[]{200, 255, 255, 255};
    private final int[] mShadowColorHead = new int[]{200, 255, 208, 115};
    private final int[] mShadowColorTail = new int[]{200, 205, 143, 255};

    public GlowPoint() {
        mGlowEdgePaint.setStyle(Paint.Style.STROKE);
        mGlowEdgePaint.setStrokeCap(Paint.Cap.ROUND);
        mGlowEdgePaint.setARGB(mEdgeColor[0], mEdgeColor[1], mEdgeColor[2], mEdgeColor[3]);
        mGlowPaint.setStyle(Paint.Style.FILL);
        mGlowPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Size is linear in the remaining fraction of 330 ms, so 165 ms left gives 32.5 px. The core
     * goes from white toward 225 gray by the cube root of that fraction, and the halo shadow moves
     * between the head and tail colors by its square.
     */
    private void update() {
        if (isEnded()) {
            return;
        }
        long currTime = System.currentTimeMillis();
        long deltaTime = currTime - mLastUpdateTimeMillis;
        // Clamped so that a clock stepping backward cannot lengthen the remaining life.
        if (deltaTime < 0) {
            deltaTime = 0;
        }
        // 更新生命周期和尺寸
        mLastUpdateTimeMillis = currTime;
        mLifespan -= deltaTime;
        // 更新大小
        mTraceSize = (float) (((double) mLifespan / 330.0) * 65.0);
        double changePower = (double) mLifespan / 330.0;
        double pointPower = Math.pow(changePower, 2);
        double edgePower = Math.pow(changePower, 1.0 / 3.0);
        mColor[1] = mColor[2] = mColor[3] = (int) (edgePower * 255.0 + (1 - edgePower) * 225.0);
        mShadowColor[1] = (int) (mShadowColorHead[1] * pointPower + mShadowColorTail[1] * (1 - pointPower));
        mShadowColor[2] = (int) (mShadowColorHead[2] * pointPower + mShadowColorTail[2] * (1 - pointPower));
        mShadowColor[3] = (int) (mShadowColorHead[3] * pointPower + mShadowColorTail[3] * (1 - pointPower));
        mGlowPaint.setStrokeWidth(mTraceSize);
        mGlowEdgePaint.setStrokeWidth(mTraceSize + 12.0f);
        mGlowPaint.setARGB(mColor[0], mColor[1], mColor[2], mColor[3]);
        mGlowEdgePaint.setShadowLayer(20.0f, 0, 0, Color.argb(mShadowColor[0], mShadowColor[1], mShadowColor[2], mShadowColor[3]));
    }

    /**
     * 移除光点
     */
    public void clear() {
        mLifespan = -1;
    }

    /**
     * 绘制光点
     *
     * @param canvas 画布
     */
    public void draw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // This does not call update, so the core uses the paint state from the last drawEdge.
        // Coordinates at or below zero draw nothing.
        if (!isEnded() && mPointX > 0 && mPointY > 0) {
            canvas.drawPoint((float) mPointX, (float) mPointY, mGlowPaint);
        }
    }

    /**
     * 光晕
     *
     * @param canvas 画布
     */
    public void drawEdge(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        update();
        if (!isEnded() && mPointX > 0 && mPointY > 0) {
            canvas.drawPoint((float) mPointX, (float) mPointY, mGlowEdgePaint);
        }
    }

    /**
     * 结束判断
     *
     * @return 是否结束
     */
    public boolean isEnded() {
        return mLifespan < 0;
    }

    /**
     * 重用设置位置
     *
     * @param x 位置
     * @param y 位置
     * @param p 生命周期的减少量
     */
    public void reset(double x, double y, float p) {
        mPointX = x;
        mPointY = y;
        // p shortens the life. A p above 330 leaves the life negative, so the point starts out
        // already ended.
        mLifespan = (330.0 - p);
        mTraceSize = 65.0f;
        mLastUpdateTimeMillis = System.currentTimeMillis();
    }
}
