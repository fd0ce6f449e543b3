/*
 * Stand-in for the Honor OS framework's WallpaperManagerEx: the system's blurred copy of the wallpaper. No blurred
 * wallpaper is kept here, so the answer is a plain dark grey image of the asked size.
 */
package com.hihonor.android.app;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

public class WallpaperManagerEx {
    public static Bitmap getBlurBitmap(WallpaperManager manager, Rect rect) {
        if (rect == null || rect.isEmpty()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        return bitmap;
    }
}
