/*
 * Image view that stretches its bitmap into the area inside a 20 px padding. It then overlays a
 * thin white rectangle along that padding edge and thick white handle strokes at the four corners
 * and the four edge midpoints, forming a crop frame. setCircleEditCropView shrinks the view when
 * the bitmap would be too tall for the screen, then sets the bitmap and redraws.
 */
package com.hihonor.hntransgate.instruction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

public class CircleEditCropView extends HwImageView {
    /**
     * Stroke width in pixels for the corner and midpoint handles drawn with paint.
     */
    private static final float CIRCLE_EDIT_CROP_VIEW_LINE_WIDTH = 20.0f;

    /**
     * Used both as the view padding and as the rectangle's inset, so the thin rectangle outlines
     * the image area while the handles sit on the view edges 20 px outside it.
     */
    private static final int CIRCLE_EDIT_CROP_VIEW_PADDING = 20;

    private static final float CIRCLE_EDIT_CROP_VIEW_RECT_LINE_WIDTH = 2.5f;

    /**
     * Both this and the next constant are divisors: width / 2 finds a midpoint, and cropLineWidth
     * / 2 is half a midpoint handle. With width 500 and cropLineWidth 40, the top handle spans x
     * 230 to 270, using integer division.
     */
    private static final int CIRCLE_EDIT_CROP_VIEW_CROP_LINE_STARTPOINT_HALF = 2;

    private static final int CIRCLE_EDIT_CROP_VIEW_CROP_LINE_STOP = 2;

    /**
     * Built once in init and shared by every handle stroke; the thin rectangle uses its own paint
     * created on each draw.
     */
    private Paint paint;

    public CircleEditCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(CIRCLE_EDIT_CROP_VIEW_LINE_WIDTH);
        paint.setStyle(Paint.Style.STROKE);
        setPadding(CIRCLE_EDIT_CROP_VIEW_PADDING,
                CIRCLE_EDIT_CROP_VIEW_PADDING,
                CIRCLE_EDIT_CROP_VIEW_PADDING,
                CIRCLE_EDIT_CROP_VIEW_PADDING);
        // FIT_XY fills the padded area and does not keep the bitmap's aspect ratio.
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so every line below lands on top of it.
        super.onDraw(canvas);
        // Length in pixels of each handle arm and of each midpoint handle.
        int cropLineWidth = getResources().getDimensionPixelSize(R.dimen.crop_line_2);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        Paint paintRect = new Paint();
        paintRect.setStrokeWidth(CIRCLE_EDIT_CROP_VIEW_RECT_LINE_WIDTH);
        paintRect.setColor(Color.WHITE);
        // Top, left, right and bottom edges of the thin rectangle, each inset by the padding.
        canvas.drawLine(CIRCLE_EDIT_CROP_VIEW_PADDING,
                CIRCLE_EDIT_CROP_VIEW_PADDING,
                width - CIRCLE_EDIT_CROP_VIEW_PADDING,
                CIRCLE_EDIT_CROP_VIEW_PADDING, paintRect);
        canvas.drawLine(CIRCLE_EDIT_CROP_VIEW_PADDING,
                CIRCLE_EDIT_CROP_VIEW_PADDING,
                CIRCLE_EDIT_CROP_VIEW_PADDING,
                height - CIRCLE_EDIT_CROP_VIEW_PADDING, paintRect);
        canvas.drawLine(width - CIRCLE_EDIT_CROP_VIEW_PADDING,
                CIRCLE_EDIT_CROP_VIEW_PADDING,
                width - CIRCLE_EDIT_CROP_VIEW_PADDING,
                height - CIRCLE_EDIT_CROP_VIEW_PADDING, paintRect);
        canvas.drawLine(CIRCLE_EDIT_CROP_VIEW_PADDING,
                height - CIRCLE_EDIT_CROP_VIEW_PADDING,
                width - CIRCLE_EDIT_CROP_VIEW_PADDING,
                height - CIRCLE_EDIT_CROP_VIEW_PADDING, paintRect);

        // Each corner handle is an L: two arms of cropLineWidth running from the view corner along
        // both edges.
        canvas.drawLine(0, 0, cropLineWidth, 0, paint);
        canvas.drawLine(0, 0, 0, cropLineWidth, paint);

