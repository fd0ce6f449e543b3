/*
 * Plays a three-stage animation on one view: a transform, then a scan over a bitmap, then a flow
 * light. Each stage is a helper object that is given this view and painted in onDraw.
 * startTransformAndScanAnimation starts the chain, or jumps straight to the scan for some
 * fromWhere values, and each stage's end listener starts the next one. The caller's
 * ScanAnimationListener hears when the transform and flow-light stages start and end. Every stage
 * reads the shared rectF and the cached size only when it starts, so both should be set by then.
 */
package com.hihonor.hntransgate.ui.view.door;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hihonor.hntransgate.utils.Log;
import com.dorbebex.hntrackanimation.FlowLightAnimationImpl;
import com.dorbebex.hntrackanimation.ScanAnimationImpl;
import com.dorbebex.hntrackanimation.TransformAnimationImpl;

public class ScanAnimationView extends View {
    private final TransformAnimationImpl mTransformAnimation = new TransformAnimationImpl(this);
    private final ScanAnimationImpl mScanAnimation = new ScanAnimationImpl(this);

    private final FlowLightAnimationImpl mFlowLightAnimation = new FlowLightAnimationImpl(this);

    /**
     * Cached in onMeasure so the stages can use the whole view as their target rectangle; both
     * stay 0 until the first measure pass.
     */
    private int measuredWidth;
    private int measuredHeight;

    /**
     * Source rectangle handed to every stage; it stays null until setRectF is called.
     */
    private RectF rectF;
    private int color = 0;

    public ScanAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ScanAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A run with no interruption chains 500, then 1000, then 650, which is 2150 in total;
        // stopScan can shorten only the middle stage.
        mTransformAnimation.setDuration(500);
        mScanAnimation.setDuration(1000);
        mFlowLightAnimation.setDuration(650);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Later draws paint over earlier ones, so the scan covers the transform and the flow light
        // covers both.
        mTransformAnimation.draw(canvas);
        mScanAnimation.draw(canvas);
        mFlowLightAnimation.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

    /**
     * animatorListener may be null, and then every callback is skipped. Each stage adds a fresh
     * adapter that removes itself in onAnimationEnd, so listeners don't build up on the shared
     * helpers across finished runs.
     */
    public void startTransformAndScanAnimation(int fromWhere, Bitmap bitmap, ScanAnimationListener animatorListener) {
        // These sources skip the transform animation and go straight to scanning
        if (fromWhere == 2
                || fromWhere == 3
                || fromWhere == 4
                || fromWhere == 5) {
            // On this path the end callback fires even though onTransformAnimationStart never
            // does.
            if (animatorListener != null) {
                animatorListener.onTransformAnimationEnd();
            }
            startScanAnimation(bitmap, animatorListener);
            return;
        }
        mTransformAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (animatorListener != null) {
                    animatorListener.onTransformAnimationStart();
                }
                // A value of 6 leaves the shadow setting as it is, while any other value that
                // reaches here turns it on, for example 1 or 7.
                if (fromWhere != 6) {
                    mTransformAnimation.setShadowEnabled(true);
                }
                // The rectangles are set when the animation starts rather than at the call, so the
                // latest rectF and measured size are used.
                mTransformAnimation.setBitmapRect(rectF, new RectF(0, 0, measuredWidth, measuredHeight));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                if (animatorListener != null) {
                    animatorListener.onTransformAnimationEnd();
                }
                startScanAnimation(bitmap, animatorListener);
            }
        });
        mTransformAnimation.start();
    }

    public void stopScan() {
        mScanAnimation.cancel();
    }

    private void startScanAnimation(Bitmap bitmap, ScanAnimationListener animatorListener) {
        mScanAnimation.setBitmap(bitmap, rectF);

        mScanAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                Log.i("ScanAnimationView", "scanAnimation onAnimationCancel");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                Log.i("ScanAnimationView", "scanAnimation onAnimationEnd");
                // stopScan cancels the scan, which also ends here, so the flow light (which opens
                // the door) follows at once.
                startFlowLightAnimation(animatorListener);
            }
        });
        mScanAnimation.start();
    }

    private void startFlowLightAnimation(ScanAnimationListener animatorListener) {
        Log.i("ScanAnimationView", "startFlowLightAnimation " + rectF + "," +
                "measuredWidth:" + measuredWidth + "," +
                "measuredHeight:" + measuredHeight
        );
        // Uses the same source and full-view target as the transform, read again here because
        // layout may have changed during the scan.
        mFlowLightAnimation.setBitmapRect(rectF, new RectF(0, 0, measuredWidth, measuredHeight));
        mFlowLightAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animation.removeListener(this);
                if (animatorListener != null) {
                    animatorListener.onFlowLightAnimationEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (animatorListener != null) {
                    animatorListener.onFlowLightAnimationStart();
                }
            }
        });
        mFlowLightAnimation.start(1.0F);
    }

    /**
     * Callbacks arrive in the order transform start, transform end, flow-light start, flow-light
     * end; the first is skipped when the transform is skipped, and the scan stage reports nothing
     * here.
     */
    public interface ScanAnimationListener {

        void onTransformAnimationEnd();

        void onTransformAnimationStart();

        void onFlowLightAnimationEnd();

        void onFlowLightAnimationStart();
    }
}
