package com.hihonor.uikit.hwimageview.widget;

import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * Parallax effect of an image view: moves the image inside the view as the view moves on screen.
 */
public abstract class HwParallaxStyle {
    /**
     * Transforms the canvas before the image is drawn.
     *
     * @param imageView the view
     * @param canvas its canvas
     * @param viewLocation the view's position in the window
     * @param deviceDimensions the display width and height
     */
    public abstract void transform(ImageView imageView, Canvas canvas, int[] viewLocation, int[] deviceDimensions);

    public void onAttachedToImageView(ImageView imageView) {
    }

    public void onDetachedFromImageView(ImageView imageView) {
    }
}
