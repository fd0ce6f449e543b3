package com.dorbebex.hntrackanimation;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * IScanAnimation 类定义并实现了拉起一个光晕发散动画的过程
 *
 * @hide
 */
public interface IScanAnimation {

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
     * 设置动画所需的图片和图片的坐标范围
     *
     * @param bitmap 图片 Bitmap
     * @param rect   图片的坐标范围
     */
    void setBitmap(Bitmap bitmap, RectF rect);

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
}
