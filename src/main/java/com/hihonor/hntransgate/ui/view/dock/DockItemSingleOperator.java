/*
 * Builds a dock guide panel from an inflated layout holding three service items, each given an
 * icon and a label, and hands out its root view plus animator lists that slide it in from, or out
 * past, the right screen edge. The constructor inflates the layout and wires everything in
 * initView. After 800 ms an extra image view playing a pop animated vector drawable is added to
 * the first item, and it replays while attached. Taps on any item go to one registered listener,
 * and touches also scale the item down and back.
 */
package com.hihonor.hntransgate.ui.view.dock;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.hihonor.dynamicanimation.interpolator.SpringInterpolator;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.view.RoundImageView;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * DockItemSingleOperator
 *
 */
public class DockItemSingleOperator {
    /**
     * Used for inflation, for resource lookups and for the screen-width values in the animator
     * lists.
     */
    private Context mContext;

    /**
     * Root of the inflated guide layout, and the target of every move-in and move-out animator.
     */
    private View singleItemView;

    /**
     * Shared by all three items; set it through setSingleItemViewListener before the first click,
     * because the click lambda calls it directly.
     */
    private SingleItemViewListener mItemViewListener;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so construct this on
     * a thread that has one, normally the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Square view, sized to dock_item_icon_width on both sides, that hosts the pop animation
     * inside the first item.
     */
    private HwImageView animationView;

    /**
     * addAnimator
     *
     * @param animatorSet animatorSet
     * @param view        view
     * @param property    view property
     * @param from        start property
     * @param to          end property
     */
    private void addAnimator(List animatorSet, View view, String property, float from, float to) {
        // Each animator gets the same 300 ms duration; callers receive a raw List of
        // ObjectAnimator instances and start them themselves.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, property, from, to);
        objectAnimator.setDuration(300L);
        animatorSet.add(objectAnimator);
    }

    /**
     * DockItemSingleOperator
     *
     * @param context context
     */
    public DockItemSingleOperator(Context context) {
        mContext = context;
        // Inflating with a null parent drops the root's XML layout params, which is why initView
        // ends by assigning ConstraintLayout params.
        singleItemView = LayoutInflater.from(context)
            .inflate(R.layout.dock_guide_item_layout, null);
        initView();
    }

