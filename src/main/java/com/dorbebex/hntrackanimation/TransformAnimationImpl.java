/*
 * Renders a one-shot animated frame effect by painting a background rectangle with an AGSL
 * RuntimeShader that frames a picture rectangle inside it. setBitmapRect stores both rectangles
 * and builds the shader. start runs the internal ValueAnimator, each update stores the new
 * progress and invalidates the host view, and draw paints the background rect using that progress
 * as the shader's time uniform. draw does nothing until both rectangles are set, and nothing while
 * the animator is idle, so both setBitmapRect and start must be called before anything appears.
 */
package com.dorbebex.hntrackanimation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.RuntimeShader;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

public class TransformAnimationImpl implements ITransformAnimation,
        ValueAnimator.AnimatorUpdateListener {
    private static final String TAG = TransformAnimationImpl.class.getSimpleName();

    /**
     * Picture rectangle after scaling in setBitmapRect; its bounds and its height-to-width ratio
     * feed the uArea and uRectAspectRatio uniforms.
     */
    private RectF mPicRect = null;

    /**
     * Area that draw actually fills; its origin and reciprocal size define the shader's 0..1
     * coordinate space.
     */
    private RectF mBgRect = null;

    /**
     * Latest animated value, expected in 0..1; draw stops painting once it reaches 1.
     */
    private float mProgress = 0f;

    /**
     * Null until setBitmapRect calls initShader.
     */
    private RuntimeShader mShader;

    private Paint mShaderPaint;

    private boolean mShadowEnabled = false;

    private ValueAnimator mAnimator;

    private Context mContext;

    /**
     * Held weakly so the animation does not keep a detached view alive; once the view is cleared,
     * updates skip invalidation.
     */
    private WeakReference mHostView;

    public TransformAnimationImpl(View view) {
        // Given a single value, the animator runs toward 1.0; the duration defaults to one second
        // until setDuration changes it.
        mAnimator = ValueAnimator.ofFloat(1.0f);
        mContext = view.getContext();
        mHostView = new WeakReference(view);
        mAnimator.setDuration(1000);
        mAnimator.addUpdateListener(this);
    }

    /**
     * Requires both rectangles to be non-null. uResolution packs the background origin with its
     * reciprocal width and height, so the shader maps a pixel to (pixel - origin) * reciprocal;
     * for a 1000x2000 background at (0,0), the pixel (500,1000) maps to (0.5,0.5). A zero width or
     * height makes a reciprocal infinite. The shadow flag is read only here, so setShadowEnabled
     * must be called before setBitmapRect for the flag to reach the shader.
     */
    private void initShader() {
        mShader = new RuntimeShader(shaderSource);
        // 设置画布的分辨率
        mShader.setFloatUniform("uResolution", mBgRect.left, mBgRect.top, 1f / mBgRect.width(),
                1f / mBgRect.height());

        // 设置内容的占位坐标
        mShader.setFloatUniform("uArea", mPicRect.left, mPicRect.top, mPicRect.right, mPicRect.bottom);

        // Height over width: a picture 200 wide and 400 tall gives 2.0, and the shader stretches
        // its vertical axis by that amount so the rounded box keeps the picture's proportions.
        mShader.setFloatUniform("uRectAspectRatio", mPicRect.height() / mPicRect.width());

        mShader.setFloatUniform("uShadowEnabled", mShadowEnabled ? 1.0f : 0.0f);

        mShaderPaint = new Paint();
        mShaderPaint.setShader(mShader);
        mShaderPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void setDuration(long duration) {
        mAnimator.setDuration(duration);
    }

    @Override
    public void setShadowEnabled(boolean enabled) {
        mShadowEnabled = enabled;
    }

    @Override
    public void addListener(Animator.AnimatorListener listener) {
        mAnimator.addListener(listener);
    }

    @Override
    public void start() {
        Log.i(TAG, "start");
        // Reset so that a draw before the first update is not blocked by a progress of 1 left over
        // from the previous run.
        mProgress = 0.0f;
        mAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mPicRect == null || mBgRect == null) {
            return;
        }

        // Nothing is drawn after the run ends, so the effect vanishes rather than holding its last
        // frame.
        if (!mAnimator.isRunning() || mProgress >= 1) {
            return;
        }

        if (mShader == null) {
            initShader();
        }

        if (mShader != null) {
            // Updated on every frame, just before drawing, so the shader sees the current
            // progress.
            mShader.setFloatUniform("uTime", mProgress);
            canvas.drawRect(mBgRect, mShaderPaint);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Stored only when the value is a Float; otherwise the previous progress is kept.
        Object progress = animation.getAnimatedValue();
        if (progress instanceof Float) {
            mProgress = (float) progress;
        }
        // postInvalidate schedules a redraw and may be called from a thread other than the UI
        // thread.
        if (mHostView != null && mHostView.get() != null) {
            ((View)mHostView.get()).postInvalidate();
        }
    }

    @Override
    public void setBitmapRect(RectF picRect, RectF bgRect) {
        // A null argument is logged and ignored, which keeps the earlier rectangles and shader.
        if (picRect == null) {
            Log.e(TAG, "picRect cannot be null");
            return;
        }

        if (bgRect == null) {
            Log.e(TAG, "bgRect cannot be null");
            return;
        }
        Log.i(TAG, "picRect is " + picRect.toString() +
                "mBgRect is " + bgRect.toString());
        // Scaled by a fixed factor before use, so every shader uniform describes the scaled
        // rectangle rather than picRect itself.
        mPicRect = ShaderUtils.scalingRectF(picRect, 1.428f);
        mBgRect = bgRect;
        // Rebuilt on every call so that new rectangles take effect immediately.
        initShader();
    }

    /**
     * main maps each pixel to 0..1 across the background, then, using uArea scaled by the same
     * reciprocals, to a space where the picture rect spans 0..1 with 0 at its top edge; transform
     * recentres this to -1..1 and takes a rounded-box signed distance. As uTime goes 0 to 1, the
     * box half-size grows from 0.65 to 0.7, the corner radius shrinks from 0.6 to 0.1, the white
     * outline fades by 1 - t, the backdrop outside the box darkens to alpha 0.498 * t, and the
     * edge colour moves from a four-corner gradient to a rotating angular one by t cubed.
     */
    String shaderSource = "uniform vec4 uResolution;\n" +
            "uniform float uTime;\n" +
            "uniform float uRectAspectRatio;\n" +
            "uniform float uShadowEnabled;\n" +
            "uniform vec4 uArea;\n" +
            "\n" +
            "float sdRoundSquare(vec2 p, vec2 s, float r) {\n" +
            "    // 计算圆角矩形的距离\n" +
            "    vec2 q = abs(p) - s + r;\n" +
            "    return min(max(q.x, q.y), 0.0) + length(max(q, 0.0)) - r;\n" +
            "}\n" +
            "\n" +
            "vec4 whiteBound(float d) {\n" +
            "    vec4 resultColor = vec4(1.0);\n" +
            "    resultColor *= 1.0 - smoothstep(0.0,0.03,abs(d));\n" +
            "    return resultColor * 0.7;\n" +
            "}\n" +
            "\n" +
            "vec4 fullMask(vec2 uv) {\n" +
            "    uv = (uv + 1.0) / 2.;\n" +
            "    uv.y = 1. - uv.y;\n" +
            "\n" +
            "    vec3 leftBottom = vec3(1., 0.925, 0.855);\n" +
            "    vec3 leftTop = vec3(0.619, 0.914, 1.);\n" +
            "    vec3 rightTop = vec3(0.737, 0.729, 1.);\n" +
            "    vec3 rightBottom = vec3(0.478, 0.765, 1.);\n" +
            "    // 计算每个颜色的权重\n" +
            "    float w1 = (1.0 - uv.x) * (1.0 - uv.y); // 左下角的权重\n" +
            "    float w2 = uv.x * (1.0 - uv.y);         // 右下角的权重\n" +
            "    float w3 = uv.x * uv.y;                 // 右上角的权重\n" +
            "    float w4 = (1.0 - uv.x) * uv.y;         // 左上角的权重\n" +
            "    // 计算最终颜色\n" +
            "    vec3 finalColor = w1 * leftBottom + w2 * rightBottom + w3 * rightTop + w4 * leftTop;\n" +
            "    // 输出最终颜色\n" +
            "    vec4 fragColor = vec4(finalColor, 1.0) * 0.3;\n" +
            "    return fragColor;\n" +
            "}\n" +
            "\n" +
            "vec4 colorfulBound(vec2 uv) {\n" +
            "    // yellow\n" +
            "    vec3 leftBottom = vec3(1.0, 0.823, 0.588);\n" +
            "    // red\n" +
            "    vec3 leftTop = vec3(1.0, 0.639, 0.702);\n" +
            "    // purple\n" +
            "    vec3 rightTop = vec3(0.831, 0.627, 1.0)\n" +
            ";\n" +
            "    // blue\n" +
            "    vec3 rightBottom = vec3(0.584, 0.819, 1.0);\n" +
            "\n" +
            "    float rotate = -fract(0.5 * uTime) * 360.0 + 45.0;\n" +
            "\n" +
            "    float angle = mod(degrees(atan(uv.y, uv.x)) + rotate, 360.0);\n" +
            "\n" +
            "    vec3 color = vec3(0.0);\n" +
            "    float alpha1 = smoothstep(0.0, 90.0, angle);\n" +
            "    color += (1.0 - alpha1) * step(0.0, angle) * rightBottom\n" +
            "            + alpha1 * (1.0 - step(90.0, angle)) * leftBottom;\n" +
            "    float alpha2 = smoothstep(90.0, 135.0, angle);\n" +
            "    color += (1.0 - alpha2) * step(90.0, angle) * leftBottom\n" +
            "            + alpha2 * (1.0 - step(135.0, angle)) * leftTop;\n" +
            "    float alpha3 = smoothstep(135.0, 225.0, angle);\n" +
            "    color += (1.0 - alpha3) * step(135.0, angle) * leftTop\n" +
            "            + alpha3 * (1.0 - step(225.0, angle)) * rightTop;\n" +
            "    float alpha4 = smoothstep(225.0, 360.0, angle);\n" +
            "    color += (1.0 - alpha4) * step(225.0, angle) * rightTop\n" +
            "            + alpha4 * (1.0 - step(360.0, angle)) * rightBottom;\n" +
            "\n" +
            "    vec4 fullMask = fullMask(uv);\n" +
            "\n" +
            "    vec4 resultColor = vec4(color, 1.);\n" +
            "\n" +
            "    resultColor = mix(fullMask, resultColor, pow(uTime, 3.));\n" +
            "\n" +
            "    return resultColor;\n" +
            "}\n" +
            "\n" +
            "vec4 outBound(vec4 color, float d, float t) {\n" +
            "    vec4 resultColor;\n" +
            "    resultColor = color * smoothstep(0.35, -0.15, d) * smoothstep(0.0, 0.01, d);\n" +
            "    return resultColor * 0.33;\n" +
            "}\n" +
            "\n" +
            "vec4 mixColor(vec4 x, vec4 y, float a) {\n" +
            "    vec4 result;\n" +
            "    result = y * a + (1. - y.a * a) * x;\n" +
            "    return result;\n" +
            "}\n" +
            "\n" +
            "vec4 transform(vec2 uv){\n" +
            "    uv -= 0.5;\n" +
            "    uv *= 2.;\n" +
            "\n" +
            "    vec2 s1 = vec2(0.65);\n" +
            "    vec2 s2 = vec2(0.7);\n" +
            "\n" +
            "    // 调整坐标以保持宽高比\n" +
            "    if (uRectAspectRatio > 1.0) {\n" +
            "        uv.y *= uRectAspectRatio;\n" +
            "        s1.y *= uRectAspectRatio;\n" +
            "        s2.y *= uRectAspectRatio;\n" +
            "    } else {\n" +
            "        uv.x /= uRectAspectRatio;\n" +
            "        s1.x /= uRectAspectRatio;\n" +
            "        s2.x /= uRectAspectRatio;\n" +
            "    }\n" +
            "\n" +
            "    float t = uTime;\n" +
            "\n" +
            "    // 半径变大，圆角变小\n" +
            "    vec2 s = mix(s1, s2, t);\n" +
            "    float r = mix(0.6, 0.1, t);\n" +
            "\n" +
            "    // sdf计算圆角矩形\n" +
            "    float d = sdRoundSquare(uv, s, r);\n" +
            "\n" +
            "    // 蒙黑背景\n" +
            "    vec4 bgColor = vec4(0., 0., 0., 0.498) * step(0., d) * t * uShadowEnabled;\n" +
            "\n" +
            "    vec2 innerMaskS = mix(vec2(0.0), s - 0.05, t);\n" +
            "\n" +
            "    float innerMaskD = sdRoundSquare(uv, innerMaskS, 0.5);\n" +
            "\n" +
            "    float innerMask = pow(smoothstep(-0.35, 0.1, innerMaskD), 1.) * 0.7;\n" +
            "\n" +
            "    float shiningD = sdRoundSquare(uv, s - 0.1, 0.03);\n" +
            "\n" +
            "    float shining = pow(smoothstep(-0.1, 0.15, shiningD), 4.);\n" +
            "\n" +
            "    float boundBlur = smoothstep(0.01, -0.00, d);\n" +
            "\n" +
            "    vec4 colorfulBound = colorfulBound(uv);\n" +
            "\n" +
            "    vec4 outBound = outBound(colorfulBound, d, t);\n" +
            "\n" +
            "    vec4 whiteBound = whiteBound(d) * (1. - t);\n" +
            "\n" +
            "    vec4 resultColor = outBound + whiteBound + colorfulBound * innerMask * boundBlur + 0.45 * shining * colorfulBound * boundBlur;\n" +
            "\n" +
            "    return mixColor(bgColor, resultColor, 1.);\n" +
            "}\n" +
            "\n" +
            "vec4 main(vec2 coordinates) {\n" +
            "    // 获取绘制区域的宽高比\n" +
            "    float aspectRatio = uResolution.z / uResolution.w;\n" +
            "\n" +
            "    vec2 uv = (coordinates - uResolution.xy) * uResolution.zw;\n" +
            "\n" +
            "    // 归一化小框的坐标\n" +
            "    vec4 content = vec4(uArea.x * uResolution.z, uArea.y * uResolution.w, uArea.z * uResolution.z, uArea.w * uResolution.w);\n" +
            "    vec2 rectUV = (uv - vec2(content.x, content.w)) / (vec2(content.z, content.y) - vec2(content.x, content.w));\n" +
            "    rectUV.y = 1. - rectUV.y;\n" +
            "\n" +
            "    vec4 transform = transform(rectUV);\n" +
            "\n" +
            "    vec4 fragColor = transform;\n" +
            "\n" +
            "    return fragColor;\n" +
            "}\n";
}
