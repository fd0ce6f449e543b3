/*
 * Shows which page of a pager is selected, either as a row or column of dots or as "current/total"
 * text. Measuring and size changes compute evenly spaced dot centres, which are bent by the
 * fish-eye weights when those are enabled. The first full layout after that posts mLayoutRunnable,
 * which rebuilds a single HnFusionViewV2 child. That child gets one ball per page, tagged with its
 * index, plus the tagged "current", "current_double" and "current_shadow" balls. Scroll and
 * selection calls then only send new positions, radii and colours for those tagged balls, computed
 * from the stored centres. Setters that change geometry or colours go through relayoutChildren,
 * which clears mHasAddViews so the next layout rebuilds the child; text mode instead draws
 * mTextNum in onDraw.
 */
package com.hihonor.uikit.hwdotspageindicator.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwdotspageindicator.R;

import java.util.Locale;

/**
 * Abstract base for the dot indicator; the constructor reads all styled attributes through
 * initData, so every size and colour field is set before the first measure.
 */
public abstract class HnDotsIndicator extends FrameLayout {
    /**
     * Log tag passed to HnLogger.
     */
    public static final String TAG = "HnDotsIndicator";

    /**
     * The current page
     */
    protected int mCurrentPage;

    /**
     * The total page count
     */
    protected int mPageCount;

    /**
     * The margin between dots
     */
    private float mGap;

    /**
     * The radius of the dot
     */
    private float mDotRadius;

    /**
     * The diameter of the dot
     */
    private float mDotDiameter;

    /**
     * The diameter of the selected dot
     */
    private float mSelectedDotDiameter;

    /**
     * The radius of the selected dot
     */
    private float mSelectedDotRadius;

    /**
     * The center x-coordinate of the dot
     */
    private float mDotCenterX;

    /**
     * The center y-coordinate of the dot
     */
    private float mDotCenterY;

    /**
     * The desired total height of the indicator
     */
    private int mHeight;

    /**
     * The top vertical margin of the indicator dots
     */
    protected int mTopMargin;

    /**
     * The bottom vertical margin of the indicator dots
     */
    protected int mBottomMargin;

    /**
     * The direction the page scrolls
     */
    private int mScrollDirection;

    /**
     * Whether the metaball views have been added
     */
    boolean mHasAddViews;

    /**
     * Centre y of each dot in vertical mode, one entry per page; stays null until
     * calculateDotVerticalPositions runs.
     */
    private float[] mDotCenterYs;

    /**
     * Set only to true, by setFishEyeEffectTouchX; once set it turns on the fish-eye pass and
     * turns off both the move effect and cycle mode.
     */
    private boolean mFishEyeEffectEnable;

    /**
     * Fallback indicator built only when shouldDowngrade returns true; while it is non-null, most
     * public calls forward to it and this view skips its own measuring and layout work.
     */
    private HwDotsIndicator mOldDotsIndicator;

    /**
     * Centre x of each dot in horizontal mode, one entry per page; recomputed on every measure,
     * and possibly bent afterwards by calculateFishEyeEffect.
     */
    private float[] mDotCenterXs;

    /**
     * Value 1 selects the double-dot style: a second selected ball tagged "current_double" sits
     * one slot after "current", and the desired width grows by one extra size difference.
     */
    private int mDotType;

    /**
     * Whether the vertical orientation is forced
     */
    protected boolean mIsForcedVertical = false;

    /**
     * When true, dot 0 is drawn as a tinted plus icon instead of a plain ball, unless a custom
     * drawable already takes that slot.
     */
    private boolean mHasStartIcon;

    /**
     * When true and no custom drawable is set, the last dot is drawn as a tinted plus icon.
     */
    private boolean mHasEndIcon;

    /**
     * Ratio of selected to unselected dot size, read from hwScaleFactor with a default of 1.2;
     * initData rejects values below 1.
     */
    private float mScaleFactor;

    /**
     * Whether the pages play automatically
     */
    protected boolean mIsAutoPlay;

    protected boolean mIsTurnedPages;

    /**
     * Enables wrap-around fading in onPageScrolled, and shouldShowCyle further restricts when it
     * applies.
     */
    private boolean mSupportCycle = false;

    /**
     * Fish-eye weight per dot: the distance from the touch point raised to the power 0.6.
     */
    private float[] mScaleXs;

    /**
     * True when an hnCustomIcon drawable was given; that drawable fills slot 0, so incoming page
     * positions are shifted up by one.
     */
    private boolean mHasCustomDot;

    /**
     * Touch x measured from the left edge of the centred dot row, not from the view's own left
     * edge.
     */
    private float mTouchX;

    private Drawable mCustomDrawable;

    /**
     * Checked on every scroll callback, so changing it needs no rebuild.
     */
    private boolean mEnableMoveEffection = true;

    /**
     * Combined with the locale check in shouldRtlLayout; it affects the fusion view's direction
     * and the order of the text "total/current".
     */
    private boolean mIsRtlEnable = true;

    /**
     * Multiplies mGap in every spacing formula; the move effect and cycle mode run only while it
     * equals exactly 1.
     */
    private float mScale = 1;

    /**
     * Passed to createCustomDot only for the custom drawable; the plus icons always pass false.
     */
    private boolean mHasCustomIconHeight = true;

    /**
     * The only child that holds and renders the balls; mLayoutRunnable discards it and creates a
     * new one on each rebuild.
     */
    private HnFusionViewV2 mMetaView;

    /**
     * The unselected color
     */
    protected int mUnselectedColour;

    /**
     * The selected color
     */
    protected int mSelectedColour;

    /**
     * Paint for numeric mode, created by initNumericParam; it stays null until numeric mode has
     * been initialised once.
     */
    private Paint mTextPaint;

    private Paint.FontMetrics mFontMetrics;

    /**
     * Full text box height, bottom minus top of the font metrics; it sets both the numeric height
     * and the baseline.
     */
    private float mFontHeight;

    private float mFontSize;

    private int mNumTextColour;

    /**
     * True for dots (hwIsShowAsDot, default true) and false for the numeric "n/m" text.
     */
    private boolean mIsShowAsDot;

    /**
     * Built by setCurrentPageImmediate, for example "2/5" for index 1 of 5, or "5/2" when the
     * layout is right-to-left.
     */
    private String mTextNum;

    private float mTextCenterX;

    private float mTextBaseLineY;

