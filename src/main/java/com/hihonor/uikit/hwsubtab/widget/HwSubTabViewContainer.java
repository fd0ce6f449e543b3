/*
 * Hosts one SlidingTabStrip as child 0 of a horizontal scroll view and draws an animated underline
 * beneath the selected tab. The strip keeps a selected index and a fractional offset toward the
 * next tab. updateIndicatorPosition or a ValueAnimator turns these into left and right indicator
 * pixels, and draw paints the underline drawable at those bounds. On each layout, the container
 * chooses the strip's horizontal padding and whether fading edges show, based on mAppearance, the
 * custom-padding flag, layout direction and canScroll.
 */
package com.hihonor.uikit.hwsubtab.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwcommon.anim.HwFocusAnimatorUtil;
import com.hihonor.uikit.hwhorizontalscrollview.widget.HwHorizontalScrollView;
import com.hihonor.uikit.hwresources.utils.HwWidgetInstantiator;
import com.hihonor.uikit.hwsubtab.R;

public class HwSubTabViewContainer extends HwHorizontalScrollView {
    private static final String TAG = "HwSubTabViewContainer";

    /**
     * Set in init only when the instantiator type check returns 2; onAttachedToWindow then passes
     * the parent to the focus helper.
     */
    private boolean mIsNeedFocused = false;

    /**
     * Created once in init and added at index 0, so getChildAt(0) in onLayout, canScroll and
     * setSubTabItemMargin reaches this strip.
     */
    private SlidingTabStrip mTabStrip;

    /**
     * Selects the layout mode: 0 fades both edges, 1 fades only the end edge and pads the left
     * with mPaddingStart, and any other value shows no fading edge.
     */
    private int mAppearance;

    /**
     * Pixel length of the fading edges; it is also used for end padding and as extra room in the
     * parent-width check of canScroll.
     */
    private int mFadingMargin;

    private int mPaddingStart;

    /**
     * Subtracted from every computed strip padding; with a margin of 8 and nothing to scroll, the
     * padding is -8 on both sides.
     */
    private int mSubTabItemMargin;

    /**
     * When false, onLayout in modes other than 1 applies mCustomLeftPadding and
     * mCustomRightPadding, swapped in RTL, instead of padding based on the fading margin.
     */
    private boolean mIsDefaultTabPadding = true;

    private int mCustomLeftPadding;

    private int mCustomRightPadding;

    /**
     * Only stores the mode; padding and fading edges follow it at the next onLayout, and the
     * edge-strength getters read it each time the framework asks for them.
     */
    protected void setAppearance(int appearance) {
        mAppearance = appearance;
    }

    /**
     * This class is a LinearLayout that manages the status of selected tabs.
     */
    public static class SlidingTabStrip extends LinearLayout {
        /**
         * List pointer of the selected tab.
         */
        int mSelectedPosition = -1;

        /**
         * List pointer offset.
         */
        float mSelectionOffset;

        /**
         * Height of the selection indicator.
         */
        private int mSelectedIndicatorHeight;

        /**
         * Spacing between the selected tab and the label below the tab.
         */
        private int mSelectedIndicatorMargin;

        /**
         * Holds the current indicator color.
         */
        private final Paint mSelectedIndicatorPaint;

        /**
         * Tinted with the indicator color and drawn in draw, sized to the indicator width and
         * mSelectedIndicatorHeight.
         */
        private Drawable mUnderlineDrawable;

        /**
         * Kept so that a new move request or a relayout can cancel a running move.
         */
        private ValueAnimator mIndicatorAnimator;

        private int mLayoutDirection = LAYOUT_DIRECTION_UNDEFINED;

        /**
         * -1 on both sides means no indicator; draw paints only when left is non-negative and
         * right is greater than left.
         */
        private int mIndicatorLeft = -1;

        private int mIndicatorRight = -1;

        /**
         * Constructor with parameters
         *
         * @param context the context
         */
        SlidingTabStrip(Context context) {
            super(context);
            // ViewGroups skip their own drawing by default; clearing that flag lets draw paint the
            // underline.
            setWillNotDraw(false);
            mSelectedIndicatorPaint = new Paint();
            mUnderlineDrawable = ContextCompat.getDrawable(context, R.drawable.hwsubtab_underline);
        }

        public void setSelectedIndicatorColor(int color) {
            // The paint's color serves as the last applied color, so calls that repeat the same
            // value skip retinting and redrawing.
            if (mSelectedIndicatorPaint.getColor() != color) {
                mUnderlineDrawable.setTint(color);
                mSelectedIndicatorPaint.setColor(color);
                postInvalidateOnAnimation();
            }
        }

