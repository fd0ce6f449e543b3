/*
 * Keeps fixed pools of 270 glow points and 200 divergent points that are created once and reused
 * whenever a slot reports it has ended. onTouchEvent receives the stroke path after the caller has
 * changed it. A down records the time. A move that added a segment spreads glow points along the
 * path's last contour over the elapsed time. A down, every move, and an up or cancel on an empty
 * path each reuse one divergent point at the touch position. draw paints all glow edges, then glow
 * bodies, then divergent points, so every edge lies beneath every body.
 */
package com.dorbebex.hntrackanimation;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.MotionEvent;

/**
 * 管理和更新所有光晕点以及其边缘的绘制
 */
public class GlowTraceSystem {
    // 光晕点的最大数量
    private static final int MAX_GLOW_POINT_NUMBER = 270;
    // 发散点的最大数量
    private static final int MAX_DIVERGENT_POINT_NUMBER = 200;
    // 相邻光晕点在路径上的间距
    private static final float GLOW_POINT_MAX_DIST = 12.0f;
    // 存储所有光晕点
    private GlowPoint[] mGlowPoints;
    // 存储所有发散点
    private DivergentPoint[] mDivergentPoints;
    // 上次更新的时间
    private long mLastUpdateTimeMillis;

    /**
     * GlowTraceSystem 构造函数，用于初始化光晕点和发散点。
     */
    public GlowTraceSystem() {
        mGlowPoints = new GlowPoint[MAX_GLOW_POINT_NUMBER];
        for (int i = 0; i < mGlowPoints.length; i++) {
            mGlowPoints[i] = new GlowPoint();
        }

        mDivergentPoints = new DivergentPoint[MAX_DIVERGENT_POINT_NUMBER];
        for (int i = 0; i < mDivergentPoints.length; i++) {
            mDivergentPoints[i] = new DivergentPoint();
        }
    }

    /**
     * 发散点加入，只有发散集合中存在状态为结束的发散点，才会将新出现的发散点加入集合
     *
     * @param x 发射点x坐标
     * @param y 发射点y坐标
     */
    private void addDivergentPoints(double x, double y) {
        // Only the first ended slot is reused; when all 200 are still active, the new point is
        // dropped.
        for (DivergentPoint divergent : mDivergentPoints) {
            if (divergent.isEnded()) {
                divergent.reset(x, y);
                break;
            }
        }
    }

    /**
     * 光晕点加入，只有光晕集合中存在状态为结束的光晕点，才会将新出现的光晕点加入集合
     *
     * @param path          轨迹路径点
     * @param millisPassing 距上次更新经过的时间
     */
    private void addGlowPoints(Path path, long millisPassing) {
        // Both measures walk the same path: the first only counts contours, and the second trails
        // it by one step, so it stops on the last contour. With three contours the loop runs twice
        // and leaves the second measure on contour three, which is the newest segment because each
        // segment is started with its own moveTo.
        final PathMeasure pathMeasure = new PathMeasure(path, false);
        final PathMeasure pathMeasure1 = new PathMeasure(path, false);
        // 将 pathMeasure1 移动到路径的最后一段轮廓
        while (pathMeasure.nextContour()) {
            pathMeasure1.nextContour();
        }
        final float[] position = new float[]{0, 0};
        final float length = pathMeasure1.getLength();
        float totalTime = (float) millisPassing;
        // Elapsed time is split evenly over the 12-pixel steps. A 30-pixel contour with 90 ms
        // elapsed gives ceil(2.5) = 3 steps, so points at 0, 12 and 24 px receive 90, 60 and 30
        // ms, and the next step at 36 px is past the length.
        float inter = totalTime / (float) Math.ceil(length / GLOW_POINT_MAX_DIST);
        float distTravel = 0.0f;
        for (GlowPoint it : mGlowPoints) {
            if (it != null && it.isEnded() && distTravel <= length && totalTime > 0.0f) {
                pathMeasure1.getPosTan(distTravel, position, null);
                it.reset(position[0], position[1], totalTime);
                distTravel += GLOW_POINT_MAX_DIST;
                totalTime -= inter;
            }
        }
    }

    /**
     * 清除系统中所有的光晕点及轨迹发射点
     */
    public void clear() {
        for (GlowPoint it : mGlowPoints) {
            it.clear();
        }
        for (DivergentPoint it : mDivergentPoints) {
            it.clear();
        }
    }

    /**
     * 绘制光晕点及轨迹发射点
     *
     * @param canvas 画布
     */
    public void draw(Canvas canvas) {
        for (GlowPoint it : mGlowPoints) {
            it.drawEdge(canvas);
        }
        for (GlowPoint it : mGlowPoints) {
            it.draw(canvas);
        }
        for (DivergentPoint it : mDivergentPoints) {
            it.draw(canvas);
        }
    }

    /**
     * 处理触摸消息，根据不同触摸消息分别为动画加入光晕点或发射点
     *
     * @param motionEvent 触摸事件
     * @param path        轨迹路径点
     * @param isAdded     轨迹是否添加
     */
    public void onTouchEvent(MotionEvent motionEvent, Path path, boolean isAdded) {
        if (motionEvent == null || path == null) {
            return;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastUpdateTimeMillis = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isAdded) {
                    long now = System.currentTimeMillis();
                    // The timestamp moves only when a segment was added, so time from moves that
                    // added nothing is carried into the next added segment's glow points.
                    final long millisPassing = now - mLastUpdateTimeMillis;
                    addGlowPoints(path, millisPassing);
                    mLastUpdateTimeMillis = now;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!path.isEmpty()) {
                    return;
                }
                break;
            default:
                // 其他状态无需处理，直接返回即可
                return;
        }
        addDivergentPoints(motionEvent.getX(), motionEvent.getY());
    }
}
