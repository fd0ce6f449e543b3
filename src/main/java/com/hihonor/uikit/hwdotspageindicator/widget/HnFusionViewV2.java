/*
 * Adds a custom drawable dot as an ImageView child on top of the fusion view. It sizes the dot
 * from a radius and places it around a centre point, mirroring the horizontal placement in
 * right-to-left layouts.
 */
package com.hihonor.uikit.hwdotspageindicator.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hihonor.uikit.hwdotspageindicator.R;
import com.dorbebex.vieweffect.hnfusioneffect.HnFusionView;

/**
 * HnFusionViewV2.
 */
public class HnFusionViewV2 extends HnFusionView {
    /**
     * Each createCustomDot call adds a new view and overwrites this reference.
     */
    ImageView mCustomIv;

    public HnFusionViewV2(Context context) {
        super(context);
    }

    public void createCustomDot(float x, float y, float radius, Drawable dotDrawable,
            boolean isNeedFitResourceHeight) {
        mCustomIv = new ImageView(getContext());
        mCustomIv.setImageDrawable(dotDrawable);
        mCustomIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int dotHeight = (int) (2f * radius);
        if (isNeedFitResourceHeight) {
            dotHeight = getResources().getDimensionPixelSize(R.dimen.hwdotspageindicator_custom_icon_height);
        }
        // The width truncates the radius before doubling, so a radius of 5.5 gives a width of 10,
        // while the default height is 11.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) radius * 2, dotHeight);
        addView(mCustomIv, params);
        int laytoutDirection = getResources().getConfiguration().getLayoutDirection();
        // In RTL the horizontal position is mirrored against the view width.
        if (laytoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // With width 100, x 20 and radius 5, the icon is placed at 75.
            float maxWidth = getWidth() - (float) (x + radius);
            mCustomIv.setX(maxWidth);
        } else {
            mCustomIv.setX(x - radius);
        }
        // y is taken as the centre, so the top edge sits one radius above it.
        mCustomIv.setY(y - radius);
    }
}
