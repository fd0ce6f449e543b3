/*
 * Draws a popup bubble, a rounded body plus an arrow, that points at an anchor view or an explicit
 * point, and works out its direction, size, arrow position and on-screen offset.
 * updateBubbleLayout drives one pass. It reads decoration-region data by reflection, then
 * updateAndMeasureBubble refreshes screen size, rotation, anchor centre and safe insets, picks a
 * direction and measures. updateBubbleShowParams then takes the measured size, balances the
 * buttons and fills mBubbleOffsetX/Y, the pivot and mBubblePath. These steps share mutable fields
 * such as mCurScreenSize, mCurSafeSpace, mAnchorViewMidX/Y and mArrowCurDirection, so their order
 * matters. onDraw paints the shadow and the path, while value animators scale and fade the bubble
 * on show and dismiss.
 */
package com.hihonor.uikit.hnbubble.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.dynamicanimation.interpolator.SpringInterpolator;
import com.hihonor.hnanimscene.AnimScene;
import com.hihonor.hnanimscene.ParameterInvalidException;
import com.hihonor.uikit.hnbubble.R;
import com.hihonor.uikit.hncurvatureround.widget.HnCurvatureRoundUtils;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwcolumnsystem.widget.HwDisplaySizeUtil;
import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

/**
 * Abstract base. The offsets it computes (mBubbleOffsetX, mBubbleOffsetY, mBubblePopOffsetX) are
 * protected results, and nothing in this class moves the view with them. mLayoutId must be set
 * before inflateBubbleLayout does anything.
 */
public abstract class HnBubbleFrameLayout extends FrameLayout implements HnBubbleStyle {
    private static final int COLUMN_COUNT_EIGHT = 8;

    /**
     * Width-to-height ratio above which getColumnSuggestWidth returns a fixed three-column width
     * instead of the column system's suggestion. That rule also needs eight total columns and
     * pattern type 768.
     */
    private static final float RATIO = 1.33F;

    private static final String TAG = "HnBubbleFrameLayout";

    /**
     * Layout resources indexed by the low nibble of mLayoutId in inflateBubbleLayout; with four
     * entries, that index must be 0 to 3.
     */
    private static final int[] LAYOUTS = {R.layout.uikit_hnbubble_text, R.layout.uikit_hnbubble_title_text_close,
        R.layout.uikit_hnbubble_text_button, R.layout.uikit_hnbubble_text_close};

    /**
     * Shadow presets indexed by level 0 to 3. Each row holds a Y offset in dp, a blur elevation in
     * dp and a colour resource. Row 2 supplies the XML defaults in initAttr, and setShadowLevel
     * rejects levels outside the row count.
     */
    private static final int[][] BLUR_CONFIG = {{0, 0, R.color.uikit_hnbubble_shadow_blur},
        {2, 8, R.color.uikit_hnbubble_shadow_blur}, {4, 16, R.color.uikit_hnbubble_shadow_blur},
        {8, 24, R.color.uikit_hnbubble_shadow_blur}};

    /**
     * Same row layout as BLUR_CONFIG. setShadowParams picks it only when mShadowBaseType is 1;
     * every other base type uses BLUR_CONFIG.
     */
    private static final int[][] SOLID_CONFIG = {{0, 0, R.color.uikit_hnbubble_shadow_solid},
        {2, 8, R.color.uikit_hnbubble_shadow_solid}, {4, 16, R.color.uikit_hnbubble_shadow_solid},
        {8, 24, R.color.uikit_hnbubble_shadow_solid}};