        canvas.drawLine(width / CIRCLE_EDIT_CROP_VIEW_CROP_LINE_STARTPOINT_HALF
                        - cropLineWidth / CIRCLE_EDIT_CROP_VIEW_CROP_LINE_STOP,
                0, width / CIRCLE_EDIT_CROP_VIEW_CROP_LINE_STARTPOINT_HALF
                        + cropLineWidth / CIRCLE_EDIT_CROP_VIEW_CROP_LINE_STOP,
                0, paint);

        canvas.drawLine(width, 0, width - cropLineWidth, 0, paint);
        canvas.drawLine(width, 0, width, cropLineWidth, paint);

        // Left and right midpoint handles run vertically, centred on height / 2.
        canvas.drawLine(0, height / CIRCLE_EDIT_CROP_VIEW_CROP_LINE_STARTPOINT_HALF
                        - cropLineWidth / CIRCLE_EDIT_CROP_VIEW_CROP_LINE_STOP,
                0, height / CIRCLE_EDIT_CROP_VIEW_CROP_LINE_STARTPOINT_HALF
                        + cropLineWidth / CIRCLE_EDIT_CROP_VIEW_CROP_LINE_STOP, paint);
        canvas.drawLine(width, height / CIRCLE_EDIT_CROP_VIEW_CROP_LINE_STARTPOINT_HALF
                        - cropLineWidth / CIRCLE_EDIT_CROP_VIEW_CROP_LINE_STOP,
                width, height / CIRCLE_EDIT_CROP_VIEW_CROP_LINE_STARTPOINT_HALF
                        + cropLineWidth / CIRCLE_EDIT_CROP_VIEW_CROP_LINE_STOP, paint);

        // Bottom-left corner, bottom midpoint and bottom-right corner, mirroring the top row.
        canvas.drawLine(0, height, cropLineWidth, height, paint);
        canvas.drawLine(0, height, 0, height - cropLineWidth, paint);

        canvas.drawLine(width / CIRCLE_EDIT_CROP_VIEW_CROP_LINE_STARTPOINT_HALF
                        - cropLineWidth / CIRCLE_EDIT_CROP_VIEW_CROP_LINE_STOP,
                height, width / CIRCLE_EDIT_CROP_VIEW_CROP_LINE_STARTPOINT_HALF
                        + cropLineWidth / CIRCLE_EDIT_CROP_VIEW_CROP_LINE_STOP, height, paint);
        canvas.drawLine(width, height, width - cropLineWidth, height, paint);
        canvas.drawLine(width, height, width, height - cropLineWidth, paint);
    }

    /**
     * 适配圆圈编辑界面的圆圈裁剪图，如果图片高度超过屏幕高度，则缩放
     *
     * @param bitmap 圆圈裁剪图
     */
    public void setCircleEditCropView(Bitmap bitmap) {
        int circleBitmapMargin = getResources().getDimensionPixelSize(R.dimen.guide_img_circle_margin);
        int bitmapHeight = bitmap.getHeight();
        int emptyHeight = getResources().getDimensionPixelSize(R.dimen.editor_window_view_bottom);
        int topMargin = getResources().getDimensionPixelSize(R.dimen.guide_img_margin_top);
        int screenHeight = CommonUtils.getRealScreenHeight(getContext());
        // Example: a screen of 2400, a bitmap of 2300 × 1000, a margin of 100 and an empty height
        // of 200. Since 2600 > 2400, the new height is 2400 − topMargin (150) − 200 = 2050. The
        // ratio is about 0.891, giving a width of 891, so the aspect ratio is kept.
        if (bitmapHeight + circleBitmapMargin + emptyHeight > screenHeight) {
            int newViewHeight = screenHeight - topMargin - emptyHeight;
            float ratio = (float) newViewHeight / bitmap.getHeight();
            int newViewWidth = (int) (bitmap.getWidth() * ratio);

            // 调整view大小
            final ViewGroup.MarginLayoutParams layoutParams
                    = (ViewGroup.MarginLayoutParams) getLayoutParams();
            layoutParams.topMargin = topMargin;
            layoutParams.width = newViewWidth;
            layoutParams.height = newViewHeight;
            setLayoutParams(layoutParams);
        }

        // When the bitmap fits, the layout params are left as they are. The bitmap is set in both
        // cases, and invalidate redraws the frame over it.
        setImageBitmap(bitmap);
        invalidate();
    }
}
