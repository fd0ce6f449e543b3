/*
 * Decides, from how far a scrollable view has moved, whether the pattern's top and bottom
 * containers should show a blurred background, and applies that choice. setBasePatternParams must
 * run first, because most methods dereference the pattern and both containers. setScrollableView
 * classifies the view into a scroll type, and updateControllerParams measures the top height and
 * the gap to the bottom container. computeScrollOffset then turns the view's position into
 * offsets, and the check methods compare those offsets against the stored sizes. The
 * setTop/BottomBlurred methods swap backgrounds, toggle the HnBlurSwitch effects, set divider
 * flags and fire callbacks, remembering the last state so repeated scroll events do no work.
 */
package com.hihonor.uikit.hnblurbasepattern.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hnblurbasepattern.R;
import com.hihonor.uikit.hnblurcontentinterface.widget.HnBlurContentInterface;
import com.hihonor.uikit.hnblurswitch.widget.HnBlurSwitch;
import com.hihonor.uikit.hnlogger.widget.HnLogger;

/**
 * Keeps several layers of blur state: device ability, a global switch, per-container user
 * switches, user-fixed states held on the pattern, and the last applied state per container.
 */
public class HnBlurController {
    private static final String TAG = "HnBlurController";

    /**
     * 1 when the last full update found the bottom should be blurred, 0 otherwise; written by
     * updateBlurState and updateContainerBlurState.
     */
    protected int mBottomBlurStateAsInt;

    /**
     * Stays false until updateContainerBlurState first applies a bottom state, so that first call
     * always applies, even when the state matches the default.
     */
    protected boolean mIsBottomHasUpdated;

    protected int mTopBlurStateAsInt;

    protected boolean mIsTopHasUpdated;

    /**
     * Bottom container's top minus mTopHeight, set in updateControllerParams; checkBottomBlurState
     * compares the content still below the top with this distance.
     */
    private int mFromTopToBottomDistance;

    /**
     * Measured height of the content header, or of the top container when no header is tagged,
     * unless mTopHeightFromUser overrides it; 0 keeps the top unblurred in setTopBlurred.
     */
    private int mTopHeight;

    /**
     * Offset fed to the top check by updateBlurState and updateContainerBlurState; filled by
     * computeScrollOffset.
     */
    private int mCurTransScrollY;

    /**
     * Offset fed to the bottom check by the full updates; for a WebView, computeScrollOffset
     * leaves it unchanged.
     */
    private int mScrollY;

    /**
     * Last content height from getScrollContentHeight; -1 when the scroll type gives no height.
     */
    private int mContentHeight;

    private View mCurContentHeader;

    private Context mContext;

    private HnBlurBasePattern mBlurPattern;

    private HnBlurTopContainer mTopContainer;

    private HnBlurBottomContainer mBottomContainer;

    /**
     * True applies container blur directly; false routes it through the counter shared on each
     * container.
     */
    private boolean mIsSingleScrollable = true;

    private HnBlurSwitch mBottomBlurSwitch;

    private HnBlurSwitch mTopBlurSwitch;

    private HnBlurSwitch mContentHeaderSwitch;

    /**
     * Global blur switch; setBlurEnabled and setTopBlurEnabled combine it with mBlurAbility.
     */
    private boolean mIsBlurEnabled;

    private boolean mIsTopBlurEnabled = true;

    private boolean mIsBottomBlurEnabled = true;

    /**
     * Combined result of device ability, global switch and top user flag; checkTopBlurState
     * returns false while it is false.
     */
    private boolean mTopBlurOverallAvailability = true;

    /**
     * Combined result for the bottom, which also drops when isAdaptiveBottomBlurEnabled is false.
     */
    private boolean mBottomBlurOverallAvailability = true;

    // Scroll type: 0 ScrollView, 1 HnBlurContentInterface, 2 AbsListView, 3 NestedScrollView,
    // 4 WebView, 5 other views, 6 RecyclerView; -1 until a scrollable view is set.
    private int mScrollType = -1;

    /**
     * Starts at 0, so setBlurType(0) as the first call returns early and leaves the top and bottom
     * switches null.
     */
    private int mBlurType;

    /**
     * -1 means no user value; updateControllerParams uses any other value in place of the measured
     * top height.
     */
    private int mTopHeightFromUser = -1;

    /**
     * -1 means no user value; any other value is returned by getScrollContentHeight before the
     * scroll type is looked at.
     */
    private int mContentHeightFromUser = -1;

    /**
     * Last top state applied by setTopBlurred, or recorded by the counted path; setBlurred skips
     * work when the new state matches it.
     */
    private boolean mPreTopBlurState;

