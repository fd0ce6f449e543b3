package hihonor.android.view.contentprocess.plugin.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hncontentrecognizer.ViewInfo;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

/**
 * Extractor for ImageView class.
 */
public class ImageViewProcessor {
    private static final String TAG = "ImageViewExtractor";

    /**
     * Both arguments are ignored, because the class keeps no state.
     */
    public ImageViewProcessor(View view, ViewInfo viewInfo) {
    }

    /**
     * The image an ImageView shows: a bitmap drawable's own bitmap, any other drawable drawn at
     * its intrinsic size, or the view's size when it has none. Null for other views, for an empty
     * ImageView and for a drawable without size.
     */
    public Bitmap getImage(View view, Context context) {
        if (!(view instanceof ImageView)) {
            Log.w(TAG, "view is not ImageView instance");
            return null;
        }
        Drawable drawable = ((ImageView) view).getDrawable();
        if (drawable == null) {
            Log.w(TAG, "drawable is null");
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : view.getWidth();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : view.getHeight();
        if (width <= 0 || height <= 0) {
            Log.w(TAG, "drawable has no size");
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The drawable is shared with the view, so its bounds are put back after drawing.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }
}
