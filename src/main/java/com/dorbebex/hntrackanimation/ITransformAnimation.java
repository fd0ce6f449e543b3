package com.dorbebex.hntrackanimation;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * ITransformAnimation 类定义并实现了两图片间共享元素动画的过程
 *
 * @hide
 */
public interface ITransformAnimation {

    /**
     * 添加监听，并 hook 动画执行过程中的回调
     *
     * @param listener 动画监听器
     */
    void addListener(Animator.AnimatorListener listener);

    /**
     * 执行动画绘制
     *
     * @param canvas 提供动画绘制的画布
     */
    void draw(Canvas canvas);

    /**
     * 设置动画前后两个图片的渲染位置与尺寸，用于计算动画 path 路径及应用 Shader
     * 图片路径由 endRect 渲染位置与尺寸决策
     *
     * @param startRect 动画开始前图片的位置，尺寸
     * @param endRect   动画结束后的图片位置，尺寸
     */
    void setBitmapRect(RectF startRect, RectF endRect);

    /**
     * 设置动画持续时间
     *
     * @param duration 持续时间，单位毫秒
     */
    void setDuration(long duration);

    /**
     * 启动动画
     */
    void start();

    /**
     * 设置是否绘制阴影
     *
     * @param shadowEnabled 是否绘制阴影
     */
    void setShadowEnabled(boolean shadowEnabled);
}
