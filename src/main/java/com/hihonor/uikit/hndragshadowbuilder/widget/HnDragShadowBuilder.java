/*
 * Builds the drag shadow image by snapshotting a view, or a set of up to three bitmaps, and
 * drawing it with blurred halos on a transparent margin. The constructor works out the scale,
 * screen limits and margin size first, and then crops the snapshot, because cropBitmap reads those
 * values. onProvideShadowMetrics reports a canvas the size of mLargestRect and a touch point at
 * the centre of the top layer, both multiplied by mWindowScale. onDrawShadow then picks
 * drawPicture or drawFileList by shadow type. In single mode the result is rendered once into
 * mCachedBitmap; in multi-select mode each layer is cached and the layers are composed again on
 * every draw.
 */
package com.hihonor.uikit.hndragshadowbuilder.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.hihonor.uikit.hndragshadowbuilder.R;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.Random;

/**
 * Create shadow draw on canvas
 */
public class HnDragShadowBuilder extends View.DragShadowBuilder {
    /**
     * Log tag passed to every HnLogger call in this class.
     */
    private static final String TAG = "HnDragShadowBuilder";

    /**
     * Number of stacked layers (top, centre, bottom) that multi-select mode can show; it sizes all
     * the per-layer arrays.
     */
    private static final int CACHED_BITMAP_NUM = 3;

    /**
     * Entries per layer in mBitmapSize: index 0 holds the width and index 1 the height.
     */
    private static final int DEV_NUM = 2;

    /**
     * Paint alpha on the 0 to 255 scale, used for the layer bitmaps and the file-list cards.
     */
    private static final int BITMAP_ALPHA = 242;

    // The order of multiple drawings
    private static final int MULTI_BOTTOM = 2;

    /**
     * MULTI_TOP, MULTI_CENTER and MULTI_BOTTOM index every per-layer array; the top layer is drawn
     * last, so it ends up over the other two.
     */
    private static final int MULTI_CENTER = 1;

    private static final int MULTI_TOP = 0;

    /**
     * Config of every bitmap created here, including the one rendered from a Picture when the
     * source is a hardware bitmap.
     */
    private static final Bitmap.Config DRAW_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * Marks sizes and start deviations that have no real value yet.
     */
    private static final int DEFAULT_VALUE = -1;

    /**
     * Source of the random tilt and shift that each lower layer gets once, when its cache is first
     * built.
     */
    private final Random mRandom = new Random();

    /**
     * Held weakly; each method that needs resources checks get() for null and logs instead of
     * drawing.
     */
    private WeakReference<Context> mContext;

    /**
     * Used by dp2px, so it must be set before any dp value is converted.
     */
    private DisplayMetrics mDisplayMetrics;

    // Cached shadow bitmap
    private Bitmap mCachedBitmap = null;

    /**
     * Per-layer composites of image, halo and margin, built on first draw and reused on later
     * draws in multi-select mode.
     */
    private final Bitmap[] mCachedBitmaps = new Bitmap[CACHED_BITMAP_NUM];

    // Preview selected icon width
    private int mBitmapWidth = DEFAULT_VALUE;

    // Preview selected icon height
    private int mBitmapHeight = DEFAULT_VALUE;

    /**
     * Width and height of each layer after cropping; prepareLayerMatrix uses the size difference
     * to centre a lower layer under the top one.
     */
    private final int[][] mBitmapSize = new int[CACHED_BITMAP_NUM][DEV_NUM];

    // Preview selected icon offset width
    private int mBitmapOffsetX;

    // Preview selected icon offset height
    private int mBitmapOffsetY;

    // The starting position of the preview icon during drag relative to the icon size
    private final int[][] mStartDeviations =
            new int[][]{{0, 0}, {DEFAULT_VALUE, DEFAULT_VALUE}, {DEFAULT_VALUE, DEFAULT_VALUE}};

    // The starting point and size of the preview selection box icon during drag
    private final Rect[] mStartRects = new Rect[]{new Rect(), null, null};

    // Canvas size
    private final Rect mLargestRect = new Rect();

    /**
     * Tilt and shift for each layer; only the top entry exists at first, and the others are filled
     * in when their caches are built.
     */
    private final DrawParameter[] mDrawParameters = new DrawParameter[]{new DrawParameter(), null, null};

    /**
     * Shared matrix that is reset for each layer before it is drawn in multi-select mode.
     */
    private final Matrix mMatrix = new Matrix();

    // Preview selected icon
    private Bitmap mImage;

    /**
     * Centre and bottom layer images, supplied only through setMultiBitmap.
     */
    private Bitmap mSecondImage;

    private Bitmap mThirdImage;

    /**
     * Paint for the picture layers; its alpha is reset on every draw from the layer alpha times
     * the animated alpha.
     */
    private Paint mBitmapPaint = new Paint();

    /**
     * Colour carrier for the blurred alpha masks; each shadow layer sets its colour just before
     * drawing.
     */
    private Paint mShaderPaint = new Paint();

    /**
     * These three paints are created anew in drawFileList, so the file-list drawing code may only
     * run after it.
     */
    private Paint mBackboardPaint;

    private Paint mCachePaint;

    private Paint mFileListPaint;

    private Paint mRoundCornerShaderPaint;

    /**
     * Holds the outer blur filter used when extracting an alpha mask from a bitmap.
     */
    private Paint mExtractAlphaPaint = new Paint();

    /**
     * Size of the view taken in the constructor; resizeScale divides by it for types 3 and 4.
     */
    private int mViewWidth;

    private int mViewHeight;

    /**
     * Display size in pixels, filled by initScreenSize; it stays 0 if the context is already gone.
     */
    private int mScreenWidth;

    private int mScreenHeight;

    /**
     * Crop limits, set only for shadow types 1, 3, 4 and 5.
     */
    private int mMaxWidth;

    private int mMaxHeight;

    /**
     * Corner radius of the file-list cards and their shadows, 12dp.
     */
    private float mRoundCornerRadius;

