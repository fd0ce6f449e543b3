/*
 * Lays out a content view beneath a top and a bottom blur container, plus an optional mask
 * container, and pads the scrollable view so its content starts below the top container and ends
 * above the bottom one. It hands both containers to one HnBlurController, or to two when the
 * single-scrollable attribute is false. An insets listener installed in the constructor calls
 * computeAroundPadding, which turns window insets into an AroundPaddingRect for the current
 * rotation, split-screen and floating state, then requests a layout if that rect changed.
 * onMeasure pads and measures the top container, the bottom container, the scrollable views and
 * the content in that order, because the scrollable padding comes from the containers' measured
 * heights. onLayout pins the bottom container to the bottom, refreshes blur state, and after a
 * scrollable top-padding change passes the padding delta, corrected by the anchor child's own
 * movement, to HnPatternHelper.adjustScrollableViewPosition.
 */
package com.hihonor.uikit.hnblurbasepattern.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hnblurbasepattern.R;
import com.hihonor.uikit.hnblurcontentinterface.widget.HnBlurHeaderFrameLayoutListener;
import com.hihonor.uikit.hnblurcontentinterface.widget.HnSearchCeilingListener;
import com.hihonor.uikit.hnblurswitch.widget.HnBlurSwitch;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HnBlurBasePattern is the base layout that blurs the areas behind its top and bottom containers
 * over a scrollable view. It also keeps those containers clear of system bars, display cutouts,
 * split screen bars and floating window borders.
 */
public class HnBlurBasePattern extends ViewGroup {
    /**
     * log tag
     */
    private static final String TAG = "HnBlurBasePattern";

    /**
     * Pattern type 1 takes a separate measuring path: the top container is measured to zero size,
     * scrollable views keep their own top padding, and the bottom container is measured a second
     * time; with any other value, scrollable views take the top container's height as top padding.
     */
    protected int mPatternType = 0;

    protected HnBlurCallBack mBlurCallBack;

    /**
     * Controller for the primary scrollable view. It is created in the constructor, so it is
     * non-null afterwards, and instantiateChild configures it once both containers have been
     * added.
     */
    private HnBlurController mBlurController;

    /**
     * Controller for the second scrollable view; it is created only when the single-scrollable
     * attribute is false and stays null otherwise.
     */
    private HnBlurController mSecondBlurController;

    /**
     * While true, updateBlurState returns without touching the containers' blur counts;
     * setScrollableView resets this flag and the top and bottom variants to false.
     */
    protected boolean mIsSetBlurState;

    protected boolean mIsSetTopBlurState;

    protected boolean mIsSetBottomBlurState;

    private boolean mIsChildContrastEnhance;

    private boolean mIsSingleScrollable;

    private boolean mHnBottomUseTranNav;

    private float mTopCornerRadius;

    private float mBottomCornerRadius;

    private Drawable mDivider;

    private int mTopBlurMaskColor;

    private float mTopMaskColorAlpha;

    private int mBottomBlurMaskColor;

    private float mBottomMaskColorAlpha;

    private int mBlurType;

    private int mBlurDefaultType;

    private boolean mIsBlurEnabled;

    private Context mContext;

    private LayoutInflater mLayoutInflater;

    private View mContentView;

    private View mScrollbarView;

    private View mScrollableView;

    private View mSecondScrollableView;

    /**
     * Fixed top padding for scrollable views; -1 means setViewPaddingParams uses the top
     * container's measured height, and onMeasure then re-lays out the scrollable views whenever
     * that height changes.
     */
    private int mScrollableViewPaddingTop = -1;

    /**
     * Fixed bottom padding for scrollable views; -1 means setViewPaddingParams uses the bottom
     * container's measured height.
     */
    private int mScrollableViewPaddingBottom = -1;

    /**
     * Top padding the scrollable view had just before its latest padding change; mPaddingTop minus
     * this value is the offset compensated in onLayout.
     */
    private int mPrePadding;

    private YoYoBysideHelper mYoYoBysideHelper;

    private boolean mIsGestureNavAndIndicatorDisable;

    private int mCurFragmentPosition = 0;

    /**
     * Chooses the landscape top inset: 1 keeps the larger of the system window and status bar
     * tops, 2 forces 0, and any other value uses the system window top alone.
     */
    private int mShowStatusBarLandscapeState = 0;

    /**
     * When true and the activity is in split screen, handleSplitScreen raises the top padding to
     * at least the status bar height.
     */
    private boolean mAvoidSplitBar = false;

    /**
     * Axis flags gate a whole axis and the four side flags gate single edges; AroundPaddingRect
     * reports a stored inset only when both its axis flag and its side flag are true, and reports
     * 0 otherwise.
     */
    private boolean mNeedAvoidHorizontal = true;

    /**
     * When false and the activity is in split screen, landscape cutout insets are left out of the
     * left and right padding; only the waterfall and navigation values remain.
     */
    private boolean mNeedAvoidHorizontalWhenSplit = true;

    private boolean mNeedAvoidVertical = true;

    private boolean mNeedAvoidLeft = true;

    private boolean mNeedAvoidTop = true;

    private boolean mNeedAvoidRight = true;

    private boolean mNeedAvoidBottom = true;

    /**
     * When true, setBottomContainerPadding keeps the bottom container's own bottom padding instead
     * of the navigation inset.
     */
    private boolean mManualBottomPadding = false;

    private View mCurContentHeader;

    /**
     * These two flags make onLayout start the mask container below the top container and shorten
     * it by the bottom container's height.
     */
    private boolean mMaskAvoidTopContainer = false;

    private boolean mMaskAvoidBottomContainer = false;

    /**
     * When true, the top container keeps its own top padding rather than the computed inset; each
     * computeAroundPadding call resets it to false.
     */
    private boolean mEnableTopContainerOriginPadding = false;

    private boolean mAvoidWaterfall = true;

    private boolean mAvoidScrollBarRight = true;

    private List<HnBlurHeaderFrameLayoutListener> mBlurHeaderFrameLayoutListener;

    /**
     * Reused by drawTopDivider on every draw to hold the divider bounds.
     */
    private Rect mDividerRect = new Rect();

    private HnBlurTopContainer mTopContainer;

    private HnBlurBottomContainer mBottomContainer;

    private HnBlurMaskContainer mMaskContainer;

    /**
     * Maps drawing position to child index, with content at 0, bottom container at 1, top
     * container at 2 and mask container at 3; refreshChildDrawingOrder rebuilds it with
     * consecutive positions for the children that are present.
     */
    private Map mChildDrawingOrder = new HashMap();

    /**
     * Insets-derived padding. It stays null when no insets listener was installed and
     * computeAroundPadding has never run, and in that case the padding methods fall back to each
     * view's own padding.
     */
    private AroundPaddingRect mAroundPadding;

    /**
     * Extra view that receives the same top and bottom padding as the scrollable view;
     * resolvePaddingAndMeasureOthers skips it when it is the scrollable view itself.
     */
    private View mPaddingView;

    /**
     * View whose left and right padding follow the horizontal insets; it defaults to the first
     * content view added.
     */
    private View mPaddingContentView;

    boolean mIsIgnoreNullScrollView;

    /**
     * Selects whether the insets listener is set on this view (true) or on the activity's decor
     * view (false).
     */
    private boolean mIsSetInsetsListenerOnPattern;

    private boolean mEnableWindowInsetsListener = true;

    /**
     * First child of the scrollable view, recorded when the scrollable view's top padding changes;
     * it is consumed by the next checkAnchorPosition, which nulls it.
     */
    private View mAnchorChild;

    /**
     * Top of the anchor child at the moment it was recorded; the later difference shows how far
     * the child moved by itself.
     */
    private int mAnchorChildTop;

    /**
     * Adapter position of the anchor child when recorded; a different position later means the
     * view was rebound, so its movement is ignored.
     */
    private int mAnchorPosition ;

    /**
     * Maps a fragment position (Integer key) to its HnBlurFragmentInfo; cleared on detach.
     */
    private Map mFragmentInfoMap = new HashMap();

    /**
     * mMaxWidth, mMaxHeight and mChildState are scratch values that onMeasure resets and
     * measureChildView accumulates.
     */
    private int mMaxWidth;

    private int mMaxHeight;

    // 是否清除内容视图的水平内边距，默认为false
    private boolean mIsClearContentViewPaddingH = false;

    // 是否调整ScrollableView的位置,默认为false
    private boolean mIsAdjustScrollableViewPosition = false;

    /**
     * Last around padding that triggered a layout; it is lazily created empty, so a first result
     * of all zeros triggers nothing.
     */
    private Rect mPrePaddingRect;

    // 搜索框是否自动隐藏，为true时不调整ScrollableView的位置，默认为false
    private boolean mIsSearchViewAutoHide = false;

    private BottomInsetsHeightCallback mBottomInsetsHeightCallback ;

    /**
     * Scrollable view's top padding after the latest change; paired with mPrePadding to get the
     * offset.
     */
    private int mPaddingTop;

    private boolean mIsForbidDrawTopDivider;

    private boolean mEnableScrollAdjust = true;

