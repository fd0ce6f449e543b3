/*
 * Draws either a row or column of page dots, or a "current/total" page-number text, for a paged
 * view. initData reads style attributes and then sets up either the dot paints and alpha-animation
 * parameters or a text paint. onMeasure and onSizeChanged call calculatePositions, which lays out
 * the dot centers or the text position and then calls setCurrentPageImmediate to place the
 * selected marker. setSelectedPage records the previous page before moving the marker, and
 * startDotsAnimation cross-fades from the previous selected dot to the new one. onDraw only reads
 * the fields these steps fill.
 */
package com.hihonor.uikit.hwdotspageindicator.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.core.content.ContextCompat;

import com.hihonor.hnanimscene.AnimScene;
import com.hihonor.hnanimscene.ParameterInvalidException;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwdotspageindicator.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

import java.util.Locale;

public class HwDotsIndicator extends View {
    private static final String LOG_TAG = "HwDotsIndicator";

    /**
     * the constant of hn dot horizontal.
     */
    private static final int DOT_ORIENTATION_HORIZONTAL = 0;

    /**
     * the constant of hn dot vertical.
     */
    private static final int DOT_ORIENTATION_VERTICAL = 1;

    /**
     * the count of pages.
     */
    protected int mPageCount = 0;

    /**
     * the current page of {@link HwDotsIndicator}.
     */
    protected int mCurrentPage = 0;

    /**
     * is has auto play.
     */
    protected boolean mIsAutoPlay = false;

    /**
     * do the animation.
     */
    protected boolean mIsTurnedPages = false;

    /**
     * the height of {@link HwDotsIndicator}.
     */
    private int mHeight;