    private boolean isMultiSelectMode = false;

    /**
     * Scale used by cropBitmap to decide how much of the image fits within mMaxWidth or
     * mMaxHeight.
     */
    private float mScale = 1.1f;

    /**
     * Scale applied to the whole shadow canvas and to the reported metrics; it comes from a
     * reflective call, 0.75 in single-hand mode, or 1.0.
     */
    private float mWindowScale = 1.0f;

    /**
     * Interpolates the lower layers from their start deviation (at 0) to their full random tilt
     * and shift (at 1).
     */
    private float mOffsetFraction = 0.0f;

    /**
     * Scales mCachedBitmap around its centre by the top layer's animated scale in single mode.
     */
    private final Matrix mCacheMatrix = new Matrix();

    /**
     * Bounds, inclusive, of the random layer shift, ±6dp; they are set before any lower layer is
     * built.
     */
    private int mTranslationMax;

    private int mTranslationMin;

    /**
     * Number of selected items given to the constructor; above 1 it turns on multi-select mode.
     */
    private int mSelectCount = 0;

    /**
     * mSelectCount capped at 3; it decides whether the bottom and centre layers are drawn.
     */
    private int mBitmapCount = 0;

    /**
     * Blur radii of the three halo passes, each half of 10, 30 or 60dp; at density 3 they come to
     * 15, 45 and 90px.
     */
    private int mFirstShaderRadius;

    private int mSecondShaderRadius;

    private int mThirdShaderRadius;

    /**
     * Base alphas of the top, centre and bottom layers; each is multiplied by the matching entry
     * of mAnimatedAlphas.
     */
    private int mBitmapAlpha = BITMAP_ALPHA;

    private int mSecondBitmapAlpha = BITMAP_ALPHA;

    private int mThirdBitmapAlpha = BITMAP_ALPHA;

    /**
     * Drawing style chosen by the caller: 2 takes the file-list path, and 0, 1, 3, 4, 5 and 6 take
     * the picture path.
     */
    private int mShadowType;

    /**
     * Card colour of the file-list style; drawFileList swaps it for a dark grey in night mode.
     */
    private int mBackboardColor = Color.WHITE;

    /**
     * When true, onDrawShadow logs a warning and draws nothing.
     */
    private boolean mIsRecycled = false;

    /**
     * Per-layer alpha and scale multipliers, in top, centre, bottom order; they start at 1 and are
     * applied on every draw.
     */
    private final float[] mAnimatedAlphas = new float[]{1f, 1f, 1f};

    private final float[] mAnimatedScales = new float[]{1f, 1f, 1f};

    /**
     * Translation and rotation parameters for drawing
     */
    private static class DrawParameter {
        /**
         * Tilt in degrees and shift in pixels for one layer, fixed once built; prepareLayerMatrix
         * scales all three by mOffsetFraction.
         */
        private final float mRotation;

        private final int mOffsetX;

        private final int mOffsetY;

        /**
         * Top-layer parameters: no tilt and no shift.
         */
        public DrawParameter() {
            this(0f, 0, 0);
        }

        public DrawParameter(float rotation, int offsetX, int offsetY) {
            this.mRotation = rotation;
            this.mOffsetX = offsetX;
            this.mOffsetY = offsetY;
        }
    }

