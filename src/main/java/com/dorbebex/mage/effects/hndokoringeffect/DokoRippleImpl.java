/*
 * Draws a ripple effect that can distort a background bitmap, which is bound to the runtime shader
 * as uBackground with its pixel size if set before the first draw. The endlessly repeating
 * animator only triggers onAnimationUpdate, which advances mTime and, after startDiffusion,
 * mDiffusionTime. draw copies these values and the center into uniforms, fills the rect and posts
 * an invalidate for the next frame. setRect and start are required before anything is drawn.
 */
package com.dorbebex.mage.effects.hndokoringeffect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.RuntimeShader;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dorbebex.mage.effects.R;
import com.dorbebex.mage.effects.common.ShaderUtils;

import java.lang.ref.WeakReference;

public class DokoRippleImpl implements ValueAnimator.AnimatorUpdateListener {
   private ValueAnimator mAnimator;
   /**
    * Read only in initShader, so a bitmap set after the first draw never reaches the shader.
    */
   private Bitmap mPicBitmap;
   private Context mContext;
   private IDokoRippleListener mDokoRippleListener;
   private WeakReference mHostView;
   private RectF mRect = null;
   private RuntimeShader mShader;
   private Paint mShaderPaint;
   private String shaderSource;
   private float mTime = 0.0F;
   private float mDiffusionTime = 0.0F;
   private boolean mDiffusionFlag = false;
   private float mXAxis = 0.5F;
   private float mYAxis = 0.5F;
   private long lastUpdateTime = 0L;

   public DokoRippleImpl(View view) {
      this.mContext = view.getContext();
      this.mHostView = new WeakReference(view);
      this.mAnimator = ValueAnimator.ofFloat(new float[]{1.0F});
      this.mAnimator.setDuration(1000L);
      this.mAnimator.setRepeatCount(-1);
      this.mAnimator.setRepeatMode(1);
      this.mAnimator.setInterpolator(new LinearInterpolator());
      this.mAnimator.addUpdateListener(this);
      this.shaderSource = ShaderUtils.readText(this.mContext, R.raw.dokoripple_fragment);
   }

   private void initShader() {
      this.mShader = new RuntimeShader(this.shaderSource);
      if (this.mPicBitmap != null) {
         // CLAMP repeats the edge pixels when the shader samples outside the bitmap.
         BitmapShader bitmapShader = new BitmapShader(this.mPicBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
         this.mShader.setInputShader("uBackground", bitmapShader);
         this.mShader.setFloatUniform("uBackgroundSize", (float)this.mPicBitmap.getWidth(), (float)this.mPicBitmap.getHeight());
      }

      this.mShader.setFloatUniform("uResolution", this.mRect.left, this.mRect.top, 1.0F / this.mRect.width(), 1.0F / this.mRect.height());
      this.mShaderPaint = new Paint();
      this.mShaderPaint.setShader(this.mShader);
      this.mShaderPaint.setStyle(Paint.Style.FILL);
   }

   public void cancel() {
      Log.i("DokoRippleImpl", "cancel");
      this.mAnimator.cancel();
   }

   public void draw(Canvas canvas) {
      // Both a rect and a running animator are required, so after cancel draw stops and posts no
      // further invalidate.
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
         this.mShader.setFloatUniform("uDiffusionTime", this.mDiffusionTime);
         this.mShader.setFloatUniform("uCenter", this.mXAxis, this.mYAxis);
         canvas.drawRect(this.mRect, this.mShaderPaint);
      }

      // The weak reference keeps the view collectable, and once it is collected, redraw requests
      // stop.
      WeakReference hostView = this.mHostView;
      if (hostView != null && hostView.get() != null) {
         ((View)this.mHostView.get()).postInvalidate();
      }
   }

   @Override
   public void onAnimationUpdate(ValueAnimator animator) {
      long currentTimeMillis = System.currentTimeMillis();
      // Ticks are throttled to one per 33 ms, each adding 0.033, so the time values never outpace
      // the wall clock.
      if (currentTimeMillis - this.lastUpdateTime >= 33L) {
         this.lastUpdateTime = currentTimeMillis;
         this.mTime += 0.033F;
         if (this.mDiffusionFlag) {
            this.mDiffusionTime += 0.033F;
            // 0.4 is passed after about 13 accepted ticks (13 x 0.033 = 0.429); if no listener is
            // set, the flag stays on and the diffusion time keeps rising.
            if (this.mDiffusionTime > 0.4F && this.mDokoRippleListener != null) {
               Log.i("DokoRippleImpl", "Doko Ripple Animation is End");
               this.mDokoRippleListener.onRippleAnimEnd();
               this.mDiffusionFlag = false;
            }
         }
      }
   }

   public void setBitmap(Bitmap picBitmap) {
      // A null or recycled bitmap is rejected, and any previously set bitmap is kept.
      if (picBitmap != null && !picBitmap.isRecycled()) {
         this.mPicBitmap = picBitmap;
      } else {
         Log.e("DokoRippleImpl", "picBitmap is null or recycled");
      }
   }

   public void setCenter(float xAxis, float yAxis) {
      StringBuilder builder = new StringBuilder("center x = ");
      builder.append(xAxis);
      builder.append(" y = ");
      builder.append(yAxis);
      Log.i("DokoRippleImpl", builder.toString());
      this.mXAxis = xAxis;
      this.mYAxis = yAxis;
   }

   public void setRect(RectF rect) {
      if (rect == null) {
         Log.e("DokoRippleImpl", "rect cannot be null");
      } else {
         StringBuilder builder = new StringBuilder("rect is ");
         builder.append(rect.toString());
         Log.i("DokoRippleImpl", builder.toString());
         this.mRect = rect;
      }
   }

   public void setRippleAnimEndListener(IDokoRippleListener listener) {
      this.mDokoRippleListener = listener;
   }

   public void start() {
      Log.i("DokoRippleImpl", "start");
      // Unlike the ring, the time restarts at 0, and any diffusion in progress is dropped without
      // notifying the listener.
      this.mTime = 0.0F;
      this.mDiffusionTime = 0.0F;
      this.mDiffusionFlag = false;
      this.mAnimator.start();
   }

   public void startDiffusion() {
      Log.i("DokoRippleImpl", "startDiffusion");
      this.mDiffusionTime = 0.0F;
      this.mDiffusionFlag = true;
   }
}
