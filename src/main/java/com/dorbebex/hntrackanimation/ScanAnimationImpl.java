/*
 * Plays a timed scan effect over one bitmap by filling a rectangle through an AGSL RuntimeShader
 * whose uTime uniform follows a ValueAnimator's value. setBitmap stores the bitmap and an enlarged
 * drawing rectangle and builds the shader. start runs the animator; each update stores the
 * progress and invalidates the host view, and the host's draw call then pushes that progress into
 * the shader and paints. The host view is held weakly, and every invalidate first checks that it
 * is still a View. Drawing happens only while the animator runs, a bitmap and rectangle are set,
 * and progress is below 1.
 */
package com.dorbebex.hntrackanimation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.RuntimeShader;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 扫描光晕动画，通过Shader绘制图片效果、扫描光带
 *
 * @hide
 */
public class ScanAnimationImpl implements IScanAnimation, ValueAnimator.AnimatorUpdateListener {
    // Log 中的 TAG
    private static final String TAG = "ScanAnimationImpl";
    // 扫描区域矩形坐标
    private RectF mPicRect = null;
    // 图片坐标
    private Rect mPicRegion;
    // 图片 Bitmap
    private Bitmap mPicBitmap;
    // 使用 Shader 绘制扫描区域的画笔，效果根据 mProgress 动态改变。
    private Paint mShaderPaint;
    // Shader 插值
    private float mProgress = 0;
    // 动画执行过程中宿主回调
    private ValueAnimator mAnimator = ValueAnimator.ofFloat(1f);
    // 宿主引用
    private WeakReference mHostView;
    // 安卓系统的上下文
    private Context mConext;
    // 绘制用到的 AGSL 文件
    private RuntimeShader mShader;

