/*
 * Returns a new rectangle scaled about the centre of the given one. For example, a 100×50
 * rectangle at (0,0) with multiplier 2 gives (-50,-25,150,75).
 */
package com.dorbebex.hntrackanimation;

import android.graphics.RectF;

/**
 * Shader的工具类
 *
 * @hide
 */
public abstract class ShaderUtils {

    /**
     * 将一个方形缩放到一定大小
     *
     * @param rect 方形的rect
     * @param multiplier 放大的倍数
     * @return 一个新的方形
     */
    public static RectF scalingRectF(RectF rect, float multiplier) {
        float width = rect.width();
        float height = rect.height();
        float newWidth = width * multiplier;
        float newHeight = height * multiplier;
        float left = rect.left - (newWidth - width) / 2;
        float top = rect.top - (newHeight - height) / 2;

        return new RectF(left, top, left + newWidth, top + newHeight);
    }
}