    /**
     * Constructor
     *
     * @param context The context.
     * @param view The target view.
     * @param selectCount Number of currently selected items.
     * @param shaderType The type of shader.
     */
    public HnDragShadowBuilder(Context context, View view, int selectCount, int shaderType) {
        // A null context or view, or a view of zero size, returns at once and leaves every field
        // at its default, so mLargestRect stays empty.
        super();
        if (context == null || view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        mContext = new WeakReference<>(context);
        mViewWidth = view.getWidth();
        mViewHeight = view.getHeight();
        mSelectCount = selectCount;
        mShadowType = shaderType;
        // Reads mShadowType, so the assignment above must come first.
        setShadowType();
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        isMultiSelectMode = mSelectCount > 1;
        initBitmapCount();
        // Must run before cropBitmap, which reads mScale, mMaxWidth, mMaxHeight and the screen
        // size that are set here.
        resizeScale();
        // Set the radius of the rounded corners of background component
        mRoundCornerRadius = dp2px(12f);

        // Rounds each diameter to pixels before halving it; at density 3, 60dp gives 180px and a
        // radius of 90.
        mFirstShaderRadius = dp2px(10f) / 2;
        mSecondShaderRadius = dp2px(30f) / 2;
        mThirdShaderRadius = dp2px(60f) / 2;
        // Uses mThirdShaderRadius, so it has to come after the radii are computed.
        initBitmapOffset(mShadowType);

        // A failed snapshot or crop leaves mImage null, and the size fields and start rect then
        // keep their defaults.
        mImage = (Bitmap) cropBitmap(getBitmap(view)).orElse(null);
        if (mImage != null) {
            mBitmapSize[MULTI_TOP][0] = mImage.getWidth();
            mBitmapSize[MULTI_TOP][1] = mImage.getHeight();
            mStartRects[MULTI_TOP] = new Rect(0, 0, mImage.getWidth(), mImage.getHeight());
            // The image sits inside a margin of mBitmapOffsetX by mBitmapOffsetY that leaves room
            // for the halo; with a 300x200 image and a 180px margin it spans (180,180) to
            // (480,380) of a 660x560 canvas.
            mStartRects[MULTI_TOP].offset(mBitmapOffsetX, mBitmapOffsetY);
            mLargestRect.set(0, 0,
                    mImage.getWidth() + mBitmapOffsetX * 2,
                    mImage.getHeight() + mBitmapOffsetY * 2);
        }
    }

    /**
     * Returns a copy fitted to the current shadow type; a null or recycled input gives an empty
     * Optional.
     */
    private Optional<Bitmap> cropBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            HnLogger.error(TAG, "bitmap is null or recycled");
            return Optional.empty();
        }
        int newWidth;
        int newHeight;
        // Identity scale, so the software branch below only cuts out the top-left newWidth by
        // newHeight region.
        float scale = 1.0f;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Only types 1, 3, 4 and 5 are checked against the screen area.
        boolean flag = mShadowType == 3 || mShadowType == 4;
        flag = flag || mShadowType == 1 || mShadowType == 5;
        Bitmap cropBitmap = bitmap;
        if (flag) {
            int screenSize = mScreenWidth * mScreenHeight;
            int wh = w * h;
            if (wh > screenSize) {
                // The area ratio is applied as a linear scale; a 2000x2000 input on a 1080x2400
                // screen gives 2592000 / 4000000 = 0.648, which yields 1296x1296.
                float scaleSize = screenSize * 1.0f / wh;
                Matrix matrixTmp = new Matrix();
                matrixTmp.setScale(scaleSize, scaleSize);
                cropBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrixTmp, true);

                if (cropBitmap != null) {
                    if (!bitmap.isRecycled()) {
                        // The caller's input bitmap is recycled once the scaled copy exists, and
                        // the new size is pushed to the base class.
                        bitmap.recycle();
                    }
                    w = cropBitmap.getWidth();
                    h = cropBitmap.getHeight();
                    initBitmapSize(w, h);
                } else {
                    cropBitmap = bitmap;
                }
            }
        }

        // Type 3 keeps full width and trims height so that the scaled height fits mMaxHeight; with
        // mMaxHeight 600 and mScale 0.3 it keeps up to 2000 rows, never more than h.
        if (mShadowType == 3
                && mScale * h > mMaxHeight) {
            newWidth = w;
            newHeight = (int) (mMaxHeight / mScale);
            if (newHeight >= h) {
                newHeight = h;
            }
        } else if (mShadowType == 4
                && mScale * w > mMaxWidth) {
            newHeight = h;
            newWidth = (int) (mMaxWidth / mScale);
            if (newWidth >= w) {
                newWidth = w;
            }
        } else {
            newWidth = w;
            newHeight = h;
        }
        // Overwritten on every call, so after setMultiBitmap these fields hold the bottom layer's
        // size.
        mBitmapWidth = newWidth;
        mBitmapHeight = newHeight;

        // A hardware bitmap is drawn into a Picture of the cropped size and rendered back as
        // ARGB_8888, which gives a software bitmap that the later software canvases can draw.
        if (cropBitmap.getConfig() == Bitmap.Config.HARDWARE) {
            Picture picture = new Picture();
            Canvas tmp = picture.beginRecording(newWidth, newHeight);
            tmp.drawBitmap(cropBitmap, 0, 0, null);
            picture.endRecording();
            return Optional.ofNullable(
                    Bitmap.createBitmap(picture, newWidth, newHeight, DRAW_CONFIG));
        } else {
            return Optional.ofNullable(
                    Bitmap.createBitmap(cropBitmap, 0, 0, newWidth, newHeight, matrix, false));
        }
    }

    /**
     * Adds 0.5 before truncating, so the result rounds to the nearest pixel: 12dp at density 2.75
     * gives 33.0 + 0.5, which becomes 33.
     */
    private int dp2px(float dps) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, mDisplayMetrics)
                + 0.5f);
    }

    /**
     * Fills the card as a rounded rectangle; mBackboardPaint must already have been created by
     * drawFileList.
     */
    private void drawBackBoard(Canvas canvas, RectF targetRectF, int color) {
        mBackboardPaint.setColor(color);
        canvas.drawRoundRect(targetRectF, mRoundCornerRadius, mRoundCornerRadius,
                mBackboardPaint);
    }

    /**
     * Draws the file-list style: a halo and a card behind each image, with lower layers first and
     * the top layer last.
     */
    private void drawFileList(Canvas canvas) {
        if (Resources.getSystem().getConfiguration().isNightModeActive()) {
            mBackboardColor = 0xff262626;
        }
        // These paints are created anew on each call, which in multi-select mode means every
        // onDrawShadow.
        mBackboardPaint = new Paint();
        mRoundCornerShaderPaint = new Paint();
        mFileListPaint = new Paint();
        // Right and bottom edge of the top image inside the margin, used as the card bounds.
        int bitmapWidth = mBitmapSize[MULTI_TOP][0] + mBitmapOffsetX;
        int bitmapHeight = mBitmapSize[MULTI_TOP][1] + mBitmapOffsetY;
        mBackboardPaint.setAlpha(BITMAP_ALPHA);
        mBackboardPaint.setAntiAlias(true);
        // The lower layers need the translation bounds for their random shifts, so the bounds are
        // set just before them.
        if (isMultiSelectMode && mSecondImage != null) {
            mTranslationMax = dp2px(6f);
            mTranslationMin = dp2px(-6f);
            drawMultiFileList(canvas, bitmapWidth, bitmapHeight);
        }
        RectF targetRectF =
                new RectF(mBitmapOffsetX, mBitmapOffsetY, bitmapWidth, bitmapHeight);
        if (isMultiSelectMode) {
            if (mCachedBitmaps[MULTI_TOP] == null) {
                if (mImage != null && !mImage.isRecycled()) {
                    // Card order inside the cache is halo, then card, then image, so each one
                    // covers the one before it.
                    mCachedBitmaps[MULTI_TOP] = Bitmap.createBitmap(
                            mImage.getWidth() + mBitmapOffsetX * 2,
                            mImage.getHeight() + mBitmapOffsetY * 2, DRAW_CONFIG);
                    Canvas cacheCanvas = new Canvas(mCachedBitmaps[MULTI_TOP]);
                    drawFileListShader(cacheCanvas, targetRectF);
                    drawBackBoard(cacheCanvas, targetRectF, mBackboardColor);
                    drawFileListBitmap(cacheCanvas, mImage, mBitmapOffsetX, mBitmapOffsetY);
                }
            }
            // Creating the top cache fails when mImage is missing, and then only the lower layers
            // stay on the canvas.
            if (mCachedBitmaps[MULTI_TOP] == null) {
                return;
            }
            mMatrix.reset();
            // Scales about the cache centre, so the layer grows or shrinks in place.
            mMatrix.postScale(mAnimatedScales[MULTI_TOP], mAnimatedScales[MULTI_TOP],
                    mCachedBitmaps[MULTI_TOP].getWidth() / 2, mCachedBitmaps[MULTI_TOP].getHeight() / 2);
            mFileListPaint.setAlpha((int) (mBitmapAlpha * mAnimatedAlphas[MULTI_TOP]));
            canvas.drawBitmap(mCachedBitmaps[MULTI_TOP], mMatrix, mFileListPaint);
        } else {
            // Single mode draws straight into the cache canvas that onDrawShadow passes in.
            if (mImage == null || mImage.isRecycled()) {
                return;
            }

            drawFileListShader(canvas, targetRectF);
            drawBackBoard(canvas, targetRectF, mBackboardColor);
            drawFileListBitmap(canvas, mImage, mBitmapOffsetX, mBitmapOffsetY);
        }
    }

    /**
     * Draws at a fixed alpha of 242; once cached, compositing multiplies this again by the layer
     * alpha.
     */
    private void drawFileListBitmap(Canvas canvas, Bitmap bitmap, int left, int top) {
        mFileListPaint.setAntiAlias(true);
        mFileListPaint.setAlpha(BITMAP_ALPHA);
        canvas.drawBitmap(bitmap, left, top, mFileListPaint);
    }

    /**
     * Three outer-only blurs of rising radius and varying darkness stack into one soft halo around
     * the card.
     */
    private void drawFileListShader(Canvas canvas, RectF targetRectF) {
        drawRoundCornerShader(canvas, targetRectF, 0x51000000, mFirstShaderRadius);
        drawRoundCornerShader(canvas, targetRectF, 0x13000000, mSecondShaderRadius);
        drawRoundCornerShader(canvas, targetRectF, 0x26000000, mThirdShaderRadius);
    }

    private void drawMultiFileList(Canvas canvas, int bitmapWidth, int bitmapHeight) {
        mFileListPaint.setAntiAlias(true);
        mFileListPaint.setAlpha(BITMAP_ALPHA);
        // Draw the bottom image
        if (mBitmapCount == 3 && mThirdImage != null && !mThirdImage.isRecycled()) {
            if (mCachedBitmaps[MULTI_BOTTOM] == null) {
                mCachedBitmaps[MULTI_BOTTOM] = Bitmap.createBitmap(
                        mThirdImage.getWidth() + mBitmapOffsetX * 2,
                        mThirdImage.getHeight() + mBitmapOffsetY * 2, DRAW_CONFIG);
                Canvas cacheCanvas = new Canvas(mCachedBitmaps[MULTI_BOTTOM]);
                // The card is sized from the top image's edges, not from this layer's own size.
                RectF targetRectF = initFileRectF(bitmapWidth, bitmapHeight, 0, 0);
                drawFileListShader(cacheCanvas, targetRectF);
                drawBackBoard(cacheCanvas, targetRectF, mBackboardColor);
                drawFileListBitmap(cacheCanvas, mThirdImage, mBitmapOffsetX, mBitmapOffsetY);
                // Tilt and shift are drawn at random once, together with the cache, so the layer
                // stays still across redraws.
                float randomRotation = getRandomRotation();
                int randomOffsetX = getRandomTranslation();
                int randomOffsetY = getRandomTranslation();
                mDrawParameters[MULTI_BOTTOM] =
                        new DrawParameter(randomRotation, randomOffsetX,
                                randomOffsetY);
            }

            // Places the cached layer relative to the top layer, using its tilt, shift and current
            // mOffsetFraction.
            prepareLayerMatrix(mMatrix, MULTI_BOTTOM);
            mFileListPaint.setAlpha((int) (mThirdBitmapAlpha * mAnimatedAlphas[MULTI_BOTTOM]));
            canvas.drawBitmap(mCachedBitmaps[MULTI_BOTTOM], mMatrix, mFileListPaint);
        }
        // Draw the middle image
        if (mBitmapCount > 1 && mSecondImage != null && !mSecondImage.isRecycled()) {
            if (mCachedBitmaps[MULTI_CENTER] == null) {
                mCachedBitmaps[MULTI_CENTER] = Bitmap.createBitmap(
                        mSecondImage.getWidth() + mBitmapOffsetX * 2,
                        mSecondImage.getHeight() + mBitmapOffsetY * 2, DRAW_CONFIG);
                Canvas cacheCanvas = new Canvas(mCachedBitmaps[MULTI_CENTER]);
                RectF targetRectF = initFileRectF(bitmapWidth, bitmapHeight, 0, 0);
                drawFileListShader(cacheCanvas, targetRectF);
                drawBackBoard(cacheCanvas, targetRectF, mBackboardColor);
                drawFileListBitmap(cacheCanvas, mSecondImage, mBitmapOffsetX, mBitmapOffsetY);
                float randomRotation = getRandomRotation();
                int randomOffsetX = getRandomTranslation();
                int randomOffsetY = getRandomTranslation();
                mDrawParameters[MULTI_CENTER] =
                        new DrawParameter(randomRotation, randomOffsetX,
                                randomOffsetY);
            }

            prepareLayerMatrix(mMatrix, MULTI_CENTER);
            mFileListPaint.setAlpha((int) (mSecondBitmapAlpha * mAnimatedAlphas[MULTI_CENTER]));
            canvas.drawBitmap(mCachedBitmaps[MULTI_CENTER], mMatrix, mFileListPaint);
        }
    }

    /**
     * Picture-style counterpart of drawMultiFileList: it has no card, and thick alpha-mask halos
     * follow the outline of each image.
     */
    private void drawMultiPicture(Canvas canvas) {
        // Load and draw the bottom image
        if (mBitmapCount == 3 && mThirdImage != null && !mThirdImage.isRecycled()) {
            if (mCachedBitmaps[MULTI_BOTTOM] == null) {
                mCachedBitmaps[MULTI_BOTTOM] = Bitmap.createBitmap(
                        mThirdImage.getWidth() + mBitmapOffsetX * 2,
                        mThirdImage.getHeight() + mBitmapOffsetY * 2, DRAW_CONFIG);
                Canvas cacheCanvas = new Canvas(mCachedBitmaps[MULTI_BOTTOM]);
                // The halo is drawn after the image, but its outer blur lands only outside the
                // image's alpha outline, so the image stays visible.
                cacheCanvas.drawBitmap(mThirdImage, mBitmapOffsetX, mBitmapOffsetY, null);
                // Draw shadows for thicker bottom layers
                drawThickBottomShader(cacheCanvas, mThirdImage, 0, 0);
                float randomRotation = getRandomRotation();
                int randomOffsetX = getRandomTranslation();
                int randomOffsetY = getRandomTranslation();
                mDrawParameters[MULTI_BOTTOM] =
                        new DrawParameter(randomRotation, randomOffsetX,
                                randomOffsetY);
            }
            prepareLayerMatrix(mMatrix, MULTI_BOTTOM);
            mBitmapPaint.setAlpha((int) (mThirdBitmapAlpha * mAnimatedAlphas[MULTI_BOTTOM]));
            canvas.drawBitmap(mCachedBitmaps[MULTI_BOTTOM], mMatrix, mBitmapPaint);
        }
        // Load and draw middle images
        if (mBitmapCount > 1 && mSecondImage != null && !mSecondImage.isRecycled()) {
            if (mCachedBitmaps[MULTI_CENTER] == null) {
                mCachedBitmaps[MULTI_CENTER] = Bitmap.createBitmap(
                        mSecondImage.getWidth() + mBitmapOffsetX * 2
                        , mSecondImage.getHeight() + mBitmapOffsetY * 2, DRAW_CONFIG);
                Canvas cacheCanvas = new Canvas(mCachedBitmaps[MULTI_CENTER]);
                cacheCanvas.drawBitmap(mSecondImage, mBitmapOffsetX, mBitmapOffsetY, null);
                // The centre layer uses the lighter two-pass halo, while the bottom layer uses the
                // three-pass one.
                drawThickTopShader(cacheCanvas, mSecondImage, 0, 0);
                float randomRotation = getRandomRotation();
                int randomOffsetX = getRandomTranslation();
                int randomOffsetY = getRandomTranslation();
                mDrawParameters[MULTI_CENTER] =
                        new DrawParameter(randomRotation, randomOffsetX,
                                randomOffsetY);
            }
            prepareLayerMatrix(mMatrix, MULTI_CENTER);
            mBitmapPaint.setAlpha((int) (mSecondBitmapAlpha * mAnimatedAlphas[MULTI_CENTER]));
            canvas.drawBitmap(mCachedBitmaps[MULTI_CENTER], mMatrix, mBitmapPaint);
        }
    }

    /**
     * Draws the picture style; the lower layers come first so the top layer covers them.
     */
    private void drawPicture(Canvas canvas) {
        if (isMultiSelectMode) {
            mTranslationMax = dp2px(6f);
            mTranslationMin = dp2px(-6f);
            drawMultiPicture(canvas);
        }
        // Sets the alpha for the single-mode draw below; the multi-select branch sets it again
        // with the animated alpha.
        mBitmapPaint.setAlpha(mBitmapAlpha);
        // Load and draw the top image
        if (isMultiSelectMode) {
            if (mCachedBitmaps[MULTI_TOP] == null) {
                if (mImage != null && !mImage.isRecycled()) {
                    mCachedBitmaps[MULTI_TOP] = Bitmap.createBitmap(
                            mImage.getWidth() + mBitmapOffsetX * 2,
                            mImage.getHeight() + mBitmapOffsetY * 2, DRAW_CONFIG);
                    Canvas cacheCanvas = new Canvas(mCachedBitmaps[MULTI_TOP]);
                    // Halo first, then image, in the same order as the single-mode branch.
                    drawShader(cacheCanvas, mImage, 0, 0);
                    cacheCanvas.drawBitmap(mImage, mBitmapOffsetX, mBitmapOffsetY, null);
                }
            }
            if (mCachedBitmaps[MULTI_TOP] == null) {
                return;
            }
            mMatrix.reset();
            mMatrix.postScale(mAnimatedScales[MULTI_TOP], mAnimatedScales[MULTI_TOP],
                    mCachedBitmaps[MULTI_TOP].getWidth() / 2, mCachedBitmaps[MULTI_TOP].getHeight() / 2);
            mBitmapPaint.setAlpha((int) (mBitmapAlpha * mAnimatedAlphas[MULTI_TOP]));
            canvas.drawBitmap(mCachedBitmaps[MULTI_TOP], mMatrix, mBitmapPaint);
        } else {
            if (mImage == null || mImage.isRecycled()) {
                return;
            }

            drawShader(canvas, mImage, 0, 0);
            canvas.drawBitmap(mImage, mBitmapOffsetX, mBitmapOffsetY, mBitmapPaint);
        }
    }

    /**
     * An OUTER blur paints only outside the shape, so the card drawn over it keeps sharp edges; a
     * new filter is made on every call.
     */
    private void drawRoundCornerShader(Canvas canvas, RectF targetRectF, int shadowColor,
                                       int shadowRadiusSize) {
        mRoundCornerShaderPaint.setColor(shadowColor);
        mRoundCornerShaderPaint.setMaskFilter(
                new BlurMaskFilter(shadowRadiusSize, BlurMaskFilter.Blur.OUTER));
        canvas.drawRoundRect(targetRectF, mRoundCornerRadius, mRoundCornerRadius,
                mRoundCornerShaderPaint);
    }

    /**
     * Three passes with falling alpha and rising radius (15, 45 and 90px at density 3) build one
     * graded halo.
     */
    private void drawShader(Canvas canvas, Bitmap bitmap, int dx, int dy) {
        mShaderPaint.setColor(0x51000000);
        drawShaderLayer(canvas, bitmap, mFirstShaderRadius, dx, dy);
        mShaderPaint.setColor(0x13000000);
        drawShaderLayer(canvas, bitmap, mSecondShaderRadius, dx, dy);
        mShaderPaint.setColor(0x26000000);
        drawShaderLayer(canvas, bitmap, mThirdShaderRadius, dx, dy);
    }

    /**
     * extractAlpha returns a new mask of the blurred outline that is larger than the source, and
     * the shift moves it back over the image; with a 180px margin and radius 90 it lands at 180 -
     * 148.5, which becomes 31.
     */
    private void drawShaderLayer(Canvas canvas, Bitmap bitmap, int radius, int dx, int dy) {
        mExtractAlphaPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER));
        Bitmap extractBitmap = bitmap.extractAlpha(mExtractAlphaPaint, null);
        int xShift = (int) (mBitmapOffsetX - radius * 1.65f + dx);
        int yShift = (int) (mBitmapOffsetY - radius * 1.65f + dy);
        canvas.drawBitmap(extractBitmap, xShift, yShift, mShaderPaint);
    }

    /**
     * Returns without drawing if the context has been collected, because the colours come from
     * resources.
     */
    private void drawThickBottomShader(Canvas canvas, Bitmap bitmap, int xShift, int yShift) {
        Context context = mContext.get();
        if (context == null) {
            HnLogger.error(TAG, "context is null");
            return;
        }
        mShaderPaint.setColor(context.getResources().getColor(R.color.hnshadow_drag_drop_alpha10));
        // Three passes from 35dp down to 1.5dp radius give the bottom layer the widest halo.
        drawShaderLayer(canvas, bitmap, dp2px(70f) / 2, xShift, yShift);
        mShaderPaint.setColor(context.getResources().getColor(R.color.hnshadow_drag_drop_alpha10));
        drawShaderLayer(canvas, bitmap, dp2px(30f) / 2, xShift, yShift);
        mShaderPaint.setColor(context.getResources().getColor(R.color.hnshadow_drag_drop_alpha15));
        drawShaderLayer(canvas, bitmap, dp2px(3f) / 2, xShift, yShift);
    }

    private void drawThickTopShader(Canvas canvas, Bitmap bitmap, int xShift, int yShift) {
        Context context = mContext.get();
        if (context == null) {
            HnLogger.error(TAG, "context is null");
            return;
        }
        mShaderPaint.setColor(context.getResources().getColor(R.color.hnshadow_drag_drop_alpha20));
        drawShaderLayer(canvas, bitmap, dp2px(5f) / 2, xShift, yShift);
        mShaderPaint.setColor(context.getResources().getColor(R.color.hnshadow_drag_drop_alpha5));
        drawShaderLayer(canvas, bitmap, dp2px(12f) / 2, xShift, yShift);
    }

    /**
     * Snapshots the view at its measured size; a zero measured size makes createBitmap throw, and
     * the method then returns null.
     */
    private Bitmap getBitmap(View view) {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), DRAW_CONFIG);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } catch (IllegalArgumentException e) {
            bitmap = null;
            HnLogger.error(TAG, "Create bitmap failed when get bitmap from view");
        }
        return bitmap;
    }

    private float getRandomRotation() {
        // Uniform tilt in the range of -4 inclusive to 4 exclusive degrees.
        return mRandom.nextFloat() * 8 - 4;
    }

    private int getRandomTranslation() {
        // Inclusive range from mTranslationMin to mTranslationMax; at density 3 that is
        // nextInt(37) - 18, giving -18 to 18. The bounds must already be set, or nextInt gets a
        // bound of 1 and always gives 0.
        return mRandom.nextInt(mTranslationMax - mTranslationMin + 1) + mTranslationMin;
    }

    /**
     * Caps the layer count at 3; a count of 0 or 1 leaves both lower layers undrawn.
     */
    private void initBitmapCount() {
        mBitmapCount = mSelectCount;
        if (mBitmapCount > 3) {
            mBitmapCount = 3;
        }
    }

    private void initBitmapOffset(int type) {
        // Set the offset of the bitmap displayed when dragging
        if (type == 0 && mSelectCount >= 3) {
            mBitmapOffsetX = dp2px(70f);
            mBitmapOffsetY = dp2px(70f);
        } else {
            mBitmapOffsetX = mThirdShaderRadius * 2;
            mBitmapOffsetY = mThirdShaderRadius * 2;
        }
    }

    /**
     * Width and height passed in already include the margin, so only left and top add
     * mBitmapOffsetX and mBitmapOffsetY.
     */
    private RectF initFileRectF(int viewWidth, int viewHeight, int dx, int dy) {
        int left = mBitmapOffsetX + dx;
        int top = mBitmapOffsetY + dy;
        return new RectF(left, top, viewWidth + dx, viewHeight + dy);
    }

    /**
     * Returns without change if the context is gone, which leaves the screen size and the limits
     * taken from it at 0.
     */
    private void initScreenSize() {
        Context context = mContext.get();
        if (context == null) {
            HnLogger.error(TAG, "context is null");
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
    }

    private void initWindowScale() {
        // Any failure to find or call the reflective scale getter falls back to a scale of 1.0.
        try {
            Class<?> hwAms = Class.forName("com.hihonor.android.app.HwActivityTaskManager");
            Method getStackScale = hwAms.getMethod("getStackScale", new Class[]{int.class});
            getStackScale.setAccessible(true);
            mWindowScale = (Float) getStackScale.invoke(null, -100);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
                | SecurityException | ClassNotFoundException | NoSuchMethodException e) {
            HnLogger.error(TAG, "initWindowScale Exception: " + e.getMessage());
            mWindowScale = 1.0f;
        }
        Context mCurrentContext = mContext.get();
        if (mCurrentContext == null) {
            HnLogger.error(TAG, "context is null");
            return;
        }

        // In single hand mode, scale is 0.75
        if (!TextUtils.isEmpty(
                Settings.Global.getString(mCurrentContext.getContentResolver(), "single_hand_mode"))) {
            mWindowScale = 0.75f;
        }
    }

    /**
     * Caller must have built mCachedBitmaps and mDrawParameters for layerIndex. The matrix first
     * scales and tilts around the cache centre, then applies the random shift times
     * mOffsetFraction plus half the size difference from the top layer (a 280-wide layer under a
     * 300-wide top moves right by 10), and finally the start deviation times (1 -
     * mOffsetFraction).
     */
    private void prepareLayerMatrix(Matrix m, int layerIndex) {
        m.reset();
        m.postScale(mAnimatedScales[layerIndex], mAnimatedScales[layerIndex],
                mCachedBitmaps[layerIndex].getWidth() / 2f,
                mCachedBitmaps[layerIndex].getHeight() / 2f);
        m.postRotate(mDrawParameters[layerIndex].mRotation * mOffsetFraction,
                mCachedBitmaps[layerIndex].getWidth() / 2f, mCachedBitmaps[layerIndex].getHeight() / 2f);
        m.postTranslate(mDrawParameters[layerIndex].mOffsetX * mOffsetFraction
                        + (mBitmapSize[MULTI_TOP][0] - mBitmapSize[layerIndex][0]) / 2f,
                mDrawParameters[layerIndex].mOffsetY * mOffsetFraction
                        + (mBitmapSize[MULTI_TOP][1] - mBitmapSize[layerIndex][1]) / 2f);
        m.postTranslate(mStartDeviations[layerIndex][0] * (1f - mOffsetFraction),
                mStartDeviations[layerIndex][1] * (1f - mOffsetFraction));
    }

    /**
     * Sets mScale, and for some types the crop limits, from the shadow type, the view size and the
     * window scale.
     */
    private void resizeScale() {
        int height;
        initWindowScale();
        switch (mShadowType) {
            case 0:
                mScale = 1.1f * mWindowScale;
                break;
            case 1:
            case 5:
                mScale = 1f;
                // Types 1 and 5 cap at 80% of screen width and 25% of screen height; on 1080x2400
                // that is 864 by 600.
                initScreenSize();
                mMaxWidth = (int) (mScreenWidth * 0.8f);
                mMaxHeight = (int) (mScreenHeight * 0.25f);
                // A wide, short view shrinks to 0.85; a view taller than the height cap scales to
                // fit it, so 800px tall gives 600 / 800 = 0.75, both times mWindowScale.
                if (mViewWidth > mMaxWidth && mViewHeight < mMaxHeight) {
                    mScale = 0.85f * mWindowScale;
                }
                height = mViewHeight;
                if (height != 0 && height > mMaxHeight) {
                    mScale = (float) mMaxHeight / height * mWindowScale;
                }
                break;
            case 2:
                mScale = 0.45f * mWindowScale;
                break;
            case 3:
                mScale = 1f;
                initScreenSize();
                mMaxWidth = (int) (mScreenWidth * 0.15f);
                mMaxHeight = (int) (mScreenHeight * 0.25f);
                // Fits the width to 15% of screen width; a 540px view on a 1080px screen gives 162
                // / 540 = 0.3.
                mScale = (float) mMaxWidth / mViewWidth * mWindowScale;
                break;
            case 4:
                mScale = 1f;
                initScreenSize();
                // Type 4 swaps the axes of type 3, fitting the height to 15% of screen width.
                mMaxWidth = (int) (mScreenHeight * 0.25f);
                mMaxHeight = (int) (mScreenWidth * 0.15f);
                mScale = (float) mMaxHeight / mViewHeight * mWindowScale;
                break;
            default:
                mScale = 1f;
                break;
        }
    }

    /**
     * Setting the width and height of the preview icon
     *
     * @param width The width of the preview icon
     * @param height The height of the preview icon
     */
    public void initBitmapSize(int width, int height) {
        // Passes the top image size to the base class method updateBitmapSize through
        // HwReflectUtil.
        HwReflectUtil.callMethod(this, "updateBitmapSize", new Class[]{int.class, int.class},
                new Object[]{width, height}, View.DragShadowBuilder.class);
    }

    /**
     * Setting the offset of a preview icon
     *
     * @param offsetX The offset of the preview icon x
     * @param offsetY The offset of the preview icon y
     */
    public void initShadowPosition(int offsetX, int offsetY) {
        // Passes the shadow offset to the base class method setShadowPosition through
        // HwReflectUtil.
        HwReflectUtil.callMethod(this, "setShadowPosition", new Class[]{int.class, int.class},
                new Object[]{offsetX, offsetY}, View.DragShadowBuilder.class);
    }

    /**
     * Draws in the coordinates reported by onProvideShadowMetrics, scaled by mWindowScale. Single
     * mode renders once into mCachedBitmap and copies it on each later call; multi-select mode
     * renders the layers straight onto the canvas each time.
     */
    @Override
    public void onDrawShadow(Canvas canvas) {
        if (mIsRecycled) {
            HnLogger.warning(TAG, "already recycled, call onDrawShadow failed");
            return;
        }
        // Preview the starting position point of the selected icon
        int xShift = mStartRects[MULTI_TOP].left - mBitmapOffsetX - mLargestRect.left;
        int yShift = mStartRects[MULTI_TOP].top - mBitmapOffsetY - mLargestRect.top;
        // Matches the canvas size reported by onProvideShadowMetrics, which is also multiplied by
        // mWindowScale.
        canvas.scale(mWindowScale, mWindowScale);
        canvas.translate(xShift, yShift);
        if (mCachedBitmap == null) {
            int cachedBitmapWidth;
            int cachedBitmapHeight;
            try {
                // Only single mode gets a composite bitmap; multi-select mode keeps mCachedBitmap
                // null, so it takes this path on every call.
                if (!isMultiSelectMode) {
                    cachedBitmapWidth = mImage.getWidth() + mBitmapOffsetX * 2;
                    cachedBitmapHeight = mImage.getHeight() + mBitmapOffsetY * 2;
                    mCachedBitmap = Bitmap.createBitmap(cachedBitmapWidth, cachedBitmapHeight, DRAW_CONFIG);
                }
            } catch (IllegalArgumentException e) {
                HnLogger.error(TAG, "Create bitmap failed when calling onDrawShadow()");
                return;
            }
            // Multi-select mode draws the layers, already cached one by one, straight onto the
            // system canvas.
            Canvas cacheCanvas = isMultiSelectMode ? canvas : new Canvas(mCachedBitmap);
            cacheCanvas.drawARGB(0, 0, 0, 0);
            switch (mShadowType) {
                case 0:
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                    drawPicture(cacheCanvas);
                    break;
                // Type 2 draws cards behind the images, while every other known type draws shaped
                // halos.
                case 2:
                    drawFileList(cacheCanvas);
                    break;
                default:
                    HnLogger.error(TAG, "invalid shadow type");
                    break;
            }
        }
        // Once the composite exists, the source images are released and only the cache is drawn
        // from then on.
        if (!isMultiSelectMode && mCachedBitmap != null) {
            mImage = null;
            mSecondImage = null;
            mThirdImage = null;
            // Draw the overall image on the canvas
            if (mCachePaint == null) {
                mCachePaint = new Paint();
            }
            mCacheMatrix.reset();
            mCacheMatrix.postScale(mAnimatedScales[0], mAnimatedScales[0],
                    mCachedBitmap.getWidth() / 2, mCachedBitmap.getHeight() / 2);
            canvas.drawBitmap(mCachedBitmap, mCacheMatrix, mCachePaint);
        }
        // Undoes only the translation; the scale stays on the canvas.
        canvas.translate(-xShift, -yShift);
    }

    /**
     * Reports a canvas of image plus margin on each side and a touch point at the top image's
     * centre. A 660x560 canvas with window scale 0.75 is reported as 495x420, with the touch point
     * at (247,210).
     */
    @Override
    public void onProvideShadowMetrics(Point outSize, Point outTouchPoint) {
        // Set canvas size
        outSize.set((int) (mLargestRect.width() * mWindowScale), (int) (mLargestRect.height() * mWindowScale));
        outTouchPoint.set((int) (mStartRects[MULTI_TOP].centerX() * mWindowScale),
                (int) (mStartRects[MULTI_TOP].centerY() * mWindowScale));
    }

    /**
     * Preview picture display in multi selection mode
     *
     * @param bitmap Preview picture in multi selection mode array
     */
    public void setMultiBitmap(Bitmap[] bitmap) {
        // Load the top, middle and bottom images
        mImage = (Bitmap) cropBitmap(bitmap[MULTI_TOP]).orElse(null);
        // Expects at least three entries; a null or recycled entry logs and leaves that layer
        // null, so it is skipped when drawing. Inputs larger than the screen area may be recycled
        // by cropBitmap.
        mSecondImage = (Bitmap) cropBitmap(bitmap[MULTI_CENTER]).orElse(null);
        mThirdImage = (Bitmap) cropBitmap(bitmap[MULTI_BOTTOM]).orElse(null);
        // Lower-layer sizes feed the centring offset in prepareLayerMatrix.
        if (mSecondImage != null) {
            mBitmapSize[MULTI_CENTER][0] = mSecondImage.getWidth();
            mBitmapSize[MULTI_CENTER][1] = mSecondImage.getHeight();
        }
        if (mThirdImage != null) {
            mBitmapSize[MULTI_BOTTOM][0] = mThirdImage.getWidth();
            mBitmapSize[MULTI_BOTTOM][1] = mThirdImage.getHeight();
        }
        // The top image defines the canvas and touch point, in the same way as in the constructor.
        if (mImage != null) {
            initBitmapSize(mImage.getWidth(), mImage.getHeight());
            mBitmapSize[MULTI_TOP][0] = mImage.getWidth();
            mBitmapSize[MULTI_TOP][1] = mImage.getHeight();
            mStartRects[MULTI_TOP] =
                    new Rect(0, 0, mImage.getWidth(), mImage.getHeight());
            mStartRects[MULTI_TOP].offset(mBitmapOffsetX, mBitmapOffsetY);
            mLargestRect.set(0, 0,
                    mImage.getWidth() + mBitmapOffsetX * 2,
                    mImage.getHeight() + mBitmapOffsetY * 2);
        }
    }

    /**
     * Maps the shadow type to the value used by the framework DragShadowBuilder, if it has one
     */
    public void setShadowType() {
        // Reads the base class's mShadowType with a fallback of -1; when -1 comes back, the base
        // field is left alone.
        int type = HwReflectUtil.getInt(this, "mShadowType", View.DragShadowBuilder.class, -1);
        if (type == -1) {
            return;
        }
        // Maps this class's types onto the base class values: 0 becomes 2, 2 becomes 3, 3 becomes
        // 4, 4 becomes 5, 5 becomes 0, 6 becomes 7, and 1 or any other value becomes 1.
        switch (mShadowType) {
            case 0:
                type = 2;
                break;
            case 2:
                type = 3;
                break;
            case 3:
                type = 4;
                break;
            case 4:
                type = 5;
                break;
            case 5:
                type = 0;
                break;
            case 6:
                type = 7;
                break;
            default:
                type = 1;
                break;
        }
        // Writes the mapped value into the base class field through HwReflectUtil.
        HwReflectUtil.setInt("mShadowType", this, type, View.DragShadowBuilder.class);
    }
}