    // AGSL 文件内容
    String shaderSource =
        "uniform shader uBackground;\n"
            + "uniform vec4 uResolution;\n"
            + "uniform vec2 uBackgroundSize;\n"
            + "uniform float uTime;\n"
            + "\n"
            + "float sdRoundSquare(vec2 p, vec2 s, float r) {\n"
            + "    // 计算圆角矩形的距离\n"
            + "    vec2 q = abs(p) - s + r;\n"
            + "    return min(max(q.x, q.y), 0.0) + length(max(q, 0.0)) - r;\n"
            + "}\n"
            + "\n"
            + "vec4 outBound(vec4 color, float d) {\n"
            + "    vec4 resultColor;\n"
            + "    resultColor = color * smoothstep(0.35, -0.15, d) * smoothstep(0.0, 0.01, d);\n"
            + "    return resultColor * 0.33;\n"
            + "}\n"
            + "\n"
            + "vec4 mixColor(vec4 x, vec4 y, float a) {\n"
            + "    vec4 result;\n"
            + "    result = y * a + (1. - y.a * a) * x;\n"
            + "    return result;\n"
            + "}\n"
            + "\n"
            + "vec4 colorfulBound(vec2 uv) {\n"
            + "    // yellow\n"
            + "    vec3 leftBottom = vec3(1.0, 0.823, 0.588);\n"
            + "    // red\n"
            + "    vec3 leftTop = vec3(1.0, 0.639, 0.702);\n"
            + "    // purple\n"
            + "    vec3 rightTop = vec3(0.831, 0.627, 1.0)\n;\n"
            + "    // blue\n"
            + "    vec3 rightBottom = vec3(0.584, 0.819, 1.0);\n"
            + "\n"
            + "    float rotate = -fract(0.5 * uTime) * 360.0 - 135.0;\n"
            + "    float angle = mod(degrees(atan(uv.y, uv.x)) + rotate, 360.0);\n"
            + "\n"
            + "    vec3 color = vec3(0.0);\n"
            + "    float alpha1 = smoothstep(0.0, 90.0, angle);\n"
            + "    color += (1.0 - alpha1) * step(0.0, angle) * rightBottom + alpha1 * (1.0 - step(90.0, angle)) * leftBottom;\n"
            + "    float alpha2 = smoothstep(90.0, 135.0, angle);\n"
            + "    color += (1.0 - alpha2) * step(90.0, angle) * leftBottom + alpha2 * (1.0 - step(135.0, angle)) * leftTop;\n"
            + "    float alpha3 = smoothstep(135.0, 225.0, angle);\n"
            + "    color += (1.0 - alpha3) * step(135.0, angle) * leftTop + alpha3 * (1.0 - step(225.0, angle)) * rightTop;\n"
            + "    float alpha4 = smoothstep(225.0, 360.0, angle);\n"
            + "    color += (1.0 - alpha4) * step(225.0, angle) * rightTop + alpha4 * (1.0 - step(360.0, angle)) * rightBottom;\n"
            + "\n"
            + "    return vec4(color, 1.);\n"
            + "}\n"
            + "\n"
            + "vec4 rectColor(vec2 uv, float aspectRatio) {\n"
            + "    uv -= 0.5;\n"
            + "    uv *= 2.;\n"
            + "\n"
            + "    vec2 s = vec2(0.7);\n"
            + "    // 调整坐标以保持宽高比\n"
            + "    if (aspectRatio > 1.0) {\n"
            + "        uv.y *= aspectRatio;\n"
            + "        s.y *= aspectRatio;\n"
            + "    } else {\n"
            + "        uv.x /= aspectRatio;\n"
            + "        s.x /= aspectRatio;\n"
            + "    }\n"
            + "\n"
            + "    // draw the square\n"
            + "    float d = sdRoundSquare(uv, s, 0.1);\n"
            + "\n"
            + "    float innerMaskD = sdRoundSquare(uv, s - 0.05, 0.5);\n"
            + "\n"
            + "    float innerMask = smoothstep(-0.35, 0.1, innerMaskD) * 0.7;\n"
            + "\n"
            + "    float shiningD = sdRoundSquare(uv, s - 0.1, 0.03);\n"
            + "\n"
            + "    float shining = pow(smoothstep(-0.1, 0.15, shiningD), 4.);\n"
            + "\n"
            + "    float boundBlur = smoothstep(0.01, -0.00, d);\n"
            + "\n"
            + "    vec4 colorfulBound = colorfulBound(uv);\n"
            + "\n"
            + "    vec4 outBound = outBound(colorfulBound, d);\n"
            + "\n"
            + "    vec4 rectColor = outBound + colorfulBound * innerMask * boundBlur + 0.45 * shining * colorfulBound * boundBlur;\n"
            + "\n"
            + "    return rectColor;\n"
            + "}\n"
            + "\n"
            + "// 椭圆的有符号距离函数\n"
            + "float sdEllipse(vec2 p, vec2 r) {\n"
            + "    vec2 k = p / r;\n"
            + "    return length(k) - 1.0;\n"
            + "}\n"
            + "\n"
            + "vec4 bgLight(vec2 uv, float aspectRatio) {\n"
            + "    uv -= 0.5;\n"
            + "    uv.y *= -1.;\n"
            + "    uv *= 2.;\n"
            + "\n"
            + "    float t = uTime;\n"
            + "    float enlargeTime;\n"
            + "    float scanTime;\n"
            + "\n"
            + "    if (t < 0.5) {\n"
            + "        enlargeTime = t / 0.5;\n"
            + "        scanTime = 0.;\n"
            + "    } else {\n"
            + "        scanTime = (t - 0.5) / 0.5;\n"
            + "        enlargeTime = 1.;\n"
            + "    }\n"
            + "\n"
            + "    float center_Y = 0.7 - 1. * scanTime;\n"
            + "    float r_X = 1.5;\n"
            + "    float r_Y = 0.75;\n"
            + "    vec2 s = vec2(0.7);\n"
            + "\n"
            + "    // 调整坐标以保持宽高比\n"
            + "    if (aspectRatio > 1.0) {\n"
            + "        uv.y *= aspectRatio;\n"
            + "        center_Y *= aspectRatio;\n"
            + "        r_X *= aspectRatio;\n"
            + "        r_Y *= aspectRatio;\n"
            + "        s.y *= aspectRatio;\n"
            + "\n"
            + "    } else {\n"
            + "        uv.x /= aspectRatio;\n"
            + "        r_X /= aspectRatio;\n"
            + "        s.x /= aspectRatio;\n"
            + "    }\n"
            + "\n"
            + "    vec2 outR = vec2(r_X * enlargeTime, r_Y * enlargeTime);\n"
            + "    vec2 outCenter = vec2(0., center_Y);\n"
            + "    float outD = sdEllipse(uv - outCenter, outR);\n"
            + "    vec4 outEllipse = vec4(1.0) * (1. - smoothstep(0.0, 0.4, outD));\n"
            + "\n"
            + "    vec4 bgColor = vec4(0.73, 0.878, 1.0, 1.0);\n"
            + "    float d = sdRoundSquare(uv, s, 0.1);\n"
            + "\n"
            + "    vec4 resultColor = outEllipse * bgColor * step(d, 0.0) * enlargeTime;\n"
            + "    return resultColor;\n"
            + "}\n"
            + "\n"
            + "vec4 picTexture(vec2 uv, float aspectRatio) {\n"
            + "    // rect放大了x倍，图片就缩小x倍，使图片就跟之前一样大\n"
            + "    // rect更大一点是因为光环完全在图片上不好看\n"
            + "    vec2 tempUV = (uv - 0.5) * (1. / 0.7) + 0.5;\n"
            + "\n"
            + "    float offset = uTime;\n"
            + "    // 调整扰动幅度\n"
            + "    float str = (-pow((uv.y - offset) * 3., 2.) + .1) * 0.02;\n"
            + "    offset = clamp(str, 0., 1.);\n"
            + "\n"
            + "    vec4 background;\n"
            + "\n"
            + "    // 裁剪纹理坐标\n"
            + "    if (tempUV.x >= 0.0 && tempUV.x <= 1.0 && tempUV.y >= 0.0 && tempUV.y <= 1.0) {\n"
            + "        tempUV.x += offset;\n"
            + "        background= uBackground.eval(tempUV * uBackgroundSize);\n"
            + "    }\n"
            + "\n"
            + "    uv -= 0.5;\n"
            + "    uv *= 2.;\n"
            + "\n"
            + "    vec2 s = vec2(0.7);\n"
            + "    // 调整坐标以保持宽高比\n"
            + "    if (aspectRatio > 1.0) {\n"
            + "        uv.y *= aspectRatio;\n"
            + "        s.y *= aspectRatio;\n"
            + "    } else {\n"
            + "        uv.x /= aspectRatio;\n"
            + "        s.x /= aspectRatio;\n"
            + "    }\n"
            + "    float d = sdRoundSquare(uv, s, 0.1);\n"
            + "    background *= smoothstep(0., -0.03, d);\n"
            + "    return background;\n"
            + "}\n"
            + "vec4 main(vec2 coordinates) {\n"
            + "    float aspectRatio = uResolution.z / uResolution.w;\n"
            + "\n"
            + "    vec2 uv = (coordinates - uResolution.xy) * uResolution.zw;\n"
            + "\n"
            + "    // 流光框\n"
            + "    vec4 colorfulBound = rectColor(uv, aspectRatio);\n"
            + "\n"
            + "    // 背景图\n"
            + "    vec4 background = picTexture(uv, aspectRatio);\n"
            + "    // 扫描背景蓝光蒙层\n"
            + "    vec4 bgLight = bgLight(uv, aspectRatio);\n"
            + "\n"
            + "    vec4 bound = mixColor(background, colorfulBound, 1.0);\n"
            + "\n"
            + "    vec4 fragColor = mixColor(bound, bgLight, 0.2);\n"
            + "\n"
            + "    return fragColor;\n"
            + "}";

