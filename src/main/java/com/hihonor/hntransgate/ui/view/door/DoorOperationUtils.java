/*
 * Computes the window corner radius in pixels from three sources in turn: a configured dp size,
 * then the notch corner, then a resource value scaled by orientation.
 */
package com.hihonor.hntransgate.ui.view.door;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.android.util.HwNotchSizeUtil;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.TransGateConstants;

/**
 * View utils class.
 *
 */
public abstract class DoorOperationUtils {

    private static float sLandScale = 0.5f;

    private static float sPortraitScale = 0.6f;

    private static float getRecentScale(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? sLandScale : sPortraitScale;
    }

    /**
     * Get current window corner radius .
     *
     * @param resources resources
     * @return current window corner radius/px
     */
    public static float getWindowCornerRadius(Resources resources) {
        if (resources == null) {
            Log.d("DoorOperationUtils", "getWindowCornerRadius resources is null");
            return 0f;
        }
        // -1 marks "not found", so the fallbacks below run when no configured size exists.
        float radius = -1;
        // ro.config.fillet_radius_size
        String size = TransGateConstants.FILLET_RADIUS_SIZE;
        if (!TextUtils.isEmpty(size)) {
            // dp
            float dpValue = CommonUtils.string2Float(size);
            radius = dpValue;
            // If the conversion throws, radius keeps the unconverted dp number.
            try {
                radius = CommonUtils.pxFromDp(dpValue, resources.getDisplayMetrics());
            } catch (NumberFormatException e) {
                Log.d("DoorOperationUtils", " get ro.config.fillet_radius_size config error");
            }
        }
        // px
        if (Float.compare(radius, 0f) <= 0) {
            radius = HwNotchSizeUtil.getNotchCorner();
            if (Float.compare(radius, 0f) <= 0) {
                // default dp corner
                int orientation = resources.getConfiguration().orientation;
                float recentScale = getRecentScale(orientation);
                // Dividing by the scale enlarges the resource value: 24px becomes 40px in portrait
                // (0.6) and 48px in landscape (0.5).
                radius = resources.getDimension(R.dimen.magic_corner_radius_large)
                        / recentScale;
            }
        }
        return radius;
    }
}
