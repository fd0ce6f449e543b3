/*
 * Frames a crop rectangle with a dashed white border, fits the layout's first child inside that
 * rectangle, and shrinks the whole layout toward its left edge for open and shut transitions.
 * setCropRect stores the rectangle widened by half the stroke width and starts preparing a cropped
 * guide image. onLayout then sets the first child's margins to match the rectangle and, when that
 * child is an HwImageView, loads the image into it once. dispatchDraw paints the frame over the
 * children with an opacity taken from mPaintAlphaProgress, which only the open and shut animators
 * change. onMeasure must see a nonzero width before those animators do anything, because it
 * derives their target scale from that width and the dock bar margin.
 */
package com.hihonor.hntransgate.instruction;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.MultiTaskUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

public class GuideCircleShadowView extends RelativeLayout {
    private static final String TAG = "GuideCircleShadowView";

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private int widthSize;

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private int heightSize;

    private FastOutSlowInInterpolator mSlowInInterpolator;

    private ValueAnimator mCloseTanslateAnimator;

    /**
     * Horizontal shift in px reached at full animation progress.
     */
    private float mTranslateMargin;

    private float mScaleX;

    private float mScaleY;

    /**
     * Subtracted from the measured width to get the shrunk scale stored in scaredValue.
     */
    private float mDockBarMargin;

    private ValueAnimator mOpenTanslateAnimator;

    private float mHeight;

    private float mWidth;

    /**
     * Progress from 0 to 1 of the latest open or shut update; it sets the frame's alpha and
     * enables the glow above 0.5. It starts at 0, so the frame stays transparent until an animator
     * has run.
     */
    private float mPaintAlphaProgress;

    private Rect mOuterRect;

    /**
     * Set once the first child has been given the crop image; nothing in this class clears it, so
     * later setCropRect calls move the child but do not reload the image.
     */
    private boolean mCropViewFlag;

    /**
     * Filled by the task from setGuideCropViewBitmap; it may still be null when onLayout runs, in
     * which case onLayout loads the image itself.
     */
    private Bitmap mCropViewBitmap;

    /**
     * Scale reached at full progress, (width − mDockBarMargin) / width; it stays 0 until onMeasure
     * sees a nonzero width, and while it is 0 both prepare methods return a bare animator.
     */
    private float scaredValue = 0.0F;