    /**
     * 构造方法
     *
     * @param view 宿主 View
     */
    public ScanAnimationImpl(View view) {
        // The default duration is 1000 ms, and this object receives every animator frame through
        // onAnimationUpdate.
        mConext = view.getContext();
        mHostView = new WeakReference(view);
        mAnimator.setDuration(1000L);
        mAnimator.addUpdateListener(this);
    }

    /**
     * 初始化 Shader，设置 Uniform 参数
     */
    private void initShader() {
        // Needs mPicBitmap and mPicRect to be set, since both are read below; each call builds a
        // new shader and paint for the current bitmap and rectangle.
        mShader = new RuntimeShader(shaderSource);
        // The shader samples this bitmap in its pixel coordinates, which is why uBackgroundSize is
        // passed: it multiplies a 0..1 picture coordinate back into pixels, so the whole bitmap
        // fills the picture area whatever its size relative to the rectangle.
        BitmapShader shader = new BitmapShader(mPicBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mShader.setInputShader("uBackground", shader);
        mShader.setFloatUniform("uBackgroundSize", mPicBitmap.getWidth(), mPicBitmap.getHeight());
        // uResolution packs the rectangle origin with the reciprocal width and height. The shader
        // turns a canvas point into 0..1 across the enlarged rectangle by subtracting the origin
        // and multiplying, and z/w yields height over width, the ratio used to keep the rounded
        // border from stretching. For a 200×100 rectangle at (10,20), the point (110,70) maps to
        // (0.5,0.5) and the ratio is 0.5.
        mShader.setFloatUniform("uResolution", mPicRect.left, mPicRect.top, 1f / mPicRect.width(), 1f / mPicRect.height());
        mShaderPaint = new Paint();
        mShaderPaint.setShader(mShader);
        mShaderPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 添加监听，并 hook 动画执行过程中的回调
     *
     * @param listener 动画监听器
     */
    public void addListener(Animator.AnimatorListener listener) {
        mAnimator.addListener(listener);
    }

    /**
     * 取消动画的执行
     */
    public void cancel() {
        Log.i(TAG, "cancel");
        // A cancelled animator no longer reports running, so draw stops painting from the next
        // frame.
        mAnimator.cancel();
    }

    /**
     * draw 动画执行主体，根据给定的动画，按照图片的坐标，绘制动画画面。
     */
    public void draw(Canvas canvas) {
        // In this class mPicRegion is only read here, as a sign that setBitmap succeeded.
        if (mPicBitmap == null || mPicRect == null || mPicRegion == null || !mAnimator.isRunning()) {
            return;
        }

        // At the final value nothing is painted, so the effect disappears instead of holding its
        // last frame.
        if (mProgress >= 1f) {
            return;
        }

        // Covers a shader that has not been built yet; setBitmap normally builds it at once.
        if (mShader == null) {
            initShader();
        }
        if (mShader != null) {
            // Progress from 0 to 1 drives the whole effect. The border gradient turns half a
            // revolution. In the first half a pale blue ellipse grows inside the rounded border,
            // and in the second half it moves down from near the top to just below the middle. A
            // thin band around the row matching the progress shifts image samples sideways by at
            // most 0.002 of the picture width.
            mShader.setFloatUniform("uTime", mProgress);
            // The rectangle is 1.428 times the picture, matching the shader's 1/0.7 mapping, so
            // the rounded border drawn at 0.7 of the half-size sits on the picture's edge and the
            // outer glow has room around it.
            canvas.drawRect(mPicRect, mShaderPaint);
        }

        // Posting another invalidate from each draw keeps frames coming while the animator runs; a
        // cleared weak reference fails the instanceof check and is skipped.
        if (mHostView != null && mHostView.get() instanceof View) {
            ((View) mHostView.get()).postInvalidate();
        }
    }

    /**
     * Stores the animator's current value as the progress for the next draw and asks the host to
     * redraw; a value that is not a Float leaves the progress unchanged.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Object value = animation.getAnimatedValue();
        if (value instanceof Float) {
            mProgress = (Float) value;
        }

        if (mHostView != null && mHostView.get() instanceof View) {
            ((View) mHostView.get()).postInvalidate();
        }
    }

    /**
     * 设置动画所需的图片和图片的坐标范围
     *
     * @param picBitmap 图片 Bitmap
     * @param picRect   图片的坐标范围
     */
    public void setBitmap(Bitmap picBitmap, RectF picRect) {
        // Invalid input is logged and ignored, leaving any earlier bitmap, rectangle and shader in
        // place.
        if (picBitmap == null || picBitmap.isRecycled()) {
            Log.e(TAG, "picBitmap is null or recycled");
            return;
        }
        if (picRect == null) {
            Log.e(TAG, "picRect cannot be null");
            return;
        }
        Log.i(TAG, "rect is " + picRect.toString());
        // Keeps the unscaled size, truncated to whole pixels.
        mPicRegion = new Rect(0, 0, (int) picRect.width(), (int) picRect.height());
        // Enlarges around the centre by 1.428, about 1/0.7: a 100×100 picture at (0,0) becomes a
        // 142.8-pixel square starting at (-21.4,-21.4).
        mPicRect = ShaderUtils.scalingRectF(picRect, 1.428f);
        mPicBitmap = picBitmap;
        // Rebuilding at once lets a new bitmap and rectangle take effect on the next draw.
        initShader();
    }

    /**
     * 设置动画持续时间
     *
     * @param duration 持续时间，单位毫秒
     */
    public void setDuration(long duration) {
        // Zero or negative durations are ignored, and the previous duration, 1000 ms unless
        // changed, stays.
        if (duration <= 0L) {
            return;
        }
        mAnimator.setDuration(duration);
    }

    /**
     * 启动动画
     */
    public void start() {
        Log.i(TAG, "start");
        // Resetting progress first keeps a restart from being skipped by draw's check on progress
        // 1 before the first update arrives.
        mProgress = 0f;
        mAnimator.start();
    }
}