    /**
     * Static because it runs inside the super(...) argument, before any instance field exists. It
     * applies the bubble theme so the view's own getResources and styled attributes resolve
     * against it, while mContext keeps the unwrapped caller context.
     */
    private static Context wrapContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HnBubble);
    }

    /**
     * Measured bubble height, copied together with mWidth from the measured size in
     * updateBubbleShowParams. Every offset, pivot and arrow-position formula reads these, so they
     * are stale until that step has run.
     */
    protected int mHeight = 0;

    protected int mWidth;

    /**
     * When false, show and dismiss call end() on the animators, jumping straight to the final
     * scale and alpha instead of playing them.
     */
    protected boolean mIsShowAnim;

    /**
     * Packed layout selector decoded in inflateBubbleLayout; -1 means no layout was chosen, and
     * inflation is skipped.
     */
    protected int mLayoutId;

    /**
     * Anchor bounds in window coordinates, refreshed by updateScreenParams. The placement methods
     * use this, while measureBubble uses mAnchorRectOnScreen.
     */
    protected RectF mAnchorRectF;

    protected View mAnchorView;

    protected FrameLayout mDecorView;

    protected int mAnimShowDuration;

    protected int mShadowElevation;

    protected int mShadowOffsetX;

    protected int mShadowOffsetY;

    /**
     * User overrides for orientation and layout direction. Each value counts only when its
     * matching mWhetherUserSet flag is true; otherwise updateScreenParams detects it.
     */
    protected boolean mIsPortraitFromUser;

    protected boolean mIsRtlLayoutFromUser;

    protected boolean mWhetherUserSetPortrait;

    protected boolean mWhetherUserSetRtl;

    /**
     * Direction requested by the user or by XML. AUTO lets autoAdjustDirection choose, and
     * START/END are resolved against RTL in changeArrowDirection.
     */
    private HnBubbleStyle.ArrowDirection mArrowDirectionFromUser;

    /**
     * User arrow offset along the arrow's edge, in pixels. The XML default of Integer.MAX_VALUE
     * exceeds any available offset, so updateBubbleAndArrowParams falls back to automatic
     * positioning.
     */
    private int mArrowOffsetFromUser;

    /**
     * Fraction of the available arrow offset. When non-zero it overwrites mArrowOffsetFromUser on
     * every pass, e.g. 0.5 with 152 px available gives 76.
     */
    private float mArrowOffsetRatio;

    /**
     * Arrow outline only. The draw*Arrow methods rebuild it from scratch, and it is then merged
     * into mBubblePath.
     */
    private Path mArrowPath;

    private int mBubbleColor;

    /**
     * Full outline painted in onDraw and used as the view outline. Each rebuild makes a new
     * rounded-rectangle path with the arrow appended, so a reference returned earlier by
     * getBubblePath does not see later rebuilds.
     */
    private Path mBubblePath;

    private int mBubbleRadius;

    private HwImageView mCancelButton;

    private int mClickEffectColor;

    /**
     * Bezier control offsets for the LEFT/RIGHT arrow, loaded from dimensions in
     * initArrowPathParam. The Vertical family serves the TOP/BOTTOM arrow, and the Tar fields hold
     * the curve end points.
     */
    private int mCtrlOffsetHorizontalX1;

    private int mCtrlOffsetHorizontalX2;

    private int mCtrlOffsetHorizontalX3;

    private int mCtrlOffsetHorizontalY1;

    private int mCtrlOffsetHorizontalY2;

    private int mCtrlOffsetHorizontalY3;

    private int mCtrlOffsetVerticalX1;

    private int mCtrlOffsetVerticalX2;

    private int mCtrlOffsetVerticalX3;

    private int mCtrlOffsetVerticalY1;

    private int mCtrlOffsetVerticalY2;

    private int mCtrlOffsetVerticalY3;

    /**
     * Display density captured once at construction and handed to the column system in
     * getColumnSuggestWidth.
     */
    private float mDensity;

    private int mGutter;

    private HwButton mFirstButton;

    private LinearLayout mHnButtonContainer;

    /**
     * Pixels added on each side of the cancel button's hit rectangle through
     * expandViewTouchDelegate.
     */
    private int mHotRectPlus;

    /**
     * Resolved layout direction for the current pass, taken from the user override or from the
     * decor view or this view. RTL mirrors the horizontal offsets.
     */
    private boolean mIsLayoutRtl;

    private boolean mIsPortrait;

    /**
     * True for TOP and BOTTOM arrows. It is set only in setArrowDirectionInternal and chooses
     * between width and height formulas and between the two arrow widths.
     */
    private boolean mIsTopOrBottom;

    private HwImageView mImageView;

    /**
     * When true, the column system is fed mConfiguredWidth/Height/Density instead of the live
     * configuration.
     */
    private boolean mIsColumnConfigured;

    /**
     * When true, onMeasure clamps its specs to the column width and the available height.
     */
    private boolean mIsColumnEnabled;

    /**
     * When false, RTL neither flips user arrow offsets nor maps START/END to the mirrored side.
     */
    protected boolean mIsSupportRtl;

    /**
     * Body rectangle inside the view, excluding the arrow strip. initBubbleRectData sets it from
     * mWidth/mHeight and the current direction, and every path builder reads it.
     */
    private int mLeft;

    private HwTextView mMessageView;

    private float mWidthHeightRatio;

    private Paint mPaint;

    private int mRight;

    private HwButton mSecondButton;

    private int mSingleColumnWidth;

    private int mTarOffsetHorizontalX1;

    private int mTarOffsetHorizontalX2;

    private int mTarOffsetHorizontalX3;

    private int mTarOffsetHorizontalX4;

    private int mTarOffsetHorizontalX5;

    private int mTarOffsetHorizontalY1;

    private int mTarOffsetHorizontalY2;

    private int mTarOffsetHorizontalY3;

    private int mTarOffsetHorizontalY4;

    private int mTarOffsetHorizontalY5;

    private int mTarOffsetVerticalX1;

    private int mTarOffsetVerticalX2;

    private int mTarOffsetVerticalX3;

    private int mTarOffsetVerticalX4;

    private int mTarOffsetVerticalX5;

    private int mTarOffsetVerticalY1;

    private int mTarOffsetVerticalY2;

    private int mTarOffsetVerticalY3;

    private int mTarOffsetVerticalY4;

    private int mTarOffsetVerticalY5;

    private int mTotalColumn;

    private HwTextView mTitleView;

    private int mTop;

    /**
     * The caller's context, not the themed wrapper given to super. It is used for window services,
     * reflection and the rounding helper.
     */
    private Context mContext;

    /**
     * Anchor bounds in screen coordinates, used by measureBubble to size the room on the arrow
     * side.
     */
    protected RectF mAnchorRectOnScreen;

    /**
     * Exit-animation duration, taken from the animation scene's long duration.
     */
    protected int mAnimDuration;

    /**
     * Multiplier applied to the bubble paint alpha while blur status is on (see setBubbleAlpha).
     */
    private float mBackgroundAlpha;

    private int mBlurGrade;

    private boolean mBlurStatus;

    private PorterDuff.Mode mBlendMode;

    private int mBottom;

    /**
     * Final horizontal offset of the bubble. It equals mBubblePopOffsetX in LTR and is measured
     * from the right screen edge in RTL.
     */
    protected int mBubbleOffsetX;

    /**
     * Final vertical offset of the bubble's top edge.
     */
    protected int mBubbleOffsetY;

    private int mConfiguredWidth;

    /**
     * True after setAnchorLocation and false after setAnchorView; when true, mAnchorLocationX/Y
     * are used instead of the anchor rectangle.
     */
    private boolean mIsUseAnchorLocation;

    /**
     * Per-pass skew-arrow flags. autoAdjustDirection or judgeIsSkewArrowAndDirection sets them,
     * updateBubbleAndArrowParams consumes them, and resetBubbleParams clears them.
     */
    private boolean mIsUseSkewArrow;

    /**
     * Reflected LayoutParams extension built from the activity window attributes in initReflectEx;
     * the decoration-region queries go through it.
     */
    private Object mLayoutParamsEx;

    private ValueAnimator mAlphaEnterValueAnimator;

    private Interpolator mAlphaExitInterpolator;

    private ValueAnimator mAlphaExitValueAnimator;

    /**
     * Anchor centre in window coordinates, or the explicit anchor point. It is the origin of every
     * placement and direction decision.
     */
    private int mAnchorViewMidX;

    private int mAnchorViewMidY;

    private AnimScene mAnimScene;

    /**
     * Direction actually used for drawing and placement; BOTTOM until something changes it.
     */
    private HnBubbleStyle.ArrowDirection mArrowCurDirection;

    /**
     * Depth of the arrow strip, reserved as padding on the arrow side.
     */
    private int mArrowHeight;

    /**
     * Minimum distance kept between the arrow and the rounded corner; it is part of
     * getArrowAvailableOffset.
     */
    private int mArrowLimitOffset;

    /**
     * Current arrow offset from the centre of its edge. Positive values move it toward larger x or
     * y, and the value is saved and restored with instance state.
     */
    private int mArrowOffset;

    /**
     * Gap between the anchor and the arrow tip.
     */
    private int mArrowPointSpace;

    private int mArrowWidth;

    private WindowManager.LayoutParams mAttributes;

    /**
     * Optional minimum-size overrides read in onMeasure; -1 means use the dimension defaults.
     */
    private int mBubbleMinHeight;

    private int mBubbleMinWidth;

    private Paint mShadowPaint;

    /**
     * User nudges added to the final offsets in the straight-arrow placement methods.
     */
    private int mBubbleOffsetFromUserX;

    private int mBubbleOffsetFromUserY;

    /**
     * Margin kept between the bubble and the screen or safe-area edge.
     */
    private int mBubbleEdgeSpace;

    /**
     * Room on the arrow's side, computed in measureBubble. A value of zero or less disables this
     * limit in getLayoutMaxWidth/Height.
     */
    private int mAvailableHeight;

    private int mAvailableWidth;

    /**
     * Left edge of the bubble in LTR screen terms. It is kept separate from mBubbleOffsetX so it
     * stays unmirrored in RTL.
     */
    protected int mBubblePopOffsetX;

    private float mConfiguredDensity;

    private int mConfiguredHeight;

    /**
     * Safe insets for the current rotation as [left, top, right, bottom], rebuilt by
     * updateCurSafeSpace.
     */
    private int[] mCurSafeSpace;

    /**
     * Usable area as [width, height], rebuilt by updateCurScreenSize; all edge checks compare
     * against it.
     */
    private int[] mCurScreenSize;

    /**
     * The activity window's cutout mode, recorded as a side effect of getDisplayHeight.
     */
    private int mCutoutMode;

    /**
     * Reflected decoration results. Each getter checks the runtime type and falls back to -1 or an
     * empty Rect.
     */
    private Object mDecoMode;

    private Object mDecoRegion;

    private HwColumnSystem mColumnSystem;

    private int mHorizontalArrowLimitOffset;

    private int mHorizontalArrowWidth;

    /**
     * Makes isPortrait compare width with height instead of reading the rotation.
     */
    private boolean mIsActivityEmbedded;

    /**
     * When true, updateCurScreenSize uses the raw window size instead of ordering it by
     * orientation.
     */
    private boolean mIsActivityRebuild;

    /**
     * Applies rotated display safe insets as long as no parent size is set.
     */
    private boolean mIsApplySafeInsets;

    private boolean mIsArrowInCenter;

    private boolean mIsCustomizeMaskColor;

    private boolean mIsLeftSkewArrow;

    /**
     * Sticky flags set when the bubble must keep clear of the decoration band below or above.
     * adjustBubbleAndArrowPosition clears them once the anchor itself lies in that band.
     */
    private boolean mIsNeedAutoAdjustArrowBottomOffset;

    private boolean mIsNeedAutoAdjustArrowTopOffset;

    protected boolean mIsShadowEnabled;

    private boolean mIsUserSetSafeInsets;

    /**
     * Result of the reflected fold-device query. It is false when the query fails, which makes
     * isNeedAvoidDeco false.
     */
    private boolean mIsVerticalInwardFoldDevice;

    private Object mDecoRegionEx;

    private Object mDecoSafeInset;

    private Object mHwFoldScreenManagerEx;

    /**
     * Explicit anchor point; -1 until setAnchorLocation supplies one.
     */
    private int mAnchorLocationX;

    private int mAnchorLocationY;

    private int mLongAnimDuration;

    private int mMaxWidthFromUser;

    private int mMinHeight;

    private int mMinWidthHorizontal;

    private int mMinWidthVertical;

    /**
     * Shift applied to the bubble to keep it inside the screen, on the axis along the arrow's
     * edge. The arrow moves the opposite way so it still points at the anchor, and
     * resetBubbleParams zeroes the shift.
     */
    private int mOffsetChangeValueX;

    private int mOffsetChangeValueY;

    private Path mOutlineShadowPath;

    /**
     * Size of a containing area. When either value is set it replaces the screen size, and the
     * safe insets become zero.
     */
    private int mParentHeight;

    private int mParentWidth;

    /**
     * Decoded from mLayoutId in inflateBubbleLayout. Pattern type selects image centring (512),
     * button margins (256/512) and the wide-screen width rule (768).
     */
    private int mPatternIndex;

    private int mPatternType;

    private Rect mSafeRect;

    private Rect mSafeRectFromUser;

    /**
     * Display safe insets in natural orientation, [left, top, right, bottom]. They are captured at
     * construction and partly refreshed from window insets on decoration-avoiding devices.
     */
    private int[] mSafeSpace;

    private ValueAnimator mScaleEnterValueAnimator;

    private Interpolator mScaleExitInterpolator;

    private ValueAnimator mScaleExitValueAnimator;

    private int mScreenHeight;

    private int mScreenRotate;

    private int mScreenWidth;

    private int mShadowBaseType;

    private int mShadowColor;

    private int mShadowLevel;

    /**
     * Alpha byte of the shadow colour; setBubbleAlpha scales it by the animated alpha.
     */
    private int mShadowMaxAlpha;

    private int mShadowPaintStartColor;

    /**
     * Distance from the screen sides that bounds the skew-arrow band during direction selection.
     */
    private int mSkewArrowLimitOffset;

    private int mSkewCtrlOffsetVerticalX1;

    private int mSkewCtrlOffsetVerticalX2;

    private int mSkewCtrlOffsetVerticalX3;

    private int mSkewCtrlOffsetVerticalY1;

    private int mSkewCtrlOffsetVerticalY2;

    private int mSkewCtrlOffsetVerticalY3;

    private int mSkewTarOffsetVerticalX1;

    private int mSkewTarOffsetVerticalX2;

    private int mSkewTarOffsetVerticalX3;

    private int mSkewTarOffsetVerticalX4;

    private int mSkewTarOffsetVerticalX5;

    private int mSkewTarOffsetVerticalY1;

    private int mSkewTarOffsetVerticalY2;

    private int mSkewTarOffsetVerticalY3;

    private int mSkewTarOffsetVerticalY4;

    private int mSkewTarOffsetVerticalY5;

    /**
     * Decoded style bits kept in place (0, 16 or 32 select colours); style 32 also caps the bubble
     * alpha at 229.
     */
    private int mStyleType;

    private int mThresholdHeight;

    private int mVerticalArrowWidth;

    private int mWidthFromUser;

    /**
     * Spring used by both enter animators; its computed duration becomes mAnimShowDuration.
     */
    private SpringInterpolator mSpringInterpolator;

    /**
     * Start and end values read from the animation scene. Enter animates from→to, and exit
     * animates to→from.
     */
    private float mFromAlpha;

    private float mFromScale;

    private float mToAlpha;

    private float mToScale;

    /**
     * Spacers that adjustPatternLayout shows to centre the text vertically against the image.
     */
    private View mButtonCompensateView;

    private View mCenterCompensateView;

    private LinearLayout mButtonTextContainer;

    /**
     * Order matters here. initAttr must run before the paints are set up because it supplies
     * mBubbleColor and the shadow values, and the inset, animation and reflection setup follow
     * once those fields exist.
     */
    public HnBubbleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr);
        mIsShowAnim = true;
        mLayoutId = -1;
        mAnchorRectOnScreen = new RectF();
        mIsCustomizeMaskColor = false;
        // Initial direction, followed by the -1 "unset" sentinels that later code tests for.
        mArrowCurDirection = HnBubbleStyle.ArrowDirection.BOTTOM;
        mCutoutMode = 0;
        mBubbleMinWidth = -1;
        mBubbleMinHeight = -1;
        mParentWidth = -1;
        mParentHeight = -1;
        mMaxWidthFromUser = -1;
        mWidthFromUser = -1;
        mAnchorLocationX = -1;
        mAnchorLocationY = -1;
        mAvailableWidth = -1;
        mAvailableHeight = -1;
        mBubbleOffsetFromUserX = 0;
        mBubbleOffsetFromUserY = 0;
        mIsActivityRebuild = false;
        mIsUseSkewArrow = false;
        mIsLeftSkewArrow = false;
        mIsApplySafeInsets = true;
        mIsUserSetSafeInsets = false;
        mBlendMode = PorterDuff.Mode.SRC_OVER;
        mShadowPaint = new Paint(1);
        mBlurGrade = -1;
        mBackgroundAlpha = 0.0F;
        mIsNeedAutoAdjustArrowTopOffset = false;
        mIsNeedAutoAdjustArrowBottomOffset = false;
        mIsVerticalInwardFoldDevice = false;
        mContext = context;
        mDensity = getResources().getDisplayMetrics().density;
        mPaint = new Paint(5);
        mArrowPath = new Path();
        mBubblePath = new Path();
        mOutlineShadowPath = new Path();
        mColumnSystem = new HwColumnSystem(context);
        mColumnSystem.setColumnType(16);
        mIsColumnConfigured = false;
        // Loads the live configuration at once so column queries are valid before the first
        // measure.
        mColumnSystem.updateConfigation(context);

        // A FrameLayout skips onDraw by default; turning that off is what lets the bubble path be
        // painted.
        setWillNotDraw(false);
        initAttr(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBubbleColor);
        // The shadow paint's own colour is fully transparent; its look comes from the shadow layer
        // set next, using the XML-derived elevation and offsets.
        mShadowPaint.setColor(0);
        mShadowPaint.setShadowLayer(mShadowElevation, mShadowOffsetX, mShadowOffsetY, mShadowPaintStartColor);

        initWidgetSafeInsets();
        initBubbleAnim();
        initReflectEx();
    }

    /**
     * Used when no in-range user offset applies. It computes the room left on each side if the
     * bubble were centred on the anchor. When one side is negative, it shifts the bubble inward
     * and moves the arrow the other way, limited by getArrowAvailableOffset. Example: mid 100,
     * width 400, safe 0, edge 24 gives uiLeft -124. With 152 available, the arrow offset is -124
     * and the bubble shifts right 124, so the arrow still hits x 100. With only 100 available, the
     * arrow stops at -100.
     */
    private void adjustBubbleAndArrowPosition() {
        int uiLeft = 0;
        int offset = 0;
        int arrowAvailableOffset = getArrowAvailableOffset();
        int uiRight;
        if (mIsTopOrBottom) {
            // Room to the left and to the right of a bubble centred on the anchor, after the safe
            // inset and the edge margin.
            uiLeft = mAnchorViewMidX - (mWidth / 2) - mCurSafeSpace[0] - mBubbleEdgeSpace;
            uiRight = mCurScreenSize[0] - mAnchorViewMidX - (mWidth / 2) - mCurSafeSpace[2] - mBubbleEdgeSpace;
            // With the anchor in the decoration band, the band's width is also taken from the
            // start-side or end-side room.
            if (isNeedAutoAdjustArrowLeftOffset()) {
                uiLeft = mAnchorViewMidX
                        - (getDecoRegion().right - getDecoRegion().left)
                        - (mWidth / 2)
                        - mCurSafeSpace[0]
                        - mBubbleEdgeSpace;
            } else if (isNeedAutoAdjustArrowRightOffset()) {
                uiRight = mCurScreenSize[0]
                        - mAnchorViewMidX
                        - (mWidth / 2)
                        - mCurSafeSpace[2]
                        - mBubbleEdgeSpace
                        - (getDecoRegion().right - getDecoRegion().left);
            }
            // Only one side is corrected; if both sides overflow, the start side wins.
            if (uiLeft < 0) {
                if (uiLeft + arrowAvailableOffset >= 0) {
                    offset = uiLeft;
                } else {
                    offset = -arrowAvailableOffset;
                }
                mOffsetChangeValueX = -uiLeft;
            } else if (uiRight < 0) {
                if (uiRight + arrowAvailableOffset >= 0) {
                    offset = -uiRight;
                } else {
                    offset = arrowAvailableOffset;
                }
                mOffsetChangeValueX = uiRight;
            } else {
                mOffsetChangeValueX = 0;
            }
            setArrowOffsetInternal(offset);
        } else {
            // Same logic on the Y axis for LEFT/RIGHT arrows, where uiLeft and uiRight mean the
            // room above and below.
            uiLeft = mAnchorViewMidY - (mHeight / 2) - mCurSafeSpace[1] - mBubbleEdgeSpace;
            uiRight = mCurScreenSize[1] - mAnchorViewMidY - (mHeight / 2) - mCurSafeSpace[3] - mBubbleEdgeSpace;
            // The bottom check also latches its flag. Once latched, the decoration height stays
            // subtracted on later passes until the clearing test below succeeds.
            if (isNeedAutoAdjustArrowBottomOffset(
                            mHorizontalArrowLimitOffset + mCurSafeSpace[0],
                            mCurScreenSize[0] - mHorizontalArrowLimitOffset - mCurSafeSpace[2])
                    || mIsNeedAutoAdjustArrowBottomOffset) {
                uiRight = mCurScreenSize[1] - mAnchorViewMidY - (mHeight / 2) - mCurSafeSpace[3] - mBubbleEdgeSpace
                        - getDecoHeight();
                // The latch clears once the anchor centre sits inside the bottom band and on the
                // inner side of either horizontal limit. The decoration height was still
                // subtracted for this pass.
                if (mAnchorViewMidY > mScreenHeight - getDecoHeight() && mAnchorViewMidX >= mHorizontalArrowLimitOffset + mCurSafeSpace[0]) {
                    mIsNeedAutoAdjustArrowBottomOffset = false;
                }
                if (mAnchorViewMidY > mScreenHeight - getDecoHeight()
                        && mAnchorViewMidX <= mCurScreenSize[0] - mHorizontalArrowLimitOffset - mCurSafeSpace[2]) {
                    mIsNeedAutoAdjustArrowBottomOffset = false;
                }
            }
            // Top-band mirror of the bottom check above.
            if (isNeedAutoAdjustArrowTopOffset(
                            mHorizontalArrowLimitOffset + mCurSafeSpace[0],
                            mCurScreenSize[0] - mHorizontalArrowLimitOffset - mCurSafeSpace[2])
                    || mIsNeedAutoAdjustArrowTopOffset) {
                uiLeft = mAnchorViewMidY - (mHeight / 2) - mCurSafeSpace[1] - mBubbleEdgeSpace - getDecoHeight();
                // Cleared when the arrow tip would land inside the top band.
                if (mAnchorRectF.top - mArrowPointSpace < getDecoHeight() && mAnchorViewMidX >= mHorizontalArrowLimitOffset + mCurSafeSpace[0]) {
                    mIsNeedAutoAdjustArrowTopOffset = false;
                }
                if (mAnchorRectF.top - mArrowPointSpace < getDecoHeight()
                        && mAnchorViewMidX <= mCurScreenSize[0] - mHorizontalArrowLimitOffset - mCurSafeSpace[2]) {
                    mIsNeedAutoAdjustArrowTopOffset = false;
                }
            }
            if (uiLeft < 0) {
                if (uiLeft + arrowAvailableOffset >= 0) {
                    offset = uiLeft;
                } else {
                    offset = -arrowAvailableOffset;
                }
                mOffsetChangeValueY = -uiLeft;
            } else if (uiRight < 0) {
                if (uiRight + arrowAvailableOffset >= 0) {
                    offset = -uiRight;
                } else {
                    offset = arrowAvailableOffset;
                }
                mOffsetChangeValueY = uiRight;
            } else {
                mOffsetChangeValueY = 0;
            }
            setArrowOffsetInternal(offset);
        }
    }

    /**
     * Places a bubble with a skew arrow, which sits one corner radius in from the bubble's left or
     * right edge. The bubble's edge is therefore put one radius from the anchor centre and clamped
     * to the edge margin. Example: mid 40, radius 16, edge 24, safe 0 gives max(24, 24) = 24. The
     * pivot sits at the arrow so scaling grows from it.
     */
    private void adjustBubbleAndSkewArrowPosition() {
        int pivotX = 0;
        float pivotY = 0;

        if (mIsLeftSkewArrow) {
            mBubblePopOffsetX = Math.max(mAnchorViewMidX - mBubbleRadius, mBubbleEdgeSpace + mCurSafeSpace[0]);
            if (mIsLayoutRtl) {
                // RTL offset measured from the right screen edge: screen width minus the LTR left
                // edge minus the width.
                mBubbleOffsetX = (mCurScreenSize[0] - mBubblePopOffsetX - mWidth);
            } else {
                mBubbleOffsetX = mBubblePopOffsetX;
            }
            pivotX = mBubbleRadius;
        } else {
            // Right skew: the distance from the right screen edge is clamped first, then converted
            // back to a left coordinate.
            mBubblePopOffsetX =
                    mCurScreenSize[0] - Math.max(mCurScreenSize[0] - mAnchorViewMidX - mBubbleRadius, mBubbleEdgeSpace + mCurSafeSpace[2]) - mWidth;
            if (mIsLayoutRtl) {
                mBubbleOffsetX =
                        Math.max(mCurScreenSize[0] - mAnchorViewMidX - mBubbleRadius, mBubbleEdgeSpace + mCurSafeSpace[2]);
            } else {
                mBubbleOffsetX = mBubblePopOffsetX;
            }

            pivotX = mWidth - mBubbleRadius;
        }
        setPivotX(pivotX);

        // A TOP arrow hangs the bubble below the anchor; otherwise the bubble sits above it with
        // the pivot on its bottom edge. mAnchorLocationY == -1 means no explicit point, so the
        // anchor rectangle is used.
        if (mArrowCurDirection == HnBubbleStyle.ArrowDirection.TOP) {
            mBubbleOffsetY = (mAnchorLocationY == -1 ? (int) mAnchorRectF.bottom : mAnchorLocationY) + mArrowPointSpace;
        } else {
            mBubbleOffsetY = (mAnchorLocationY == -1 ? (int) mAnchorRectF.top : mAnchorLocationY) - mHeight
                    - mArrowPointSpace;
            pivotY = mHeight;
        }
        setPivotY(pivotY);
    }

    /**
     * Handles an in-range user offset. The bubble moves by -mArrowOffset so the offset arrow still
     * lands on the anchor, plus any overflow past the edge margin. Example: mid 540, width 400,
     * offset 50 leaves positive left room, so the shift is -50. The bubble starts at 290 and the
     * arrow lands at 290 + 200 + 50 = 540. With mid 200 and edge 24 the room is -74, giving a
     * shift of 24 that keeps the bubble at x 24.
     */
    private void adjustBubblePosition() {
        if (mIsTopOrBottom) {
            if (mAnchorViewMidX - ((mWidth / 2) + mArrowOffset) - mCurSafeSpace[0]
                            - mBubbleEdgeSpace < 0) {
                mOffsetChangeValueX = -mArrowOffset + (
                    -(mAnchorViewMidX - ((mWidth / 2) + mArrowOffset) - mCurSafeSpace[0] - mBubbleEdgeSpace));
            } else if (mCurScreenSize[0] - mAnchorViewMidX - (mWidth - ((mWidth / 2) + mArrowOffset)) - mCurSafeSpace[2] - mBubbleEdgeSpace < 0) {
                mOffsetChangeValueX = -mArrowOffset + (
                    mCurScreenSize[0] - mAnchorViewMidX - (mWidth - ((mWidth / 2) + mArrowOffset)) - mCurSafeSpace[2] - mBubbleEdgeSpace);
            } else {
                mOffsetChangeValueX = -mArrowOffset;
            }
        } else {
            if (mAnchorViewMidY - (mHeight / 2 + mArrowOffset) - mCurSafeSpace[1]
                            - mBubbleEdgeSpace < 0) {
                // Same as the horizontal case: subtracting the negative room adds the overflow.
                mOffsetChangeValueY = -mArrowOffset - (
                    (mAnchorViewMidY - (mHeight / 2 + mArrowOffset) - mCurSafeSpace[1] - mBubbleEdgeSpace));
            } else if (mCurScreenSize[1] - mAnchorViewMidY - (mHeight - (mHeight / 2 + mArrowOffset)) - mCurSafeSpace[3] - mBubbleEdgeSpace < 0) {
                mOffsetChangeValueY = -mArrowOffset + (
                    (mCurScreenSize[1] - mAnchorViewMidY - (mHeight - (mHeight / 2 + mArrowOffset)) - mCurSafeSpace[3] - mBubbleEdgeSpace));
            } else {
                mOffsetChangeValueY = -mArrowOffset;
            }
        }
    }

    /**
     * Applies to pattern 512 with a visible image. If the text column is shorter than the image,
     * two spacers are sized to centre it, and the bubble is measured again because their layout
     * params changed.
     */
    private void adjustPatternLayout() {
        if (mPatternType == 512) {
            if (mImageView != null && mImageView.getVisibility() == View.VISIBLE) {
                int imageHeight = mImageView.getMeasuredHeight();

                int titleHeight = 0;
                if (mTitleView != null && mTitleView.getVisibility() == View.VISIBLE) {
                    titleHeight = mTitleView.getMeasuredHeight()
                            + getResources().getDimensionPixelSize(R.dimen.hnbubble_text_vertical_margin);
                }

                int messageHeight = 0;
                if (mMessageView != null && mMessageView.getVisibility() == View.VISIBLE) {
                    messageHeight = mMessageView.getMeasuredHeight();
                }

                int btnHeight = 0;
                int btnMargin = 0;
                if (mFirstButton != null && mFirstButton.getVisibility() == View.VISIBLE) {
                    btnMargin = getResources().getDimensionPixelSize(R.dimen.hnbubble_button_container_vertical_margin);
                    btnHeight = mFirstButton.getMeasuredHeight() - 2 * btnMargin;
                }

                // btnHeight subtracted 2*btnMargin and this line adds it back, so the total is
                // title, message and the full measured button height, e.g. 30 + 40 + 48 = 118.
                int allHeight = titleHeight + messageHeight + btnHeight + 2 * btnMargin;

                if (allHeight < imageHeight && mCenterCompensateView != null && mButtonCompensateView != null) {
                    // Center the text column against the image by padding above it and above the buttons
                    int mgTop = (imageHeight - allHeight + 2 * btnMargin) / 2;
                    LinearLayout.LayoutParams linearLayoutParams =
                            (LinearLayout.LayoutParams) mCenterCompensateView.getLayoutParams();
                    linearLayoutParams.height = mgTop;
                    mCenterCompensateView.setVisibility(View.VISIBLE);
                    mCenterCompensateView.setLayoutParams(linearLayoutParams);

                    LinearLayout.LayoutParams linearLayoutParams2 =
                            (LinearLayout.LayoutParams) mButtonCompensateView.getLayoutParams();
                    // Negative results clamp to 0. With a 120 px image and 118 px of text with an
                    // 8 px margin, mgTop is 9 and this is 9 - 16, so 0.
                    int heightBtnComp = mgTop - 2 * btnMargin;
                    linearLayoutParams2.height = heightBtnComp <= 0 ? 0 : heightBtnComp;
                    mButtonCompensateView.setVisibility(View.VISIBLE);
                    mButtonCompensateView.setLayoutParams(linearLayoutParams2);
                } else if (mCenterCompensateView != null && mButtonCompensateView != null) {
                    mCenterCompensateView.setVisibility(View.GONE);
                    mButtonCompensateView.setVisibility(View.GONE);
                }

                // The re-measure happens only on this branch; other patterns keep the first
                // measurement.
                measureBubble();
            }
        }
    }

    /**
     * Chooses the arrow direction from the anchor's horizontal position. Near the screen sides it
     * picks a skew or side arrow; otherwise TOP or BOTTOM by position or free room. The skew
     * branches fall through to the vertical choice because skew arrows exist only on TOP and
     * BOTTOM, while the LEFT/RIGHT branches return at once.
     */
    private void autoAdjustDirection() {
        // Band edges: [uiLeft, uiLeftSkew] from the left and [uiRightSkew, uiRight] from the right
        // are the skew zones. Beyond uiLeft or uiRight a side arrow is used.
        int uiLeftSkew = mSkewArrowLimitOffset + mCurSafeSpace[0];
        int uiLeft = mHorizontalArrowLimitOffset + mCurSafeSpace[0];
        int uiRightSkew = mCurScreenSize[0] - mSkewArrowLimitOffset - mCurSafeSpace[2];
        int uiRight = mCurScreenSize[0] - mHorizontalArrowLimitOffset - mCurSafeSpace[2];

        if ((mAnchorViewMidX >= uiLeft && mAnchorViewMidX <= uiLeftSkew)
                || isNeedUseLeftSkewArrow(uiLeftSkew, uiLeft)) {
            mIsUseSkewArrow = true;
            mIsLeftSkewArrow = true;
        } else if ((mAnchorViewMidX >= uiRightSkew && mAnchorViewMidX <= uiRight)
                || inNeedUseRightSkewArrow(uiRightSkew, uiRight)) {
            mIsUseSkewArrow = true;
            mIsLeftSkewArrow = false;
        } else {
            // Anchor closer to the left than the side limit: the bubble goes to its right, with a
            // LEFT arrow.
            if (mAnchorViewMidX < uiLeft || isNeedAutoAdjustArrowDirectionLeft(uiLeft)) {
                setArrowDirectionInternal(HnBubbleStyle.ArrowDirection.LEFT);
                return;
            }
            if (mAnchorViewMidX > uiRight || isNeedAutoAdjustArrowDirectionRight(uiRight)) {
                setArrowDirectionInternal(HnBubbleStyle.ArrowDirection.RIGHT);
                return;
            }
        }

        // On screens at least 480 dp tall, an anchor in the top third gets a TOP arrow (bubble
        // below it). Example at density 3: the threshold is 1440 px, a 2400 px screen qualifies,
        // and a centre Y of 700 < 800 gives TOP.
        if (isHigherThanReferenceValue(mCurScreenSize[1])) {
            if (mAnchorViewMidY < mCurScreenSize[1] / 3) {
                setArrowDirectionInternal(HnBubbleStyle.ArrowDirection.TOP);
            } else {
                setArrowDirectionInternal(HnBubbleStyle.ArrowDirection.BOTTOM);
            }
            return;
        }

        // Shorter screens keep the current vertical direction (BOTTOM if it was a side arrow),
        // then swap only when the other side has more free room.
        setArrowDirectionInternal(
                mIsTopOrBottom ? mArrowCurDirection
                        : HnBubbleStyle.ArrowDirection.BOTTOM);
        // Free room above and below the anchor, after margins. On decoration-avoiding devices the
        // band height comes off the top in rotations 270 and 180 and off the bottom in 0 and 90.
        float spaceTop = mAnchorRectF.top - mCurSafeSpace[1] - mBubbleEdgeSpace;
        float spaceBot = mCurScreenSize[1] - mAnchorRectF.bottom - mBubbleEdgeSpace;
        if (!isNeedUpdateColumnSystem() && isNeedAvoidDeco()) {
            if (mScreenRotate == Surface.ROTATION_270
                    || mScreenRotate == Surface.ROTATION_180) {
                spaceTop = mAnchorRectF.top - getDecoHeight() - mBubbleEdgeSpace;
            } else if (mScreenRotate == Surface.ROTATION_0 || mScreenRotate == Surface.ROTATION_90) {
                spaceBot = mCurScreenSize[1]
                        - mAnchorRectF.bottom
                        - getDecoHeight()
                        - mBubbleEdgeSpace;
            }
        }

        // Ties go to BOTTOM, so with equal room the bubble stays above the anchor.
        if (spaceTop > 0 && mArrowCurDirection == HnBubbleStyle.ArrowDirection.BOTTOM) {
            setArrowDirectionInternal(
                    spaceTop < spaceBot ? HnBubbleStyle.ArrowDirection.TOP
                            : HnBubbleStyle.ArrowDirection.BOTTOM);
            return;
        }
        if (spaceBot > 0 && mArrowCurDirection == HnBubbleStyle.ArrowDirection.TOP) {
            setArrowDirectionInternal(
                    spaceTop < spaceBot ? HnBubbleStyle.ArrowDirection.TOP
                            : HnBubbleStyle.ArrowDirection.BOTTOM);
        }
    }

    /**
     * Resolves START/END. In RTL with RTL support, START maps to RIGHT and END to LEFT; otherwise
     * the reverse. Any other user direction leaves the current one untouched.
     */
    private void changeArrowDirection() {
        boolean isRtl = mIsLayoutRtl && mIsSupportRtl;
        if (isRtl && mArrowDirectionFromUser == HnBubbleStyle.ArrowDirection.START) {
            setArrowDirectionInternal(HnBubbleStyle.ArrowDirection.RIGHT);
        } else if (!isRtl && mArrowDirectionFromUser == HnBubbleStyle.ArrowDirection.START) {
            setArrowDirectionInternal(HnBubbleStyle.ArrowDirection.LEFT);
        } else if (isRtl && mArrowDirectionFromUser == HnBubbleStyle.ArrowDirection.END) {
            setArrowDirectionInternal(HnBubbleStyle.ArrowDirection.LEFT);
        } else if (!isRtl && mArrowDirectionFromUser == HnBubbleStyle.ArrowDirection.END) {
            setArrowDirectionInternal(HnBubbleStyle.ArrowDirection.RIGHT);
        }
    }

    /**
     * Hides whichever button has empty text. Both are checked, so setting one button also hides an
     * empty second button.
     */
    private void checkAndSetButtonVis() {
        if (mFirstButton != null && TextUtils.isEmpty(mFirstButton.getText())) {
            mFirstButton.setVisibility(View.GONE);
        }
        if (mSecondButton != null && TextUtils.isEmpty(mSecondButton.getText())) {
            mSecondButton.setVisibility(View.GONE);
        }
    }

    /**
     * Traces the downward arrow from uiOriginPos on the bottom edge: a curve out of the edge, a
     * straight side, a rounded tip, the other side and a curve back. Every point is a dimension
     * offset from the origin, and Y grows past mBottom into the padding strip.
     */
    private void drawBottomArrow(int uiOriginPos) {
        mArrowPath.moveTo(uiOriginPos, mBottom);
        mArrowPath.quadTo(uiOriginPos + mCtrlOffsetVerticalX1, mBottom,
            uiOriginPos + mTarOffsetVerticalX1, mBottom + mTarOffsetVerticalY1);
        mArrowPath.lineTo(uiOriginPos + mTarOffsetVerticalX2, mBottom + mTarOffsetVerticalY2);
        mArrowPath.quadTo(uiOriginPos + mCtrlOffsetVerticalX2, mBottom + mCtrlOffsetVerticalY2,
            uiOriginPos + mTarOffsetVerticalX3, mBottom + mTarOffsetVerticalY3);
        mArrowPath.lineTo(uiOriginPos + mTarOffsetVerticalX4, mBottom + mTarOffsetVerticalY4);
        mArrowPath.quadTo(uiOriginPos + mCtrlOffsetVerticalX3, mBottom,
            uiOriginPos + mTarOffsetVerticalX5, mBottom);
    }

    /**
     * Rebuilds the straight-arrow outline. The arrow starts at getReferencePosition, is closed,
     * then appended to a fresh rounded rectangle from HnCurvatureRoundUtils; onDraw fills both
     * together.
     */
    private void drawBubbleArrow() {
        mPaint.setColor(mBubbleColor);
        mArrowPath.reset();
        int uiOriginPos = getReferencePosition();
        switch (mArrowCurDirection) {
            case LEFT:
                drawLeftArrow(uiOriginPos);
                break;
            case TOP:
                drawTopArrow(uiOriginPos);
                break;
            case RIGHT:
                drawRightArrow(uiOriginPos);
                break;
            case BOTTOM:
                drawBottomArrow(uiOriginPos);
                break;
            default:
                break;
        }
        mArrowPath.close();

        RectF rectBubble = new RectF(mLeft, mTop, mRight, mBottom);
        mBubblePath =
                HnCurvatureRoundUtils.getRoundPathWithType(
                        mContext,
                        null,
                        HnCurvatureRoundUtils.getWidgetsRoundType(this),
                        rectBubble,
                        mBubbleRadius);
        mBubblePath.addPath(mArrowPath);
    }

    /**
     * Same as drawBubbleArrow for skew arrows; any direction other than TOP is drawn as a bottom
     * arrow.
     */
    private void drawBubbleSkewArrow() {
        mPaint.setColor(mBubbleColor);
        mArrowPath.reset();
        if (mArrowCurDirection == HnBubbleStyle.ArrowDirection.TOP) {
            drawSkewTopArrow();
        } else {
            drawSkewBottomArrow();
        }
        mArrowPath.close();
        RectF rectBubble = new RectF(mLeft, mTop, mRight, mBottom);
        mBubblePath =
                HnCurvatureRoundUtils.getRoundPathWithType(
                        mContext,
                        null,
                        HnCurvatureRoundUtils.getWidgetsRoundType(this),
                        rectBubble,
                        mBubbleRadius);
        mBubblePath.addPath(mArrowPath);
    }

    /**
     * Horizontal variant: points go left of mLeft with Y measured from uiOriginPos, using the
     * horizontal offsets.
     */
    private void drawLeftArrow(int uiOriginPos) {
        mArrowPath.moveTo(mLeft, uiOriginPos);
        mArrowPath.quadTo(mLeft, uiOriginPos + mCtrlOffsetHorizontalY1,
            mLeft - mTarOffsetHorizontalX1, uiOriginPos + mTarOffsetHorizontalY1);
        mArrowPath.lineTo(mLeft - mTarOffsetHorizontalX2, uiOriginPos + mTarOffsetHorizontalY2);
        mArrowPath.quadTo(mLeft - mCtrlOffsetHorizontalX2, uiOriginPos + mCtrlOffsetHorizontalY2,
            mLeft - mTarOffsetHorizontalX3, uiOriginPos + mTarOffsetHorizontalY3);
        mArrowPath.lineTo(mLeft - mTarOffsetHorizontalX4, uiOriginPos + mTarOffsetHorizontalY4);
        mArrowPath.quadTo(mLeft - mCtrlOffsetHorizontalX3, uiOriginPos + mCtrlOffsetHorizontalY3,
            mLeft, uiOriginPos + mTarOffsetHorizontalY5);
    }

    /**
     * Mirror of drawLeftArrow, pointing out to the right of mRight.
     */
    private void drawRightArrow(int uiOriginPos) {
        mArrowPath.moveTo(mRight, uiOriginPos);
        mArrowPath.quadTo(mRight, uiOriginPos + mCtrlOffsetHorizontalY1,
            mRight + mTarOffsetHorizontalX1, uiOriginPos + mTarOffsetHorizontalY1);
        mArrowPath.lineTo(mRight + mTarOffsetHorizontalX2, uiOriginPos + mTarOffsetHorizontalY2);
        mArrowPath.quadTo(mRight + mCtrlOffsetHorizontalX2, uiOriginPos + mCtrlOffsetHorizontalY2,
                mRight + mTarOffsetHorizontalX3, uiOriginPos + mTarOffsetHorizontalY3);
        mArrowPath.lineTo(mRight + mTarOffsetHorizontalX4, uiOriginPos + mTarOffsetHorizontalY4);
        mArrowPath.quadTo(mRight + mCtrlOffsetHorizontalX3, uiOriginPos + mCtrlOffsetHorizontalY3,
                mRight, uiOriginPos + mTarOffsetHorizontalY5);
    }

    /**
     * The skew arrow starts one corner radius in from the left or right edge. For a right skew it
     * runs the mirrored way by subtracting the X offsets.
     */
    private void drawSkewBottomArrow() {
        if (mIsLeftSkewArrow) {
            int left = mLeft + mBubbleRadius;
            mArrowPath.moveTo(left, mBottom);
            mArrowPath.quadTo(left + mSkewCtrlOffsetVerticalX1, mBottom,
                    left + mSkewTarOffsetVerticalX1, mBottom + mSkewTarOffsetVerticalY1);
            mArrowPath.lineTo(left + mSkewTarOffsetVerticalX2,
                mBottom + mSkewTarOffsetVerticalY2);
            mArrowPath.quadTo(left + mSkewCtrlOffsetVerticalX2, mBottom + mSkewCtrlOffsetVerticalY2,
                    left + mSkewTarOffsetVerticalX3, mBottom + mSkewTarOffsetVerticalY3);
            mArrowPath.lineTo(left + mSkewTarOffsetVerticalX4,
                mBottom + mSkewTarOffsetVerticalY4);
            mArrowPath.quadTo(left + mSkewCtrlOffsetVerticalX3, mBottom,
                    left + mSkewTarOffsetVerticalX5, mBottom);
        } else {
            int right = mRight - mBubbleRadius;
            mArrowPath.moveTo(right, mBottom);
            mArrowPath.quadTo(right - mSkewCtrlOffsetVerticalX1, mBottom,
                    right - mSkewTarOffsetVerticalX1, mBottom + mSkewTarOffsetVerticalY1);
            mArrowPath.lineTo(right - mSkewTarOffsetVerticalX2,
                mBottom + mSkewTarOffsetVerticalY2);
            mArrowPath.quadTo(right - mSkewCtrlOffsetVerticalX2, mBottom + mSkewCtrlOffsetVerticalY2,
                    right - mSkewTarOffsetVerticalX3, mBottom + mSkewTarOffsetVerticalY3);
            mArrowPath.lineTo(right - mSkewTarOffsetVerticalX4,
                mBottom + mSkewTarOffsetVerticalY4);
            mArrowPath.quadTo(right - mSkewCtrlOffsetVerticalX3, mBottom,
                    right - mSkewTarOffsetVerticalX5, mBottom);
        }
    }

    /**
     * Top counterpart of drawSkewBottomArrow: the Y offsets are subtracted from mTop so the arrow
     * points upward.
     */
    private void drawSkewTopArrow() {
        if (mIsLeftSkewArrow) {
            int left = mLeft + mBubbleRadius;
            mArrowPath.moveTo(left, mTop);
            mArrowPath.quadTo(left + mSkewCtrlOffsetVerticalX1, mTop,
                    left + mSkewTarOffsetVerticalX1, mTop - mSkewTarOffsetVerticalY1);
            mArrowPath.lineTo(left + mSkewTarOffsetVerticalX2, mTop - mSkewTarOffsetVerticalY2);
            mArrowPath.quadTo(left + mSkewCtrlOffsetVerticalX2, mTop - mSkewCtrlOffsetVerticalY2,
                    left + mSkewTarOffsetVerticalX3, mTop - mSkewTarOffsetVerticalY3);
            mArrowPath.lineTo(left + mSkewTarOffsetVerticalX4, mTop - mSkewTarOffsetVerticalY4);
            mArrowPath.quadTo(left + mSkewCtrlOffsetVerticalX3, mTop,
                    left + mSkewTarOffsetVerticalX5, mTop);
        } else {
            int right = mRight - mBubbleRadius;
            mArrowPath.moveTo(right, mTop);
            mArrowPath.quadTo(right - mSkewCtrlOffsetVerticalX1, mTop,
                    right - mSkewTarOffsetVerticalX1, mTop - mSkewTarOffsetVerticalY1);
            mArrowPath.lineTo(right - mSkewTarOffsetVerticalX2, mTop - mSkewTarOffsetVerticalY2);
            mArrowPath.quadTo(right - mSkewCtrlOffsetVerticalX2, mTop - mSkewCtrlOffsetVerticalY2,
                    right - mSkewTarOffsetVerticalX3, mTop - mSkewTarOffsetVerticalY3);
            mArrowPath.lineTo(right - mSkewTarOffsetVerticalX4, mTop - mSkewTarOffsetVerticalY4);
            mArrowPath.quadTo(right - mSkewCtrlOffsetVerticalX3, mTop,
                    right - mSkewTarOffsetVerticalX5, mTop);
        }
    }

    /**
     * Top counterpart of drawBottomArrow, with the same offsets and Y subtracted from mTop.
     */
    private void drawTopArrow(int uiOriginPos) {
        mArrowPath.moveTo(uiOriginPos, mTop);
        mArrowPath.quadTo(uiOriginPos + mCtrlOffsetVerticalX1, mTop,
            uiOriginPos + mTarOffsetVerticalX1, mTop - mTarOffsetVerticalY1);
        mArrowPath.lineTo(uiOriginPos + mTarOffsetVerticalX2, mTop - mTarOffsetVerticalY2);
        mArrowPath.quadTo(uiOriginPos + mCtrlOffsetVerticalX2, mTop - mCtrlOffsetVerticalY2,
            uiOriginPos + mTarOffsetVerticalX3, mTop - mTarOffsetVerticalY3);
        mArrowPath.lineTo(uiOriginPos + mTarOffsetVerticalX4, mTop - mTarOffsetVerticalY4);
        mArrowPath.quadTo(uiOriginPos + mCtrlOffsetVerticalX3, mTop,
            uiOriginPos + mTarOffsetVerticalX5, mTop);
    }

    /**
     * Grows the clickable area of bounceView by the given amounts through a TouchDelegate on its
     * parent. The work is posted so the hit rect is read after layout. A parent holds one
     * delegate, so this replaces any earlier one, and nothing happens if the parent is not a View.
     */
    private void expandViewTouchDelegate(
            final View bounceView, final int top, final int bottom, final int left, final int right) {
        if (!(bounceView.getParent() instanceof View)) {
            return;
        }

        final View mParent = (View) bounceView.getParent();
        mParent.post(new Runnable() {
                @Override
                public void run() {
                    Rect bounds = new Rect();
                    bounceView.setEnabled(true);
                    bounceView.getHitRect(bounds);
                    bounds.top -= top;
                    bounds.bottom += bottom;
                    bounds.left -= left;
                    bounds.right += right;
                    TouchDelegate touchDelegate = new TouchDelegate(bounds, bounceView);
                    mParent.setTouchDelegate(touchDelegate);
                }
            });
    }

    /**
     * How far the arrow may move from the centre of its edge before reaching the corner: half the
     * leftover length minus the corner radius and the limit. Example: width 400, arrow 48, radius
     * 16, limit 8 gives 176 - 24 = 152. A small bubble can make this negative.
     */
    private int getArrowAvailableOffset() {
        int totalWidth = mIsTopOrBottom ? mWidth : mHeight;
        int arrowWidth = mIsTopOrBottom ? mVerticalArrowWidth : mHorizontalArrowWidth;
        return (totalWidth - arrowWidth) / 2 - mBubbleRadius
                - mArrowLimitOffset;
    }

    /**
     * Band height from the reflected region; 0 when the region is unavailable, because an empty
     * Rect is returned.
     */
    private int getDecoHeight() {
        return getDecoRegion().bottom - getDecoRegion().top;
    }

    /**
     * Returns -1 unless the reflected call produced an Integer.
     */
    private int getDecoMode() {
        if (mDecoMode instanceof Integer) {
            return (int) mDecoMode;
        }
        HnLogger.error(TAG, "DecoMode is illegal.");
        return -1;
    }

    private Rect getDecoRegion() {
        if (mDecoRegion instanceof Rect) {
            return (Rect) mDecoRegion;
        }
        HnLogger.error(TAG, "DecoMode is illegal.");
        return new Rect();
    }

    private int getDecoWidth() {
        return getDecoRegion().right - getDecoRegion().left;
    }

    /**
     * Queries the fold state by reflection; returns -1 when the manager or a numeric result is
     * missing.
     */
    private int getDisplayMode() {
        if (mHwFoldScreenManagerEx == null) {
            HnLogger.error(TAG, "mHwFoldScreenManagerEx is null.");
            return -1;
        }

        Object displayModeObj =
                HwReflectUtil.callMethod(mHwFoldScreenManagerEx, "getDisplayMode",
                        null, null, "com.hihonor.android.fsm.HwFoldScreenManagerEx");

        if (displayModeObj instanceof Integer) {
            return (int) displayModeObj;
        }

        HnLogger.error(TAG, "DisplayMode can not instanceof Integer.");
        return -1;
    }

    /**
     * Takes the smaller of the caller's limit and mAvailableHeight (when positive), but never less
     * than mMinHeight. Example: 2000 and 800 give 800; a limit of 50 with minimum 80 gives 80.
     */
    private int getLayoutMaxHeight(int uiAvailableHeight) {
        int layoutMaxHeight =
                (mAvailableHeight <= 0 || uiAvailableHeight <= mAvailableHeight)
                        ? uiAvailableHeight
                        : mAvailableHeight;
        if (layoutMaxHeight < mMinHeight) {
            layoutMaxHeight = mMinHeight;
        }
        return layoutMaxHeight;
    }

    /**
     * Returns the column suggestion capped by the caller's width, the user maximum and the
     * available width. getColumnSuggestWidth reconfigures the column system as a side effect, and
     * a negative suggestion falls back to the width.
     */
    private int getLayoutMaxWidth(int width) {
        int tempWidth = getColumnSuggestWidth();
        if (tempWidth < 0 || tempWidth > width) {
            tempWidth = width;
        }
        if (mMaxWidthFromUser > 0 && tempWidth > mMaxWidthFromUser) {
            tempWidth = mMaxWidthFromUser;
        }
        if (mAvailableWidth > 0 && tempWidth > mAvailableWidth) {
            tempWidth = mAvailableWidth;
        }
        return tempWidth;
    }

    /**
     * Reads the enter/exit values from the animation scene. If a lookup throws, that field and all
     * later ones keep their current values, including mAnimDuration, which is assigned last.
     */
    private void getParameters() {
        try {
            mAnimScene = new AnimScene(mContext, "anim_bubble_show_and_dismiss");
            mFromAlpha = (float) mAnimScene.getParameter("bubble", "bubbleAnim",
                    "fromAlpha", AnimScene.TypeValue.TYPE_FLOAT);
            mToAlpha = (float) mAnimScene.getParameter("bubble", "bubbleAnim", "toAlpha",
                    AnimScene.TypeValue.TYPE_FLOAT);
            mFromScale = (float) mAnimScene.getParameter("bubble", "bubbleAnim", "fromScale",
                    AnimScene.TypeValue.TYPE_FLOAT);
            mToScale = (float) mAnimScene.getParameter("bubble", "bubbleAnim", "toScale",
                    AnimScene.TypeValue.TYPE_FLOAT);

            mLongAnimDuration = (int) mAnimScene.getParameter("bubble", "bubbleAnim", "longDuration",
                    AnimScene.TypeValue.TYPE_INT);
            mScaleExitInterpolator = (Interpolator) mAnimScene.getParameter("bubble", "bubbleAnim",
                    "scaleExitInterpolator", AnimScene.TypeValue.TYPE_INTERPOLATOR);
            mAlphaExitInterpolator = (Interpolator) mAnimScene.getParameter("bubble", "bubbleAnim",
                    "alphaExitInterpolator", AnimScene.TypeValue.TYPE_INTERPOLATOR);
            mAnimDuration = mLongAnimDuration;
        } catch (ParameterInvalidException e) {
            HnLogger.error(TAG, e.getMessage());
        }
    }

    /**
     * Start coordinate of the arrow along its edge. It is centred, or shifted by mArrowOffset when
     * that is non-zero and within getArrowAvailableOffset. Example: width 400, arrow 48, mLeft 0,
     * offset 50 gives 200 - 24 + 50 = 226.
     */
    private int getReferencePosition() {
        int uiReferencePosition = 0;
        int arrowAvailableOffset = getArrowAvailableOffset();
        if (Math.abs(mArrowOffset) > arrowAvailableOffset || mArrowOffset == 0) {
            if (mIsTopOrBottom) {
                uiReferencePosition = mWidth / 2 - mArrowWidth / 2 + mLeft;
            } else {
                uiReferencePosition = mHeight / 2 - mArrowWidth / 2 + mTop;
            }
        } else {
            if (mIsTopOrBottom) {
                uiReferencePosition = mWidth / 2 - mArrowWidth / 2 + mArrowOffset + mLeft;
            } else {
                uiReferencePosition = mHeight / 2 - mArrowWidth / 2 + mArrowOffset + mTop;
            }
        }
        return uiReferencePosition;
    }

    /**
     * Decoration-aware version of the right skew band. The caller passes the right-side skew and
     * side limits, which are shifted by the band width.
     */
    private boolean inNeedUseRightSkewArrow(int leftSkew, int left) {
        if (isNeedAvoidDeco() && mScreenRotate == Surface.ROTATION_90
                && mAnchorViewMidY > mScreenHeight - getDecoHeight()
            && mAnchorViewMidX >= leftSkew - getDecoWidth()
                    && mAnchorViewMidX <= left - getDecoWidth()) {
            return true;
        } else if (isNeedAvoidDeco() && mScreenRotate == Surface.ROTATION_180 && isNeedUpdateColumnSystem()
            && mAnchorViewMidX >= leftSkew - getDecoWidth()
                && mAnchorViewMidX <= left - getDecoWidth()) {
            return true;
        }

        return false;
    }

    /**
     * Loads the Bezier offsets for straight arrows; they stay fixed for the life of the view.
     */
    private void initArrowPathParam(Resources resources) {
        mCtrlOffsetVerticalX1 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_vertical_bezier_control_offset_x1);
        mCtrlOffsetVerticalY1 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_vertical_bezier_control_offset_y1);
        mCtrlOffsetVerticalX2 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_vertical_bezier_control_offset_x2);
        mCtrlOffsetVerticalY2 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_vertical_bezier_control_offset_y2);
        mCtrlOffsetVerticalX3 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_vertical_bezier_control_offset_x3);
        mCtrlOffsetVerticalY3 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_vertical_bezier_control_offset_y3);

        mTarOffsetVerticalX1 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_vertical_bezier_target_offset_x1);
        mTarOffsetVerticalY1 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_vertical_bezier_target_offset_y1);
        mTarOffsetVerticalX2 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_vertical_bezier_target_offset_x2);
        mTarOffsetVerticalY2 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_vertical_bezier_target_offset_y2);
        mTarOffsetVerticalX3 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_vertical_bezier_target_offset_x3);
        mTarOffsetVerticalY3 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_vertical_bezier_target_offset_y3);
        mTarOffsetVerticalX4 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_vertical_bezier_target_offset_x4);
        mTarOffsetVerticalY4 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_vertical_bezier_target_offset_y4);
        mTarOffsetVerticalX5 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_vertical_bezier_target_offset_x5);
        mTarOffsetVerticalY5 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_vertical_bezier_target_offset_y5);

        mCtrlOffsetHorizontalX1 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_horizontal_bezier_control_offset_x1);
        mCtrlOffsetHorizontalY1 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_horizontal_bezier_control_offset_y1);
        mCtrlOffsetHorizontalX2 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_horizontal_bezier_control_offset_x2);
        mCtrlOffsetHorizontalY2 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_horizontal_bezier_control_offset_y2);
        mCtrlOffsetHorizontalX3 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_horizontal_bezier_control_offset_x3);
        mCtrlOffsetHorizontalY3 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_horizontal_bezier_control_offset_y3);

        mTarOffsetHorizontalX1 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_horizontal_bezier_target_offset_x1);
        mTarOffsetHorizontalY1 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_horizontal_bezier_target_offset_y1);
        mTarOffsetHorizontalX2 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_horizontal_bezier_target_offset_x2);
        mTarOffsetHorizontalY2 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_horizontal_bezier_target_offset_y2);
        mTarOffsetHorizontalX3 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_horizontal_bezier_target_offset_x3);
        mTarOffsetHorizontalY3 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_horizontal_bezier_target_offset_y3);
        mTarOffsetHorizontalX4 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_horizontal_bezier_target_offset_x4);
        mTarOffsetHorizontalY4 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_horizontal_bezier_target_offset_y4);
        mTarOffsetHorizontalX5 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_horizontal_bezier_target_offset_x5);
        mTarOffsetHorizontalY5 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_horizontal_bezier_target_offset_y5);
    }

    /**
     * Reads XML attributes and fixed dimensions. An unset arrow offset defaults to
     * Integer.MAX_VALUE, which is larger than any available offset and so selects automatic arrow
     * placement.
     */
    private void initAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.HnBubble, defStyleAttr,
            R.style.Widget_Magic_HnBubble);
        Resources resources = getResources();
        mShadowPaintStartColor = resources.getColor(R.color.shadow_paint_start_color);
        mConfiguredDensity = resources.getDisplayMetrics().density;
        // A missing attribute defaults to AUTO.
        mArrowDirectionFromUser = HnBubbleStyle.ArrowDirection
                .getDirection(arr.getInt(R.styleable.HnBubble_hnArrowDirection,
                HnBubbleStyle.ArrowDirection.AUTO.value));
        mArrowOffsetFromUser =
                arr.getDimensionPixelOffset(
                    R.styleable.HnBubble_hnArrowOffset,
                        Integer.MAX_VALUE);
        mArrowOffsetRatio = arr.getFloat(R.styleable.HnBubble_hnArrowOffsetRatio, 0.0F);
        mBubbleColor =
                arr.getColor(
                    R.styleable.HnBubble_hnBubbleColor,
                        resources.getColor(R.color.magic_color_tooltips_bg));
        // -1 means no user width cap and no fixed width.
        mMaxWidthFromUser = arr.getDimensionPixelOffset(R.styleable.HnBubble_hnBubbleMaxWidth, -1);
        mWidthFromUser = arr.getDimensionPixelOffset(R.styleable.HnBubble_hnBubbleDefaultWidth, -1);
        mIsArrowInCenter = arr.getBoolean(R.styleable.HnBubble_hnArrowInCenter, false);
        mArrowPointSpace =
                arr.getDimensionPixelSize(
                    R.styleable.HnBubble_hnArrowPointSpace,
                        resources.getDimensionPixelSize(R.dimen.hnbubble_arrow_point_space));
        // hnArrowInCenter stores a zero offset, which keeps the arrow centred.
        if (mIsArrowInCenter) {
            setArrowOffset(0);
        }
        mIsColumnEnabled = arr.getBoolean(R.styleable.HnBubble_hnColumnEnabled, true);
        mIsSupportRtl = arr.getBoolean(R.styleable.HnBubble_hnSupportRTL, true);
        mIsShadowEnabled = arr.getBoolean(R.styleable.HnBubble_hnShadowEnabled, true);
        mShadowLevel = arr.getInt(R.styleable.HnBubble_hnShadowLevel, 2);
        mShadowBaseType = arr.getInt(R.styleable.HnBubble_hnShadowBaseType, 0);
        // Shadow defaults come from BLUR_CONFIG row 2, converted from dp with truncation.
        mShadowElevation =
                arr.getDimensionPixelOffset(
                    R.styleable.HnBubble_hnShadowElevation,
                    dpToPxOffset(
                        BLUR_CONFIG[2][1], mConfiguredDensity));
        mShadowOffsetX = arr.getDimensionPixelOffset(R.styleable.HnBubble_hnShadowOffsetX, 0);
        mShadowOffsetY =
                arr.getDimensionPixelOffset(
                    R.styleable.HnBubble_hnShadowOffsetY,
                    dpToPxOffset(
                        BLUR_CONFIG[2][0], mConfiguredDensity));
        int color =
                arr.getColor(
                    R.styleable.HnBubble_hnShadowColor,
                        resources.getColor(BLUR_CONFIG[2][2]));
        mShadowColor = color;
        // The unsigned shift keeps only the alpha byte; a colour with alpha 0x33 gives 51.
        mShadowMaxAlpha = mShadowColor >>> 24;
        arr.recycle();
        mBubbleRadius = resources.getDimensionPixelOffset(R.dimen.hnbubble_bubble_radius);
        mArrowLimitOffset =
                resources.getDimensionPixelSize(R.dimen.hnbubble_arrow_offset_limit_value);
        mSkewArrowLimitOffset =
                resources.getDimensionPixelSize(R.dimen.hnbubble_bubble_offset_limit_value);
        mHorizontalArrowLimitOffset =
                resources.getDimensionPixelSize(R.dimen.hnbubble_skew_bubble_offset_limit_value);
        mVerticalArrowWidth =
                resources.getDimensionPixelSize(R.dimen.hnbubble_vertical_arrow_width);
        mHorizontalArrowWidth =
                resources.getDimensionPixelSize(R.dimen.hnbubble_horizontal_arrow_width);
        mArrowHeight = resources.getDimensionPixelSize(R.dimen.hnbubble_default_arrow_height);
        mBubbleEdgeSpace = resources.getDimensionPixelSize(R.dimen.hnbubble_bubble_edge_space);
        mMinWidthVertical = resources.getDimensionPixelSize(R.dimen.hnbubble_vertical_min_width);
        mMinWidthHorizontal =
                resources.getDimensionPixelSize(R.dimen.hnbubble_horizontal_min_width);
        mMinHeight = resources.getDimensionPixelSize(R.dimen.hnbubble_min_height);
        mThresholdHeight = resources.getDimensionPixelSize(R.dimen.hnbubble_threshold_height);
        mHotRectPlus = resources.getDimensionPixelSize(R.dimen.hnbubble_hot_rect_plus);
        mClickEffectColor = resources.getColor(R.color.magic_clickeffic_default_color);
        initArrowPathParam(resources);
        initSkewArrowPathParam(resources);
    }

    /**
     * Builds the four animators once. Enter scale and alpha use the spring and its duration, while
     * exit runs the scene values in reverse with the scene interpolators and mAnimDuration. The
     * alpha listeners call setBubbleAlpha, which changes paint alpha, so they also post a redraw.
     */
    private void initBubbleAnim() {
        getParameters();
        mSpringInterpolator = new SpringInterpolator(600.0F, 36.0F);
        mAnimShowDuration = (int) mSpringInterpolator.getDuration();
        mScaleEnterValueAnimator = ValueAnimator.ofFloat(mFromScale, mToScale);
        mScaleEnterValueAnimator.setDuration(mAnimShowDuration);
        mScaleEnterValueAnimator.setInterpolator(mSpringInterpolator);
        mScaleEnterValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float scaleValue = (float) animator.getAnimatedValue();
                setScaleX(scaleValue);
                setScaleY(scaleValue);
            }
        });
        mAlphaEnterValueAnimator = ValueAnimator.ofFloat(mFromAlpha, mToAlpha);
        mAlphaEnterValueAnimator.setDuration(mAnimShowDuration);
        mAlphaEnterValueAnimator.setInterpolator(mSpringInterpolator);
        mAlphaEnterValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float alphaValue = (float) animator.getAnimatedValue();
                setBubbleAlpha(alphaValue);
                postInvalidate();
            }
        });
        mScaleExitValueAnimator = ValueAnimator.ofFloat(mToScale, mFromScale);
        mScaleExitValueAnimator.setDuration(mAnimDuration);
        mScaleExitValueAnimator.setInterpolator(mScaleExitInterpolator);
        mScaleExitValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float scaleValue = (float) animator.getAnimatedValue();
                setScaleX(scaleValue);
                setScaleY(scaleValue);
            }
        });
        mAlphaExitValueAnimator = ValueAnimator.ofFloat(mToAlpha, mFromAlpha);
        mAlphaExitValueAnimator.setDuration(mAnimDuration);
        mAlphaExitValueAnimator.setInterpolator(mAlphaExitInterpolator);
        mAlphaExitValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float alphaValue = (float) animator.getAnimatedValue();
                setBubbleAlpha(alphaValue);
                postInvalidate();
            }
        });
    }

    /**
     * Body rectangle: the side facing the arrow gives up mArrowHeight for the arrow strip.
     * Example: BOTTOM on a 400 x 120 view gives 0, 0, 400, 120 - arrowHeight.
     */
    private void initBubbleRectData() {
        mLeft = mArrowCurDirection == HnBubbleStyle.ArrowDirection.LEFT ? mArrowHeight : 0;
        mTop = mArrowCurDirection == HnBubbleStyle.ArrowDirection.TOP ? mArrowHeight : 0;
        mRight =
                mWidth
                        - (mArrowCurDirection == HnBubbleStyle.ArrowDirection.RIGHT ? mArrowHeight : 0);
        mBottom =
                mHeight
                        - (mArrowCurDirection == HnBubbleStyle.ArrowDirection.BOTTOM ? mArrowHeight : 0);
    }

    /**
     * Builds the reflected helpers. Window attributes come only from an Activity context;
     * otherwise the extension is built with null. mIsVerticalInwardFoldDevice stays false unless
     * the query returns a Boolean.
     */
    private void initReflectEx() {
        if (mContext instanceof Activity) {
            mAttributes = ((Activity) mContext).getWindow().getAttributes();
        }
        Class<?>[] paramType = new Class<?>[1];
        paramType[0] = WindowManager.LayoutParams.class;
        Object[] paramValues = new Object[1];
        paramValues[0] = mAttributes;
        mLayoutParamsEx = HwReflectUtil.getConstructedInstance(
                "com.hihonor.android.view.WindowManagerEx$LayoutParamsEx",
                paramType, paramValues);

        mHwFoldScreenManagerEx = HwReflectUtil.getConstructedInstance(
                "com.hihonor.android.fsm.HwFoldScreenManagerEx", null, null);
        if (mHwFoldScreenManagerEx != null) {
            Object isVerticalInwardFoldDeviceObj =
                    HwReflectUtil.callMethod(mHwFoldScreenManagerEx,
                            "isVerticalInwardFoldDevice",
                            null, null, "com.hihonor.android.fsm.HwFoldScreenManagerEx");
            if (isVerticalInwardFoldDeviceObj instanceof Boolean) {
                mIsVerticalInwardFoldDevice = (boolean) isVerticalInwardFoldDeviceObj;
                return;
            }
            mIsVerticalInwardFoldDevice = false;
            HnLogger.error(TAG, " No reflection successful.");
        }
    }

    /**
     * Loads the Bezier offsets used by the skew-arrow builders.
     */
    private void initSkewArrowPathParam(Resources resources) {
        mSkewCtrlOffsetVerticalX1 = resources.getDimensionPixelSize(
            R.dimen.hnbubble_skew_vertical_bezier_control_offset_x1);
        mSkewCtrlOffsetVerticalY1 = resources.getDimensionPixelSize(
                R.dimen.hnbubble_skew_vertical_bezier_control_offset_y1);
        mSkewCtrlOffsetVerticalX2 = resources.getDimensionPixelSize(
                R.dimen.hnbubble_skew_vertical_bezier_control_offset_x2);
        mSkewCtrlOffsetVerticalY2 = resources.getDimensionPixelSize(
                R.dimen.hnbubble_skew_vertical_bezier_control_offset_y2);
        mSkewCtrlOffsetVerticalX3 = resources.getDimensionPixelSize(
                R.dimen.hnbubble_skew_vertical_bezier_control_offset_x3);
        mSkewCtrlOffsetVerticalY3 = resources.getDimensionPixelSize(
                R.dimen.hnbubble_skew_vertical_bezier_control_offset_y3);

        mSkewTarOffsetVerticalX1 = resources.getDimensionPixelSize(
                R.dimen.hnbubble_skew_vertical_bezier_target_offset_x1);
        mSkewTarOffsetVerticalY1 = resources.getDimensionPixelSize(
                R.dimen.hnbubble_skew_vertical_bezier_target_offset_y1);
        mSkewTarOffsetVerticalX2 = resources.getDimensionPixelSize(
                R.dimen.hnbubble_skew_vertical_bezier_target_offset_x2);
        mSkewTarOffsetVerticalY2 = resources.getDimensionPixelSize(
                R.dimen.hnbubble_skew_vertical_bezier_target_offset_y2);
        mSkewTarOffsetVerticalX3 = resources.getDimensionPixelSize(
                R.dimen.hnbubble_skew_vertical_bezier_target_offset_x3);
        mSkewTarOffsetVerticalY3 = resources.getDimensionPixelSize(
                R.dimen.hnbubble_skew_vertical_bezier_target_offset_y3);
        mSkewTarOffsetVerticalX4 = resources.getDimensionPixelSize(
                R.dimen.hnbubble_skew_vertical_bezier_target_offset_x4);
        mSkewTarOffsetVerticalY4 = resources.getDimensionPixelSize(
                R.dimen.hnbubble_skew_vertical_bezier_target_offset_y4);
        mSkewTarOffsetVerticalX5 = resources.getDimensionPixelSize(
                R.dimen.hnbubble_skew_vertical_bezier_target_offset_x5);
        mSkewTarOffsetVerticalY5 = resources.getDimensionPixelSize(
                R.dimen.hnbubble_skew_vertical_bezier_target_offset_y5);
    }

    /**
     * Reads display safe insets once. Later rotations are handled by rotating this array in
     * updateCurSafeSpace instead of querying again.
     */
    private void initWidgetSafeInsets() {
        mSafeRect = HwDisplaySizeUtil.getDisplaySafeInsets();
        mSafeSpace = new int[4];
        mCurSafeSpace = new int[4];
        mCurScreenSize = new int[2];
        mSafeSpace[0] = mSafeRect.left;
        mSafeSpace[1] = mSafeRect.top;
        mSafeSpace[2] = mSafeRect.right;
        mSafeSpace[3] = mSafeRect.bottom;
    }

    /**
     * True when the height is at least 480 dp, rounded to pixels.
     */
    private boolean isHigherThanReferenceValue(int screenHeight) {
        return screenHeight >= dpToPx(480, mContext.getResources().getDisplayMetrics().density);
    }

    /**
     * Direction 1 is LAYOUT_DIRECTION_RTL; the decor view's direction is preferred when one was
     * given.
     */
    private boolean isLayoutRtl_2() {
        boolean isRtl = false;
        if (mDecorView != null) {
            isRtl = mDecorView
                            .getLayoutDirection()
                    == 1;
        } else if (mDecorView == null) {
            isRtl = getLayoutDirection() == 1;

        }
        return isRtl;
    }

    /**
     * In rotations 0 and 90, returns true and latches mIsNeedAutoAdjustArrowBottomOffset when
     * three things hold: the view's bottom reaches the decoration band, the anchor centre is above
     * the band, and the anchor lies outside the given horizontal range.
     */
    private boolean isNeedAutoAdjustArrowBottomOffset(int start, int end) {
        if (isNeedAvoidDeco() && getBottom() >= mScreenHeight - getDecoHeight()
                && mScreenRotate == Surface.ROTATION_0
            && mAnchorViewMidY <= mScreenHeight - getDecoHeight()
                && (mAnchorViewMidX < start || mAnchorViewMidX > end)) {
            mIsNeedAutoAdjustArrowBottomOffset = true;
            return true;
        } else if (isNeedAvoidDeco() && getBottom() >= mScreenHeight - getDecoHeight()
                && mScreenRotate == Surface.ROTATION_90
                && mAnchorViewMidY <= mScreenHeight - getDecoHeight()
                && (mAnchorViewMidX < start || mAnchorViewMidX > end)) {
            mIsNeedAutoAdjustArrowBottomOffset = true;
            return true;
        }

        return false;
    }

    /**
     * True when a LEFT arrow is needed because the anchor, shifted by the band width, falls left
     * of the side limit. That means rotation 0 with the anchor in the bottom band, or 270 with it
     * in the top band.
     */
    private boolean isNeedAutoAdjustArrowDirectionLeft(int left) {
        if (isNeedAvoidDeco() && mScreenRotate == Surface.ROTATION_0
                && mAnchorViewMidY > mScreenHeight - getDecoHeight()
                && mAnchorViewMidX - getDecoWidth() < left) {
            return true;
        } else if (isNeedAvoidDeco() && mScreenRotate == Surface.ROTATION_270
            && mAnchorViewMidY < getDecoHeight() && mAnchorViewMidX - getDecoWidth() <= left) {
            return true;
        }

        return false;
    }

    /**
     * Right-side counterpart: rotation 90 with the anchor in the bottom band, or 180 with it in
     * the top band.
     */
    private boolean isNeedAutoAdjustArrowDirectionRight(int right) {
        if (isNeedAvoidDeco() && mScreenRotate == Surface.ROTATION_90
                && mAnchorViewMidY > mScreenHeight - getDecoHeight()
            && mAnchorViewMidX >= right - getDecoWidth()) {
            return true;
        } else if (isNeedAvoidDeco() && mScreenRotate == Surface.ROTATION_180
            && mAnchorViewMidY < getDecoHeight()
                && mAnchorViewMidX >= right - getDecoWidth()) {
            return true;
        }

        return false;
    }

    /**
     * Whether the band's width is also subtracted from the start-side room. That holds in rotation
     * 0 with the anchor in the bottom band, or in rotation 270 when isNeedUpdateColumnSystem
     * reports overlap.
     */
    private boolean isNeedAutoAdjustArrowLeftOffset() {
        if (isNeedAvoidDeco() && mAnchorViewMidY > mScreenHeight - getDecoHeight()
            && mScreenRotate == Surface.ROTATION_0) {
            return true;
        } else if (isNeedAvoidDeco() && mScreenRotate == Surface.ROTATION_270
                && isNeedUpdateColumnSystem()) {
            return true;
        }
        return false;
    }

    /**
     * End-side counterpart for rotations 90 and 180.
     */
    private boolean isNeedAutoAdjustArrowRightOffset() {
        if (isNeedAvoidDeco() && mScreenRotate == Surface.ROTATION_90
                && mAnchorViewMidY > mScreenHeight - getDecoHeight()) {
            return true;
        } else if (isNeedAvoidDeco() && mScreenRotate == Surface.ROTATION_180
                && isNeedUpdateColumnSystem()) {
            return true;
        }
        return false;
    }

    /**
     * Top-band counterpart of isNeedAutoAdjustArrowBottomOffset for rotations 270 and 180; it
     * latches mIsNeedAutoAdjustArrowTopOffset.
     */
    private boolean isNeedAutoAdjustArrowTopOffset(int start, int end) {
        if (isNeedAvoidDeco() && getTop() >= getDecoHeight() && mScreenRotate == Surface.ROTATION_270
            && mAnchorRectF.top - mArrowPointSpace >= getDecoHeight()
                && (mAnchorViewMidX < start || mAnchorViewMidX > end)) {
            mIsNeedAutoAdjustArrowTopOffset = true;
            return true;
        } else if (isNeedAvoidDeco() && getTop() >= getDecoHeight() && mScreenRotate == Surface.ROTATION_180
            && mAnchorViewMidY >= getDecoHeight()
                && (mAnchorViewMidX < start || mAnchorViewMidX > end)) {
            mIsNeedAutoAdjustArrowTopOffset = true;
            return true;
        }

        return false;
    }

    /**
     * The decoration checks build on this. The device flag is tested first, so the display-mode
     * reflection call is skipped on other devices; the values 2 and 1 are compared exactly as the
     * reflected APIs return them.
     */
    private boolean isNeedAvoidDeco() {
        return isVerticalInwardFoldDevice() && getDisplayMode() == 2
                && getDecoMode() == 1;
    }

    /**
     * True when the bubble would meet the decoration band, so the column width is computed without
     * the band. In rotations 0/90 that means the anchor is in the bottom band. In 270/180 it means
     * a BOTTOM bubble whose minimum height can't fit above the band, a TOP bubble whose anchor
     * ends inside it, or a RIGHT bubble taller than the band or anchored too close to it.
     */
    private boolean isNeedUpdateColumnSystem() {
        if (isNeedAvoidDeco()) {
            if (mAnchorViewMidY > mScreenHeight - getDecoHeight()
                && (mScreenRotate == Surface.ROTATION_0 || mScreenRotate == Surface.ROTATION_90)) {
                return true;
            } else if (mArrowCurDirection == HnBubbleStyle.ArrowDirection.BOTTOM
                    && mAnchorRectF.top - mArrowPointSpace
                            - mBubbleEdgeSpace
                            - mMinHeight
                        < getDecoHeight()
                && (mScreenRotate == Surface.ROTATION_270 || mScreenRotate == Surface.ROTATION_180)) {
                return true;
            } else if (mArrowCurDirection == HnBubbleStyle.ArrowDirection.TOP
                && mAnchorRectF.bottom < getDecoHeight()
                    && (mScreenRotate == Surface.ROTATION_270 || mScreenRotate == Surface.ROTATION_180)) {
                return true;
            } else if (mArrowCurDirection == HnBubbleStyle.ArrowDirection.RIGHT
                    && (mScreenRotate == Surface.ROTATION_270 || mScreenRotate == Surface.ROTATION_180)) {
                if (this.getMeasuredHeight() > getDecoHeight()) {
                    return true;
                } else if (mAnchorRectF.top - mBubbleEdgeSpace < getDecoHeight()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Decoration-aware left skew band, shifting the anchor by the band width.
     */
    private boolean isNeedUseLeftSkewArrow(int leftSkew, int left) {
        if (isNeedAvoidDeco() && mScreenRotate == Surface.ROTATION_0
                && mAnchorViewMidY > mScreenHeight - getDecoHeight()
            && mAnchorViewMidX - getDecoWidth() >= left
                    && mAnchorViewMidX - getDecoWidth() <= leftSkew) {
            return true;
        } else if (isNeedAvoidDeco() && mScreenRotate == Surface.ROTATION_270 && isNeedUpdateColumnSystem()
            && mAnchorViewMidX - getDecoWidth() >= left
                && mAnchorViewMidX - getDecoWidth() <= leftSkew) {
            return true;
        }

        return false;
    }

    /**
     * Counts the last line as too long when it is ellipsized. A view that has not been laid out
     * has no Layout and reports false.
     */
    private boolean isTextTooLong(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        return lines > 0 && layout.getEllipsisCount(lines - 1) > 0;
    }

    private boolean isVerticalInwardFoldDevice() {
        return mIsVerticalInwardFoldDevice;
    }

    /**
     * For a fixed TOP or BOTTOM direction, only decides whether the anchor lies in a skew band;
     * outside both bands the flags keep their reset state.
     */
    private void judgeIsSkewArrowAndDirection() {
        int uiRightSkew = mSkewArrowLimitOffset;
        int uiLeftSkew = mSkewArrowLimitOffset;
        int uiRot = mHorizontalArrowLimitOffset;
        uiLeftSkew = uiLeftSkew + mCurSafeSpace[0];
        uiRightSkew = mCurScreenSize[0] - uiRightSkew - mCurSafeSpace[2];
        uiRot = uiRot + mCurSafeSpace[0];
        int uiRotRight = mCurScreenSize[0] - mHorizontalArrowLimitOffset - mCurSafeSpace[2];

        if (mAnchorViewMidX >= uiRot && mAnchorViewMidX <= uiLeftSkew) {
            mIsUseSkewArrow = true;
            mIsLeftSkewArrow = true;
        } else if (mAnchorViewMidX >= uiRightSkew && mAnchorViewMidX <= uiRotRight) {
            mIsUseSkewArrow = true;
            mIsLeftSkewArrow = false;
        }
    }

    /**
     * Measures the bubble inside the room on its arrow side. For side arrows the width is limited
     * by the distance from the anchor edge to the far screen side. For vertical arrows the height
     * is limited the same way; otherwise it is the full height minus insets and margins. A second
     * EXACTLY pass caps a bubble that still comes out too tall.
     */
    private void measureBubble() {
        int bubbleMinWidth = mIsTopOrBottom ? mMinWidthVertical : mMinWidthHorizontal;
        int layoutMaxWidth = mCurScreenSize[0];
        int layoutMaxHeight = mCurScreenSize[1];
        int mAnchorLocationFinal = 0;
        // Width stays unlimited unless a side arrow sets it below.
        mAvailableWidth = -1;
        // Default height room: the whole usable height minus both safe insets and both edge
        // margins.
        mAvailableHeight = layoutMaxHeight - mCurSafeSpace[1] - mCurSafeSpace[3] - 2 * mBubbleEdgeSpace;
        if (mArrowCurDirection == HnBubbleStyle.ArrowDirection.LEFT) {
            mAnchorLocationFinal = mIsUseAnchorLocation ? mAnchorLocationX : (int) mAnchorRectOnScreen.right;
            mAvailableWidth = mCurScreenSize[0] - mAnchorLocationFinal - mArrowPointSpace - mCurSafeSpace[2]
                    - mBubbleEdgeSpace;
            if (isNeedAvoidDeco() && mScreenRotate == Surface.ROTATION_90
                && mAnchorViewMidY > mScreenHeight - getDecoHeight()) {
                mAvailableWidth = (mCurScreenSize[0] - mAnchorLocationFinal - mArrowPointSpace) - mCurSafeSpace[2]
                    - mBubbleEdgeSpace - getDecoWidth();
            }
        } else if (mArrowCurDirection == HnBubbleStyle.ArrowDirection.RIGHT) {
            mAnchorLocationFinal = mIsUseAnchorLocation ? mAnchorLocationX : (int) mAnchorRectOnScreen.left;
            mAvailableWidth = mAnchorLocationFinal - mArrowPointSpace - mCurSafeSpace[0] - mBubbleEdgeSpace;
            if (isNeedAvoidDeco()
                    && (mScreenRotate == Surface.ROTATION_0
                        && mAnchorViewMidY > mScreenHeight - getDecoHeight()
                        || mScreenRotate == Surface.ROTATION_270 && isNeedUpdateColumnSystem())) {
                mAvailableWidth =
                    mAnchorLocationFinal - mArrowPointSpace - mCurSafeSpace[0] - mBubbleEdgeSpace - getDecoWidth();
            }
        }
        if (mArrowCurDirection == HnBubbleStyle.ArrowDirection.TOP) {
            // Example: anchor bottom at 600 on a 2400 px screen, point space 8, bottom inset 50,
            // edge 24 gives 2400 - 600 - 8 - 50 - 24 = 1718.
            mAnchorLocationFinal = mIsUseAnchorLocation ? mAnchorLocationY : (int) mAnchorRectOnScreen.bottom;
            mAvailableHeight =
                    layoutMaxHeight - mAnchorLocationFinal - mArrowPointSpace - mCurSafeSpace[3] - mBubbleEdgeSpace;
            if (isNeedAvoidDeco()
                    && (mScreenRotate == Surface.ROTATION_0
                        || mScreenRotate == Surface.ROTATION_90)) {
                mAvailableHeight =
                        layoutMaxHeight
                                - mAnchorLocationFinal
                                - mArrowPointSpace
                                - mCurSafeSpace[3]
                                - mBubbleEdgeSpace
                                - getDecoHeight();
            }
        } else if (mArrowCurDirection == HnBubbleStyle.ArrowDirection.BOTTOM) {
            mAnchorLocationFinal = mIsUseAnchorLocation ? mAnchorLocationY : (int) mAnchorRectOnScreen.top;
            mAvailableHeight = mAnchorLocationFinal - mArrowPointSpace - mCurSafeSpace[1] - mBubbleEdgeSpace;
            if (isNeedAvoidDeco()
                    && (mScreenRotate == Surface.ROTATION_270
                        || mScreenRotate == Surface.ROTATION_180)
                    && !isNeedUpdateColumnSystem()) {
                mAvailableHeight =
                        mAnchorLocationFinal - mArrowPointSpace - mCurSafeSpace[1] - mBubbleEdgeSpace - getDecoHeight();
            }
        }

        layoutMaxWidth = getLayoutMaxWidth(layoutMaxWidth);
        layoutMaxHeight = getLayoutMaxHeight(layoutMaxHeight);
        // The user width is used exactly only when it lies strictly between the minimum and the
        // current maximum; otherwise the bubble wraps its content up to the maximum.
        int widthSpec =
                mWidthFromUser > bubbleMinWidth && mWidthFromUser < layoutMaxWidth
                        ? MeasureSpec.makeMeasureSpec(mWidthFromUser, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(layoutMaxWidth, MeasureSpec.AT_MOST);
        measure(widthSpec, MeasureSpec.makeMeasureSpec(layoutMaxHeight, MeasureSpec.AT_MOST));
        // Content that fills or exceeds the room is forced to exactly that height, e.g. 520
        // measured against 488 available becomes 488.
        if (mAvailableHeight > 0 && getMeasuredHeight() >= mAvailableHeight) {
            measure(widthSpec, MeasureSpec.makeMeasureSpec(mAvailableHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Clears per-pass state so the next layout pass decides skew and shifts anew.
     */
    private void resetBubbleParams() {
        mIsUseSkewArrow = false;
        mIsLeftSkewArrow = false;
        mOffsetChangeValueX = 0;
        mOffsetChangeValueY = 0;
    }

    /**
     * Also updates the arrow width and the padding, keeping content clear of the arrow strip on
     * the new side.
     */
    private void setArrowDirectionInternal(HnBubbleStyle.ArrowDirection arrowDirection) {
        mArrowCurDirection = arrowDirection;
        if (mArrowCurDirection == HnBubbleStyle.ArrowDirection.BOTTOM
                || mArrowCurDirection == HnBubbleStyle.ArrowDirection.TOP) {
            mIsTopOrBottom = true;
            mArrowWidth = mVerticalArrowWidth;
        } else {
            mIsTopOrBottom = false;
            mArrowWidth = mHorizontalArrowWidth;
        }
        setArrowPadding(mArrowHeight);
    }

    /**
     * Every offset change rebuilds the path with the straight-arrow builder and schedules a
     * redraw.
     */
    private void setArrowOffsetInternal(int arrowOffset) {
        mArrowOffset = arrowOffset;
        drawBubbleArrow();
        invalidate();
    }

    /**
     * Any direction other than the four sides (AUTO, START, END) clears the padding.
     */
    private void setArrowPadding(int arrowHeight) {
        switch (mArrowCurDirection) {
            case LEFT:
                setPadding(arrowHeight, 0, 0, 0);
                break;
            case TOP:
                setPadding(0, arrowHeight, 0, 0);
                break;
            case RIGHT:
                setPadding(0, 0, arrowHeight, 0);
                break;
            case BOTTOM:
                setPadding(0, 0, 0, arrowHeight);
                break;
            default:
                setPadding(0, 0, 0, 0);
                break;
        }
    }

    /**
     * BOTTOM arrow: the bubble sits above the anchor, centred on it plus the edge shift and user
     * nudge. RTL mirrors X from the right edge; with screen 1080, mid 540 and width 400, LTR gives
     * 340 and RTL 1080 - 540 - 200 = 340. The pivot is the arrow tip, so scaling grows out of it.
     */
    private void setBottomArrowParams() {
        mBubbleOffsetX =
                mBubblePopOffsetX =
                        mAnchorViewMidX
                                - mWidth / 2
                                + mOffsetChangeValueX
                                + mBubbleOffsetFromUserX;
        if (mIsLayoutRtl) {
            mBubbleOffsetX =
                    mCurScreenSize[0]
                            - mAnchorViewMidX
                            - mWidth / 2
                            - mOffsetChangeValueX
                            + mBubbleOffsetFromUserX;
        }

        mBubbleOffsetY =
                (mIsUseAnchorLocation ? mAnchorLocationY : (int) mAnchorRectF.top)
                        - mHeight
                        + mOffsetChangeValueY
                        - mArrowPointSpace
                        + mBubbleOffsetFromUserY;
        setPivotX(mWidth / 2 + mArrowOffset);
        setPivotY(mHeight);
    }

    /**
     * LEFT arrow: the bubble sits right of the anchor plus the point gap, vertically centred, with
     * the pivot on its left edge at the arrow.
     */
    private void setLeftArrowParams() {
        int anchorLocationX = (mIsUseAnchorLocation ? mAnchorLocationX : (int) mAnchorRectF.right);
        mBubblePopOffsetX =
                anchorLocationX + mOffsetChangeValueX + mArrowPointSpace + mBubbleOffsetFromUserX;
        mBubbleOffsetX = mBubblePopOffsetX;
        if (mIsLayoutRtl) {
            // RTL mirror: screen width minus the LTR left edge minus the width.
            mBubbleOffsetX =
                    mCurScreenSize[0]
                            - anchorLocationX
                            - mWidth
                            - mOffsetChangeValueX
                            - mArrowPointSpace
                            + mBubbleOffsetFromUserX;
        }

        mBubbleOffsetY =
                mAnchorViewMidY - mHeight / 2 + mOffsetChangeValueY + mBubbleOffsetFromUserY;
        setPivotX(0);
        setPivotY(mHeight / 2 + mArrowOffset);
    }

    /**
     * RIGHT arrow: the bubble ends one point gap before the anchor's left edge, with the pivot on
     * its right edge.
     */
    private void setRightArrowParams() {
        int anchorLocationX =
                (mIsUseAnchorLocation ? mAnchorLocationX : (int) mAnchorRectF.left);
        mBubblePopOffsetX =
                anchorLocationX
                        - mWidth
                        + mOffsetChangeValueX
                        - mArrowPointSpace
                        + mBubbleOffsetFromUserX;
        mBubbleOffsetX = mBubblePopOffsetX;
        if (mIsLayoutRtl) {
            mBubbleOffsetX =
                    mCurScreenSize[0]
                            - anchorLocationX
                            - mOffsetChangeValueX
                            + mArrowPointSpace
                            + mBubbleOffsetFromUserX;
        }

        mBubbleOffsetY =
                mAnchorViewMidY - mHeight / 2 + mOffsetChangeValueY + mBubbleOffsetFromUserY;
        setPivotX(mWidth);
        setPivotY(mHeight / 2 + mArrowOffset);
    }

    /**
     * Applies a preset: the Y offset and blur come from the table, scaled by density and
     * truncated, while the X offset is kept. The shadow layer and max alpha are refreshed so the
     * next draw uses them.
     */
    private void setShadowParams(int level) {
        if (mShadowBaseType != 1) {
            mShadowOffsetY = (int) (BLUR_CONFIG[level][0] * mConfiguredDensity);
            mShadowElevation = (int) (BLUR_CONFIG[level][1] * mConfiguredDensity);
            mShadowColor = (getResources()).getColor(BLUR_CONFIG[level][2]);
        } else {
            mShadowOffsetY = (int) (SOLID_CONFIG[level][0] * mConfiguredDensity);
            mShadowElevation = (int) (SOLID_CONFIG[level][1] * mConfiguredDensity);
            mShadowColor = (getResources()).getColor(SOLID_CONFIG[level][2]);
        }
        mShadowPaint.setShadowLayer(mShadowElevation, mShadowOffsetX, mShadowOffsetY, mShadowColor);
        mShadowMaxAlpha = mShadowColor >>> 24;
    }

    /**
     * TOP arrow: the bubble sits below the anchor, with the pivot on its top edge at the arrow.
     */
    private void setTopArrowParams() {
        mBubbleOffsetX =
                mBubblePopOffsetX =
                        mAnchorViewMidX
                                - mWidth / 2
                                + mOffsetChangeValueX
                                + mBubbleOffsetFromUserX;
        if (mIsLayoutRtl) {
            mBubbleOffsetX =
                    mCurScreenSize[0]
                            - mAnchorViewMidX
                            - mWidth / 2
                            - mOffsetChangeValueX
                            + mBubbleOffsetFromUserX;
        }

        mBubbleOffsetY =
                (mIsUseAnchorLocation ? mAnchorLocationY : (int) mAnchorRectF.bottom)
                        + mOffsetChangeValueY
                        + mArrowPointSpace
                        + mBubbleOffsetFromUserY;
        setPivotX(mWidth / 2 + mArrowOffset);
        setPivotY(0);
    }

    /**
     * Sets the body rectangle, then either places a skew-arrow bubble or resolves the arrow offset
     * and places the bubble by direction. A ratio overrides the user offset. An offset beyond the
     * available range, including the Integer.MAX_VALUE default, switches to automatic positioning.
     */
    private void updateBubbleAndArrowParams() {
        initBubbleRectData();
        if (mIsUseSkewArrow) {
            adjustBubbleAndSkewArrowPosition();
            drawBubbleSkewArrow();
        } else {
            int arrowAvailableOffset = getArrowAvailableOffset();
            // Example: ratio 0.5 with 152 available gives 76; a negative ratio moves the arrow
            // toward the smaller coordinate.
            if (Float.compare(mArrowOffsetRatio, 0.00f) != 0) {
                mArrowOffsetFromUser = (int) (mArrowOffsetRatio * arrowAvailableOffset);
            }

            if (Math.abs(mArrowOffsetFromUser) > arrowAvailableOffset) {
                adjustBubbleAndArrowPosition();
            } else {
                int arrowOffset =
                        mIsLayoutRtl && mIsSupportRtl && mIsTopOrBottom
                                ? -mArrowOffsetFromUser
                                : mArrowOffsetFromUser;
                // A non-zero offset must be stored before adjustBubblePosition runs, because that
                // method reads mArrowOffset.
                if (arrowOffset != 0) {
                    setArrowOffsetInternal(arrowOffset);
                    adjustBubblePosition();
                } else {
                    // With no offset, the bubble is placed first; any edge shift then tells how
                    // far the drawn arrow must move back, e.g. a shift of 24 draws it at -24.
                    adjustBubblePosition();
                    // The arrow is drawn at the shifted position while the stored offset stays unchanged
                    setArrowOffsetInternal(arrowOffset
                            - (mIsTopOrBottom ? mOffsetChangeValueX : mOffsetChangeValueY));
                    // Puts the stored offset back to zero so saved state and later passes see the
                    // centred value.
                    mArrowOffset = arrowOffset;
                }
            }

            // Sets the final offsets and pivot for the current direction.
            switch (mArrowCurDirection) {
                case LEFT:
                    setLeftArrowParams();
                    break;
                case TOP:
                    setTopArrowParams();
                    break;
                case RIGHT:
                    setRightArrowParams();
                    break;
                case BOTTOM:
                    setBottomArrowParams();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * When both buttons are visible and either is ellipsized, hides the first and measures the
     * container to see how the second fits alone. It then restores the first and caps max widths.
     * Equal halves are used if both are still too long or both need half or more; otherwise the
     * narrower keeps its width and the other gets the rest. Example: container 300, first 100,
     * second 220 gives the second 300 - 100 = 200.
     */
    private void updateButtonContainer() {
        if ((mFirstButton != null) && (mSecondButton != null)
                && (mFirstButton.getVisibility() != View.GONE)
                && (mSecondButton.getVisibility() != View.GONE)) {
            boolean isFirstTextTooLong = isTextTooLong(mFirstButton);
            boolean isSecondTextTooLong = isTextTooLong(mSecondButton);
            if (isFirstTextTooLong || isSecondTextTooLong) {
                int firstRootWidth = mFirstButton.getMeasuredWidth();
                mFirstButton.setVisibility(View.GONE);

                int availableWidth, spec, margin;
                // Width and margins depend on the pattern type; 512 measures against the
                // text-and-button column.
                if (mPatternType == 512) {
                    availableWidth = mButtonTextContainer.getMeasuredWidth();
                    margin = getResources().getDimensionPixelSize(
                                R.dimen.hnbubble_button_total_margin_horizontal);
                } else if (mPatternType == 256) {
                    availableWidth = mWidth;
                    margin = getResources().getDimensionPixelSize(R.dimen.hnbubble_button_total_margin);
                } else {
                    availableWidth = mWidth;
                    margin = ((mCancelButton != null) && (mCancelButton.getVisibility() == View.VISIBLE))
                            ? getResources()
                                    .getDimensionPixelSize(
                                        R.dimen.hnbubble_button_total_margin_vertical2)
                            : getResources().getDimensionPixelSize(
                                        R.dimen.hnbubble_button_total_margin_vertical);
                }

                spec = View.MeasureSpec.makeMeasureSpec(
                        availableWidth - margin, View.MeasureSpec.EXACTLY);

                // The height keeps its current measurement; only the width is constrained.
                int makeSpec = View.MeasureSpec.makeMeasureSpec(
                        mHnButtonContainer.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
                mHnButtonContainer.measure(spec, makeSpec);
                boolean isTooLongAfterSet = isTextTooLong(mSecondButton);
                int secondRootWidth = mSecondButton.getMeasuredWidth();
                mFirstButton.setVisibility(View.VISIBLE);
                int maxAvailableWeight = mHnButtonContainer.getMeasuredWidth();
                // Half the container width, the cap both buttons get in the even split.
                int centerPos = maxAvailableWeight / 2;
                int finalMaxWidth = maxAvailableWeight;
                if ((isFirstTextTooLong && isTooLongAfterSet)
                        || (firstRootWidth >= centerPos && secondRootWidth >= centerPos)) {
                    mSecondButton.setMaxWidth(centerPos);
                    mFirstButton.setMaxWidth(centerPos);
                } else {
                    if (firstRootWidth < secondRootWidth) {
                        finalMaxWidth = maxAvailableWeight - firstRootWidth;
                        mSecondButton.setMaxWidth(finalMaxWidth);
                    } else {
                        finalMaxWidth = maxAvailableWeight - secondRootWidth;
                        mFirstButton.setMaxWidth(finalMaxWidth);
                    }
                }
            }
        }
    }

    /**
     * Configured mode feeds the fixed size and density; otherwise the live configuration is used.
     */
    private void updateColumnSystemInfo(Context context) {
        if (mIsColumnConfigured) {
            updateColumnSystemInfoColumnConfigured(context);
        } else {
            updateColumnSystemInfoColumnUnConfigured(context);
        }
    }

    private void updateColumnSystemInfoColumnConfigured(Context context) {
        mColumnSystem.setColumnType(16);
        mColumnSystem.updateConfigation(context, mConfiguredWidth, mConfiguredHeight,
                    mConfiguredDensity);
    }

    private void updateColumnSystemInfoColumnUnConfigured(Context context) {
        mColumnSystem.setColumnType(16);
        mColumnSystem.updateConfigation(context);
    }

    /**
     * Fills mCurSafeSpace. User insets win; otherwise, with no parent size, the natural insets are
     * rotated; otherwise all four are zero.
     */
    private void updateCurSafeSpace() {
        if (mIsUserSetSafeInsets && mSafeRectFromUser != null) {
            mCurSafeSpace[0] = mSafeRectFromUser.left;
            mCurSafeSpace[1] = mSafeRectFromUser.top;
            mCurSafeSpace[2] = mSafeRectFromUser.right;
            mCurSafeSpace[3] = mSafeRectFromUser.bottom;
            return;
        }

        if (mIsApplySafeInsets && (mParentWidth == -1) && (mParentHeight == -1)) {
            // Rotate the display safe insets (left, top, right, bottom) into the current orientation
            switch (mScreenRotate) {
                case Surface.ROTATION_0:
                    for (int i = 0; i < 4; i++) {
                        mCurSafeSpace[i] = mSafeSpace[i];
                    }

                    // In every rotation, the entry cleared under these cutout conditions is the
                    // one now holding the natural top inset: index 1 here, 0 at 90, 3 at 180 and 2
                    // at 270.
                    if (mCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER) {
                        mCurSafeSpace[1] = 0;
                    }
                    break;
                // Index shift by one: in rotation 90 the natural top becomes the left, e.g. {0,
                // 100, 0, 50} becomes {100, 0, 50, 0}. The left entry is then zeroed unless the
                // cutout mode is ALWAYS or SHORT_EDGES.
                case Surface.ROTATION_90:
                    for (int i = 0; i < 4; i++) {
                        mCurSafeSpace[i] = mSafeSpace[(i + 1) % 4];
                    }

                    if (!(mCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                            || mCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)) {
                        mCurSafeSpace[0] = 0;
                    }
                    break;
                case Surface.ROTATION_180:
                    for (int i = 0; i < 4; i++) {
                        mCurSafeSpace[i] = mSafeSpace[(i + 2) % 4];
                    }

                    // Rotation 180 swaps top and bottom, so NEVER zeroes the bottom entry, which
                    // now holds the natural top.
                    if (mCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER) {
                        mCurSafeSpace[3] = 0;
                    }
                    break;
                case Surface.ROTATION_270:
                    for (int i = 0; i < 4; i++) {
                        mCurSafeSpace[i] = mSafeSpace[(i + 3) % 4];
                    }

                    if (!(mCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                                    || mCutoutMode
                                            == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)) {
                        mCurSafeSpace[2] = 0;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // A parent-sized area or disabled insets means no inset at all.
            for (int i = 0; i < 4; i++) {
                mCurSafeSpace[i] = 0;
            }
        }
    }

    /**
     * Parent size wins, and an activity rebuild takes the window size as is. Otherwise the larger
     * side goes along the long axis per mIsPortrait, e.g. 1080 x 2400 gives [1080, 2400] in
     * portrait and [2400, 1080] in landscape. The top safe entry is then removed from the height
     * (portrait, NEVER) or the width (landscape, NEVER or DEFAULT), except on a vertical inward
     * fold in display mode 2.
     */
    private void updateCurScreenSize() {
        if ((mParentWidth != -1) || (mParentHeight != -1)) {
            mCurScreenSize[0] = mParentWidth;
            mCurScreenSize[1] = mParentHeight;
            return;
        }

        if (mIsActivityRebuild) {
            mCurScreenSize[0] = mScreenWidth;
            mCurScreenSize[1] = mScreenHeight;
        } else {
            if (mIsPortrait) {
                mCurScreenSize[0] = Math.min(mScreenWidth, mScreenHeight);
                mCurScreenSize[1] = Math.max(mScreenWidth, mScreenHeight);
            } else {
                mCurScreenSize[0] = Math.max(mScreenWidth, mScreenHeight);
                mCurScreenSize[1] = Math.min(mScreenWidth, mScreenHeight);
            }
        }

        if (mCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER) {
            if (mIsPortrait) {
                mCurScreenSize[1] -= mCurSafeSpace[1];
            } else {
                if (!isVerticalInwardFoldDevice()
                        || getDisplayMode() != 2) {
                    mCurScreenSize[0] -= mCurSafeSpace[1];
                }
            }
        } else if (mCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
                && !mIsPortrait) {
            if (!isVerticalInwardFoldDevice() || getDisplayMode() != 2) {
                mCurScreenSize[0] -= mCurSafeSpace[1];
            }
        }
    }

    /**
     * Refreshes the decoration region, safe inset and mode through reflection, using the current
     * window insets. If the region object is unavailable, the earlier values stay in place. When
     * avoidance applies, the top and bottom entries of mSafeSpace are refreshed from the insets.
     */
    private void updateDecoSafeInset() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        WindowMetrics metrics = wm.getCurrentWindowMetrics();
        WindowInsets windowInsets = metrics.getWindowInsets();

        mDecoRegionEx = HwReflectUtil.callMethod(
                mLayoutParamsEx, "getDisplayDecoRegion", new Class[]{WindowInsets.class},
                new Object[]{windowInsets}, "com.hihonor.android.view.WindowManagerEx$LayoutParamsEx");
        if (mDecoRegionEx == null) {
            return;
        }

        mDecoRegion = HwReflectUtil.callMethod(mDecoRegionEx, "getDecoRegion", null,
                null, "com.hihonor.android.view.DisplayDecoRegionEx");
        mDecoSafeInset = HwReflectUtil.callMethod(mDecoRegionEx, "getDecoSafeInset", null,
                null, "com.hihonor.android.view.DisplayDecoRegionEx");
        // The mode comes from a static reflected call that takes the anchor view.
        mDecoMode = HwReflectUtil.callMethod(null, "getDisplayDecoMode", new Class[]{View.class},
                new Object[]{mAnchorView}, "com.hihonor.android.view.WindowManagerEx$LayoutParamsEx");

        if (isNeedAvoidDeco() && windowInsets != null) {
            updatemSafeSpace(windowInsets);
        }
    }

    /**
     * Refreshes all per-pass geometry. getDisplayHeight also records the cutout mode, and rotation
     * is read before isPortrait; the inset and screen-size updates at the end depend on all of
     * these.
     */
    private void updateScreenParams() {
        mScreenWidth = getDisplayWidth(mContext);
        mScreenHeight = getDisplayHeight(mContext);
        mScreenRotate = getScreenRotate(mContext);
        mAnchorRectF = getViewWindowLocation(mAnchorView);
        mAnchorRectOnScreen = getViewScreenLocation(mAnchorView);
        mIsLayoutRtl = mWhetherUserSetRtl ? mIsRtlLayoutFromUser : isLayoutRtl_2();
        mIsPortrait = mWhetherUserSetPortrait ? mIsPortraitFromUser : isPortrait();
        // The cast applies to the sum before halving, so this is integer division: left 101.5 and
        // right 300 give 401 / 2 = 200.
        mAnchorViewMidX = mIsUseAnchorLocation ? mAnchorLocationX : (int) (mAnchorRectF.left + mAnchorRectF.right) / 2;
        mAnchorViewMidY = mIsUseAnchorLocation ? mAnchorLocationY : (int) (mAnchorRectF.top + mAnchorRectF.bottom) / 2;
        updateCurSafeSpace();
        updateCurScreenSize();
    }

    /**
     * Replaces only the top and bottom entries. Upright rotations include the cutout top, while
     * sideways ones use only the system and status-bar tops. Other rotation values leave the array
     * as it was.
     */
    private void updatemSafeSpace(WindowInsets windowInsets) {
        Insets statusBarInsets = windowInsets.getInsets(WindowInsets.Type.statusBars());
        Insets navigationBarInsets = windowInsets.getInsets(WindowInsets.Type.navigationBars());
        Insets cutoutInsets = windowInsets.getInsets(WindowInsets.Type.displayCutout());
        Insets systemInsets = windowInsets.getSystemWindowInsets();

        WindowManager wm = (mContext != null) ? (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE) : null;
        int rotation = (wm != null) ? wm.getDefaultDisplay().getRotation() : Surface.ROTATION_0;

        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                mSafeSpace[1] = Math.max(systemInsets.top, Math.max(statusBarInsets.top, cutoutInsets.top));
                mSafeSpace[3] = navigationBarInsets.bottom;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                mSafeSpace[1] = Math.max(systemInsets.top, statusBarInsets.top);
                mSafeSpace[3] = navigationBarInsets.bottom;
                break;
        }
    }

    /**
     * Ends the enter animation at its final state first. With animation on, the exit animators
     * start unless already running. With it off, end() drives them to their final values at once
     * through the update listeners.
     */
    public void dismiss() {
        interruptEnterAnim();
        if (mIsShowAnim && !isDismissAnimRunning()) {
            mScaleExitValueAnimator.setDuration(mAnimDuration);
            mAlphaExitValueAnimator.setDuration(mAnimDuration);
            mScaleExitValueAnimator.start();
            mAlphaExitValueAnimator.start();
        } else if (!mIsShowAnim) {
            mScaleExitValueAnimator.end();
            mAlphaExitValueAnimator.end();
        }
    }

    /**
     * Rounds to nearest: 5 dp at 2.75 is 13.75, which becomes 14, while dpToPxOffset truncates it
     * to 13.
     */
    protected int dpToPx(int uiDp, float density) {
        return (int) (uiDp * density + 0.5F);
    }

    protected int dpToPxOffset(int uiDp, float density) {
        return (int) (uiDp * density);
    }

    protected boolean getBlurStatus() {
        return mBlurStatus;
    }

    /**
     * Returns the live field, which each rebuild replaces with a new Path.
     */
    public Path getBubblePath() {
        return mBubblePath;
    }

    public int getBubbleRadius() {
        return mBubbleRadius;
    }

    public HwImageView getCancelButtonView() {
        return mCancelButton;
    }

    /**
     * Updates the cached column metrics and returns a suggested width. Wide layouts (8 columns,
     * ratio above 1.33, pattern 768) get three columns plus two gutters, e.g. 3 x 100 + 2 x 24 =
     * 348. Otherwise the column system is reconfigured for the current area, narrowed by the band
     * width when the bubble would meet it. The column count read at the top reflects the previous
     * configuration.
     */
    public int getColumnSuggestWidth() {
        int suggestWidth = 0;
        mWidthHeightRatio = (float) mCurScreenSize[0] / (float) mCurScreenSize[1];
        mTotalColumn = mColumnSystem.getTotalColumnCount();
        mGutter = mColumnSystem.getGutter();
        mSingleColumnWidth = (int) mColumnSystem.getSingleColumnWidth();

        if (mTotalColumn == COLUMN_COUNT_EIGHT && mWidthHeightRatio > RATIO
                && mPatternType == 768) {
            suggestWidth = mSingleColumnWidth * 3 + mGutter * 2;
            return suggestWidth;
        }

        if (isNeedUpdateColumnSystem()) {
            mColumnSystem.updateConfigation(getContext(), mCurScreenSize[0] - getDecoWidth(),
                mCurScreenSize[1], mDensity);
        } else {
            mColumnSystem.updateConfigation(getContext(), mCurScreenSize[0], mCurScreenSize[1], mDensity);
        }
        suggestWidth = mColumnSystem.getSuggestWidth();
        return suggestWidth;
    }

    /**
     * Window height from the current window metrics; returns 0 for a null context. It also records
     * the activity's cutout mode, which the safe-space and screen-size logic depend on.
     */
    protected int getDisplayHeight(Context context) {
        if (context == null) {
            return 0;
        }

        if (context instanceof Activity) {
            WindowManager.LayoutParams attr = ((Activity) context).getWindow().getAttributes();
            mCutoutMode = attr.layoutInDisplayCutoutMode;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
            Rect bounds = metrics.getBounds();
            return bounds.height();
        }

        return context.getResources().getDisplayMetrics().heightPixels;
    }

    protected int getDisplayWidth(Context context) {
        if (context == null) {
            return 0;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
            Rect bounds = metrics.getBounds();
            return bounds.width();
        }

        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public HwButton getFirstButton() {
        return mFirstButton;
    }

    public int getMinHeight() {
        return mMinHeight;
    }

    /**
     * Defaults to ROTATION_0 when no context or window manager is available.
     */
    public int getScreenRotate(Context context) {
        int screenRotation = Surface.ROTATION_0;
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                screenRotation = windowManager.getDefaultDisplay().getRotation();
            }
        }
        return screenRotation;
    }

    /**
     * Anchor bounds on screen; an empty rectangle when no anchor is set.
     */
    protected RectF getViewScreenLocation(View anchorView) {
        if (anchorView == null) {
            HnLogger.error(TAG, "you need set an anchor view");
            return new RectF();
        }

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        return new RectF(
                location[0],
                location[1],
                location[0] + anchorView.getWidth(),
                location[1] + anchorView.getHeight());
    }

    /**
     * Window-relative counterpart, used for placement.
     */
    protected RectF getViewWindowLocation(View anchorView) {
        if (anchorView == null) {
            HnLogger.error(TAG, "you need set an anchor view");
            return new RectF();
        }

        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        return new RectF(
                location[0],
                location[1],
                location[0] + anchorView.getWidth(),
                location[1] + anchorView.getHeight());
    }

    /**
     * Decodes mLayoutId and inflates into this view. Shift binds tighter than &, so each field
     * keeps its bits in place: 0x211 gives pattern 0x200 (512), style 0x10 (16) and index 1.
     */
    protected void inflateBubbleLayout() {
        if (mLayoutId == -1) {
            return;
        }

        // The layout id packs the pattern type, style type and layout index into separate nibbles
        mPatternType = mLayoutId & 0x0f << 8;
        mStyleType = mLayoutId & 0x0f << 4;
        mPatternIndex = mLayoutId & 0x0f;
        View.inflate(mContext, LAYOUTS[mPatternIndex], this);
        // Styles 0, 16 and 32 pick a bubble colour; any other value keeps the current one.
        switch (mStyleType) {
            case 0:
                setBubbleColor(getResources().getColor(R.color.magic_color_tooltips_bg));
                break;
            case 16:
                setBubbleColor(getResources().getColor(R.color.magic_color_tooltips_bg_dark));
                break;
            case 32:
                setBubbleColor(getResources().getColor(R.color.magic_color_tooltips_bg_translucent));
                break;
            default:
                break;
        }

        // The layouts hold different subsets of these views, so lookups for views a layout lacks
        // return null.
        mMessageView = (HwTextView) findViewById(R.id.hnbubble_message);
        mTitleView = (HwTextView) findViewById(R.id.hnbubble_title);
        mImageView = (HwImageView) findViewById(R.id.hnbubble_image);
        mFirstButton = (HwButton) findViewById(R.id.hnbubble_first_button);
        mSecondButton = (HwButton) findViewById(R.id.hnbubble_second_button);
        mHnButtonContainer = (LinearLayout) findViewById(R.id.hnbubble_button_container);
        mButtonTextContainer = (LinearLayout) findViewById(R.id.hnbubble_text_button_container);
        mCancelButton = (HwImageView) findViewById(R.id.hnbubble_cancel_button);
        mCenterCompensateView = findViewById(R.id.hnbubble_center_compensate_view);
        mButtonCompensateView = findViewById(R.id.hnbubble_button_compensate_view);
    }

    /**
     * Jumps any running enter animators to their end values; dismiss calls this first.
     */
    public void interruptEnterAnim() {
        if (mAlphaEnterValueAnimator != null && mAlphaEnterValueAnimator.isRunning()) {
            mAlphaEnterValueAnimator.end();
        }

        if (mScaleEnterValueAnimator != null && mScaleEnterValueAnimator.isRunning()) {
            mScaleEnterValueAnimator.end();
        }
    }

    public void interruptExitAnim() {
        if (mAlphaExitValueAnimator != null && mAlphaExitValueAnimator.isRunning()) {
            mAlphaExitValueAnimator.end();
        }

        if (mScaleExitValueAnimator != null && mScaleExitValueAnimator.isRunning()) {
            mScaleExitValueAnimator.end();
        }
    }

    /**
     * An explicit point always qualifies. Otherwise the anchor must be visible and attached, since
     * its location is read from its window.
     */
    public boolean isCanShowBubble() {
        if (mIsUseAnchorLocation) {
            return true;
        }

        if (mAnchorView != null
            && mAnchorView.getVisibility() == View.VISIBLE && mAnchorView.isAttachedToWindow()) {
            return true;
        }
        HnLogger.error(TAG, "anchor view is null or view is gone,do not show bubble");
        return false;
    }

    protected boolean isDismissAnimRunning() {
        return mAlphaExitValueAnimator.isRunning() || mScaleExitValueAnimator.isRunning();
    }

    /**
     * Embedded activities decide by window shape; otherwise rotation 0 or 180 counts as portrait.
     */
    public boolean isPortrait() {
        if (mIsActivityEmbedded) {
            return mScreenWidth <= mScreenHeight;
        }

        return mScreenRotate == Surface.ROTATION_0 || mScreenRotate == Surface.ROTATION_180;
    }

    protected boolean isShowAnimRunning() {
        return mAlphaEnterValueAnimator.isRunning() || mScaleEnterValueAnimator.isRunning();
    }

    /**
     * Refreshes the column system so the next measure uses the new configuration.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mIsColumnConfigured) {
            mColumnSystem.setColumnType(16);
            mColumnSystem.updateConfigation(mContext, mConfiguredWidth, mConfiguredHeight,
                mConfiguredDensity);
        } else {
            mColumnSystem.setColumnType(16);
            mColumnSystem.updateConfigation(mContext);
        }
    }

    /**
     * The outline follows the bubble path. With blur on, the body area is clipped out before the
     * shadow so the shadow cannot show through a translucent body; otherwise the shadow is drawn
     * under the body. The body is drawn last, with a hairline stroke added to the fill.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    if (outline != null) {
                        outline.setPath(mBubblePath);
                    }
                }
            });
        super.onDraw(canvas);
        if (mIsShadowEnabled && (mOutlineShadowPath != null) && mBlurStatus) {
            canvas.save();
            canvas.clipOutPath(mBubblePath);
            canvas.drawPath(mBubblePath, mShadowPaint);
            canvas.restore();
        } else if (mIsShadowEnabled) {
            canvas.drawPath(mBubblePath, mShadowPaint);
        }

        mPaint.setStrokeWidth(0.1F);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(mBubblePath, mPaint);
    }

    /**
     * Lets the shadow and the scale animation draw past this view's bounds inside the parent.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ViewParent viewParent = getParent();
        if (viewParent instanceof ViewGroup) {
            ViewGroup nParent = (ViewGroup) viewParent;
            nParent.setClipChildren(false);
            nParent.setClipToPadding(false);
        }
    }

    /**
     * With columns enabled, caps the incoming specs at the column width and height limit while
     * keeping their modes, then enforces minimum sizes. If the arrow's own edge had to grow, the
     * arrow offset is reset to centre.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = widthMeasureSpec;
        int heightSpec = heightMeasureSpec;
        if (mIsColumnEnabled) {
            updateColumnSystemInfo(mContext);
            int maxWidth = getLayoutMaxWidth(MeasureSpec.getSize(widthMeasureSpec));
            widthSpec = MeasureSpec.makeMeasureSpec(
                    maxWidth, MeasureSpec.getMode(widthMeasureSpec));
            int maxHeight = getLayoutMaxHeight(MeasureSpec.getSize(heightMeasureSpec));
            heightSpec =
                    MeasureSpec.makeMeasureSpec(
                            maxHeight, MeasureSpec.getMode(heightMeasureSpec));
        }

        super.onMeasure(widthSpec, heightSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int minVWidth = mIsTopOrBottom ? mMinWidthVertical : mMinWidthHorizontal;
        minVWidth = mBubbleMinWidth != -1 ? mBubbleMinWidth : minVWidth;
        // mMinHeight is overwritten here, so an override also affects getLayoutMaxHeight later.
        mMinHeight = mBubbleMinHeight != -1 ? mBubbleMinHeight : mMinHeight;
        if (width < minVWidth || height < mMinHeight) {
            boolean isArrowSideTooShort =
                    (mIsTopOrBottom && width < minVWidth) || (!mIsTopOrBottom && height < mMinHeight);
            width = width < minVWidth ? minVWidth : width;
            height = height < mMinHeight ? mMinHeight : height;
            setMeasuredDimension(width, height);
            if (isArrowSideTooShort) {
                setArrowOffsetInternal(0);
            }
        }
    }

    /**
     * Restores only the arrow offset and the super state. A bundle without the key leaves
     * mArrowOffset unchanged, and a bad parcel is logged instead of thrown.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }

        Bundle bundle = (Bundle) state;
        try {
            if (bundle.containsKey("arrow_position")) {
                mArrowOffset = bundle.getInt("arrow_position", -1);
            }
            Parcelable superState = bundle.getParcelable("instanceState");
            if (superState != null) {
                super.onRestoreInstanceState(superState);
            }
        } catch (BadParcelableException e) {
            HnLogger.error(TAG, "Parcelable, onRestoreInstanceState error");
        }
    }

    /**
     * Wraps the super state together with mArrowOffset.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        try {
            bundle.putParcelable("instanceState", super.onSaveInstanceState());
            bundle.putInt("arrow_position", mArrowOffset);
        } catch (BadParcelableException e) {
            HnLogger.error(TAG, "Parcelable, onSaveInstanceState error");
        }
        return bundle;
    }

    /**
     * Switches to point mode; the coordinates replace the anchor centre and edges in later passes.
     */
    public HnBubbleFrameLayout setAnchorLocation(int anchorLocationX, int anchorLocationY) {
        mIsUseAnchorLocation = true;
        mAnchorLocationX = anchorLocationX;
        mAnchorLocationY = anchorLocationY;
        return this;
    }

    /**
     * Switches back to view mode; isCanShowBubble then needs the view to be visible and attached.
     */
    public HnBubbleFrameLayout setAnchorView(View view) {
        mAnchorView = view;
        mIsUseAnchorLocation = false;
        return this;
    }

    /**
     * Null is ignored. AUTO is only recorded, leaving the last direction in place until
     * autoAdjustDirection runs. Any other value applies immediately, with START and END resolved
     * in a later pass.
     */
    public HnBubbleFrameLayout setArrowDirection(HnBubbleStyle.ArrowDirection arrowDirection) {
        if (arrowDirection == null) {
            return this;
        }

        mArrowDirectionFromUser = arrowDirection;
        if (arrowDirection != HnBubbleStyle.ArrowDirection.AUTO) {
            setArrowDirectionInternal(arrowDirection);
        }
        return this;
    }

    /**
     * Stores the user offset and draws it at once. For top/bottom arrows in supported RTL the
     * value is negated, so positive values move toward the end side; mIsLayoutRtl comes from the
     * last pass.
     */
    public HnBubbleFrameLayout setArrowOffset(int arrowOffset) {
        mArrowOffsetFromUser = arrowOffset;
        int offset;

        if (mIsLayoutRtl && mIsSupportRtl && mIsTopOrBottom) {
            offset = -arrowOffset;
        } else {
            offset = arrowOffset;
        }
        setArrowOffsetInternal(offset);
        return this;
    }

    protected void setBackgroundAlpha(float alpha) {
        mBackgroundAlpha = alpha;
    }

    protected void setBlurStatus(boolean status) {
        mBlurStatus = status;
    }

    /**
     * Scales the paint alpha by the animated value, and also by mBackgroundAlpha when blur is on;
     * style 32 tops out at 229 instead of 255. Example: alpha 0.5, no blur, other style gives 127.
     * The shadow colour keeps only the scaled alpha with zero RGB, and every child gets the same
     * view alpha.
     */
    protected void setBubbleAlpha(float alpha) {
        int bubbleAlpha;

        if (mStyleType == 32) {
            // alpha values can vary from 0 to 255.
            bubbleAlpha = (int) (229 * alpha * (getBlurStatus() ? mBackgroundAlpha : 1.0F));
        } else {
            bubbleAlpha = (int) (255 * alpha * (getBlurStatus() ? mBackgroundAlpha : 1.0F));
        }

        if (mStyleType == 32) {
            bubbleAlpha = bubbleAlpha < 229 ? bubbleAlpha : 229;
        } else {
            bubbleAlpha = bubbleAlpha < 255 ? bubbleAlpha : 255;
        }
        mPaint.setAlpha(bubbleAlpha);
        mShadowPaint.setShadowLayer(mShadowElevation, mShadowOffsetX, mShadowOffsetY,
                (int) (mShadowMaxAlpha * alpha) << 24);

        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).setAlpha(alpha);
        }
    }

    /**
     * Stores and applies the colour immediately; inflateBubbleLayout may overwrite it for styles
     * 0, 16 and 32.
     */
    public HnBubbleFrameLayout setBubbleColor(int color) {
        mBubbleColor = color;
        mPaint.setColor(color);
        invalidate();
        return this;
    }

    /**
     * Does nothing for layouts without a cancel button; otherwise shows it and enlarges its touch
     * area by mHotRectPlus on each side.
     */
    public HnBubbleFrameLayout setCancelButton(OnClickListener listener) {
        if (mCancelButton == null) {
            return this;
        }

        mCancelButton.setVisibility(View.VISIBLE);
        mCancelButton.setOnClickListener(listener);
        expandViewTouchDelegate(
                mCancelButton, mHotRectPlus, mHotRectPlus, mHotRectPlus, mHotRectPlus);
        return this;
    }

    /**
     * Empty text or a null listener hides the button and drops its listener; otherwise the button
     * container is made visible too.
     */
    public HnBubbleFrameLayout setFirstButton(CharSequence text, OnClickListener listener) {
        if (mFirstButton == null) {
            return this;
        }

        if (TextUtils.isEmpty(text) || listener == null) {
            mFirstButton.setVisibility(View.GONE);
            mFirstButton.setOnClickListener(null);
        } else {
            mHnButtonContainer.setVisibility(View.VISIBLE);
            mFirstButton.setVisibility(View.VISIBLE);
            mFirstButton.setText(text);
            mFirstButton.setOnClickListener(listener);
        }
        checkAndSetButtonVis();
        return this;
    }

    /**
     * Takes effect on the next measure through getLayoutMaxWidth; 0 or less means no cap.
     */
    public HnBubbleFrameLayout setMaxWidth(int maxWidth) {
        mMaxWidthFromUser = maxWidth;
        return this;
    }

    public HnBubbleFrameLayout setMessage(CharSequence message) {
        if (mMessageView == null) {
            return this;
        }

        if (TextUtils.isEmpty(message)) {
            mMessageView.setVisibility(View.GONE);
        } else {
            mMessageView.setVisibility(View.VISIBLE);
            mMessageView.setText(message);
        }
        return this;
    }

    /**
     * Overrides rotation handling from the next pass on; a null rect falls back to automatic
     * insets.
     */
    public void setSafeInsets(Rect safeInsets) {
        mIsUserSetSafeInsets = true;
        mSafeRectFromUser = safeInsets;
    }

    /**
     * The level must index the preset tables (0 to 3); anything else throws.
     */
    public HnBubbleFrameLayout setShadowLevel(int level) {
        if (level < 0 || level >= BLUR_CONFIG.length) {
            throw new IllegalArgumentException("Level not valid");
        }
        mShadowLevel = level;
        setShadowParams(level);
        return this;
    }

    public HnBubbleFrameLayout setShowShadow(boolean show) {
        mIsShadowEnabled = show;
        invalidate();
        return this;
    }

    /**
     * Mirror of dismiss. With animation off, the shadow layer is also reset to the full
     * mShadowColor after end() applied the alpha-only colour.
     */
    public void show() {
        interruptExitAnim();
        if (mIsShowAnim && !isShowAnimRunning()) {
            mScaleEnterValueAnimator.setDuration(mAnimShowDuration);
            mAlphaEnterValueAnimator.setDuration(mAnimShowDuration);
            mScaleEnterValueAnimator.start();
            mAlphaEnterValueAnimator.start();
        } else if (!mIsShowAnim) {
            mScaleEnterValueAnimator.end();
            mAlphaEnterValueAnimator.end();
            mShadowPaint.setShadowLayer(mShadowElevation, mShadowOffsetX, mShadowOffsetY, mShadowColor);
        }
    }

    /**
     * Recomputes geometry, decides the direction and measures. The direction comes from auto
     * selection, a skew check for fixed vertical arrows, or START/END resolution for side arrows.
     * The pattern step may measure again.
     */
    protected void updateAndMeasureBubble() {
        updateScreenParams();
        updateCurSafeSpace();

        if (mArrowDirectionFromUser == HnBubbleStyle.ArrowDirection.AUTO) {
            autoAdjustDirection();
        } else {
            if (mIsTopOrBottom) {
                judgeIsSkewArrowAndDirection();
            } else {
                changeArrowDirection();
            }
        }
        measureBubble();
        adjustPatternLayout();
    }

    /**
     * Runs a full pass. Decoration data comes first because every avoidance check in the later
     * steps reads it.
     */
    protected void updateBubbleLayout(boolean show) {
        updateDecoSafeInset();
        updateAndMeasureBubble();
        updateBubbleShowParams(show);
    }

    /**
     * Must follow a measure, since it reads the measured size. After placement the per-pass flags
     * are reset. The enter animators start only when showing with animation; otherwise end() snaps
     * them to the final state.
     */
    protected void updateBubbleShowParams(boolean show) {
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        updateButtonContainer();
        updateBubbleAndArrowParams();
        resetBubbleParams();

        if (show && mIsShowAnim) {
            mScaleEnterValueAnimator.start();
            mAlphaEnterValueAnimator.start();
        } else {
            mScaleEnterValueAnimator.end();
            mAlphaEnterValueAnimator.end();
        }
    }

}
