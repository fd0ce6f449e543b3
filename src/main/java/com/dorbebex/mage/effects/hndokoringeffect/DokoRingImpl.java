/*
 * Draws an animated ring effect by filling a rectangle with a runtime shader on the host view's
 * canvas. A ValueAnimator that repeats forever serves only as a tick source. onAnimationUpdate
 * advances the shared time fields, and draw pushes them into the shader as uniforms, then posts an
 * invalidate so the view draws again. The host must call setRect and start before draw paints
 * anything. startDiffusion starts a separate timer that ends with one listener call.
 */
package com.dorbebex.mage.effects.hndokoringeffect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.RuntimeShader;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dorbebex.mage.effects.R;
import com.dorbebex.mage.effects.common.ShaderUtils;

import java.lang.ref.WeakReference;

public class DokoRingImpl implements ValueAnimator.AnimatorUpdateListener {
   private ValueAnimator mAnimator;
   private Context mContext;
   private IDokoRingListener mDokoRingListener;
   private WeakReference mHostView;
   /**
    * Set through setRect, and until then draw does nothing; its position and size go into
    * uResolution only once, when the shader is first built.
    */
   private RectF mRect = null;
   private RuntimeShader mShader;
   private Paint mShaderPaint;
   private String shaderSource;
   private float mZoomTime = 0.0F;
   private float mTime = 0.0F;
   private float mDiffusionTime = 0.0F;
   private boolean mDiffusionFlag = false;
   private float mXAxis = 0.5F;
   private float mYAxis = 0.5F;
   private float mDisappearAlpha = 1.0F;
   /**
    * Starting at 0 lets the first animator callback pass the throttle.
    */
   private long lastUpdateTime = 0L;

   public DokoRingImpl(View view) {
      this.mContext = view.getContext();
      this.mHostView = new WeakReference(view);
      // The animated value is never read: a 1000 ms duration with infinite repeats in restart mode
      // just keeps update callbacks coming until cancel.
      this.mAnimator = ValueAnimator.ofFloat(new float[]{1.0F});
      this.mAnimator.setDuration(1000L);
      this.mAnimator.setRepeatCount(-1);
      this.mAnimator.setRepeatMode(1);
      this.mAnimator.setInterpolator(new LinearInterpolator());
      this.mAnimator.addUpdateListener(this);
      this.shaderSource = ShaderUtils.readText(this.mContext, R.raw.doko_fragment);
   }

   private void initShader() {
      this.mShader = new RuntimeShader(this.shaderSource);
      RuntimeShader shader = this.mShader;
      RectF rect = this.mRect;
      // uResolution packs left, top and the reciprocal width and height, so a 200 by 100 rect at
      // (10, 20) gives (10, 20, 0.005, 0.01).
      shader.setFloatUniform("uResolution", rect.left, rect.top, 1.0F / rect.width(), 1.0F / this.mRect.height());
      this.mShaderPaint = new Paint();
      this.mShaderPaint.setShader(this.mShader);
      this.mShaderPaint.setStyle(Paint.Style.FILL);
   }

   public void cancel() {
      Log.i("DreamyRingImpl", "cancel");
      this.mAnimator.cancel();
   }

   public void draw(Canvas canvas) {
      if (this.mRect == null) {
         return;
      }

      if (!this.mAnimator.isRunning()) {
         return;
      }

      if (this.mShader == null) {
         this.initShader();
      }

      RuntimeShader shader = this.mShader;
      if (shader != null) {
         shader.setFloatUniform("uTime", this.mTime);
         this.mShader.setFloatUniform("uZoomTime", this.mZoomTime);
         this.mShader.setFloatUniform("uDiffusionTime", this.mDiffusionTime);
         this.mShader.setFloatUniform("uCenter", this.mXAxis, this.mYAxis);
         this.mShader.setFloatUniform("uDisappearAlpha", this.mDisappearAlpha);
         canvas.drawRect(this.mRect, this.mShaderPaint);
      }

      // Requesting another frame after every draw keeps the effect moving, and the weak reference
      // still lets the view be collected, after which invalidation is skipped.
      WeakReference hostView = this.mHostView;
      if (hostView != null && hostView.get() != null) {
         ((View)this.mHostView.get()).postInvalidate();
      }
   }

   @Override
   public void onAnimationUpdate(ValueAnimator animator) {
      long currentTimeMillis = System.currentTimeMillis();
      // Each accepted tick adds a fixed 0.025 at most once per 25 ms, so the uniforms never
      // outpace wall-clock seconds; a 33 ms gap still adds only 0.025.
      if (currentTimeMillis - this.lastUpdateTime >= 25L) {
         this.lastUpdateTime = currentTimeMillis;
         this.mZoomTime += 0.025F;
         this.mTime += 0.025F;
         if (this.mDiffusionFlag) {
            this.mDiffusionTime += 0.025F;
            // Passing 0.6 takes about 25 accepted ticks. With a listener, the flag clears and the
            // time stays at its last value; without one, uDiffusionTime keeps growing.
            if (this.mDiffusionTime > 0.6F && this.mDokoRingListener != null) {
               Log.i("DreamyRingImpl", "Diffusion Animation is End");
               this.mDokoRingListener.onDiffusionAnimEnd();
               this.mDiffusionFlag = false;
            }
         }
      }
   }

   public void setAlpha(float alpha) {
      // Clamps to the range 0 to 1, so 1.4 becomes 1 and -0.2 becomes 0.
      this.mDisappearAlpha = Math.max(0.0F, Math.min(1.0F, alpha));
   }

   public void setCenter(float xAxis, float yAxis) {
      StringBuilder builder = new StringBuilder("center x = ");
      builder.append(xAxis);
      builder.append(" y = ");
      builder.append(yAxis);
      Log.i("DreamyRingImpl", builder.toString());
      this.mXAxis = xAxis;
      this.mYAxis = yAxis;
   }

   public void setDiffusionAnimEndListener(IDokoRingListener listener) {
      this.mDokoRingListener = listener;
   }

   public void setRect(RectF rect) {
      if (rect == null) {
         Log.e("DreamyRingImpl", "rect cannot be null");
      } else {
         StringBuilder builder = new StringBuilder("rect is ");
         builder.append(rect.toString());
         Log.i("DreamyRingImpl", builder.toString());
         this.mRect = rect;
      }
   }

   public void start() {
      Log.i("DreamyRingImpl", "start");
      this.mZoomTime = 0.0F;
      // Every start resets the timers and drops any diffusion in progress without notifying the
      // listener.
      this.mTime = 16.5F;
      this.mDiffusionTime = 0.0F;
      this.mDiffusionFlag = false;
      this.mAnimator.start();
   }

   public void startDiffusion() {
      Log.i("DreamyRingImpl", "startDiffusion");
      this.mDiffusionTime = 0.0F;
      this.mDiffusionFlag = true;
   }
}
