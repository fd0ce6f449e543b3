/*
 * Shows a flat-colour silhouette of a screenshot. setDrawable scales the given bitmap to the
 * view's current size, draws it through the supplied matrix onto a view-sized bitmap, and
 * recolours every painted pixel with mColor using SRC_IN. onDraw then paints that prepared bitmap
 * at the origin. setDrawable has to be called after layout, since with a zero view size it stores
 * the matrix but builds nothing.
 */
package com.hihonor.hntransgate;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.utils.Log;

/**
 * 截图View。
 *
 **/
public class MaskView extends View {
    private static final String TAG = "MaskView";
    private Bitmap mBitmap;

    private Matrix mMatrix;

    /**
     * Mask colour taken from index 0 of the MaskView styleable, falling back to the
     * magic_mask_thin_translucent colour resource.
     */
    private int mColor;

    /**
     * 构造器。
     *
     * @param context 上下文。
     * @param attrs   属性。
     */
    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaskView);
        mColor = typedArray.getColor(0,
                ContextCompat.getColor(context, R.color.magic_mask_thin_translucent));
        typedArray.recycle();
    }

    /**
     * SRC_IN keeps the fill colour only where the drawn source has alpha, weighted by that alpha.
     * Transparent areas of the screenshot therefore stay transparent and opaque ones take mColor.
     * Returns null before layout.
     */
    private Bitmap toPorterDuffXfermodeMaskBitmap(Bitmap sourceViewBitmap) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            Log.w(TAG, "toPorterDuffXfermodeMaskBitmap getWidth or getHeight is error");
            return null;
        }

        Bitmap destinationViewBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(destinationViewBitmap);
        Paint paint = new Paint();

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(sourceViewBitmap, mMatrix, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setColor(mColor);
        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);

        return destinationViewBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setDrawable has stored both a matrix and a mask, nor after the
        // mask bitmap has been recycled.
        if (mBitmap != null && !mBitmap.isRecycled() && mMatrix != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    /**
     * 设置截图.
     *
     * @param sourceViewDrawable 截图.
     * @param matrix             映射矩阵.
     */
    public void setDrawable(Drawable sourceViewDrawable, Matrix matrix) {
        if (!(sourceViewDrawable instanceof BitmapDrawable)) {
            Log.e(TAG, "setDrawable drawable is not BitmapDrawable");
            return;
        }
        mMatrix = matrix;
        Bitmap sourceViewBitmap = ((BitmapDrawable) sourceViewDrawable).getBitmap();
        // 获取原图片宽高
        int bitmapWidth = sourceViewBitmap.getWidth();
        int bitmapHeight = sourceViewBitmap.getHeight();

        // 获取目标宽高
        int newWidth = getWidth();
        int newHeight = getHeight();

        if (bitmapWidth > 0 && bitmapHeight > 0 && newWidth > 0 && newHeight > 0) {
            // 计算缩放比例
            float scaleWidth = ((float) newWidth) / bitmapWidth;
            float scaleHeight = ((float) newHeight) / bitmapHeight;

            // 取得想要缩放的matrix参数
            Matrix newMatrix = new Matrix();
            newMatrix.postScale(scaleWidth, scaleHeight);

            sourceViewBitmap =
                    Bitmap.createBitmap(sourceViewBitmap, 0, 0, bitmapWidth, bitmapHeight, newMatrix, true);

            mBitmap = toPorterDuffXfermodeMaskBitmap(sourceViewBitmap);
            invalidate();
        }
    }
}