    /**
     * Delegates with a default style resource of 0.
     */
    public HnDotsIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * initData runs inside the constructor, so a subclass that overrides it runs before its own
     * field initialisers.
     */
    public HnDotsIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initData(context, attrs, defStyleAttr);
    }

    /**
     * Creates the fusion child at the exact desired ball size, centred so the dots stay in the
     * middle when this view is larger. In vertical mode width and height swap, so the thin side
     * becomes the width.
     */
    private void addMetaView() {
        mMetaView = new HnFusionViewV2(getContext());
        FrameLayout.LayoutParams layoutParams;
        if (isScrollHorizontal()) {
            layoutParams = new FrameLayout.LayoutParams((int) getBallDesiredWidth(), (int) getBallDesiredHeight());
        } else {
            layoutParams = new FrameLayout.LayoutParams((int) getBallDesiredHeight(), (int) getBallDesiredWidth());
        }
        layoutParams.gravity = Gravity.CENTER;
        mMetaView.setClipChildren(false);
        mMetaView.setClipToPadding(false);
        // The listener pushes the current RTL decision to the child after every layout change of
        // that child.
        mMetaView.addOnLayoutChangeListener(mOnLayoutChangeListener);
        addView(mMetaView, layoutParams);
    }

    /**
     * Spaces dot centres evenly from one selected diameter plus one selected radius inward. For
     * example, with a selected size of 9.6 and radius 4.8, a dot size of 8 and a gap of 10, the
     * centres are 14.4, 32.4, 50.4 and so on, one step of 18 apart.
     */
    private void calculateDotHorizontalPositions() {
        mDotCenterXs = new float[mPageCount];
        for (int i = 0; i < mPageCount; i++) {
            float xPos = mSelectedDotDiameter + mSelectedDotRadius + i * (mDotDiameter + (mGap * mScale));
            mDotCenterXs[i] = xPos;
        }
        // Half the ball height, which matches the child height set in addMetaView, so the dots sit
        // on its centre line.
        mDotCenterY = getBallDesiredHeight() / 2f;
        setCurrentPageImmediate();
    }

    /**
     * Same spacing as the horizontal case but along y; the shared x centre is half the ball
     * height, because the child's width is that height in vertical mode.
     */
    private void calculateDotVerticalPositions() {
        mDotCenterYs = new float[mPageCount];
        for (int i = 0; i < mPageCount; i++) {
            float yPos = mSelectedDotDiameter + mSelectedDotRadius + i * (mDotDiameter + (mGap * mScale));
            mDotCenterYs[i] = yPos;
        }
        mDotCenterX = getBallDesiredHeight() / 2f;
        setCurrentPageImmediate();
    }

    /**
     * Bends the evenly spaced horizontal centres around mTouchX while keeping the first and last
     * centres fixed. It must run right after calculateDotHorizontalPositions so each pass starts
     * from even spacing and does not compound.
     */
    private void calculateFishEyeEffect() {
        if (isScrollHorizontal() && mFishEyeEffectEnable) {
            // Index of the last dot.
            int size = mDotCenterXs.length - 1;
            int touchIndex = 0;
            // Clamps the touch to the row so the weights and the touch segment stay within the
            // dots.
            if (mTouchX <= mDotCenterXs[0]) {
                mTouchX = mDotCenterXs[0];
            } else if (mTouchX >= mDotCenterXs[mDotCenterXs.length - 1]) {
                mTouchX = mDotCenterXs[mDotCenterXs.length - 1];
            }
            // Each dot's displacement grows with a power of its distance to the touch point.
            mScaleXs = new float[mPageCount];
            for (int i = 0; i < mDotCenterXs.length; i++) {
                mScaleXs[i] = (float) Math.pow(Math.abs(mTouchX - mDotCenterXs[i]), 0.6f);
                // touchIndex becomes the left end of the segment that contains the touch.
                if (i < mDotCenterXs.length - 1
                    && mDotCenterXs[i] <= mTouchX && mTouchX < mDotCenterXs[i + 1]) {
                    touchIndex = i;
                }
                // A touch at or past the last centre belongs to the last dot.
                if (i == mDotCenterXs.length - 1 && mDotCenterXs[i] <= mTouchX) {
                    touchIndex = i;
                }
            }

            // Dots up to touchIndex are placed from the first centre and the rest from the last
            // centre, moved by weight differences times intervalBallMove. Example with centres 0,
            // 10, 20 and the touch at 0: the weights are 0, 3.98 and 6.03, the interval is 20/6.03
            // ≈ 3.32, and the middle dot moves to 20 + (3.98 − 6.03) × 3.32 ≈ 13.2, away from the
            // touch.
            float totalLength = mDotCenterXs[size] - mDotCenterXs[0];
            float combinedScaleSum = mScaleXs[0] + mScaleXs[size];
            float intervalBallMove = totalLength / combinedScaleSum;
            for (int j = 0; j < mDotCenterXs.length; j++) {
                if (j <= touchIndex) {
                    mDotCenterXs[j] = mDotCenterXs[0] + ((mScaleXs[0] - mScaleXs[j]) * intervalBallMove);
                } else {
                    mDotCenterXs[j] = mDotCenterXs[size] + ((mScaleXs[j] - mScaleXs[size]) * intervalBallMove);
                }
            }
        }
    }

    /**
     * True when position plus offset falls before the first dot or past the last one, which is
     * when a cyclic pager is wrapping. With 5 dots, 4 + 0.3 = 4.3 is past index 4, so it returns
     * true.
     */
    private boolean canInCycleMode(int position, float positionOffset) {
        float totalOffset = position + positionOffset;
        if (totalOffset < 0) {
            return true;
        }
        if (isScrollHorizontal()) {
            if (totalOffset > (mDotCenterXs.length - 1)) {
                return true;
            }
        } else {
            if (totalOffset > (mDotCenterYs.length - 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the freshly created fusion child. First come the base balls tagged "0", "1", …, which
     * the move handlers later address by String.valueOf(index). The selected balls are added after
     * them. It needs mMetaView to exist, so it runs only after addMetaView.
     */
    private void combineData() {
        mMetaView.setSelectedColor(mSelectedColour, mSelectedDotRadius);
        mMetaView.setUnselectedColor(mUnselectedColour, mDotRadius);
        if (isScrollHorizontal()) {
            if (mDotCenterXs == null || mDotCenterXs.length <= 0) {
                return;
            }
            for (int i = 0; i < mDotCenterXs.length; i++) {
                // Slot 0 shows the custom drawable when there is one, which is why page indices
                // shift by one elsewhere.
                if (i == 0 && mHasCustomDot) {
                    mMetaView.createCustomDot(mDotCenterXs[i], mDotCenterY, mDotRadius, mCustomDrawable, mHasCustomIconHeight);
                } else if (i == 0 && mHasStartIcon) {
                    // The plus icon is tinted with the unselected colour so it matches the plain
                    // dots.
                    Drawable startIcon = getResources().getDrawable(R.drawable.icsvg_add_filled);
                    startIcon.setTint(mUnselectedColour);
                    mMetaView.createCustomDot(mDotCenterXs[i], mDotCenterY, mDotRadius, startIcon, false);
                } else if (!(i == mDotCenterXs.length - 1 && mHasEndIcon && !mHasCustomDot)) {
                    mMetaView.createDot(mDotCenterXs[i], mDotCenterY, mDotRadius, 0, String.valueOf(i));
                } else {
                    Drawable endIcon = getResources().getDrawable(R.drawable.icsvg_add_filled);
                    endIcon.setTint(mUnselectedColour);
                    mMetaView.createCustomDot(mDotCenterXs[i], mDotCenterY, mDotRadius, endIcon, false);
                }
            }
            int currentPage = mCurrentPage;
            // An out-of-range current page falls back to slot 0 for the selected ball.
            int currentIndex = (currentPage >= 0 && currentPage < mDotCenterXs.length) ? currentPage : 0;
            // In double mode currentPage must leave room for currentPage + 1. For example, with 4
            // dots and current 3 it resets to 0, so the two selected balls sit on slots 0 and 1.
            if (mDotType == 1 && mDotCenterXs.length > 1) {
                if (currentPage < 0 || currentPage >= mDotCenterXs.length - 1) {
                    currentPage = 0;
                }
                mMetaView.createDot(mDotCenterXs[currentPage + 1], mDotCenterY, mSelectedDotRadius, 0, "current_double");
                currentIndex = currentPage;
            }
            mMetaView.createDot(mDotCenterXs[currentIndex], mDotCenterY, mSelectedDotRadius, 0, "current");
            // The shadow ball exists only when cycle mode applies; otherwise the method ends here.
            if (!shouldShowCyle()) {
                return;
            }
            mMetaView.createDot(mDotCenterXs[currentIndex], mDotCenterY, mSelectedDotRadius, 0,
                "current_shadow");
        } else {
            if (mDotCenterYs == null || mDotCenterYs.length <= 0) {
                return;
            }
            // The vertical branch never draws icons or custom drawables; every slot is a plain
            // ball.
            for (int i = 0; i < mPageCount; i++) {
                mMetaView.createDot(mDotCenterX, mDotCenterYs[i], mDotRadius, 0, String.valueOf(i));
            }
            int currentPage = mCurrentPage;
            int currentIndex = (currentPage >= 0 && currentPage < mDotCenterYs.length) ? currentPage : 0;
            if (mDotType == 1 && mDotCenterYs.length > 1) {
                if (currentPage < 0 || currentPage >= mDotCenterYs.length - 1) {
                    currentPage = 0;
                }
                mMetaView.createDot(mDotCenterX, mDotCenterYs[currentPage + 1], mSelectedDotRadius, 0,
                    "current_double");
                currentIndex = currentPage;
            }
            mMetaView.createDot(mDotCenterX, mDotCenterYs[currentIndex], mSelectedDotRadius, 0,
                "current");
            if (!shouldShowCyle()) {
                return;
            }
            mMetaView.createDot(mDotCenterX, mDotCenterYs[currentIndex], mSelectedDotRadius, 0,
                "current_shadow");
        }
        // Reached only in cycle mode, because both branches return earlier otherwise; the shadow
        // starts fully transparent at the selected radius.
        mMetaView.setSelectedColorByTag(Color.TRANSPARENT, mSelectedDotRadius, "current_shadow");
    }

    /**
     * Draws the page text at the centre and baseline computed by calculateNumPosition.
     */
    private void drawNumText(Canvas canvas) {
        if (canvas == null) {
            HnLogger.warning(TAG, "drawNumText, the canvas is null.");
            return;
        }
        canvas.drawText(mTextNum, mTextCenterX, mTextBaseLineY, mTextPaint);
    }

    /**
     * Padding plus both margins plus one selected diameter. For example, with no padding, margins
     * of 8 and a selected size of 9.6, it returns 25.6, and measuring truncates that to 25.
     */
    private float getBallDesiredHeight() {
        return getPaddingTop() + getPaddingBottom() + mTopMargin + mSelectedDotDiameter + mBottomMargin;
    }

    /**
     * Sums all dot sizes, the scaled gaps, one size difference (two in double mode) and two
     * selected diameters of edge room. Example: 5 dots of 8, gap 10, selected 9.6 gives 40 + 40 +
     * 1.6 + 19.2 = 100.8, or 102.4 in double mode.
     */
    private float getBallDesiredWidth() {
        int count = mPageCount;
        float phyDesiredWidth;
        if (mDotType == 1) {
            phyDesiredWidth = count * mDotDiameter + (count - 1) * (mGap * mScale)
                + 2 * (mSelectedDotDiameter - mDotDiameter) + 2 * mSelectedDotDiameter;
        } else {
            phyDesiredWidth = count * mDotDiameter + (count - 1) * (mGap * mScale)
                + (mSelectedDotDiameter - mDotDiameter) + 2 * mSelectedDotDiameter;
        }
        return phyDesiredWidth;
    }

    /**
     * Same sum as the ball height, but with the font height rounded to the nearest pixel in place
     * of the dot.
     */
    private int getNumberDesiredHeight() {
        return getPaddingTop() + getPaddingBottom() + mTopMargin + (int) (mFontHeight + 0.5f) + mBottomMargin;
    }

    /**
     * Truncated to whole pixels for measuring.
     */
    private int getRealDesiredHeight() {
        return (int) getBallDesiredHeight();
    }

    /**
     * Truncated to whole pixels.
     */
    private int getRealDesiredWidth() {
        return (int) getBallDesiredWidth();
    }

    /**
     * Moves the unselected dot that the selected ball is crossing, so the two appear to swap. Step
     * is dot size plus scaled gap. For a forward offset below 0.5, dot currentPosition eases back
     * to its slot; for example, offset 0.3 places it at currentPosition + 0.1 steps. Above 0.5,
     * the next dot moves toward the ball and follows it exactly from about 0.83 on. An offset of
     * exactly 0.5, or one outside −1 to 1, sends nothing.
     */
    private void handleBallHorizontalMove(int currentPosition, float positionOffset) {
        if (!shouldUseMoveEffection()) {
            return;
        }

        if (mMetaView == null) {
            return;
        }

        if (positionOffset >= 0 && positionOffset <= 1) {
            // Ceil of position plus offset gives the index of the next dot being approached.
            if (positionOffset > 0.5) {
                int nextPosition = (int) Math.ceil(currentPosition + positionOffset);
                // Between 0.5 and the upper threshold the next dot goes from its own slot at
                // currentPosition + 1 to about currentPosition + 0.83, where it meets the ball's
                // formula. Example: offset 0.7 gives currentPosition + 0.9.
                if (positionOffset < 0.8333333432674408) {
                    mMetaView.updateMinorBallPosition(
                        mDotCenterXs[0]
                            + (mDotDiameter + (mGap * mScale))
                            * (currentPosition + (1 - (positionOffset - 0.5f) / 2)),
                        mDotCenterY,
                        String.valueOf(nextPosition));
                } else {
                    mMetaView.updateMinorBallPosition(
                        mDotCenterXs[0] + (mDotDiameter + (mGap * mScale)) * (currentPosition + positionOffset),
                        mDotCenterY,
                        String.valueOf(nextPosition));
                }
            } else if (positionOffset < 0.5) {
                // Above the lower threshold the current dot moves from about currentPosition +
                // 0.17 back to currentPosition at 0.5; below it, the dot rides exactly with the
                // selected ball.
                if (positionOffset > 0.1666666567325592) {
                    mMetaView.updateMinorBallPosition(
                        mDotCenterXs[0] + (mDotDiameter + (mGap * mScale)) * (currentPosition + (float) ((0.5 - positionOffset) * 0.5)),
                        mDotCenterY,
                        String.valueOf(currentPosition));
                } else {
                    mMetaView.updateMinorBallPosition(
                        mDotCenterXs[0] + (mDotDiameter + (mGap * mScale)) * (currentPosition + positionOffset),
                        mDotCenterY,
                        String.valueOf(currentPosition));
                }
            }
        }
        // Backward scroll mirrors the forward case using the absolute offset; the crossed dot is
        // the one below, found with floor.
        if (positionOffset < 0 && positionOffset >= -1) {
            float tmpPositionOffset = Math.abs(positionOffset);
            if (tmpPositionOffset <= 0.5) {
                // For an absolute offset between the lower threshold and 0.5, the current dot
                // eases from about currentPosition − 0.17 back to its slot.
                if (tmpPositionOffset > 0.1666666567325592) {
                    mMetaView.updateMinorBallPosition(
                        mDotCenterXs[0]
                            + (mDotDiameter + (mGap * mScale))
                            * (currentPosition - (float) ((0.5 - tmpPositionOffset) * 0.5)),
                        mDotCenterY,
                        String.valueOf(currentPosition));
                } else {
                    mMetaView.updateMinorBallPosition(
                        mDotCenterXs[0] + (mDotDiameter + (mGap * mScale)) * (currentPosition + positionOffset),
                        mDotCenterY,
                        String.valueOf(currentPosition));
                }
            } else if (tmpPositionOffset > 0.5) {
                // Floor of a negative total gives the previous index, for example floor(3 − 0.7) =
                // 2.
                int nextPosition = (int) Math.floor(currentPosition + positionOffset);
                // The previous dot moves from its slot toward the ball, reaching about
                // nextPosition + 0.17 at the upper threshold, which equals the ball's own position
                // there.
                if (tmpPositionOffset < 0.8333333432674408) {
                    mMetaView.updateMinorBallPosition(
                        mDotCenterXs[0]
                            + (mDotDiameter + (mGap * mScale))
                            * (nextPosition + (tmpPositionOffset - 0.5f) / 2),
                        mDotCenterY,
                        String.valueOf(nextPosition));
                } else {
                    mMetaView.updateMinorBallPosition(
                        mDotCenterXs[0] + (mDotDiameter + (mGap * mScale)) * (currentPosition + positionOffset),
                        mDotCenterY,
                        String.valueOf(nextPosition));
                }
            }
        }
    }

    /**
     * Vertical copy of handleBallHorizontalMove: the same thresholds and easing applied to y, with
     * x fixed at mDotCenterX.
     */
    private void handleBallVerticalMove(int currentPosition, float positionOffset) {
        if (!shouldUseMoveEffection()) {
            return;
        }

        if (mMetaView == null) {
            return;
        }

        // Forward scroll; the thresholds and targets match the horizontal method.
        if (positionOffset >= 0 && positionOffset <= 1) {
            if (positionOffset > 0.5) {
                int nextPosition = (int) Math.ceil(currentPosition + positionOffset);
                if (positionOffset < 0.8333333432674408) {
                    mMetaView.updateMinorBallPosition(mDotCenterX,
                        mDotCenterYs[0] + (mDotDiameter + (mGap * mScale))
                            * (currentPosition + (1 - (positionOffset - 0.5f) / 2)), String.valueOf(nextPosition));
                } else {
                    mMetaView.updateMinorBallPosition(mDotCenterX,
                        mDotCenterYs[0] + (mDotDiameter + (mGap * mScale)) * (currentPosition + positionOffset),
                        String.valueOf(nextPosition));
                }
            } else if (positionOffset < 0.5) {
                if (positionOffset > 0.1666666567325592) {
                    mMetaView.updateMinorBallPosition(mDotCenterX,
                        mDotCenterYs[0] + (mDotDiameter + (mGap * mScale))
                            * (currentPosition + (float) ((0.5 - positionOffset) * 0.5)),
                        String.valueOf(currentPosition));
                } else {
                    mMetaView.updateMinorBallPosition(mDotCenterX,
                        mDotCenterYs[0] + (mDotDiameter + (mGap * mScale)) * (currentPosition + positionOffset),
                        String.valueOf(currentPosition));
                }
            }
        }
        // Backward scroll, mirrored as in the horizontal method.
        if (positionOffset < 0 && positionOffset >= -1) {
            float tmpPositionOffset = Math.abs(positionOffset);
            if (tmpPositionOffset <= 0.5) {
                if (tmpPositionOffset > 0.1666666567325592) {
                    mMetaView.updateMinorBallPosition(mDotCenterX,
                        mDotCenterYs[0] + (mDotDiameter + (mGap * mScale))
                            * (currentPosition - (float) ((0.5 - tmpPositionOffset) * 0.5)),
                        String.valueOf(currentPosition));
                } else {
                    mMetaView.updateMinorBallPosition(mDotCenterX,
                        mDotCenterYs[0] + (mDotDiameter + (mGap * mScale)) * (currentPosition + positionOffset),
                        String.valueOf(currentPosition));
                }
            } else if (tmpPositionOffset > 0.5) {
                int nextPosition = (int) Math.floor(currentPosition + positionOffset);
                if (tmpPositionOffset < 0.8333333432674408) {
                    mMetaView.updateMinorBallPosition(mDotCenterX,
                        mDotCenterYs[0] + (mDotDiameter + (mGap * mScale))
                            * (nextPosition + (tmpPositionOffset - 0.5f) / 2), String.valueOf(nextPosition));
                } else {
                    mMetaView.updateMinorBallPosition(mDotCenterX,
                        mDotCenterYs[0] + (mDotDiameter + (mGap * mScale)) * (currentPosition + positionOffset),
                        String.valueOf(nextPosition));
                }
            }
        }
    }

    /**
     * During a wrap, fades and shrinks the "current" ball while the "current_shadow" ball fades
     * and grows at the opposite end. The shadow's alpha is always the complement of the selected
     * ball's. Because mScaleFactor ≥ 1, chooseSize moves between 1 and 1/mScaleFactor, so each
     * ball's radius passes between the selected and unselected radii.
     */
    private void handleHorizontalCycle(int position, float positionOffset) {
        float totalOffset = position + positionOffset;
        float selectedSize;
        float chooseSize;
        // Before the first page: the offset is clamped to −1 and the shadow is placed on the last
        // dot. Example with factor 1.2 and offset −0.5: alpha 127 for both balls, a selected
        // radius of 4.8 × 0.917 ≈ 4.4, and a shadow radius of 4 / 0.917 ≈ 4.36.
        if (totalOffset < 0) {
            if (positionOffset < -1) {
                positionOffset = -1;
            }
            selectedSize = 1 + positionOffset;
            chooseSize = 1 + (float) (Math.abs(positionOffset) * (1.0f / mScaleFactor - 1));
            int curColor = ColorUtils.setAlphaComponent(mSelectedColour, (int) (selectedSize * 255));
            float selectedDotRadius = chooseSize * mSelectedDotRadius;
            mMetaView.setSelectedColorByTag(curColor, selectedDotRadius, "current");
            mMetaView.updateMinorBallPosition(mDotCenterXs[mDotCenterXs.length - 1], mDotCenterY,
                "current_shadow");
        } else if (totalOffset > (mDotCenterXs.length - 1)) {
            if (positionOffset > 1) {
                positionOffset = 1;
            }
            // When the page has already wrapped to 0, the selected ball fades in as the offset
            // grows while the shadow on the last dot fades out. This branch sets the shadow itself
            // and returns.
            if (mCurrentPage == 0) {
                selectedSize = positionOffset;
                chooseSize = 1 + (float) ((1 - positionOffset) * (1.0f / mScaleFactor - 1));
                int curColor = ColorUtils.setAlphaComponent(mSelectedColour, (int) (selectedSize * 255));
                float selectedDotRadius = chooseSize * mSelectedDotRadius;
                mMetaView.setSelectedColorByTag(curColor, selectedDotRadius, "current");
                mMetaView.updateMinorBallPosition(mDotCenterXs[mDotCenterXs.length - 1], mDotCenterY,
                    "current_shadow");
                float shadowSize = 1 - positionOffset;
                int shadowColor = ColorUtils.setAlphaComponent(mSelectedColour, (int) (shadowSize * 255));
                float shadowRadius = (1.0f / chooseSize) * mDotRadius;
                mMetaView.setSelectedColorByTag(shadowColor, shadowRadius, "current_shadow");
                return;
            } else {
                // Otherwise the selected ball fades out and the shadow fades in on the first dot,
                // using the shared tail below.
                selectedSize = 1 - positionOffset;
                chooseSize = 1 + (float) (positionOffset * (1.0f / mScaleFactor - 1));
                int curColor = ColorUtils.setAlphaComponent(mSelectedColour, (int) (selectedSize * 255));
                float selectedDotRadius = chooseSize * mSelectedDotRadius;
                mMetaView.setSelectedColorByTag(curColor, selectedDotRadius, "current");
                mMetaView.updateMinorBallPosition(mDotCenterXs[0], mDotCenterY,
                    "current_shadow");
            }
        } else {
            // Inside the page range there is nothing to wrap.
            return;
        }
        // Shadow alpha is the complement of the selected alpha, and its radius is the unselected
        // radius divided by chooseSize.
        float shadowSize = 1 - selectedSize;
        int shadowColor = ColorUtils.setAlphaComponent(mSelectedColour, (int) (shadowSize * 255));
        float shadowRadius = (1.0f / chooseSize) * mDotRadius;
        mMetaView.setSelectedColorByTag(shadowColor, shadowRadius, "current_shadow");
    }

    /**
     * Vertical copy of the wrap fade; it clamps the offset to −1…1 before any branch. In the
     * page-0 case it also falls through to the shared shadow tail, with 1 − |offset| as the shadow
     * alpha.
     */
    private void handleVerticalCycle(int position, float positionOffset) {
        if (positionOffset > 1) {
            positionOffset = 1;
        }
        if (positionOffset < -1) {
            positionOffset = -1;
        }
        float totalOffset = position + positionOffset;
        float selectedSize;
        float chooseSize;
        // Before the first page the shadow is placed on the last dot.
        if (totalOffset < 0) {
            selectedSize = 1 - Math.abs(positionOffset);
            chooseSize = 1 + (float) (Math.abs(positionOffset) * (1.0f / mScaleFactor - 1));
            int curColor = ColorUtils.setAlphaComponent(mSelectedColour, (int) (selectedSize * 255));
            float selectedDotRadius = chooseSize * mSelectedDotRadius;
            mMetaView.setSelectedColorByTag(curColor, selectedDotRadius, "current");
            mMetaView.updateMinorBallPosition(mDotCenterX, mDotCenterYs[mDotCenterYs.length - 1],
                "current_shadow");
        } else if (totalOffset > (mDotCenterYs.length - 1)) {
            // Page already wrapped to 0: the selected ball's alpha follows |offset| and the shadow
            // sits on the last dot.
            if (mCurrentPage == 0) {
                selectedSize = Math.abs(positionOffset);
                chooseSize = 1 + (float) ((1 - positionOffset) * (1.0f / mScaleFactor - 1));
                int curColor = ColorUtils.setAlphaComponent(mSelectedColour, (int) (selectedSize * 255));
                float selectedDotRadius = chooseSize * mSelectedDotRadius;
                mMetaView.setSelectedColorByTag(curColor, selectedDotRadius, "current");
                mMetaView.updateMinorBallPosition(mDotCenterX, mDotCenterYs[mDotCenterYs.length - 1],
                    "current_shadow");
            } else {
                // The selected ball fades out while the shadow grows on the first dot.
                selectedSize = 1 - Math.abs(positionOffset);
                chooseSize = 1 + (float) (positionOffset * (1.0f / mScaleFactor - 1));
                int curColor = ColorUtils.setAlphaComponent(mSelectedColour, (int) (selectedSize * 255));
                float selectedDotRadius = chooseSize * mSelectedDotRadius;
                mMetaView.setSelectedColorByTag(curColor, selectedDotRadius, "current");
                mMetaView.updateMinorBallPosition(mDotCenterX, mDotCenterYs[0],
                    "current_shadow");
            }
        } else {
            return;
        }
        float shadowSize = 1 - selectedSize;
        int shadowColor = ColorUtils.setAlphaComponent(mSelectedColour, (int) (shadowSize * 255));
        float shadowRadius = (1.0f / chooseSize) * mDotRadius;
        mMetaView.setSelectedColorByTag(shadowColor, shadowRadius, "current_shadow");
    }

    /**
     * Derives the radius and selected sizes from mDotDiameter and mScaleFactor, so the selected
     * size always follows diameter × factor here. The margins centre the selected dot in mHeight;
     * for example, height 24 and selected 9.6 give (24 − 9.6) / 2 = 7.2, truncated to 7 for each
     * margin. A non-positive mHeight uses the fixed margin resource instead.
     */
    private void initDotDiameter() {
        mDotRadius = mDotDiameter / 2;
        mSelectedDotDiameter = mDotDiameter * mScaleFactor;
        mSelectedDotRadius = mDotRadius * mScaleFactor;
        if (mHeight <= 0) {
            mTopMargin = getResources().getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_m);
            mBottomMargin = getResources().getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_m);
        } else {
            mTopMargin = (int) ((mHeight - mSelectedDotDiameter) / 2);
            mBottomMargin = (int) ((mHeight - mSelectedDotDiameter) / 2);
        }
    }

    /**
     * Loads the default sizes for the current orientation. An attribute diameter above 0 is kept;
     * otherwise the orientation's default applies.
     */
    private void initDotsParam() {
        Resources res = getResources();
        if (isScrollHorizontal()) {
            if (mDotDiameter <= 0) {
                mDotDiameter = res.getDimensionPixelOffset(R.dimen.hwdotspageindicator_default_dot_size);
            }
            mGap = res.getDimensionPixelOffset(R.dimen.hwdotspageindicator_default_gap);
            mSelectedDotDiameter = res.getDimensionPixelOffset(R.dimen.hwdotspageindicator_default_selected_dot_size);
            mHeight = res.getDimensionPixelOffset(R.dimen.hwdotspageindicator_total_height);
        } else {
            if (mDotDiameter <= 0) {
                mDotDiameter = res.getDimensionPixelOffset(R.dimen.hwdotspageindicator_vertical_dot_size);
            }
            mGap = res.getDimensionPixelOffset(R.dimen.hwdotspageindicator_vertical_gap);
            mSelectedDotDiameter = res.getDimensionPixelOffset(
                R.dimen.hwdotspageindicator_vertical_selected_dot_size);
            mHeight = res.getDimensionPixelOffset(R.dimen.hwdotspageindicator_vertical_total_height);
        }
        initDotDiameter();
    }

    /**
     * Prepares the text paint and centres the text box within the standard height. The font comes
     * from a family-name string resource.
     */
    private void initNumericParam() {
        Resources res = getResources();
        mFontSize = res.getDimensionPixelSize(R.dimen.magic_text_size_body2);
        mHeight = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_total_height);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(mFontSize);
        mTextPaint.setColor(mNumTextColour);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        Typeface typeface = Typeface.create(res.getString(R.string.magic_text_font_family_regular),
            Typeface.NORMAL);
        mTextPaint.setTypeface(typeface);
        mFontMetrics = mTextPaint.getFontMetrics();
        // Distance from the lowest to the highest extent of the font, used as the text box height.
        mFontHeight = mFontMetrics.bottom - mFontMetrics.top;
        if (mHeight <= 0) {
            mTopMargin = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_l);
            mBottomMargin = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_l);
        } else {
            mTopMargin = (int) ((mHeight - mFontHeight) / 2);
            mBottomMargin = (int) ((mHeight - mFontHeight) / 2);
        }
    }

    /**
     * True when the resolved layout direction is right-to-left.
     */
    private boolean isHwLayoutRtl() {
        boolean isRtl = false;
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            isRtl = true;
        }
        return isRtl;
    }

    /**
     * Treats the default locale as right-to-left when its language code contains any of the listed
     * codes; it checks by substring, not by equality, and also honours the layout direction.
     */
    private boolean isHwRtlLocale() {
        String lang = Locale.getDefault().getLanguage();
        boolean arEn = lang.contains("ar") || lang.contains("fa") || lang.contains("iw");
        boolean urEn = lang.contains("ug") || lang.contains("ur");
        return arEn || urEn || isHwLayoutRtl();
    }

    /**
     * Orientation 0 is horizontal; any other value is treated as vertical.
     */
    private boolean isScrollHorizontal() {
        return mScrollDirection == 0;
    }

    /**
     * Centres the text horizontally between the paddings and vertically in the margin box.
     * Example: no padding, margins of 10, font height 20 and a font bottom of 5 give a baseline of
     * 20 + 10 − 5 = 25, so the text's lowest point lands at 30.
     */
    private void calculateNumPosition() {
        int leftX = getPaddingLeft();
        mTextCenterX = leftX + (getWidth() - getPaddingRight() - leftX) / 2.0f;
        mTextBaseLineY =
            (getPaddingTop() + (mTopMargin + mFontHeight + mBottomMargin) / 2.0f + (mFontHeight / 2.0f)
                - mFontMetrics.bottom);
        setCurrentPageImmediate();
    }

    /**
     * Chooses the geometry pass for the current mode; in dot mode the fish-eye bend runs only
     * horizontally and only after fresh even spacing.
     */
    private void calculatePositions() {
        if (mOldDotsIndicator != null) {
            // don't draw dots or calculate
        } else {
            if (mIsShowAsDot) {
                if (isScrollHorizontal()) {
                    calculateDotHorizontalPositions();
                    calculateFishEyeEffect();
                } else {
                    calculateDotVerticalPositions();
                }
            } else {
                calculateNumPosition();
            }
        }
    }

    /**
     * Keeps the fusion child's direction in step with shouldRtlLayout after each of its layouts.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
            mMetaView.setShouldRTL(shouldRtlLayout());
        }
    };

    /**
     * Forces a full rebuild. It clears mHasAddViews so the next onLayout posts mLayoutRunnable
     * again, cancels any pending run so stale geometry is not used, and recomputes positions and
     * text before requesting layout. With zero pages it does nothing.
     */
    private void relayoutChildren() {
        if (mOldDotsIndicator != null) {
            mOldDotsIndicator.requestLayout();
            return;
        }
        if (mPageCount == 0) {
            return;
        }
        mHasAddViews = false;
        removeCallbacks(mLayoutRunnable);
        calculatePositions();
        setCurrentPageImmediate();
        requestLayout();
    }

    private boolean shouldDowngrade() {
        return false;
    }

    /**
     * RTL applies only if enabled and the locale or layout direction is right-to-left.
     */
    private boolean shouldRtlLayout() {
        return mIsRtlEnable && isHwRtlLocale();
    }

    /**
     * Wrap fading is limited to plain single dots: no double mode, icons, custom drawable or
     * fish-eye, and a spacing scale of exactly 1.
     */
    private boolean shouldShowCyle() {
        return mSupportCycle && mDotType != 1 && !mHasCustomDot && !mHasStartIcon && !mHasEndIcon
            && !mFishEyeEffectEnable && mScale == 1;
    }

    /**
     * The swap animation of crossed dots needs the effect enabled, no fish-eye and a spacing scale
     * of 1.
     */
    private boolean shouldUseMoveEffection() {
        return mEnableMoveEffection && !mFishEyeEffectEnable && mScale == 1;
    }

    /**
     * Posted rebuild of the fusion child. The old child's listener and balls are cleared and all
     * children are removed before a new child is added. combineData must follow addMetaView
     * because it writes into the new mMetaView, and the animation is recovered only once the balls
     * exist.
     */
    private Runnable mLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMetaView != null) {
                mMetaView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
                mMetaView.removeAllBall();
                removeAllViews();
            }
            addMetaView();
            combineData();
            recoverMinorBallAnimation();
        }
    };

    /**
     * Get the custom drawable.
     *
     * @return The custom drawable, or null if none is set.
     */
    public Drawable getCustomDrawable() {
        return this.mCustomDrawable;
    }

    public int getDotType() {
        return mDotType;
    }

    /**
     * Get Ball desired width.
     *
     * @return Ball desired width.
     */
    public int getRealWidth() {
        return (int) getBallDesiredWidth();
    }

    /**
     * init data To indicate and pass in parameters.
     *
     * @param context Resources and layout inflate.
     * @param attrs XmlPullParser.
     * @param defStyle Reference to a style resource.
     */
    protected void initData(Context context, AttributeSet attrs, int defStyle) {
        // Reads the styled attributes once. A forced vertical flag overrides the orientation
        // attribute.
        int orientation;
        TypedArray attributes =
            context.obtainStyledAttributes(attrs, R.styleable.HwDotsPageIndicator, defStyle, 0);
        orientation = attributes.getInt(R.styleable.HwDotsPageIndicator_hnOrientation, 0);
        if (mIsForcedVertical) {
            mScrollDirection = 1;
        } else {
            mScrollDirection = orientation;
        }

        mDotType = attributes.getInt(R.styleable.HwDotsPageIndicator_hnDotType, 0);
        mIsAutoPlay = attributes.getBoolean(R.styleable.HwDotsPageIndicator_hwIsAutoPlay, false);
        // The fallback path adds a wrap-content HwDotsIndicator centred in this view; in forced
        // vertical mode its margins are zeroed.
        if (shouldDowngrade()) {
            removeAllViews();
            setClipChildren(false);
            setClipToPadding(false);
            mOldDotsIndicator = new HwDotsIndicator(context, attrs, defStyle);
            mOldDotsIndicator.mIsForcedVertical = mIsForcedVertical;
            mOldDotsIndicator.initData(context, attrs, defStyle);
            if (mIsForcedVertical) {
                mOldDotsIndicator.mTopMargin = 0;
                mOldDotsIndicator.mBottomMargin = 0;
            }
            FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            addView(mOldDotsIndicator, layoutParams);
            mOldDotsIndicator.setVisibility(VISIBLE);
            HnLogger.info(TAG, "downgrade to mOldDotsIndicator Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        } else {
            // Colours, display mode and sizes are taken from attributes with theme resource
            // defaults.
            mUnselectedColour = attributes.getColor(R.styleable.HwDotsPageIndicator_hwUnselectedDotColor,
                ContextCompat.getColor(getContext(), R.color.magic_pageindicator_dot_normal));
            mSelectedColour = attributes.getColor(R.styleable.HwDotsPageIndicator_hwSelectedDotColor,
                ContextCompat.getColor(getContext(), R.color.magic_accent));
            mIsShowAsDot = attributes.getBoolean(R.styleable.HwDotsPageIndicator_hwIsShowAsDot, true);
            mNumTextColour = attributes.getColor(R.styleable.HwDotsPageIndicator_hwNumTextColor,
                ContextCompat.getColor(getContext(), R.color.magic_selector_text_secondary));
            mScaleFactor = attributes.getFloat(R.styleable.HwDotsPageIndicator_hwScaleFactor, 1.2f);
            // A factor below 1 would make the selected dot smaller than the unselected ones, which
            // the wrap-fade size math does not expect, so it throws.
            if (mScaleFactor < 1f) {
                throw new IllegalArgumentException("The scale factor must not be less than 1");
            }
            mHasStartIcon = attributes.getBoolean(R.styleable.HwDotsPageIndicator_hnHasStartAddIcon, false);
            mHasEndIcon = attributes.getBoolean(R.styleable.HwDotsPageIndicator_hnHasEndAddIcon, false);
            mCustomDrawable = attributes.getDrawable(R.styleable.HwDotsPageIndicator_hnCustomIcon);
            mDotDiameter = attributes.getDimensionPixelSize(R.styleable.HwDotsPageIndicator_hnDotDiameter, 0);
            // Any custom drawable marks slot 0 as custom, which shifts page indices by one
            // everywhere else.
            if (mCustomDrawable != null) {
                mHasCustomDot = true;
            }
            // The array is recycled before the init methods, which read only fields and resources.
            attributes.recycle();
            if (mIsShowAsDot) {
                initDotsParam();
            } else {
                initNumericParam();
            }
        }
    }

    /**
     * Requests layout so that a reattached view, whose mHasAddViews was cleared on detach, posts a
     * fresh rebuild.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestLayout();
    }

    /**
     * Cancels a pending rebuild and clears the flag so the next attach and layout rebuild the
     * child.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mLayoutRunnable);
        mHasAddViews = false;
    }

    /**
     * Dots are rendered by the fusion child, so this view itself only draws the numeric text, and
     * nothing at all when there are no pages.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageCount <= 0) {
            return;
        }
        if (mIsShowAsDot) {
            // don't draw dots
        } else {
            drawNumText(canvas);
        }
    }

    /**
     * Posts the rebuild at most once per relayout cycle: only in dot mode, only after a non-zero
     * measure, and only once centres exist. Posting defers adding children until after the current
     * layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mOldDotsIndicator != null) {
            // don't draw dots or calculate
            return;
        }
        // Clears the no-draw flag so onDraw runs for this FrameLayout, which the numeric mode
        // needs.
        setWillNotDraw(false);
        if (!mIsShowAsDot) {
            return;
        }
        // mHasAddViews stops every later layout from posting another rebuild; relayoutChildren and
        // detaching clear it.
        if (mHasAddViews) {
            return;
        }
        if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
            return;
        }
        boolean result;
        if (isScrollHorizontal()) {
            result = (mDotCenterXs == null);
        } else {
            result = (mDotCenterYs == null);
        }
        if (result) {
            return;
        }

        mHasAddViews = true;
        removeCallbacks(mLayoutRunnable);
        post(mLayoutRunnable);
    }

    /**
     * In dot mode the cross-axis size is the ball height unless the parent fixes it exactly:
     * height when horizontal, width when vertical. The text mode uses the font-based height.
     * Positions are then recomputed on every measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mOldDotsIndicator != null) {
            // don't draw dots or calculate
            return;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        if (mIsShowAsDot) {
            if (isScrollHorizontal()) {
                float desiredHeight = getRealDesiredHeight();
                getRealDesiredWidth();
                setMeasuredDimension(widthMeasureSpec,
                        modeHeight == MeasureSpec.EXACTLY ? height : (int) desiredHeight);
            } else {
                float desiredHeight = getRealDesiredHeight();
                getRealDesiredWidth();
                setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? width : (int) desiredHeight,
                        heightMeasureSpec);
            }
        } else {
            float desiredHeight = getNumberDesiredHeight();
            getBallDesiredWidth();
            setMeasuredDimension(width, (int) desiredHeight);
        }
        calculatePositions();
    }

    /**
     * OnPageScrolled callback function for viewPager.
     *
     * @param position Position index of the first page currently being displayed. Page position+1 will be visible if
     *            positionOffset is nonzero.
     * @param positionOffset Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value indicating the offset from position in pixels.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Moves the selected ball to position plus offset along the row. Example: a step of 18 at
        // position 1 with offset 0.25 places it at the first centre + 22.5. The crossed dot moves
        // too, and in double mode so does the ball one slot ahead. Wrap offsets in cycle mode are
        // handed to the fade handlers instead.
        int currentPosition = position;
        if (mMetaView == null) {
            return;
        }
        // Position −1 would fall on the custom slot after shifting, so it is ignored.
        if (mHasCustomDot && currentPosition == -1) {
            return;
        }

        // Slot 0 holds the custom drawable, so page 0 maps to dot 1.
        if (mHasCustomDot) {
            currentPosition += 1;
        }
        if (isScrollHorizontal()) {
            if (mDotCenterXs == null || mDotCenterXs.length <= 0) {
                return;
            }

            // Cycle mode takes over only while the combined position is outside the dot range.
            if (shouldShowCyle() && canInCycleMode(currentPosition, positionOffset)) {
                handleHorizontalCycle(currentPosition, positionOffset);
            } else {
                mMetaView.updateMinorBallPosition(mDotCenterXs[0]
                        + (mDotDiameter + (mGap * mScale)) * (currentPosition + positionOffset),
                    mDotCenterY, "current");
                handleBallHorizontalMove(currentPosition, positionOffset);
                if (mDotType == 1) {
                    mMetaView.updateMinorBallPosition(
                        mDotCenterXs[0] + (mDotDiameter + (mGap * mScale)) * (currentPosition + 1 + positionOffset),
                        mDotCenterY, "current_double");
                    handleBallHorizontalMove(currentPosition + 1, positionOffset);
                }
            }
        } else {
            if (mDotCenterYs == null || mDotCenterYs.length <= 0) {
                return;
            }
            if (shouldShowCyle() && canInCycleMode(currentPosition, positionOffset)) {
                handleVerticalCycle(currentPosition, positionOffset);
            } else {
                mMetaView.updateMinorBallPosition(mDotCenterX,
                    mDotCenterYs[0] + (mDotDiameter + (mGap * mScale)) * (currentPosition + positionOffset),
                    "current");
                handleBallVerticalMove(currentPosition, positionOffset);
                if (mDotType == 1) {
                    mMetaView.updateMinorBallPosition(mDotCenterX,
                        mDotCenterYs[0] + (mDotDiameter + (mGap * mScale)) * (currentPosition + 1 + positionOffset),
                        "current_double");
                    handleBallVerticalMove(currentPosition + 1, positionOffset);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setMeasuredDimension(w, h);
        calculatePositions();
    }

    /**
     * Forwards to the fusion child when there is one.
     */
    void recoverMinorBallAnimation() {
        if (mMetaView != null) {
            mMetaView.recoverMinorBallAnimation();
        }
    }

    /**
     * Sets the indicator whether there should be a plus symbol on both sides.
     *
     * @param hasIcon Indicate plus symbol is added when its value is true.
     */
    public void setAddIcon(boolean hasIcon) {
        setAddIcon(hasIcon, hasIcon);
    }

    /**
     * Sets the indicator whether there should be a plus symbol on the left and right side.
     *
     * @param hasStartIcon Indicate plus symbol is added to left side when its value is true.
     * @param hasEndIcon Indicate plus symbol is added to right side when its value is true.
     */
    public void setAddIcon(boolean hasStartIcon, boolean hasEndIcon) {
        // Unchanged flags return early to avoid a full rebuild.
        if (mHasStartIcon == hasStartIcon && mHasEndIcon == hasEndIcon) {
            return;
        }
        mHasStartIcon = hasStartIcon;
        mHasEndIcon = hasEndIcon;
        relayoutChildren();
    }

    /**
     * Refreshes the numeric text only; dot mode leaves mTextNum as it was.
     */
    protected void setCurrentPageImmediate() {
        if (!mIsShowAsDot) {
            if (shouldRtlLayout() == true) {
                mTextNum = new StringBuilder().append(mPageCount).append("/").append(mCurrentPage + 1).toString();
            } else {
                mTextNum = new StringBuilder().append(mCurrentPage + 1).append("/").append(mPageCount).toString();
            }
        }
    }

    /**
     * Sets the diameter of the dots.
     *
     * @param dotDiameter Indicate dot size.
     */
    public void setDotDiameter(float dotDiameter) {
        // Ignored while the current diameter is not positive; otherwise it recomputes the radius,
        // selected size and margins without calling relayoutChildren.
        if (mDotDiameter <= 0) {
            return;
        }
        mDotDiameter = dotDiameter;
        initDotDiameter();
    }

    /**
     * Scales the size of the dots.
     *
     * @param scale The scale applied to the dot sizes.
     */
    public void setDotScale(float scale) {
        // Multiplies all four stored sizes, so repeated calls compound: a scale of 0.5 twice
        // leaves a quarter. mScale and the gap are untouched.
        mDotRadius = mDotRadius * scale;
        mDotDiameter = mDotDiameter * scale;
        mSelectedDotRadius = mSelectedDotRadius * scale;
        mSelectedDotDiameter = mSelectedDotDiameter * scale;
    }

    /**
     * Set dot type of indicator: single dot or double dot.
     *
     * @param dotType Dot type: single dot or double dot.
     */
    public void setDotType(int dotType) {
        // Any change rebuilds the child, since the ball set and desired width depend on the type.
        mDotType = dotType;
        relayoutChildren();
    }

    /**
     * If there are other views move together with metaball
     * and it feels too abrupt, may need to turn this application off.
     *
     * @param enable Indicate move together is opened or closed.
     */
    public void setEnableMoveEffection(boolean enable) {
        // Read on each scroll callback, so it takes effect at once.
        mEnableMoveEffection = enable;
    }

    /**
     * The interface is used to select dot must implements it.
     *
     */
    public interface EyeEffectSelectListener {
    }

    /**
     * Set interface of eye effect for selecting dot.
     *
     * @param listener EyeEffectSelectListener of fish eye effect.
     */
    public void setEyeEffectSelectListener(EyeEffectSelectListener listener) {
    }

    /**
     * Set the current location of Touch to implement the function of fish eye effect.
     *
     * @param x The current location of Touch when detected by external TouchEventListener.
     */
    public void setFishEyeEffectTouchX(float x) {
        // Converts a window x into the row's own coordinates by subtracting the left edge of the
        // centred content. Example: a view at window x 100 that is 300 wide with a real width of
        // 100 has its row starting at 200, so a touch at 250 becomes 50.
        int[] hnLocation = new int[2];
        getLocationInWindow(hnLocation);
        mTouchX = x - (hnLocation[0] + getWidth() / 2 - getRealWidth() / 2);
        mFishEyeEffectEnable = true;
        relayoutChildren();
    }

    /**
     * The margin between dots.
     *
     * @param gap Indicate the gap between dots.
     *
     */
    public void setGap(int gap) {
        // Stored only; spacing changes at the next position pass.
        mGap = gap;
    }

    /**
     * Setting display type of indicator: there is two type profiling of indicator.
     * 1. display as dot
     * 2. display as numeric
     *
     * @param isShowAsDot Indicate indicator is dot or numeric.
     */
    public void setIsShowAsDot(boolean isShowAsDot) {
        // Initialises whichever mode's parameters are still missing. The text paint is created
        // even when switching to dots, if it is absent.
        if (mIsShowAsDot == isShowAsDot) {
            return;
        }
        mIsShowAsDot = isShowAsDot;
        if (isShowAsDot && mSelectedDotDiameter <= 0) {
            initDotsParam();
        }
        if (mTextPaint == null) {
            initNumericParam();
        }
        relayoutChildren();
    }

    /**
     * Setting text colour of indicator.
     *
     * @param color Indicate color of indicator.
     */
    public void setNumTextColor(int color) {
        // Ignored in dot mode and when the colour is unchanged; otherwise only the paint changes
        // and the view is redrawn.
        if (mIsShowAsDot) {
            return;
        }
        if (mNumTextColour == color) {
            return;
        }
        mNumTextColour = color;
        if (mTextPaint != null) {
            mTextPaint.setColor(color);
        }
        invalidate();
    }

    /**
     * Setting the page count of ViewPager.
     *
     * @param count Total count of ViewPager.
     */
    public void setPageCount(int count) {
        // Only a change is applied. Counts of 1 or less remove the fusion child, so a single page
        // shows no dots, while larger counts trigger a full rebuild.
        if (mOldDotsIndicator != null) {
            mOldDotsIndicator.setPageCount(count);
            return;
        }
        if (count != mPageCount && mPageCount >= 0) {
            mPageCount = count;
            if (mPageCount <= 1) {
                mHasAddViews = false;
                if (mMetaView != null) {
                    mMetaView.removeAllBall();
                    removeView(mMetaView);
                }
            } else {
                relayoutChildren();
            }
        }
    }

    /**
     * Set whether the indicator follows the RTL layout.
     *
     * @param rtlEnable rtl layout.
     */
    public void setRtlEnable(boolean rtlEnable) {
        if (mOldDotsIndicator != null) {
            mOldDotsIndicator.setRtlEnable(rtlEnable);
            return;
        }
        // A change rebuilds so both the fusion child's direction and the text order update.
        if (mIsRtlEnable == rtlEnable) {
            return;
        }
        mIsRtlEnable = rtlEnable;
        relayoutChildren();
    }

    /**
     * Set dot color of selected indicator page.
     *
     * @param color Indicate selected dot color.
     */
    public void setSelectedColor(int color) {
        if (mOldDotsIndicator != null) {
            mOldDotsIndicator.mSelectedColour = color;
            mOldDotsIndicator.mSelectedPaint.setColor(color);
            mOldDotsIndicator.mPreviousSelectedPaint.setColor(color);
            mOldDotsIndicator.invalidate();
            return;
        }
        // The new colour is applied by rebuilding the balls.
        if (mSelectedColour == color) {
            return;
        }
        mSelectedColour = color;
        relayoutChildren();
    }

    /**
     * Set the selected dot at the current index; position is the item position of the selection (start with 0).
     *
     * @param position Starting with 0.
     */
    public void setSelectedPage(int position) {
        // Positions at or past the count wrap by modulo. For example, 7 with 5 pages becomes 2,
        // and becomes 3 with a custom drawable in slot 0. The selected ball then moves straight to
        // that slot with no easing.
        int currentPosition = position;
        if (mOldDotsIndicator != null) {
            mOldDotsIndicator.setSelectedPage(currentPosition);
            return;
        }
        if (mPageCount == 0) {
            return;
        }
        if (currentPosition >= mPageCount) {
            currentPosition = currentPosition % mPageCount;
        }
        mCurrentPage = mHasCustomDot ? currentPosition + 1 : currentPosition;
        setCurrentPageImmediate();
        if (mIsShowAsDot && mMetaView != null) {
            if (isScrollHorizontal()) {
                if (mDotCenterXs != null && mDotCenterXs.length > 0) {
                    mMetaView.updateMinorBallPosition(mDotCenterXs[0] + (mDotDiameter + (mGap * mScale)) * mCurrentPage,
                        mDotCenterY, "current");
                    if (mDotType == 1) {
                        mMetaView.updateMinorBallPosition(
                            mDotCenterXs[0] + (mDotDiameter + (mGap * mScale)) * (mCurrentPage + 1), mDotCenterY,
                            "current_double");
                    }
                }
            } else {
                if (mDotCenterYs != null && mDotCenterYs.length > 0) {
                    mMetaView.updateMinorBallPosition(mDotCenterX,
                        mDotCenterYs[0] + (mDotDiameter + (mGap * mScale)) * mCurrentPage,
                        "current");
                    if (mDotType == 1) {
                        mMetaView.updateMinorBallPosition(mDotCenterX,
                            mDotCenterYs[0] + (mDotDiameter + (mGap * mScale)) * (mCurrentPage + 1),
                            "current_double");
                    }
                }
            }
            // In cycle mode, restores full selected colour and a hidden shadow after any partial
            // wrap fade.
            if (shouldShowCyle()) {
                mMetaView.setSelectedColorByTag(mSelectedColour, mSelectedDotRadius, "current");
                mMetaView.setSelectedColorByTag(Color.TRANSPARENT, mSelectedDotRadius,
                    "current_shadow");
            }
        }
        invalidate();
    }

    /**
     * Sets support cycle for the indicator, viewpager can scroll cyclically with this switch.
     *
     * @param supportCycle Indicate cycle scrolling is supported when its value is true.
     */
    protected void setSupportCycle(boolean supportCycle) {
        // Read by shouldShowCyle at each rebuild and each scroll; it does not trigger a rebuild by
        // itself.
        mSupportCycle = supportCycle;
    }

    /**
     * Set dot color of unselected indicator pages.
     *
     * @param color Indicate dot color of indicator's view.
     *
     */
    public void setUnselectedColor(int color) {
        if (mOldDotsIndicator != null) {
            mOldDotsIndicator.mUnselectedColour = color;
            mOldDotsIndicator.mUnselectedPaint.setColor(color);
            mOldDotsIndicator.invalidate();
            return;
        }
        if (mUnselectedColour == color) {
            return;
        }
        // The new colour is applied by rebuilding, which also re-tints the plus icons.
        mUnselectedColour = color;
        relayoutChildren();
    }

    /**
     * Set custom Icon whether preferred height.
     *
     * @param hasCustomIconHeight if true when custom drawable is addIcon
     *                            or onlyIcon user decide drawableHeight, the default is true.
     */
    public void setUseCustomIconHeight(boolean hasCustomIconHeight) {
        // Read only by combineData, so it applies at the next rebuild.
        mHasCustomIconHeight = hasCustomIconHeight;
    }

    /**
     * Acts only on the fallback indicator.
     */
    protected void startDotsAnimation() {
        if (mOldDotsIndicator != null) {
            mOldDotsIndicator.startDotsAnimation();
        }
    }
}