        void setSelectedIndicatorHeight(int height) {
            if (mSelectedIndicatorHeight != height) {
                mSelectedIndicatorHeight = height;
                postInvalidateOnAnimation();
            }
        }

        void setSelectedIndicatorMargin(int margin) {
            if (mSelectedIndicatorMargin != margin) {
                mSelectedIndicatorMargin = margin;
                postInvalidateOnAnimation();
            }
        }

        @Override
        public void draw(Canvas canvas) {
            // super.draw renders the children first, so the underline lands on top of them.
            super.draw(canvas);
            if (canvas == null) {
                HnLogger.warning(TAG, "Parameter canvas of draw should not be null.");
                return;
            }
            // Lifts the underline from the strip bottom to just below the selected TextView's
            // text: half the gap between view height and font line height, minus
            // mSelectedIndicatorMargin. Example: view height 48, font height 20 and margin 4 give
            // (48-20)*0.5=14, then 10; with strip height 48 and indicator height 2 the underline
            // top is at 48-2-10=36.
            int itemMarginInHeight = 0;
            if (mSelectedPosition != -1 && (getChildAt(mSelectedPosition) instanceof TextView)) {
                TextView subTabView = (TextView) getChildAt(mSelectedPosition);
                float subTabViewHeight = (subTabView.getHeight() - getHeightWithFontPadding(subTabView.getPaint())) * 0.5F;
                itemMarginInHeight = (int) subTabViewHeight - mSelectedIndicatorMargin;
            }
            if (mIndicatorLeft >= 0 && mIndicatorRight > mIndicatorLeft) {
                // Bounds start at the origin and the canvas is translated instead; save and
                // restore keep the translation from reaching later drawing.
                mUnderlineDrawable.setBounds(0, 0, mIndicatorRight - mIndicatorLeft, mSelectedIndicatorHeight);
                canvas.save();
                canvas.translate(mIndicatorLeft, getHeight() - mSelectedIndicatorHeight - itemMarginInHeight);
                mUnderlineDrawable.draw(canvas);
                canvas.restore();
            }
        }

        /**
         * Font line height of the paint, leading included, used to locate the text band inside the
         * tab.
         */
        float getHeightWithFontPadding(Paint paint) {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            return metrics.bottom - metrics.top + metrics.leading;
        }

        private void updateIndicatorPosition() {
            int left;
            int right;

            // getChildAt yields null for -1 or an out-of-range index, which takes the -1 branch
            // and hides the indicator; a child with zero width, one not yet laid out, does the
            // same.
            final View selectedTitle = getChildAt(mSelectedPosition);
            if (selectedTitle != null && selectedTitle.getWidth() > 0) {
                // Uses the child's content edges, leaving its padding out.
                left = selectedTitle.getLeft() + selectedTitle.getPaddingLeft();
                right = selectedTitle.getRight() - selectedTitle.getPaddingRight();

                // Blends linearly toward the next tab by mSelectionOffset; for example, offset
                // 0.25 with left 100 and next left 200 gives 0.75*100+0.25*200=125. The last tab
                // has no next tab, so the offset is ignored there.
                if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
                    // Draw the selection partway between the tabs
                    final View nextTitle = getChildAt(mSelectedPosition + 1);
                    final int nextTitleLeft = nextTitle.getLeft() + nextTitle.getPaddingLeft();
                    final int nextTitleRight = nextTitle.getRight() - nextTitle.getPaddingRight();
                    final float firstLeftOffset = (1.0f - mSelectionOffset) * left;
                    final float secondLeftOffset = mSelectionOffset * nextTitleLeft;
                    left = (int) (firstLeftOffset + secondLeftOffset);
                    final float firstRightOffset = ((1.0f - mSelectionOffset) * right);
                    final float secondRightOffset = (mSelectionOffset * nextTitleRight);
                    right = (int) (firstRightOffset + secondRightOffset);
                }
            } else {
                left = -1;
                right = -1;
            }
            setIndicatorPosition(left, right);
        }