    private boolean mPreBottomBlurState;

    /**
     * Last top state applied by updateContainerBlurState; setScrollableView resets it to false for
     * each new view.
     */
    private boolean mPreTopUpdateBlurState;

    private boolean mPreBottomUpdateBlurState;

    /**
     * Subtracted from raw scroll offsets in onScrollChanged before the top check.
     */
    private int mScrollPaddingTop;

    /**
     * Device blur capability, read once here; false forces both overall availabilities off in
     * setBlurEnabled.
     */
    private boolean mBlurAbility;

    private ViewGroup mScrollableView;

    private AbsListView mAbsListView;

    private RecyclerView mRecyclerView;

    private YoYoBysideHelper helper;

    private HnBlurContentInterface mBlurContentInterface;

    /**
     * Default bottom mask color, loaded lazily or set through the non-user path; a user color
     * overrides it.
     */
    private int mCurBottomMaskColor;

    /**
     * Bottom mask color chosen by the user; once set, it wins over any later default color.
     */
    private int mBottomMaskColorByUser;

    private boolean mIsCurBottomMaskColorSet;

    private boolean mIsUserBottomMaskColorSet;

    /**
     * Set when the top is blurred; read by the pattern through isDrawTopDivider after
     * invalidateDivider.
     */
    private boolean mIsDrawTopDivider;

    private boolean mIsDrawBottomDivider;

    // Reused buffer for on-screen locations.
    private int[] mLocation;

    /**
     * Only context-dependent state is set here; containers, pattern and switches arrive through
     * later calls.
     */
    public HnBlurController(Context context) {
        mContext = context;
        mBlurAbility = HnBlurSwitch.isDeviceBlurAbilityOn(context);
        mLocation = new int[2];
    }

    /**
     * Returns true when content still runs beneath the bottom container. For lists, the last
     * visible child's bottom is compared with the container's top; for other types, the content
     * height left after the offset is compared with mFromTopToBottomDistance.
     */
    private boolean checkBottomBlurState(int transScrollY) {
        HnPatternHelper.printDebugLog(TAG, "checkBottomBlurState scrollY = " + transScrollY);
        if (!mBottomBlurOverallAvailability) {
            HnPatternHelper.printDebugLog(TAG, "the blur of bottom container is unavailable");
            return false;
        }
        // A bottom container with no height has nothing to blur behind it.
        if (mBottomContainer.getMeasuredHeight() == 0) {
            HnPatternHelper.printDebugLog(TAG, "the height of bottom container is 0");
            return false;
        }
        if (mScrollType == 2) {
            // A list has no single content height, so only its last laid-out child shows whether
            // items reach under the bottom bar. Example: child bottom 1800, offset 0, container
            // top 1700 gives 1800 > 1700, so blurred.
            View view =
                mAbsListView.getChildAt(mAbsListView.getChildCount() - 1);
            if (view == null) {
                return false;
            }
            return view.getBottom() - transScrollY > mBottomContainer.getTop();
        } else {
            // ScrollY reduces the content of scrolled off screen to
            // decide whitch should varies with the changes of CoordinatorLayout params.
            mContentHeight = getScrollContentHeight();
            // diffY stays 0 unless the pattern type is 1, so the distance is then taken as it is.
            int diffY = 0;
            if (mScrollableView != null &&
                mBlurPattern.mPatternType == 1) {
                // Computes Y difference between mBlurPattern and mScrollableView.
                mScrollableView.getLocationOnScreen(mLocation);
                int scrollableViewTop = mLocation[1];
                mBlurPattern.getLocationOnScreen(mLocation);
                // Positive when the scrollable view starts lower on screen than the pattern, which
                // shortens the distance the content must cover.
                diffY = scrollableViewTop - mLocation[1];
            }
            HnPatternHelper.printDebugLog(TAG, "mContentHeight = " + mContentHeight +
                    "scrollY = " + transScrollY + "mFromTopToBottomDistance = " +
                    mFromTopToBottomDistance);
            // Example: height 3000, offset 500, distance 2000, diffY 0 gives 2500 > 2000, so
            // blurred; at offset 1000 it gives 2000 > 2000, so not blurred.
            return mContentHeight - transScrollY > mFromTopToBottomDistance - diffY;
        }
    }

    /**
     * Any positive offset means content has moved under the top container; 0 or a negative offset
     * (padding or overscroll) leaves it clear.
     */
    private boolean checkTopBlurState(int transScrollY) {
        if (!mTopBlurOverallAvailability) {
            HnPatternHelper.printDebugLog(TAG, "the blur of top container is unavailable");
            return false;
        }
        return transScrollY > 0;
    }