    private void initView() {
        // 初始化文本跟icon
        View wxItem = singleItemView.findViewById(R.id.door_item_wx);
        View shopItem = singleItemView.findViewById(R.id.door_item_shop);
        View photoItem = singleItemView.findViewById(R.id.door_item_picture);
        // Each item must contain service_title and service_icon children of these view types, or
        // the casts throw ClassCastException.
        TextView textWxView = (HwTextView) wxItem.findViewById(R.id.service_title);
        RoundImageView wxImg = (RoundImageView) wxItem.findViewById(R.id.service_icon);
        wxImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_guide_dock_wx));
        textWxView.setText(mContext.getString(R.string.wx_label));

        animationView = new HwImageView(mContext);
        RelativeLayout.LayoutParams animationViewParams = new RelativeLayout.LayoutParams(
            mContext.getResources()
                .getDimensionPixelSize(R.dimen.dock_item_icon_width),
            mContext.getResources()
                .getDimensionPixelSize(R.dimen.dock_item_icon_width));
        animationView.setLayoutParams(animationViewParams);
        animationView.setImageResource(R.drawable.pop_animation);
        ViewGroup parentImg = ((ViewGroup) wxImg.getParent());
        // The icon's parent must sit in a RelativeLayout for this cast. These same params get
        // CENTER_IN_PARENT and are later reused when adding animationView, so the pop view is
        // centered as well.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parentImg
            .getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The cast requires pop_animation to inflate as an AnimatedVectorDrawable.
        final AnimatedVectorDrawable popAnimation = (AnimatedVectorDrawable) animationView.getDrawable();

        // 动画结束后延迟重新播放
        popAnimation.registerAnimationCallback(new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);
                // Every end schedules a restart 500 ms later, so the pop animation repeats with a
                // half-second pause while the view stays attached to a window.
                mHandler.postDelayed(() -> {
                    // The attach check stops the replay loop once the view leaves the window; it
                    // restarts only through the attach listener.
                    if (animationView.isAttachedToWindow()) {
                        popAnimation.start();
                    }
                }, 500);
            }
        });
        animationView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // Posting defers the start until attach completes. At 800 ms, addView attaches the
                // view and posts this runnable, then start() runs at once, so when the post runs
                // isRunning is true and it is skipped.
                mHandler.post(() -> {
                    if (!popAnimation.isRunning()) {
                        popAnimation.start();
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
        // After 800 ms the pop view joins the first item and starts; wxItem must be a
        // RelativeLayout for this cast.
        mHandler.postDelayed(() -> {
            ((RelativeLayout) wxItem).addView(animationView, layoutParams);
            popAnimation.start();
        }, 800);

        TextView tbText = (HwTextView) shopItem.findViewById(R.id.service_title);
        RoundImageView imageView = (RoundImageView) shopItem.findViewById(R.id.service_icon);
        imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_guide_dock_tabao));
        tbText.setText(mContext.getString(R.string.shop_lebel));

        TextView photoText = (HwTextView) photoItem.findViewById(R.id.service_title);
        RoundImageView phtoImageView = (RoundImageView) photoItem.findViewById(R.id.service_icon);
        phtoImageView
            .setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_guide_dock_picture));
        photoText.setText(mContext.getString(R.string.save_to_photos));

        // 设置点击事件
        View.OnClickListener clickListener = view -> {
            // One listener serves all three items; the passed view, whose id is door_item_wx,
            // door_item_shop or door_item_picture, tells them apart.
            mItemViewListener.onSingleItemViewClick(view);
        };

        photoItem.setOnClickListener(clickListener);
        wxItem.setOnClickListener(clickListener);
        shopItem.setOnClickListener(clickListener);

        // 点击缩放
        photoItem.setOnTouchListener(onTouchListener);
        wxItem.setOnTouchListener(onTouchListener);
        shopItem.setOnTouchListener(onTouchListener);

        // 设置真个控件的位置尺寸
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the parent's end edge and centered vertically by the paired top and bottom
        // constraints.
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

        singleItemView.setLayoutParams(params);
    }

    /**
     * 获取动画view
     *
     * @return HwImageView
     */
    public HwImageView getAnimationView() {
        // Non-null once the constructor returns; the view is attached to the first item only after
        // the 800 ms delay.
        return animationView;
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        // One set shared by all three items' touches, replaced on each ACTION_DOWN.
        private AnimatorSet listAnimaSet;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                listAnimaSet = new AnimatorSet();
                //按下
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.9f);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.9f);
                listAnimaSet.playTogether(animatorX, animatorY);
                listAnimaSet.setInterpolator(new SpringInterpolator(410, 38, 0.1f, 1.0f, 0.001f));
                listAnimaSet.start();
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                //弹起
                if (listAnimaSet != null) {
                    // Cancelling leaves the view at whatever scale the press reached, and the
                    // following animation then eases it back to 1 over 250 ms.
                    listAnimaSet.cancel();
                }
                view.animate().scaleX(1f).scaleY(1f).setDuration(250).start();
            }
            // Returning false leaves the event unconsumed, so the click listener still fires.
            return false;
        }
    };

    public View getSingleItemView() {
        return singleItemView;
    }

    /**
     * prepareDockMoveInAnimator
     *
     * @return animator list
     */
    public List prepareDockMoveInAnimator() {
        // X runs from the screen width, just past the right edge, to the width minus the item
        // distance minus the extra exclude width. With width 1080, distance 200 and extra 0 it
        // goes from 1080 to 880, while fading in and shrinking from 1.1 to 1.0.
        List list = new ArrayList();
        addAnimator(list, singleItemView, "X",
            CommonUtils.getScreenWidth(mContext),
            CommonUtils.getScreenWidth(mContext)
                - mContext.getResources()
                .getDimensionPixelSize(R.dimen.circle_single_item_view_distance)
                - CommonUtils.getExtralExcludeWidth(mContext));
        addAnimator(list, singleItemView, "alpha", 0f, 1.0f);
        addAnimator(list, singleItemView, "scaleX", 1.1f, 1.0f);
        addAnimator(list, singleItemView, "scaleY", 1.1f, 1.0f);

        return list;
    }

    /**
     * prepareDockMoveOutAnimator
     *
     * @return animator list
     */
    public List prepareDockMoveOutAnimator() {
        List list = new ArrayList();
        // Reverse of the move-in: from the resting X back to the screen width, fading out and
        // growing to 1.1.
        addAnimator(list, singleItemView, "X",
            CommonUtils.getScreenWidth(mContext)
                - mContext.getResources()
                .getDimensionPixelSize(R.dimen.circle_single_item_view_distance)
                - CommonUtils.getExtralExcludeWidth(mContext),
            CommonUtils.getScreenWidth(mContext));
        addAnimator(list, singleItemView, "alpha", 1.0f, 0.0f);
        addAnimator(list, singleItemView, "scaleX", 1.0f, 1.1f);
        addAnimator(list, singleItemView, "scaleY", 1.0f, 1.1f);

        return list;
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setSingleItemViewListener(SingleItemViewListener viewListener) {
        mItemViewListener = viewListener;
    }

    /**
     * SingleItemViewListener
     */
    public interface SingleItemViewListener {
        /**
         * Receives the tapped item view itself, not the whole panel.
         */
        public void onSingleItemViewClick(View view);
    }
}
