/*
 * Collects touch points, forwards each event to a track animation that draws the visible trail,
 * and keeps a path drawn with transparent paint. For finger events, a press calls fadeOut and
 * restarts the points and the path, a move extends the path, and a lift builds a single-stroke
 * Gesture from the points and hands it to onCircleEnd. After that, resetDefaultStatus clears the
 * state on the main thread. Events that CommonUtils reports as all-knuckle are still recorded and
 * animated but fall through to View's default handling.
 */
package com.hihonor.hntransgate.ui.settings.view;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.dorbebex.hntrackanimation.ITrackAnimation;
import com.dorbebex.hntrackanimation.TrackAnimationImpl;

import java.util.ArrayList;

public class MagicPortalCircleView extends View {
    private static final String TAG = "MagicPortalCircleView";

    private CircleViewListener mCircleViewListener;

    private Gesture mGesture;

    private GestureStroke mGestureStroke;

    private ITrackAnimation mTrackAnimation = new TrackAnimationImpl();

    /**
     * Raw GesturePoint list. Every event is appended before the finger check, knuckle events
     * included. It is cleared through resetDefaultStatus and when a new finger press begins.
     */
    ArrayList mPoints = new ArrayList();

    /**
     * Path of finger positions since the last press.
     */
    private final Path mClipPath = new Path();

    private final Paint mPaint = new Paint();

    private final Path mDrawTempPath = new Path();

    /**
     * Set to null on detach, so resetDefaultStatus does nothing afterwards.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    public interface CircleViewListener {
        void onCircleEnd(Gesture gesture);

        void fadeOut();
    }

    public MagicPortalCircleView(Context context) {
        this(context, null);
    }

    public MagicPortalCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void clearClipPath() {
        if (mClipPath != null) {
            mClipPath.reset();
            invalidate();
        }
    }

    private void initPaint() {
        // Transparent, so drawing mClipPath leaves no visible mark.
        mPaint.setColor(Color.TRANSPARENT);
    }

    /**
     * Build a gesture from the collected touch points.
     */
    public void createGesture() {
        Log.i(TAG, "createGesture new");
        // One stroke built from every point collected since the last finger press.
        mGestureStroke = new GestureStroke(mPoints);
        mGesture = new Gesture();
        mGesture.addStroke(mGestureStroke);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
            mUiHandler = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each frame copies mClipPath into a temporary path before drawing.
        mDrawTempPath.reset();
        if (mClipPath == null || mPaint == null) {
            return;
        }
        mDrawTempPath.addPath(mClipPath);
        mTrackAnimation.draw(canvas);
        canvas.drawPath(mDrawTempPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Timestamped with wall-clock time.
        GesturePoint gesturePoint = new GesturePoint(x, y, System.currentTimeMillis());
        mPoints.add(gesturePoint);
        mTrackAnimation.onTouchEvent(event);
        if (!CommonUtils.isAllFingerKnuckleEvent(event)) {
            Log.i(TAG, "onTouchEvent is Finger Event");
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    mClipPath.lineTo(x, y);
                    break;
                case MotionEvent.ACTION_DOWN:
                    if (mCircleViewListener != null) {
                        mCircleViewListener.fadeOut();
                    }
                    // A new finger press discards earlier points, knuckle points included, and
                    // keeps only this one.
                    mPoints.clear();
                    mPoints.add(gesturePoint);
                    mClipPath.reset();
                    mClipPath.moveTo(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    createGesture();
                    invalidate();
                    startMagicPortal();
                    // Returns before the shared invalidate below because this case has already
                    // redrawn.
                    return true;
                // Other actions, such as cancel, are consumed without a redraw.
                default:
                    return true;
            }
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void resetDefaultStatus() {
        if (mUiHandler != null) {
            // Posted so the clearing runs on the main thread after the current event has been
            // handled.
            mUiHandler.post(() -> {
                mPoints.clear();
                clearClipPath();
            });
        }
    }

    public void setCircleViewListener(CircleViewListener circleViewListener) {
        mCircleViewListener = circleViewListener;
    }

    public void startMagicPortal() {
        Log.i(TAG, "start MagicPortalServiceActivity by finger circle");
        if (mCircleViewListener != null) {
            // Passes the gesture from the most recent createGesture call.
            mCircleViewListener.onCircleEnd(mGesture);
        }
        resetDefaultStatus();
    }
}