    /**
     * Reads the default bottom color from resources once and caches it; an earlier non-user
     * setBottomBlurMaskColor skips the resource lookup.
     */
    private int getCurBottomMaskColor() {
        if (mIsCurBottomMaskColorSet) {
            return mCurBottomMaskColor;
        }
        mCurBottomMaskColor =
            mContext.getResources().getColor(R.color.magic_toolbar_bg);
        mIsCurBottomMaskColorSet = true;
        return mCurBottomMaskColor;
    }

    /**
     * Returns -1 for lists, WebViews and other views, since no height is taken from them; with -1,
     * the bottom check stays false for any distance of -1 or more.
     */
    private int getScrollContentHeight() {
        // Returns content height of the scrollable view.
        int scrollRange;

        // If user set ContentHeight,return this height first
        if (mContentHeightFromUser != -1) {
            HnPatternHelper.printDebugLog(TAG, "mContentHeightFromUser:" +
                    mContentHeightFromUser);
            return mContentHeightFromUser;
        }
        switch (mScrollType) {
            case 3:
            case 0:
            case 7:
                // A ScrollView without a child falls back to its own inner height, excluding
                // padding.
                if (mScrollableView.getChildCount() == 0) {
                    scrollRange =
                        mScrollableView.getMeasuredHeight() - mScrollableView.getPaddingTop() -
                                mScrollableView.getPaddingBottom();
                } else {
                    // These containers hold one direct child, so that child's measured height is
                    // the whole content.
                    scrollRange = mScrollableView.getChildAt(0).getMeasuredHeight();
                }
                break;
            case 1:
                scrollRange = HnPatternHelper.getVerticalScrollRange(mScrollableView);
                break;
            case 2:
                return -1;
            case 4:
                // WebView content height is not measured here; the pattern's WebView callback is
                // invoked and -1 is returned.
                mBlurPattern.getWebViewBlurCallBack();
                return -1;
            case 6:
                scrollRange = HnPatternHelper.getVerticalScrollRange(mScrollableView);
                break;
            default:
                return -1;
        }
        return scrollRange;
    }

    /**
     * Fills mCurTransScrollY for the top check and mScrollY for the bottom check from the current
     * view position, using the scroll type chosen in setScrollableView.
     */
    protected void computeScrollOffset() {
        switch (mScrollType) {
            case 2:
                View view = mAbsListView.getChildAt(0);
                int top = 0;
                if (view != null) {
                    top = view.getTop();
                }
                // Example: mTopHeight 200 and first child top 50 give an offset of 150, meaning
                // 150 pixels of content sit under the top area.
                mCurTransScrollY = mTopHeight - top;
                mScrollY = mAbsListView.getScrollY();
                break;
            case 4:
                if (mBlurPattern != null) {
                    mBlurPattern.getWebViewBlurCallBack();
                }
                // WebView offsets are not read here; the top check reuses whatever mScrollY
                // already holds.
                mCurTransScrollY = mScrollY;
                break;
            case 0:
            case 7:
                mScrollY = mScrollableView.getScrollY();
                mCurTransScrollY = mScrollY;
                break;
            case 3:
                mScrollY = mScrollableView.getScrollY();
                mCurTransScrollY = mScrollY;
                break;
            case 6:
                // RecyclerView has no meaningful getScrollY, so the adapter-based offset is used
                // for both checks.
                mCurTransScrollY = mRecyclerView.computeVerticalScrollOffset();
                mScrollY = mCurTransScrollY;
                break;
            case 1:
                // Excludes the translationY of the scrollable view.
                mCurTransScrollY =
                    mBlurContentInterface.computeViewVerticalScrollOffset() -
                            (int) mScrollableView.getTranslationY();
                mScrollY = mCurTransScrollY;
                break;
            default:
                mScrollY = 0;
                mCurTransScrollY = 0;
        }
        HnPatternHelper.printDebugLog(TAG, "curTransScrollY" + mCurTransScrollY + "scrollY" + mScrollY);
    }

    /**
     * Bottom blur is off when the bottom helper's isSatisfyTransparentNav check passes, even if
     * the user flag allows it.
     */
    boolean isAdaptiveBottomBlurEnabled() {
        return !(helper != null && helper.isSatisfyTransparentNav()) && mIsBottomBlurEnabled;
    }

    protected boolean isBlurEnabled() {
        return mIsBlurEnabled;
    }

    /**
     * Returns whether to draw a bottom divider .
     *
     * @return Returns whether to draw a divider below .
     */
    protected boolean isDrawBottomDivider() {
        return mIsDrawBottomDivider;
    }

