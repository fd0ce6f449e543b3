/*
 * Builds a drag shadow from a pressed view, or from up to three bitmaps handed in later, and
 * sizes, crops and decorates it according to an integer shadow type. The constructor captures the
 * view into a bitmap, works out scale limits and margins, crops the image, and fills the start
 * rect and the largest rect that onProvideShadowMetrics reports; setMultiBitmap can replace the
 * images afterwards. onDrawShadow then renders either the single image, once into mCachedBitmap
 * and then drawn on every call, or, in multi-select mode, the stacked layers straight onto the
 * canvas on each call, reusing per-layer cached bitmaps and random tilt parameters fixed when each
 * layer is first cached. Type mapping, bitmap size and shadow position go to
 * View.DragShadowBuilder through HwReflectUtil.
 */
package com.hihonor.hntransgate.ui.settings.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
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

import com.hihonor.hnmagicportal.R;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;

import java.lang.ref.WeakReference;
import java.util.Optional;
import java.util.Random;

/**
* 改变拖动阴影的大小
*/
public class HnDragShadowBuilder extends View.DragShadowBuilder {

    private static final String TAG = "HnDragShadowBuilder";

    /**
     * Every offscreen bitmap uses this config, and HARDWARE inputs are converted to it, so the
     * software canvases in this class can draw and extract alpha from them.
     */
    private static final Bitmap.Config DRAW_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * Caps the number of stacked layers; initBitmapCount clamps larger selection counts to it.
     */
    private static final int MAX_BITMAP_COUNT = 3;

    /**
     * Base layer alpha out of 255; the animated alphas multiply it, e.g. 242 * 0.5 gives 121 when
     * a layer is drawn.
     */
    private static final int ALPHA_BASIS = 242;
    /**
     * Back layers get a random shift within plus or minus dp2px of this value and a random tilt
     * within plus or minus SHADOW_ROTATION_ANGLE degrees.
     */
    private static final float SHADOW_OFFSET_LENGTH = 6.0F;
    private static final float SHADOW_ROTATION_ANGLE = 4.0F;
    /**
     * These three radii are zero, so dp2px(0) / 2 gives 0 for each of the first, second and third
     * shader radii, and the default margin in initBitmapOffset is 0 as well.
     */
    private static final float SHADOW_SHADER_FIRST_RADIUS = 0.0F;
    private static final float SHADOW_SHADER_SECOND_RADIUS = 0.0F;
    private static final float SHADOW_SHADER_THIRD_RADIUS = 0.0F;
    /**
     * Blur radii in dp for the shadow of the third layer; each is converted with dp2px and then
     * halved before use.
     */
    private static final float SHADOW_THICK_BOTTOM_SHADER_FIRST_RADIUS = 70.0F;
    private static final float SHADOW_THICK_BOTTOM_SHADER_SECOND_RADIUS = 30.0F;
    private static final float SHADOW_THICK_BOTTOM_SHADER_THIRD_RADIUS = 3.0F;
    private static final float SHADOW_THICK_TOP_SHADER_FIRST_RADIUS = 5.0F;
    private static final float SHADOW_THICK_TOP_SHADER_SECOND_RADIUS = 12.0F;
    /**
     * A blurred alpha mask is drawn shifted up and left by radius times this factor so that it
     * sits around the image.
     */
    private static final float SHADOW_LAYER_OFFSET_FACTOR = 1.65F;
    /**
     * Margin in dp on each side of the image, used only for type 0 with at least three selections.
     */
    private static final float SHADOW_MULTI_BITMAP_OFFSET = 70.0F;
    private static final float SHADOW_SHADER_SCALE_FACTOR_PICTURE = 1.1F;
    private static final float SHADOW_SHADER_SCALE_FACTOR_FILE_GRID = 0.45F;
    private static final float SHADOW_SHADER_SCALE_FACTOR_FILE_LIST = 0.85F;
    /**
     * Fractions of the screen width and height that give mMaxWidth and mMaxHeight in resizeScale.
     */
    private static final float SHADOW_MAX_PICTURE_WIDTH = 0.15F;
    private static final float SHADOW_MAX_PICTURE_HEIGHT = 0.25F;
    private static final float SHADOW_MAX_WIDTH = 0.8F;
    private static final float SHADOW_MAX_HEIGHT = 0.25F;
    private static final float SHADOW_SHADER_SCALE_FACTOR_COMMON = 0.75F;

    /**
     * Created in drawFileList; the round-corner shadow drawing depends on that call having
     * happened first.
     */
    private Paint mRoundCornerShaderPaint;

    /**
     * A weak reference lets the context be collected; each method that needs it logs and returns
     * when it has been cleared.
     */
    private WeakReference<Context> mContext;

    /**
     * dp2px reads these metrics, so the constructor assigns them before its first dp2px call.
     */
    private DisplayMetrics mDisplayMetrics;

    /**
     * 图片的视图大小
     */
    private int mViewWidth;
    /**
     * Size of the pressed view; the constructor returns early when either is zero, which is what
     * keeps the divisions in resizeScale off zero.
     */
    private int mViewHeight;

    private float mRoundCornerRadius;
    private int mFirstShaderRadius;
    private int mSecondShaderRadius;
    private int mThirdShaderRadius;

    /**
     * Images for the front, second and third layers; the single-image path sets all three to null
     * once mCachedBitmap has been drawn.
     */
    private Bitmap mImage;
    private Bitmap mSecondImage;
    private Bitmap mThirdImage;

    private final Random mRandom = new Random();
    /**
     * Bounds for getRandomTranslation, set by drawPicture and drawFileList before any back layer
     * is cached.
     */
    private int mTranslationMax;
    private int mTranslationMin;
    /**
     * Single-image render cache; it stays null in multi-select mode, where onDrawShadow draws
     * straight onto the given canvas.
     */
    private Bitmap mCachedBitmap = null;
    private Paint mFileListPaint;
    /**
     * Filled by initScreenSize only for types 1, 3, 4 and 5, which are also the only types whose
     * screen-pixel check in cropBitmap reads them.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Per-layer cache holding the image, its margin and its shadow, built once per layer and
     * reused on each redraw.
     */
    private final Bitmap[] mCachedBitmaps = new Bitmap[MAX_BITMAP_COUNT];
    /**
     * Width and height per layer; prepareLayerMatrix uses the difference from layer 0 to centre a
     * smaller back layer under the front one.
     */
    private final int[][] mBitmapSize = new int[MAX_BITMAP_COUNT][2];