    public GuideCircleShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideCircleShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mOuterRect = new Rect();
        mSlowInInterpolator = new FastOutSlowInInterpolator();
        initParams();
    }

    /**
     * 添加边框虚线
     */
    private void drawCropRects(Canvas canvas) {
        float outLeft;
        float outTop;
        float outRight;
        float outBottom;
        float corner;
        int crossLength;
        int dottedLineTB;
        int dottedLineLR;
        Paint paint = new Paint();
        Path path;
        if (this.mOuterRect == null) {
            return;
        }
        // outRight and outBottom hold the rectangle's width and height, not edge coordinates; the
        // dash spacing is computed from them.
        outRight = mOuterRect.right - mOuterRect.left;
        outBottom = mOuterRect.bottom - mOuterRect.top;
        corner = (float) (getResources().getDimensionPixelSize(R.dimen.magic_corner_radius_large)
                + getResources().getDimensionPixelSize(R.dimen.crop_line_border) / 2); // 虚线边框宽度和阴影效果增加虚线的半径
        crossLength = getResources().getDimensionPixelSize(R.dimen.crop_line);
        // Each straight edge of length L = side − 2·corner gets three dashes of crossLength and
        // two equal gaps, gap = (L − 3·crossLength)/2. Example: width 300, corner 20 and
        // crossLength 40 give L 260 and gap 70, so dashes cover 0–40, 110–150 and 220–260: one at
        // each end and one centred.
        dottedLineTB = (int) ((outRight - corner * 2 - crossLength * 3) / 2);
        dottedLineLR = (int) ((outBottom - corner * 2 - crossLength * 3) / 2);
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.crop_line_border));
        paint.setColor(getResources().getColor(R.color.magic_white));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        // The glow appears only in the upper half of the progress, and alpha scales linearly with
        // it; for example, progress 0.4 gives alpha 102.
        if (mPaintAlphaProgress > 0.5f) {
            paint.setShadowLayer(10.0f, 0.0F, 0.0F, getResources().getColor(R.color.first_shadow_color));
        }
        paint.setAlpha((int) (255.0f * mPaintAlphaProgress));
        path = new Path();
        // The frame is built clockwise from the top edge; each straight edge runs between the
        // corners, and each corner is a separate quarter-circle path of radius corner.
        path.moveTo(mOuterRect.left + corner, mOuterRect.top);
        path.lineTo(mOuterRect.right - corner, mOuterRect.top);
        android.graphics.PathEffect horizontalEffect = new android.graphics.DashPathEffect(
                new float[]{crossLength, dottedLineTB}, 0);
        paint.setPathEffect(horizontalEffect);
        canvas.drawPath(path, paint);
        // 右上边角
        path = new Path();
        // arcTo with forceMoveTo true starts a new contour at the arc's start, so no line joins it
        // to earlier points; 270° plus a 90° sweep is the top-right corner in y-down screen
        // coordinates.
        path.arcTo(new RectF(this.mOuterRect.right - corner * 2, this.mOuterRect.top, this.mOuterRect.right,
                this.mOuterRect.top + corner * 2), (float) 270, (float) 90, true);
        canvas.drawPath(path, paint);
        path = new Path();
        path.moveTo(this.mOuterRect.right, this.mOuterRect.top + (float) corner);
        path.lineTo(this.mOuterRect.right, this.mOuterRect.bottom - (float) corner);
        android.graphics.PathEffect verticalEffect = new android.graphics.DashPathEffect(
                new float[]{crossLength, dottedLineLR}, 0);
        paint.setPathEffect(verticalEffect);
        canvas.drawPath(path, paint);
        path = new Path();
        path.arcTo(new RectF(this.mOuterRect.right - corner * 2, this.mOuterRect.bottom - corner * 2,
                this.mOuterRect.right, this.mOuterRect.bottom), 0, 90, true);
        canvas.drawPath(path, paint);
        path = new Path();
        path.moveTo(this.mOuterRect.left + (float) corner, this.mOuterRect.bottom);
        path.lineTo(this.mOuterRect.right - (float) corner, this.mOuterRect.bottom);
        paint.setPathEffect(horizontalEffect);
        canvas.drawPath(path, paint);
        path = new Path();
        path.arcTo(new RectF(this.mOuterRect.left, this.mOuterRect.bottom - corner * 2, this.mOuterRect.left + corner * 2,
                this.mOuterRect.bottom), 90, 90, true);
        canvas.drawPath(path, paint);
        path = new Path();
        path.moveTo(this.mOuterRect.left, this.mOuterRect.top + (float) corner);
        path.lineTo(this.mOuterRect.left, this.mOuterRect.bottom - (float) corner);
        paint.setPathEffect(verticalEffect);
        canvas.drawPath(path, paint);
        path = new Path();
        path.arcTo(new RectF(this.mOuterRect.left, this.mOuterRect.top, this.mOuterRect.left + corner * 2,
                this.mOuterRect.top + corner * 2), 180, 90, true);
        canvas.drawPath(path, paint);
    }

    /**
     * @return cropped bitmap
     */
    private Bitmap getCroppedBitmap() {
        // Decodes the guide drawable on every call and keeps the region that starts at 25% of its
        // width and 18% of its height, sized 65% × 78%. For a 1000×1000 image that is x 250, y
        // 180, 650×780, ending at 900 and 960, inside the source.
        Bitmap rawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_image_circle_bg);
        return Bitmap.createBitmap(rawBitmap, (int) (rawBitmap.getWidth() * 0.25f), (int) (rawBitmap.getHeight() * 0.18f),
                (int) (rawBitmap.getWidth() * 0.65f), (int) (rawBitmap.getHeight() * 0.78f), null, true);
    }

    /**
     * 初始化多个配置参数
     */
    private void initParams() {
        // getDimension returns pixel values as floats, already scaled for the device's density.
        mTranslateMargin = getResources().getDimension(R.dimen.translate_distance);
        mScaleX = getResources().getDimension(R.dimen.default_scale_x);
        mScaleY = getResources().getDimension(R.dimen.default_scale_y);
        mDockBarMargin = getResources().getDimension(R.dimen.circle_shadow_view_distance);
    }

    private void setGuideCropViewBitmap() {
        // Hands the crop to MultiTaskUtils.executeTask; the result is only stored in the field,
        // where onLayout reads it.
        MultiTaskUtils.executeTask(() -> mCropViewBitmap = getCroppedBitmap());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The frame is drawn after super so it sits above the children.
        super.dispatchDraw(canvas);
        drawCropRects(canvas);
    }

    /**
     * @return getEditCropBitmap
     */
    public Bitmap getEditCropBitmap() {
        // Decodes a fresh crop and, when a rectangle is set, scales it to that rectangle's size,
        // including the half-border added by setCropRect; with no rectangle the unscaled crop is
        // returned.
        Bitmap raw = getCroppedBitmap();
        if (mOuterRect == null) {
            return raw;
        }
        return Bitmap.createScaledBitmap(raw, mOuterRect.right - mOuterRect.left, mOuterRect.bottom - mOuterRect.top,
                true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only the first child is positioned; with no child or no rectangle, the normal
        // RelativeLayout result stands.
        View v = getChildAt(0);
        if (v == null || mOuterRect == null) {
            return;
        }
        // The cast requires the child to use RelativeLayout.LayoutParams. The right and bottom
        // margins are taken from the screen width and the guide_img_circle_height dimension, so
        // the child fills mOuterRect when this layout spans that width and height.
        ViewGroup.MarginLayoutParams mlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        mlp.setMargins(mOuterRect.left, mOuterRect.top,
                CommonUtils.getScreenWidth(getContext()) - mOuterRect.right,
                getResources().getDimensionPixelSize(R.dimen.guide_img_circle_height) - mOuterRect.bottom);
        v.setLayoutParams(mlp);
        if ((v instanceof HwImageView) && !mCropViewFlag) {
            mCropViewFlag = true;
            if (mCropViewBitmap != null) {
                ((HwImageView) v).setImageBitmap(mCropViewBitmap);
            } else {
                Log.i(TAG, "mCropViewBitmap is null SetGuideCropViewTask");
                // Used when the background crop has not finished: a separate task decodes the
                // image again and sets it on the child.
                SetGuideCropViewTask task = new SetGuideCropViewTask((HwImageView) v);
                task.execute();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);
        this.mWidth = getMeasuredWidth();
        this.mHeight = getMeasuredHeight();
        if (widthSize != 0) {
            // Example: width 1080 and margin 200 give 880/1080 ≈ 0.815, so the view shrinks to
            // about 81.5% at full progress.
            scaredValue = (widthSize - mDockBarMargin) / widthSize;
        }
    }

    public ValueAnimator prepareOpenDoorAnimator() {
        // Without a valid scale, an empty ValueAnimator with no update listener is returned, so
        // callers still get a non-null animator.
        if (scaredValue <= 0.0f) {
            Log.d(TAG, "prepareOpenDoorAnimator : scaredValue is invalid!");
            return new ValueAnimator();
        }
        float inverseFraction = 0;
        // If the previous open animator is still running, the new one begins at 1 minus its
        // fraction; for example, 0.3 done means the new one starts at 0.7.
        if (mOpenTanslateAnimator != null && mOpenTanslateAnimator.isRunning()) {
            inverseFraction = 1.0f - mOpenTanslateAnimator.getAnimatedFraction();
        }

        // A pivot at the left edge, vertically centred, keeps the left edge fixed while the view
        // shrinks, and the translation then moves it right.
        setPivotX(0);
        setPivotY(mHeight / 2);
        mOpenTanslateAnimator = ValueAnimator.ofFloat(0, 1.0f);
        mOpenTanslateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) mOpenTanslateAnimator.getAnimatedValue();
                mPaintAlphaProgress = progress;
                // Scale goes from 1 at progress 0 to scaredValue at progress 1; with scaredValue
                // 0.815, progress 0.5 gives 1 − 0.185·0.5 = 0.9075.
                setScaleX(1.0f - (1.0f - scaredValue) * progress);
                setScaleY(1.0f - (1.0f - scaredValue) * progress);
                setTranslationX(mTranslateMargin * progress);
                invalidate();
            }
        });
        mOpenTanslateAnimator.setCurrentFraction(inverseFraction);
        // Keeps ValueAnimator's default interpolator; the animator is returned unstarted, so the
        // caller must start it.
        mOpenTanslateAnimator.setDuration(250);
        return mOpenTanslateAnimator;
    }

    public ValueAnimator prepareShutDoorAnimator() {
        if (scaredValue <= 0.0f) {
            Log.d(TAG, "prepareShutDoorAnimator : scaredValue is invalid!");
            return new ValueAnimator();
        }
        float inverseFraction = 0;
        if (mCloseTanslateAnimator != null && mCloseTanslateAnimator.isRunning()) {
            inverseFraction = 1.0f - mCloseTanslateAnimator.getAnimatedFraction();
        }

        setPivotX(0);
        setPivotY(mHeight / 2);
        // Same mapping as the open animator, but the value runs from 1 to 0, undoing the scale,
        // translation and frame alpha along a fast-out-slow-in curve.
        mCloseTanslateAnimator = ValueAnimator.ofFloat(1.0f, 0f);
        mCloseTanslateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) mCloseTanslateAnimator.getAnimatedValue();
                mPaintAlphaProgress = progress;
                setScaleX(1.0f - (1.0f - scaredValue) * progress);
                setScaleY(1.0f - (1.0f - scaredValue) * progress);
                setTranslationX(mTranslateMargin * progress);
                invalidate();
            }
        });
        mCloseTanslateAnimator.setInterpolator(mSlowInInterpolator);
        mCloseTanslateAnimator.setCurrentFraction(inverseFraction);
        mCloseTanslateAnimator.setDuration(250);
        return mCloseTanslateAnimator;
    }

    public void setCropRect(Rect rect) {
        Log.i(TAG, "setCropRect");
        // Null clears the rectangle, so no frame is drawn and onLayout leaves the child alone.
        if (rect == null) {
            mOuterRect = null;
            return;
        }
        // Widens the rectangle by half the stroke on each side; for example, rect
        // (100,200,500,600) with a 4 px border becomes (98,198,502,602).
        int borderHalf = getResources().getDimensionPixelSize(R.dimen.crop_line_border) / 2;
        mOuterRect = new Rect(rect.left - borderHalf, rect.top - borderHalf, rect.right + borderHalf,
                rect.bottom + borderHalf);
        // Starts preparing the crop image so it may already be ready when onLayout next runs.
        setGuideCropViewBitmap();
        invalidate();
    }

    /**
     * doInBackground decodes the crop off the main thread, and onPostExecute sets it on the view
     * on the main thread; a null result leaves the view unchanged.
     */
    private class SetGuideCropViewTask extends AsyncTask<Void, Void, Bitmap> {
        HwImageView mGuideCropView;

        public SetGuideCropViewTask(HwImageView guideCropView) {
            this.mGuideCropView = guideCropView;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return getCroppedBitmap();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                mGuideCropView.setImageBitmap(bitmap);
            }
        }
    }
}
