/*
 * Stand-in for the Honor OS framework's WallpaperManagerEx: the blurred wallpaper is the AOSP wallpaper drawn over a
 * dark grey fill at the requested size, without blur.
 */
package com.hihonor.android.app;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class WallpaperManagerEx {
    public static Bitmap getBlurBitmap(WallpaperManager manager, Rect rect) {
        if (rect == null || rect.isEmpty()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        Drawable wallpaper = null;
        try {
            wallpaper = manager.getDrawable();
        } catch (RuntimeException e) {
            // No wallpaper or no right to read it: the fill stays.
        }
        if (wallpaper != null) {
            wallpaper.setBounds(0, 0, rect.width(), rect.height());
            wallpaper.draw(canvas);
        }
        return bitmap;
    }
}
