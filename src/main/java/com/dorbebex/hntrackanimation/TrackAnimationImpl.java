/*
 * Turns single-finger touch input into a smoothed stroke and forwards each event to a
 * GlowTraceSystem. Down and move samples feed a four-slot control-point buffer that emits a
 * quadratic segment once enough points exist. mPathUpdated records whether the current event
 * extended the path, and that flag goes to the glow system together with the path after the path
 * has been changed. Up, cancel and multi-touch clear the path and the glow points. draw paints the
 * stroke with a haloed white paint and then the glow system on top.
 */
package com.dorbebex.hntrackanimation;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * TrackAnimationImpl 类绘制动画轨迹发射地，和点在轨迹上的光晕点
 *
 * @hide
 */
public class TrackAnimationImpl implements ITrackAnimation {
    // 线条宽度
    private static final float STROKE_WIDTH = 12.0f;
    // 阴影模糊半径
    private static final float SHADOW_BLUR_RADIUS = 40.0f;
    // 阴影横向偏移
    private static final float SHADOW_OFFSET_X = 0.0f;
    // 阴影纵向偏移
    private static final float SHADOW_OFFSET_Y = 0.0f;
    // 阴影颜色
    private static final int SHADOW_COLOR = 0xDDA7A2FF;
    // 线条拐角圆角半径
    private static final float CORNER_RADIUS = 10.0f;
    // 用来绘制直线的画笔
    private Paint mPaint;
    // 轨迹路径点
    private Path mPath;
    // 管理所有轨迹发射地及其光晕点
    private GlowTraceSystem mGlowTraceSystem;
    //存储控制点
    private PointF[] mControlPoints;
    // 控制点数量
    private int mPointCounter = 0;
    // 轨迹路径的边界
    private RectF mBounds = new RectF();
    // 每次路径有改动时就会变成 true，以便更新光晕圈
    private boolean mPathUpdated = false;

    /**
     * TrackAnimationImpl 类的构造函数，包括设置画笔基本信息、创建光晕点及发射地的 GlowTraceSystem 类
     */
    public TrackAnimationImpl() {
        mPaint = new Paint();
        mPath = new Path();
        initPaint();
        mGlowTraceSystem = new GlowTraceSystem();
        mControlPoints = new PointF[4];
        for (int i = 0; i < mControlPoints.length; i++) {
            mControlPoints[i] = new PointF();
        }
    }

    /**
     * clear 清除所有轨迹点，清空相关数据
     */
    private void clear() {
        mPath.reset();
        mGlowTraceSystem.clear();
    }

    /**
     * 初始化画笔样式
     */
    private void initPaint() {
        final Paint paint = mPaint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(STROKE_WIDTH);
        // A 40-pixel blur with no offset spreads the translucent shadow evenly on both sides of
        // the white line as a halo.
        paint.setShadowLayer(SHADOW_BLUR_RADIUS, SHADOW_OFFSET_X, SHADOW_OFFSET_Y, SHADOW_COLOR);
        paint.setAntiAlias(true);
        // Rounds the joins where the separate quadratic segments meet.
        paint.setPathEffect(new CornerPathEffect(CORNER_RADIUS));
        paint.setColor(0xFFFFFFFF);
    }

    /**
     * 根据滑动的位置，绘制线条
     *
     * @param x 横坐标
     * @param y 纵坐标
     * @return 当前路径点是否加入
     */
    private boolean updatePath(float x, float y) {
        // A down fills slot 0 and sets the count to 1. The next two moves fill slots 1 and 2
        // without drawing, and the third fills slot 3. Slot 2 is then replaced by the midpoint of
        // slots 1 and 3, and a quadratic from slot 0 to that midpoint, bent by slot 1, is added as
        // its own contour. The count drops to 2, so afterwards a segment is added on every second
        // move, and the raw sample written into slot 2 is always overwritten.
        if (mPointCounter < mControlPoints.length) {
            mControlPoints[mPointCounter++].set(x, y);
        }

        if (mPointCounter != mControlPoints.length) {
            return false;
        }

        mControlPoints[2].set((mControlPoints[1].x + mControlPoints[3].x) / 2,
            (mControlPoints[1].y + mControlPoints[3].y) / 2);
        mPath.moveTo(mControlPoints[0].x, mControlPoints[0].y);
        mPath.quadTo(mControlPoints[1].x, mControlPoints[1].y, mControlPoints[2].x, mControlPoints[2].y);

        // The segment's end becomes the next start and the last sample the next control point, so
        // consecutive curves meet without a gap.
        mControlPoints[0].set(mControlPoints[2]);
        mControlPoints[1].set(mControlPoints[3]);

        mPointCounter = 2;

        return true;
    }

    /**
     * 绘制线条及其周围光晕圈
     *
     * @param canvas 画布
     */
    public void draw(Canvas canvas) {
        // Glow and divergent points are drawn even when the path is empty, so the lift effect shows.
        if (canvas == null) {
            return;
        }
        canvas.drawPath(mPath, mPaint);
        mGlowTraceSystem.draw(canvas);
    }

    /**
     * 执行按下操作，记录第一个控制点
     *
     * @param motionEvent 触摸事件
     */
    public void handleActionDown(MotionEvent motionEvent) {
        mPointCounter = 1;
        mControlPoints[0].set(motionEvent.getX(), motionEvent.getY());
    }

    /**
     * 执行滑动操作
     *
     * @param motionEvent 滑动事件
     */
    public void handleActionMove(MotionEvent motionEvent) {
        if (updatePath(motionEvent.getX(), motionEvent.getY())) {
            mPathUpdated = true;
        }
    }

    /**
     * 处理触摸消息，根据轨迹路径中的相应触摸点绘制光晕圈
     *
     * @param motionEvent 触摸事件
     */
    public void onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            return;
        }

        // A second finger clears the stroke and glow points, and that event is not forwarded to
        // the glow system.
        if (motionEvent.getPointerCount() > 1) {
            // 多点触屏时清除所有数据
            clear();
            return;
        }

        // Reset for every event, so only a move that closed a segment reports true.
        mPathUpdated = false;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                handleActionDown(motionEvent);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                handleActionMove(motionEvent);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The bounds of the finished stroke are captured before clear resets the path;
                // clearing here also means the glow system receives an empty path for this up or
                // cancel.
                mPath.computeBounds(mBounds, false);
                clear();
                break;
            }
            default:
                break;
        }
        // 注意：更新光晕场中的光圈时，需要先更新轨迹
        mGlowTraceSystem.onTouchEvent(motionEvent, mPath, mPathUpdated);
    }
}
