/*
 * Draws a shader-based flow-light effect over a host View: a glowing rounded frame around a
 * picture area that fades out, a light sweeping outward from that frame, and a colored blob that
 * travels toward the right edge at mid height across a larger rect. Callers set both rects with
 * setBitmapRect and then call start, and the host View has to call draw from its own drawing pass.
 * The ValueAnimator feeds its value into onAnimationUpdate, which stores it and requests a redraw.
 * draw pushes that progress into the RuntimeShader as uniforms and fills the outer rect, and it
 * stops drawing once the animator has stopped or progress reaches 1.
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
import java.security.SecureRandom;

/**
 * 流光动效实现类
 */
public class FlowLightAnimationImpl implements ValueAnimator.AnimatorUpdateListener {
    private static final String TAG = FlowLightAnimationImpl.class.getSimpleName();

    private Context mContext;

    /**
     * Held weakly so this object does not keep the View alive, and each use checks get() for null
     * before calling postInvalidate.
     */
    private WeakReference mHostView;

    private RuntimeShader mShader;

    /**
     * Single-value float animator that ends at 1.0. Its value becomes mProgress and the shader's
     * uTime, and the constructor gives it a 2000 ms default duration.
     */
    private ValueAnimator mAnimator = ValueAnimator.ofFloat(1.0f);

    private Paint mShaderPaint;

    /**
     * Current animated value, sent as uTime. draw stops drawing once it reaches 1.
     */
    private float mProgress = 0.0f;

    /**
     * mProgress plus mRandomStart, sent as uRandomTime to move the background color blobs.
     */
    private float mBgProgress = 0.0f;

    /**
     * A fresh offset is drawn on each start, so the background blobs begin from a different phase
     * on each run.
     */
    private float mRandomStart = 0.0f;

    private SecureRandom mRandom;

    /**
     * Kept in [0, 1] by start. The shader turns it into an extra rotation of 0 to 180 degrees of
     * the frame's color ring.
     */
    private float mInitialAngle = 1.0f;

    /**
     * Picture bounds after scaling by 1.428. It stays null until setBitmapRect succeeds, which
     * keeps draw from doing anything.
     */
    private RectF mPicRect = null;

    /**
     * Rect the shader fills each frame. Its origin and size define the shader's 0..1 coordinate
     * space.
     */
    private RectF mOpenRect = null;

    /**
     * Only records the View and configures the animator. No shader exists until both rects are
     * known.
     */
    public FlowLightAnimationImpl(View view) {
        mContext = view.getContext();
        mHostView = new WeakReference(view);
        mAnimator.setDuration(2000);
        mAnimator.addUpdateListener(this);
        mRandom = new SecureRandom();
    }

