/*
 * Item animator for dragged cards. It uses a fixed decelerating interpolator and a change duration
 * that the caller sets from the drag distance. Change callbacks look for a previous-elevation tag
 * on the item view; when one is present, registered listeners are told the card move started or
 * ended. At the end the saved elevation is put back and the tag is cleared.
 */
package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.widget.HwDefaultItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 拖拽卡片标准ItemAnimator
 *
 */
public class HnCardItemAnimator extends HwDefaultItemAnimator {
    /**
     * 默认的动画时长
     */
    private static final int BASE_MOVE_DURATION = 105;
    /**
     * 每多移动一项增加的时长
     */
    private static final int MOVE_DURATION_STEP = 22;
    private static final String TAG = "HnCardItemAnimator";
    /**
     * Returned by getChangeDuration; stays at the base value until setChangeDuration is called.
     */
    private int mChangeDuration = BASE_MOVE_DURATION;
    /**
     * Loaded once and shared by change and move animations.
     */
    private Interpolator mExtremeDecelerationInterpolator;
    /**
     * 拖拽移动开始与结束事件的监听列表
     */
    private List<HnCardItemMoveListener> mCardItemMoveListenerList;
    private Context mContext;

    public HnCardItemAnimator(Context con) {
        mContext = con;
        mExtremeDecelerationInterpolator =
                AnimationUtils.loadInterpolator(con, R.anim.hwrecyclerview_cubic_bezier_interpolator_type_0_100);
        mCardItemMoveListenerList = new ArrayList<>();
    }

    /**
     * Null entries in the list are skipped rather than called.
     */
    private void dispatchCardItemEnd(RecyclerView.ViewHolder holder) {
        for (HnCardItemMoveListener listener : mCardItemMoveListenerList) {
            if (listener != null) {
                listener.onCardMoveEnd(holder);
            }
        }
    }

    private void dispatchCardItemStart(RecyclerView.ViewHolder holder) {
        for (HnCardItemMoveListener listener : mCardItemMoveListenerList) {
            if (listener != null) {
                listener.onCardMoveStart(holder);
            }
        }
    }

    /**
     * 设置拖拽移动的监听
     *
     * @param listener 监听
     */
    public void addCardItemMoveListener(HnCardItemMoveListener listener) {
        // No duplicate check, so a listener added twice is called twice per event.
        mCardItemMoveListenerList.add(listener);
    }

    @Override
    protected Interpolator getChangeAnimatorInterpolator() {
        return mExtremeDecelerationInterpolator;
    }

    @Override
    public long getChangeDuration() {
        return mChangeDuration;
    }

    @Override
    protected Interpolator getMoveAnimatorInterpolator() {
        return mExtremeDecelerationInterpolator;
    }

    @Override
    protected boolean isNeedAlphaTransitionWhenChange() {
        // Change animations move the card without fading it.
        return false;
    }

    @Override
    public void onChangeFinished(RecyclerView.ViewHolder item, boolean oldItem) {
        // Null item or view ends the call quietly, with no listener notified.
        if (item == null || item.itemView == null) {
            return;
        }
        // The tag is a Float only while a card has a saved elevation; other change animations
        // finish without notifying listeners.
        Object obj = item.itemView.getTag(R.id.card_effect_item_previous_elevation);
        if (obj instanceof Float) {
            // Listeners are called before the elevation is restored, so they still see the raised
            // card.
            dispatchCardItemEnd(item);
            // Clearing the tag afterwards means a second finish for the same view does not notify
            // again.
            item.itemView.setElevation((Float) obj);
            item.itemView.setTag(R.id.card_effect_item_previous_elevation, null);
        }
    }

    @Override
    public void onChangeStarting(RecyclerView.ViewHolder itemHolder, boolean oldItem) {
        // Unlike onChangeFinished, there is no null check on the holder or its view here.
        Object obj = itemHolder.itemView.getTag(R.id.card_effect_item_previous_elevation);
        if (obj instanceof Float) {
            dispatchCardItemStart(itemHolder);
        }
    }

    /**
     * 基于index的ItemAnimator的base属性调整
     *
     * @param fromIndex 移动起始的index
     * @param toIndex 移动到的index
     */
    public void setChangeDuration(int fromIndex, int toIndex) {
        // Grows with distance: moving from index 2 to 5 gives 105 + (3 - 1) * 22 = 149 ms, and one
        // step gives 105 ms. Equal indices give 105 - 22 = 83 ms.
        mChangeDuration = BASE_MOVE_DURATION + (Math.abs(toIndex - fromIndex) - 1) * MOVE_DURATION_STEP;
    }

    /**
     * 设置拖拽移动的ItemAnimator主动监听移动动画的回调
     */
    public interface HnCardItemMoveListener {
        /**
         * 拖拽移动结束的回调
         *
         * @param holder 移动对象的ViewHolder
         */
        void onCardMoveEnd(RecyclerView.ViewHolder holder);

        /**
         * 拖拽移动开始的回调
         *
         * @param holder 移动对象的ViewHolder
         */
        void onCardMoveStart(RecyclerView.ViewHolder holder);
    }
}
