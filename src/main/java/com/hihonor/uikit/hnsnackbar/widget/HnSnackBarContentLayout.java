/*
 * A floating snackbar body with a message, up to two action buttons and two close icons inside a
 * shadowed container, laid out either in a row or stacked vertically. onMeasure counts the visible
 * buttons, measures, then decides whether to stack from the message's line count or ellipsis and
 * the action container's width compared with the usable content width. Each helper reports whether
 * it really changed a margin, padding, visibility or orientation, and onMeasure measures again
 * only when something did. The nested ActionContainer shares width between two buttons whose
 * labels are cut off. Touch, swipe, close and configuration events reach the host only through the
 * Callback passed to setCallback.
 */
package com.hihonor.uikit.hnsnackbar.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.uikit.hnsnackbar.R;
import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.hweffect.engine.HnShadowLayout;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class HnSnackBarContentLayout extends HnShadowLayout {
    private final int mBasicMargin;

    private final int mCloseVerticalMarginTop;

    private final float mFontScale;

    private final int mMaxVelocity;

    private final int mMinVelocity;

    private final int mMultiActionMargin;

    private final int mSingleButtonMargin;

    private final int mTouchSlop;

    private final int mVerticalPadding;

    private final int mVerticalTextButtonPadding;

    private final int mVerticalTopPadding;

    private final ActionContainer mActionContainer;

    private final Context mContext;

    private final HwButton mFirstActionView;

    private final HwButton mSecondActionView;

    private final HwTextView mMessageView;

    private int mActionContainerWidth;

    private View mCloseBehindActions;

    private Callback mCallback;

    private View mCloseBehindMessage;

    private final LinearLayout mContent;

    private int mInitX;

    /**
     * Collects, within one onMeasure call, whether any helper changed the layout; it is reset at
     * the start of each horizontal measure.
     */
    private boolean mIsChanged;

    private boolean mIsVertical;

    private boolean mShowCloseIcon = false;

    /**
     * Measured width minus twice the horizontal content margin; setVertical compares the action
     * container width against a fraction of it.
     */
    private int mMaxContentWidth;

    private int mWidth;

    private int mTextLine;

    private VelocityTracker mVelocityTracker;

    /**
     * One listener shared by both close icons; without a callback a click does nothing.
     */
    private final OnClickListener mCloseListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mCallback != null) {
                mCallback.onCloseClick();
            }
        }
    };

    public HnSnackBarContentLayout(Context context) {
        this(context, null);
    }

    /**
     * The layout must be inflated before any findViewById call. Font scale, dimensions and touch
     * thresholds are read once here, so later configuration changes do not update them.
     */
    public HnSnackBarContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate(context, R.layout.hn_layout_snackbar_include, this);
        mCloseBehindMessage = this.findViewById(R.id.btn_close_behind_message);
        mCloseBehindActions = this.findViewById(R.id.btn_close_behind_actions);
        mMessageView = findViewById(R.id.snackbar_text);
        mFirstActionView = findViewById(R.id.snackbar_action_first);
        mSecondActionView = findViewById(R.id.snackbar_action_second);
        mActionContainer = findViewById(R.id.action_container);
        mContent = findViewById(R.id.view_container);
        mFontScale = mContext.getResources().getConfiguration().fontScale;
        mVerticalPadding = mContext.getResources().
                getDimensionPixelOffset(R.dimen.magic_dimens_element_vertical_large);
        mBasicMargin = mContext.getResources().getDimensionPixelSize(R.dimen.hnsnackbar_content_basic_margin);
        mSingleButtonMargin = mContext.getResources()
                .getDimensionPixelSize(R.dimen.hnsnackbar_content_double_button_margin);
        mCloseVerticalMarginTop = mContent.getResources()
                .getDimensionPixelSize(R.dimen.hnsnackbar_close_icon_vertical_margin_top);
        mMultiActionMargin = mContext.getResources().getDimensionPixelSize(R.dimen.hnsnackbar_multi_action_margin);
        mVerticalTopPadding = mContext.getResources()
                .getDimensionPixelOffset(R.dimen.magic_dimens_element_vertical_large);
        mVerticalTextButtonPadding = mContext.getResources()
                .getDimensionPixelOffset(R.dimen.magic_dimens_element_vertical_middle);
        ViewConfiguration mVelocityConfig = ViewConfiguration.get(mContext);
        mTouchSlop = mVelocityConfig.getScaledTouchSlop();
        mMaxVelocity = mVelocityConfig.getScaledMaximumFlingVelocity();
        mMinVelocity = mVelocityConfig.getScaledMinimumFlingVelocity();
        setShadowParams();
        mCloseBehindMessage.setOnClickListener(mCloseListener);
        mCloseBehindActions.setOnClickListener(mCloseListener);
    }

    /**
     * Pins the close icon beside the message to the top-start and sets its start and top margins
     * for the stacked layout. setMarginAndGetChange is evaluated before the OR, so the margins are
     * always applied. It returns true if either the gravity or a margin changed.
     */
    private boolean adjustmentCloseIconToVertical() {
        boolean hasAdjusted = false;
        LinearLayout.LayoutParams params
                = (LinearLayout.LayoutParams) mCloseBehindMessage.getLayoutParams();
        if (params.gravity != (Gravity.TOP | Gravity.START)) {
            params.gravity = Gravity.TOP | Gravity.START;
            mCloseBehindMessage.setLayoutParams(params);
            hasAdjusted = true;
        }
        return setMarginAndGetChange(mCloseBehindMessage, mMultiActionMargin,
                0, mCloseVerticalMarginTop, 0)
                || hasAdjusted;
    }

    /**
     * True only when the text already has a layout and its last line is ellipsized. A view that
     * has not been laid out yet (null layout) counts as not too long.
     */
    private static boolean isTextTooLong(TextView textView) {
        boolean isTooLong = false;
        Layout layout = textView.getLayout();
        if (layout != null) {
            int lineCount = layout.getLineCount();
            if (lineCount > 0 && layout.getEllipsisCount(lineCount - 1) > 0) {
                isTooLong = true;
            }
        }
        return isTooLong;
    }

    /**
     * Three cases: with no visible button the container is hidden and the message loses its
     * margins; with two buttons the first gets an end margin to separate it from the second; with
     * one button that margin is cleared. The non-short-circuit OR makes every setter run.
     */
    private boolean setButtonNumber() {
        if (mFirstActionView.getVisibility() != View.VISIBLE
                && mSecondActionView.getVisibility() != View.VISIBLE) {
            mIsChanged = mIsChanged | setVisibilityAndGetChange(mActionContainer, View.GONE);
            mIsChanged = mIsChanged | setMarginAndGetChange(mMessageView, 0, 0, 0, 0);
        } else if (mFirstActionView.getVisibility() == View.VISIBLE
                && mSecondActionView.getVisibility() == View.VISIBLE) {
            mIsChanged = mIsChanged | setVisibilityAndGetChange(mActionContainer, View.VISIBLE);
            mIsChanged = mIsChanged | setMarginAndGetChange(getFirstActionView(), 0,
                    mMultiActionMargin, 0, 0);
        } else {
            mIsChanged = mIsChanged | setVisibilityAndGetChange(mActionContainer, View.VISIBLE);
            mIsChanged = mIsChanged | setMarginAndGetChange(getFirstActionView(), 0, 0, 0, 0);
        }
        return mIsChanged;
    }

    /**
     * Edits the margins of the existing params object in place and does not call setLayoutParams,
     * so the change takes effect only on the next measure the caller triggers. Views without
     * MarginLayoutParams are left alone and report false.
     */
    private static boolean setMarginAndGetChange(View view, int start, int end, int top, int bottom) {
        boolean isChanged = false;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
            if (marginLayoutParams.getMarginStart() != start) {
                marginLayoutParams.setMarginStart(start);
                isChanged = true;
            }
            if (marginLayoutParams.getMarginEnd() != end) {
                marginLayoutParams.setMarginEnd(end);
                isChanged = true;
            }
            if (marginLayoutParams.topMargin != top) {
                marginLayoutParams.topMargin = top;
                isChanged = true;
            }
            if (marginLayoutParams.bottomMargin != bottom) {
                marginLayoutParams.bottomMargin = bottom;
                isChanged = true;
            }
        }
        return isChanged;
    }

    private static boolean setMaxWidthAndGetChange(TextView textView, int maxWidth) {
        if (textView.getMaxWidth() != maxWidth) {
            textView.setMaxWidth(maxWidth);
            return true;
        }
        return false;
    }

    private void setShadowParams() {
        setCornerRadius(mContext.getResources().getDimensionPixelSize(R.dimen.magic_corner_radius_large));
        setShadowBaseType(1);
        setShadowLevel(2);
    }

    /**
     * At the default font scale, a single-line message in a row gets a fixed one-line height and
     * no vertical padding. Otherwise it wraps its content, padded by the horizontal margin
     * dimension. It returns false only when the fixed-height case is requested while already
     * stacked. In every other case it returns true even if nothing differed, which forces the
     * caller to measure again.
     */
    private boolean setTextFixedHeight(boolean newVertical) {
        if ((mFontScale == 1.0f) && newVertical) {
            if (mIsVertical) {
                return false;
            }
            int height =
                    getResources().getDimensionPixelSize(R.dimen.hnsnackbar_text_one_line_height);
            ViewGroup.LayoutParams param = mMessageView.getLayoutParams();
            param.height = height;
            mMessageView.setLayoutParams(param);
            updateTopBottomPadding(mMessageView, 0, 0);
        } else {
            int paddingVertical =
                    getResources().getDimensionPixelSize(R.dimen.hnsnackbar_content_margin_horizontal);
            ViewGroup.LayoutParams params = mMessageView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mMessageView.setLayoutParams(params);
            updateTopBottomPadding(mMessageView, paddingVertical, paddingVertical);
        }
        mMessageView.setGravity(Gravity.CENTER_VERTICAL);
        return true;
    }

    /**
     * Must run after a measure pass, because it reads the message layout's line count and the
     * container's measured width. The layout stacks only if the message wraps or is cut off and
     * the buttons are too wide. With two buttons "too wide" means more than half the content
     * width; with one button, more than a third. Example with max content 900 and container 350:
     * two buttons stay in a row because 350 is not over 450, but one button stacks because 350 is
     * over 300.
     */
    private void setVertical() {
        mIsVertical = false;
        mActionContainerWidth = mActionContainer.getMeasuredWidth();
        mTextLine = mMessageView.getLayout().getLineCount();
        if (mFirstActionView.getVisibility() == View.VISIBLE || mSecondActionView.getVisibility() == View.VISIBLE) {
            if (mFirstActionView.getVisibility() == View.VISIBLE
                    && mSecondActionView.getVisibility() == View.VISIBLE) {
                if (mTextLine > 1 || isTextTooLong(mMessageView)) {
                    mIsVertical = mActionContainerWidth > mMaxContentWidth / 2;
                }
                if (mIsVertical) {
                    // When stacked, the button row gets a bottom margin so it does not touch the
                    // container edge.
                    mIsChanged
                            = setMarginAndGetChange(mActionContainer, 0, 0, 0, mBasicMargin) | mIsChanged;
                }
                // In a row the message keeps an end gap before the buttons; when stacked the gap
                // is dropped.
                mIsChanged = setMarginAndGetChange(mMessageView, 0,
                        !mIsVertical ? mMultiActionMargin : 0, 0, 0) | mIsChanged;
            } else {
                if (mTextLine > 1 || isTextTooLong(mMessageView)) {
                    mIsVertical = mActionContainerWidth > mMaxContentWidth / 3;
                }
                if (mIsVertical) {
                    mIsChanged
                            = setMarginAndGetChange(mActionContainer, 0, 0, 0, mBasicMargin) | mIsChanged;
                }
                mIsChanged = setMarginAndGetChange(mMessageView, 0,
                        !mIsVertical ? mMultiActionMargin : 0, 0, 0) | mIsChanged;
            }
            // With buttons, the stacked message uses the smaller text-to-button spacing below it.
            // Without buttons mIsVertical stays false, so the layout is always a row.
            mIsChanged = shouldBeRemeasure(mIsChanged, mIsVertical, mVerticalTopPadding,
                    mVerticalTextButtonPadding);
        } else {
            mIsChanged = shouldBeRemeasure(
                    mIsChanged, mIsVertical, mVerticalTopPadding, mVerticalTopPadding);
        }
        // The close icon moves only when stacked and enabled.
        if (mIsVertical && mShowCloseIcon) {
            mIsChanged = adjustmentCloseIconToVertical() || mIsChanged;
        }
    }

    private boolean setVisibilityAndGetChange(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
            return true;
        }
        return false;
    }

    /**
     * A stacked layout passes separate top and bottom paddings. A row uses the first value for
     * both. It returns true if the layout update changed anything, and otherwise passes the
     * earlier flag through.
     */
    private boolean shouldBeRemeasure(boolean changed, boolean isVertical,
                                      int paddingVertical, int verticalPadding) {
        if (isVertical) {
            if (updateViewsWithinLayout(LinearLayout.VERTICAL, paddingVertical, verticalPadding)) {
                return true;
            }
        } else {
            if (updateViewsWithinLayout(LinearLayout.HORIZONTAL, paddingVertical, paddingVertical)) {
                return true;
            }
        }
        return changed;
    }

    private void updateTopBottomPadding(View view, int top, int bottom) {
        if (view.isPaddingRelative()) {
            view.setPaddingRelative(view.getPaddingStart(), top, view.getPaddingEnd(), bottom);
        } else {
            view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), bottom);
        }
    }

    /**
     * When stacked with the close icon enabled, the icon beside the message is shown and the one
     * beside the actions is hidden. The message is limited to two lines in both orientations.
     */
    private boolean updateViewsWithinLayout(final int orientation,
                                            final int paddingVertical, int verticalPadding) {
        boolean changed = false;
        if (orientation == LinearLayout.VERTICAL && mShowCloseIcon) {
            changed |= setVisibilityAndGetChange(mCloseBehindMessage, View.VISIBLE);
            changed |= setVisibilityAndGetChange(mCloseBehindActions, View.GONE);
        }
        if (orientation != mContent.getOrientation()) {
            mContent.setOrientation(orientation);
            changed = true;
        }
        if (mMessageView.getPaddingTop() != paddingVertical
                || mMessageView.getPaddingBottom() != verticalPadding) {
            updateTopBottomPadding(mMessageView, paddingVertical, verticalPadding);
            changed = true;
        }
        if (mMessageView.getMaxLines() != 2) {
            mMessageView.setMaxLines(2);
            changed = true;
        }
        return changed;
    }

    /**
     * A tracker is obtained lazily for each gesture and recycled on up or cancel. A swipe is
     * reported only if the horizontal travel since ACTION_DOWN exceeds the touch slop, the speed
     * exceeds the minimum fling velocity, and the velocity has the same sign as the travel.
     * Example: down at 100, up at 160, slop 20, velocity +800 px/s and minimum 150 gives
     * onSwipe(800). The event is still passed to super, so children receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Math.abs(event.getX() - mInitX) > mTouchSlop) {
                    // Units of 1000 make getXVelocity return pixels per second.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinVelocity && (((event.getX() - mInitX > 0.0f)
                            && velocity > 0.0f)
                            || ((event.getX() - mInitX < 0.0f) && velocity < 0.0f))) {
                        if (mCallback != null) {
                            mCallback.onSwipe(velocity);
                        }
                    }
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // The release callback fires after every up or cancel, whether or not a swipe was
                // reported.
                if (mCallback != null) {
                    mCallback.onReleaseTouch();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mInitX = (int) event.getX();
                if (mCallback != null) {
                    mCallback.onTouch();
                }
                break;
            default:
                // do nothing
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public HwButton getFirstActionView() {
        return mFirstActionView;
    }

    public TextView getMessageView() {
        return mMessageView;
    }

    /**
     * The new configuration is only forwarded to the callback; this view does not re-read its
     * cached dimensions.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (mCallback != null) {
            mCallback.onConfigurationChange(newConfig);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Measures in several passes. Once the content is stacked, only the first pass runs and the
     * method returns, so the layout is never switched back to a row here.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Returning here keeps a stacked layout exactly as it was last arranged.
        if (mContent.getOrientation() == LinearLayout.VERTICAL) {
            return;
        }
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mMaxContentWidth = mWidth - getResources()
                .getDimensionPixelSize(R.dimen.hnsnackbar_content_margin_horizontal) * 2;
        mIsChanged = false;
        mIsChanged = setButtonNumber();
        if (mShowCloseIcon && mActionContainer.getVisibility() == View.GONE) {
            mCloseBehindMessage.setVisibility(View.VISIBLE);
        }
        // This pass brings the message layout and container width up to date with the button setup
        // before setVertical reads them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setVertical();
        if (mIsChanged) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            mIsChanged = false;
        }
        // The line count is read again because the previous remeasure may have rewrapped the text.
        mTextLine = mMessageView.getLayout().getLineCount();
        if (!mIsVertical) {
            mIsChanged = mIsChanged | setTextFixedHeight(mTextLine == 1);
        }
        if (mIsChanged) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int newLine = mMessageView.getLayout().getLineCount();
            // If fixing the height for one line made the text wrap (for example from 1 line to 2),
            // it switches back to wrap-content height with padding and measures again.
            if (newLine > mTextLine && mTextLine == 1) {
                if (setTextFixedHeight(false)) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }

    /**
     * Consumes every touch that reaches the container, which makes this view the target for the
     * rest of the gesture and keeps touches from falling through to views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Colors the inner content rather than this shadow layout, so the rounded shadow stays as it
     * is.
     */
    @Override
    public void setBackgroundColor(int color) {
        mContent.setBackgroundColor(color);
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Row of action buttons. When two buttons are stacked and a label is cut off, it splits the
     * available width between them.
     */
    public static class ActionContainer extends LinearLayout {
        private TextView mFirstChild;
        /**
         * Width used in the last balancing pass; measuring again at the same width skips the work.
         */
        private int mLastComputeWidth = 0;

        private TextView mSecondChild;

        public ActionContainer(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Returns true to skip balancing. Balancing goes ahead only when the parent is not a
         * horizontal LinearLayout, both buttons are visible, the width has changed and is
         * positive, both labels have layouts, and neither button has a max width set yet (zero or
         * less, or MAX_VALUE).
         */
        private boolean whetherRemeasure(boolean isTwoButton) {
            if (getParent() instanceof LinearLayout
                    && ((LinearLayout) getParent()).getOrientation() != LinearLayout.VERTICAL) {
                return true;
            }
            if (!isTwoButton) {
                return true;
            }

            int computeWidth = getMeasuredWidth();
            if (computeWidth == mLastComputeWidth) {
                return true;
            }
            if (mFirstChild.getLayout() == null
                    || mSecondChild.getLayout() == null
                    || computeWidth <= 0) {
                return true;
            }
            if ((mFirstChild.getMaxWidth() <= 0
                    || mFirstChild.getMaxWidth() == Integer.MAX_VALUE)
                    && (mSecondChild.getMaxWidth() <= 0
                    || mSecondChild.getMaxWidth() == Integer.MAX_VALUE)) {
                return false;
            }
            return true;
        }

        /**
         * Takes the first two children as the buttons whose widths are balanced.
         */
        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
            if (getChildAt(0) instanceof TextView) {
                mFirstChild = (TextView) getChildAt(0);
            }
            if (getChildAt(1) instanceof TextView) {
                mSecondChild = (TextView) getChildAt(1);
            }
        }

        /**
         * The first button's width is taken with both buttons showing. The first button is then
         * hidden briefly so the second can be measured on its own, and is shown again before the
         * widths are compared.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            boolean isTwoButton = mFirstChild.getVisibility() == View.VISIBLE
                    && mSecondChild.getVisibility() == View.VISIBLE;
            if (whetherRemeasure(isTwoButton)) {
                return;
            }
            int computeWidth = getMeasuredWidth();

            boolean remeasure = false;

            if (HnSnackBarContentLayout.isTextTooLong(mFirstChild)
                    || HnSnackBarContentLayout.isTextTooLong(mSecondChild)) {

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int widthFirstChild = mFirstChild.getMeasuredWidth();
                mFirstChild.setVisibility(View.GONE);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int widthSecondChild = mSecondChild.getMeasuredWidth();
                mFirstChild.setVisibility(View.VISIBLE);
                int availableWidth = computeWidth
                        - getResources().getDimensionPixelSize(R.dimen.hnsnackbar_multi_action_margin);

                // If either button fits in half the space, the narrower one keeps its width and
                // the other gets the rest; otherwise each is capped at half. Example: width 600
                // and margin 16 give 584 available. Widths 200 and 450 give the second button a
                // max of 384. Widths 400 and 350 cap each at 292.
                if (widthFirstChild < (availableWidth / 2) || widthSecondChild < (availableWidth / 2)) {
                    if (widthFirstChild < widthSecondChild) {
                        remeasure |= setMaxWidthAndGetChange(mSecondChild, availableWidth - widthFirstChild);
                    } else {
                        remeasure |= setMaxWidthAndGetChange(mFirstChild, availableWidth - widthSecondChild);
                    }
                } else {
                    remeasure |= setMaxWidthAndGetChange(mFirstChild, availableWidth / 2);
                    remeasure |= setMaxWidthAndGetChange(mSecondChild, availableWidth / 2);
                }
            }
            // Saved even when nothing was capped, so the next measure at the same width returns
            // early.
            mLastComputeWidth = computeWidth;
            if (remeasure) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Host hooks: close icon click, configuration change, touch down, release after up or cancel,
     * and a swipe with its signed horizontal velocity in pixels per second.
     */
    public interface Callback {
        void onCloseClick();

        void onConfigurationChange(Configuration config);

        void onReleaseTouch();

        void onSwipe(float velocity);

        void onTouch();
    }
}
