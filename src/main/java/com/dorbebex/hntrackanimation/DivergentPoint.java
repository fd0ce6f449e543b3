/*
 * A spark that a caller launches with reset at a touch point and then draws once per frame. Each
 * draw first moves it by the wall-clock time since its last update. It then paints a white circle
 * whose alpha and radius shrink in step with the remaining life. After 500 ms, or after clear,
 * isEnded turns true and draw does nothing until the next reset.
 */
package com.dorbebex.hntrackanimation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 发散点：从触摸位置向随机方向飞出，逐渐变小变淡
 */
public class DivergentPoint {
    // 生命周期，单位毫秒
    private static final double LIFESPAN_MILLIS = 500.0;
    // 初始半径
    private static final float MAX_RADIUS = 8.0f;
    // 最大速度，单位像素每毫秒
    private static final double MAX_SPEED = 0.25;

    private static final Random RANDOM = new SecureRandom();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private double mPointX;
    private double mPointY;
    private double mVelocityX;
    private double mVelocityY;

    /**
     * Counts milliseconds down from 500; a negative value means the point has ended.
     */
    private double mLifespan = -1;

    private long mLastUpdateTimeMillis;

    public DivergentPoint() {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShadowLayer(10.0f, 0, 0, Color.argb(200, 205, 143, 255));
    }

    private void update() {
        long currTime = System.currentTimeMillis();
        // Clamped so a clock stepped backwards never moves the point in reverse or adds life.
        long deltaTime = Math.max(0, currTime - mLastUpdateTimeMillis);
        mLastUpdateTimeMillis = currTime;
        mLifespan -= deltaTime;
        mPointX += mVelocityX * deltaTime;
        mPointY += mVelocityY * deltaTime;
    }

    /**
     * 移除发散点
     */
    public void clear() {
        mLifespan = -1;
    }

    /**
     * 更新并绘制发散点
     *
     * @param canvas 画布
     */
    public void draw(Canvas canvas) {
        // Checked before update so an ended point neither moves nor advances its clock.
        if (canvas == null || isEnded()) {
            return;
        }
        update();
        // Update can carry the life below zero, and drawing then would give a negative alpha and
        // radius.
        if (isEnded()) {
            return;
        }
        // With 200 ms left, remain is 0.4, giving alpha 102 and radius 3.2.
        float remain = (float) (mLifespan / LIFESPAN_MILLIS);
        mPaint.setARGB((int) (255 * remain), 255, 255, 255);
        canvas.drawCircle((float) mPointX, (float) mPointY, MAX_RADIUS * remain, mPaint);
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
     * 在新位置重新发射
     *
     * @param x 位置
     * @param y 位置
     */
    public void reset(double x, double y) {
        mPointX = x;
        mPointY = y;
        double angle = RANDOM.nextDouble() * 2 * Math.PI;
        // Speed falls between 0.125 and 0.25 px/ms, so over the full life a point travels 62.5 to
        // 125 px.
        double speed = MAX_SPEED * (0.5 + 0.5 * RANDOM.nextDouble());
        mVelocityX = speed * Math.cos(angle);
        mVelocityY = speed * Math.sin(angle);
        mLifespan = LIFESPAN_MILLIS;
        // Starting the clock here makes the first draw move the point only by the time since
        // launch.
        mLastUpdateTimeMillis = System.currentTimeMillis();
    }
}
