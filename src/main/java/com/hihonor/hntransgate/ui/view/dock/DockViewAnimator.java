/*
 * Animates a dock of item views while something is dragged over it: the hovered item grows to 1.5x
 * and its direct neighbours to 1.2x, and on exit or drop every enlarged item shrinks back to 1.0x.
 * The caller fills the parallel lists returned by getViews, getViewTypeList and getHoverStates,
 * indexed by item position, and then calls handleDragEntered and handleDragExited. Each call
 * starts a 500 ms ValueAnimator tagged with a random UUID sign. Each HoverState records which
 * animator owns it, and updateAnimation rescales the sizes, paddings and title of only the owned
 * items on each frame. The summed extra height is published through LiveData to observers
 * registered with addObserver.
 */
package com.hihonor.hntransgate.ui.view.dock;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * DockViewAnimator
 */
public class DockViewAnimator {
    private static final String TAG = "DockViewAnimator";
    private static final float MAX_SCALE = 1.5f;
    private static final float MEDIUM_SCALE = 1.2f;
    private static final float CHANGE_FACTOR = 0.25f;
    /**
     * Tolerance for float comparisons of scales and animator fractions, so a value such as
     * 0.9999999 counts as 1.
     */
    private static final float VALUE_DEVIATION = 0.000001f;

    /**
     * Encodes the kind of animation into mAnimatorPos: enter animators use the bare position, exit
     * ones add DRAG_EXITED and drop ones add DISMISS_AND_RESET, and pos % MULTI_PLIER recovers the
     * position. For example, an exit at order 3 is tagged 2000003, and 2000003 % 1000000 is 3.
     */
    private static final int MULTI_PLIER = 1000000;
    private static final int MAXIMUM_TYPE = 2000000;

    private static final int DISMISS_AND_RESET = MULTI_PLIER;
    private static final int DRAG_EXITED = MAXIMUM_TYPE;

    private static final int DOCK_ANIMATION_DURATION = 500;

    /**
     * Largest expected change of a HoverState scale between two frames; getScale(int) only logs
     * bigger jumps as errors.
     */
    private static final float MAXIMUM_SCALE_GAP = 0.08f;

    private static final int NORMAL_VIEW_TYPE = 1;

    /**
     * View id looked up inside each child for an optional HwImageView that is resized together
     * with the icon frame.
     */
    private static final int IMAGE_VIEW_ID = 1000;

    /**
     * The dimensions below stay -1 until initParamsIfNeed reads them, and mIconHeight doubles as
     * the flag for whether that has happened. They are unscaled pixels that every frame multiplies
     * by the current scale.
     */
    private int mIconWidth = -1;

    private int mTransparentIconWidth = -1;

    private int mIconHeight = -1;

    private int mTransparentIconHeight = -1;

    /**
     * Height of one child that counts toward the dock's total growth: the view height minus the
     * upper, lower and title views, plus one title line.
     */
    private int mChildHeight = -1;

    private int mChildPaddingTop = -1;

    private int mChildPaddingBottom = -1;

    private int mDivideViewHeight = -1;

    private int mIconPadding = -1;

    private int mMarginTop = -1;

    private int mSideViewWidth = -1;

    private int mTransplantSideViewWidth = -1;

    /**
     * Chooses whether left_view or right_view is widened during animation, and which gravity
     * setIsLeft applies.
     */
    private boolean mIsLeft = false;

    /**
     * Sum of (scale - 1) over all items times mChildHeight, i.e. the extra pixels the dock
     * currently needs; starts at 0.
     */
    private MutableLiveData mTotalAddedHeight = new MutableLiveData(0f);

    /**
     * Signs of the animators that are currently running, added on start and removed on end or
     * cancel; they only appear in the debug log.
     */
    private List mAnimatorSigns = new ArrayList();