    /**
     * The status and navigation bar heights are cached at construction and used as container
     * padding only when there is no around padding and vertical avoidance is on.
     */
    private int mStatusBarHeight;

    private int mNavigationBarHeight;

    private int mChildState;

    /**
     * Removed from the content view's tree observer on detach when it is set.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    public HnBlurBasePattern(Context context, AttributeSet attrs) {
        // Delegates with the pattern's default style attribute so themes can restyle every
        // instance.
        this(context, attrs, R.attr.hnBlurBasePatternStyle);
    }

    public HnBlurBasePattern(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must be read first because the insets listener and the controllers depend on
        // flags set there, such as the listener switches and the single-scrollable flag.
        initAttr(context, attrs, defStyleAttr);
        initWindowInsetsListener();
        mLayoutInflater = LayoutInflater.from(context);
        initBlurController();
    }

    /**
     * Sets the scrollbar's right margin to the right inset so it stays clear of a side bar or
     * cutout, or to 0 when right avoidance of the scrollbar is off; params other than margin
     * params are left unchanged.
     */
    private void adjustScrollbarForLargeTitle() {
        if (mScrollbarView == null || mAroundPadding == null) {
            return;
        }
        ViewGroup.LayoutParams params = mScrollbarView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).rightMargin = mAvoidScrollBarRight
                    ? mAroundPadding.getRight()
                    : 0;
        }
    }

    /**
     * Turns the padding delta into the scroll amount still needed. No anchor gives 0, so there is
     * no adjustment; a detached or rebound anchor gives the full delta; otherwise the delta is
     * reduced by how far the anchor already moved. Example: padding grew from 200 to 240 (delta
     * 40) and the anchor moved from top 10 to 30, so 20 is returned.
     */
    private int checkAnchorPosition(int offset) {
        HnLogger.info(TAG, "checkAnchorPosition: delta:" + offset);
        final View anchor = mAnchorChild;
        // Don't check anchor position twice in one layout pass
        mAnchorChild = null;
        if (anchor == null) {
            HnLogger.info(TAG, "checkAnchorPosition: anchor is null, don't scroll.");
            return 0;
        }
        final ViewParent anchorParent = anchor.getParent();
        if (anchorParent != mScrollableView) {
            HnLogger.info(TAG, "anchor has detached!");
            // Once the anchor is no longer a child of the scrollable view its top says nothing
            // about the content, so the whole delta applies.
            return offset;
        }
        if (mScrollableView instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) mScrollableView;
            RecyclerView.ViewHolder holder = rv.getChildViewHolder(anchor);
            if (holder != null) {
                final int prevPosition = mAnchorPosition;
                final int newPosition = holder.getAdapterPosition();
                if (prevPosition != newPosition) {
                    HnLogger.info(TAG, "Binding position has changed, prev:" + prevPosition
                            + " now:" + newPosition);
                    return offset;
                }
            }
        } else if (mScrollableView instanceof ListView) {
            final ListView lv = (ListView) mScrollableView;
            final int prevPosition = mAnchorPosition;
            final int newPosition = lv.getPositionForView(anchor);
            if (prevPosition != newPosition) {
                HnLogger.info(TAG, "Binding position has changed, prev:" + prevPosition
                        + " now:" + newPosition);
                return offset;
            }
        }
        // If layout already moved the anchor by the full delta, this difference equals the offset
        // and the result is 0.
        int anchorDiff = anchor.getTop() - mAnchorChildTop;
        HnLogger.info(TAG, "anchor change:" + anchorDiff);
        offset = offset - anchorDiff;
        return offset;
    }

    /**
     * Sends each listener a fresh Rect built from the gated getters, so listeners see 0 on sides
     * whose avoidance is off; null entries in the list are skipped.
     */
    private void dispatchAroundPaddingListener() {
        if (mBlurHeaderFrameLayoutListener != null) {
            int size = mBlurHeaderFrameLayoutListener.size();
            for (int i = 0; i < size; i++) {
                HnBlurHeaderFrameLayoutListener listener = mBlurHeaderFrameLayoutListener.get(i);
                if (listener != null) {
                    listener.aroundPaddingChange(mAroundPadding.getRect());
                }
            }
        }
    }

    /**
     * Called from the search view's layout-change listener that setSearchCeilingAnim registers.
     */
    private void dispatchSearchViewLayoutChangeListener() {
        if (mBlurHeaderFrameLayoutListener != null) {
            int size = mBlurHeaderFrameLayoutListener.size();
            for (int i = 0; i < size; i++) {
                HnBlurHeaderFrameLayoutListener listener = mBlurHeaderFrameLayoutListener.get(i);
                if (listener != null) {
                    listener.searchViewLayoutChange();
                }
            }
        }
    }

    /**
     * Draws the divider under the current fragment's content header when the scrollable view
     * carries a header tag, otherwise under the top container. Example: a top container spanning 0
     * to 1080 with a 24 px corner radius gives a divider from 24 to 1056, as tall as the
     * drawable's intrinsic height.
     */
    private void drawTopDivider(Canvas canvas) {
        View topDivider = getContentHeaderFromViewTag(mScrollableView);
        boolean hasContentHeader = topDivider != null;
        if (!hasContentHeader) {
            topDivider = mTopContainer;
        }
        // Only the top container has rounded corners here, so only its divider is inset by the
        // radius.
        float radius = hasContentHeader ? 0f : mTopCornerRadius;
        if (mDivider == null || topDivider == null) {
            return;
        }
        mDividerRect.left = (int) (topDivider.getLeft() + radius);
        mDividerRect.right = (int) (topDivider.getRight() - radius);
        mDividerRect.top = topDivider.getBottom();
        mDividerRect.bottom = topDivider.getBottom() + mDivider.getIntrinsicHeight();
        mDivider.setBounds(mDividerRect);
        mDivider.draw(canvas);
    }

    /**
     * Asks the platform's ActivityManagerEx class, through reflection, for the activity's window
     * mode. The result is -1 when the context is not an Activity, when the Activity class cannot
     * be loaded, or when the call does not return an Integer; -1 never counts as split or float
     * screen.
     */
    private int getActivityMode(Context context, boolean checkRunning) {
        int windowMode = -1;
        if (!(context instanceof Activity)) {
            return -1;
        }
        Activity activity = (Activity) context;
        try {
            Class<?> activityClass = Class.forName("android.app.Activity");
            Class<?>[] paramTypes = {activityClass};
            Object[] args = {activity};
            Object result = HwReflectUtil.callMethod(null, "getActivityWindowMode",
                    paramTypes, args, "com.hihonor.android.app.ActivityManagerEx");
            if (result instanceof Integer) {
                return (int) result;
            }
            return windowMode;
        } catch (ClassNotFoundException e) {
            return windowMode;
        }
    }

    /**
     * Gets the waterfall (curved edge) safe insets through two reflective calls on the platform
     * extension classes. Any missing method or null or non-Rect result yields an empty Rect, so
     * the left and right masks become 0.
     */
    private Rect getWaterFallRect(WindowInsets windowInsets) {
        if (windowInsets == null) {
            HnLogger.warning(TAG, "getWaterFallRect, windowInsets is null!");
            return new Rect();
        }
        Method methodGetDisplaySideRegion = HwReflectUtil.getMethod(
                "getDisplaySideRegion", new Class[]{WindowInsets.class},
                "com.hihonor.android.view.WindowManagerEx$LayoutParamsEx");
        if (methodGetDisplaySideRegion == null) {
            HnLogger.warning(TAG, "getWaterFallRect, methodGetDisplaySideRegion is null!");
            return new Rect();
        }
        Object resultDisplaySideRegionEx = HwReflectUtil.invokeMethod(null,
                methodGetDisplaySideRegion, new Object[]{ windowInsets });
        if (resultDisplaySideRegionEx == null) {
            HnLogger.warning(TAG, "getWaterFallRect, resultDisplaySideRegionEx is null!");
            return new Rect();
        }
        Method methodGetSafeInsets = HwReflectUtil.getMethod(
                "getSafeInsets", null,
                "com.hihonor.android.view.DisplaySideRegionEx");
        if (methodGetSafeInsets == null) {
            HnLogger.warning(TAG, "getWaterFallRect, methodGetSafeInsets is null!");
            return new Rect();
        }
        Object resultRect = HwReflectUtil.invokeMethod(resultDisplaySideRegionEx,
                methodGetSafeInsets, null);
        if (resultRect instanceof Rect) {
            return (Rect) resultRect;
        }
        HnLogger.warning(TAG, "getWaterFallRect, resultRect not instanceof Rect!");
        return new Rect();
    }

    /**
     * handling Api Level Thirty And Above's values
     *
     * @param screenRotate the screenRotate's values
     * @param statusBarInsets the statusBarInsets's values
     * @param navigationBarInsets the naviBarInsets's values
     * @param displayCutoutInsets the cutOutInsets's values
     * @param systemWindowInsets the SystemWindowInsets's values
     * @param windowInsets the windowInsets's values
     */
    private void handleApiLevelThirtyAndAbove(int screenRotate,
        Insets statusBarInsets,
        Insets navigationBarInsets,
        Insets displayCutoutInsets,
        Insets systemWindowInsets,
        WindowInsets windowInsets) {
        // Cutout avoidance is disabled only when the split-screen flag is off and the activity
        // really is in split screen; in every other case it is on.
        boolean isChildEnableAvoidCutout = mNeedAvoidHorizontalWhenSplit;
        if (!isChildEnableAvoidCutout && isInSplitScreen(mContext)) {
            isChildEnableAvoidCutout = false;
        } else {
            isChildEnableAvoidCutout = true;
        }
        int leftMask = 0;
        int rightMask = 0;
        // Waterfall insets serve as the base left and right padding in every rotation.
        if (isAvoidWaterfall()) {
            Rect waterFallRect = getWaterFallRect(windowInsets);
            if (waterFallRect != null) {
                leftMask = waterFallRect.left;
                rightMask = waterFallRect.right;
            }
            HnLogger.debug(TAG, "waterfallRect = " + waterFallRect);
        }

        // Portrait and upside-down rotations take the largest of the system, status and cutout
        // tops plus the navigation bottom. The landscape rotations add the navigation bar and
        // cutout to the side they occupy. Example for ROTATION_0: system top 80, status top 96 and
        // cutout top 110 give a top of 110.
        switch (screenRotate) {
            case Surface.ROTATION_0:
                this.mAroundPadding.setTop(Math.max(systemWindowInsets.top, Math.max(
                        statusBarInsets.top, displayCutoutInsets.top)));
                this.mAroundPadding.setLeft(leftMask);
                this.mAroundPadding.setRight(rightMask);
                this.mAroundPadding.setBottom(navigationBarInsets.bottom);
                break;
            case Surface.ROTATION_90:
                // In landscape the top depends on mShowStatusBarLandscapeState, and the cutout is
                // not added to the top.
                if (mShowStatusBarLandscapeState == 1) {
                    this.mAroundPadding.setTop(Math.max(systemWindowInsets.top, statusBarInsets.top));
                } else if (mShowStatusBarLandscapeState == 2) {
                    this.mAroundPadding.setTop(0);
                } else {
                    this.mAroundPadding.setTop(systemWindowInsets.top);
                }
                this.mAroundPadding.setRight(Math.max(navigationBarInsets.right, rightMask));
                this.mAroundPadding.setBottom(navigationBarInsets.bottom);
                // In ROTATION_90 the cutout is on the left. Example: cutout left 120 and waterfall
                // left 0 give a left of 120, unless cutout avoidance was disabled above, which
                // gives 0.
                this.mAroundPadding.setLeft(isChildEnableAvoidCutout ?
                        Math.max(displayCutoutInsets.left, leftMask) : leftMask);
                break;
            case Surface.ROTATION_180:
                this.mAroundPadding.setTop(Math.max(systemWindowInsets.top, Math.max(
                        statusBarInsets.top, displayCutoutInsets.top)));
                this.mAroundPadding.setLeft(leftMask);
                this.mAroundPadding.setRight(rightMask);
                this.mAroundPadding.setBottom(navigationBarInsets.bottom);
                break;
            case Surface.ROTATION_270:
                this.mAroundPadding.setLeft(leftMask);
                if (mShowStatusBarLandscapeState == 1) {
                    this.mAroundPadding.setTop(Math.max(systemWindowInsets.top, statusBarInsets.top));
                } else if (mShowStatusBarLandscapeState == 2) {
                    this.mAroundPadding.setTop(0);
                } else {
                    this.mAroundPadding.setTop(systemWindowInsets.top);
                }
                this.mAroundPadding.setBottom(navigationBarInsets.bottom);
                // In ROTATION_270 the navigation bar and cutout sit on the right, so the right is
                // the largest of the waterfall, navigation and cutout values.
                rightMask = Math.max(navigationBarInsets.right, rightMask);
                this.mAroundPadding.setRight(isChildEnableAvoidCutout ?
                        Math.max(rightMask, displayCutoutInsets.right) : rightMask);
                break;
            default:
                break;
        }
        // A freeform window on API 34 or later can report no top inset, so the status bar height
        // is used in that case.
        if (mAroundPadding.getTop() == 0) {
            boolean isFreeformWindowFlag =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && isInFloatScreen(mContext);
            if (isFreeformWindowFlag) {
                mAroundPadding.setTop(HnPatternHelper.getStatusBarHeight(mContext));
            }

        }
    }

    /**
     * Only raises the top and never lowers it; it runs after the rotation handling so that it can
     * override a 0 top.
     */
    private void handleSplitScreen() {
        if (!mAvoidSplitBar) {
            return;
        }
        if (!isInSplitScreen(mContext)) {
            return;
        }
        mAroundPadding.setTop(Math.max(mAroundPadding.getTop(), HnPatternHelper.getStatusBarHeight(mContext)));
    }

    /**
     * Reads style attributes into fields, caches the bar heights and enables custom child drawing
     * order so getChildDrawingOrder is consulted.
     */
    private void initAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        mContext = context;
        int resModeConfig = context.getResources().getConfiguration().uiMode;
        Configuration configuration = mContext.getResources().getConfiguration();

        // Night mode selects a different default blur type; an explicit hnBlurType attribute
        // overrides it.
        mBlurDefaultType = (resModeConfig & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES ? 104 : 100;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HnBlurBasePattern,
                defStyleAttr, R.style.Widget_Magic_HnBlurBasePattern);
        mBottomCornerRadius = typedArray.getDimension(R.styleable.HnBlurBasePattern_hnBottomCornerRadius, 0);
        mTopCornerRadius = typedArray.getDimension(R.styleable.HnBlurBasePattern_hnTopCornerRadius, 0);
        mDivider = typedArray.getDrawable(R.styleable.HnBlurBasePattern_hnBlurDivider);
        mTopBlurMaskColor = typedArray.getColor(R.styleable.HnBlurBasePattern_hnTopBlurMaskColor,
                getResources().getColor(R.color.magic_toolbar_bg));
        // Both mask colours fall back to the toolbar background colour, and both alphas fall back
        // to 0.82.
        mTopMaskColorAlpha = typedArray.getFloat(R.styleable.HnBlurBasePattern_hnTopMaskColorAlpha,
                0.82F);
        mBottomBlurMaskColor = typedArray.getColor(
                R.styleable.HnBlurBasePattern_hnBottomBlurMaskColor,
                getResources().getColor(R.color.magic_toolbar_bg));
        mBottomMaskColorAlpha = typedArray.getFloat(R.styleable.HnBlurBasePattern_hnBottomMaskColorAlpha,
                0.82F);
        mBlurType = typedArray.getInt(R.styleable.HnBlurBasePattern_hnBlurType, mBlurDefaultType);
        mIsBlurEnabled = typedArray.getBoolean(R.styleable.HnBlurBasePattern_hnBlurEnabled, true);
        mHnBottomUseTranNav = typedArray.getBoolean(
                R.styleable.HnBlurBasePattern_hnBottomUseTranNav, false);
        mIsSingleScrollable = typedArray.getBoolean(R.styleable.HnBlurBasePattern_hnIsSingleScrollable, true);
        mIsIgnoreNullScrollView = typedArray.getBoolean(
                R.styleable.HnBlurBasePattern_hnIgnoreNullScrollView, false);
        mAvoidSplitBar = typedArray.getBoolean(
                R.styleable.HnBlurBasePattern_hnAvoidSplitBar, false);
        mEnableWindowInsetsListener = typedArray.getBoolean(
                R.styleable.HnBlurBasePattern_hnEnableWindowInsetsListener, true);
        mIsSetInsetsListenerOnPattern = typedArray.getBoolean(
                R.styleable.HnBlurBasePattern_hnIsSetInsetsListenerOnPattern, false);
        mAvoidWaterfall = typedArray.getBoolean(
                R.styleable.HnBlurBasePattern_hnAvoidWaterfall, true);
        mIsChildContrastEnhance = typedArray.getBoolean(R.styleable.HnBlurBasePattern_hnChildContrastEnhance, true);
        typedArray.recycle();

        mStatusBarHeight = HnPatternHelper.getStatusBarHeight(mContext);
        mNavigationBarHeight = HnPatternHelper.getNavigationBarHeight(mContext);
        mIsGestureNavAndIndicatorDisable = YoYoBysideHelper.isGestureNavAndIndicatorDisable(mContext);

        // Without this the framework ignores getChildDrawingOrder and draws children in index
        // order.
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * The second controller exists only for the two-scrollable setup, matching the guard in
     * setScrollableViews.
     */
    private void initBlurController() {
        mBlurController = new HnBlurController(mContext);
        if (!mIsSingleScrollable) {
            mSecondBlurController = new HnBlurController(mContext);
        }
    }

    /**
     * Installs a listener that recomputes the around padding on each insets dispatch and returns
     * the insets unchanged rather than consuming them.
     */
    private void initWindowInsetsListener() {
        // initialization padding
        View.OnApplyWindowInsetsListener listener = (view, insets) -> {
            computeAroundPadding(insets);
            return insets;
        };
        // Only an Activity context gets the listener; other contexts keep mAroundPadding null, so
        // the container padding comes from the cached bar heights.
        if (mEnableWindowInsetsListener && mContext instanceof Activity) {
            if (mAroundPadding == null) {
                mAroundPadding = new AroundPaddingRect();
            }
            if (mIsSetInsetsListenerOnPattern) {
                setOnApplyWindowInsetsListener(listener);
            } else {
                Activity activity = (Activity) mContext;
                activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(listener);
            }
        }
    }

    /**
     * The float-screen check treats window mode 102 as floating, as returned by getActivityMode.
     */
    private boolean isInFloatScreen(int activityMode) {
        return activityMode == 102;
    }

    private boolean isInFloatScreen(Context context) {
        return isInFloatScreen(getActivityMode(context, true));
    }

    /**
     * Split screen is any mode other than 1, 102, 105 or the -1 failure value.
     */
    private boolean isInSplitScreen(int workingMode) {
        return workingMode != 1
                && workingMode != -1
                && workingMode != 102
                && workingMode != 105;
    }

    private boolean isInSplitScreen(Context context) {
        return isInSplitScreen(getActivityMode(context, true));
    }

    /**
     * A GONE child is still measured, at an exact 0 by 0, so its measured size is 0 and it adds
     * nothing to the maximum; its measured state is merged in every case.
     */
    private void measureChildView(View child, int parentWidthSpec, int parentHeightSpec) {
        if (child.getVisibility() == View.GONE) {
            int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            child.measure(spec, spec);
        } else {
            // Measures with no used width or height, so every child may fill the whole parent spec
            // minus its own margins.
            measureChildWithMargins(child, parentWidthSpec, 0, parentHeightSpec, 0);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            mMaxWidth = Math.max(mMaxWidth, child.getMeasuredWidth()
                    + lp.leftMargin + lp.rightMargin);
            mMaxHeight = Math.max(mMaxHeight, child.getMeasuredHeight()
                    + lp.topMargin + lp.bottomMargin);
        }
        mChildState = combineMeasuredStates(mChildState, child.getMeasuredState());
    }

    /**
     * Records the scrollable view's first child, its top and its adapter or list position so that
     * checkAnchorPosition can tell in the next layout whether the content moved by itself. A
     * non-ViewGroup or empty scrollable view records nothing.
     */
    private void recordAnchorView() {
        if (!(mScrollableView instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) mScrollableView;
        if (parent.getChildCount() <= 0) {
            return;
        }
        mAnchorChild = parent.getChildAt(0);
        mAnchorChildTop = mAnchorChild.getTop();
        HnLogger.info(TAG, "anchorView: " + mAnchorChild);
        if (mScrollableView instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) mScrollableView;
            RecyclerView.ViewHolder holder = rv.getChildViewHolder(mAnchorChild);
            if (holder != null) {
                mAnchorPosition = holder.getAdapterPosition();
            }
            HnLogger.info(TAG, "recyclerView holder:" + holder + " anchorPosition:"
                + mAnchorPosition);
        } else if (mScrollableView instanceof ListView) {
            final ListView lv = (ListView) mScrollableView;
            mAnchorPosition = lv.getPositionForView(mAnchorChild);
            HnLogger.info(TAG, "listview anchorPosition:" + mAnchorPosition);
        }
    }

    /**
     * Requests a layout only when one of the four gated sides differs from the last applied value,
     * then stores the new values for the next comparison.
     */
    private void requestLayoutWhenPaddingChanged() {
        // request layout while padding changed!
        if (mPrePaddingRect == null) {
            mPrePaddingRect = new Rect();
        }
        if (mPrePaddingRect.left != mAroundPadding.getLeft()
                || mPrePaddingRect.top != mAroundPadding.getTop()
                || mPrePaddingRect.right != mAroundPadding.getRight()
                || mPrePaddingRect.bottom != mAroundPadding.getBottom()) {
            mPrePaddingRect.left = mAroundPadding.getLeft();
            mPrePaddingRect.top = mAroundPadding.getTop();
            mPrePaddingRect.right = mAroundPadding.getRight();
            mPrePaddingRect.bottom = mAroundPadding.getBottom();
            requestLayout();
        }
    }

    /**
     * Applies container-derived padding to the extra padding view, the scrollbar and both
     * scrollable views, then pads and measures the content and mask. This must follow the
     * container measurements because setViewPaddingParams reads their measured heights.
     */
    private void resolvePaddingAndMeasureOthers(int widthMeasureSpec, int heightMeasureSpec) {
        if (mPaddingView != mScrollableView) {
            setViewPaddingParams(mPaddingView);
        }
        setViewPaddingParams(mScrollbarView);
        setViewPaddingParams(mScrollableView);
        setViewPaddingParams(mSecondScrollableView);
        if (mContentView != null) {
            setContentViewPadding();
            measureChildView(mContentView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mMaskContainer != null) {
            measureChildView(mMaskContainer, widthMeasureSpec, heightMeasureSpec);
        }
        // Refreshes mPaddingTop even when no padding change was detected, so it always reflects
        // the current top padding.
        if (mScrollableView != null) {
            mPaddingTop = mScrollableView.getPaddingTop();
        }
    }

    /**
     * Keeps the container's own top padding; left, right and bottom come from the around padding
     * when it exists. Without it they are the container's own values, and the bottom becomes the
     * cached navigation bar height when vertical avoidance is on.
     */
    private void setBottomContainerPadding() {
        Rect r = new Rect();
        if (mBottomContainer == null) {
            HnLogger.warning(TAG, "setBottomContainerPadding,mBottomContainer is null.");
            return;
        }
        r.top = mBottomContainer.getPaddingTop();
        if (mAroundPadding != null) {
            r.left = mAroundPadding.getLeft();
            r.right = mAroundPadding.getRight();
            r.bottom = mAroundPadding.getBottom();
        } else {
            r.left = mBottomContainer.getPaddingLeft();
            r.right = mBottomContainer.getPaddingRight();
            r.bottom = mBottomContainer.getPaddingBottom();
            if (mNeedAvoidVertical) {
                r.bottom = mNavigationBarHeight;
            }
        }
        // Manual bottom padding wins over both sources above.
        if (mManualBottomPadding) {
            r.bottom = mBottomContainer.getPaddingBottom();
        }
        // setPadding is called only on a real change to avoid needless relayout passes during
        // measurement.
        if (HnPatternHelper.checkPaddingChanged(mBottomContainer, r.left, r.top,
                r.right, r.bottom)) {
            mBottomContainer.setPadding(r.left, r.top, r.right, r.bottom);
        }
        HnPatternHelper.printDebugLog(TAG, "BottomContainer:"
            + "paddingLeft:" + r.left
            + "paddingTop:" + r.top
            + "paddingRight:" + r.right
            + "paddingBottom:" + r.bottom);
    }

    /**
     * Disables clipping to padding whenever blur is enabled or the device reports blur ability, so
     * the scrolling content draws under the translucent containers. A transparent gesture
     * navigation bar outside the theme package also disables clipping.
     */
    private void setClipToPaddingInner(View child) {
        if (child instanceof ViewGroup) {
            // With a transparent gesture navigation bar outside the theme, let content draw into the padding.
            if (mHnBottomUseTranNav && YoYoBysideHelper.isGestureNavAndIndicatorEnabled(mContext)
                    && !HnBlurSwitch.isPackageInTheme(mContext.getResources(), mContext.getPackageName())) {
                ((ViewGroup) child).setClipToPadding(false);
            } else {
                ((ViewGroup) child).setClipToPadding(
                        !(isBlurEnabled() || HnBlurSwitch.isDeviceBlurAbilityOn(mContext)));
            }
        }
    }

    /**
     * Only the horizontal padding is derived: left and right follow the around padding, or stay as
     * they are without it, and the clear flag forces both to 0; top and bottom are always
     * preserved.
     */
    private void setContentViewPadding() {
        Rect r = new Rect();
        if (mPaddingContentView == null) {
            HnLogger.warning(TAG, "setContentViewPadding,mPaddingContentView is null.");
            return;
        }
        r.top = mPaddingContentView.getPaddingTop();
        r.bottom = mPaddingContentView.getPaddingBottom();
        if (mAroundPadding != null) {
            r.left = mAroundPadding.getLeft();
            r.right = mAroundPadding.getRight();
        } else {
            r.left = mPaddingContentView.getPaddingLeft();
            r.right = mPaddingContentView.getPaddingRight();
        }
        if (mIsClearContentViewPaddingH) {
            r.left = 0;
            r.right = 0;
        }
        if (HnPatternHelper.checkPaddingChanged(mPaddingContentView, r.left, r.top,
                r.right, r.bottom)) {
            mPaddingContentView.setPadding(r.left, r.top, r.right, r.bottom);
        }
        HnPatternHelper.printDebugLog(TAG, "ContentView:"
            + "paddingLeft:" + r.left
            + "paddingTop:" + r.top
            + "paddingRight:" + r.right
            + "paddingBottom:" + r.bottom);
    }

    /**
     * Clears the pending flag first so the next padding change can arm a new adjustment. The
     * adjustment is abandoned when the adapter is missing or when the anchor's position is at or
     * beyond the item count; otherwise the anchor-corrected offset is passed on unless the search
     * view hides by itself.
     */
    private void setScrollableViewPosition(View scrollableView) {
        HnLogger.info(TAG, "mIsSearchViewAutoHide = " + mIsSearchViewAutoHide);
        mIsAdjustScrollableViewPosition = false;
        if (scrollableView instanceof ListView) {
            ListView listView = (ListView) scrollableView;
            ListAdapter adapter = listView.getAdapter();
            if (adapter == null) {
                return;
            }
            int listviewCount = listView.getAdapter().getCount();
            // The bounds check applies only while the anchor is still a direct child; a detached
            // anchor is handled later by checkAnchorPosition.
            if ((mAnchorChild != null) && (listView.indexOfChild(mAnchorChild) != -1)) {
                int positionForView = listView.getPositionForView(mAnchorChild);
                if (positionForView >= listviewCount) {
                    HnLogger.error(TAG, "positionForView = " + positionForView + " listviewCount = " + listviewCount + " The position of anchor view is greater than itemcount");
                    return;
                }
            }
        } else if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollableView;
            if ((mAnchorChild != null) && (recyclerView.indexOfChild(mAnchorChild) != -1)) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(mAnchorChild);
                if (holder != null) {
                    int rvPosition = holder.getAdapterPosition();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter == null) {
                        return;
                    }
                    int itemCount = adapter.getItemCount();
                    if (rvPosition >= itemCount) {
                        HnLogger.error(TAG, "rvPosition = " + rvPosition + " itemCount = " + itemCount + " The position of anchor view is greater than itemcount");
                        return;
                    }
                }
            }
        }
        if (!mIsSearchViewAutoHide) {
            HnPatternHelper.adjustScrollableViewPosition(scrollableView,
                    checkAnchorPosition(mPaddingTop - mPrePadding));
        }
    }

    /**
     * Keeps the container's own bottom padding. Left and right come from the around padding; the
     * top does too unless the origin-padding flag is set. Without around padding the container's
     * own values are kept, but the top becomes the cached status bar height when vertical
     * avoidance is on.
     */
    private void setTopContainerPadding() {
        Rect r = new Rect();
        if (mTopContainer == null) {
            HnLogger.warning(TAG, "setTopContainerPadding,mTopContainer is null.");
            return;
        }
        r.bottom = mTopContainer.getPaddingBottom();
        if (mAroundPadding != null) {
            r.left = mAroundPadding.getLeft();
            r.top = mEnableTopContainerOriginPadding ?
                    mTopContainer.getPaddingTop() : mAroundPadding.getTop();
            r.right = mAroundPadding.getRight();
        } else {
            r.left = mTopContainer.getPaddingLeft();
            r.top = mTopContainer.getPaddingTop();
            r.right = mTopContainer.getPaddingRight();
            if (mNeedAvoidVertical) {
                r.top = mStatusBarHeight;
            }
        }
        if (HnPatternHelper.checkPaddingChanged(mTopContainer, r.left, r.top,
                r.right, r.bottom)) {
            mTopContainer.setPadding(r.left, r.top, r.right, r.bottom);
        }
        HnPatternHelper.printDebugLog(TAG, "TopContainer:"
                + "paddingLeft:" + r.left
                + "paddingTop:" + r.top
                + "paddingRight:" + r.right
                + "paddingBottom:" + r.bottom);
    }

    /**
     * Recomputes each container's blur count from scratch: reset to 0, refresh each controller,
     * then add each controller's top and bottom state. With two controllers the counts are sums,
     * for example 1 + 1 = 2 when both blur the top.
     */
    private void updateBlurState() {
        if (mIsSetBlurState) {
            return;
        }
        mTopContainer.mCountableBlurState = 0;
        mBottomContainer.mCountableBlurState = 0;
        mBlurController.updateContainerBlurState();
        mBlurController.updateControllerParams();
        mTopContainer.mCountableBlurState += mBlurController.mTopBlurStateAsInt;
        mBottomContainer.mCountableBlurState += mBlurController.mBottomBlurStateAsInt;
        if (mSecondBlurController != null) {
            mSecondBlurController.updateContainerBlurState();
            mSecondBlurController.updateControllerParams();
            mTopContainer.mCountableBlurState += mSecondBlurController.mTopBlurStateAsInt;
            mBottomContainer.mCountableBlurState += mSecondBlurController.mBottomBlurStateAsInt;
        }
    }

    /**
     * 添加 hnBlurLayout 监听器
     *
     * @param listener hnBlurLayout 监听器
     */
    public void addBlurHeaderFrameLayoutListener(HnBlurHeaderFrameLayoutListener listener) {
        // The list is created lazily and accepts duplicates, so a listener added twice is notified
        // twice.
        if (mBlurHeaderFrameLayoutListener == null) {
            mBlurHeaderFrameLayoutListener = new ArrayList();
        }
        mBlurHeaderFrameLayoutListener.add(listener);
    }

    /**
     * 添加Fragment内容头部信息情况
     *
     * @param position   Fragment在ViewPager中的位置
     * @param blurHeader 内容头部
     */
    public void addFragmentContentHeaderInfo(int position, View blurHeader) {
        if (mFragmentInfoMap != null) {
            HnPatternHelper.printDebugLog(TAG, "addFragmentContentHeaderInfo position=" + position +
                    ", blurArea=" + blurHeader);
            // A second call with the same position replaces the earlier entry.
            mFragmentInfoMap.put(position, new HnBlurFragmentInfo(position, blurHeader));
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Layout params of other types are converted because onLayout and measureChildView cast
        // every child's params to this class's LayoutParams.
        super.addView(child, index, !(params instanceof LayoutParams)
                ? generateLayoutParams(params) : params);
        instantiateChild(child);
        // Classification comes first so the fields used in the order map already point at the new
        // child.
        refreshChildDrawingOrder();
    }

    /**
     * Rebuilds the order map with consecutive positions for the children that exist, drawing
     * content first and the mask last. Example: children at indices mask 0, content 1, top 2,
     * bottom 3 give 0→1, 1→3, 2→2, 3→0.
     */
    private void refreshChildDrawingOrder() {
        mChildDrawingOrder.clear();
        View[] ordered = {mContentView, mBottomContainer, mTopContainer, mMaskContainer};
        int position = 0;
        for (View view : ordered) {
            int index = view == null ? -1 : indexOfChild(view);
            if (index >= 0) {
                mChildDrawingOrder.put(position++, index);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Makes the framework call the generateLayoutParams overload for any foreign params type.
        return p instanceof LayoutParams;
    }

    /**
     * Public so a host can feed insets directly. The steps run in a fixed order: reset the
     * origin-padding flag, report bottom heights to the callback, compute the per-rotation
     * padding, apply the split-screen top, request a layout if anything changed, then notify the
     * listeners with the final values.
     */
    public void computeAroundPadding(WindowInsets windowInsets) {
        mEnableTopContainerOriginPadding = false;
        int screenRotate = HnPatternHelper.getScreenRotate(mContext);
        if (mAroundPadding == null) {
            mAroundPadding = new AroundPaddingRect();
        }
        Insets statusBarInsets;
        Insets naviBarInsets;
        Insets cutOutInsets;
        Insets inputMethodInsets;
        Insets systemWindowInsets;
        statusBarInsets = windowInsets.getInsets(WindowInsets.Type.statusBars());
        naviBarInsets = windowInsets.getInsets(WindowInsets.Type.navigationBars());
        cutOutInsets = windowInsets.getInsets(WindowInsets.Type.displayCutout());
        inputMethodInsets = windowInsets.getInsets(WindowInsets.Type.ime());
        systemWindowInsets = windowInsets.getSystemWindowInsets();

        if (mBottomInsetsHeightCallback != null) {
            int navigationBarHeight = naviBarInsets.bottom;
            int insetsBottom = inputMethodInsets.bottom;
            // The IME inset includes the navigation bar, so the keyboard height is the difference,
            // clamped at 0. Example: IME bottom 900 and navigation bottom 120 give a keyboard
            // height of 780 and a total of 900; with no keyboard, 0 - 120 is clamped to 0 and the
            // total is 120.
            int keyboardHeight = Math.max(0, insetsBottom - navigationBarHeight);
            HnPatternHelper.printDebugLog(TAG, "navigationBarHeight = " + navigationBarHeight
                    + ", insetsBottom = " + insetsBottom + ", keyboardHeight = " + keyboardHeight);
            mBottomInsetsHeightCallback.onNavigationHeightReceived(navigationBarHeight);
            mBottomInsetsHeightCallback.onKeyboardHeightReceived(keyboardHeight);
            mBottomInsetsHeightCallback.onTotalBottomHeightReceived(keyboardHeight + navigationBarHeight);
        }

        HnPatternHelper.printDebugLog(TAG, "SDK version >= R"
                + ", computeAroundPadding, screenRotate = " + screenRotate
                + ", naviBarInsets = " + naviBarInsets
                + ", cutOutInsets = " + cutOutInsets
                + ", statusInsets = " + windowInsets.getInsets(WindowInsets.Type.statusBars())
                + ", SystemWindowInsets = " + systemWindowInsets
                + ", windowInsets = " + windowInsets
                + ", getStatusBarHeight = " + HnPatternHelper.getStatusBarHeight(mContext));
        handleApiLevelThirtyAndAbove(screenRotate, statusBarInsets, naviBarInsets, cutOutInsets,
                systemWindowInsets, windowInsets);
        // Split-screen handling has to follow the rotation step because it only raises the top
        // that step set.
        handleSplitScreen();
        requestLayoutWhenPaddingChanged();
        dispatchAroundPaddingListener();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the divider appears on top of them.
        super.dispatchDraw(canvas);
        HnBlurController blurController;
        HnBlurController secondBlurController;

        blurController = mBlurController;
        if (blurController == null) {
            return;
        }
        secondBlurController = mSecondBlurController;
        // The divider is drawn if either controller asks for it, unless drawing is forbidden on
        // this pattern.
        boolean drawTopDivider = blurController.isDrawTopDivider();
        if (secondBlurController == null) {
            if ((drawTopDivider) && !mIsForbidDrawTopDivider) {
                drawTopDivider(canvas);
            }
        } else {
            if ((drawTopDivider && !mIsForbidDrawTopDivider)
                    || (secondBlurController.isDrawTopDivider() && !mIsForbidDrawTopDivider)) {
                drawTopDivider(canvas);
            }
        }

    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the whole pattern.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * 获取模糊
     * @return 模糊
     */
    HnBlurController getBlurController() {
        return mBlurController;
    }

    public int getBottomContainerHeight() {
        return mBottomContainer.getMeasuredHeight();
    }

    /**
     * Positions missing from the map, such as children outside the four known roles, fall back to
     * index order.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        if (mChildDrawingOrder != null && mChildDrawingOrder.containsKey(drawingPosition)) {
            return (int) mChildDrawingOrder.get(drawingPosition);
        }
        return super.getChildDrawingOrder(childCount, drawingPosition);
    }

    /**
     * Returns the header only when the fragment entry exists and marks itself as having a head
     * view; otherwise it returns null.
     */
    public View getContentHeader(int curFragmentPosition) {
        View blurArea = null;
        if (mFragmentInfoMap != null && mFragmentInfoMap.containsKey(curFragmentPosition)) {
            HnBlurFragmentInfo fragmentInfo = (HnBlurFragmentInfo) mFragmentInfoMap.get(
                    curFragmentPosition);
            if (fragmentInfo != null && fragmentInfo.isFragmentHeadView()) {
                blurArea = fragmentInfo.getBlurArea();
            }
        }
        return blurArea;
    }

    /**
     * 通过获取ViewTag中的ids来获取ContentHeader
     * @param view 设置view的相关的标记信息
     * @return 相关的标记信息
     */
    public View getContentHeaderFromViewTag(View view) {
        // The tag stores the fragment position; an untagged or null view yields null.
        if (view == null) {
            return null;
        } else if (view.getTag(R.id.content_header_id) != null) {
            return getContentHeader((int) view.getTag(R.id.content_header_id));
        }
        return null;
    }

    protected View getCurContentHeader() {
        return getContentHeader(mCurFragmentPosition);
    }

    public View getScrollableView() {
        return mScrollableView;
    }

    /**
     * 获取当前的ScrollableViewsBottom值
     * @return pos
     */
    public int getScrollableViewPaddingBottom() {
        return mScrollableViewPaddingBottom;
    }

    HnBlurController getSecondBlurController() {
        return mSecondBlurController;
    }

    public int getTopContainerHeight() {
        return mTopContainer.getMeasuredHeight();
    }

    public HnWebViewBlurCallBack getWebViewBlurCallBack() {
        return null;
    }

    /**
     * 写初始视图
     * @param child view
     */
    protected void instantiateChild(View child) {
        // Sorts each added child into a role. Any view that is not a top, bottom or mask container
        // becomes the content view, so the last such view added replaces earlier ones. Once both
        // containers exist, every later call configures the controllers again with the same
        // attribute values.
        if (child instanceof HnBlurTopContainer) {
            mTopContainer = (HnBlurTopContainer) child;
            mTopContainer.setTopCornerRadius(mTopCornerRadius);
            // The fixed key records the top container's slot; refreshChildDrawingOrder, called
            // right after addView, recompacts the map.
            mChildDrawingOrder.put(2, indexOfChild(mTopContainer));
            setMaskLayout(mMaskContainer);
        } else if (child instanceof HnBlurBottomContainer) {
            mBottomContainer = (HnBlurBottomContainer) child;
            mYoYoBysideHelper = mBottomContainer.getYoYoBysideHelper();
            mBottomContainer.setDivider(mDivider);
            mBottomContainer.setBottomCornerRadius(mBottomCornerRadius);
            mBottomContainer.setBlurControllers(mBlurController, mSecondBlurController);
            mChildDrawingOrder.put(1, indexOfChild(mBottomContainer));
        } else if (child instanceof HnBlurMaskContainer) {
            mMaskContainer = (HnBlurMaskContainer) child;
            mChildDrawingOrder.put(3, indexOfChild(mMaskContainer));
            setMaskLayout(mMaskContainer);
        } else {
            mContentView = child;
            if (mContentView != null) {
                mChildDrawingOrder.put(0, indexOfChild(mContentView));
            }
            // Only the first content view becomes the horizontal padding target; later content
            // views leave it unchanged.
            if (mPaddingContentView == null) {
                mPaddingContentView = mContentView;
            }
        }
        if (mTopContainer == null || mBottomContainer == null) {
            HnLogger.info(TAG, "TopContainer is null or BottomContainer is null");
            return;
        }
        if (mContext instanceof Activity) {
            // Tags the decor view with the bottom container under an id looked up by name, so code
            // holding only the window can find it; a lookup result of 0 means no tag is set.
            if (mBottomContainer.isAddToolbarMenu()) {
                View content = ((Activity) mContext).getWindow().getDecorView();
                int viewId = getResources().
                        getIdentifier("blur_bottom_pattern_id", "id", "androidhnext");
                HnPatternHelper.printDebugLog(TAG, "viewId:" + viewId);
                if (viewId > 0) {
                    content.setTag(viewId, mBottomContainer);
                }
            }
        }
        // Controllers are configured only after both containers exist because setBasePatternParams
        // takes both.
        mBlurController.setBasePatternParams(this, mTopContainer, mBottomContainer);
        mBlurController.setBlurType(mBlurType);
        mBlurController.setBlurEnabled(mIsBlurEnabled, false);
        mBlurController.setBlurMaskColor(mTopBlurMaskColor, mBottomBlurMaskColor);
        mBlurController.setBlurMaskColorAlpha(mTopMaskColorAlpha, mBottomMaskColorAlpha);
        if (!mIsSingleScrollable) {
            mSecondBlurController.setBasePatternParams(this, mTopContainer, mBottomContainer);
            mSecondBlurController.setBlurType(mBlurType);
            mSecondBlurController.setBlurEnabled(mIsBlurEnabled, false);
            mSecondBlurController.setBlurMaskColor(mTopBlurMaskColor, mBottomBlurMaskColor);
            mSecondBlurController.setBlurMaskColorAlpha(mTopMaskColorAlpha, mBottomMaskColorAlpha);
        }
    }

    /**
     * Invalidates only the divider strip under the header or top container, plus the bottom
     * container's divider, so the whole pattern is not redrawn.
     */
    protected void invalidateDivider() {
        View dividerView = getContentHeaderFromViewTag(mScrollableView);
        if (dividerView == null) {
            dividerView = mTopContainer;
        }
        invalidate(dividerView.getLeft(), dividerView.getBottom(), dividerView.getRight(),
                dividerView.getBottom() + mDivider.getIntrinsicHeight());
        mBottomContainer.invalidateDivider();
    }

    public boolean isAvoidWaterfall() {
        return this.mAvoidWaterfall;
    }

    public boolean isBlurEnabled() {
        return mBlurController.isBlurEnabled();
    }

    public boolean isChildContrastEnhance() {
        return mIsChildContrastEnhance;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mBlurController != null) {
            // Clears the controller's per-side updated flags after a configuration change such as
            // a night mode or rotation switch.
            mBlurController.mIsTopHasUpdated = false;
            mBlurController.mIsBottomHasUpdated = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mFragmentInfoMap != null) {
            mFragmentInfoMap.clear();
        }
        if (mOnGlobalLayoutListener != null && mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            // The global layout listener was registered on the content view's tree observer, so it
            // is removed from the same place.
            View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            content.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        HnPatternHelper.printDebugLog(TAG, "onDetachedFromWindow");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every visible child starts at the left padding plus its margin and keeps its measured
        // size, except that the mask container may be shortened.
        final int count = getChildCount();
        final int parentLeft = getPaddingLeft();
        final int parentTop = getPaddingTop();
        final int parentRight = getPaddingRight();
        // Bottom edge available to children, relative to this view, after its own bottom padding.
        final int parentBottom = bottom - top - getPaddingBottom();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                final int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                int childLeft;
                int childTop;
                childLeft = parentLeft + lp.leftMargin;
                // The bottom container is pinned to the bottom edge. Example: a 2400 px tall view
                // with no padding and a 160 px container gives a top of 2240.
                if (child == mBottomContainer) {
                    childTop = parentBottom - height - lp.bottomMargin;
                } else if (child == mMaskContainer) {
                    childTop = parentTop;
                    // With a search view the mask starts below it and the container's top padding;
                    // otherwise it starts at the top, or below the whole top container when mask
                    // avoidance of the top is on.
                    if (mTopContainer.getTopPattern() != null
                            && mTopContainer.getTopPattern().getSearchView() != null) {
                        int searchHeight = mTopContainer.getTopPattern().getSearchView()
                                        .getMeasuredHeight();
                        childTop += searchHeight + lp.topMargin + mTopContainer.getPaddingTop();
                    } else {
                        if (mMaskAvoidTopContainer) {
                            childTop += mTopContainer.getMeasuredHeight();
                        }
                        childTop += lp.topMargin;
                    }
                    if (mMaskAvoidBottomContainer) {
                        height -= mBottomContainer.getMeasuredHeight();
                    }
                } else {
                    childTop = parentTop + lp.topMargin;
                }

                child.layout(childLeft, childTop, childLeft + width, childTop + height);
            }
        }

        // Blur availability and state are refreshed after positioning because they depend on the
        // final child bounds.
        if (mBottomContainer != null && mBlurController != null) {
            mBlurController.updateBottomBlurOverallAvailability();
        }
        if (mBottomContainer != null && mSecondBlurController != null) {
            mSecondBlurController.updateBottomBlurOverallAvailability();
        }
        updateBlurState();
        HnLogger.info(TAG, "mEnableScrollAdjust = " + mEnableScrollAdjust
                + " mIsAdjustScrollableViewPosition = " + mIsAdjustScrollableViewPosition);
        // Scroll compensation runs last, after the children have their new positions.
        if (mEnableScrollAdjust && mIsAdjustScrollableViewPosition) {
            setScrollableViewPosition(mScrollableView);
        }
    }

    /**
     * Measures in dependency order: the top container, then the bottom container, then the padding
     * that depends on both, then the content. Reads mTopContainer and mBottomContainer directly,
     * so both containers must be added before the first measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMaxWidth = 0;
        mMaxHeight = 0;
        mChildState = 0;
        // The previous height is kept to detect a change after re-measuring.
        int topContainerHeight = mTopContainer.getMeasuredHeight();
        if (mPatternType == 1) {
            int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            mTopContainer.measure(widthSpec, heightSpec);
            adjustScrollbarForLargeTitle();
        } else {
            setTopContainerPadding();
            measureChildView(mTopContainer, widthMeasureSpec, heightMeasureSpec);
        }
        // When scrollable padding follows the top container and its height changed, the scrollable
        // views are asked to lay out again so they pick up the new padding.
        if (mScrollableViewPaddingTop == -1
                && mTopContainer.getMeasuredHeight() != topContainerHeight) {
            if (mScrollableView != null) {
                mScrollableView.requestLayout();
            }
            if (mSecondScrollableView != null) {
                mSecondScrollableView.requestLayout();
            }
        }
        setBottomContainerPadding();
        measureChildView(mBottomContainer, widthMeasureSpec, heightMeasureSpec);
        resolvePaddingAndMeasureOthers(widthMeasureSpec, heightMeasureSpec);
        // In pattern type 1 the bottom container is measured a second time; if its size changed,
        // the dependent padding and measurements are redone.
        if (mPatternType == 1) {
            int bottomContainerWidth = mBottomContainer.getMeasuredWidth();
            int bottomContainerHeight = mBottomContainer.getMeasuredHeight();
            measureChildView(mBottomContainer, widthMeasureSpec, heightMeasureSpec);
            if (bottomContainerWidth != mBottomContainer.getMeasuredWidth()
                    || bottomContainerHeight != mBottomContainer.getMeasuredHeight()) {
                resolvePaddingAndMeasureOthers(widthMeasureSpec, heightMeasureSpec);
            }
        }
        // The largest child plus this view's own padding, raised to the suggested minimum, is the
        // desired size.
        mMaxWidth += getPaddingLeft() + getPaddingRight();
        mMaxHeight += getPaddingTop() + getPaddingBottom();
        mMaxHeight = Math.max(mMaxHeight, getSuggestedMinimumHeight());
        mMaxWidth = Math.max(mMaxWidth, getSuggestedMinimumWidth());
        // The height state is shifted so the merged child states mark the height bits, as the
        // standard resolveSizeAndState contract expects.
        setMeasuredDimension(resolveSizeAndState(mMaxWidth, widthMeasureSpec, mChildState),
                resolveSizeAndState(mMaxHeight, heightMeasureSpec,
                        mChildState << MEASURED_HEIGHT_STATE_SHIFT));
    }

    /**
     * Stores the blur status on the current fragment's entry, if there is one, so it can be read
     * when switching back to that fragment.
     */
    protected void recordCurHeaderBlurStatus(boolean blurred) {
        if (mFragmentInfoMap != null && mFragmentInfoMap.containsKey(mCurFragmentPosition)) {
            HnBlurFragmentInfo fragmentInfo = (HnBlurFragmentInfo) mFragmentInfoMap.get(
                    mCurFragmentPosition);
            if (fragmentInfo == null) {
                return;
            }
            fragmentInfo.setBlur(blurred);
        }
    }

    /**
     * 移除 hnBlurLayout 监听器
     *
     * @param listener hnBlurLayout 监听器
     */
    public void removeBlurHeaderFrameLayoutListener(HnBlurHeaderFrameLayoutListener listener) {
        if (mBlurHeaderFrameLayoutListener != null) {
            mBlurHeaderFrameLayoutListener.remove(listener);
        }
    }

    @Override
    public void removeView(View view) {
        // Clears the content role before removal so refreshChildDrawingOrder no longer gives it a
        // slot; the other roles keep their fields.
        if (view == mContentView) {
            mContentView = null;
        }
        super.removeView(view);
        refreshChildDrawingOrder();
    }

    /**
     * 设置模糊回调
     * @param callBack 回调结果
     */
    public void setBlurCallBack(HnBlurCallBack callBack) {
        mBlurCallBack = callBack;
    }

    /**
     * 设置模糊是否可用
     * @param blurred 是否模糊
     */
    public void setBlurEnabled(boolean blurred) {
        // Passes true as the controllers' second argument, unlike the false used during setup in
        // instantiateChild.
        mIsBlurEnabled = blurred;
        mBlurController.setBlurEnabled(blurred, true);
        if (mSecondBlurController != null) {
            mSecondBlurController.setBlurEnabled(blurred, true);
        }
    }

    public void setBottomInsetsHeightCallback(BottomInsetsHeightCallback bottomInsetsHeightCallback) {
        mBottomInsetsHeightCallback = bottomInsetsHeightCallback;
    }

    public void setClearContentViewPaddingH(boolean clear) {
        mIsClearContentViewPaddingH = clear;
    }

    /**
     * Switches both controllers to the header registered for this position; the header is null
     * when no head-view entry exists.
     */
    public void setCurFragmentPosition(int position) {
        mCurFragmentPosition = position;
        mCurContentHeader = getCurContentHeader();
        mBlurController.setBlurContentHeader(mCurContentHeader);
        if (mSecondBlurController != null) {
            mSecondBlurController.setBlurContentHeader(mCurContentHeader);
        }
        HnPatternHelper.printDebugLog(TAG, "setCurFragmentPosition: mCurFragmentPosition="
                + mCurFragmentPosition);
    }

    /**
     * Hands the mask view to the top pattern; it does nothing until the top container and its
     * pattern exist.
     */
    protected void setMaskLayout(View parent) {
        if (mTopContainer == null || mTopContainer.getTopPattern() == null || parent == null) {
            return;
        }
        mTopContainer.getTopPattern().setMaskLayout(parent);
    }

    public void setNeedAvoid(boolean isAvoidLeft, boolean isAvoidTop, boolean isAvoidRight, boolean isAvoidBottom) {
        mNeedAvoidLeft = isAvoidLeft;
        mNeedAvoidTop = isAvoidTop;
        mNeedAvoidRight = isAvoidRight;
        mNeedAvoidBottom = isAvoidBottom;
    }

    /**
     * Sets left and right avoidance from the argument and resets top and bottom avoidance to true.
     */
    public void setNeedAvoidHorizontal(boolean avoidHorizontal) {
        mNeedAvoidHorizontal = avoidHorizontal;
        setNeedAvoid(mNeedAvoidHorizontal, true, mNeedAvoidHorizontal, true);
    }

    /**
     * The padding is applied at once and again on each measure pass.
     */
    public void setPaddingForView(View view) {
        mPaddingView = view;
        setViewPaddingParams(view);
    }

    /**
     * Setting the same view again is a no-op. A new view resets the blur-state flags, switches the
     * current fragment when the view carries a header tag, and requests a layout so that measuring
     * applies the container-derived padding.
     */
    public void setScrollableView(View scrollableView) {
        if (mScrollableView == scrollableView) {
            return;
        }
        mIsSetBlurState = false;
        mIsSetTopBlurState = false;
        mIsSetBottomBlurState = false;
        mScrollableView = scrollableView;
        if (mScrollableView != null && mScrollableView.getTag(R.id.content_header_id) != null) {
            // The top blur is cleared before switching headers so the new fragment starts
            // unblurred.
            if (mBlurController.isTopBlurred()) {
                mBlurController.setTopBlurred(false);
            }
            setCurFragmentPosition((int) mScrollableView.getTag(R.id.content_header_id));
        }
        // A null view detaches the controller and skips the clipping and padding-area setup.
        if (mScrollableView == null) {
            mBlurController.setScrollableView(null);
            return;
        }
        mScrollableView.requestLayout();
        if (mScrollableView instanceof ViewGroup) {
            ViewGroup scrollableGroup;
            scrollableGroup = (ViewGroup) (mScrollableView);
            setClipToPaddingInner(scrollableGroup);
            mBlurController.setScrollableView(scrollableGroup);
        }
        // The padding area behind the containers is marked as not visible to the user in
        // HwScrollView.
        if (mScrollableView instanceof HwScrollView) {
            ((HwScrollView) mScrollableView).setPaddingAreaVisibleToUser(false);
        }
    }

    public void setScrollableViews(View scrollableView, View scrollableView2) {
        // Only valid in the two-scrollable setup; with a single scrollable view the call is
        // ignored, which also keeps mSecondBlurController non-null below.
        if (mIsSingleScrollable) {
            return;
        }
        // Unlike setScrollableView, this path does not reset the blur-state flags and does not
        // clear the controller when the first view is null.
        if (mScrollableView == scrollableView && mSecondScrollableView == scrollableView2) {
            return;
        }
        mScrollableView = scrollableView;
        if (mScrollableView != null) {
            mScrollableView.requestLayout();
            if (mScrollableView.getTag(R.id.content_header_id) != null) {
                if (mBlurController.isTopBlurred()) {
                    mBlurController.setTopBlurred(false);
                }
                setCurFragmentPosition((int) mScrollableView.getTag(R.id.content_header_id));
            }
        }
        mSecondScrollableView = scrollableView2;
        if (mSecondScrollableView != null) {
            mSecondScrollableView.requestLayout();
        }
        if (mScrollableView instanceof ViewGroup) {
            ViewGroup scrollableGroup;
            scrollableGroup = (ViewGroup) (mScrollableView);
            setClipToPaddingInner(scrollableGroup);
            mBlurController.setScrollableView(scrollableGroup);
        }
        if (mSecondScrollableView instanceof ViewGroup) {
            ViewGroup secondScrollableGroup = (ViewGroup) (mSecondScrollableView);
            setClipToPaddingInner(secondScrollableGroup);
            mSecondBlurController.setScrollableView(secondScrollableGroup);
        }
        if (mScrollableView instanceof HwScrollView) {
            ((HwScrollView)mScrollableView).setPaddingAreaVisibleToUser(false);
        }
        if (mSecondScrollableView instanceof HwScrollView) {
            ((HwScrollView)mSecondScrollableView).setPaddingAreaVisibleToUser(false);
        }
    }

    /**
     * Forwards the ceiling animation to the top pattern, then makes each layout change of the
     * search view notify the header listeners; each call registers its own layout-change listener.
     */
    public void setSearchCeilingAnim(boolean sync, View houseView, HnSearchCeilingListener listener) {
        if (mTopContainer.getTopPattern() == null) {
            HnLogger.error(TAG, "setSearchCeilingAnim: mTopContainer.getTopPattern() is null");
            return;
        }
        mTopContainer.getTopPattern().setSearchCeilingAnim(sync, houseView, listener);
        View searchView = mTopContainer.getTopPattern().getSearchView();
        if (searchView == null) {
            HnLogger.error(TAG, "setSearchCeilingAnim: mTopContainer.getTopPattern()"
                    + ".getSearchView() is null");
            return;
        }
        searchView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                dispatchSearchViewLayoutChangeListener();
            }
        });
    }

    /**
     * 设置布局文件 id
     * @param resId  布局文件 id
     */
    public void setSearchView(int resId) {
        // Does nothing when the top container has no top pattern.
        if (mTopContainer.getTopPattern() == null) {
            return;
        }
        mTopContainer.getTopPattern().setSearchView(resId);
    }

    public void setTopBlurEnabled(boolean shouldBeEnabled) {
        mBlurController.setTopBlurEnabled(shouldBeEnabled);
    }

    protected void setViewPaddingParams(View child) {
        setViewPaddingParams(child, false);
    }

    /**
     * Keeps the horizontal padding and sets the top to the child's own value in pattern type 1, or
     * to the fixed or top-container-derived value otherwise; the bottom is the fixed or
     * bottom-container-derived value. Example: containers of 240 and 160 px give padding (left,
     * 240, right, 160). isLayout forces setPadding even when nothing changed.
     */
    protected void setViewPaddingParams(View child, boolean isLayout) {
        if (child == null) {
            return;
        }
        // The helper keeps the original padding before it is overwritten here.
        HnPatternHelper.saveViewOriginPadding(child);
        int left = child.getPaddingLeft();
        int right = child.getPaddingRight();
        int top = mPatternType == 1 ? child.getPaddingTop()
                : (mScrollableViewPaddingTop == -1 ? mTopContainer.getMeasuredHeight()
                : mScrollableViewPaddingTop);
        int bottom = mScrollableViewPaddingBottom == -1 ? mBottomContainer.getMeasuredHeight()
                : mScrollableViewPaddingBottom;
        HnPatternHelper.printDebugLog(TAG, "setViewPaddingParams:" + "paddingTop:" + top
                + "paddingBottom:" + bottom);
        if (HnPatternHelper.checkPaddingChanged(child, left, top, right, bottom) || isLayout) {
            int oldTop = child.getPaddingTop();
            child.setPadding(left, top, right, bottom);
            // Only the primary scrollable view arms scroll compensation. Capturing the old top
            // here lets onLayout compute the delta, for example 240 - 200 = 40.
            if (mPatternType != 1 && child == mScrollableView) {
                mPaddingTop = top;
                // While a compensation is pending, later changes keep the first old top and
                // anchor, so the offset covers the whole change since the last layout.
                if (!mIsAdjustScrollableViewPosition) {
                    mPrePadding = oldTop;
                    mIsAdjustScrollableViewPosition = true;
                    //record current anchor info before measure children
                    recordAnchorView();
                }
            }
        }
        // Clipping is refreshed on every call because the blur state may have changed since the
        // child was last padded.
        setClipToPaddingInner(child);
    }

    /**
     * AroundPaddingRect to keep padding info.
     */
    private final class AroundPaddingRect {
        /**
         * Raw insets as computed; the getters apply the avoidance flags of the enclosing pattern,
         * so the setters never need to check them.
         */
        private Rect mRect = new Rect();

        private int getBottom() {
            // Bottom avoidance needs both the vertical flag and the bottom flag; otherwise 0 is
            // reported while the stored value is kept.
            if (mNeedAvoidVertical && mNeedAvoidBottom) {
                return mRect.bottom;
            }
            return 0;
        }

        private int getLeft() {
            if (mNeedAvoidHorizontal && mNeedAvoidLeft) {
                return mRect.left;
            }
            return 0;
        }

        private Rect getRect() {
            // Returns a new Rect each time, so callers can keep or change it without affecting the
            // stored insets.
            return new Rect(getLeft(), getTop(), getRight(), getBottom());
        }

        private int getRight() {
            if (mNeedAvoidHorizontal && mNeedAvoidRight) {
                return mRect.right;
            }
            return 0;
        }

        private int getTop() {
            if (mNeedAvoidVertical && mNeedAvoidTop) {
                return mRect.top;
            }
            return 0;
        }

        private void setBottom(int bottom) {
            mRect.bottom = bottom;
        }

        private void setLeft(int left) {
            mRect.left = left;
        }

        private void setRight(int right) {
            mRect.right = right;
        }

        private void setTop(int top) {
            mRect.top = top;
        }
    }

    /**
     * hm pattern layout parameters that extend {@link MarginLayoutParams}.
     */
    public static class LayoutParams extends MarginLayoutParams {
        /**
         * constructor with parameters.
         *
         * @param width  Layout_width
         * @param height Layout_height
         */
        public LayoutParams(int width, int height) {
            // Plain margin params; this subclass exists so checkLayoutParams can tell this
            // pattern's params from foreign ones.
            super(width, height);
        }

        /**
         * constructor with parameters.
         *
         * @param c     Device context
         * @param attrs Attributes description
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        /**
         * constructor with parameters.
         *
         * @param p Source layout params.
         */
        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }
    }
}
