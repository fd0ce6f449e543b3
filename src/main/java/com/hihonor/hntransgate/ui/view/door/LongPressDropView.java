/*
 * Shows the bitmap of an item dropped onto the door area, settles it into an allowed on-screen
 * rectangle, and lets the user drag it out again as a global drag-and-drop. The constructor
 * computes two screen areas: noReduceArea decides whether the image must be shrunk, and layoutArea
 * bounds where it may rest. Callers supply the clip data first, because setDragImage and
 * getAnimParams read it. setDragImage then trims and scales the bitmap and records its logical
 * size, setLeftOrRight shifts the layout area, and showCustomDropView makes the view visible.
 * onDragEndAnimator then computes mAnimatorTargetScale, which the touch handling and the motion
 * guide both use to find the view's on-screen bounds; a later move gesture starts the second drag
 * and hides this view.
 */
package com.hihonor.hntransgate.ui.view.door;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.hihonor.android.os.VibratorEx;
import com.hihonor.dynamicanimation.interpolator.SpringInterpolator;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.instruction.GuideState;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.ui.settings.view.HnDragShadowBuilder;
import com.hihonor.hntransgate.ui.view.director.CardGuidanceManager;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.TransGateStateManager;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

/**
 * Drag image control
 */
public class LongPressDropView extends HwImageView {
    /**
     * Image alpha values: the view starts fully transparent in the constructor and becomes opaque
     * in showCustomDropView.
     */
    private static final int ALPHA_NORMAL = 255;
    private static final int ALPHA_TRANSPARENT = 0;
    private static final float AVATAR_MINIMUM_SCALE = 0.5f;
    private static final float SINGLE_HAND_SCALE = 0.75f;
    private static final String TAG = "LongPressDropView";
    private static final float DEFAULT_SCALE = 1.3f;
    private int mWidth;
    private int mHeight;
    private int leftOffset;
    private float mDragImageWidth;
    private float mDragImageHeight;
    private int oriBitmapWidth;
    private int oriBitmapHeight;
    private int imageWidth;
    private int imageHeight;
    private int marginsX;
    private int marginsY;
    private boolean mIsLeft = false;
    private Context mContext;
    private Rect layoutArea;
    private Rect noReduceArea;
    /**
     * Rectangle the image must fit inside after the drop animation; onDragEndAnimator builds it by
     * insetting layoutArea, and resetDragImage reads it later.
     */
    private Rect mVaildRect = null;
    private Bitmap mDragImage;
    private ClipData mCurrentClipData;
    private float firstDownRawX;
    private float firstDownRawY;
    private Rect rect;
    /**
     * Sentinel meaning "not yet read from the clip data"; getAnimParams replaces it once and then
     * reuses the cached value.
     */
    private float mShrinkScale = -2f;
    private long mTimeDown;
    private boolean mIsMotionGuideShowing = false;
    private int mOriViewW;
    private int mOriViewH;
    private float mOriScale = 1.0f;
    private float mAnimatorTargetScale;
    private boolean mOpenIsNeedScale = true;
    /**
     * True from the moment a second drag is started until ACTION_UP or the next drop animation, so
     * that further ACTION_MOVE events in the same gesture do not start another drag.
     */
    private boolean isDrop = false;
    /**
     * Set once the user drags the image out again; from then on the remote callback is no longer
     * told about scale changes, getAnimParams uses the measured view size, and the end-of-drop
     * guides are skipped.
     */
    private boolean mIsSecondDragDrop = false;
    private boolean mIsCutBitmap = false;
    private String mDragPkgName;
    private Rect mDropViewRect;
    private final int screenWidth;
    private final int screenHeight;
    /**
     * Never assigned in this class, so getSuspendAreaScale falls back to 1.0 unless it is
     * positive.
     */
    private float initialScale;
    private final int slop;