    /**
     * Child views by position. The list must have at least as many entries as mHoverStates,
     * because updateAnimation indexes it with every state index.
     */
    private List mViews = new ArrayList();

    /**
     * View type per position: NORMAL_VIEW_TYPE uses the regular icon, side and padding sizes, and
     * any other value uses the transparent variants.
     */
    private List mViewTypeList = new ArrayList();

    private List mHoverStates = new ArrayList();

    /**
     * Attached to the X shrink-back animator of the drop bounce, so it fires before the dock
     * shrink that follows the bounce.
     */
    private Animator.AnimatorListener mListener;

    /**
     * 添加总增加高度的观察者
     *
     * @param observer 观察者
     */
    public void addObserver(Observer observer) {
        // observeForever keeps the observer registered until it is removed from the LiveData,
        // independent of any lifecycle.
        mTotalAddedHeight.observeForever(observer);
    }

    /**
     * This getter and the two below return the live lists themselves, so the caller populates them
     * directly.
     */
    public List getHoverStates() {
        return mHoverStates;
    }

    public List getViewTypeList() {
        return mViewTypeList;
    }

    public List getViews() {
        return mViews;
    }

    /**
     * 处理拖入事件
     *
     * @param position 位置
     */
    public void handleDragEntered(final int position) {
        // The hovered view also supplies the reference measurements on the first call, so it must
        // already be laid out.
        View view = (View) mViews.get(position);

        initParamsIfNeed(view);

        // Items whose earlier enter at this position has finished are untagged, so the new
        // animator for this position cannot overwrite their fraction. Items still mid-animation
        // keep their tag until they are reset below.
        for (HoverState state : (List<HoverState>) mHoverStates) {
            if (state.mAnimatorPos % MULTI_PLIER == position && state.mAnimatorValue >= 1) {
                state.mAnimatorPos = -1;
            }
        }

        // Unique per call. The states and the animator share it, so updateAnimation can tell which
        // animator currently owns each item.
        String animatorSign = UUID.randomUUID().toString();

        HoverState state0 = (HoverState) mHoverStates.get(position);
        // Each reset snapshots the item's current scale as its start, so a new hover continues
        // from wherever an earlier animation left the item.
        resetHoverState(state0, position, MAX_SCALE, animatorSign, position);

        // Neighbours are bounds-checked: position 0 has no previous item and the last position has
        // no next one.
        int prevPos = position - 1;
        if (prevPos >= 0) {
            HoverState prevState = (HoverState) mHoverStates.get(prevPos);
            resetHoverState(prevState, position, MEDIUM_SCALE, animatorSign, prevPos);
        }

        int nextPos = position + 1;
        if (nextPos < mHoverStates.size()) {
            HoverState nextState = (HoverState) mHoverStates.get(nextPos);
            resetHoverState(nextState, position, MEDIUM_SCALE, animatorSign, nextPos);
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(DOCK_ANIMATION_DURATION);
        valueAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        valueAnimator.addUpdateListener(animation ->
        {
            // The pos passed here is the bare position, which matches the mAnimatorPos just set on
            // the hovered state and its neighbours.
            updateAnimation(animation, position, animatorSign);
            try {
                // 设置drop的动画起始位置
                if (CommonUtils.sSetDismissPosMethod != null) {
                    int width = view.getWidth();
                    int height = view.getHeight();
                    View iconView = view.findViewById(R.id.frameLayout_service_icon);
                    // A zero size would divide by zero, so the drop position is skipped until the
                    // view has been measured.
                    if (width != 0 && height != 0 && iconView != null) {
                        // Icon centre as a fraction of the view; for example, an icon at x 50 with
                        // width 100 in a 200 px wide view gives 100 / 200 = 0.5.
                        float posX = iconView.getX() + iconView.getWidth() * 0.5f;
                        float posY = iconView.getY() + iconView.getHeight() * 0.5f;
                        CommonUtils.sSetDismissPosMethod.invoke(view, new PointF(posX / width, posY / height));
                    }
                }
            } catch (InvocationTargetException e) {
                Log.e(TAG, "InvocationTargetException");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "IllegalAccessException");
            }
        });
        // On end, the states that still carry this sign are frozen at the scale they reached; a
        // cancel only drops the sign from the list.
        valueAnimator.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mAnimatorSigns.add(animatorSign);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        resetHoverStateWhenAnimationEnd(animatorSign);
                        mAnimatorSigns.remove(animatorSign);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mAnimatorSigns.remove(animatorSign);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

        valueAnimator.start();
    }

