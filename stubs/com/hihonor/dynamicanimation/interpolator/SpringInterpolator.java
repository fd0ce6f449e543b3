/* Stand-in for the Honor dynamic-animation library's SpringInterpolator: a time interpolator that follows
 * a damped spring (mass 1, stiffness, damping) from 0 to endPos with a start velocity, until it stays within
 * the value threshold. The spring's force comes from androidx.dynamicanimation's SpringForce; the curve is
 * stepped once per millisecond and its length is getDuration(). */
package com.hihonor.dynamicanimation.interpolator;

import android.view.animation.Interpolator;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import java.util.Arrays;

public class SpringInterpolator implements Interpolator {
    private static final float DEFAULT_VALUE_THRESHOLD = 0.001f;
    private static final float VELOCITY_THRESHOLD_MULTIPLIER = 1000f / 16f;
    private static final float THRESHOLD_MULTIPLIER = 0.75f;
    private static final int MAX_DURATION_MS = 10000;

    private final float mEndPos;
    private final float[] mCurve;

    public SpringInterpolator(float stiffness, float damping) {
        this(stiffness, damping, 1f, 0f, DEFAULT_VALUE_THRESHOLD);
    }

    public SpringInterpolator(DynamicAnimation.ViewProperty property, float stiffness, float damping,
            float endPos) {
        this(stiffness, damping, endPos, 0f, minVisibleChange(property) * THRESHOLD_MULTIPLIER);
    }

    public SpringInterpolator(float stiffness, float damping, float endPos, float velocity,
            float valueThreshold) {
        mEndPos = endPos;
        SpringForce spring = new SpringForce(endPos).setStiffness(stiffness)
                .setDampingRatio((float) (damping / (2 * Math.sqrt(stiffness))));
        float[] curve = new float[MAX_DURATION_MS + 1];
        float value = 0f;
        float speed = velocity;
        int steps = 0;
        while (steps < MAX_DURATION_MS && (Math.abs(value - endPos) >= valueThreshold
                || Math.abs(speed) >= valueThreshold * VELOCITY_THRESHOLD_MULTIPLIER)) {
            speed += spring.getAcceleration(value, speed) * 0.001f;
            value += speed * 0.001f;
            curve[++steps] = value;
        }
        curve[steps] = endPos;
        mCurve = Arrays.copyOf(curve, steps + 1);
    }

    private static float minVisibleChange(DynamicAnimation.ViewProperty property) {
        if (property == DynamicAnimation.SCALE_X || property == DynamicAnimation.SCALE_Y) {
            return DynamicAnimation.MIN_VISIBLE_CHANGE_SCALE;
        }
        if (property == DynamicAnimation.ALPHA) {
            return DynamicAnimation.MIN_VISIBLE_CHANGE_ALPHA;
        }
        if (property == DynamicAnimation.ROTATION || property == DynamicAnimation.ROTATION_X
                || property == DynamicAnimation.ROTATION_Y) {
            return DynamicAnimation.MIN_VISIBLE_CHANGE_ROTATION_DEGREES;
        }
        return DynamicAnimation.MIN_VISIBLE_CHANGE_PIXELS;
    }

    /** How long the spring takes to settle, in milliseconds. */
    public float getDuration() {
        return mCurve.length - 1;
    }

    @Override
    public float getInterpolation(float input) {
        int last = mCurve.length - 1;
        if (last == 0 || mEndPos == 0f) {
            return input;
        }
        float pos = Math.max(0f, Math.min(1f, input)) * last;
        int index = Math.min((int) pos, last - 1);
        float value = mCurve[index] + (mCurve[index + 1] - mCurve[index]) * (pos - index);
        return value / mEndPos;
    }
}
