package com.hihonor.uikit.hwimageview.widget;

import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * Vertical parallax: the image is drawn enlarged and shifted against the view's position, from a
 * fraction of the view height up when the view is at the top of the screen to the same fraction
 * down at the bottom.
 */
public class HwVerticalOffsetStyle extends HwParallaxStyle {
    private static final float MAX_OFFSET_RATIO = 0.1f;

    @Override
    public void transform(ImageView imageView, Canvas canvas, int[] viewLocation, int[] deviceDimensions) {
        int screenHeight = deviceDimensions[1];
        int height = imageView.getHeight();
        if (screenHeight <= 0 || height <= 0) {
            return;
        }
        float center = viewLocation[1] + height / 2f;
        float position = Math.max(-1f, Math.min(1f, (center - screenHeight / 2f) / (screenHeight / 2f)));
        float maxOffset = height * MAX_OFFSET_RATIO;
        float scale = 1f + 2f * MAX_OFFSET_RATIO;
        canvas.scale(scale, scale, imageView.getWidth() / 2f, height / 2f);
        canvas.translate(0f, position * maxOffset / scale);
    }
}