    /**
     * 处理拖出事件
     *
     * @param order 传入的位置
     * @param dismiss 是否为放下
     */
    public void handleDragExited(int order, boolean dismiss) {
        // With dismiss, every state is first moved to the bare DISMISS_AND_RESET tag; otherwise
        // only the items whose earlier animation at this order has completed are untagged.
        for (HoverState state : (List<HoverState>) mHoverStates) {
            if (dismiss) {
                state.mAnimatorPos = DISMISS_AND_RESET;
            } else if (state.mAnimatorPos % MULTI_PLIER == order && state.mAnimatorValue >= 1) {
                state.mAnimatorPos = -1;
            }
        }

        String animatorSign = UUID.randomUUID().toString();
        for (int i = 0; i != mHoverStates.size(); i++) {
            HoverState state = (HoverState) mHoverStates.get(i);
            // Only items that are not already at 1.0 get a shrink animation, and the 4-argument
            // reset leaves each state's mCurrentOrder unchanged.
            if (Math.abs(state.getScale() - 1.0f) > VALUE_DEVIATION) {
                resetHoverState(state, dismiss ? DISMISS_AND_RESET + order : DRAG_EXITED + order, 1.0f, animatorSign);
            }
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(DOCK_ANIMATION_DURATION);
        valueAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        valueAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener()
                {
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        // Must equal the tag set above; otherwise updateAnimation finds no owned
                        // state and cancels this animator.
                        int pos = order + (dismiss ? DISMISS_AND_RESET : DRAG_EXITED);
                        updateAnimation(animation, pos, animatorSign);
                    }
                });
        valueAnimator.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mAnimatorSigns.add(animatorSign);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        resetHoverStateWhenAnimationEnd(animatorSign);
                        mAnimatorSigns.remove(animatorSign);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mAnimatorSigns.remove(animatorSign);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

