/*
 * Draws a captured screen image as a door panel that swings about one vertical edge with 3D
 * perspective, plus a shadow, gradient masks and, in multi-window state, a black strip behind it.
 * The prepare*Animator methods return ValueAnimators whose per-frame listeners write the rotation
 * angle, view scale, translation and mask alpha, then call invalidate. onDraw keeps its canvas in
 * mCanvas and drawView reads that shared state to draw. setIsLeft must run before the open or shut
 * animators, because it sets the scale, maximum angle and mask drawables. onMeasure supplies the
 * size and vertical centre. Each open/shut or always-open/always-close pair starts from the
 * complement of its partner's progress, so a reversal continues from the same pose.
 */
package com.hihonor.hntransgate.ui.view.door;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.hihonor.dynamicanimation.interpolator.SpringInterpolator;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.TransGateStateManager;
import com.hihonor.uikit.hweffect.engine.HnShadowDrawable;

public class OpenAndShutView extends View {
    private static final String TAG = "OpenAndShutView";

    private static final int DEFAULT_ALPHA = 255;

    /**
     * Value of mTriggerType that marks a swipe-up trigger. With it, opening uses fast-out-slow-in
     * over MIDDLE_ANIM_DURATION, the side door mask is not drawn, and setIsLeft creates the
     * circular mask.
     */
    private static final int SWIPE_UP_OPERATION = 2;

    private static final long MIDDLE_ANIM_DURATION = 250L;

    /**
     * Used in setIsLeft as a negative dif in pixels. Subtracting a negative dif adds 36 to the
     * numerator of mScaleX.
     */
    private static final int PAD_NAVIGATION_BAR_HEIGHT = 36;

    /**
     * Horizontal pivot for both the camera matrix and the view pivot. 0 swings the door about its
     * left edge and mWidth about its right edge.
     */
    private float mCenterX = 0;

    private float mCenterY;

    private float mWidth;

    private float mHeight;

    private Camera mCamera = new Camera();

    // animation attributes
    private ValueAnimator mOpenAnimator;

    private ValueAnimator mShutAnimator;

    /**
     * The spring's own getDuration also sets the length of a non-swipe open animation.
     */
    private SpringInterpolator mOpenInterpolator = new SpringInterpolator(220.0f, 25.0f);

    private PathInterpolator mShutInterpolator = new PathInterpolator(0.40f, 0.00f, 0.20f, 1.00f);

    private Interpolator mInterpolator = null;

    private float mTranslateMargin;

    private float mMaxDegree;

    private float mDefaultDegree;

    private float mScaleX;

    private float mScaleY;

    private float mMiddleScaleX;

    private float mMiddleScaleY;

    /**
     * Y-axis angle that drawView applies on every draw. The animator listeners write it.
     */
    private float currentDegree = 0;

    /**
     * While true, drawRoundView draws rounded corners and the circular mask gets the window corner
     * radius. Otherwise corners are square.
     */
    private boolean mIsDoorOpen;

    private float mInitRadius;

    /**
     * Corner radii passed to drawRoundRect as {rx, ry}, both the window corner radius.
     */
    private float[] mRadius;

    private boolean mIsLeft; // doorScrollTransGate is left or not

    /**
     * Read from the default display only in initParams. It stays -1 before then, which matches
     * none of the rotation branches.
     */
    private int mCurrentRotation = -1;

    private WindowManager mWindowManager;

    private Bitmap mDefaultBitmap;

    private Bitmap mSysScreenshotBitmap;

    /**
     * Canvas of the current onDraw call. The drawing helpers use it, so they are only meaningful
     * during onDraw.
     */
    private Canvas mCanvas;

    private Context mContext;

    private RectF mRoundRect = new RectF();

    private Matrix mCameraMatrix = new Matrix();

    private GradientDrawable mDoorMaskDrawable;

    private Paint screenPaint;