        void animateIndicatorToPosition(final int position, int duration) {
            // Cancelling runs the old animator's end listener, which writes that animator's target
            // to mSelectedPosition; assigning position afterwards makes the new target win.
            if (mIndicatorAnimator != null && mIndicatorAnimator.isRunning()) {
                mIndicatorAnimator.cancel();
                mSelectedPosition = position;
            }
            final View targetView = getChildAt(position);
            // With no child at position, this falls back to updateIndicatorPosition, which uses
            // mSelectedPosition rather than position.
            if (targetView == null) {
                // If we don't have a view, just update the position now and return
                updateIndicatorPosition();
                return;
            }
            final int targetLeft = targetView.getLeft() + targetView.getPaddingLeft();
            final int targetRight = targetView.getRight() - targetView.getPaddingRight();
            // Starts from the pixels currently drawn, so an interrupted move continues from the
            // visible underline rather than from the old tab.
            final int left = mIndicatorLeft;
            final int right = mIndicatorRight;
            // If the indicator already sits on the target, no animator is created and
            // mSelectedPosition stays unchanged.
            if (left != targetLeft || right != targetRight) {
                mIndicatorAnimator = new ValueAnimator();
                mIndicatorAnimator.setInterpolator(HwAnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
                mIndicatorAnimator.setDuration(duration);
                mIndicatorAnimator.setFloatValues(0f, 1f);
                mIndicatorAnimator.addUpdateListener(animator -> {
                    if (animator == null) {
                        HnLogger.warning(TAG, "Object animator in animateIndicatorToPosition should not be null.");
                        return;
                    }
                    final float fraction = animator.getAnimatedFraction();
                    // Each frame maps the eased fraction to pixels; left 100 moving to 200 at
                    // fraction 0.3 gives 100+round(30)=130.
                    setIndicatorPosition(HwAnimationUtils.linearInterpolation(left, targetLeft, fraction),
                            HwAnimationUtils.linearInterpolation(right, targetRight, fraction));
                });
                mIndicatorAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Selection and offset are committed only when the animator ends or is
                        // cancelled, so during the move mSelectedPosition still names the old tab.
                        mSelectedPosition = position;
                        mSelectionOffset = 0f;
                    }
                });
                mIndicatorAnimator.start();
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            if (mIndicatorAnimator != null && mIndicatorAnimator.isRunning()) {
                // If we're currently running an animation, lets cancel it and start a
                // new animation with the remaining duration
                mIndicatorAnimator.cancel();
                final long duration = mIndicatorAnimator.getDuration();
                // The cancel above has already stored the animator's target in mSelectedPosition
                // through its end listener, so the restart aims at the same tab; a 300 ms move at
                // fraction 0.4 continues for 180 ms.
                animateIndicatorToPosition(mSelectedPosition,
                        Math.round((1f - mIndicatorAnimator.getAnimatedFraction()) * duration));
            } else {
                // If we've been layed out, update the indicator position
                updateIndicatorPosition();
            }
        }

        @Override
        public void onRtlPropertiesChanged(int layoutDirection) {
            super.onRtlPropertiesChanged(layoutDirection);
        }

        void setIndicatorPosition(int left, int right) {
            // Skips invalidation when nothing moved, so repeated frames or layouts with equal
            // bounds do not redraw.
            if (left != mIndicatorLeft || right != mIndicatorRight) {
                // If the indicator's left/right has changed, invalidate
                mIndicatorLeft = left;
                mIndicatorRight = right;
                postInvalidateOnAnimation();
            }
        }
    }

    /**
     * Constructor
     *
     * @param context the context
     * @param attrs the attributes of the XML tag that is inflating the view.
     */
    public HwSubTabViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;
        int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
        mTabStrip = new SlidingTabStrip(context);
        // Index 0 is where every getChildAt(0) lookup in this class expects the strip;
        // WRAP_CONTENT width lets it grow wider than the container and scroll.
        super.addView(mTabStrip, 0, new FrameLayout.LayoutParams(wrapContent, matchParent));
        mFadingMargin = this.getResources().getDimensionPixelOffset(R.dimen.hwsubtab_fading_margin);
        mPaddingStart = this.getResources().getDimensionPixelOffset(R.dimen.hwsubtab_padding_start);
        if (HwWidgetInstantiator.getCurrnetType(context) == 2) {
            mIsNeedFocused = true;
        }
    }

    public boolean isLayoutRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        // Mode 1 fades only the end side, which is the right side in LTR and the left side in RTL;
        // the right-edge getter mirrors this.
        switch (mAppearance) {
            case 0:
                return 1.0f;
            case 1:
                return isLayoutRtl() ? 1.0f : 0.0f;
            default:
                return 0.0f;
        }
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        switch (mAppearance) {
            case 0:
                return 1.0f;
            case 1:
                return isLayoutRtl() ? 0.0f : 1.0f;
            default:
                return 0.0f;
        }
    }

    /**
     * True when the strip plus this view's padding is wider than this view, as with a width of 300
     * and a strip of 320, or when this view plus mFadingMargin exceeds the parent's measured
     * width. Returns false without a child or a ViewGroup parent, and relies on measured sizes, so
     * it only means something after measure.
     */
    public boolean canScroll() {
        boolean canScroll = false;
        View childView = getChildAt(0);
        ViewParent viewParent = getParent();
        if (childView != null && viewParent instanceof ViewGroup) {
            int myWidth = childView.getMeasuredWidth();
            if (getMeasuredWidth() < myWidth + getPaddingStart() + getPaddingEnd() ||
                    (getMeasuredWidth() + mFadingMargin > ((ViewGroup) viewParent).getMeasuredWidth())) {
                canScroll = true;
            }
        }
        return canScroll;
    }

    public SlidingTabStrip getTabStrip() {
        return mTabStrip;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIsNeedFocused) {
            // Hands the parent to the focus helper to turn off its child clipping once attached.
            HwFocusAnimatorUtil.disableViewClipChildren(getParent());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Padding is chosen after super.onLayout, so canScroll reads the measured widths from this
        // pass.
        super.onLayout(changed, left, top, right, bottom);
        View container = getChildAt(0);
        if (container == null) {
            return;
        }
        if (mAppearance == 1) {
            // setPadding takes left and right, so in mode 1 mPaddingStart goes on the left even in
            // RTL; start 16, fading margin 24 and item margin 8 give 8 on the left and 16 on the
            // right.
            container.setPadding(mPaddingStart - mSubTabItemMargin, 0, mFadingMargin - mSubTabItemMargin, 0);
            if (canScroll()) {
                setHorizontalFadingEdgeEnabled(true);
                setFadingEdgeLength(mFadingMargin);
            } else {
                setHorizontalFadingEdgeEnabled(false);
            }
        } else {
            if (canScroll()) {
                // With a fading margin of 24 and an item margin of 8, each side gets 16.
                int paddingSize = mFadingMargin - mSubTabItemMargin;
                if (mIsDefaultTabPadding) {
                    container.setPadding(paddingSize, 0, paddingSize, 0);
                    setHorizontalFadingEdgeEnabled(true);
                    setFadingEdgeLength(mFadingMargin);
                } else {
                    // Custom paddings are given for LTR; RTL swaps them so each lands on the
                    // mirrored side, and no fading edge is shown with custom padding.
                    int realLeftPadding = (getLayoutDirection() == LAYOUT_DIRECTION_RTL) ?
                            mCustomRightPadding : mCustomLeftPadding;
                    int realRightPadding = (getLayoutDirection() == LAYOUT_DIRECTION_RTL) ?
                            mCustomLeftPadding : mCustomRightPadding;
                    container.setPadding(realLeftPadding, 0, realRightPadding, 0);
                    setHorizontalFadingEdgeEnabled(false);
                }
            } else {
                // A negative padding equal to the item margin is used when the tabs fit without
                // scrolling.
                int padding = -mSubTabItemMargin;
                if (mIsDefaultTabPadding) {
                    container.setPadding(padding, 0, padding, 0);
                } else {
                    int realLeftPadding = (getLayoutDirection() == LAYOUT_DIRECTION_RTL) ?
                            mCustomRightPadding : mCustomLeftPadding;
                    int realRightPadding = (getLayoutDirection() == LAYOUT_DIRECTION_RTL) ?
                            mCustomLeftPadding : mCustomRightPadding;
                    container.setPadding(realLeftPadding, 0, realRightPadding, 0);
                }
                setHorizontalFadingEdgeEnabled(false);
            }
        }
    }

    void setSubTabItemMargin(int margin) {
        // Applies padding at once for mode 1 and for a scrolling strip; the non-scrolling case and
        // the fading edges wait for the next onLayout. getChildAt(0) is not null-checked here;
        // init adds the strip at that index.
        mSubTabItemMargin = margin;
        View container = getChildAt(0);
        if (mAppearance == 1) {
            container.setPadding(mPaddingStart - mSubTabItemMargin, 0,
                    mFadingMargin - mSubTabItemMargin, 0);
        } else if (canScroll()) {
            int margins = mFadingMargin - mSubTabItemMargin;
            container.setPadding(margins, 0, margins, 0);
        }
    }
}
