package com.hihonor.uikit.phone.hnbubble.widget;

import android.content.Context;

/**
 * 气泡PopupWindow
 */
public class HnBubblePop extends com.hihonor.uikit.hnbubble.widget.HnBubblePop {

    /**
     * HnBubblePop的构造函数
     *
     * @param context context组件的运行环境
     * @param bubbleStyle 气泡形状类型
     */
    public HnBubblePop(Context context, int bubbleStyle) {
        // Both arguments go straight to the base popup, and this subclass adds no behavior of its
        // own.
        super(context, bubbleStyle);
    }
}
