package com.dorbebex.hntrackanimation;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * ITrackAnimation 动画效果追随触摸轨迹实时生成，同时也会根据滑动速度实时调整光晕亮度
 *
 * @hide
 */
public interface ITrackAnimation {

    /**
     * 执行动画绘制
     *
     * @param canvas 提供动画绘制的画布
     */
    void draw(Canvas canvas);

    /**
     * 动画触摸事件的回调，动画不消耗触摸事件
     *
     * @param motionEvent 完整的触摸事件
     */
    void onTouchEvent(MotionEvent motionEvent);
}
