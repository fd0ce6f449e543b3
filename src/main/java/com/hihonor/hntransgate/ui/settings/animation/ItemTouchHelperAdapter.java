package com.hihonor.hntransgate.ui.settings.animation;

/**
 * Interface to notify an item of move events.
 * desc: 通知ViewHolder 事件的接口
 */
public interface ItemTouchHelperAdapter {
    /**
     * Positions are adapter indices before and after the move.
     */
    void onMove(int fromPosition, int toPosition);
}