        // A drag that leaves the dock shrinks the items immediately, while a drop first bounces
        // the dropped icon.
        if (!dismiss) {
            valueAnimator.start();
        } else {
            // 播放变大变小的动画
            View iconView = ((View) mViews.get(order)).findViewById(R.id.frameLayout_service_icon);
            ObjectAnimator objectAnimatorXZoomIn = ObjectAnimator.ofFloat(iconView, View.SCALE_X, 1.0f,
                    1.1f);
            objectAnimatorXZoomIn.setDuration(300);
            ObjectAnimator objectAnimatorYZoomIn = ObjectAnimator.ofFloat(iconView, View.SCALE_Y, 1.0f,
                    1.1f);
            objectAnimatorYZoomIn.setDuration(300);
            ObjectAnimator objectAnimatorXZoomOut = ObjectAnimator.ofFloat(iconView, View.SCALE_X, 1.1f,
                    1.0f);
            objectAnimatorXZoomOut.setDuration(300);
            if (mListener != null) {
                objectAnimatorXZoomOut.addListener(mListener);
            }
            ObjectAnimator objectAnimatorYZoomOut = ObjectAnimator.ofFloat(iconView, View.SCALE_Y, 1.1f,
                    1.0f);
            objectAnimatorYZoomOut.setDuration(300);
            AnimatorSet animatorSet = new AnimatorSet();
            // playTogether pairs each Y animator with its X counterpart and playSequentially
            // chains the pairs, so the dock shrink starts after about 600 ms.
            animatorSet.playTogether(objectAnimatorXZoomIn, objectAnimatorYZoomIn);
            animatorSet.playTogether(objectAnimatorXZoomOut, objectAnimatorYZoomOut);
            animatorSet.playSequentially(objectAnimatorXZoomIn, objectAnimatorXZoomOut, valueAnimator);
            animatorSet.start();
        }
    }

    /**
     * Applies one frame of the animator tagged pos and animatorSign. It stores the fraction in the
     * owned states, recomputes each owned child's layout from its interpolated scale, cancels the
     * animator if it owns nothing, and republishes the total added height.
     */
    private void updateAnimation(ValueAnimator animation, int pos, String animatorSign) {
        float value = (float) animation.getAnimatedValue();
        List needStopList = new ArrayList();

        for (int i = 0; i != mHoverStates.size(); i++) {
            HoverState state = (HoverState) mHoverStates.get(i);
            if (state.mAnimatorPos == pos) {
                state.mAnimatorValue = value;
                // The last frame is remembered so that it is still applied below, even though a
                // fraction of 1 fails the hoverStateChanged test.
                if (Math.abs(value - 1) < VALUE_DEVIATION) {
                    needStopList.add(i);
                }
            }
        }

        // fractional pixels lost by int truncation, carried over to the next child
        float iconPaddingLeft = 0f;
        List processedViews = new ArrayList();
        boolean needCancel = true;
        for (int i = 0; i != mHoverStates.size(); i++) {
            HoverState state = (HoverState) mHoverStates.get(i);
            View child = (View) mViews.get(i);

            // The sign is compared by reference, which matches because each caller passes the same
            // String object it stored in the states. A state whose view was already laid out in
            // this frame is skipped, unless this is the final frame.
            boolean hoverStateChanged =
                    Math.abs(state.mAnimatorValue - 1) > VALUE_DEVIATION
                            && state.mAnimatorPos == pos
                            && state.mAnimatorSign == animatorSign
                            && !processedViews.contains(child);
            if (!(hoverStateChanged || needStopList.contains(i))) {
                continue;
            }
            // needCancel stays true only when no state belongs to this animator any more, for
            // example after a newer drag event has re-tagged all of them.
            needCancel = false;

            int currentOrder = state.mCurrentOrder;
            int viewType = NORMAL_VIEW_TYPE;
            // Falls back to the view at i and the normal type when mCurrentOrder is unset (-1) or
            // outside the lists.
            if (currentOrder >= 0
                    && currentOrder < mViewTypeList.size()
                    && state.mCurrentOrder < mViews.size()) {
                viewType = (int) mViewTypeList.get(state.mCurrentOrder);
                child = (View) mViews.get(state.mCurrentOrder);
            }

            float scale = state.getScale(i);
            Log.d(
                    TAG,
                    "dock animation, "
                            + "i: "
                            + i
                            + ", order: "
                            + pos
                            + ", sign: "
                            + animatorSign
                            + ", Enter/Exit: "
                            + (state.mOriginalScale < state.mTargetScale ? "ENTER" : "EXIT")
                            + ", value: "
                            + value
                            + ", originalScale: "
                            + state.mOriginalScale
                            + ", targetScale: "
                            + state.mTargetScale
                            + ", scale: "
                            + scale
                            + ", animators: "
                            + mAnimatorSigns);

            // The sizes below are truncated to int, so the fractions lost this way are summed.
            // Example at scale 1.2 with icon 48, margin 4, top padding 2, bottom padding 2 and
            // divider 1: the fractions 0.6 + 0.8 + 0.4 + 0.4 + 0.2 give 2.4, so 2 px are added to
            // this child's bottom padding and 0.4 is carried to the next child.
            float iconPaddingBottom = 0f;
            if (viewType == NORMAL_VIEW_TYPE) {
                iconPaddingLeft +=
                        mIconHeight * scale - (int) (mIconHeight * scale)
                                + mMarginTop * scale - (int) (mMarginTop * scale)
                                + mChildPaddingTop * scale - (int) (mChildPaddingTop * scale);
                iconPaddingBottom += mChildPaddingBottom * scale - (int) (mChildPaddingBottom * scale);
            } else {
                iconPaddingLeft += mTransparentIconHeight * scale - (int) (mTransparentIconHeight * scale);
                // Transparent items use the bottom padding as their top padding as well, so its
                // fraction counts twice.
                iconPaddingBottom += (mChildPaddingBottom * scale - (int) (mChildPaddingBottom * scale)) * 2;
            }
            iconPaddingBottom +=
                    mDivideViewHeight * scale - (int) (mDivideViewHeight * scale);
            // whole pixels go into this child's bottom padding, the remainder is carried on
            float totalFraction = iconPaddingLeft + iconPaddingBottom;
            float wholePixels = (int) totalFraction;
            iconPaddingLeft = totalFraction - wholePixels;
            processedViews.add(child);

            // 0.icon view
            View iconView = child.findViewById(R.id.frameLayout_service_icon);
            iconView.getLayoutParams().height =
                    (int) ((viewType == NORMAL_VIEW_TYPE ? mIconHeight : mTransparentIconHeight) * scale);
            iconView.getLayoutParams().width =
                    (int) ((viewType == NORMAL_VIEW_TYPE ? mIconWidth : mTransparentIconWidth) * scale);
            HwImageView imageView = (HwImageView) child.findViewById(IMAGE_VIEW_ID);
            if (imageView != null) {
                imageView.getLayoutParams().height =
                        (int) ((viewType == NORMAL_VIEW_TYPE ? mIconHeight : mTransparentIconHeight) * scale);
                imageView.getLayoutParams().width =
                        (int) ((viewType == NORMAL_VIEW_TYPE ? mIconWidth : mTransparentIconWidth) * scale);
            }

            // 1.divide view
            View divideView = child.findViewById(R.id.divide_view);
            divideView.getLayoutParams().height = (int) (mDivideViewHeight * scale);
            if (viewType == NORMAL_VIEW_TYPE) {
                ((RelativeLayout.LayoutParams) divideView.getLayoutParams()).topMargin =
                        (int) (mMarginTop * scale);
            }

            // 2.left/right view width
            if (mIsLeft) {
                child.findViewById(R.id.left_view).getLayoutParams().width =
                        (int) ((viewType == NORMAL_VIEW_TYPE ? mSideViewWidth : mTransplantSideViewWidth) * scale);
            } else {
                child.findViewById(R.id.right_view).getLayoutParams().width =
                        (int) ((viewType == NORMAL_VIEW_TYPE ? mSideViewWidth : mTransplantSideViewWidth) * scale);
            }

            // 3.textview
            HwTextView textView = (HwTextView) child.findViewById(R.id.service_title);
            textView.setScaleX(scale);
            textView.setScaleY(scale);
            // Shifts the title down as it grows; for example, line height 40, one line and scale
            // 1.5 give 40 * 0.5 * 0.25 = 5 px.
            textView.setTranslationY(textView.getLineHeight() * state.mTextViewLines * (scale - 1) * CHANGE_FACTOR);

            // relativeLayout padding
            RelativeLayout parentLayout = (RelativeLayout) child.findViewById(R.id.relative_layout);
            parentLayout.setPadding(0, 0, 0, 0);

            if (viewType == NORMAL_VIEW_TYPE) {
                int newPadding = (int) (mIconPadding * scale);
                iconView.setPadding(newPadding, newPadding, newPadding, newPadding);

                parentLayout.setPadding(
                        0,
                        (int) (mChildPaddingTop * scale),
                        0,
                        (int) (mChildPaddingBottom * scale + wholePixels));
            } else {
                // Transparent items get no inner icon padding.
                iconView.setPadding(0, 0, 0, 0);

                parentLayout.setPadding(
                        0,
                        (int) (mChildPaddingBottom * scale),
                        0,
                        (int) (mChildPaddingBottom * scale + wholePixels));
            }
        }
        if (needCancel) {
            animation.cancel();
        }

        // Summed over every item, not just the owned ones, so concurrent animators combine. For
        // example, scales 1.5, 1.2 and 1.2 with mChildHeight 100 publish 90.
        float addedHeight = 0.0f;
        for (HoverState state : (List<HoverState>) mHoverStates) {
            addedHeight += state.getScale() - 1;
        }
        // LiveData.setValue is only valid on the main thread, so the animators must be started
        // there.
        mTotalAddedHeight.setValue(mChildHeight * addedHeight);
    }

    /**
     * 初始化参数
     *
     * @param view 子视图
     */
    public void initParamsIfNeed(View view) {
        // Runs only once: later calls return immediately, so the measurements come only from the
        // first view passed in.
        if (mIconHeight != -1) {
            return;
        }

        Resources res = view.getResources();
        mIconPadding = (int) res.getDimension(R.dimen.dock_item_icon_padding);
        HwTextView mTitleText = (HwTextView) view.findViewById(R.id.service_title);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout);

        // Icon height and width both read dock_item_frame_width, so the normal icon is square.
        mIconHeight = (int) res.getDimension(R.dimen.dock_item_frame_width);
        mTransparentIconHeight = (int) res.getDimension(R.dimen.transparent_dock_item_icon_height);
        mIconWidth = (int) res.getDimension(R.dimen.dock_item_frame_width);
        mTransparentIconWidth = (int) res.getDimension(R.dimen.transparent_dock_item_icon_width);
        mMarginTop = (int) res.getDimension(R.dimen.dock_item_divide_view_margin_top);

        int serviceTitleHeight = mTitleText.getHeight();
        mChildPaddingTop = (int) res.getDimension(R.dimen.dock_item_ele_padding_top);
        // The bottom padding and the heights below are read from the live view, so they reflect
        // its current size rather than a resource value.
        mChildPaddingBottom = relativeLayout.getPaddingBottom();

        int mTextLineCount = mTitleText.getLineCount();
        View upperView = view.findViewById(R.id.upper_view);
        View lowerView = view.findViewById(R.id.lower_view);
        mChildHeight =
                view.getHeight()
                        - upperView.getHeight()
                        - lowerView.getHeight()
                        - serviceTitleHeight;

        // Adds back one line of title height, and nothing when the title has zero lines. Example:
        // view 200, upper 20, lower 20 and a title of 60 over 3 lines give 200 - 20 - 20 - 60 + 20
        // = 120.
        mChildHeight += (mTextLineCount == 0 ? 0 : serviceTitleHeight / mTextLineCount);

        View divideView = view.findViewById(R.id.divide_view);
        mDivideViewHeight = divideView.getHeight();
        mSideViewWidth = (int) res.getDimension(R.dimen.dock_item_side_width);
        mTransplantSideViewWidth = (int) res.getDimension(R.dimen.transparent_dock_item_side_width);
    }

    /**
     * 重置悬停状态
     *
     * @param animatorPos 动画位置
     * @param targetScale 目标缩放比
     * @param animatorSign 动画签名
     */
    public void resetHoverState(
            HoverState state, int animatorPos, float targetScale, String animatorSign) {
        // Records the current interpolated scale as the new start and restarts the fraction at 0,
        // so the scale stays continuous when an item changes owner.
        state.mAnimatorPos = animatorPos;
        state.mOriginalScale = state.getScale();
        state.mTargetScale = targetScale;
        state.mAnimatorSign = animatorSign;
        state.mAnimatorValue = 0;
    }

    /**
     * 重置悬停状态
     *
     * @param animatorPos 动画位置
     * @param targetScale 目标缩放比
     * @param animatorSign 动画签名
     * @param order 序号
     */
    public void resetHoverState(
            HoverState state, int animatorPos, float targetScale, String animatorSign, int order) {
        // Same as the 4-argument form, but also records whose view and type this state drives.
        state.mAnimatorPos = animatorPos;
        state.mOriginalScale = state.getScale();
        state.mTargetScale = targetScale;
        state.mAnimatorSign = animatorSign;
        state.mAnimatorValue = 0;
        state.mCurrentOrder = order;
    }

    /**
     * 动画结束重置
     *
     * @param animatorSign 动画签名
     */
    private void resetHoverStateWhenAnimationEnd(String animatorSign) {
        // Freezes every state still owned by the finished animator: start and target both become
        // its current scale and pos becomes -1. Frames of other animators then ignore the state,
        // and getScale stays constant.
        for (int i = 0; i != mHoverStates.size(); i++) {
            HoverState state = (HoverState) mHoverStates.get(i);
            if (state.mAnimatorSign.equals(animatorSign)) {
                Log.d(
                        TAG,
                        "resetHoverStateWhenAnimationEnd, i: "
                                + i
                                + ", animatorSign: "
                                + animatorSign);
                resetHoverState(state, -1, state.getScale(), animatorSign);
            }
        }
    }

    /**
     * 设置监听
     *
     * @param listener 丢弃动画结束监听器
     */
    public void setDropAnimatorEndListener(Animator.AnimatorListener listener) {
        mListener = listener;
    }

    /**
     * Set isLeft
     *
     * @param isLeft 位置
     */
    public void setIsLeft(boolean isLeft) {
        // Gravity is applied only to the views present now.
        mIsLeft = isLeft;
        for (View view : (List<View>) mViews) {
            RelativeLayout parentLayout = (RelativeLayout) view.findViewById(R.id.relative_layout);
            if (mIsLeft) {
                parentLayout.setGravity(Gravity.START);
            } else {
                parentLayout.setGravity(Gravity.END);
            }
        }
    }

    /**
     * Per-position animation state: an interpolation from mOriginalScale to mTargetScale driven by
     * mAnimatorValue, plus the tag (mAnimatorPos, mAnimatorSign) of the animator that owns it.
     */
    public static class HoverState {
        public float mOriginalScale = 1.0f;

        public float mTargetScale = 1.0f;

        /**
         * Starts at 1, so a fresh state reports its target scale of 1.0.
         */
        public float mAnimatorValue = 1.0f;

        public int mAnimatorPos = -1;

        public int mCurrentOrder = -1;

        public String mAnimatorSign = "";

        /**
         * Title line count used for the translation offset; defaults to one line.
         */
        public int mTextViewLines = 1;

        /**
         * Scale returned by the previous getScale(int) call; -1 means there is none yet, which
         * disables the jump check.
         */
        private float mLastScale = -1.0f;

        public float getScale() {
            // Linear interpolation with the fraction clamped to [0, 1]; for example, 1.0 to 1.5 at
            // fraction 0.4 gives 1.2.
            float scale =
                    mOriginalScale
                            + (mTargetScale - mOriginalScale) * Math.max(Math.min(mAnimatorValue, 1), 0);
            return scale;
        }

        /**
         * 获取缩放比
         *
         * @param i 序号
         * @return 缩放比
         */
        public float getScale(int i) {
            float scale = getScale();
            // Only logs: the jumped scale is still stored and returned.
            if (mLastScale > 0 && Math.abs(scale - mLastScale) > MAXIMUM_SCALE_GAP) {
                Log.e(
                        TAG,
                        "dock animation error, i: "
                                + i
                                + ", scale: "
                                + scale
                                + ", mLastScale: "
                                + mLastScale);
            }
            mLastScale = scale;
            return scale;
        }
    }
}