    /**
     * 保存各图片拖拽动画开始拖拽位置的偏差
     */
    private final int[][] mStartDeviations = {{0, 0}, {-1, -1}, {-1, -1}};

    /**
     * 保存多图时各图片的起始位置、边界大小
     */
    private final Rect[] mStartRects = {new Rect(), null, null};
    /**
     * Front image plus the margin on both sides; this is the shadow size reported to the
     * framework.
     */
    private final Rect mLargestRect = new Rect();

    /**
     * 图片多选的原始参数，记录初始的偏移和旋转角度
     */
    private final DrawParameter[] mDrawParameters = {new DrawParameter(), null, null};
    /**
     * Scratch matrix shared by all layers, so each layer resets it before building its transform.
     */
    private final Matrix mMatrix = new Matrix();

    private Paint mBitmapPaint = new Paint();
    private Paint mShaderPaint = new Paint();
    private Paint mExtractAlphaPaint = new Paint();
    private final Matrix mCacheMatrix = new Matrix();

    /**
     * Set when more than one item is selected; it chooses between the stacked path and the cached
     * single-image path.
     */
    private boolean isMultiSelectMode = false;
    /**
     * Set per type by resizeScale; cropBitmap reads it to limit height for type 3 and width for
     * type 4.
     */
    private float mScale = SHADOW_SHADER_SCALE_FACTOR_PICTURE;
    /**
     * Becomes SHADOW_SHADER_SCALE_FACTOR_COMMON when the single_hand_mode global setting is
     * non-empty; it scales the canvas in onDrawShadow and the reported metrics.
     */
    private float mWindowScale = 1.0F;

    /**
     * 多图偏移和旋转所乘的比例
     */
    private float mOffsetFraction = 0.0F;
    private int mSelectCount = 0;
    /**
     * Number of layers actually drawn, min(selectCount, 3).
     */
    private int mBitmapCount = 0;
    /**
     * Margin added on each side of the image, leaving room for the blurred shadow and the tilted
     * back layers.
     */
    private int mBitmapOffsetX;
    private int mBitmapOffsetY;
    private int mMaxWidth;
    private int mMaxHeight;
    private int mBitmapAlpha = ALPHA_BASIS;
    private int mSecondBitmapAlpha = ALPHA_BASIS;
    private int mThirdBitmapAlpha = ALPHA_BASIS;
    /**
     * Backboard fill for file lists; drawFileList switches it to a dark grey when the system is in
     * night mode.
     */
    private int mBackboardColor = 0XFFFFFFFF;
    private Paint mCachePaint;
    /**
     * When true, onDrawShadow logs a warning and draws nothing.
     */
    private boolean mIsRecycled = false;

    /**
     * 动画的当前透明度
     */
    private final float[] mAnimatedAlphas = {1.0f, 1.0f, 1.0f};
    /**
     * Per-layer scale applied about the centre of each cached bitmap.
     */
    private final float[] mAnimatedScales = {1.0f, 1.0f, 1.0f};
    private Paint mBackboardPaint;

    /**
     * Raw type from the caller; setShadowType maps it onto the parent class field of the same
     * name.
     */
    private int mShadowType;

    /**
     * Size chosen by the last cropBitmap call; -1 until a crop has run.
     */
    private int mBitmapWidth = -1;
    private int mBitmapHeight = -1;

    /**
    * 多图绘制时各层图片的旋转角度和偏移量
    */
    private static class DrawParameter {
        private final float mRotation;
        private final int mOffsetX;
        private final int mOffsetY;

        public DrawParameter() {
            this(0.0f, 0, 0);
        }

        public DrawParameter(float rotation, int xOffset, int yOffset) {
            mRotation = rotation;
            mOffsetX = xOffset;
            mOffsetY = yOffset;
        }
    }

    /**
     * 唯一公开的构造函数, 使用HnDragShadowBuilder定制拖动阴影
     *
     * @param context 应用程序的上下文
     * @param view 按下时获取的视图
     * @param selectCount 批量选中文件的数量
     * @param shadowType 阴影的类型
     */
    public HnDragShadowBuilder(Context context, View view, int selectCount, int shadowType) {
        // On this early return all sizes and rects stay zero, so onProvideShadowMetrics reports a
        // 0 x 0 shadow.
        if (context == null || view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }

        mContext = new WeakReference<>(context);
        mViewWidth = view.getWidth();
        mViewHeight = view.getHeight();

        mSelectCount = selectCount;
        mShadowType = shadowType;
        // Needs mShadowType assigned on the previous line, since the mapping reads it.
        setShadowType();
        mDisplayMetrics = context.getResources().getDisplayMetrics();

        if (mSelectCount > 1) {
            isMultiSelectMode = true;
        }

        // resizeScale needs mViewWidth, mViewHeight and mContext set above, and cropBitmap further
        // down needs the mScale, mMaxWidth and mMaxHeight it computes.
        initBitmapCount();
        resizeScale();

        // Corner radius of the backboard and of the round-corner shadow, 12dp rounded to pixels.
        mRoundCornerRadius = dp2px(12);
        mFirstShaderRadius = dp2px(SHADOW_SHADER_FIRST_RADIUS) / 2;
        mSecondShaderRadius = dp2px(SHADOW_SHADER_SECOND_RADIUS) / 2;
        mThirdShaderRadius = dp2px(SHADOW_SHADER_THIRD_RADIUS) / 2;
        // Runs after mThirdShaderRadius is set, because the default margin is derived from it.
        initBitmapOffset(shadowType);

        Bitmap bitmap = getBitmap(view);
        mImage = cropBitmap(bitmap)
            .orElse(null);

        // Crop failed, so the size arrays and rects keep their zero defaults.
        if (this.mImage == null) {
            return;
        }

        // Example at density 3 with a 200 x 100 image and a 70dp margin of 210 px: start rect
        // (210,210,410,310) and largest rect 620 x 520.
        mBitmapSize[0][0] = mImage.getWidth();
        mBitmapSize[0][1] = mImage.getHeight();
        mStartRects[0] = new Rect(0, 0, mImage.getWidth(), mImage.getHeight());
        mStartRects[0].offset(mBitmapOffsetX, mBitmapOffsetY);
        mLargestRect.set(
            0,
            0,
            mImage.getWidth() + mBitmapOffsetX * 2,
            mImage.getHeight() + mBitmapOffsetY * 2
        );
    }