    /**
     * 构造函数
     */
    public HwDotsIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped with the indicator's own theme before the superclass sees it, so
        // attributes later resolved through getContext fall back to that theme's values.
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr);
    }

    /**
     * the default selected page Color.
     */
    protected int mSelectedColour;

    /**
     * selectedPaint
     */
    protected Paint mSelectedPaint;

    /**
     * previousSelectedPaint
     */
    protected Paint mPreviousSelectedPaint;

    /**
     * the default unselected page Color.
     */
    protected int mUnselectedColour;

    /**
     * unselectedPaint
     */
    protected Paint mUnselectedPaint;

    /**
     * the top margin of {@link HwDotsIndicator}.
     */
    protected int mTopMargin;

    /**
     * the bottom margin of {@link HwDotsIndicator}.
     */
    protected int mBottomMargin;

    /**
     * the radius of dots.
     */
    private float mDotRadius;

    /**
     * the diameter of dots.
     */
    private int mDotDiameter;

    /**
     * the selected Dot Size of {@link HwDotsIndicator}.
     */
    private int mSelectedDotSize;

    /**
     * the x centers of the dots.
     */
    private float[] mDotCenterXs;

    /**
     * the y centers of the dots.
     */
    private float[] mDotCenterYs;

    /**
     * the center of dot have indicated.
     */
    private float mDotCenterX;

    /**
     * the center of dot have indicated.
     */
    private float mDotCenterY;

    /**
     * the center of indicator.
     */
    private float mSelectedDotX;

    /**
     * the scroll direction, 0 for horizontal and 1 for vertical.
     */
    private int mScrollDirection;

    /**
     * Main-axis center of the previously selected dot, drawn fading out while the animator runs;
     * it is updated only when the previous page differs from the current one and is below the page
     * count.
     */
    private float mPreviousSelectedDotX;

    private float mPreviousSelectedDotY;

    /**
     * Vertical counterpart of mSelectedDotX, read by drawSelected only when the scroll direction
     * is vertical.
     */
    private float mSelectedDotY;

    /**
     * the interval of dots on {@link HwDotsIndicator}.
     */
    private int mGap;

    /**
     * the animator of the selected dot alpha.
     */
    private ValueAnimator mValueAnimator;

    /**
     * Latest animator value, used by drawSelected as the new dot's alpha fraction; the previous
     * dot gets one minus this value.
     */
    private float mCurrentValue;

    /**
     * Start, end, duration and easing of the cross-fade, read from the animation scene or, if that
     * lookup fails, from the fixed fallbacks in initSceneParam.
     */
    private float mFromAlpha;

    private float mToAlpha;

    private int mDuration;

    private Interpolator mInterpolator;

    /**
     * Maybe force {@link HwDotsIndicator} to vertical.
     */
    protected boolean mIsForcedVertical = false;

    /**
     * Is the indicator shown as dots instead of page number text.
     */
    private boolean mIsShowAsDot;

    /**
     * Page selected before the last setSelectedPage call, used to position the fading-out dot.
     */
    private int mPreviousPage;

    private Paint mTextPaint;

    /**
     * Text drawn in numeric mode, rebuilt by setCurrentPageImmediate from the current page and
     * page count.
     */
    private String mTextNum;

    private float mFontSize;

    private int mNumTextColour;

    private float mTextCenterX;

    private float mTextBaseLineY;

    private Paint.FontMetrics mFontMetrics;

    /**
     * Full line height from the text paint's font metrics (bottom minus top), used for the desired
     * height and for baseline placement.
     */
    private float mFontHeight;

    /**
     * When false, the dots keep left-to-right order even under a right-to-left locale or layout.
     */
    private boolean mIsRtlEnable = true;

    private static Context wrapContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HwDotsPageIndicator);
    }

    protected void initData(Context context, AttributeSet attrs, int defStyleAttr) {
        // The attributes are resolved with defStyleAttr so theme defaults apply, and the typed
        // array is recycled once every value has been read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HwDotsPageIndicator, defStyleAttr, 0);
        int horizontal = typedArray.getInt(R.styleable.HwDotsPageIndicator_hnOrientation, DOT_ORIENTATION_HORIZONTAL);
        // A forced-vertical indicator ignores the orientation attribute entirely.
        mScrollDirection = mIsForcedVertical ? DOT_ORIENTATION_VERTICAL : horizontal;
        mIsAutoPlay = typedArray.getBoolean(R.styleable.HwDotsPageIndicator_hwIsAutoPlay, false);
        mUnselectedColour = typedArray.getColor(R.styleable.HwDotsPageIndicator_hwUnselectedDotColor,
            ContextCompat.getColor(getContext(), R.color.magic_control_normal_3));
        mSelectedColour = typedArray.getColor(R.styleable.HwDotsPageIndicator_hwSelectedDotColor,
            ContextCompat.getColor(getContext(), R.color.magic_accent));
        mIsShowAsDot = typedArray.getBoolean(R.styleable.HwDotsPageIndicator_hwIsShowAsDot, true);
        mNumTextColour = typedArray.getColor(R.styleable.HwDotsPageIndicator_hwNumTextColor,
            ContextCompat.getColor(getContext(), R.color.magic_selector_text_secondary));
        typedArray.recycle();
        // The mode decides which paints exist: in dot mode the text paint stays null, and in
        // numeric mode the dot paints are never created, so each draw path may only use the fields
        // set up here.
        if (mIsShowAsDot) {
            initDotsParam();
            initSceneParam();
        } else {
            initNumericParam();
        }
    }

    /**
     * 是否是水平滑动
     */
    protected boolean isScrollHorizontal() {
        return mScrollDirection == DOT_ORIENTATION_HORIZONTAL;
    }


    private void initDotsParam() {
        Resources resources = getResources();
        if (isScrollHorizontal()) {
            mDotDiameter = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_default_dot_size);
            mGap = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_default_gap);
            mSelectedDotSize = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_default_selected_dot_size);
            mHeight = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_total_height);
        } else {
            mDotDiameter = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_vertical_dot_size);
            mGap = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_vertical_gap);
            mSelectedDotSize = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_vertical_selected_dot_size);
            mHeight = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_vertical_total_height);
        }
        // With a fixed total height, the space left around the selected dot is split evenly, e.g.
        // a height of 24 and a selected size of 8 gives margins of 8 above and below.
        if (mHeight > 0) {
            mTopMargin = (int) ((mHeight - mSelectedDotSize) / 2.0f);
            mBottomMargin = (int) ((mHeight - mSelectedDotSize) / 2.0f);
        } else {
            mTopMargin = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_m);
            mBottomMargin = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_m);
        }
        // Unselected dots are drawn at half the diameter, while the selected dot uses half of
        // mSelectedDotSize instead.
        mDotRadius = mDotDiameter / 2.0f;

        mUnselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mUnselectedPaint.setColor(mUnselectedColour);
        mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedPaint.setColor(mSelectedColour);
        // The previous-selected paint shares the selected color and differs only in the alpha that
        // drawSelected sets during the fade.
        mPreviousSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPreviousSelectedPaint.setColor(mSelectedColour);
    }

    private void initNumericParam() {
        Resources resources = getResources();
        mFontSize = resources.getDimensionPixelSize(R.dimen.magic_text_size_body2);
        mHeight = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_total_height);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(mFontSize);
        mTextPaint.setColor(mNumTextColour);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        Typeface textPaintTypeface = Typeface.create(getResources().getString(R.string.magic_text_font_family_regular),
            Typeface.NORMAL);
        mTextPaint.setTypeface(textPaintTypeface);
        // The metrics are cached because calculateNumPosition and getDesiredHeight use them on
        // every layout pass.
        mFontMetrics = mTextPaint.getFontMetrics();
        mFontHeight = mFontMetrics.bottom - mFontMetrics.top;
        mTopMargin = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_l);
        mBottomMargin = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_l);
    }

    private void initSceneParam() {
        try {
            // All four fade parameters come from one scene entry; if any lookup throws, every
            // parameter is reset together so the animator never mixes scene values with fallbacks.
            AnimScene scene = new AnimScene(getContext(), "anim_dots_page_indicator");
            mFromAlpha = (float) scene.getParameter("dots", "alpha", "fromAlpha", AnimScene.TypeValue.TYPE_FLOAT);
            mToAlpha = (float) scene.getParameter("dots", "alpha", "toAlpha", AnimScene.TypeValue.TYPE_FLOAT);
            mDuration = (int) scene.getParameter("dots", "alpha", "duration", AnimScene.TypeValue.TYPE_INT);
            mInterpolator = (Interpolator) scene.getParameter("dots", "alpha", "interpolator",
                AnimScene.TypeValue.TYPE_INTERPOLATOR);
        } catch (ParameterInvalidException e) {
            HnLogger.error(LOG_TAG, "can't get parameter: " + e.getMessage());
            mFromAlpha = 0.0f;
            mToAlpha = 1.0f;
            mDuration = 150;
            mInterpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.fast_out_slow_in);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Zero pages draws nothing, which also keeps the dot loops from touching position arrays
        // that were sized to zero.
        if (mPageCount <= 0) {
            return;
        }
        if (mIsShowAsDot) {
            // Unselected dots are drawn first so that the larger selected dot is painted over the
            // dot at the same position.
            drawUnselected(canvas);
            drawSelected(canvas);
        } else {
            drawNumText(canvas);
        }
    }

    private void drawUnselected(Canvas canvas) {
        if (canvas == null) {
            HnLogger.warning(LOG_TAG, "drawUnselected, the canvas is null.");
            return;
        }
        // Each page gets one dot of the same radius; the position arrays must already hold
        // mPageCount entries from the last calculatePositions call.
        for (int i = 0; i < mPageCount; i++) {
            if (isScrollHorizontal()) {
                canvas.drawCircle(mDotCenterXs[i], mDotCenterY, mDotRadius, mUnselectedPaint);
            } else {
                canvas.drawCircle(mDotCenterX, mDotCenterYs[i], mDotRadius, mUnselectedPaint);
            }
        }
    }

    private void drawNumText(Canvas canvas) {
        if (canvas == null) {
            HnLogger.warning(LOG_TAG, "drawNumText, the canvas is null.");
            return;
        }
        canvas.drawText(mTextNum, mTextCenterX, mTextBaseLineY, mTextPaint);
    }

    private void drawSelected(Canvas canvas) {
        if (canvas == null) {
            HnLogger.warning(LOG_TAG, "drawSelected, the canvas is null.");
            return;
        }
        float centerX;
        float centerY;
        // While a page turn is animating, both dots are drawn with complementary alphas, e.g.
        // mCurrentValue 0.25 gives the previous dot alpha 191 and the new dot alpha 63.
        if (mIsTurnedPages && (mValueAnimator != null) && mValueAnimator.isRunning()) {
            int previousAlpha = (int) ((1.0F - mCurrentValue) * 255);
            mPreviousSelectedPaint.setAlpha(previousAlpha);
            int selectedAlpha = (int) (mCurrentValue * 255);
            mSelectedPaint.setAlpha(selectedAlpha);
            if (isScrollHorizontal()) {
                canvas.drawCircle(mPreviousSelectedDotX, mDotCenterY, mSelectedDotSize / 2.0f,
                    mPreviousSelectedPaint);
                centerX = mSelectedDotX;
                centerY = mDotCenterY;
            } else {
                canvas.drawCircle(mDotCenterX, mPreviousSelectedDotY, mSelectedDotSize / 2.0f, mPreviousSelectedPaint);
                centerX = mDotCenterX;
                centerY = mSelectedDotY;
            }
        } else {
            // Alpha is restored to full because a finished or cancelled fade may have left the
            // selected paint partly transparent.
            mSelectedPaint.setAlpha(255);
            if (!isScrollHorizontal()) {
                centerX = mDotCenterX;
                centerY = mSelectedDotY;
            } else {
                centerX = mSelectedDotX;
                centerY = mDotCenterY;
            }
        }
        canvas.drawCircle(centerX, centerY, mSelectedDotSize / 2.0f, mSelectedPaint);
    }

    private void calculatePositions() {
        if (mIsShowAsDot) {
            if (isScrollHorizontal()) {
                calculateDotHorizontalPositions();
            } else {
                calculateDotVerticalPositions();
            }
        } else {
            calculateNumPosition();
        }
    }

    private void calculateNumPosition() {
        // The text is centered across the width left after padding, since the paint uses center
        // alignment.
        float horizontalOffset = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f;
        mTextCenterX = horizontalOffset;
        // The content box is mFontHeight plus both margins; its middle plus half the font height
        // gives the text's bottom edge, and subtracting the metrics' bottom (the descent below the
        // baseline) turns that into the baseline.
        mTextBaseLineY = getPaddingTop() + (mFontHeight + mTopMargin + mBottomMargin) / 2.0f + mFontHeight / 2.0f
            - mFontMetrics.bottom;
        setCurrentPageImmediate();
    }

    private void calculateDotHorizontalPositions() {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        // The dot strip of getDesiredWidth pixels is centered in the space between the paddings;
        // any leftover space is split evenly on both sides.
        float horizontalOffset = paddingLeft + (getWidth() - getPaddingRight() - paddingLeft - getDesiredWidth()) / 2.0f;

        // The first center is inset by the selected dot's radius so that the enlarged dot at
        // either end stays inside the strip.
        float firstDotX = horizontalOffset + mSelectedDotSize / 2.0f;
        mDotCenterXs = new float[mPageCount];
        for (int i = 0; i < mPageCount; i++) {
            // Centers are one diameter plus one gap apart, e.g. diameter 6, gap 4 and selected
            // size 10 put the three centers at offset+5, +15 and +25, ending exactly at the
            // 30-pixel strip width.
            mDotCenterXs[i] = (i * (mDotDiameter + mGap) + firstDotX);
        }
        // The dots sit in the vertical middle of a box made of the selected dot size and both
        // margins, below the top padding.
        mDotCenterY = (paddingTop + (mSelectedDotSize + mTopMargin + mBottomMargin) / 2.0f);
        setCurrentPageImmediate();
    }

    private void calculateDotVerticalPositions() {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        // The vertical layout mirrors the horizontal one along the height, reusing getDesiredWidth
        // as the length of the dot column.
        float verticalOffset = paddingTop + (getHeight() - getPaddingBottom() - paddingTop - getDesiredWidth()) / 2.0f;
        float firstDotY = verticalOffset + mSelectedDotSize / 2.0f;
        mDotCenterYs = new float[mPageCount];
        for (int i = 0; i < mPageCount; i++) {
            mDotCenterYs[i] = (i * (mDotDiameter + mGap) + firstDotY);
        }
        // The column's x is the middle of the same selected-size-plus-margins box, measured from
        // the left padding.
        mDotCenterX = (paddingLeft + (mSelectedDotSize + mTopMargin + mBottomMargin) / 2.0f);
        setCurrentPageImmediate();
    }

    private boolean isHwLayoutRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    private boolean isHwRtlLocale() {
        String language = Locale.getDefault().getLanguage();
        // The locale counts as right-to-left when the default language contains any of the listed
        // codes, or when the view's own layout direction is RTL.
        boolean arabic = language.contains("ar") || language.contains("fa") || language.contains("iw");
        boolean urdu = language.contains("ug") || language.contains("ur");
        return arabic || urdu || isHwLayoutRtl();
    }

    private int getDesiredHeight() {
        int desiredHeight = 0;
        // The desired height is the margins plus the tallest content (the selected dot, or the
        // font height rounded to the nearest pixel), plus vertical padding.
        desiredHeight = mTopMargin;
        desiredHeight += mBottomMargin;
        if (mIsShowAsDot) {
            desiredHeight += mSelectedDotSize;
        } else {
            desiredHeight += (int) (mFontHeight + 0.5f);
        }
        return desiredHeight + getPaddingTop() + getPaddingBottom();
    }

    private int getDesiredWidth() {
        int desiredWidth = 0;
        // The strip length is every dot's diameter, plus the extra width of the selected dot, plus
        // one gap between each pair, e.g. 3 pages, diameter 6, selected size 10 and gap 4 give 18
        // + 4 + 8 = 30.
        desiredWidth = mPageCount * mDotDiameter;
        desiredWidth += (mSelectedDotSize - mDotDiameter); // add diff
        desiredWidth += ((mPageCount - 1) * mGap);
        return desiredWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For vertical indicators the roles of the axes swap: the computed thickness is taken from
        // the width spec and becomes the measured width.
        boolean requiredScrollHorizontal = isScrollHorizontal();
        int desiredHeight = getDesiredHeight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                desiredHeight = requiredScrollHorizontal ? heightSize : widthSize;
                break;
            case MeasureSpec.AT_MOST:
                desiredHeight = requiredScrollHorizontal ? Math.min(heightSize, desiredHeight)
                    : Math.min(widthSize, desiredHeight);
                break;
            default:
                break;
        }
        // The axis along which the dots run keeps the value passed in by the parent, and only the
        // cross axis uses the computed thickness.
        int widthMeasureSpecs = requiredScrollHorizontal ? widthMeasureSpec : desiredHeight;
        int heightMeasureSpecs = requiredScrollHorizontal ? desiredHeight : heightMeasureSpec;
        setMeasuredDimension(widthMeasureSpecs, heightMeasureSpecs);
        // Positions are recomputed on every measure pass because they depend on the padding and on
        // the current page count.
        calculatePositions();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Positions are recomputed against the new size, because centering uses getWidth and
        // getHeight.
        setMeasuredDimension(width, height);
        calculatePositions();
    }

    /**
     * reset the count of {@link HwDotsIndicator}'s page.
     *
     * @param pageCount the count of {@link HwDotsIndicator}'s page.
     */
    public void setPageCount(int pageCount) {
        // An unchanged count returns early, so neither the position arrays nor the layout are
        // rebuilt.
        if (pageCount == mPageCount || mPageCount < 0) {
            return;
        }
        mPageCount = pageCount;
        // Positions are rebuilt before the layout request so that the arrays match the new count
        // even if a draw comes before the next measure pass.
        calculatePositions();
        requestLayout();
        invalidate();
    }

    /**
     * receive if {@link HwDotsIndicator} is rtl.
     *
     * @param rtlEnable the flag of rtl mode.
     */
    public void setRtlEnable(boolean rtlEnable) {
        mIsRtlEnable = rtlEnable;
        invalidate();
    }

    /**
     * set {@link HwDotsIndicator}'s selected page.
     *
     * @param pageNum the page of {@link HwDotsIndicator}.
     */
    public void setSelectedPage(int pageNum) {
        // The call does nothing when the page is unchanged or there are no pages. It only moves
        // the marker; the fade is drawn just while mIsTurnedPages is true and the animator started
        // by startDotsAnimation is running.
        if (pageNum == mCurrentPage || mPageCount == 0) {
            return;
        }
        mPreviousPage = mCurrentPage;
        mCurrentPage = pageNum;
        setCurrentPageImmediate();
        invalidate();
    }

    /**
     * start the dots animation.
     */
    public void startDotsAnimation() {
        // Listeners are removed before cancelling, because cancel would otherwise run the old end
        // listener and clear mIsTurnedPages in the middle of the new turn.
        if (mValueAnimator != null) {
            mValueAnimator.removeAllListeners();
            mValueAnimator.removeAllUpdateListeners();
            mValueAnimator.cancel();
        }
        // A fresh animator is built on each call from the cached scene parameters.
        mValueAnimator = ValueAnimator.ofFloat(mFromAlpha, mToAlpha);
        mValueAnimator.setInterpolator(mInterpolator);
        mValueAnimator.setDuration(mDuration);
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end of the fade drawSelected returns to its single full-alpha dot, and
                // invalidate repaints it in that state.
                mIsTurnedPages = false;
                invalidate();
            }
        });
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame stores the value and redraws, so drawSelected can recompute
                // both alphas.
                mCurrentValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if ((mValueAnimator != null) && !mValueAnimator.isRunning()) {
            mValueAnimator.start();
        }
    }

    private void calculateSelectedDotPosition(int indexOfDot, float[] corners) {
        // Both the mirrored index and the current page must fall inside the array, otherwise the
        // marker keeps its last position.
        if (indexOfDot < 0 || indexOfDot >= corners.length) {
            return;
        }
        if (mCurrentPage < 0 || mCurrentPage >= corners.length) {
            return;
        }
        float centerCorner;
        // Under right-to-left the mirrored index is used, e.g. 5 pages with current page 1 selects
        // the dot at index 3.
        if ((mIsRtlEnable) && isHwRtlLocale()) {
            centerCorner = corners[indexOfDot];
        } else {
            centerCorner = corners[mCurrentPage];
        }
        if (isScrollHorizontal()) {
            mSelectedDotX = centerCorner;
        } else {
            mSelectedDotY = centerCorner;
        }

        // The previous position is updated only when the previous page still exists, so a page
        // count that shrank cannot index past the array.
        if (mPreviousPage != mCurrentPage && mPreviousPage < mPageCount) {
            float previousCenterCorner;
            // in rtl the dots are counted from the end
            int previousDot = (mPageCount - 1) - mPreviousPage;
            if ((mIsRtlEnable) && isHwRtlLocale()) {
                previousCenterCorner = corners[previousDot];
            } else {
                previousCenterCorner = corners[mPreviousPage];
            }
            if (isScrollHorizontal()) {
                mPreviousSelectedDotX = previousCenterCorner;
            } else {
                mPreviousSelectedDotY = previousCenterCorner;
            }
        }
    }

    /**
     * set the current dot of {@link HwDotsIndicator}.
     */
    protected void setCurrentPageImmediate() {
        if (!mIsShowAsDot) {
            // Numeric mode shows the one-based page over the total, e.g. page index 1 of 5 gives
            // "2/5", and "5/2" under a right-to-left locale.
            mTextNum = isHwRtlLocale() ? (mPageCount + "/" + (mCurrentPage + 1))
                : ((mCurrentPage + 1) + "/" + mPageCount);
        } else {
            if (mPageCount > 0) {
                // The mirrored index is computed here for every call, but
                // calculateSelectedDotPosition uses it only in right-to-left mode.
                int indexOfDot = (mPageCount - 1) - mCurrentPage;
                float[] corners = isScrollHorizontal() ? mDotCenterXs : mDotCenterYs;
                calculateSelectedDotPosition(indexOfDot, corners);
            }
        }
    }
}
