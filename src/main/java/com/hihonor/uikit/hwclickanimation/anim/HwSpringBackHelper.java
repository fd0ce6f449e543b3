package com.hihonor.uikit.hwclickanimation.anim;

import android.view.animation.AnimationUtils;

/**
 * Spring that brings an over-scrolled position back to the nearest edge. springBack starts from
 * rest, overFling starts with the velocity the fling had when it crossed the edge. The position
 * follows a critically damped spring towards the edge, x(t) = (x0 + (v0 + w x0) t) e^(-w t).
 */
public class HwSpringBackHelper {
    /**
     * Natural frequency of the spring in 1/s: about 300 ms to settle from a full screen.
     */
    private static final float OMEGA = 18f;

    private static final float MS_PER_SECOND = 1000f;

    private static final float REST_DISTANCE = 0.5f;

    private static final float REST_VELOCITY = 5f;

    private static final float ELASTIC_FACTOR = 1f;

    private boolean mIsFinished = true;

    private long mStartTime;

    private float mStartDelta;

    private float mStartVelocity;

    private int mEndPosition;

    private int mCurrentOffset;

    /**
     * Starts a spring back when start lies outside [min, max].
     *
     * @param start current position
     * @param min lowest rest position
     * @param max highest rest position
     * @return true when a spring back started
     */
    public boolean springBack(int start, int min, int max) {
        if (start >= min && start <= max) {
            return false;
        }
        start(start, start < min ? min : max, 0f);
        return true;
    }

    /**
     * Continues a fling that crossed an edge as a spring that overshoots and settles on end.
     *
     * @param velocity velocity in pixels per second, towards the outside of the edge
     * @param start position where the spring takes over
     * @param end rest position (the edge)
     */
    public void overFling(float velocity, int start, int end) {
        start(start, end, velocity);
    }

    private void start(int start, int end, float velocity) {
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mStartDelta = start - end;
        mStartVelocity = velocity;
        mEndPosition = end;
        mCurrentOffset = start;
        mIsFinished = false;
    }

    /**
     * Advances the spring to the current animation time.
     *
     * @return true while the spring is still moving
     */
    public boolean computeScrollOffset() {
        if (mIsFinished) {
            return false;
        }
        float t = (AnimationUtils.currentAnimationTimeMillis() - mStartTime) / MS_PER_SECOND;
        float decay = (float) Math.exp(-OMEGA * t);
        float coefficient = mStartVelocity + OMEGA * mStartDelta;
        float delta = (mStartDelta + coefficient * t) * decay;
        float velocity = (coefficient - OMEGA * (mStartDelta + coefficient * t)) * decay;
        if (Math.abs(delta) < REST_DISTANCE && Math.abs(velocity) < REST_VELOCITY) {
            mCurrentOffset = mEndPosition;
            mIsFinished = true;
            return true;
        }
        mCurrentOffset = mEndPosition + Math.round(delta);
        return true;
    }

    public int getCurrentOffset() {
        return mCurrentOffset;
    }

    public boolean isFinished() {
        return mIsFinished;
    }

    /**
     * Stops the spring where it is.
     */
    public void abortAnimation() {
        mIsFinished = true;
    }

    /**
     * Damps a drag past an edge: the further past the edge, the less of the finger's movement is
     * applied, down to none at a full view height.
     *
     * @param viewHeight height of the view
     * @param delta finger movement
     * @param overDistance how far the content already is past the edge
     * @return the movement to apply
     */
    public int getDynamicCurvedRateDelta(int viewHeight, int delta, int overDistance) {
        if (viewHeight <= 0) {
            return delta;
        }
        float ratio = Math.min(1f, Math.abs((float) overDistance) / viewHeight);
        float rate = ELASTIC_FACTOR * (1f - ratio) * (1f - ratio);
        return Math.round(delta * rate);
    }
}