    /**
     * Returns a new software bitmap of the target size taken from the top-left corner, after
     * downscaling very large images for types 1, 3, 4 and 5 and clamping height (type 3) or width
     * (type 4); returns empty for a null or recycled input.
     */
    private Optional<Bitmap> cropBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            HnLogger.error(TAG, "bitmap is null or recycled");
            return Optional.empty();
        }

        Bitmap resizedBitmap;
        Matrix normalMatrix = new Matrix();
        normalMatrix.setScale(1, 1);
        int targetWidth = bitmap.getWidth();
        int targetHeight = bitmap.getHeight();

        boolean isRingHand = (mShadowType == 3 || mShadowType == 4);
        boolean isSingleGrid = (mShadowType == 1 || mShadowType == 5);

        // Types 3 and 4 (isRingHand) and types 1 and 5 (isSingleGrid) share the check that shrinks
        // images holding more pixels than the screen.
        if (isRingHand || isSingleGrid) {
            int screenPixel = mScreenWidth * mScreenHeight;
            int picturePixel = targetWidth * targetHeight;

            // The area ratio is applied to each axis, e.g. a 2,592,000-pixel screen and a 4000 x
            // 3000 image give scale 0.216 and a 864 x 648 result.
            if (picturePixel > screenPixel) {
                float scale = (float) screenPixel / picturePixel;
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(scale, scale);

                resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), scaleMatrix, true);

                // On success the input is recycled, so callers must not use the bitmap they passed
                // in, and the parent's bitmap size is updated by reflection.
                if (resizedBitmap != null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    targetWidth = resizedBitmap.getWidth();
                    targetHeight = resizedBitmap.getHeight();
                    initBitmapSize(targetWidth, targetHeight);
                } else {
                    resizedBitmap = bitmap;
                }
            } else {
                resizedBitmap = bitmap;
            }
        } else {
            resizedBitmap = bitmap;
        }

        // 类型3限制图片高度、类型4限制图片宽度不超过最大值
        if (mShadowType == 3) {
            if (mScale * targetHeight > mMaxHeight) {
                int limitedHeight = (int) (mMaxHeight / mScale);
                if (limitedHeight < targetHeight) {
                    targetHeight = limitedHeight;
                }
            }
        } else if (mShadowType == 4) {
            if (mScale * targetWidth > mMaxWidth) {
                int limitedWidth = (int) (mMaxWidth / mScale);
                if (limitedWidth < targetWidth) {
                    targetWidth = limitedWidth;
                }
            }
        }

        this.mBitmapWidth = targetWidth;
        this.mBitmapHeight = targetHeight;

        // HARDWARE 配置的位图先经 Picture 绘制为软件位图
        if (resizedBitmap.getConfig() == Bitmap.Config.HARDWARE) {
            Picture picture = new Picture();
            Canvas canvasNew = picture.beginRecording(targetWidth, targetHeight);
            canvasNew.drawBitmap(resizedBitmap, 0, 0, null);
            picture.endRecording();
            return Optional.ofNullable(Bitmap.createBitmap(picture, targetWidth, targetHeight, DRAW_CONFIG));
        }

        // Identity matrix and no filtering, so this is a plain crop of the region from (0,0) to
        // the target size.
        return Optional.ofNullable(Bitmap.createBitmap(
            resizedBitmap,
            0,
            0,
            targetWidth,
            targetHeight,
            normalMatrix,
            false
        ));
    }

    /**
     * Rounds by adding 0.5 and truncating: at density 2.75, 6dp gives 16.5 + 0.5 = 17, while -6dp
     * gives -16.5 + 0.5 = -16.
     */
    private int dp2px(float dp) {
        float densityValue = (float) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            mDisplayMetrics
        ) + 0.5f;

        return (int) densityValue;
    }

    /**
     * The backboard paint must already exist; drawFileList creates it before any call.
     */
    private void drawBackBoard(Canvas canvas, RectF rect, int backboardColor) {
        mBackboardPaint.setColor(backboardColor);
        canvas.drawRoundRect(rect, mRoundCornerRadius, mRoundCornerRadius, mBackboardPaint);
    }

    /**
     * Drawing path for type 2: a rounded backboard with an outer blur behind each image, plus back
     * layers when several items are selected; its paints are recreated on every call.
     */
    private void drawFileList(Canvas canvas) {
        Configuration configuration = Resources.getSystem().getConfiguration();
        if (configuration.isNightModeActive()) {
            mBackboardColor = 0XFF262626;
        }

        mBackboardPaint = new Paint();
        mRoundCornerShaderPaint = new Paint();
        mFileListPaint = new Paint();

        int endX = mBitmapOffsetX + mBitmapSize[0][0];
        int endY = mBitmapOffsetY + mBitmapSize[0][1];

        mBackboardPaint.setAlpha(ALPHA_BASIS);
        mBackboardPaint.setAntiAlias(true);

        // active:多文件拖动
        if (isMultiSelectMode && mSecondImage != null) {
            mTranslationMax = dp2px(SHADOW_OFFSET_LENGTH);
            mTranslationMin = dp2px(-SHADOW_OFFSET_LENGTH);
            drawMultiFileList(canvas, endX, endY);
        }

        RectF rect = new RectF(mBitmapOffsetX, mBitmapOffsetY, endX, endY);

        // active:多文件拖动
        if (isMultiSelectMode) {
            // 缓存第一层图片位图
            if (mCachedBitmaps[0] == null && this.mImage != null && !this.mImage.isRecycled()) {
                mCachedBitmaps[0] = Bitmap.createBitmap(
                    mBitmapOffsetX * 2 + this.mImage.getWidth(),
                    mBitmapOffsetY * 2 + this.mImage.getHeight(),
                    DRAW_CONFIG
                );
                Canvas cacheCanvas = new Canvas(mCachedBitmaps[0]);
                drawFileListShader(cacheCanvas, rect);
                drawBackBoard(cacheCanvas, rect, mBackboardColor);
                drawFileListBitmap(cacheCanvas, this.mImage, mBitmapOffsetX, mBitmapOffsetY);
            }

            // Nothing is drawn when the front image was missing or recycled before a cache
            // existed.
            if (mCachedBitmaps[0] == null) {
                return;
            }

            mMatrix.reset();
            mMatrix.postScale(
                mAnimatedScales[0],
                mAnimatedScales[0],
                mCachedBitmaps[0].getWidth() / 2,
                mCachedBitmaps[0].getHeight() / 2
            );

            mFileListPaint.setAlpha((int) (mBitmapAlpha * mAnimatedAlphas[0]));
            canvas.drawBitmap(mCachedBitmaps[0], mMatrix, mFileListPaint);
        } else {
            // Single-image mode draws straight onto the canvas it is given, which onDrawShadow
            // backs with mCachedBitmap.
            if (this.mImage == null || this.mImage.isRecycled()) {
                return;
            }

            drawFileListShader(canvas, rect);
            drawBackBoard(canvas, rect, mBackboardColor);
            drawFileListBitmap(canvas, this.mImage, mBitmapOffsetX, mBitmapOffsetY);
        }
    }

    /**
     * Resets the shared paint to the base alpha; the caller sets the animated alpha again before
     * it draws each cached layer.
     */
    private void drawFileListBitmap(Canvas canvas, Bitmap fileListBitmap, int offsetX, int offsetY) {
        mFileListPaint.setAntiAlias(true);
        mFileListPaint.setAlpha(ALPHA_BASIS);
        canvas.drawBitmap(fileListBitmap, offsetX, offsetY, mFileListPaint);
    }

    private void drawFileListShader(Canvas canvas, RectF rect) {
        drawRoundCornerShader(canvas, rect, 0, mFirstShaderRadius);
        drawRoundCornerShader(canvas, rect, 0, mSecondShaderRadius);
        drawRoundCornerShader(canvas, rect, 0, mThirdShaderRadius);
    }

    /**
     * Draws the third layer and then the second, so the second overlaps the third; maxWidth and
     * maxHeight are the front image's end coordinates, so each back backboard gets the front
     * layer's rect.
     */
    private void drawMultiFileList(Canvas canvas, int maxWidth, int maxHeight) {
        mFileListPaint.setAntiAlias(true);
        mFileListPaint.setAlpha(ALPHA_BASIS);

        if (mBitmapCount == MAX_BITMAP_COUNT) {
            if (mThirdImage != null && !mThirdImage.isRecycled() && mCachedBitmaps[2] == null) {
                mCachedBitmaps[2] = Bitmap.createBitmap(
                    mBitmapOffsetX * 2 + mThirdImage.getWidth(),
                    mBitmapOffsetY * 2 + mThirdImage.getHeight(),
                    DRAW_CONFIG
                );
                Canvas cacheCanvas = new Canvas(mCachedBitmaps[2]);
                RectF thirdRect = initFileRectF(maxWidth, maxHeight, 0, 0);

                drawFileListShader(cacheCanvas, thirdRect);
                drawBackBoard(cacheCanvas, thirdRect, mBackboardColor);
                drawFileListBitmap(cacheCanvas, mThirdImage, mBitmapOffsetX, mBitmapOffsetY);

                // The tilt and shift are drawn only here, when the cache is created, so they stay
                // fixed on later redraws.
                float thirdRotation = getRandomRotation();
                int thirdOffsetX = getRandomTranslation();
                int thirdOffsetY = getRandomTranslation();
                mDrawParameters[2] = new DrawParameter(thirdRotation, thirdOffsetX,
                    thirdOffsetY);
            }

            // Drawn on every call with the current animated alpha and scale, even when the cache
            // already existed.
            if (mThirdImage != null && !mThirdImage.isRecycled()) {
                prepareLayerMatrix(mMatrix, 2);
                mFileListPaint.setAlpha((int) (mThirdBitmapAlpha * mAnimatedAlphas[2]));
                canvas.drawBitmap(mCachedBitmaps[2], mMatrix, mFileListPaint);
            }
        }

        if (mBitmapCount > 1) {
            if (mSecondImage != null && !mSecondImage.isRecycled() && mCachedBitmaps[1] == null) {
                mCachedBitmaps[1] = Bitmap.createBitmap(
                    mBitmapOffsetX * 2 + mSecondImage.getWidth(),
                    mBitmapOffsetY * 2 + mSecondImage.getHeight(),
                    DRAW_CONFIG
                );
                Canvas cacheCanvas = new Canvas(mCachedBitmaps[1]);
                RectF secondRect = initFileRectF(maxWidth, maxHeight, 0, 0);

                drawFileListShader(cacheCanvas, secondRect);
                drawBackBoard(cacheCanvas, secondRect, mBackboardColor);
                drawFileListBitmap(cacheCanvas, mSecondImage, mBitmapOffsetX, mBitmapOffsetY);

                float secondRotation = getRandomRotation();
                int secondOffsetX = getRandomTranslation();
                int secondOffsetY = getRandomTranslation();
                mDrawParameters[1] = new DrawParameter(secondRotation, secondOffsetX,
                    secondOffsetY);
            }

            if (mSecondImage != null && !mSecondImage.isRecycled()) {
                prepareLayerMatrix(mMatrix, 1);
                mFileListPaint.setAlpha((int) (mSecondBitmapAlpha * mAnimatedAlphas[1]));
                canvas.drawBitmap(mCachedBitmaps[1], mMatrix, mFileListPaint);
            }
        }
    }

    /**
     * Picture counterpart of drawMultiFileList: the third layer gets the thick bottom shadow, the
     * second the thick top shadow, and each cache is stored only after it has been painted.
     */
    private void drawMultiPicture(Canvas canvas) {
        if (mBitmapCount == MAX_BITMAP_COUNT) {
            if (mThirdImage != null && !mThirdImage.isRecycled()) {
                if (mCachedBitmaps[2] == null) {
                    Bitmap thirdBitmap = Bitmap.createBitmap(
                        mThirdImage.getWidth() + mBitmapOffsetX * 2,
                        mThirdImage.getHeight() + mBitmapOffsetY * 2,
                        DRAW_CONFIG);
                    Canvas cacheCanvas = new Canvas(thirdBitmap);
                    cacheCanvas.drawBitmap(mThirdImage, mBitmapOffsetX, mBitmapOffsetY, null);
                    drawThickBottomShader(cacheCanvas, mThirdImage, 0, 0);
                    mCachedBitmaps[2] = thirdBitmap;

                    float thirdRotation = getRandomRotation();
                    int thirdOffsetX = getRandomTranslation();
                    int thirdOffsetY = getRandomTranslation();
                    mDrawParameters[2] = new DrawParameter(thirdRotation, thirdOffsetX, thirdOffsetY);
                }

                prepareLayerMatrix(mMatrix, 2);
                mBitmapPaint.setAlpha((int) (mThirdBitmapAlpha * mAnimatedAlphas[2]));
                canvas.drawBitmap(mCachedBitmaps[2], mMatrix, mBitmapPaint);
            }
        }

        if (mBitmapCount > 1) {
            if (mSecondImage != null && !mSecondImage.isRecycled()) {
                if (mCachedBitmaps[1] == null) {
                    Bitmap secondBitmap = Bitmap.createBitmap(
                        mSecondImage.getWidth() + mBitmapOffsetX * 2,
                        mSecondImage.getHeight() + mBitmapOffsetY * 2,
                        DRAW_CONFIG
                    );
                    Canvas cacheCanvas = new Canvas(secondBitmap);
                    cacheCanvas.drawBitmap(mSecondImage, mBitmapOffsetX, mBitmapOffsetY, null);
                    drawThickTopShader(cacheCanvas, mSecondImage, 0, 0);
                    mCachedBitmaps[1] = secondBitmap;

                    float secondRotation = getRandomRotation();
                    int secondOffsetX = getRandomTranslation();
                    int secondOffsetY = getRandomTranslation();
                    mDrawParameters[1] = new DrawParameter(secondRotation, secondOffsetX,
                        secondOffsetY);
                }

                prepareLayerMatrix(mMatrix, 1);
                mBitmapPaint.setAlpha((int) (mSecondBitmapAlpha * mAnimatedAlphas[1]));
                canvas.drawBitmap(mCachedBitmaps[1], mMatrix, mBitmapPaint);
            }
        }
    }

    /**
     * Drawing path for types 0, 1, 3, 4, 5 and 6; multi-select draws the back layers first and the
     * front cache last.
     */
    private void drawPicture(Canvas canvas) {
        if (isMultiSelectMode) {
            mTranslationMax = dp2px(SHADOW_OFFSET_LENGTH);
            mTranslationMin = dp2px(-SHADOW_OFFSET_LENGTH);
            drawMultiPicture(canvas);
        }

        mBitmapPaint.setAlpha(mBitmapAlpha);

        if (isMultiSelectMode) {
            if (mCachedBitmaps[0] == null && this.mImage != null && !this.mImage.isRecycled()) {
                Bitmap imageBitmap = Bitmap.createBitmap(
                    this.mImage.getWidth() + mBitmapOffsetX * 2,
                    this.mImage.getHeight() + mBitmapOffsetY * 2,
                    DRAW_CONFIG
                );

                Canvas cacheCanvas = new Canvas(imageBitmap);
                // For the front layer the shadow is drawn before the image, so the image covers
                // any part of the shadow that overlaps it.
                drawShader(cacheCanvas, this.mImage, 0, 0);
                cacheCanvas.drawBitmap(this.mImage, mBitmapOffsetX, mBitmapOffsetY, null);
                mCachedBitmaps[0] = imageBitmap;
            }

            if (mCachedBitmaps[0] == null) {
                return;
            }

            mMatrix.reset();
            mMatrix.postScale(
                mAnimatedScales[0],
                mAnimatedScales[0],
                mCachedBitmaps[0].getWidth() / 2,
                mCachedBitmaps[0].getHeight() / 2
            );
            mBitmapPaint.setAlpha((int) (mBitmapAlpha * mAnimatedAlphas[0]));
            canvas.drawBitmap(mCachedBitmaps[0], mMatrix, mBitmapPaint);
        } else {
            if (this.mImage == null || this.mImage.isRecycled()) {
                return;
            }
            // Drawn at the margin offset, which matches where onProvideShadowMetrics puts the
            // touch point.
            canvas.drawBitmap(this.mImage, mBitmapOffsetX, mBitmapOffsetY, mBitmapPaint);
        }
    }

    /**
     * An OUTER blur paints only outside the rounded rect, so the backboard drawn afterwards is not
     * darkened.
     */
    private void drawRoundCornerShader(Canvas canvas, RectF rect, int shaderColor, int radius) {
        mRoundCornerShaderPaint.setColor(shaderColor);
        mRoundCornerShaderPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER));
        canvas.drawRoundRect(rect, mRoundCornerRadius, mRoundCornerRadius, mRoundCornerShaderPaint);
    }

    /**
     * Three stacked outer-blur layers using the first, second and third radii, each drawn with
     * colour 0x00.
     */
    private void drawShader(Canvas canvas, Bitmap bitmap, int offsetX, int offsetY) {
        int shadowAlpha0x00 = 0x00;

        mShaderPaint.setColor(shadowAlpha0x00);
        drawShaderLayer(canvas, bitmap, mFirstShaderRadius, offsetX, offsetY);

        mShaderPaint.setColor(shadowAlpha0x00);
        drawShaderLayer(canvas, bitmap, mSecondShaderRadius, offsetX, offsetY);

        mShaderPaint.setColor(shadowAlpha0x00);
        drawShaderLayer(canvas, bitmap, mThirdShaderRadius, offsetX, offsetY);
    }

    /**
     * extractAlpha turns the blurred image into an alpha mask drawn in mShaderPaint's colour; e.g.
     * radius 10 with a 210 px margin places it at (int)(210 - 16.5) = 193. Every call in this
     * class passes offsets of 0.
     */
    private void drawShaderLayer(Canvas canvas, Bitmap bitmap, int radius, int offsetX,
        int offsetY) {
        mExtractAlphaPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER));
        // The offset argument is null, so the mask's own shift is not read;
        // SHADOW_LAYER_OFFSET_FACTOR sets the shift instead.
        Bitmap tmp = bitmap.extractAlpha(mExtractAlphaPaint, null);
        canvas.drawBitmap(
            tmp,
            (int) (mBitmapOffsetX - radius * SHADOW_LAYER_OFFSET_FACTOR + offsetX),
            (int) (mBitmapOffsetY - radius * SHADOW_LAYER_OFFSET_FACTOR + offsetY),
            mShaderPaint
        );
    }

    /**
     * Three layers with radii of 70, 30 and 3dp, each halved, in colours from the alpha10, alpha10
     * and alpha15 resources; at density 3 the first radius is 105 px, shifted by 173 px.
     */
    private void drawThickBottomShader(Canvas canvas, Bitmap bitmap, int offsetX, int offsetY) {
        Context context = mContext.get();
        if (context == null) {
            HnLogger.error(TAG, "context is null");
            return;
        }

        mShaderPaint.setColor(context.getResources().getColor(R.color.hnshadow_drag_drop_alpha10));
        drawShaderLayer(
            canvas,
            bitmap,
            dp2px(SHADOW_THICK_BOTTOM_SHADER_FIRST_RADIUS) / 2,
            offsetX,
            offsetY
        );

        mShaderPaint
            .setColor(context.getResources().getColor(R.color.hnshadow_drag_drop_alpha10));
        drawShaderLayer(
            canvas,
            bitmap,
            dp2px(SHADOW_THICK_BOTTOM_SHADER_SECOND_RADIUS) / 2,
            offsetX,
            offsetY
        );

        mShaderPaint
            .setColor(context.getResources().getColor(R.color.hnshadow_drag_drop_alpha15));
        drawShaderLayer(
            canvas,
            bitmap,
            dp2px(SHADOW_THICK_BOTTOM_SHADER_THIRD_RADIUS) / 2,
            offsetX,
            offsetY
        );
    }

    /**
     * Two layers with radii of 5 and 12dp, each halved, in colours from the alpha20 and alpha5
     * resources; skipped when the context is gone.
     */
    private void drawThickTopShader(Canvas canvas, Bitmap bitmap, int offsetX, int offsetY) {
        Context context = mContext.get();
        if (context == null) {
            HnLogger.error(TAG, "context is null");
            return;
        }

        mShaderPaint.setColor(context.getResources().getColor(R.color.hnshadow_drag_drop_alpha20));
        drawShaderLayer(
            canvas,
            bitmap,
            dp2px(SHADOW_THICK_TOP_SHADER_FIRST_RADIUS) / 2,
            offsetX,
            offsetY
        );

        mShaderPaint
            .setColor(context.getResources().getColor(R.color.hnshadow_drag_drop_alpha5));
        drawShaderLayer(
            canvas,
            bitmap,
            dp2px(SHADOW_THICK_TOP_SHADER_SECOND_RADIUS) / 2,
            offsetX,
            offsetY
        );
    }

    /**
     * Uses the measured size rather than the laid-out size checked in the constructor;
     * createBitmap throws for a non-positive size, and that case returns null.
     */
    private Bitmap getBitmap(View view) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(
                view.getMeasuredWidth(),
                view.getMeasuredHeight(),
                DRAW_CONFIG
            );
            view.draw(new Canvas(bitmap));
        } catch (IllegalArgumentException e) {
            HnLogger.error(TAG, "Create bitmap failed when get bitmap from view");
        }

        return bitmap;
    }

    private float getRandomRotation() {
        // nextFloat is in [0,1), so this gives a tilt in [-4, 4) degrees.
        return mRandom.nextFloat() * SHADOW_ROTATION_ANGLE * 2 - SHADOW_ROTATION_ANGLE;
    }

    private int getRandomTranslation() {
        // Inclusive range: at density 2.75 the bounds are -16 and 17, giving nextInt(34) - 16,
        // i.e. -16 to 17; max must not be below min, or nextInt gets a non-positive bound.
        return mRandom.nextInt(mTranslationMax - mTranslationMin + 1) + mTranslationMin;
    }

    /**
     * 计算拖动的实际图片数
     */
    private void initBitmapCount() {
        // Example: a selection of 5 gives 3 layers, while 0 or 1 stay as they are.
        mBitmapCount = mSelectCount;

        if (mBitmapCount > MAX_BITMAP_COUNT) {
            mBitmapCount = MAX_BITMAP_COUNT;
        }
    }

    private void initBitmapOffset(int shadowType) {
        // Only type 0 with at least three selections gets the wide margin; every other case uses
        // twice the third radius.
        if (shadowType == 0 && mSelectCount >= MAX_BITMAP_COUNT) {
            mBitmapOffsetX = dp2px(SHADOW_MULTI_BITMAP_OFFSET);
            mBitmapOffsetY = dp2px(SHADOW_MULTI_BITMAP_OFFSET);
        } else {
            mBitmapOffsetX = mThirdShaderRadius * 2;
            mBitmapOffsetY = mThirdShaderRadius * 2;
        }
    }

    /**
     * 加上阴影角标的偏移量，计算当前文件图片外框
     */
    private RectF initFileRectF(int windowWidth, int windowHeight, int startPositionOffsetX,
        int startPositionOffsetY) {
        // The left and top start at the margin, while right and bottom are the given end
        // coordinates, and both corners move by the start offset.
        int left = mBitmapOffsetX + startPositionOffsetX;
        int top = mBitmapOffsetY + startPositionOffsetY;
        int right = windowWidth + startPositionOffsetX;
        int bottom = windowHeight + startPositionOffsetY;
        return new RectF(left, top, right, bottom);
    }

    /**
     * If the context has been cleared, the screen size stays 0.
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

    /**
     * Get WindowScale
     */
    private void initWindowScale() {
        Context context = mContext.get();
        if (context == null) {
            HnLogger.error(TAG, "context is null");
            return;
        }

        // Any non-empty value of this global setting selects the 0.75 scale; a missing or empty
        // value keeps 1.0.
        String singleHand = Settings.Global
                        .getString(context.getContentResolver(), "single_hand_mode");
        if (!TextUtils.isEmpty(singleHand)) {
            mWindowScale = SHADOW_SHADER_SCALE_FACTOR_COMMON;
        }
    }

    /**
     * Requires the layer's cached bitmap and DrawParameter to exist. The steps are scale and then
     * rotate about the cache centre, shift by the scaled random offset plus half the size
     * difference from layer 0, then add the start deviation weighted by 1 - fraction; e.g. offset
     * 10, fraction 0.5, widths 400 and 300 and deviation -1 give 5 + 50 - 0.5 = 54.5.
     */
    private void prepareLayerMatrix(Matrix matrix, int index) {
        matrix.reset();
        matrix.postScale(
            mAnimatedScales[index],
            mAnimatedScales[index],
            mCachedBitmaps[index].getWidth() / 2.0f,
            mCachedBitmaps[index].getHeight() / 2.0f
        );
        matrix.postRotate(
            mDrawParameters[index].mRotation * mOffsetFraction,
            mCachedBitmaps[index].getWidth() / 2.0f,
            mCachedBitmaps[index].getHeight() / 2.0f
        );
        matrix.postTranslate(
            mDrawParameters[index].mOffsetX * mOffsetFraction
                + (mBitmapSize[0][0] - mBitmapSize[index][0]) / 2.0f,
            mDrawParameters[index].mOffsetY * mOffsetFraction
                + (mBitmapSize[0][1] - mBitmapSize[index][1]) / 2.0f
        );
        matrix.postTranslate(
            mStartDeviations[index][0] * (1 - mOffsetFraction),
            mStartDeviations[index][1] * (1 - mOffsetFraction)
        );
    }

    /**
     * 根据文件类型调整图案缩放比例
     */
    private void resizeScale() {
        initWindowScale();
        // Types 1 and 5 share the same rule: on a 1080 x 2400 screen the limits are 864 x 600; a
        // 1000 x 200 view gets 0.85 * window scale, and a 500 x 1200 view gets 600 / 1200 = 0.5
        // times window scale, because the height check runs last.
        if (mShadowType == 0) {
            mScale = mWindowScale * SHADOW_SHADER_SCALE_FACTOR_PICTURE;
        } else if (mShadowType == 1) {
            mScale = 1.0f;

            initScreenSize();
            mMaxWidth = (int) (mScreenWidth * SHADOW_MAX_WIDTH);
            mMaxHeight = (int) (mScreenHeight * SHADOW_MAX_HEIGHT);
            if (mViewWidth > mMaxWidth && mViewHeight < mMaxHeight) {
                mScale = mWindowScale * SHADOW_SHADER_SCALE_FACTOR_FILE_LIST;
            }

            // 长图限制
            if (mViewHeight != 0 && mViewHeight > mMaxHeight) {
                mScale = (float) mMaxHeight / mViewHeight * mWindowScale;
            }
        } else if (mShadowType == 2) {
            mScale = mWindowScale * SHADOW_SHADER_SCALE_FACTOR_FILE_GRID;
        } else if (mShadowType == 3) {
            mScale = 1.0f;

            initScreenSize();
            mMaxWidth = (int) (mScreenWidth * SHADOW_MAX_PICTURE_WIDTH);
            mMaxHeight = (int) (mScreenHeight * SHADOW_MAX_PICTURE_HEIGHT);
            // Scales the view to 15% of the screen width, e.g. 162 / 540 = 0.3 before the window
            // scale.
            mScale = (float) mMaxWidth / mViewWidth * mWindowScale;

        } else if (mShadowType == 4) {
            mScale = 1.0f;

            initScreenSize();
            // Type 4 swaps the axes: width is limited to a quarter of the screen height, height to
            // 15% of the screen width, and the scale follows the view height.
            mMaxWidth = (int) (mScreenHeight * SHADOW_MAX_PICTURE_HEIGHT);
            mMaxHeight = (int) (mScreenWidth * SHADOW_MAX_PICTURE_WIDTH);
            mScale = (float) mMaxHeight / mViewHeight * mWindowScale;
        } else if (mShadowType == 5) {
            mScale = 1.0f;

            initScreenSize();
            mMaxWidth = (int) (mScreenWidth * SHADOW_MAX_WIDTH);
            mMaxHeight = (int) (mScreenHeight * SHADOW_MAX_HEIGHT);
            if (mViewWidth > mMaxWidth && mViewHeight < mMaxHeight) {
                mScale = mWindowScale * SHADOW_SHADER_SCALE_FACTOR_FILE_LIST;
            }

            // 长图限制
            if (mViewHeight != 0 && mViewHeight > mMaxHeight) {
                mScale = (float) mMaxHeight / mViewHeight * mWindowScale;
            }
        } else {
            mScale = 1.0f;
        }
    }

    /**
    * 反射调用父类的 updateBitmapSize 方法
    */
    public void initBitmapSize(int width, int height) {
        // Called after a downscale in cropBitmap and from setMultiBitmap so the parent's bitmap
        // size matches the new front image.
        HwReflectUtil.callMethod(
            this,
            "updateBitmapSize",
            new Class[]{int.class, int.class},
            new Object[]{width, height},
            View.DragShadowBuilder.class
        );
    }

    /**
     * 反射调用，切换阴影位置
     */
    public void initShadowPosition(int cursorX, int cursorY) {
        // Passes the cursor position to the parent's setShadowPosition through the same reflection
        // helper.
        HwReflectUtil.callMethod(
            this,
            "setShadowPosition",
            new Class[]{int.class, int.class},
            new Object[]{cursorX, cursorY},
            View.DragShadowBuilder.class
        );
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        // When the builder is marked recycled, no drawing happens.
        if (mIsRecycled) {
            HnLogger.warning(TAG, "already recycled, call onDrawShadow failed");
            return;
        }

        // With the start rect set to the margin and the largest rect at the origin, this is
        // normally 0, e.g. 210 - 210 - 0; the translation is undone at the end of the method.
        int offsetX = mStartRects[0].left - mBitmapOffsetX - mLargestRect.left;
        int offsetY = mStartRects[0].top - mBitmapOffsetY - mLargestRect.top;
        float scale = mWindowScale;
        canvas.scale(scale, scale);
        canvas.translate(offsetX, offsetY);

        // In single-image mode the cache is filled on the first call only; in multi-select mode
        // mCachedBitmap stays null, so this block renders the layers onto the canvas on every
        // call.
        if (mCachedBitmap == null) {
            try {
                if (!isMultiSelectMode) {
                    mCachedBitmap = Bitmap.createBitmap(
                        mImage.getWidth() + mBitmapOffsetX * 2,
                        mImage.getHeight() + mBitmapOffsetY * 2,
                        DRAW_CONFIG
                    );
                }
            } catch (IllegalArgumentException e) {
                HnLogger.error(TAG, "Create bitmap failed when calling onDrawShadow()");
                return;
            }

            Canvas cacheCanvas;
            if (isMultiSelectMode) {
                cacheCanvas = canvas;
            } else {
                cacheCanvas = new Canvas(mCachedBitmap);
            }

            int alpha = 0;
            cacheCanvas.drawARGB(alpha, alpha, alpha, alpha);

            // Type 2 takes the file-list path; any unknown type only logs, and in single mode the
            // empty cache is still drawn.
            switch (mShadowType) {
                case 0:
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                    drawPicture(cacheCanvas);
                    break;
                case 2:
                    drawFileList(cacheCanvas);
                    break;
                default:
                    HnLogger.error(TAG, "invalid shadow type");
                    break;
            }
        }

        // Once the cache holds the rendered result, the source images are released and only the
        // cache is drawn, scaled about its centre.
        if (!isMultiSelectMode && mCachedBitmap != null) {
            mImage = null;
            mSecondImage = null;
            mThirdImage = null;

            if (mCachePaint == null) {
                mCachePaint = new Paint();
            }

            mCacheMatrix.reset();
            mCacheMatrix.postScale(
                mAnimatedScales[0],
                mAnimatedScales[0],
                mCachedBitmap.getWidth() / 2,
                mCachedBitmap.getHeight() / 2
            );
            canvas.drawBitmap(mCachedBitmap, mCacheMatrix, mCachePaint);
        }

        canvas.translate(-offsetX, -offsetY);
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        outShadowSize.set(
            (int) (mLargestRect.width() * mWindowScale), (int) (mLargestRect.height() * mWindowScale)
        );
        outShadowTouchPoint.set(
            (int) (mStartRects[0].centerX() * mWindowScale), (int) (mStartRects[0].centerY() * mWindowScale)
        );
    }

    /**
     * Needs at least three entries; a null entry crops to null and leaves that layer out. Inputs
     * may be recycled by cropBitmap, and the front rects are updated only when the first image
     * crops successfully.
     */
    public void setMultiBitmap(Bitmap[] bitmaps) {
        mImage = cropBitmap(bitmaps[0]).orElse(null);
        mSecondImage = cropBitmap(bitmaps[1]).orElse(null);
        mThirdImage = cropBitmap(bitmaps[2]).orElse(null);

        if (mSecondImage != null) {
            mBitmapSize[1][0] = mSecondImage.getWidth();
            mBitmapSize[1][1] = mSecondImage.getHeight();
        }

        if (mThirdImage != null) {
            mBitmapSize[2][0] = mThirdImage.getWidth();
            mBitmapSize[2][1] = mThirdImage.getHeight();
        }

        if (mImage != null) {
            initBitmapSize(mImage.getWidth(), mImage.getHeight());
            mBitmapSize[0][0] = mImage.getWidth();
            mBitmapSize[0][1] = mImage.getHeight();

            mStartRects[0] = new Rect(0, 0, mImage.getWidth(), mImage.getHeight());
            mStartRects[0].offset(mBitmapOffsetX, mBitmapOffsetY);
            mLargestRect.set(
                0,
                0,
                mImage.getWidth() + mBitmapOffsetX * 2,
                mImage.getHeight() + mBitmapOffsetY * 2
            );
        }
    }

    // 将阴影类型映射为父类的阴影类型
    public void setShadowType() {
        // Reads the parent field through HwReflectUtil with -1 as the default, and writes the
        // mapped value only when the read succeeded.
        int shadowType = HwReflectUtil.getInt(
            this,
            "mShadowType",
            View.DragShadowBuilder.class,
            -1
        );

        if (shadowType != -1) {
            // Mapping: 0 to 2, 2 to 3, 3 to 4, 4 to 5, 5 to 0, 6 to 7; type 1 and any other value
            // give 1.
            int result = 1;
            if (mShadowType == 0) {
                result = 2;
            } else if (mShadowType == 2) {
                result = 3;
            } else if (mShadowType == 3) {
                result = 4;
            } else if (mShadowType == 4) {
                result = 5;
            } else if (mShadowType == 5) {
                result = 0;
            } else if (mShadowType == 6) {
                result = 7;
            }
            HwReflectUtil.setInt(
                "mShadowType",
                this,
                result,
                View.DragShadowBuilder.class
            );
        }
    }
}
