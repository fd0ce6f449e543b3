/*
 * Records a circle gesture drawn with events that CommonUtils.isAllFingerKnuckleEvent accepts,
 * draws its trail, and then plays the guide's exit animation. Each handled touch goes to both the
 * circle detector and the track animation. The listener is told when a gesture starts and whether
 * the detector accepted it as a region; after acceptance, further touches fall through until
 * setCircleState clears the flag. startTransformAndScanAnimation chains a 500 ms transform into a
 * 300 ms scan: the scan's start fades the view out, and its end hides the view and reports
 * onCircleAnimationEnd. onDraw paints all three animations each frame, and computeArea scores the
 * detector's selection against a target rectangle.
 */
package com.hihonor.hntransgate.instruction;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.hihonor.hntransgate.utils.CommonUtils;
import com.dorbebex.hntrackanimation.IScanAnimation;
import com.dorbebex.hntrackanimation.ITrackAnimation;
import com.dorbebex.hntrackanimation.ITransformAnimation;
import com.dorbebex.hntrackanimation.ScanAnimationImpl;
import com.dorbebex.hntrackanimation.TrackAnimationImpl;
import com.dorbebex.hntrackanimation.TransformAnimationImpl;

public class GuideCircleDrawView extends View {
    /**
     * Shared by the scan animation and the alpha fade, which both begin when the scan starts, so
     * the view is transparent at about the moment the scan ends.
     */
    private static final long ANIMATION_DURATION = 300L;

    private static final String TAG = "GuideCircleDrawView";

    private final com.hihonor.hntransgate.instruction.HnCircleDetector mHnCircleDetector;

    /**
     * Set true once the detector accepts a gesture; while true, onTouchEvent passes every event to
     * the superclass until setCircleState(false) is called.
     */
    private boolean mIsCircleState;

    private GuideCircleViewListener mGuideCircleViewListener;

    private IScanAnimation mScanAnimation;

    private ITransformAnimation mTransformAnimation;

    private ITrackAnimation mTrackAnimation = new TrackAnimationImpl();