    /**
     * Needs both rects to be non-null, and every caller checks this first. Each call creates a new
     * shader and paint, so the current rects and mInitialAngle are fixed into them until the next
     * rebuild.
     */
    private void initShader() {
        mShader = new RuntimeShader(shaderSource);
        // Sends the outer rect's origin and reciprocal size, so the shader maps a pixel to 0..1
        // with one subtract and one multiply. For example, a 1000x2000 rect at (0,0) sends (0, 0,
        // 0.001, 0.0005), and a zero-width or zero-height rect yields infinity here.
        mShader.setFloatUniform(
                "uResolution",
                mOpenRect.left,
                mOpenRect.top,
                1 / mOpenRect.width(),
                1 / mOpenRect.height());

        // Picture rect in pixels, measured from the outer rect's origin.
        mShader.setFloatUniform(
                "uArea",
                mPicRect.left - mOpenRect.left,
                mPicRect.top - mOpenRect.top,
                mPicRect.right - mOpenRect.left,
                mPicRect.bottom - mOpenRect.top);
        // Height over width of the scaled picture. The shader stretches the frame shape along the
        // longer side by this ratio.
        mShader.setFloatUniform("uRectAspectRatio", mPicRect.height() / mPicRect.width());
        mShader.setFloatUniform("uInitialAngle", mInitialAngle);

        mShaderPaint = new Paint();
        mShaderPaint.setShader(mShader);
        mShaderPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Listeners are attached straight to the internal animator, so they get its start, end and
     * cancel events.
     */
    public void addListener(Animator.AnimatorListener listener) {
        mAnimator.addListener(listener);
    }

    /**
     * Must be called from the host View's drawing. It skips drawing until both rects are set and
     * the animation is running below progress 1. The time uniforms are refreshed just before the
     * rect is filled.
     */
    public void draw(Canvas canvas) {
        if (mPicRect == null || mOpenRect == null || !mAnimator.isRunning() || mProgress >= 1) {
            return;
        }
        // Builds the shader lazily if start ran before setBitmapRect.
        if (mShader == null) {
            initShader();
        }
        if (mShader != null) {
            mShader.setFloatUniform("uTime", mProgress);
            mShader.setFloatUniform("uRandomTime", mBgProgress);
            canvas.drawRect(mOpenRect, mShaderPaint);
        }
        // Requesting another frame after each draw keeps the effect redrawing even between
        // animator updates.
        if (mHostView != null && mHostView.get() != null) {
            ((View)mHostView.get()).postInvalidate();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animated value arrives as an Object and is checked as a Float. If it is not a Float,
        // progress stays unchanged but a redraw is still requested.
        Object actValue = valueAnimator.getAnimatedValue();
        if (actValue instanceof Float)  {
            mProgress = (float)actValue;
            // For example, progress 0.3 with a random start of 12.5 gives uRandomTime 12.8.
            mBgProgress = mProgress + mRandomStart;
        }
        if (mHostView != null && mHostView.get() != null) {
            ((View)mHostView.get()).postInvalidate();
        }
    }

    /**
     * Rejects either null argument with an error log and leaves any earlier rects in place. The
     * picture rect goes through ShaderUtils.scalingRectF with 1.428 before it is stored, while
     * flowLightRect is kept as given. The shader is rebuilt at once so later draws use the new
     * geometry.
     */
    public void setBitmapRect(RectF picRect, RectF flowLightRect) {
        if (picRect == null) {
            Log.e(TAG, "picRect cannot be null");
            return;
        }
        if (flowLightRect == null) {
            Log.e(TAG, "scanRect cannot be null");
            return;
        }
        Log.i(TAG, "picRect is " + picRect.toString() + "flowLightRect is " + flowLightRect.toString());
        mPicRect = ShaderUtils.scalingRectF(picRect, 1.428f);
        mOpenRect = flowLightRect;
        initShader();
    }

    /**
     * Zero or negative durations are ignored, and the previous duration stays in effect.
     */
    public void setDuration(long duration) {
        if (duration <= 0) {
            return;
        }
        mAnimator.setDuration(duration);
    }

    /**
     * An angle outside [0, 1] only logs and returns, so the animation does not start and listeners
     * receive no events.
     */
    public void start(float initialAngle) {
        Log.i(TAG, "start");
        if (initialAngle < 0f || initialAngle > 1f) {
            Log.e(TAG, "initialAngle is not in the valid range");
            return;
        }
        mInitialAngle = initialAngle;
        Log.i(TAG, "mInitialAngle is " + mInitialAngle);
        // The shader is rebuilt with the new angle once both rects are set. Otherwise draw builds
        // it lazily after setBitmapRect has succeeded.
        if (mPicRect != null && mOpenRect != null) {
            initShader();
        }
        // Reset so that a draw before the first animator update is not blocked by the value 1 left
        // from the previous run.
        mProgress = 0.0f;
        // nextFloat returns a value in [0, 1), so the offset lies in [0, 20).
        mRandomStart = mRandom.nextFloat() * 20;
        mAnimator.start();
    }

    /**
     * AGSL program run for each pixel of the outer rect. main maps pixels to 0..1 with uResolution
     * and works out the picture's local coordinates. It derives a speed factor that runs from 2.5
     * when the picture is centered at the left edge down to 1.0 at the right edge. It also derives
     * a size factor that enlarges pictures covering under 10% of the area: 2.5% gives sqrt(4) = 2.
     * The frame fades over uTime 0 to 0.2. The blob appears by 0.1 and fades linearly after 0.615,
     * so 0.8 gives about 0.52. The sweep blends into the blob by easeOutQuart(uTime), and the
     * frame is composited on top.
     */
    String shaderSource = "uniform vec4 uResolution;\n" +
            "uniform vec4 uArea;\n" +
            "uniform float uTime;\n" +
            "uniform float uRandomTime;\n" +
            "uniform float uRectAspectRatio;\n" +
            "uniform float uInitialAngle;\n" +
            "\n" +
            "float sdRoundSquare(vec2 p, vec2 s, float r) {\n" +
            "    // 计算圆角矩形的距离\n" +
            "    vec2 q = abs(p) - s + r;\n" +
            "    return min(max(q.x, q.y), 0.0) + length(max(q, 0.0)) - r;\n" +
            "}\n" +
            "\n" +
            "vec4 outBound(vec4 color, float d) {\n" +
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
            "vec4 colorfulBound(vec2 uv) {\n" +
            "    // yellow\n" +
            "    vec3 leftBottom = vec3(1.0, 0.823, 0.588)\n;\n" +
            "    // red\n" +
            "    vec3 leftTop = vec3(1.0, 0.639, 0.702)\n;\n" +
            "    // purple\n" +
            "    vec3 rightTop = vec3(0.831, 0.627, 1.0)\n;\n" +
            "    // blue\n" +
            "    vec3 rightBottom = vec3(0.584, 0.819, 1.0)\n;\n" +
            "\n" +
            "    float rotate = -fract(0.5 * uTime) * 360.0 - 135.0 - 180.0 * uInitialAngle;\n" +
            "    float angle = mod(degrees(atan(uv.y, uv.x)) + rotate, 360.0);\n" +
            "\n" +
            "    vec3 color = vec3(0.0);\n" +
            "    float alpha1 = smoothstep(0.0, 90.0, angle);\n" +
            "    color += (1.0 - alpha1) * step(0.0, angle) * rightBottom + alpha1 * (1.0 - step(90.0, angle)) * leftBottom;\n" +
            "    float alpha2 = smoothstep(90.0, 135.0, angle);\n" +
            "    color += (1.0 - alpha2) * step(90.0, angle) * leftBottom + alpha2 * (1.0 - step(135.0, angle)) * leftTop;\n" +
            "    float alpha3 = smoothstep(135.0, 225.0, angle);\n" +
            "    color += (1.0 - alpha3) * step(135.0, angle) * leftTop + alpha3 * (1.0 - step(225.0, angle)) * rightTop;\n" +
            "    float alpha4 = smoothstep(225.0, 360.0, angle);\n" +
            "    color += (1.0 - alpha4) * step(225.0, angle) * rightTop + alpha4 * (1.0 - step(360.0, angle)) * rightBottom;\n" +
            "\n" +
            "    return vec4(color, 1.);\n" +
            "}\n" +
            "\n" +
            "vec4 rectColor(vec2 uv, float aspectRatio) {\n" +
            "    uv -= 0.5;\n" +
            "    uv *= 2.;\n" +
            "\n" +
            "    float disappearTime;\n" +
            "    if(uTime < 0.2) {\n" +
            "        disappearTime = uTime / 0.2;\n" +
            "    } else {\n" +
            "        disappearTime = 1.;\n" +
            "    }\n" +
            "\n" +
            "    vec2 s = vec2(0.7);\n" +
            "    // 调整坐标以保持宽高比\n" +
            "    if (aspectRatio > 1.0) {\n" +
            "        uv.y *= aspectRatio;\n" +
            "        s.y *= aspectRatio;\n" +
            "    } else {\n" +
            "        uv.x /= aspectRatio;\n" +
            "        s.x /= aspectRatio;\n" +
            "    }\n" +
            "\n" +
            "    vec4 colorfulBound = colorfulBound(uv);\n" +
            "\n" +
            "    float d = sdRoundSquare(uv, s, 0.1);\n" +
            "\n" +
            "    vec4 outBound = outBound(colorfulBound, d);\n" +
            "\n" +
            "    float innerMaskD = sdRoundSquare(uv, s - 0.05, 0.5);\n" +
            "\n" +
            "    float innerMask = smoothstep(-0.35, 0.1, innerMaskD) * 0.7;\n" +
            "\n" +
            "    float shiningD = sdRoundSquare(uv, s - 0.1, 0.03);\n" +
            "\n" +
            "    float shining = pow(smoothstep(-0.1, 0.15, shiningD), 4.);\n" +
            "\n" +
            "    float boundBlur = smoothstep(0.01, -0.0, d);\n" +
            "\n" +
            "    vec4 rectColor = outBound + colorfulBound * innerMask * boundBlur + 0.45 * shining * colorfulBound * boundBlur;\n" +
            "\n" +
            "    return rectColor * (1. - disappearTime);\n" +
            "}\n" +
            "\n" +
            "float easeOutQuart(float t) {\n" +
            "    return 1. - pow(1. - t, 4.);\n" +
            "}\n" +
            "\n" +
            "float easeInQuart(float t) {\n" +
            "    return t * t * t * t;\n" +
            "}\n" +
            "\n" +
            "vec4 saoguang(vec2 uv, vec4 content, float aspectRatio, vec2 moveToCenter, float speedFactor, float sizeFactor) {\n" +
            "    uv -= 0.5;\n" +
            "    uv *= 2.;\n" +
            "\n" +
            "    float time = uTime;\n" +
            "\n" +
            "    uv.x += moveToCenter.x * time * speedFactor;\n" +
            "    uv.y += moveToCenter.y * time;\n" +
            "\n" +
            "    // 框大小变化的半径\n" +
            "    float r = mix(0.7, 1.1 * sizeFactor, easeOutQuart(time));\n" +
            "    vec2 s = vec2(r);\n" +
            "\n" +
            "    // 调整坐标以保持宽高比\n" +
            "    if (aspectRatio > 1.0) {\n" +
            "        uv.y *= aspectRatio;\n" +
            "        s.y *= aspectRatio;\n" +
            "    } else {\n" +
            "        uv.x /= aspectRatio;\n" +
            "        s.x /= aspectRatio;\n" +
            "    }\n" +
            "\n" +
            "    // 扩散过程中圆角和半径发生变化\n" +
            "    float sizeChange = mix(1., sizeFactor, easeOutQuart(time));\n" +
            "    float round = mix(0.1, 0.6 * sizeChange, easeOutQuart(time));\n" +
            "\n" +
            "    // 扣中间的圈\n" +
            "    float innerMaskD = sdRoundSquare(uv, s - 0.05 * sizeChange, 0.5 * sizeChange);\n" +
            "    float innerMask = smoothstep(-0.35 * sizeChange, 0.1, innerMaskD) * 0.7;\n" +
            "\n" +
            "    // 框的形状 切形状 模糊\n" +
            "    float d = sdRoundSquare(uv, s, round);\n" +
            "    float r3 = mix(0.03, r * 0.5, easeOutQuart(time));\n" +
            "    float boundBlur = smoothstep(r3, -r3 * 1.5, d) * 0.5;\n" +
            "\n" +
            "    vec4 saoguang = colorfulBound(uv) * innerMask * boundBlur * (1. - time);\n" +
            "\n" +
            "    return saoguang;\n" +
            "}\n" +
            "vec4 colorBG(vec2 uv, float aspectRatio) {\n" +
            "    uv -= 0.5;\n" +
            "    uv *= 2.;\n" +
            "    uv.y *= aspectRatio;\n" +
            "    // 流光彩色背景\n" +
            "    float circleAngle = 4. * uRandomTime / 3.1415;\n" +
            "    // 80B5FF\n" +
            "    vec4 colorfulBG = vec4(128. / 255., 181. / 255., 255. / 255., 1.0);\n" +
            "    circleAngle += 0.5 * 3.1415;\n" +
            "    // FFCF67\n" +
            "    vec2 center1 = vec2(0. + 1.5 * cos(circleAngle), 2. + 2. * sin(1.3 * circleAngle));\n" +
            "    vec4 circle1 = (1. - smoothstep(0.6, 2.5, length(uv - center1))) * vec4(255. / 255., 207. / 255., 103. / 255., 1.0);\n" +
            "\n" +
            "    circleAngle += 3.1415;\n" +
            "    // CD8FFF\n" +
            "    vec2 center2 = vec2(0. + cos(1.5 * circleAngle), -0.5 + sin(circleAngle));\n" +
            "    vec4 circle2 = (1. - smoothstep(0.0, 2.5, length(uv - center2))) * vec4(205. / 255., 143. / 255., 255. / 255., 1.0);\n" +
            "    // FF8097\n" +
            "    vec2 center3 = vec2(0. + cos(-circleAngle), -0.5 + sin(-1.5 * circleAngle));\n" +
            "    vec4 circle3 = (1. - smoothstep(0.0, 2.5, length(uv - center3))) * vec4(255. / 255., 128. / 255., 151. / 255., 1.0);\n" +
            "    colorfulBG = mixColor(colorfulBG, circle2, 1.);\n" +
            "    colorfulBG = mixColor(colorfulBG, circle3, 1.);\n" +
            "    colorfulBG = mixColor(colorfulBG, circle1, 1.);\n" +
            "    return colorfulBG;\n" +
            "}\n" +
            "\n" +
            "vec4 cirlce(vec2 uv, float aspectRatio, vec2 moveToCenter, vec4 colorBG) {\n" +
            "    uv -= 0.5;\n" +
            "    uv *= 2.;\n" +
            "\n" +
            "    float appearTime = 1.;\n" +
            "    float moveTime = 0.;\n" +
            "    if (uTime < 0.1) {\n" +
            "        appearTime = uTime / 0.1;\n" +
            "        moveTime = 0.;\n" +
            "    } else {\n" +
            "        moveTime = easeOutQuart((uTime - 0.1) / 0.9);\n" +
            "        appearTime = 1.;\n" +
            "    }\n" +
            "    float disappearTime = 1.;\n" +
            "    if (uTime > 0.615) {\n" +
            "        disappearTime = 1.0 - (uTime - 0.615) / 0.385;\n" +
            "    }\n" +
            "\n" +
            "    // 圆的运动轨迹\n" +
            "    float x = mix(moveToCenter.x + (1. - moveToCenter.x) * 0.4, 1. + 0.25 * aspectRatio, moveTime);\n" +
            "    float y = mix(moveToCenter.y * 1.0, 0., moveTime);\n" +
            "    uv.x -= x;\n" +
            "    uv.y -= y;\n" +
            "\n" +
            "    uv.x /= aspectRatio;\n" +
            "    // 在折叠屏内屏时，圆的宽度由大变小\n" +
            "    uv.x *= mix(aspectRatio, 2., uTime);\n" +
            "\n" +
            "    float distance = length(uv);\n" +
            "    // 插值因子\n" +
            "    float t = distance;\n" +
            "\n" +
            "    vec4 color = colorBG * smoothstep(1.0, 0.0, distance);\n" +
            "\n" +
            "    return color * appearTime * disappearTime;\n" +
            "}\n" +
            "\n" +
            "vec4 main(vec2 coordinates) {\n" +
            "    // 获取绘制区域的宽高比\n" +
            "    float aspectRatio = uResolution.z / uResolution.w;\n" +
            "    vec2 uv = (coordinates - uResolution.xy) * uResolution.zw;\n" +
            "\n" +
            "    // 归一化小框的坐标\n" +
            "    vec4 content = vec4(uArea.x * uResolution.z, uArea.y * uResolution.w, uArea.z * uResolution.z, uArea.w * uResolution.w);\n" +
            "    vec2 rectUV = (uv - vec2(content.x, content.w)) / (vec2(content.z, content.y) - vec2(content.x, content.w));\n" +
            "    rectUV.y = 1. - rectUV.y;\n" +
            "\n" +
            "    // 加速因子，为了动效衔接，越靠左边的框会以越快的速度移动到右边中心\n" +
            "    float speedFactor = -1.5 * (((uArea.x + uArea.z) / 2.) / (1. / uResolution.z)) + 2.5;\n" +
            "\n" +
            "    // 缩放因子，小于0.1倍屏幕面积的框，会放大到0.1倍屏幕\n" +
            "    float sizeFactor = 1.;\n" +
            "    float area = (uArea.z - uArea.x) * (uArea.w - uArea.y) / (1. / (uResolution.z * uResolution.w));\n" +
            "    if (area < 0.1) {\n" +
            "        sizeFactor = sqrt(0.1 * (1. / (uResolution.z * uResolution.w)) / ((uArea.z - uArea.x) * (uArea.w - uArea.y)));\n" +
            "    }\n" +
            "\n" +
            "    // 圆根据框的位置移动到右侧中心的偏移量\n" +
            "    vec2 moveToCenter;\n" +
            "    moveToCenter.x = ((uArea.x + uArea.z) / 2. - 1. / uResolution.z) / ((uArea.z - uArea.x) / 2.);\n" +
            "    moveToCenter.y = ((uArea.y + uArea.w) / 2. - (1. / uResolution.w) / 2.) / ((uArea.w - uArea.y) / 2.);\n" +
            "\n" +
            "    //  往右侧移动的光\n" +
            "    vec4 saoguang = saoguang(rectUV, content, uRectAspectRatio, moveToCenter, speedFactor, sizeFactor);\n" +
            "\n" +
            "    // 流光框和发光边的消失\n" +
            "    vec4 bound = rectColor(rectUV, uRectAspectRatio);\n" +
            "\n" +
            "    moveToCenter.x = ((uArea.x + uArea.z) / 2. - 1. / uResolution.z / 2.) / (1. / uResolution.z / 2.);\n" +
            "    moveToCenter.y = ((uArea.y + uArea.w) / 2. - (1. / uResolution.w) / 2.) / ((1. / uResolution.w) / 2.);\n" +
            "\n" +
            "    vec4 colorBG = colorBG(uv, aspectRatio);\n" +
            "    // 圆的移动的光\n" +
            "    vec4 cirlce = cirlce(uv, aspectRatio, moveToCenter, colorBG);\n" +
            "\n" +
            "    vec4 fragColor = mix(saoguang, cirlce, easeOutQuart(uTime));\n" +
            "\n" +
            "    fragColor = mixColor(bound, fragColor, 1.0);\n" +
            "\n" +
            "    return fragColor;\n" +
            "}\n";
}