    /**
     * Constructor
     */
    public LongPressDropView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        screenWidth = CommonUtils.getScreenWidth(mContext);
        screenHeight = CommonUtils.getFullScreenHeight(mContext);
        slop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setImageAlpha(ALPHA_TRANSPARENT);
        // Both areas depend only on screen size, orientation and resources, so they are computed
        // once here; setDragImage and setLeftOrRight later adjust layoutArea in place.
        calculateNoReduceArea();
    }

    private void calculateNoReduceArea() {
        float yScale = getResources().getDimension(R.dimen.default_scale_y);
        float displacement = getResources().getDimension(R.dimen.default_open_degree);
        // Height cut from both the top and bottom of the screen. For example, with screenHeight
        // 2400, yScale 0.9 and displacement 60, the factor is 1 - 0.01 * 30 = 0.7, so baseArea =
        // 2400 * 0.7 * 0.5 = 840.
        int baseArea = (int) (screenHeight * (1.0f - (yScale / 90.0f) * (90.0f - displacement)) * 0.5f);
        int dockBarWidth = mContext.getResources().getDimensionPixelSize(R.dimen.dockbar_width);
        int horizontalWidth = CommonUtils.dp2Px(mContext, 24.0f);
        int verticalWidth = CommonUtils.dp2Px(mContext, 36.0f);
        // Area where the image keeps its size: dock bar width on the left, dock bar plus 24dp on
        // the right, and baseArea plus 36dp at the top and bottom. If the image is wider or taller
        // than this area, mOpenIsNeedScale becomes true.
        noReduceArea = new Rect(dockBarWidth, baseArea + verticalWidth, screenWidth - dockBarWidth - horizontalWidth,
            screenHeight - baseArea - verticalWidth);
        int rebound = 0;
        leftOffset = 0;
        // In landscape rotated 90 degrees, the status bar sits on the left, so layoutArea starts
        // after it. The right edge is also pulled in by the navigation bar, except on a large
        // unfolded screen.
        if (CommonUtils.isPhoneAnd90Horizontal(mContext)) {
            leftOffset = CommonUtils.getStatusBarHeight(mContext);
            if (!CommonUtils.isFoldExpandState() || CommonUtils.isSmallFoldScreen()) {
                rebound = CommonUtils.getNavigationBarHeight(mContext);
            }
        } else if (CommonUtils.isPhoneAnd270Horizontal(mContext)) {
            if (CommonUtils.isFoldExpandState() && !CommonUtils.isSmallFoldScreen()) {
                rebound = CommonUtils.getStatusBarHeight(mContext);
            } else {
                rebound = CommonUtils.getStatusBarHeight(mContext) + CommonUtils.getNavigationBarHeight(mContext);
            }
        }
        // Unlike noReduceArea, this rectangle uses baseArea without the 36dp inset and removes
        // only the dock bar and any system bar rebound from the right.
        layoutArea = new Rect(leftOffset, baseArea, screenWidth - dockBarWidth - rebound, screenHeight - baseArea);
    }

    /**
     * cutDragBitmap
     *
     * @param bitmap bitmap
     * @param dragType dragType
     * @return Bitmap
     */
    private Bitmap cutDragBitmap(Bitmap bitmap, int dragType) {
        if (bitmap == null) {
            return null;
        }
        long startCutBitmapTime = System.currentTimeMillis();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int[] pixs = new int[bitmapWidth * bitmapHeight];
        bitmap.getPixels(pixs, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        Rect rect = new Rect(-1, -1, -1, -1);
        Rect edgeRect = new Rect(-1, -1, -1, -1);
        // Samples every second pixel of the flattened array to halve the scan cost. The column of
        // a sample is index % bitmapWidth, so with an odd width the sampled columns alternate from
        // row to row.
        for (int index = 0; index < pixs.length; index += 2) {
            int pixVal = pixs[index];
            // Any non-zero pixel, even fully transparent with colour bits set, widens the content
            // bounds. right and bottom store the last column and row index found.
            if (0 != pixVal) {
                int h = index / bitmapWidth;
                if (rect.top == -1) {
                    rect.top = h;
                }
                if (rect.bottom < h) {
                    rect.bottom = h;
                }
                int w = index % bitmapWidth;
                if (rect.left == -1 || rect.left > w) {
                    rect.left = w;
                }
                if (rect.right < w) {
                    rect.right = w;
                }
            }
            // For drag types whose bits 4 to 7 equal 0x10, a second box collects only pixels with
            // alpha of at least 55. Its size replaces oriBitmapWidth and oriBitmapHeight, so faint
            // halos do not count toward the shrink ratio.
            if ((dragType & 240) == 0x10 && ((pixVal >> 24) & 0xff) >= 55) {
                int h = index / bitmapWidth;
                if (edgeRect.top == -1) {
                    edgeRect.top = h;
                }
                if (edgeRect.bottom < h) {
                    edgeRect.bottom = h;
                }
                int w = index % bitmapWidth;
                if (edgeRect.left == -1 || edgeRect.left > w) {
                    edgeRect.left = w;
                }
                if (edgeRect.right < w) {
                    edgeRect.right = w;
                }
            }
        }
        // No usable content box (nothing found, or zero width or height): the untrimmed bitmap is
        // returned and mOpenIsNeedScale is decided from the full bitmap size.
        if (rect.left < 0 || rect.top < 0 || rect.width() <= 0 || rect.height() <= 0 || rect.right > bitmapWidth
            || rect.bottom > bitmapHeight || (rect.right == bitmapWidth && rect.bottom == bitmapHeight)) {
            mOpenIsNeedScale = (noReduceArea != null)
                && (bitmapWidth > noReduceArea.width() || bitmapHeight > noReduceArea.height());
            return bitmap;
        }
        // Overrides the value setDragImage computed from the view size, because now the visible
        // content size is known.
        mOpenIsNeedScale = (noReduceArea != null)
            && (rect.width() > noReduceArea.width() || rect.height() > noReduceArea.height());
        if (edgeRect.width() > 0 && edgeRect.height() > 0) {
            oriBitmapWidth = edgeRect.width();
            oriBitmapHeight = edgeRect.height();
        }
        // Offset of the content centre from the bitmap centre. For example, in a 100-pixel-wide
        // bitmap with content from column 10 to 50: 10 + 20 - 50 = -20.
        marginsX = rect.left + rect.width() / 2 - (bitmapWidth / 2);
        marginsY = rect.top + rect.height() / 2 - (bitmapHeight / 2);
        Log.i(TAG, "cut drag bitmap success. cost time:"
            + (System.currentTimeMillis() - startCutBitmapTime));
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    private HnDragShadowBuilder getHnDragShadowBuilder(View view, Bitmap bitmap) {
        // The shadow builder gets a three-slot bitmap array with only the first slot filled.
        HnDragShadowBuilder builder = new HnDragShadowBuilder(getContext(), view, 1, 6);
        builder.setMultiBitmap(new Bitmap[] {bitmap, null, null});
        return builder;
    }

    /**
     * Maps the larger image side to a shrink duration. Below 336 px it is 250 ms, above 1290 px it
     * is 350 ms, and in between it is 195 + (w - 336) / 954 * 180. For example, w = 813 gives 195
     * + 90 = 285 ms.
     */
    private long getOpenDoorShrinkAnimatorDuration(int bitmapWidth) {
        int startDuration = 250;
        int minBitmapWidth = 336; //mini size of drag bitmap
        int maxBitmapWidth = 1290; //max size of drag bitmap
        int maxAddTime = 180;
        if (bitmapWidth < minBitmapWidth) {
            return startDuration;
        }
        if (bitmapWidth > maxBitmapWidth) {
            return 350L;
        }
        return (long) ((bitmapWidth - minBitmapWidth) / (float) (maxBitmapWidth - minBitmapWidth) * maxAddTime)
            + 195L;
    }

    private Bitmap getResetDragBitmap(Bitmap originBitmap, float targetWidth, float targetHeight) {
        float xScale = targetWidth / (float) originBitmap.getWidth();
        float yScale = targetHeight / (float) originBitmap.getHeight();
        // Fits the bitmap inside the target and then divides by DEFAULT_SCALE. For example,
        // 200x100 into 260x260 gives min(1.3, 2.6) / 1.3 = 1.0.
        float scale = Math.min(xScale, yScale) / DEFAULT_SCALE;
        if (scale <= 0) {
            return originBitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
    }

    /**
     * Uniform fit that keeps the aspect ratio: the smaller of the two axis ratios is used, so one
     * side matches the target and the other is no larger.
     */
    private Bitmap getScaleBitmap(Bitmap originBitmap, float targetWidth, float targetHeight) {
        float xScale = targetWidth / (float) originBitmap.getWidth();
        float yScale = targetHeight / (float) originBitmap.getHeight();
        float scale = Math.min(xScale, yScale);
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scale, scale);
        return Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), scaleMatrix,
            true);
    }

    /**
     * Shrinks by the ratio from getAnimParams, the same ratio setDragImage applies to
     * mDragImageWidth and mDragImageHeight, so the bitmap and the logical size stay consistent.
     */
    private Bitmap getTouchDragBitmap(Bitmap originBitmap) {
        float ratio = (float) getAnimParams().first;
        Log.i(TAG, "getTouchDragBitmap ratio = " + ratio);
        Matrix resetScale = new Matrix();
        resetScale.postScale(ratio, ratio);
        return Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), resetScale,
            true);
    }

    /**
     * Hit box is centred on the rect recorded at ACTION_DOWN but sized from the original view size
     * times mAnimatorTargetScale, so it can be smaller than the whole view when the view was cut.
     */
    private boolean isInClickableArea() {
        Rect rect = new Rect((int) (this.rect.centerX() - (float) mOriViewW * mAnimatorTargetScale / 2),
            (int) (this.rect.centerY() - (float) mOriViewH * mAnimatorTargetScale / 2),
            (int) (this.rect.centerX() + (float) mOriViewW * mAnimatorTargetScale / 2),
            (int) (this.rect.centerY() + (float) mOriViewH * mAnimatorTargetScale / 2));
        return rect.contains((int) firstDownRawX, (int) firstDownRawY);
    }

    private ValueAnimator moveAnimator(PointF startPos, PointF endPos) {
        // Linear evaluator between the two points; the timing curve comes from the interpolator of
        // the AnimatorSet that plays this animator.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(
            (TypeEvaluator<PointF>) (fraction, start, end) -> new PointF(start.x + ((end.x - start.x) * fraction),
            start.y + ((end.y - start.y) * fraction)), startPos, endPos);
        valueAnimator.addUpdateListener(animation -> {
            PointF newPos = (PointF) animation.getAnimatedValue();
            this.setX(newPos.x);
            this.setY(newPos.y);
            // Each frame moves the view by setting its translation coordinates directly.
            this.requestLayout();
        });
        return valueAnimator;
    }

    /**
     * Called on a move when the settled scale is below 1, so the image was shrunk on the door. The
     * bitmap is refitted to the touched rect divided by 1.3, and the logical size is reset from
     * mVaildRect.
     */
    private void resetDragImage() {
        if (mDragImage == null || mVaildRect == null || rect == null) {
            Log.e(TAG, "resetDragImage mDragImage or mVaildRect or rect is null");
            return;
        }
        mDragImage = getResetDragBitmap(mDragImage, rect.width(), rect.height());
        setImageBitmap(mDragImage);
        mDragImageWidth = mVaildRect.width() / DEFAULT_SCALE;
        mDragImageHeight = mVaildRect.height() / DEFAULT_SCALE;
        Log.i(TAG, "resetDragImage mDragImageWidth:" + mDragImageWidth + ", mDragImageHeight:" + mDragImageHeight);

        // The remote callback hears about the 1.3 scale only before the second drag begins. A
        // RemoteException is logged and otherwise ignored.
        if (GuideState.getInstance().getTransGateLogicCenter().getDragElemPopCallback() != null && !mIsSecondDragDrop) {
            try {
                GuideState.getInstance().getTransGateLogicCenter().getDragElemPopCallback().notifySecondScale(
                    DEFAULT_SCALE);
            } catch (RemoteException e) {
                Log.e(TAG, "mDragElemPopCallback requestUnbind failed");
            }
        }
    }

    private Bitmap scaleBitmap(Bitmap originBitmap, float targetRation) {
        // Non-positive ratios return the input unchanged instead of building a degenerate matrix.
        if (targetRation <= 0) {
            return originBitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(targetRation, targetRation);
        return Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
    }

    /**
     * Does nothing without clip data. Otherwise it shows the motion guide only when CommonUtils
     * reports a motion type that still needs guidance.
     */
    private void showMotionDragGuide() {
        if (mCurrentClipData == null) {
            return;
        }
        CommonUtils.MotionType motionType = CommonUtils.getMotionType(mCurrentClipData.getDescription());
        if (motionType != null && CommonUtils.isMotionNeedGuide(getContext(), motionType)) {
            // Set before showing so that the pop-up tip in onDragEndAnimator is suppressed. It is
            // cleared again if showing the toast throws, or when the toast dismisses.
            mIsMotionGuideShowing = true;
            try {
                int[] position = new int[2];
                getLocationOnScreen(position);
                // Screen bounds of the view as scaled by the drop animation; the anchor view for
                // the toast is placed here.
                mDropViewRect = new Rect(position[0], position[1], position[0] + (int) (mWidth * mAnimatorTargetScale),
                    position[1] + (int) (mHeight * mAnimatorTargetScale));
                showMotionPhotoToastView(mDropViewRect, mIsLeft, motionType);
            } catch (WindowManager.BadTokenException e) {
                mIsMotionGuideShowing = false;
                Log.e(TAG, "Failed to show Gif Bubble Pop due to BadTokenException: " + e.getMessage());
            } catch (Exception e) {
                mIsMotionGuideShowing = false;
                Log.e(TAG, "Failed to show Gif Bubble Pop: " + e.getMessage());
            }
        }
    }

    /**
     * getAnimParams
     *
     * @return Pair
     */
    public Pair<Float, Long> getAnimParams() {
        // The shrink scale from the clip data is looked up only once per view. Any value in (0, 1)
        // is used directly with a fixed 250 ms duration.
        if (mShrinkScale == -2.0f) {
            mShrinkScale = CommonUtils.getShrinkScale(mCurrentClipData);
            Log.i(TAG, "getAnimParams shrinkScale:" + mShrinkScale);
        }
        if (mShrinkScale > 0 && mShrinkScale < 1) {
            return new Pair<>(mShrinkScale, 250L);
        }
        // 90dp converted to pixels with rounding. With density 3 this is 270.5.
        float animatorValueHeight = Resources.getSystem().getDisplayMetrics().density * 90.0f + 0.5f;
        // Before the second drag, the bitmap (or alpha edge) size is used; afterwards, the
        // measured view size.
        int dragImageWidth = mIsSecondDragDrop ? mWidth : oriBitmapWidth;
        int dragImageHeight = mIsSecondDragDrop ? mHeight : oriBitmapHeight;
        float scaleTargetXScale = 1;
        // Tall images are scaled so their height becomes 90dp, and other images whose width
        // reaches 90dp are scaled by width; either way the scale is never below 0.5. For example,
        // with density 3, height 541 gives 0.5, and 400x200 gives 270.5 / 400 = 0.676.
        if (dragImageHeight > animatorValueHeight) {
            scaleTargetXScale = Math.max(animatorValueHeight / dragImageHeight, AVATAR_MINIMUM_SCALE);
        } else if (dragImageWidth >= animatorValueHeight || dragImageHeight >= animatorValueHeight) {
            scaleTargetXScale = Math.max(animatorValueHeight / dragImageWidth, AVATAR_MINIMUM_SCALE);
        }
        long scaleDuration = dragImageWidth > dragImageHeight ? getOpenDoorShrinkAnimatorDuration(dragImageWidth)
            : getOpenDoorShrinkAnimatorDuration(dragImageHeight);
        // The scale is capped at 1, so this path only shrinks and never enlarges.
        scaleTargetXScale = Math.min(scaleTargetXScale, 1);
        return new Pair<>(scaleTargetXScale, scaleDuration);
    }

    /**
     * getSuspendAreaScale
     *
     * @return float
     */
    public float getSuspendAreaScale() {
        // Guards against a zero or negative scale, returning 1.0 in that case.
        if (initialScale <= 0) {
            return 1.0f;
        }
        return initialScale;
    }

    public boolean isSecondDragDrop() {
        return mIsSecondDragDrop;
    }

    /**
     * onDragEndAnimator
     */
    public void onDragEndAnimator() {
        // Runs after the drop lands. It needs layoutArea (shifted by setLeftOrRight) and a
        // non-zero mDragImageWidth and mDragImageHeight from setDragImage.
        isDrop = false;
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        // Cut bitmaps get an 18dp inset on each side; otherwise it is 30dp horizontally and 24dp
        // vertically.
        int marginX = mIsCutBitmap ? CommonUtils.dp2Px(mContext, 18) : CommonUtils.dp2Px(mContext, 30);
        int marginY = mIsCutBitmap ? CommonUtils.dp2Px(mContext, 18) : CommonUtils.dp2Px(mContext, 24);
        mVaildRect = new Rect(layoutArea.left + marginX, layoutArea.top + marginY, layoutArea.right - marginX,
            layoutArea.bottom - marginY);
        float scaleXTargetVal = mVaildRect.width() / mDragImageWidth;
        float scaleYTargetVal = mVaildRect.height() / mDragImageHeight;
        float minScale = Math.min(scaleXTargetVal, scaleYTargetVal);
        // Largest uniform scale that fits mVaildRect, capped at 2.0 when the image was shrunk and
        // at 1.3 otherwise. For example, a 900x1200 valid rect and a 600x400 image give min(1.5,
        // 3.0) = 1.5, which becomes 1.3 if no shrink was needed.
        mAnimatorTargetScale = mOpenIsNeedScale ? Math.min(minScale, 2.0f) : Math.min(minScale, DEFAULT_SCALE);
        int reallyWidth = (int) mDragImageWidth;
        int reallyHeight = (int) mDragImageHeight;
        // The view scales around its centre, so these margins are the gap between the unscaled
        // view edge and the scaled image edge. They are negative when the image grows past the
        // view.
        int dragViewScaledXMargin = (int) ((mWidth - reallyWidth * mAnimatorTargetScale) / 2);
        int dragViewScaledYMargin = (int) ((mHeight - reallyHeight * mAnimatorTargetScale) / 2);
        Rect rectTemp = new Rect(location[0] + dragViewScaledXMargin, location[1] + dragViewScaledYMargin,
            location[0] + mWidth - dragViewScaledXMargin, location[1] + mHeight - dragViewScaledYMargin);
        Log.i(TAG, "onDragEndAnimator rect:" + rectTemp + ", mVaildRect:" + mVaildRect + ", mAnimatorTargetScale:"
            + mAnimatorTargetScale);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", getScaleX(), mAnimatorTargetScale);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), mAnimatorTargetScale);
        // When the scaled image already lies inside mVaildRect, only the scale animates; otherwise
        // a move runs at the same time.
        if (this.mVaildRect.contains(rectTemp)) {
            set.playTogether(scaleXAnimator, scaleYAnimator);
        } else {
            PointF startPos = new PointF(this.getX(), this.getY());
            float endPosX = startPos.x;
            float endPosY = startPos.y;
            // An image wider than the valid rect is shifted so that it overhangs both sides by the
            // same amount. Otherwise only the edge that sticks out is pulled back inside.
            if (rectTemp.width() > mVaildRect.width()) {
                endPosX = mVaildRect.left - (rectTemp.width() - mVaildRect.width()) / 2;
            } else {
                endPosX = rectTemp.left < mVaildRect.left ? mVaildRect.left - dragViewScaledXMargin : endPosX;
                endPosX = rectTemp.right > mVaildRect.right ?
                    mVaildRect.right - rectTemp.width() - dragViewScaledXMargin : endPosX;
            }
            // Vertical correction is either top or bottom, with the top checked first.
            if (startPos.y + dragViewScaledYMargin < mVaildRect.top) {
                endPosY = mVaildRect.top - dragViewScaledYMargin;
            } else if (startPos.y + this.getHeight() - dragViewScaledYMargin > mVaildRect.bottom) {
                endPosY = mVaildRect.bottom - this.getHeight() + dragViewScaledYMargin;
            }
            PointF endPos = new PointF(endPosX, endPosY);
            Log.i(TAG, "onDragEndAnimator  startPos:" + startPos + "," + "endPos:" + endPos);
            set.playTogether(scaleXAnimator, scaleYAnimator, moveAnimator(startPos, endPos));
        }
        // Before the second drag, the remote callback is told the scale the image will settle at.
        if (GuideState.getInstance().getTransGateLogicCenter().getDragElemPopCallback() != null && !mIsSecondDragDrop) {
            try {
                GuideState.getInstance().getTransGateLogicCenter().getDragElemPopCallback().notifySecondScale(
                    mAnimatorTargetScale);
            } catch (RemoteException e) {
                Log.e(TAG, "mDragElemPopCallback requestUnbind failed");
            }
        }
        //Set animation curve
        set.setInterpolator(new SpringInterpolator(300f, 23f));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    // When the animation ends, the motion guide is tried only on the first drop
                    // and not for items from the photos package. The pop-up tip is then shown
                    // unless a guide activity or the motion guide is active.
                    if (!mIsSecondDragDrop && !"com.hihonor.photos".equals(mDragPkgName)) {
                        showMotionDragGuide();
                    }
                    if (!GuideState.getInstance().getInGuideActivity() && !mIsMotionGuideShowing
                        && GuideState.getInstance().getTransGateLogicCenter() != null
                        && (CommonUtils.isDropCountGreaterLess(mContext)
                        || GuideState.getInstance().getTransGateLogicCenter().getIsShowNewGuide()
                        || GuideState.getInstance().getTransGateLogicCenter().getIsOnlyLongPressAreaGuide())) {
                        GuideState.getInstance().getTransGateLogicCenter().showPopUpTip(mIsLeft);
                    }
                } catch (WindowManager.BadTokenException e) {
                    Log.e(TAG, "Unable to add window");
                }
            }
        });
        set.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is sized to the bitmap itself, so mWidth and mHeight are the unscaled bitmap
        // size. Visual scaling comes only from scaleX and scaleY.
        if (mDragImage != null) {
            setMeasuredDimension(mDragImage.getWidth(), mDragImage.getHeight());
        }
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int[] location = new int[2];
                this.getLocationOnScreen(location);
                // Records the view's on-screen box using the settled scale. The move handler and
                // the hit test both use it.
                rect = new Rect(location[0], location[1], location[0] + (int) (mWidth * mAnimatorTargetScale),
                    location[1] + (int) (mHeight * mAnimatorTargetScale));
                firstDownRawX = event.getRawX();
                firstDownRawY = event.getRawY();
                mTimeDown = System.currentTimeMillis();
                // Returning false for a touch outside the hit area means the view receives no
                // further events of that gesture, so no drag can start from there.
                return isInClickableArea();
            case MotionEvent.ACTION_UP:
                isDrop = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only once a down was recorded, no drag is already running, and the
                // door is open; otherwise normal handling applies.
                if (rect == null || isDrop
                    || !TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsDoorOpened) {
                    return super.onTouchEvent(event);
                }
                if (mAnimatorTargetScale < 1) {
                    resetDragImage();
                }
                // The shadow bitmap is fitted to the touched on-screen box so the drag starts at
                // the size the user sees.
                Bitmap scaleBitmap = getScaleBitmap(mDragImage, rect.width(), rect.height());
                Log.i(TAG,
                    "onLongClick rect:  " + rect + ",bitmap w:" + scaleBitmap.getWidth() + ",h:"
                        + scaleBitmap.getHeight());
                HnDragShadowBuilder dragShadowBuilder = getHnDragShadowBuilder(this, scaleBitmap);
                int bitmapW = mWidth;
                int bitmapH = mHeight;
                // In single-hand mode, the shadow's top-left corner (the bitmap centred on the
                // box) and the shadow size are scaled by 0.75.
                if (CommonUtils.isSingleHandMode(getContext())) {
                    dragShadowBuilder.initShadowPosition((int) ((rect.centerX() - mWidth / 2) * SINGLE_HAND_SCALE),
                        (int) ((rect.centerY() - mHeight / 2) * SINGLE_HAND_SCALE));
                    bitmapW = (int) (SINGLE_HAND_SCALE * mWidth);
                    bitmapH = (int) (SINGLE_HAND_SCALE * mHeight);
                } else {
                    dragShadowBuilder.initShadowPosition(rect.centerX() - mWidth / 2, rect.centerY() - mHeight / 2);
                }
                dragShadowBuilder.initBitmapSize(bitmapW, bitmapH);
                // Haptic feedback plays only when it is enabled and
                // CommonUtils.isDropCountGreaterLess is false.
                if (TransGateStateManager.getInstance().getTransGateState().mIsHapticFeedbackEnable
                    && !CommonUtils.isDropCountGreaterLess(mContext)) {
                    new VibratorEx().setHwVibrator("haptic.slide.type3");
                }
                // Both flags are set before startDragAndDrop, so a second move in the same gesture
                // is ignored even if starting the drag fails.
                isDrop = true;
                mIsSecondDragDrop = true;
                // The clip data stored by setClipData becomes the payload of a global drag. On
                // success, this view hides itself because the shadow now represents the item.
                if (startDragAndDrop(mCurrentClipData, dragShadowBuilder, this, View.DRAG_FLAG_GLOBAL)) {
                    if (GuideState.getInstance().getTransGateLogicCenter() != null) {
                        setImageAlpha(ALPHA_TRANSPARENT);
                        GuideState.getInstance().getTransGateLogicCenter().setSecondDragScaleEnable();
                    }
                }
                return true;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Concentrate known scaling scenarios.
     *
     * @return true if resizing is required, false otherwise.
     */
    public boolean openDoorIsNeedScale() {
        return mOpenIsNeedScale;
    }

    /**
     * Triggering scaling animation.
     *
     * @param scale scaling factor.
     */
    public void scaleAnimator(float scale) {
        AnimatorSet set = new AnimatorSet();
        // Always animates from 1 to the given scale over 150 ms, whatever the current scale is.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1, scale);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1, scale);
        set.setDuration(150).playTogether(scaleXAnimator, scaleYAnimator);
        set.start();
    }

    /**
     * setClipData
     *
     * @param clipData clipData
     */
    public void setClipData(ClipData clipData) {
        mCurrentClipData = clipData;
    }

    /**
     * setDragImage
     *
     * @param bitmap bitmap
     * @param viewW viewW
     * @param viewH viewH
     * @param oriScale oriScale
     * @param dragType dragType
     */
    public void setDragImage(Bitmap bitmap, int viewW, int viewH, float oriScale, int dragType) {
        // In single-hand mode the bitmap is enlarged by 1 / 0.75 (about 1.33). For drag type 0 the
        // layout area is also narrowed by 8dp on the left and 32dp on the right. leftOffset moves
        // with it, so the comparison in setLeftOrRight still matches.
        if (CommonUtils.isSingleHandMode(mContext)) {
            bitmap = scaleBitmap(bitmap, 1.0f / SINGLE_HAND_SCALE);
            if (dragType == 0) {
                leftOffset += CommonUtils.dp2Px(mContext, 8);
                layoutArea = new Rect(leftOffset, layoutArea.top,
                    layoutArea.right - CommonUtils.dp2Px(mContext, 32), layoutArea.bottom);
            }
        }
        oriBitmapWidth = bitmap.getWidth();
        oriBitmapHeight = bitmap.getHeight();
        // For drag type 0, unless UiUtils.isWhatEquipment returns 1, the reported view size is
        // replaced by the bitmap size.
        if (dragType == 0 && UiUtils.isWhatEquipment(mContext) != 1) {
            viewW = oriBitmapWidth;
            viewH = oriBitmapHeight;
        }

        mOpenIsNeedScale = (noReduceArea != null)
            && (viewW > noReduceArea.width() || viewH > noReduceArea.height());

        // cut drag bitmap with transparent padding
        if (dragType != 1 && dragType != 2 && dragType != 258) {
            bitmap = cutDragBitmap(bitmap, dragType);
        }
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        if (CommonUtils.isHonorLensCutout(mCurrentClipData)
            && GuideState.getInstance().getTransGateLogicCenter() != null) {
            // For lens cutout clips, the logic center's cutout bitmap replaces the image, fitted
            // into the trimmed size.
            Bitmap cutoutBitmap = GuideState.getInstance().getTransGateLogicCenter().getCutoutBitmap();
            if (cutoutBitmap != null) {
                bitmap = getScaleBitmap(cutoutBitmap, bitmap.getWidth(), bitmap.getHeight());
            }
        }
        mDragImage = mOpenIsNeedScale ? getTouchDragBitmap(bitmap) : bitmap;
        // The view size is kept only when it is smaller than the trimmed image in both directions.
        // Otherwise the trimmed size is used and the image counts as cut, which also selects the
        // smaller margins in onDragEndAnimator.
        if (viewW < imageWidth && viewH < imageHeight) {
            mOriViewW = viewW;
            mOriViewH = viewH;
            mIsCutBitmap = false;
        } else {
            mOriViewW = imageWidth;
            mOriViewH = imageHeight;
            mIsCutBitmap = true;
        }
        // Logical size after the open-door shrink. It is the divisor for the fit ratios in
        // onDragEndAnimator, so a zero here makes those ratios unusable.
        mDragImageWidth = mOpenIsNeedScale ? ((float) getAnimParams().first) * mOriViewW : mOriViewW;
        mDragImageHeight = mOpenIsNeedScale ? ((float) getAnimParams().first) * mOriViewH : mOriViewH;
        Log.i(TAG, "setDragImage oriViewW:" + viewW + ", imageWidth:" + imageWidth + ", mOriViewW:" + mOriViewW
            + ", mDragImageWidth:" + mDragImageWidth + ", dragType:" + dragType);
        mOriScale = oriScale;
        if (mDragImage != null) {
            Log.i(TAG, "setDragImage mDragImage:" + mDragImage.getWidth() + "," + mDragImage.getHeight());
            // The bitmap is applied through post, so it appears on a later UI loop pass, while the
            // size fields above are already updated.
            post(() -> {
                setImageBitmap(mDragImage);
            });
        }
    }

    /**
     * Sets the drag source package name.
     *
     * @param mDragPkgName drag source package name.
     */
    public void setDragPackage(String mDragPkgName) {
        // A null name is ignored and the previous package name is kept.
        if (mDragPkgName != null) {
            this.mDragPkgName = mDragPkgName;
        }
    }

    /**
     * setImagePosition
     *
     * @param x x
     * @param y y
     */
    public void setImagePosition(float x, float y) {
        if (mDragImage == null) {
            Log.e(TAG, "mDragImage is null");
            return;
        }
        // Places the view so its centre is at (x, y), using the measured size. For example, x =
        // 500 and mWidth = 200 gives setX(400).
        int xPosition = (int) (x - mWidth / 2.0);
        int yPosition = (int) (y - (float) mHeight / 2.0);
        this.setX(xPosition);
        this.setY(yPosition);
    }

    public void setLeftOrRight(boolean left) {
        mIsLeft = left;
        int offset = 0;
        // Moves layoutArea 65dp to the right for the left side, and back for the right side. The
        // comparison with leftOffset makes repeated calls with the same side leave the area
        // unchanged. For example, two left calls shift it only once.
        if (mIsLeft) {
            if (layoutArea.left == leftOffset) {
                offset = CommonUtils.dp2Px(mContext, 65f);
            }
        } else {
            if (layoutArea.left > leftOffset) {
                offset = -CommonUtils.dp2Px(mContext, 65f);
            }
        }
        layoutArea.offset(offset, 0);
    }

    public void showCustomDropView(boolean scale) {
        if (mDragImage == null) {
            // Without an image, the UI handler is sent message 22 and the method returns. If no
            // handler is available, the method continues and makes the empty view visible.
            if (GuideState.getInstance().getTransGateLogicCenter() != null
                && GuideState.getInstance().getTransGateLogicCenter().getUiHandler() != null) {
                Log.i(TAG, "mDragImage is null, finish TransGate.");
                GuideState.getInstance().getTransGateLogicCenter().getUiHandler().sendEmptyMessage(22);
                return;
            }
        }
        if (scale) {
            // Undoes the original scale for shrunk images. For example, mOriScale 0.8 gives 1.25.
            setScaleX(mOpenIsNeedScale ? 1.0f / mOriScale : 1.0f);
            setScaleY(mOpenIsNeedScale ? 1.0f / mOriScale : 1.0f);
        } else {
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
        setImageAlpha(ALPHA_NORMAL);
        Log.i(TAG, "showCustomDropView");
    }

    /**
     * showMotionPhotoToastView
     *
     * @param dropViewRect dropViewRect
     * @param isLeft isLeft
     * @param type type
     */
    public void showMotionPhotoToastView(Rect dropViewRect, boolean isLeft, CommonUtils.MotionType type) {
        // An empty placeholder view with the drop rectangle's size and position is added to the
        // parent as the toast's anchor. The parent must be a LongPressLayout.
        if (dropViewRect == null || dropViewRect.isEmpty()) {
            return;
        }
        View view = new View(mContext);
        view.setLayoutParams(new ViewGroup.LayoutParams(dropViewRect.width(), dropViewRect.height()));
        view.setX(dropViewRect.left);
        view.setY(dropViewRect.top);
        ((LongPressLayout) getParent()).addView(view);
        // When the toast is dismissed, the guide flag is cleared, the pop-up tip held back in
        // onDragEndAnimator may be shown, and the placeholder view is removed.
        CardGuidanceManager.getInstance().showCardGuidanceToast(view, type.toastTypeId, isLeft, () -> {
            mIsMotionGuideShowing = false;
            if (!GuideState.getInstance().getInGuideActivity() && GuideState.getInstance().getTransGateLogicCenter() != null
                && (CommonUtils.isDropCountGreaterLess(mContext)
                || GuideState.getInstance().getTransGateLogicCenter().getIsShowNewGuide()
                || GuideState.getInstance().getTransGateLogicCenter().getIsOnlyLongPressAreaGuide())) {
                    GuideState.getInstance().getTransGateLogicCenter().showPopUpTip(mIsLeft);
            }
            ((LongPressLayout) getParent()).removeView(view);
        });
        // Records the guide for this motion type as shown by storing 1 under its flag name.
        CommonUtils.setGuideShowFlag(view.getContext(), type.showFlagName, 1);
    }
}