    /**
     * Returns whether to draw a top divider.
     *
     * @return Returns whether to draw a top divider.
     */
    protected boolean isDrawTopDivider() {
        return mIsDrawTopDivider;
    }

    /**
     * Returns the blur state of the top container.
     *
     * @return Returns the blur state of the top.
     */
    boolean isTopBlurred() {
        return mPreTopBlurState;
    }

    /**
     * Handles a scroll event from the current scrollable view only, and does nothing while the
     * pattern holds a user-set blur state. It works out a padding-adjusted offset per scroll type
     * and passes it to setBlurred, which acts only on state changes.
     */
    void onScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (v != mScrollableView) {
            HnLogger.error(TAG, "not a currently scrollable view");
            return;
        }
        if (mBlurPattern.mIsSetBlurState) {
            // The blur state was set by the user.
            HnPatternHelper.printDebugLog(TAG, "the user has already set a blurred state");
            return;
        }
        int transScrollY;
        switch (mScrollType) {
            case 2: {
                View view = mAbsListView.getChildAt(0);
                int top = 0;
                if (view != null) {
                    top = view.getTop();
                }
                // Example: mTopHeight 200, padding 0, first child top 50 and scrollY 0 give 150,
                // so the top blurs.
                transScrollY = mTopHeight + mScrollPaddingTop - top + scrollY;
                break;
            }
            case 6: {
                // The scrollY argument is not used for these types, so the computed offset drives
                // both checks.
                transScrollY = mRecyclerView.computeVerticalScrollOffset() - mScrollPaddingTop;
                setBlurred(transScrollY, transScrollY);
                return;
            }
            case 1: {
                transScrollY =
                    mBlurContentInterface.computeViewVerticalScrollOffset() - mScrollPaddingTop
                            - (int) mScrollableView.getTranslationY();
                setBlurred(transScrollY, transScrollY);
                return;
            }
            case 4: {
                HnPatternHelper.printDebugLog(TAG, "mScrollType:WEB_VIEW" + "scrollY:" + scrollY);
                transScrollY = scrollY - mScrollPaddingTop;
                break;
            }
            case 3:
            case 0:
            case 7: {
                transScrollY = scrollY - mScrollPaddingTop;
                break;
            }
            default: {
                return;
            }
        }
        // The top check gets the padding-adjusted offset, while the bottom check gets the raw
        // scrollY, because checkBottomBlurState measures from the content's own start.
        setBlurred(transScrollY, scrollY);
    }

    /**
     * Must run before any method that reads the pattern or containers. The bottom helper receives
     * the current bottom user flag here, so an earlier flag is not lost.
     */
    void setBasePatternParams(HnBlurBasePattern basePattern,
        HnBlurTopContainer topContainer, HnBlurBottomContainer bottomContainer) {
        mBlurPattern = basePattern;
        mTopContainer = topContainer;
        mBottomContainer = bottomContainer;
        if (mBottomContainer != null) {
            helper = mBottomContainer.getYoYoBysideHelper();
            helper.setBottomBlurEnabledByUser(mIsBottomBlurEnabled);
        }
    }

    /**
     * A null header is ignored and keeps any earlier header and its switch; a new header gets its
     * own switch with the card view mask color.
     */
    protected void setBlurContentHeader(View contentBlurHeader) {
        if (null != contentBlurHeader) {
            mCurContentHeader = contentBlurHeader;
            HnPatternHelper.printDebugLog(TAG, "setBlurContentHeader: mContentHeaderSwitch init");
            mContentHeaderSwitch =
                new HnBlurSwitch(mContext, contentBlurHeader, mBlurType);
            mContentHeaderSwitch.setCustomizeBlurMaskColor(
                mContext.getResources().getColor(R.color.magic_color_bg_cardview));
        }
    }

    /**
     * A repeat of the current value returns before availability is recomputed. With isUpdateState
     * false, only the flags change, and the containers keep their look until a later update.
     */
    protected void setBlurEnabled(boolean blurEnabled, boolean isUpdateState) {
        if (mIsBlurEnabled == blurEnabled) {
            HnLogger.warning(TAG, "The set blur enable is the same as the original");
            return;
        }
        mIsBlurEnabled = blurEnabled;
        // Without device ability, both containers stay unavailable whatever the user flags say.
        if (mBlurAbility && blurEnabled) {
            mTopBlurOverallAvailability = mIsTopBlurEnabled;
            mBottomBlurOverallAvailability = isAdaptiveBottomBlurEnabled();
        } else {
            mTopBlurOverallAvailability = false;
            mBottomBlurOverallAvailability = false;
        }
        HnLogger.info(TAG, "setBlurEnabled " + blurEnabled +
                ", mBottomBlurOverallAvailability " + mBottomBlurOverallAvailability);
        if (!isUpdateState) {
            HnLogger.warning(TAG, "setBlurEnabled !isUpdateState : return");
            return;
        }
        if (blurEnabled) {
            updateBlurState();
        } else {
            // Disabling clears both containers directly, bypassing the shared counters.
            setTopBlurred(false);
            setBottomBlurred(false);
        }
    }

    protected void setBlurMaskColor(int topMaskColor, int bottomMaskColor) {
        setTopBlurMaskColor(topMaskColor);
        // The bottom color goes through the non-user path, so a user color set earlier still wins.
        setBottomBlurMaskColor(bottomMaskColor, false);
    }

    /**
     * Only switches that already exist take the alpha; without setBlurType, nothing changes.
     */
    protected void setBlurMaskColorAlpha(float topAlpha, float bottomAlpha) {
        if (mTopBlurSwitch != null) {
            mTopBlurSwitch.setBlurMaskColorAlpha(topAlpha);
        }
        if (mBottomBlurSwitch != null) {
            mBottomBlurSwitch.setBlurMaskColorAlpha(bottomAlpha);
        }
    }

    /**
     * Rebuilds both switches for the new type, so containers must already be set; the top switch
     * gets the card view color and the bottom one the cached default.
     */
    protected void setBlurType(int blurType) {
        if (mBlurType == blurType) {
            return;
        }
        mBlurType = blurType;
        mTopBlurSwitch = new HnBlurSwitch(mContext, mTopContainer, mBlurType);
        mBottomBlurSwitch = new HnBlurSwitch(mContext, mBottomContainer, mBlurType);
        mTopBlurSwitch.setCustomizeBlurMaskColor(mContext.getResources().getColor(R.color.magic_color_bg_cardview));
        mBottomBlurSwitch.setCustomizeBlurMaskColor(getCurBottomMaskColor());
    }

    /**
     * Recomputes each container's state and applies it only when it differs from the last one, so
     * a scroll with no boundary crossing does no view work. A user-fixed bottom state stops only
     * the bottom, after the top is handled.
     */
    protected void setBlurred(int transScrollY, int scrollY) {
        if (!mBlurPattern.mIsSetTopBlurState) {
            boolean topBlurState = checkTopBlurState(transScrollY);
            if (topBlurState != mPreTopBlurState) {
                setTopContainerBlurred(topBlurState);
            }
        }
        if (mBlurPattern.mIsSetBottomBlurState) {
            // The bottom blur state was set by the user.
            HnLogger.debug(TAG, "setBlurred return");
            return;
        }
        boolean bottomBlurState = checkBottomBlurState(scrollY);
        if (bottomBlurState != mPreBottomBlurState) {
            setBottomContainerBlurred(bottomBlurState);
        }
    }

    /**
     * Stores the color under the user or default slot, then sends the user color to the switch if
     * one was ever set. Example: user red then default blue stores blue but keeps red on the
     * switch.
     */
    protected void setBottomBlurMaskColor(int bottomMaskColor, boolean isUser) {
        if (isUser) {
            mBottomMaskColorByUser = bottomMaskColor;
            mIsUserBottomMaskColorSet = true;
        } else {
            mCurBottomMaskColor = bottomMaskColor;
            mIsCurBottomMaskColorSet = true;
        }

        if (mIsUserBottomMaskColorSet) {
            bottomMaskColor = mBottomMaskColorByUser;
        }
        if (mBottomBlurSwitch != null) {
            mBottomBlurSwitch.setCustomizeBlurMaskColor(bottomMaskColor);
        }
    }

    /**
     * Blur is applied only while the scrollable view is visible; a null scrollable view counts as
     * visible. Either branch records the new state and redraws the dividers.
     */
    protected void setBottomBlurred(boolean blurred) {
        boolean reflectViewVisible = true;
        if (mScrollableView != null && mScrollableView.getVisibility() != View.VISIBLE) {
            reflectViewVisible = false;
        }
        if (mBottomBlurSwitch != null) {
            // Contrast enhancement is refreshed before each toggle, so it follows the pattern's
            // current setting.
            mBottomBlurSwitch.setIsChildColorEnhanced(mBlurPattern.isChildContrastEnhance());
        }
        HnLogger.info(TAG, "BlurSwitch--setBottomBlurred " + blurred +
                ", isVisible " + reflectViewVisible);
        if (blurred && reflectViewVisible) {
            HnPatternHelper.printDebugLog(TAG, "enable bottom view blur");
            mBottomContainer.setBackground(mBottomContainer.mBlurredBackground);
            if (mBottomBlurSwitch != null) {
                mBottomBlurSwitch.setViewBlurEnable(true);
            }
            mIsDrawBottomDivider = true;
            HnBlurCallBack blurCallBack = mBlurPattern.mBlurCallBack;
            if (blurCallBack != null) {
                blurCallBack.bottomBlurEnabled();
            }
            mBlurPattern.invalidateDivider();
            mPreBottomBlurState = true;
        } else {
            mBottomContainer.setBackground(mBottomContainer.getOriginalBackground());
            if (mBottomBlurSwitch != null) {
                mBottomBlurSwitch.setViewBlurEnable(false);
            }
            mIsDrawBottomDivider = false;
            HnBlurCallBack blurCallBack = mBlurPattern.mBlurCallBack;
            if (blurCallBack != null) {
                blurCallBack.bottomBlurDisabled();
            }
            mBlurPattern.invalidateDivider();
            mPreBottomBlurState = false;
        }
    }

    /**
     * With several scrollables sharing the containers, the counter on the container tracks how
     * many want blur. Example: 0→1 blurs; 1→2 only sets the divider; 2→1 unblurred clears the
     * divider but keeps the blur; 1→0 removes it.
     */
    protected void setBottomContainerBlurred(boolean blurred) {
        if (mIsSingleScrollable) {
            setBottomBlurred(blurred);
            return;
        }

        // Recorded here so that setBlurred compares against this controller's own state even when
        // the shared container does not change.
        mPreBottomBlurState = blurred;
        int countableBlurState = mBottomContainer.mCountableBlurState;
        if (blurred) {
            countableBlurState += 1;
        } else {
            countableBlurState -= 1;
        }
        mBottomContainer.mCountableBlurState = countableBlurState;

        if (countableBlurState > 1) {
            mIsDrawBottomDivider = true;
            return;
        }

        if (!blurred && countableBlurState > 0) {
            mIsDrawBottomDivider = false;
            return;
        }
        setBottomBlurred(blurred);
    }

    /**
     * Picks the scroll type by the first instanceof match, so ScrollView and
     * HnBlurContentInterface win over AbsListView and RecyclerView. The update trackers are reset,
     * so the next updateContainerBlurState reapplies the top state even when it looks unchanged.
     */
    protected void setScrollableView(ViewGroup newScrollableView) {
        mScrollableView = newScrollableView;
        mPreTopUpdateBlurState = false;
        mPreBottomUpdateBlurState = false;

        // A null view fails every instanceof and ends as type 5; updateBlurState then returns
        // early.
        if (newScrollableView == null) {
            mAbsListView = null;
            mRecyclerView = null;
        }
        HnPatternHelper.printDebugLog(TAG, "setScrollableView" + newScrollableView);
        if (mScrollableView instanceof ScrollView) {
            mScrollType = 0;
        } else if (mScrollableView instanceof HnBlurContentInterface) {
            mScrollType = 1;
            mBlurContentInterface = (HnBlurContentInterface) mScrollableView;
        } else if (mScrollableView instanceof AbsListView) {
            mScrollType = 2;
            mAbsListView = (AbsListView) mScrollableView;
        } else if (mScrollableView instanceof NestedScrollView) {
            mScrollType = 3;
        } else if (mScrollableView instanceof RecyclerView) {
            mScrollType = 6;
            mRecyclerView = (RecyclerView) mScrollableView;
        } else if (mScrollableView instanceof WebView) {
            mScrollType = 4;
        } else {
            mScrollType = 5;
        }
        // Applies the blur state for the new view right away, before any WebView padding is set.
        updateBlurState();

        // For a WebView, the pattern sets the view's padding.
        if (mScrollType == 4) {
            mBlurPattern.setViewPaddingParams(newScrollableView, true);
        }
    }

    void setSingleScrollable(boolean isSingleScrollable) {
        mIsSingleScrollable = isSingleScrollable;
    }

    /**
     * A repeat value returns early; otherwise top availability is recomputed from all three
     * switches, and turning the flag off clears the top directly.
     */
    protected void setTopBlurEnabled(boolean topBlurEnabled) {
        if (topBlurEnabled == mIsTopBlurEnabled) {
            HnLogger.warning(TAG, "The set top blur enable is the same as the original");
            return;
        }
        mIsTopBlurEnabled = topBlurEnabled;
        mTopBlurOverallAvailability = mBlurAbility && mIsBlurEnabled && topBlurEnabled;
        if (topBlurEnabled) {
            updateBlurState();
        } else {
            setTopBlurred(false);
        }
    }

    protected void setTopBlurMaskColor(int topMaskColor) {
        if (mTopBlurSwitch != null) {
            mTopBlurSwitch.setCustomizeBlurMaskColor(topMaskColor);
        }
    }

    /**
     * The top stays clear while mTopHeight is 0 or the scrollable view is hidden, whatever is
     * requested.
     */
    protected void setTopBlurred(boolean blurred) {
        boolean reflectViewVisible;
        if (mScrollableView != null) {
            reflectViewVisible = mScrollableView.getVisibility() == View.VISIBLE
                    && mTopHeight != 0;
        } else {
            reflectViewVisible = mTopHeight != 0;
        }
        if (mContentHeaderSwitch != null) {
            mContentHeaderSwitch.setIsChildColorEnhanced(mBlurPattern.isChildContrastEnhance());
        }
        if (mTopBlurSwitch != null) {
            mTopBlurSwitch.setIsChildColorEnhanced(mBlurPattern.isChildContrastEnhance());
        }
        if (blurred && reflectViewVisible) {
            HnPatternHelper.printDebugLog(TAG, "enable top view blur");
            // Top blur effect for content header.
            if (mContentHeaderSwitch != null && mCurContentHeader != null &&
                mBlurPattern.getContentHeaderFromViewTag(mScrollableView) != null) {
                mCurContentHeader.setBackground(new ColorDrawable(0));
                mContentHeaderSwitch.setViewBlurEnable(true);
                HnPatternHelper.printDebugLog(TAG,
                    "mContentHeaderSwitch.setViewBlurEnable(true)");
            } else {
                if (mTopBlurSwitch != null) {
                    mTopBlurSwitch.setViewBlurEnable(true);
                }
            }
            mTopContainer.setBackground(mTopContainer.mBlurredBackground);
            mBlurPattern.recordCurHeaderBlurStatus(true);
            HnBlurCallBack blurCallBack = mBlurPattern.mBlurCallBack;
            if (blurCallBack != null) {
                blurCallBack.topBlurEnabled();
            }
            mIsDrawTopDivider = true;
            mBlurPattern.invalidateDivider();
            mPreTopBlurState = true;
        } else {
            HnPatternHelper.printDebugLog(TAG, "disable top view blur");
            // Recover header bg.
            if (mContentHeaderSwitch != null && mCurContentHeader != null &&
                mBlurPattern.getContentHeaderFromViewTag(mScrollableView) != null) {
                mContentHeaderSwitch.setViewBlurEnable(false);
                mTopContainer.setBackground(mTopContainer.mOriginalBackground);
                mCurContentHeader.setBackground(new
                        ColorDrawable(mContext.getResources()
                        .getColor(R.color.magic_color_bg_cardview)));
                HnPatternHelper.printDebugLog(TAG,
                    "mContentHeaderSwitch.setViewBlurEnable(false)");
            } else {
                mTopContainer.setBackground(mTopContainer.mOriginalBackground);
                if (mTopBlurSwitch != null) {
                    mTopBlurSwitch.setViewBlurEnable(false);
                }
            }
            mBlurPattern.recordCurHeaderBlurStatus(false);
            HnBlurCallBack blurCallBack = mBlurPattern.mBlurCallBack;
            if (blurCallBack != null) {
                blurCallBack.topBlurDisabled();
            }
            mIsDrawTopDivider = false;
            mBlurPattern.invalidateDivider();
            mPreTopBlurState = false;
        }
    }

    /**
     * Same counting scheme as setBottomContainerBlurred, applied to the shared top counter.
     */
    protected void setTopContainerBlurred(boolean blurred) {
        if (mIsSingleScrollable) {
            setTopBlurred(blurred);
            return;
        }

        mPreTopBlurState = blurred;
        int countableBlurState = mTopContainer.mCountableBlurState;
        if (blurred) {
            countableBlurState += 1;
        } else {
            countableBlurState -= 1;
        }
        mTopContainer.mCountableBlurState = countableBlurState;
        if (countableBlurState > 1) {
            mIsDrawTopDivider = true;
            return;
        }
        if (!blurred && countableBlurState > 0) {
            mIsDrawTopDivider = false;
            return;
        }
        setTopBlurred(blurred);
    }

    /**
     * Unlike setBlurred, this applies both states even when they match the last ones, so it suits
     * forcing a refresh after layout or settings changes.
     */
    protected void updateBlurState() {
        if (mScrollableView == null) {
            HnLogger.debug(TAG, "Scrollable View is null");
            return;
        }
        computeScrollOffset();
        if (!mBlurPattern.mIsSetTopBlurState) {
            mTopBlurStateAsInt = checkTopBlurState(mCurTransScrollY) ? 1 : 0;
            setTopBlurred(mTopBlurStateAsInt != 0);
        }
        if (mBlurPattern.mIsSetBottomBlurState) {
            HnLogger.debug(TAG, "updateBlurState: return ");
            return;
        }
        mBottomBlurStateAsInt = checkBottomBlurState(mScrollY) ? 1 : 0;
        setBottomBlurred(mBottomBlurStateAsInt != 0);
    }

    /**
     * Description: Calculate mBottomBlurOverallAvailability
     * by mIsBottomBlurEnabled, mBlurEnabled, mBlurAbility
     */
    void updateBottomBlurOverallAvailability() {
        // The user flag enters through isAdaptiveBottomBlurEnabled, so a passing helper
        // isSatisfyTransparentNav check also keeps bottom blur off.
        mBottomBlurOverallAvailability =
                mBlurAbility && mIsBlurEnabled && isAdaptiveBottomBlurEnabled();
        HnLogger.debug(TAG, "updateBottomBlurOverallAvailability: mBlurAbility " +
                mBlurAbility + ", , mIsBlurEnabled " + mIsBlurEnabled +
                ", mBottomBlurOverallAvailability " + mBottomBlurOverallAvailability);
    }

    /**
     * Applies each container state on the first call or when it changed since this method last
     * ran. If the pattern's mIsIgnoreNullScrollView is set, it also runs with no view; the offsets
     * are then 0, so the top stays clear.
     */
    protected void updateContainerBlurState() {
        if (mScrollableView == null && !mBlurPattern.mIsIgnoreNullScrollView) {
            HnLogger.debug(TAG, "Scrollable View is null");
            return;
        }

        HnLogger.info(TAG, "updateContainerBlurState");
        computeScrollOffset();
        if (!mBlurPattern.mIsSetTopBlurState) {
            boolean blurState = checkTopBlurState(mCurTransScrollY);
            int blurStateToInt = blurState ? 1 : 0;
            // mPreTopUpdateBlurState is separate from mPreTopBlurState, so scroll-driven changes
            // do not stop this method from reapplying.
            if (!mIsTopHasUpdated ||
                blurStateToInt != (mPreTopUpdateBlurState ? 1 : 0)) {
                mIsTopHasUpdated = true;
                mPreTopUpdateBlurState = blurState;
                mTopBlurStateAsInt = blurStateToInt;
                setTopBlurred(blurState);
            }
        }

        if (mBlurPattern.mIsSetBottomBlurState) {
            HnLogger.debug(TAG, "updateContainerBlurState: return");
            return;
        }
        boolean blurState = checkBottomBlurState(mScrollY);
        HnLogger.debug(TAG, "updateContainerBlurState: blurState " + blurState +
                " , mIsBottomHasUpdated " + mIsBottomHasUpdated +
                ", mPreBottomUpdateBlurState " + mPreBottomUpdateBlurState);
        int blurStateToInt = blurState ? 1 : 0;
        // Even with an unchanged state, a view state change reported by the helper forces a
        // reapply; getAndSetViewStateChanged(false) also clears that report.
        if (mIsBottomHasUpdated &&
            blurStateToInt == (mPreBottomUpdateBlurState ? 1 : 0)) {
            // Unchanged state: refresh only when the helper reports a view state change.
            if (helper == null || !helper.getAndSetViewStateChanged(false)) {
                return;
            }
        }
        mIsBottomHasUpdated = true;
        mPreBottomUpdateBlurState = blurState;
        mBottomBlurStateAsInt = blurStateToInt;
        setBottomBlurred(blurState);
    }

    /**
     * Remeasures the top height and the gap to the bottom container, and refreshes blur only when
     * that gap or the content height changed. Example: bottom top 2000 with top height 200 gives a
     * distance of 1800.
     */
    protected void updateControllerParams() {
        int curContentHeight = getScrollContentHeight();
        View targetView = mBlurPattern.getContentHeaderFromViewTag(mScrollableView);
        // A tagged content header takes the place of the top container as the top area, since
        // content scrolls under it.
        View contentHeader = targetView != null ? targetView : mTopContainer;
        mTopHeight = contentHeader.getMeasuredHeight();
        if (mTopHeightFromUser != -1) {
            mTopHeight = mTopHeightFromUser;
        }

        int curFromTopToBottomDistance = mBottomContainer.getTop() - mTopHeight;
        if (curContentHeight != mContentHeight ||
                curFromTopToBottomDistance != mFromTopToBottomDistance) {
            mFromTopToBottomDistance = curFromTopToBottomDistance;
            mContentHeight = curContentHeight;
            updateBlurState();
        }
    }
}