    public GuideCircleDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mScanAnimation = new ScanAnimationImpl(this);
        this.mTransformAnimation = new TransformAnimationImpl(this);
        this.mHnCircleDetector = new com.hihonor.hntransgate.instruction.HnCircleDetector(context);
        // Transform runs 500 ms and scan 300 ms; because startTransformAndScanAnimation starts the
        // scan only when the transform ends, the whole exit takes about 800 ms.
        this.mTransformAnimation.setDuration(500L);
        this.mScanAnimation.setDuration(ANIMATION_DURATION);
    }

    /**
     * Started from the scan animation's onAnimationStart, so the fade runs alongside the scan;
     * visibility becomes GONE only in the scan's onAnimationEnd.
     */
    private void setViewAlpha() {
        /**
         * 设置GuideCircleDrawView透明度从1到0，实现圈选页面退出动画的效果
         */
        ObjectAnimator mAlphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        mAlphaAnimator.setInterpolator(
                AnimationUtils.loadInterpolator(getContext(), 34078724));
        mAlphaAnimator.setDuration(ANIMATION_DURATION);
        mAlphaAnimator.start();
    }

    private void startScanAnimation(Bitmap bitmap, RectF rectInitF, GuideCircleViewListener guideCircleViewListener) {
        // The bitmap, its start rectangle and the callbacks are all set before start() so that
        // onAnimationStart is not missed.
        mScanAnimation.setBitmap(bitmap, rectInitF);
        mScanAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                /**
                 * 动画开始时设置View透明度
                 */
                setViewAlpha();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.i(TAG, "startScanAnimation onAnimationEnd");
                // Making the view GONE after the scan takes it out of layout and touch dispatch;
                // the listener is told only after that.
                GuideCircleDrawView.this.setVisibility(View.GONE);
                if (mGuideCircleViewListener != null) {
                    mGuideCircleViewListener.onCircleAnimationEnd();
                }
            }

        });
        mScanAnimation.start();
    }

    /**
     * compute area
     *
     * @param targetCircleRect targetCircleRect
     * @return area
     */
    public Pair computeArea(Rect targetCircleRect) {
        // Truncates the detector's float selection to whole pixels, then measures its overlap with
        // targetCircleRect; the pair returned is (intersection area in px², overlap as a fraction
        // of the target's area).
        RectF hnRectF = mHnCircleDetector.getSelectedRectF();
        Rect selectedRect = new Rect((int) hnRectF.left, (int) hnRectF.top, (int) hnRectF.right, (int) hnRectF.bottom);

        Log.i(TAG, "computeArea selectedRect = " + selectedRect + " resultRect = " + targetCircleRect);

        int areaSelectedRect = (selectedRect.right - selectedRect.left) * (selectedRect.bottom - selectedRect.top);
        int areaResultRect = (targetCircleRect.right - targetCircleRect.left)
                * (targetCircleRect.bottom - targetCircleRect.top);
        int intersectRight = Math.min(selectedRect.right, targetCircleRect.right);
        int intersectLeft = Math.max(selectedRect.left, targetCircleRect.left);
        int intersectBottom = Math.min(selectedRect.bottom, targetCircleRect.bottom);
        int intersectTop = Math.max(selectedRect.top, targetCircleRect.top);
        // Negative widths or heights are clamped to 0, so disjoint rectangles give an intersection
        // of 0 instead of a positive product of two negatives.
        int intersectArea = Math.max(intersectRight - intersectLeft, 0) * Math.max(intersectBottom - intersectTop, 0);

        // Example: selection (10,10,110,110) and target (0,0,200,200) give selection area 10000,
        // target area 40000 and intersection 10000, so percent is 0.25 before the bonus.
        float percent = (float) intersectArea / areaResultRect;
        /**
         * 圈选行为包含 时 提升相似度
         */
        if (intersectArea <= areaSelectedRect + 2000) {
            if (intersectArea >= areaSelectedRect - 2000) {
                percent = percent + 0.2f;
            }
        }
        return Pair.create(intersectArea, percent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Painted in this order on every frame, so the scan lies over the transform and both lie
        // over the gesture trail.
        mTrackAnimation.draw(canvas);
        mTransformAnimation.draw(canvas);
        mScanAnimation.draw(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i(TAG, "onTouchEvent  Action= " + event.getAction());

        // Only accepted events are handled, and only before a circle has been recognised; any
        // other event gets the default View handling.
        if (CommonUtils.isAllFingerKnuckleEvent(event) && !mIsCircleState) {
            Log.i(TAG, "onTouchEvent  is  Finger Event");
            this.mHnCircleDetector.onTouchEvent(event);
            mTrackAnimation.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mGuideCircleViewListener != null) {
                    mGuideCircleViewListener.guideCircleStart();
                }
            } else {
                // On UP or CANCEL the detector decides whether the stroke formed a region; that
                // check and guideCircleEnd both run only when a listener is set, so without one
                // mIsCircleState stays false.
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    if (this.mGuideCircleViewListener != null) {
                        mIsCircleState = this.mHnCircleDetector.notifyIfRegionGesture();
                        Log.i(TAG, "onTouchEvent is circle state " + mIsCircleState);
                        this.mGuideCircleViewListener.guideCircleEnd(mIsCircleState);
                    }
                }
            }
            // Redraws for each handled event so the trail follows the finger; returning true keeps
            // the rest of the gesture's events coming to this view.
            postInvalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Lets the owner clear the flag so that onTouchEvent accepts a new gesture again.
     */
    public void setCircleState(boolean circleState) {
        mIsCircleState = circleState;
    }

    public void setGuideCircleViewListener(GuideCircleViewListener guideCircleViewListener) {
        this.mGuideCircleViewListener = guideCircleViewListener;
    }

    /**
     * Runs the transform from rectInitF to rectEndF with its shadow off; when it ends, the same
     * bitmap and the start rectangle rectInitF are handed to the scan animation.
     */
    public void startTransformAndScanAnimation(final Bitmap bitmap, final RectF rectInitF, final RectF rectEndF) {
        /**
         * 添加缩放动画及扫描动画的监听事件
         */
        mTransformAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mTransformAnimation.setShadowEnabled(false);
                mTransformAnimation.setBitmapRect(rectInitF, rectEndF);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                /*
                 * 缩放结束 开始 扫描动画
                 */
                startScanAnimation(bitmap, rectInitF, mGuideCircleViewListener);
            }
        });
        mTransformAnimation.start();
    }
}