    /**
     * Display density, used to divide the camera matrix's perspective terms.
     */
    private float mScreenScale;

    private HnShadowDrawable mShadowDrawable;

    /**
     * Set from outside. Compared against SWIPE_UP_OPERATION to choose interpolator, duration and
     * masks.
     */
    public int mTriggerType;

    private ValueAnimator mAlwaysOpenAnimator;

    private ValueAnimator mAlwaysCloseAnimator;

    private float mServiceListWidth;

    private float mStatusHeight;

    private int mSize; // left waterfall inset of a curved screen

    private float mComplementaryHeight; // height of the background layer drawn in multi-window state

    private GradientDrawable mCircleOpenDoorMask;

    private int mNavBarPixelHeight = 0;

    /**
     * Cross-fade weight between the two images: 0 shows only the system screenshot and 1 only
     * mDefaultBitmap. Only the open animator's fraction writes it.
     */
    private float shotAlphaValue = 0;

    public OpenAndShutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // The window manager must be obtained before initParams, which reads the display rotation
        // from it.
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mNavBarPixelHeight= CommonUtils.getNavigationBarHeight(mContext);
        initParams();
    }

    // draw background layer along the edge given by the current rotation
    private void drawBackgroundColor() {
        // Strip depth is three status bar heights, or the whole view height if no status bar
        // height was found. For example, a status bar of 80 px gives a 240 px strip.
        mComplementaryHeight = mStatusHeight == 0 ? mHeight : mStatusHeight * 3;
        // A new Paint is opaque black by default, so the strip is black.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rectF = new RectF();
        Log.d(TAG, "mComplementaryHeight: " + mComplementaryHeight + "current rotation: " + mCurrentRotation);
        // Puts the strip along the top for rotation 0, the left for 90, the right for 270 and the
        // bottom for 180. The 0 and 180 cases are inset by mSize on both sides. Any other rotation
        // leaves rectF empty, so nothing visible is drawn.
        if (mCurrentRotation == Surface.ROTATION_0) {
            rectF = new RectF(mSize, 0, mWidth - mSize, mComplementaryHeight);
        } else if (mCurrentRotation == Surface.ROTATION_90) {
            rectF = new RectF(0, 0, mComplementaryHeight, mHeight);
        } else if (mCurrentRotation == Surface.ROTATION_270) {
            rectF = new RectF(mWidth - mComplementaryHeight, 0, mWidth, mHeight);
        } else if (mCurrentRotation == Surface.ROTATION_180) {
            rectF = new RectF(mSize, mHeight - mComplementaryHeight, mWidth - mSize, mHeight);
        }
        drawRoundView(mRadius, mCanvas, paint, rectF);
    }

    /**
     * Draws a rounded rect while the door is open, otherwise a plain rect.
     */
    private void drawRoundView(float[] radius, Canvas canvas, Paint paint, RectF rectF) {
        if (mIsDoorOpen) {
            canvas.drawRoundRect(rectF, radius[0], radius[1], paint);
        } else {
            canvas.drawRect(rectF, paint);
        }
    }

    private void drawView() {
        // 3D Camera Rotation
        mCamera.save();
        mCameraMatrix.reset();
        // Camera produces a perspective matrix for a rotation about the Y axis through the origin.
        mCamera.rotateY(currentDegree);
        mCamera.getMatrix(mCameraMatrix);
        mCamera.restore();
        float[] values = new float[9];
        mCameraMatrix.getValues(values);
        // Dividing the perspective terms by density weakens the foreshortening in proportion to
        // density. At density 3 the terms become a third of Camera's values.
        values[Matrix.MPERSP_0] = values[Matrix.MPERSP_0] / mScreenScale;
        values[Matrix.MPERSP_1] = values[Matrix.MPERSP_1] / mScreenScale;
        mCameraMatrix.setValues(values);
        // Pre-translating by minus the pivot and post-translating back moves the rotation axis
        // from the origin to (mCenterX, mCenterY).
        mCameraMatrix.preTranslate(-mCenterX, -mCenterY);
        mCameraMatrix.postTranslate(mCenterX, mCenterY);
        // The save/restore pair keeps the 3D matrix from affecting anything drawn on the canvas
        // afterwards.
        mCanvas.save();
        mCanvas.concat(mCameraMatrix);
        if (mShadowDrawable != null) {
            Rect shadowPad = new Rect();
            mShadowDrawable.getPadding(shadowPad);
            // With a waterfall inset the shadow is not widened by its horizontal padding, only
            // stretched vertically.
            if (mSize != 0) {
                mShadowDrawable.setBounds(0, -shadowPad.top, getWidth(), getHeight() + shadowPad.bottom);
            } else {
                mShadowDrawable.setBounds(-shadowPad.left, -shadowPad.top, getWidth() + shadowPad.right,
                    getHeight() + shadowPad.bottom);
            }
            mShadowDrawable.draw(mCanvas);
        }
        // The background strip is drawn before the screenshot, so the screenshot covers it
        // wherever they overlap. The full order is shadow, strip, screenshot, side mask, circle
        // mask.
        if (TransGateStateManager.getInstance().getTransGateState() != null &&
            TransGateStateManager.getInstance().getTransGateState().mIsMultiWindowState) {
            drawBackgroundColor();
        }
        drawScreenShot();
        if (mTriggerType != SWIPE_UP_OPERATION && mDoorMaskDrawable != null) {
            mDoorMaskDrawable.setBounds(mSize, 0, getWidth() - mSize, getHeight());
            mDoorMaskDrawable.draw(mCanvas);
        }
        if (mCircleOpenDoorMask != null) {
            // The circular mask takes the window corner radius only while the door is open,
            // matching drawRoundView's rounded rect.
            float radii = mIsDoorOpen ? mInitRadius : 0.0f;
            mCircleOpenDoorMask.setCornerRadius(radii);
            mCircleOpenDoorMask.setBounds(mSize, 0, getWidth() - mSize, getHeight());
            mCircleOpenDoorMask.draw(mCanvas);
        }
        mCanvas.restore();
    }

    private int getStatusHeight() {
        int statusBarHeight = 0;
        // Looks up the framework dimen by name. If it is absent the id is 0 and the height stays
        // 0, which makes drawBackgroundColor use the full height.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    private void initParams() {
        Resources res = getResources();
        mInterpolator = new FastOutSlowInInterpolator();
        mInitRadius = DoorOperationUtils.getWindowCornerRadius(res);
        mRadius = new float[] {mInitRadius, mInitRadius};
        mTranslateMargin = getResources().getDimension(R.dimen.translate_distance);
        // The int cast drops the fractional pixels of the dimension.
        mServiceListWidth = (int) getResources().getDimension(R.dimen.dockbar_width);
        mScaleX = getResources().getDimension(R.dimen.default_scale_x);
        mScaleY = getResources().getDimension(R.dimen.default_scale_y);
        mMiddleScaleX = getResources().getDimension(R.dimen.middle_scale_x);
        mMiddleScaleY = getResources().getDimension(R.dimen.middle_scale_y);
        // mMaxDegree and mScaleX are only starting values. setIsLeft replaces both when the
        // display width and density are positive.
        mMaxDegree = getResources().getDimension(R.dimen.default_open_degree);
        mDefaultDegree = getResources().getDimension(R.dimen.default_open_degree);
        mScreenScale = mContext.getResources().getDisplayMetrics().density;
        mStatusHeight = getStatusHeight();
        mCurrentRotation = mWindowManager.getDefaultDisplay().getRotation();
        Drawable drawable = mContext.getDrawable(R.drawable.door_shadow);
        // The shadow is used only if the resource inflates to HnShadowDrawable. Otherwise it stays
        // null and drawView skips it.
        if (drawable instanceof HnShadowDrawable) {
            mShadowDrawable = (HnShadowDrawable) drawable;
            mShadowDrawable.setCornerRadius(mInitRadius);
        }
        setBackgroundColor(Color.TRANSPARENT);
        // The waterfall inset is read only on a curved screen outside landscape, and only once
        // here. In every other case mSize keeps its default of 0.
        if (isCurveAndInwardRetraction()) {
            WindowMetrics metrics = null;
            DisplayCutout displayCutout = null;
            if (mWindowManager != null) {
                metrics = mWindowManager.getCurrentWindowMetrics();
            }
            if (metrics != null && metrics.getWindowInsets() != null) {
                displayCutout = metrics.getWindowInsets().getDisplayCutout();
            }
            if (displayCutout != null && displayCutout.getWaterfallInsets() != null) {
                // Only the left inset is read, and callers use it on both sides.
                mSize = displayCutout.getWaterfallInsets().left;
            } else {
                mSize = 0;
            }
        }
    }

    private void initSysScreenshot() {
        // With a null bitmap the previous screenPaint is kept. drawScreenShot checks
        // mSysScreenshotBitmap before touching screenPaint.
        if (mSysScreenshotBitmap != null) {
            BitmapShader bitmapShader = new BitmapShader(mSysScreenshotBitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            screenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            screenPaint.setShader(bitmapShader);
        }
    }

    private boolean isCurveAndInwardRetraction() {
        return CommonUtils.isCurve() && getContext().getResources()
                .getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public void drawScreenShot() {
        // Skips a bitmap that recycleDefaultBitmap has already recycled or cleared, and falls back
        // to plain white.
        if (mDefaultBitmap != null && !mDefaultBitmap.isRecycled()) {
            BitmapShader magicBitShader = new BitmapShader(mDefaultBitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
            Paint magicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            magicPaint.setShader(magicBitShader);
            // The image rect excludes mSize on both sides, so the panel avoids the curved edges.
            mRoundRect.set(mSize, 0, mWidth - mSize, mHeight);
            if (mSysScreenshotBitmap != null) {
                // Cross-fade: the system screenshot is drawn first, then mDefaultBitmap over it.
                // For example, shotAlphaValue 0.25 gives a magic alpha of 63 and a screenshot
                // alpha of 191. Without a system screenshot, magicPaint keeps full alpha.
                magicPaint.setAlpha((int) (shotAlphaValue * DEFAULT_ALPHA));
                screenPaint.setAlpha((int) ((1 - shotAlphaValue) * DEFAULT_ALPHA));
                drawRoundView(mRadius, mCanvas, screenPaint, mRoundRect);
            }
            drawRoundView(mRadius, mCanvas, magicPaint, mRoundRect);
        } else {
            // The white fallback reuses whatever mRoundRect last held, set by onMeasure or an
            // earlier draw.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            drawRoundView(mRadius, mCanvas, paint, mRoundRect);
            Log.d(TAG, "can not get screen shot, draw default color");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Kept in a field so drawView and its helpers can draw without passing the canvas along.
        mCanvas = canvas;
        drawView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        Log.i(TAG, "mWidth is " + mWidth + ", mHeight is " + mHeight);
        // Only the vertical centre is derived here. mCenterX is chosen by the prepare methods.
        mCenterY = mHeight / 2;
        mRoundRect.set(0, 0, mWidth, mHeight);
    }

    /**
     * Moves the door from the always-open pose to the middle pose. The angle goes from mMaxDegree
     * to 0, scale goes from mScaleX/mScaleY to the middle scales, and the view slides left. If
     * always-open is running at 0.3, this animator starts at 0.7.
     */
    public ValueAnimator prepareAlwaysCloseDoorAnimator() {
        float currentFraction = 0f;
        if (mAlwaysOpenAnimator != null && mAlwaysOpenAnimator.isRunning()) {
            currentFraction = 1f - mAlwaysOpenAnimator.getAnimatedFraction();
        }
        mCenterX = 0;
        final float translate = mTranslateMargin;
        final float degree = mMaxDegree;
        // Pivot at half the width scaled by the middle X scale.
        setPivotX(mWidth * mMiddleScaleX / 2);
        setPivotY(mCenterY);
        mAlwaysCloseAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAlwaysCloseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // For ofFloat(0, 1) the animated value equals the interpolated fraction.
                float fraction = (Float) mAlwaysCloseAnimator.getAnimatedValue();
                currentDegree = (1 - fraction) * degree;
                setScaleX(mScaleX - (mScaleX - mMiddleScaleX) * fraction);
                setScaleY(mScaleY - (mScaleY - mMiddleScaleY) * fraction);
                // Below 9 degrees the slide is amplified by 10/degree + 1. For example, a degree
                // of 5 gives a factor of 3, ending at -3 × translate.
                if (degree < 9) {
                    setTranslationX(-translate * fraction * (10 / degree + 1));
                } else {
                    setTranslationX(-translate * fraction);
                }
                invalidate();
            }
        });
        mAlwaysCloseAnimator.setInterpolator(mInterpolator);
        mAlwaysCloseAnimator.setCurrentFraction(currentFraction);
        mAlwaysCloseAnimator.setDuration(250);
        return mAlwaysCloseAnimator;
    }

    /**
     * Opposite of prepareAlwaysCloseDoorAnimator, pivoting about the left edge. The angle grows
     * from 0 to mMaxDegree and scale grows from the middle scales to mScaleX/mScaleY. Translation
     * is held at +mTranslateMargin on every frame rather than animated.
     */
    public ValueAnimator prepareAlwaysOpenDoorAnimator() {
        Log.i(TAG, "start always open animation");
        float currentFraction = 0f;
        if (mAlwaysCloseAnimator != null && mAlwaysCloseAnimator.isRunning()) {
            currentFraction = 1f - mAlwaysCloseAnimator.getAnimatedFraction();
        }
        mCenterX = 0;
        final float translate = mTranslateMargin;
        final float degree = mMaxDegree;
        setPivotX(0);
        setPivotY(mCenterY);
        mAlwaysOpenAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAlwaysOpenAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = mAlwaysOpenAnimator.getAnimatedFraction();
                currentDegree = degree * fraction;
                setScaleX(mMiddleScaleX + (mScaleX - mMiddleScaleX) * fraction);
                setScaleY(mMiddleScaleY + (mScaleY - mMiddleScaleY) * fraction);
                setTranslationX(translate);
                invalidate();
            }
        });
        mAlwaysOpenAnimator.setInterpolator(mInterpolator);
        mAlwaysOpenAnimator.setCurrentFraction(currentFraction);
        mAlwaysOpenAnimator.setDuration(250);
        return mAlwaysOpenAnimator;
    }

    /**
     * Swings the door open from flat, resuming from the shut animator's complement if that is
     * running. On swipe-up it sets mDoorMaskDrawable directly, so setIsLeft must have assigned it
     * first.
     */
    public ValueAnimator prepareOpenDoorAnimator() {
        Log.i(TAG, "start open animation");
        float currentFraction = 0f;
        if (mShutAnimator != null && mShutAnimator.isRunning()) {
            currentFraction = 1f - mShutAnimator.getAnimatedFraction();
        }
        if (mTriggerType == SWIPE_UP_OPERATION) {
            mDoorMaskDrawable.setAlpha(DEFAULT_ALPHA);
        }
        final float translate;
        final float degree;
        // For a door that is not on the left, the pivot is the left edge with positive angle and
        // slide. The left case mirrors this with the right edge and negated values.
        if (!mIsLeft) {
            mCenterX = 0;
            translate = mTranslateMargin;
            degree = mMaxDegree;
        } else {
            mCenterX = mWidth;
            translate = -mTranslateMargin;
            degree = -mMaxDegree;
        }
        setPivotX(mCenterX);
        setPivotY(mCenterY);
        mOpenAnimator = ValueAnimator.ofFloat(0f, 1f);
        mOpenAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = mOpenAnimator.getAnimatedFraction();
                shotAlphaValue = fraction;
                currentDegree = degree * fraction;
                // Scale shrinks from 1 towards mScaleX. For example, mScaleX 0.8 at fraction 0.5
                // gives 0.9.
                setScaleX(1 - (1 - mScaleX) * fraction);
                setScaleY(1 - (1 - mScaleY) * fraction);
                setTranslationX(translate * fraction);
                if (mDoorMaskDrawable != null && mTriggerType != SWIPE_UP_OPERATION) {
                    // The side mask fades in with the swing, from transparent to opaque.
                    mDoorMaskDrawable.setAlpha((int) (fraction *  DEFAULT_ALPHA));
                }
                invalidate();
            }
        });
        // Swipe-up uses fast-out-slow-in for 250 ms. Any other trigger uses the spring and the
        // spring's own duration.
        mOpenAnimator.setInterpolator(mTriggerType == SWIPE_UP_OPERATION ? mInterpolator : mOpenInterpolator);
        long iDuration = (long) mOpenInterpolator.getDuration();
        mOpenAnimator.setCurrentFraction(currentFraction);
        mOpenAnimator.setDuration(mTriggerType == SWIPE_UP_OPERATION ? MIDDLE_ANIM_DURATION : iDuration);
        return mOpenAnimator;
    }

    /**
     * Returns the door to flat: angle to 0, scale to 1, slide to 0, and side mask alpha to 0. If
     * the open animator reports 0.6 when this is built, the shut animator starts at 0.4.
     * shotAlphaValue is left where opening put it.
     */
    public ValueAnimator prepareShutDoorAnimator() {
        Log.d(TAG, "start shut animation");
        float currentFraction = 0f;
        if (mOpenAnimator != null && mOpenAnimator.isRunning()) {
            currentFraction = 1f - mOpenAnimator.getAnimatedFraction();
        }
        final float translate;
        final float degree;
        if (!mIsLeft) {
            mCenterX = 0;
            translate = mTranslateMargin;
            degree = mMaxDegree;
        } else {
            mCenterX = mWidth;
            translate = -mTranslateMargin;
            degree = -mMaxDegree;
        }
        setPivotX(mCenterX);
        setPivotY(mCenterY);
        mShutAnimator = ValueAnimator.ofFloat(0f, 1f);
        mShutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) mShutAnimator.getAnimatedValue();
                currentDegree = (1 - fraction) * degree;
                setScaleX(mScaleX + (1 - mScaleX) * fraction);
                setScaleY(mScaleY + (1 - mScaleY) * fraction);
                setTranslationX(translate * (1 - fraction));
                if (mDoorMaskDrawable != null && mTriggerType != SWIPE_UP_OPERATION) {
                    mDoorMaskDrawable.setAlpha((int) ((1 - fraction) *  DEFAULT_ALPHA));
                }
                invalidate();
            }
        });
        mShutAnimator.setInterpolator(mShutInterpolator);
        mShutAnimator.setCurrentFraction(currentFraction);
        mShutAnimator.setDuration(MIDDLE_ANIM_DURATION);
        return mShutAnimator;
    }

    /**
     * After recycling, the field is cleared, so the next draw uses the white fallback.
     */
    public void recycleDefaultBitmap() {
        if (mDefaultBitmap != null && !mDefaultBitmap.isRecycled()) {
            Log.i(TAG, "recycleDefaultBitmap");
            mDefaultBitmap.recycle();
            mDefaultBitmap = null;
        }
    }

    /**
     * Does not invalidate; the new bitmap appears on the next draw.
     */
    public void setBitmap(Bitmap bitmap) {
        Log.i(TAG, "setBitmap");
        mDefaultBitmap = bitmap;
    }

    /**
     * Sets the swing side, then derives the door scale and maximum angle from the display width.
     * dif shifts the width by the status bar, navigation bar or pad bar, depending on rotation,
     * side, device type and CommonUtils.shouldPlaceholder.
     */
    public void setIsLeft(boolean isLeft) {
        this.mIsLeft = isLeft;
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        boolean isPad = UiUtils.isPad();
        int dif = 0;
        if (!CommonUtils.shouldPlaceholder(mContext)) {
            if (mCurrentRotation == Surface.ROTATION_90) {
                if (!isPad) {
                    dif = mIsLeft ? (int)mStatusHeight : mNavBarPixelHeight;
                }  else {
                    dif = -PAD_NAVIGATION_BAR_HEIGHT;
                }
            } else if (mCurrentRotation == Surface.ROTATION_270 && !mIsLeft) {
                if (!isPad) {
                    dif = (int)(mStatusHeight + mNavBarPixelHeight);
                }  else {
                    dif = -PAD_NAVIGATION_BAR_HEIGHT;
                }
            } else if (isPad) {
                if (mCurrentRotation == Surface.ROTATION_270) {
                    dif = -PAD_NAVIGATION_BAR_HEIGHT;
                }
            }
        } else {
            if ((mCurrentRotation == Surface.ROTATION_90 && mIsLeft) ||
                (mCurrentRotation == Surface.ROTATION_270 && !mIsLeft)) {
                dif = (int)mStatusHeight;
            }
        }
        Log.i(TAG, "initParams, screenWidth is " + displayWidth);
        // densityDpi / 160 is the standard Android density factor.
        float density = getResources().getConfiguration().densityDpi / 160.0f;

        // The guard avoids division by zero and keeps the initParams values otherwise. Example:
        // width 1080, c1×density 100 and dif 0 give 980 / 993.6 ≈ 0.986. With c2×density 108,
        // mMaxDegree is 1.0.
        if (displayWidth > 0 && density > 0) {
            mScaleX = (displayWidth -
                    getResources().getInteger(R.integer.door_scale_x_c1) * density - dif) /
                    (displayWidth * 0.92f);
            mMaxDegree = 10.0f / (displayWidth / (getResources().getInteger(R.integer.door_degree_c2) * density));
        }
        // The circular mask exists only for swipe-up. Otherwise it is cleared so drawView skips
        // it.
        if (mTriggerType == SWIPE_UP_OPERATION) {
            mCircleOpenDoorMask = (GradientDrawable) mContext.getDrawable(R.drawable.door_mask_layer_circle);
            mCircleOpenDoorMask.setAlpha(DEFAULT_ALPHA);
        } else {
            mCircleOpenDoorMask = null;
        }
        Drawable drawable;
        if (this.mIsLeft) {
            drawable = mContext.getDrawable(R.drawable.door_mask_layer_left);
        } else {
            drawable = mContext.getDrawable(R.drawable.door_mask_layer_right);
        }
        // The side mask starts fully transparent and the open animator fades it in. If the
        // resource is not a GradientDrawable, the previous mask is kept.
        if (drawable instanceof GradientDrawable) {
            mDoorMaskDrawable = (GradientDrawable) drawable;
            mDoorMaskDrawable.setAlpha(0);
            mDoorMaskDrawable.setCornerRadius(mInitRadius);
        }
    }

    /**
     * Does not invalidate; it changes the corners and mask radius from the next draw on.
     */
    public void setOpenDoor(boolean openDoor) {
        this.mIsDoorOpen = openDoor;
    }

    /**
     * Rebuilds the shader paint from the new screenshot so drawScreenShot can cross-fade it.
     */
    public void setScreenBitmap(Bitmap bitmap) {
        this.mSysScreenshotBitmap = bitmap;
        initSysScreenshot();
    }
}
