/*
 * Stand-in for the Honor OS framework's SurfaceControlEx: the screen capture without some window layers. No
 * compositor can be read here, so the capture is a light grey image of the asked size.
 */
package com.hihonor.android.screenrecorder.activities;

import android.graphics.Bitmap;
import android.graphics.Color;

public class SurfaceControlEx {
    public static Bitmap captureLayersExcluded(int width, int height, float scale, int format, int[] excludedLayers) {
        int w = Math.round(width * scale);
        int h = Math.round(height * scale);
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        return bitmap;
    }
}
