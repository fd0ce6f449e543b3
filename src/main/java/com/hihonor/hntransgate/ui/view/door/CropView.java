/*
 * Shows a screenshot bitmap clipped to a rounded crop rect, with a dashed frame, shadows and an
 * optional thirds grid, and lets the user move or resize that rect, or pick OCR text with two
 * handles. onTouchEvent sends each gesture to actionDown, actionMove and actionUp. actionDown sets
 * focus to the frame part or handle that was touched. actionMove then moves the body, moves an
 * edge or corner, drags a handle, or after a still long press starts a global drag-and-drop.
 * onDraw paints the bitmap, mask, shadows and frame, and drawCropRects also refreshes the hit-area
 * arrays that the next actionDown tests against. The door animators and prepareRectChangedAnimator
 * scale the view and move mCropRect from mOriRect to mEndRect. They use mOdScaledValue, which
 * onMeasure computes.
 */
package com.hihonor.hntransgate.ui.view.door;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Magnifier;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.hihonor.android.os.VibratorEx;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.magictext.regulardata.LineInfo;
import com.hihonor.hntransgate.ui.magictext.regulardata.RegularTextInfo;
import com.hihonor.hntransgate.ui.magictext.regulardata.WordInfo;
import com.hihonor.hntransgate.ui.presenter.OcrResultVO;
import com.hihonor.hntransgate.ui.view.drag.TextViewProcessor;
import com.hihonor.hntransgate.ui.view.ocr.HandView;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.MatrixUtil;
import com.hihonor.hntransgate.utils.PointUtils;
import com.hihonor.hntransgate.utils.RectUtil;
import com.hihonor.hntransgate.utils.TransGateStateManager;
import com.hihonor.uikit.hndragshadowbuilder.widget.HnDragShadowBuilder;
import com.hihonor.uikit.hwcommon.anim.HwCubicBezierInterpolator;

import java.util.Collections;
import java.util.List;

/**
 * Little masking layer.
 */
public class CropView extends ImageView {
    /**
     * The constant Tag, prefix.
     */
    public final String TAG = "CropView";
    /**
     * Minimum gap in ms between two accepted ACTION_DOWN events. isInvalidClick rejects a down
     * that comes 250 ms or less after mLastClickTime, and actionDown stamps that time again on
     * every accepted down.
     */
    private static final int TIME_INTERVAL = 250;
    /**
     * Hold time in ms after which actionMove may start drag-and-drop. It only counts while the
     * finger has stayed within the touch slop, because any larger move latches mIsMoved and skips
     * the long-press branch for the rest of the gesture.
     */
    private static final long LONG_PRESS_TIME = 600L;
    /**
     * A dash phase of zero makes every edge pattern start with a dash right where the straight
     * edge meets its corner arc.
     */
    private static final float DASH_PATH_OFFSET = 0.0f;
    /**
     * Divisor that splits the space left on each edge into two equal gaps, so each edge shows a
     * dash at its start, its middle and its end.
     */
    private static final float TWO_FLOAT = 2.0f;
    /**
     * Extra space in dp that onMeasure adds to the excluded width, only in 90 or 270 degree
     * rotation.
     */
    private static final int DOCKBAR_RESERVE_SPACE = 5;

    /**
     * The minimum cropping definition.
     */
    private int minCropSize;
    /**
     * Width read from the dockbar_width dimension. onMeasure subtracts it from the screen width
     * when it derives mOdScaledValue.
     */
    private float mServiceListWidth;

    /**
     * The outer rectangle is the layer of the dashed line.
     */
    private Rect mOuterRect = new Rect();

    /**
     * The inner rectangle is the layer of the dotted line.
     */
    public Rect mCropRect = new Rect();

    private Paint mFristShadePaint = new Paint();
    private Paint mSecondShadePaint = new Paint();
    private float mMaxDegree;
    private Interpolator mInterpolator = null;
    /**
     * Part of the frame grabbed by the current gesture: 0 none, 1 body, 2 left, 3 right, 4 top, 5
     * bottom, 6 left-top, 7 right-top, 8 left-bottom, 9 right-bottom, 10 start hand, 11 end hand.
     * actionDown sets it, actionMove switches on it and actionUp resets it to 0.
     */
    private int focus = 0;
    private float downX;
    private float downY;
    /**
     * Raw screen x of the last processed body position. actionMove takes the delta from it and
     * then moves it up to the new position, so each move applies only the step since the previous
     * event.
     */
    private float downXForBody;
    private float downYForBody;
    /**
     * 12 dp in pixels, rounded. A handle must travel farther than this from the down point before
     * the text selection starts to follow it.
     */
    protected int dp12;
    /**
     * Factor that scales the drag shadow's position and bitmap size when CommonUtils reports
     * single-hand mode.
     */
    private final float SINGLE_HAND_SCALE = 0.75f;
    /**
     * Navigation bar height; setCdScaledValue uses it as horizontal padding in the rotated
     * orientations.
     */
    private int mNavBarPixelHeight = 0;
    private float mStatusHeight;

    /**
     * Represents the initial rotation Angle of the screen.
     */
    private int mCurrentRotation = -1;

    /**
     * The current screen width, in px.
     */
    private int widthSize = 0;
    /**
     * Gates the long-press drag in actionMove; setIsAbleStartDrag is its only setter.
     */
    private boolean mIsAbleStartDrag = false;

    /**
     * Scaling factor of the animation opened by the door.
     */
    public float mOdScaledValue = 0.0f;
    /**
     * Close-door scale that setCdScaledValue derives from screen width, density and rotation
     * padding.
     */
    private float mCdScaledValue = 0.0f;

    /**
     * Latches true once the finger passes the slop from the first down point. After that the
     * long-press drag branch cannot run in the same gesture; ACTION_DOWN and actionUp clear it.
     */
    private boolean mIsMoved;
    /**
     * Time of the down event, and later of each over-slop move; actionMove measures the long press
     * from it.
     */
    private long mTimeDown;
    private Paint mCropInnerPaint = new Paint();
    private Paint mCropOuterPaint = new Paint();
    /**
     * True while the frame is being moved or animated. onDraw then skips the two crop-path shadows
     * and, if mIsShowGrid is set, draws the thirds grid.
     */
    private boolean isDrawInnerLine = true;
    /**
     * Set and cleared by the animator listeners and by setDuringAnimation.
     */
    private boolean isDuringAnimation = false;
    private boolean mIsTouchEnable = true;
    private boolean mIsShowGrid = false;
    private boolean isOpenDoor = false;
    /**
     * Current mask state. showCropMask returns early when it already matches, so a repeated call
     * does not restart the color animation.
     */
    private boolean mIsShowCropMask = false;
    private Paint mCropMaskPaint;
    /**
     * SRC_IN mode: the bitmap drawn after the rounded rect keeps only the pixels that fall inside
     * that rect.
     */
    private PorterDuffXfermode mPorterDuffXfermode;
    private Paint mCropPaint;
    /**
     * Color painted over the crop rect by drawCropMask. showCropMask animates it between the
     * no-mask and with-mask colors.
     */
    private int mCropMaskColor = getResources().getColor(R.color.crop_no_mask_color);
    /**
     * Destination rect for the bitmap during the first animation of shot sources 2 to 5.
     * drawCropView copies mShotRect into it while it is empty, and prepareRectChangedAnimator
     * interpolates it toward mCropRect.
     */
    private Rect mShotCropAnimRect = new Rect();
    private long mLastClickTime;
    /**
     * Selection fill color, faded in from 0 by showViewsOnAnimationEnd in word view.
     */
    private int mSelectTextColor = 0;

    /**
     * Height of the touchable area.
     */
    private int heightSize = 0;
    /**
     * Touch slop of 8 dp in pixels. isMove needs a move strictly larger than this on either axis.
     */
    private int mTouchSlop;
    /**
     * Set for each processed move past the slop, and cleared when nothing is grabbed. actionUp
     * uses it to still report onRectEndChange after a down outside the frame that then moved.
     */
    private boolean mIsTouchMove;
    /**
     * Whether the current handle drag has left the dp12 radius around the down point.
     * handleScrollSelect only runs once this is true.
     */
    private boolean mTouchMove;
    /**
     * Horizontal translation applied while the door is open. The door animators set it as
     * translationX, and the open-door rect mappings add it to left and right.
     */
    public float mTranslateMargin;
    /**
     * Source code given to setStartFrom. Values 2 to 5 draw the first animation from mShotRect.
     * Value 3 also draws the whole bitmap, skips the frame and shadows, and keeps the body from
     * moving.
     */
    private int mFromWhere;
    /**
     * Holds the OCR result, the selection path and text, and the two paints used for the
     * selection.
     */
    public OcrResultVO mOcrResultVO = new OcrResultVO();
    private float mWidth;
    /**
     * The measured height of this view.
     */
    private float mHeight;
    /**
     * Color of the second shadow layer under the frame; showViewsOnAnimationEnd fades it in.
     */
    private int mSecondShadowColor = 0;
    /**
     * Cleared when startDragAndDrop starts a drag. From then on onTouchEvent swallows every event
     * until setCanTouch(true) is called.
     */
    private boolean isCanTouch = true;
    private RectChangeListener mRectChangeListener;
    /**
     * Switches the touch handling and drawing between frame editing and text selection;
     * updateViewStatus sets and clears it.
     */
    public boolean mIsWordView;
    private Rect mShotRect;
    /**
     * Until showViewsOnAnimationEnd sets it, drawCropView draws shot sources into
     * mShotCropAnimRect. Source 3 never sets it.
     */
    private boolean mFirstAnimationEnd;
    /**
     * True while a body drag with the door open has been announced to the listener. It keeps a
     * later long press from starting a drag.
     */
    private boolean mIsBodyMoving;
    private boolean mIsFromHover;
    /**
     * Built anew on each handle grab in actionDown, sized to the anchor word line. actionUp and
     * ACTION_CANCEL dismiss it.
     */
    private Magnifier mMagnifier;
    /**
     * True while a handle drag updates the selection. calculateExtendedCropRectAndUpdate then
     * writes its result back into mCropRect.
     */
    private boolean mIsSelectingText;
    /**
     * Filled from getX/getY, so both points are view-local even though the names say screen.
     * actionMove measures the dp12 threshold between them.
     */
    private Point mDownPointInScreen = new Point();
    private Point mTouchPointInScreen = new Point();
    /**
     * Alpha from 0 to 255 for the frame strokes and shadows, faded in by showViewsOnAnimationEnd.
     */
    private int mAlphaOnImageBorder;
    private int mAlphaOnSelectedTextBg;
    private int mPCount;
    /**
     * Start rect for prepareRectChangedAnimator. actionMove, setCropRect and the animator's end
     * callback refresh it.
     */
    private Rect mOriRect;
    /**
     * Target rect of the rect animation. It is also the fallback result of calExtendedCropRect and
     * the input of getTranslateCropRect.
     */
    public Rect mEndRect;
    /**
     * End rect that prepareRectChangedAnimator uses outside word view.
     */
    private Rect mImageRect;
    /**
     * Source rect for drawing the bitmap for source 3. The rect animator sets it to the full
     * bitmap bounds on every frame.
     */
    private Rect mScrollRect;
    /**
     * Corner radius reached at the end of a rect animation. init sets it equal to the initial
     * corner_radius.
     */
    private float mFinalRadius;
    /**
     * Selected word range. MAX_VALUE and MIN_VALUE mean no selection. layoutHand copies the hands'
     * indices in here, and updateViewStatus(1) restores the sentinels.
     */
    public int mStartLineIndex = Integer.MAX_VALUE;
    public int mStartWordIndex = 0;
    public int mEndLineIndex = Integer.MIN_VALUE;
    public int mEndWordIndex = 0;
    private HandView mStartHand;
    private HandView mEndHand;
    private HandView mTouchHand;
    /**
     * Throttle counter for handleScrollSelect; only every sixth call recomputes the selection.
     */
    private int mWorkGap;
    private int mCornerRadius;
    /**
     * Hit areas stored as [left, top, right, bottom] in view coordinates. drawCropRects refreshes
     * them on every draw and isTouchIn reads them, so hit tests use the geometry drawn last.
     */
    private float[] topRectF;
    private float[] bottomRectF;
    private float[] leftRectF;
    private float[] rightRectF;
    private float[] leftTopRectF;
    private float[] leftBottomRectF;
    private float[] rightTopRectF;
    private float[] rightBottomRectF;
    private float[] bodyRectF;
    /**
     * 2 dp in pixels. It is the nearest-line tolerance, and twice it pads the extended text rect.
     */
    private int lrMargin2;
    /**
     * Screen position of the view, refreshed in layout. showMagnifier subtracts it from raw
     * coordinates.
     */
    private int[] location = new int[2];
    private float extraExcludeWidth = 0;
    /**
     * Raw screen point of ACTION_DOWN. Slop checks compare against it for the whole gesture,
     * unlike downXForBody, which follows the finger.
     */
    private float firstDownRawX;
    private float firstDownRawY;
    public Drawable mHandImage;
    /**
     * Kept so that a new request for the same animator can start from where the running one got
     * to.
     */
    private ValueAnimator mCloseTanslateAnimator;
    private ValueAnimator mOpenTanslateAnimator;
    public Bitmap mScreenShotBitmap;
    /**
     * Clip data passed to startDragAndDrop. setClipdata ignores null, so earlier data is kept.
     */
    private ClipData mClipData;
    /**
     * Dash length plus corner cut, set in drawCropRects. It is 0 until the first frame draw, so
     * actionDown's small-rect rules only work after drawing.
     */
    private float cornerHotAreaHeight;
    /**
     * When true, onDraw stops after the bitmap and layoutHand leaves the hands where they are. The
     * rect animator's end or cancel callback clears it.
     */
    private boolean mIsRectChanging;
    /**
     * Makes layoutHand fade hands in from alpha 0 over 200 ms. It stays true until the selection
     * color animation ends.
     */
    private boolean mIsShowHandAnimator;

    /**
     * The class Crop view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init runs after super so that resources and the context exist. It creates the hit-area
        // arrays that actionDown and drawCropRects index without checks.
        init(context);
    }

    /**
     * Chooses focus for a new gesture. In frame mode it tests the edge areas, then the corners,
     * then the body, and the first match wins; small-rect rules below can then turn the grab into
     * a body grab. In word view it tests the two handles, and a touch inside the crop rect then
     * wins over them.
     */
    private boolean actionDown(float x, float y, MotionEvent event) {
        if (!mIsWordView) {
            if (isTouchIn(leftRectF, x, y)) {
                focus = 2;
            } else if (isTouchIn(topRectF, x, y)) {
                focus = 4;
            } else if (isTouchIn(rightRectF, x, y)) {
                focus = 3;
            } else if (isTouchIn(bottomRectF, x, y)) {
                focus = 5;
            } else if (isTouchIn(leftTopRectF, x, y)) {
                focus = 6;
            } else if (isTouchIn(leftBottomRectF, x, y)) {
                focus = 8;
            } else if (isTouchIn(rightTopRectF, x, y)) {
                focus = 7;
            } else if (isTouchIn(rightBottomRectF, x, y)) {
                focus = 9;
            } else if (isTouchIn(bodyRectF, x, y)) {
                focus = 1;
            } else {
                focus = 0;
                Log.d(TAG, "actionDown: outside!");
            }
            // When both sides are shorter than three hot-area heights, the edge and corner areas
            // would cover the whole rect, so any touch inside it moves the body. Example: a hot
            // area of 30 gives a limit of 90, so an 80×80 rect always gives focus 1 inside.
            if (mCropRect.height() < cornerHotAreaHeight * 3
                && mCropRect.width() < cornerHotAreaHeight * 3
                && mCropRect.contains((int) event.getX(), (int) event.getY())) {
                focus = 1;
            }
            RectF cornerRect = new RectF();
            // For a short, wide rect, a band between the body's left and right bounds over the
            // full rect height counts as body. Near the left screen side (within 64 px of getX) or
            // the right one (within 128 px of the width), the band is narrowed by one hot-area
            // height so the widened edge areas in isTouchIn can still be reached.
            if (mCropRect.height() < cornerHotAreaHeight * 3
                && mCropRect.width() > cornerHotAreaHeight * 3) {
                cornerRect.left = bodyRectF[0];
                cornerRect.right = bodyRectF[2];
                if (mCropRect.left - 64 < getX()) {
                    cornerRect.left += cornerHotAreaHeight;
                }
                if (mCropRect.right + 128 > getWidth()) {
                    cornerRect.right -= cornerHotAreaHeight;
                }
                cornerRect.top = mCropRect.top;
                cornerRect.bottom = mCropRect.bottom;
                if (cornerRect.contains(event.getX(), event.getY())) {
                    focus = 1;
                }
            }
            // Same rule for a tall, narrow rect: a band spanning the rect's width and the body's
            // vertical bounds counts as body.
            if (mCropRect.height() > cornerHotAreaHeight * 3
                && mCropRect.width() < cornerHotAreaHeight * 3) {
                cornerRect.left = mCropRect.left;
                cornerRect.right = mCropRect.right;
                cornerRect.top = bodyRectF[1];
                cornerRect.bottom = bodyRectF[3];
                if (cornerRect.contains(event.getX(), event.getY())) {
                    focus = 1;
                }
            }
        } else {
            // Maps the touch point through the view's matrix, the same mapping layoutHand uses to
            // place hands in the parent, so that hand hit rects and the touch are compared in one
            // space.
            Point touchPoint = MatrixUtil.matrixPoint(mTouchPointInScreen, getMatrix(), false);
            if (touchInHand(mStartHand, touchPoint)) {
                mTouchHand = mStartHand;
                focus = 10;
            } else if (touchInHand(mEndHand, touchPoint)) {
                mTouchHand = mEndHand;
                focus = 11;
            } else {
                focus = 0;
            }
            if (mCropRect.contains((int) x, (int) y)) {
                focus = 1;
            }
            if (focus == 10 || focus == 11) {
                // Magnifier width is 100 dp. Its height is the larger of 1.25 times the anchor
                // word line length and 48 dp, and its corner radius equals the height. Example: a
                // 60 px line gives 75, so at density 3 the 144 px minimum wins.
                Magnifier.Builder builder = new Magnifier.Builder(this);
                Pair<Point, Point> startWordPoints = mTouchHand.getAnchorWordLine();
                float distance = PointUtils.getDistance(startWordPoints.first, startWordPoints.second);
                int anchorWidth = CommonUtils.dp2Px(getContext(), 100F);
                int anchorHeight = Math.max((int) (distance * 1.25F), CommonUtils.dp2Px(getContext(), 48F));
                mMagnifier = builder.setSize(anchorWidth, anchorHeight)
                    .setCornerRadius(anchorHeight)
                    .build();
            }
        }
        // Edge, corner and handle grabs announce a change at once. Body grabs are announced later,
        // in actionMove, once past the slop with the door open.
        if (focus != 0 && focus != 1 && mRectChangeListener != null) {
            mRectChangeListener.onRectStartChange();
        }
        // Re-stamps the click time so that isInvalidClick measures the 250 ms from this accepted
        // down.
        mLastClickTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Handles a move in one of two ways. While the finger stays within the slop it only checks for
     * a long press, which starts drag-and-drop. Past the slop it moves the grabbed part, clamps it
     * to the view and the minimum size, copies the result into mOriRect and mEndRect, and redraws.
     */
    private boolean actionMove(MotionEvent event) {
        boolean isLongTouch;
        final long now = System.currentTimeMillis();
        // mTimeDown is reset on the down and on each over-slop move, so the 600 ms only count
        // while the finger is still.
        isLongTouch = now - mTimeDown > LONG_PRESS_TIME;
        // Truncates both points before subtracting, so body moves step in whole pixels.
        float tempX = (int) event.getRawX() - (int) downXForBody;
        float tempY = (int) event.getRawY() - (int) downYForBody;

        // Once the slop is exceeded, mIsMoved keeps this branch taken for every later move, and
        // the still-finger branch below no longer runs.
        if (mIsMoved || isMove(Math.abs((int) (event.getRawX() - firstDownRawX)),
            Math.abs((int) (event.getRawY() - firstDownRawY)))) {
            mTimeDown = now;
            if (!mIsMoved && isMove(Math.abs((int) (event.getRawX() - firstDownRawX)),
                Math.abs((int) (event.getRawY() - firstDownRawY)))) {
                mIsMoved = true;
            }
        } else {
            // A drag needs a long press on the body, no body drag already announced, and
            // permission from setIsAbleStartDrag.
            if (isLongTouch && !mIsBodyMoving && focus == 1 && mIsAbleStartDrag) {
                if (mRectChangeListener != null) {
                    mRectChangeListener.onStartDrop();
                }
                View.DragShadowBuilder shadowBuilder = null;
                // In word view the shadow comes from the selected text, set as content description
                // before TextViewProcessor builds it.
                if (mIsWordView) {
                    setContentDescription(this.mOcrResultVO.selectText);
                    shadowBuilder = new TextViewProcessor().getShadowBuilder(this);
                } else {
                    int x0;
                    int y0;
                    int x1;
                    int y1;
                    if (3 == this.mFromWhere) {
                        // Screenshot source: drag the whole bitmap.
                        x0 = 0;
                        y0 = 0;
                        x1 = this.mScreenShotBitmap.getWidth();
                        y1 = this.mScreenShotBitmap.getHeight();
                    } else {
                        x0 = this.mCropRect.left;
                        y0 = this.mCropRect.top;
                        x1 = this.mCropRect.width();
                        y1 = this.mCropRect.height();
                    }
                    // Applies the view matrix while cutting, so the shadow bitmap shows the view's
                    // current scale.
                    Bitmap bitmap
                        = Bitmap.createBitmap(this.mScreenShotBitmap, x0, y0, x1, y1, getMatrix(), false);

                    HnDragShadowBuilder shadowBuilder2 = new
                        HnDragShadowBuilder(getContext(), this, 1, 6);
                    // The shadow starts where the crop rect appears on screen with the door open,
                    // as mapped by getOpenDoorCropViewRectF.
                    RectF shadowPosition = getOpenDoorCropViewRectF(this.mCropRect);
                    shadowBuilder2.setMultiBitmap(new Bitmap[]{bitmap, null, null});
                    if (!CommonUtils.isSingleHandMode(getContext())) {
                        shadowBuilder2.initShadowPosition((int) shadowPosition.left, (int) shadowPosition.top);
                    } else {
                        // Single-hand mode shrinks the screen, so scale the shadow position and size.
                        shadowBuilder2.initShadowPosition(
                            (int) (shadowPosition.left * SINGLE_HAND_SCALE),
                            (int) (shadowPosition.top * SINGLE_HAND_SCALE));
                        final float widthSize = bitmap.getWidth() * SINGLE_HAND_SCALE;
                        final float heightSize = bitmap.getHeight() * SINGLE_HAND_SCALE;
                        shadowBuilder2.initBitmapSize((int) (widthSize), (int) (heightSize));
                    }

                    shadowBuilder = shadowBuilder2;
                }
                if (shadowBuilder != null) {
                    // Haptic feedback plays only when the global state has haptics enabled.
                    if (TransGateStateManager.getInstance().getTransGateState().mIsHapticFeedbackEnable) {
                        VibratorEx vibratorEx = new VibratorEx();
                        vibratorEx.setHwVibrator("haptic.slide.type3");
                    }
                    // The overridden startDragAndDrop blocks further touches if the drag starts.
                    startDragAndDrop(mClipData, shadowBuilder);
                }
            }
            // A still finger never changes the rect, whether or not a drag started.
            return true;
        }
        mIsTouchMove = true;
        // A handle first has to leave the dp12 radius; after that every move lets
        // handleScrollSelect re-pick the word and shows the magnifier.
        if (this.mIsWordView && (focus == 10 || focus == 11)) {
            if (!mTouchMove) {
                mTouchMove =
                    PointUtils.getDistance(mDownPointInScreen, mTouchPointInScreen) > dp12;
            } else {
                if (mTouchHand != null
                    || !this.mOcrResultVO.selectPath.isEmpty()) {
                    handleScrollSelect(mTouchPointInScreen);
                    mIsSelectingText = true;
                    showMagnifier(event);
                }
            }
        }
        isDrawInnerLine = true;
        // Clamps the touch to 0 to widthSize and 0 to heightSize, so edges can never be dragged
        // outside the measured area.
        float x = event.getX() > widthSize ? widthSize : event.getX();
        float y = event.getY() > heightSize ? heightSize : event.getY();

        int xInt = (int) x;
        int yInt = (int) y;
        xInt = Math.max(xInt, 0);
        yInt = Math.max(yInt, 0);
        // Offset between the crop rect and its outer dashed rect: half the frame border minus the
        // inner line width.
        int lineDef =
            getResources().getDimensionPixelSize(R.dimen.crop_line_border)
                / 2 - getResources().getDimensionPixelSize(R.dimen.inner_line_border);
        //The maximum and minimum values in the specified direction
        int maxRight = mCropRect.right - minCropSize;
        if (maxRight < 0) {
            maxRight = 0;
        }
        // Smallest allowed right edge, left plus minCropSize, capped at widthSize.
        int maxLeft =
            mCropRect.left + minCropSize > widthSize
                ? widthSize : mCropRect.left + minCropSize;

        // Smallest allowed bottom, top plus minCropSize, capped at heightSize. minBottom below is
        // the mirror bound for top, floored at 0.
        int maxBottom =
            mCropRect.top + minCropSize > heightSize
                ? heightSize :  mCropRect.top + minCropSize;
        int minBottom =
            mCropRect.bottom - minCropSize;
        if (minBottom < 0) {
            minBottom = 0;
        }
        switch (focus) {
            // Body drag. In word view the body does not move; it only serves the long-press drag.
            case 1: {
                if (this.mIsWordView) {
                    break;
                }
                // The listener hears about a body move only with the door open, and mIsBodyMoving
                // then blocks a long-press drag.
                if (isMove(Math.abs((int) (event.getRawX() - firstDownRawX)),
                    Math.abs((int) (event.getRawY() - firstDownRawY)))) {
                    if (mRectChangeListener != null && isOpenDoor) {
                        mRectChangeListener.onRectStartChange();
                        mIsBodyMoving = true;
                    }
                }
                // Shifts all edges by the step since the last event. Clamping then pushes the
                // opposite edge too, so the size stays the same. Example: left 10 with step -30
                // gives -20, so right grows by 20 and left becomes 0.
                int tempLeft = mCropRect.left + (int) tempX;
                int tempRight = mCropRect.right + (int) tempX;
                int tempTop = mCropRect.top + (int) tempY;
                int tempBottom = mCropRect.bottom + (int) tempY;
                if (tempLeft < 0) {
                    tempRight = tempRight - tempLeft;
                    tempLeft = 0;
                }
                if (tempRight > widthSize) {
                    tempLeft = tempLeft - (tempRight - widthSize);
                    tempRight = widthSize;
                }
                if (tempTop < 0) {
                    tempBottom = tempBottom - tempTop;
                    tempTop = 0;
                }
                if (tempBottom > heightSize) {
                    tempTop = tempTop - (tempBottom - heightSize);
                    tempBottom = heightSize;
                }
                // Source 3 keeps its rect; only the body anchor below moves on.
                if (3 != mFromWhere) {
                    mCropRect.set(tempLeft, tempTop, tempRight, tempBottom);
                    mOuterRect.set(
                        tempLeft + lineDef,
                        tempTop + lineDef,
                        tempRight + lineDef,
                        tempBottom + lineDef);
                }
                // Re-bases the body anchor so that the next move applies only its own step.
                downXForBody = event.getRawX();
                downYForBody = event.getRawY();
                break;
            }

            case 2: {
                // Dragging the left edge past maxRight stops at minCropSize from the right edge.
                // The other edge and corner cases follow the same pattern with their own bounds.
                mCropRect.left = Math.min(xInt, maxRight);
                break;
            }

            case 3: {
                mCropRect.right = Math.max(xInt, maxLeft);
                break;
            }

            case 4: {
                mCropRect.top = Math.min(yInt, minBottom);
                break;
            }

            case 5: {
                mCropRect.bottom = Math.max(yInt, maxBottom);
                break;
            }

            case 6: {
                mCropRect.left = Math.min(xInt, maxRight);
                mCropRect.top = Math.min(yInt, minBottom);
                break;
            }

            case 7: {
                mCropRect.right = Math.max(xInt, maxLeft);
                mCropRect.top = Math.min(yInt, minBottom);
                break;
            }

            case 8: {
                mCropRect.left = Math.min(xInt, maxRight);
                mCropRect.bottom = Math.max(yInt, maxBottom);
                break;
            }

            case 9: {
                mCropRect.right = Math.max(xInt, maxLeft);
                mCropRect.bottom = Math.max(yInt, maxBottom);
                break;
            }

            default:
                // No part grabbed, so the move does not count as a frame change for actionUp.
                mIsTouchMove = false;
        }
        // Start and end rects both follow the live rect, so a later rect animation in frame mode
        // starts with no offset.
        mOriRect = new Rect(this.mCropRect);
        mImageRect = mEndRect = new Rect(this.mCropRect);
        updateOuterRect();

        // The redraw also refreshes the hit areas in drawCropRects for the next down.
        requestLayout();
        postInvalidate();
        return true;
    }


    /**
     * Ends the gesture. With the door closed and a part grabbed or moved, it reports the final
     * rect. It then clears the focus, grid and selection flags and dismisses the magnifier.
     */
    private boolean actionUp(MotionEvent event) {
        mIsBodyMoving = false;
        mIsMoved = false;
        if (focus == 0 && !mIsTouchMove) {
        } else {
            // With the door open, the end of a change is left to the caller of the rect animator.
            if (mRectChangeListener != null && !isOpenDoor) {
                mRectChangeListener.onRectEndChange();
                Log.i(TAG, "select Area is + " + mCropRect);
            }
        }

        focus = 0;
        if (mIsTouchMove) {
            mIsTouchMove = false;
        }
        // Clearing this brings the two crop-path shadows back on the next draw.
        isDrawInnerLine = false;
        mIsSelectingText = false;
        if (mMagnifier != null) {
            mMagnifier.dismiss();
        }
        return true;
    }

    /**
     * Rebuilds the selection text and path. It takes the rect around the two hand lines, extends
     * it, then visits the lines from the start hand to the end hand. A line fully inside the rect
     * adds its chosen words to the text and its outline to the path, and a change of block or
     * paragraph inserts LINE_TEXT_SPLIT.
     */
    private void calSelectPath(Path path, StringBuilder text) {
        if (mScreenShotBitmap == null) {
            return;
        }
        if (mScreenShotBitmap.isRecycled()) {
            return;
        }
        // Clears both buffers after the bitmap checks and before the OCR checks, so missing OCR
        // leaves an empty selection instead of the old one.
        text.delete(0,text.length());
        path.reset();
        if (mOcrResultVO == null || mOcrResultVO.getRegularTextInfo() == null) {
            return;
        }

        List<LineInfo> lines = mOcrResultVO.getRegularTextInfo().getLines();
        Rect cropRect = calculateCropRectByHandViews();
        if (cropRect == null) {
            return;
        }
        cropRect = calculateExtendedCropRectAndUpdate(cropRect);

        int currentBlockId = -1;
        int currentParagraphId = -1;
        for (int i = 0; i < lines.size(); i++) {
            LineInfo lineInfo = lines.get(i);
            HandView startHand = mStartHand;
            HandView endHand = this.mEndHand;
            // Hands without a line index skip every line, leaving text and path empty.
            if (startHand == null || endHand == null
                || startHand.getLineIndex() < 0
                || endHand.getLineIndex() < 0) {
                continue;
            }
            // Orders the pair by compareTo, so a start hand dragged past the end hand still yields
            // a forward range.
            if (startHand.compareTo(endHand) > 0) {
                startHand = this.mEndHand;
                endHand = this.mStartHand;
            }
            LineInfo startLineInfo = lines.get(startHand.getLineIndex());
            LineInfo endLineInfo = lines.get(endHand.getLineIndex());
            // Starts the ids from the start hand's line, so the first selected line gets no
            // leading separator.
            if (currentBlockId == -1) {
                currentBlockId = startLineInfo.getBlockId();
            }
            if (currentParagraphId == -1) {
                currentParagraphId = startLineInfo.getParagraphId();
            }

            if (i < startHand.getLineIndex()
                || i > endHand.getLineIndex()) {
                continue;
            }

            int leftIndexInRow = 0;
            int rightIndexInRow = 0;
            boolean isWholeLine = false;
            // Same line: words between the two hands. Start line: from the start word to the line
            // end. End line: from word 0 to the end word. Lines in between take the whole line
            // text.
            if (startHand.getLineIndex() == endHand.getLineIndex() && i == startHand.getLineIndex()) {
                leftIndexInRow = startHand.getWordIndexInLine();
                rightIndexInRow = endHand.getWordIndexInLine();
            } else {
                if (i == startHand.getLineIndex()) {
                    leftIndexInRow = startHand.getWordIndexInLine();
                    rightIndexInRow = lineInfo.getWords().size() - 1;
                } else if (i == endHand.getLineIndex()) {
                    rightIndexInRow = endHand.getWordIndexInLine();
                } else {
                    rightIndexInRow = lineInfo.getWords().size() - 1;
                    isWholeLine = true;
                }
            }
            if (leftIndexInRow <= -1 || rightIndexInRow <= -1) {
                continue;
            }

            // Bounding box of the line's points, starting from inverted extremes so that the first
            // point sets all four sides.
            Rect borderRect = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
            for (Point point : lineInfo.getPoints()) {
                borderRect.left = Math.min(borderRect.left, point.x);
                borderRect.top = Math.min(borderRect.top, point.y);
                borderRect.right = Math.max(borderRect.right, point.x);
                borderRect.bottom = Math.max(borderRect.bottom, point.y);
            }

            // Only lines lying entirely inside the extended rect are added to the selection.
            if (!cropRect.contains(borderRect)) {
                continue;
            }

            if (currentBlockId != lineInfo.getBlockId()) {
                currentBlockId = lineInfo.getBlockId();
                text.append(OcrResultVO.LINE_TEXT_SPLIT);
                currentParagraphId = -1;
            } else if (currentParagraphId != lineInfo.getParagraphId()) {
                currentParagraphId = lineInfo.getParagraphId();
                text.append(OcrResultVO.LINE_TEXT_SPLIT);
            }

            List<WordInfo> words = lineInfo.getWords();
            // An empty word list or an index out of range stops the whole scan, not just this
            // line.
            if (words == null || words.size() == 0 || leftIndexInRow < 0 || leftIndexInRow > rightIndexInRow
                || rightIndexInRow > words.size() - 1) {
                break;
            }
            if (isWholeLine) {
                text.append(lineInfo.getText());
            } else {
                for (int j = leftIndexInRow; j < rightIndexInRow + 1; j++) {
                    text.append(words.get(j).getWord());
                }
            }
            // Adds a space after a line when the loop index differs from the end line's id, the
            // last word passes checkIsWrapLanguages and it does not end with a line character.
            boolean isNeedAddBlank = (i != endLineInfo.getLineId()
                && words.get(words.size() - 1) != null
                && CommonUtils.checkIsWrapLanguages(words.get(words.size() - 1).getWord()))
                && !CommonUtils.checkLastCharIsLine(words.get(words.size() - 1).getWord());
            if (isNeedAddBlank) {
                text.append(" ");
            }

            // Appends this line's outline for the chosen word range to the shared selection path.
            RectUtil.linePointsToPath(lineInfo, path, leftIndexInRow, rightIndexInRow);
        }
    }
    /**
     * Bounding box of the points of the start and end hand lines only; lines in between are added
     * later by the extension step. Example: a start line spanning x 100–400, y 200–230 and an end
     * line spanning x 50–300, y 300–330 give 50,200,400,330. Returns null without OCR or with an
     * unplaced hand.
     */
    private Rect calculateCropRectByHandViews() {
        if (mOcrResultVO.getRegularTextInfo() == null) {
            return null;
        }
        List<LineInfo> lines = mOcrResultVO.getRegularTextInfo().getLines();
        HandView startHand = mStartHand;
        HandView endHand = this.mEndHand;
        if (startHand == null || endHand == null
            || startHand.getLineIndex() < 0
            || endHand.getLineIndex() < 0) {
            return null;
        }
        LineInfo startLineInfo = lines.get(startHand.getLineIndex());
        LineInfo endLineInfo = lines.get(endHand.getLineIndex());

        Rect resultRect =
            new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);

        for (LineInfo lineInfo : new LineInfo[]{startLineInfo, endLineInfo}) {
            for (Point point : lineInfo.getPoints()) {
                resultRect.left = Math.min(resultRect.left, point.x);
                resultRect.top = Math.min(resultRect.top, point.y);
                resultRect.right = Math.max(resultRect.right, point.x);
                resultRect.bottom = Math.max(resultRect.bottom, point.y);
            }
        }

        return resultRect;
    }

    /**
     * Extends the rect so that lines between the hands that stick out of it are included. A line
     * crossing one edge while lying within the rect on the other axis moves that edge out to the
     * line. Every test uses the initial rect, so one extension never triggers another. It expects
     * both hands to be placed, which the caller's null check ensures.
     */
    private Rect calculateExtendedCropRectAndUpdate(Rect initialCropRect) {
        List<LineInfo> lines = mOcrResultVO.getRegularTextInfo().getLines();
        HandView startHand = mStartHand;
        HandView endHand = this.mEndHand;

        Rect extendedCropRect = new Rect(initialCropRect);

        for (int i = 0; i < lines.size(); i++) {
            LineInfo lineInfo = lines.get(i);

            if (i < startHand.getLineIndex() || i > endHand.getLineIndex()) {
                continue;
            }

            Rect borderRect =
                new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
            for (Point point : lineInfo.getPoints()) {
                borderRect.left = Math.min(borderRect.left, point.x);
                borderRect.top = Math.min(borderRect.top, point.y);
                borderRect.right = Math.max(borderRect.right, point.x);
                borderRect.bottom = Math.max(borderRect.bottom, point.y);
            }
            // Example: initial left 100, top 200, bottom 400, and a line spanning x 80–300, y
            // 250–280. It crosses the left edge and lies within top and bottom, so the left edge
            // moves to 80.
            if (borderRect.left < initialCropRect.left
                && borderRect.right > initialCropRect.left
                && borderRect.top >= initialCropRect.top
                && borderRect.bottom <= initialCropRect.bottom) {
                extendedCropRect.left = Math.min(extendedCropRect.left, borderRect.left);
            }
            if (borderRect.right > initialCropRect.right
                && borderRect.left < initialCropRect.right
                && borderRect.top >= initialCropRect.top
                && borderRect.bottom <= initialCropRect.bottom) {
                extendedCropRect.right = Math.max(extendedCropRect.right, borderRect.right);
            }
            if (borderRect.top < initialCropRect.top
                && borderRect.bottom > initialCropRect.top
                && borderRect.left >= initialCropRect.left
                && borderRect.right <= initialCropRect.right) {
                extendedCropRect.top = Math.min(extendedCropRect.top, borderRect.top);
            }
            if (borderRect.bottom > initialCropRect.bottom
                && borderRect.top < initialCropRect.bottom
                && borderRect.left >= initialCropRect.left
                && borderRect.right <= initialCropRect.right) {
                extendedCropRect.bottom = Math.max(extendedCropRect.bottom, borderRect.bottom);
            }
        }
        // During a handle drag, mCropRect becomes this same object. The 4 dp padding and the clip
        // to the bitmap bounds below therefore reach the live crop rect as well.
        if (mIsWordView && mIsSelectingText) {
            mCropRect = extendedCropRect;
            extendedCropRect.top -= lrMargin2 * 2;
            extendedCropRect.bottom += lrMargin2 * 2;
            extendedCropRect.left -= lrMargin2 * 2;
            extendedCropRect.right += lrMargin2 * 2;
            extendedCropRect.intersect(0, 0, mScreenShotBitmap.getWidth(), mScreenShotBitmap.getHeight());
            updateOuterRect();
        }
        return extendedCropRect;
    }

    /**
     * Creates the hands only once, so a repeated setOcrText keeps the same views; only the first
     * hand is marked as start.
     */
    private void createHandView() {
        if (mStartHand == null) {
            mStartHand = new HandView(getContext());
            mStartHand.setContentDescription("text_start");
            mStartHand.setStart(true);
        }
        if (mEndHand == null) {
            mEndHand = new HandView(getContext());
            mEndHand.setContentDescription("text_end");
        }
    }

    private void drawCropMask(Canvas canvas) {
        mCropMaskPaint.setColor(mCropMaskColor);

        // Tint the crop area with the mask color.
        canvas.drawRect(mCropRect, mCropMaskPaint);
    }

    /**
     * Draws the dashed outer frame and its four corner arcs, and first recomputes the hit areas
     * that actionDown tests. Each edge carries three dashes. Example: width 600, corner cut 30 and
     * dash 10 give a gap of (600-60-30)/2 = 255, and a 540 px edge with the pattern {10, 255} puts
     * dashes at 0, 265 and 530.
     */
    private void drawCropRects(Canvas canvas) {
        if (mOuterRect == null) {
            return;
        }

        /*
         *  Draws the outer rectangle and rounded corners.
         *  The outer rectangle is the layer of the dashed line.
         */
        float width = mOuterRect.right - mOuterRect.left;
        float height = mOuterRect.bottom - mOuterRect.top;
        float cornerCut = mCornerRadius
            + getResources().getDimensionPixelSize(R.dimen.crop_line_border) / 2;
        int lineDef = getResources().getDimensionPixelSize(R.dimen.crop_line);
        float doCornerCut = cornerCut * 2;
        int horizontalDash = (int) ((width - doCornerCut - lineDef * 3) / TWO_FLOAT);
        int verticalDash = (int) ((height - doCornerCut - lineDef * 3) / TWO_FLOAT);
        float currentDashSize = lineDef;
        float cornerHotArea = getResources().getDimensionPixelSize(R.dimen.hot_area_height);
        // The body area is the crop rect inset by hot_area_height. It is computed even for source
        // 3, whose other areas stay unset and so never match in isTouchIn.
        bodyRectF[0] = mCropRect.left + cornerHotArea;
        bodyRectF[1] = mCropRect.top + cornerHotArea;
        bodyRectF[2] = mCropRect.right - cornerHotArea;
        bodyRectF[3] = mCropRect.bottom - cornerHotArea;
        if (3 == mFromWhere) {
            return;
        }
        // Shared by actionDown's small-rect rules; set only when the frame is drawn.
        cornerHotAreaHeight = (currentDashSize + cornerCut);
        float tempCornerHotAreaHeight = (currentDashSize + cornerCut);
        // Edge areas are bands two dash lengths thick, centred on the edge and running between the
        // corner squares. Corner areas reach one dash length outward and one hot-area height
        // inward.
        topRectF[0] = mCropRect.left
            + (tempCornerHotAreaHeight);
        topRectF[1] = mCropRect.top - currentDashSize;
        topRectF[2] = mCropRect.right
            - tempCornerHotAreaHeight;
        topRectF[3] = mCropRect.top + currentDashSize;

        rightTopRectF[0] = mCropRect.right - tempCornerHotAreaHeight;
        rightTopRectF[1] = mCropRect.top - currentDashSize;
        rightTopRectF[2] = mCropRect.right
            + currentDashSize;
        rightTopRectF[3] = mCropRect.top + tempCornerHotAreaHeight;

        rightRectF[0] = mCropRect.right - currentDashSize;
        rightRectF[1] = mCropRect.top + tempCornerHotAreaHeight;
        rightRectF[2] = mCropRect.right + currentDashSize;
        rightRectF[3] = mCropRect.bottom - tempCornerHotAreaHeight;
        rightBottomRectF[0] = mCropRect.right - tempCornerHotAreaHeight;
        rightBottomRectF[1] = mCropRect.bottom - tempCornerHotAreaHeight;
        rightBottomRectF[2] = mCropRect.right + currentDashSize;
        rightBottomRectF[3] = mCropRect.bottom + currentDashSize;

        bottomRectF[0] = mCropRect.left + tempCornerHotAreaHeight;
        bottomRectF[1] = mCropRect.bottom - currentDashSize;
        bottomRectF[2] = mCropRect.right - tempCornerHotAreaHeight;
        bottomRectF[3] = mCropRect.bottom + currentDashSize;
        leftBottomRectF[0] = mCropRect.left - currentDashSize;
        leftBottomRectF[1] = mCropRect.bottom - tempCornerHotAreaHeight;
        leftBottomRectF[2] = mCropRect.left + tempCornerHotAreaHeight;
        leftBottomRectF[3] = mCropRect.bottom + currentDashSize;

        leftRectF[0] = mCropRect.left - currentDashSize;
        leftRectF[1] = mCropRect.top + tempCornerHotAreaHeight;
        leftRectF[2] = mCropRect.left + currentDashSize;
        leftRectF[3] = mCropRect.bottom - tempCornerHotAreaHeight;

        leftTopRectF[0] = mCropRect.left - currentDashSize;
        leftTopRectF[1] = mCropRect.top - currentDashSize;
        leftTopRectF[2] = mCropRect.left
            + tempCornerHotAreaHeight;
        leftTopRectF[3] = mCropRect.top + tempCornerHotAreaHeight;

        // Stroke paint for the frame. Its alpha and second shadow color are faded in by
        // showViewsOnAnimationEnd.
        Paint paint = new Paint();
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.crop_line_border));
        paint.setColor(getResources().getColor(R.color.magic_white));
        paint.setAlpha(mAlphaOnImageBorder);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setShadowLayer(getResources().getDimensionPixelSize(R.dimen.second_shadow_radius), 0,
            getResources().getDimensionPixelSize(R.dimen.shadow_translate_y),
            mSecondShadowColor);

        Path path = new Path();
        path.moveTo(mOuterRect.left + cornerCut, mOuterRect.top);
        path.lineTo(mOuterRect.right - cornerCut, mOuterRect.top);
        DashPathEffect dash = new DashPathEffect(
            new float[]{currentDashSize, horizontalDash}, DASH_PATH_OFFSET);
        paint.setPathEffect(dash);
        canvas.drawPath(path, paint);
        path = new Path();
        // arcTo with forceMoveTo true starts each arc as its own subpath, a quarter of a circle
        // inside a square of twice the corner cut. 270 with a 90 sweep draws the top-right corner.
        path.arcTo(
            new RectF(
                mOuterRect.right - doCornerCut, mOuterRect.top, mOuterRect.right,
                mOuterRect.top + doCornerCut),
            270, 90, true);
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo(mOuterRect.right, mOuterRect.top + cornerCut);
        path.lineTo(mOuterRect.right, mOuterRect.bottom - cornerCut);
        dash = new DashPathEffect(
            new float[]{currentDashSize, verticalDash}, DASH_PATH_OFFSET);
        paint.setPathEffect(dash);
        canvas.drawPath(path, paint);
        path = new Path();
        path.arcTo(
            new RectF(
                mOuterRect.right - doCornerCut, mOuterRect.bottom - doCornerCut,
                mOuterRect.right, mOuterRect.bottom),
            0, 90, true);
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo(mOuterRect.left + cornerCut, mOuterRect.bottom);
        path.lineTo(mOuterRect.right - cornerCut, mOuterRect.bottom);
        dash = new DashPathEffect(
            new float[]{currentDashSize, horizontalDash}, DASH_PATH_OFFSET);
        paint.setPathEffect(dash);
        canvas.drawPath(path, paint);
        path = new Path();
        path.arcTo(
            new RectF(
                mOuterRect.left, mOuterRect.bottom - doCornerCut, mOuterRect.left + doCornerCut,
                mOuterRect.bottom),
            90, 90, true);
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo(mOuterRect.left, mOuterRect.top + cornerCut);
        path.lineTo(mOuterRect.left, mOuterRect.bottom - cornerCut);
        dash = new DashPathEffect(
            new float[]{currentDashSize, verticalDash}, DASH_PATH_OFFSET);
        paint.setPathEffect(dash);
        canvas.drawPath(path, paint);
        path = new Path();
        path.arcTo(
            new RectF(
                mOuterRect.left, mOuterRect.top, mOuterRect.left + doCornerCut,
                mOuterRect.top + doCornerCut),
            180, 90, true);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws the same dashed frame and arcs with the first, fixed-color shadow layer. onDraw calls
     * it just before drawCropRects so the dashes are painted twice, each pass with a different
     * shadow. It does not touch the hit areas.
     */
    private void drawCropRectsShadow(Canvas canvas) {
        if (mOuterRect == null) {
            return;
        }
        if (3 == mFromWhere) {
            return;
        }
        float width = mOuterRect.right - mOuterRect.left;
        float height = mOuterRect.bottom - mOuterRect.top;
        float cornerCut = mCornerRadius
            + getResources().getDimensionPixelSize(R.dimen.crop_line_border) / 2;
        int lineDef = getResources().getDimensionPixelSize(R.dimen.crop_line);
        float doCornerCut = cornerCut * 2;
        int horizontalDash = (int) ((width - doCornerCut - lineDef * 3) / TWO_FLOAT);
        int verticalDash = (int) ((height - doCornerCut - lineDef * 3) / TWO_FLOAT);

        Paint paint = new Paint();
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.crop_line_border));
        paint.setColor(getResources().getColor(R.color.magic_white));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setShadowLayer(getResources().getDimensionPixelSize(R.dimen.first_shadow_radius), 0,
            0, getResources().getColor(R.color.first_shadow_color));
        paint.setAlpha(mAlphaOnImageBorder);

        float currentDashSize = lineDef;
        Path path = new Path();
        path.moveTo(mOuterRect.left + cornerCut, mOuterRect.top);
        path.lineTo(mOuterRect.right - cornerCut, mOuterRect.top);
        DashPathEffect dash = new DashPathEffect(
            new float[]{currentDashSize, horizontalDash}, DASH_PATH_OFFSET);
        paint.setPathEffect(dash);
        canvas.drawPath(path, paint);
        path = new Path();
        path.arcTo(
            new RectF(
                mOuterRect.right - doCornerCut, mOuterRect.top, mOuterRect.right,
                mOuterRect.top + doCornerCut),
            270, 90, true);
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo(mOuterRect.right, mOuterRect.top + cornerCut);
        path.lineTo(mOuterRect.right, mOuterRect.bottom - cornerCut);
        dash = new DashPathEffect(
            new float[]{currentDashSize, verticalDash}, DASH_PATH_OFFSET);
        paint.setPathEffect(dash);
        canvas.drawPath(path, paint);
        path = new Path();
        path.arcTo(
            new RectF(
                mOuterRect.right - doCornerCut, mOuterRect.bottom - doCornerCut,
                mOuterRect.right, mOuterRect.bottom),
            0, 90, true);
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo(mOuterRect.left + cornerCut, mOuterRect.bottom);
        path.lineTo(mOuterRect.right - cornerCut, mOuterRect.bottom);
        dash = new DashPathEffect(
            new float[]{currentDashSize, horizontalDash}, DASH_PATH_OFFSET);
        paint.setPathEffect(dash);
        canvas.drawPath(path, paint);
        path = new Path();
        path.arcTo(
            new RectF(
                mOuterRect.left, mOuterRect.bottom - doCornerCut, mOuterRect.left + doCornerCut,
                mOuterRect.bottom),
            90, 90, true);
        canvas.drawPath(path, paint);

        path = new Path();
        path.moveTo(mOuterRect.left, mOuterRect.top + cornerCut);
        path.lineTo(mOuterRect.left, mOuterRect.bottom - cornerCut);
        dash = new DashPathEffect(
            new float[]{currentDashSize, verticalDash}, DASH_PATH_OFFSET);
        paint.setPathEffect(dash);
        canvas.drawPath(path, paint);
        path = new Path();
        path.arcTo(
            new RectF(
                mOuterRect.left, mOuterRect.top, mOuterRect.left + doCornerCut,
                mOuterRect.top + doCornerCut),
            180, 90, true);
        canvas.drawPath(path, paint);
    }

    /**
     * Paints the crop rect's pixels from the screenshot inside a rounded shape. A separate layer
     * is needed so that SRC_IN composites against the rounded rect alone, not against what the
     * view has already drawn.
     */
    private void drawCropView(Canvas canvas) {
        if (mScreenShotBitmap == null || mScreenShotBitmap.isRecycled()) {
            Log.e(TAG, "drawCropView fail mScreenShotBitmap is null");
            return;
        }
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);

        // Until the first animation ends, shot sources draw into the moving mShotCropAnimRect,
        // with a corner radius derived from mShotRect.
        if (!mFirstAnimationEnd && (2 == mFromWhere
            || 4 == mFromWhere
            || 5 == mFromWhere
            || 3 == mFromWhere)) {
            if (mShotCropAnimRect.isEmpty()) {
                mShotCropAnimRect = new Rect(mShotRect);
            }
            canvas.drawRoundRect(
                new RectF(mShotCropAnimRect),
                RectUtil.getFlowLightRadius(new RectF(mShotRect)),
                RectUtil.getFlowLightRadius(new RectF(mShotRect)), mCropPaint);
            mCropPaint.setXfermode(mPorterDuffXfermode);
            if (3 == this.mFromWhere) {
                // Source 3 draws the part of the bitmap given by mScrollRect; the other shot
                // sources draw the crop region.
                canvas.drawBitmap(mScreenShotBitmap, mScrollRect, mShotCropAnimRect, mCropPaint);
            } else {
                canvas.drawBitmap(mScreenShotBitmap, mCropRect, mShotCropAnimRect, mCropPaint);
            }
        } else {
            // Draw the rounded rectangle.
            RectF cropRectF = new RectF(mCropRect);
            canvas.drawRoundRect(
                cropRectF, mCornerRadius, mCornerRadius, mCropPaint);

            // Draw the bitmap.
            mCropPaint.setXfermode(mPorterDuffXfermode);
            // The same rect as source and destination keeps the bitmap aligned pixel for pixel
            // with the view's coordinates.
            canvas.drawBitmap(
                mScreenShotBitmap, mCropRect, mCropRect, mCropPaint);
        }

        // Resets the xfermode so that the next rounded rect is drawn normally and is not clipped
        // by SRC_IN.
        mCropPaint.setXfermode(null);
        canvas.restoreToCount(count);
    }

    /**
     * Strokes the crop outline and a thirds grid while isDrawInnerLine is set. Example: left 0 and
     * width 300 put the vertical lines at x 100 and x 200.
     */
    private void drawInnerLine(Canvas canvas) {
        if (isDrawInnerLine) {
            mCropOuterPaint.setStrokeWidth(getResources()
                .getDimensionPixelSize(R.dimen.outer_line_border));
            mCropOuterPaint.setColor(getResources().getColor(R.color.crop_inner_line_color));
            mCropOuterPaint.setAlpha(mAlphaOnImageBorder);
            mCropOuterPaint.setStyle(Paint.Style.STROKE);
            mCropOuterPaint.setStrokeCap(Paint.Cap.BUTT);
            mCropOuterPaint.setAntiAlias(true);
            canvas.drawPath(getCropPath(), mCropOuterPaint);

            mCropInnerPaint.setStrokeWidth(getResources()
                .getDimensionPixelSize(R.dimen.outer_line_border));
            mCropInnerPaint.setColor(getResources().getColor(R.color.crop_inner_line_color));
            mCropInnerPaint.setStyle(Paint.Style.STROKE);
            mCropInnerPaint.setStrokeCap(Paint.Cap.BUTT);
            mCropInnerPaint.setAntiAlias(true);
            float[] gridPoint = new float[4];
            gridPoint[0] = mCropRect.left + mCropRect.width() / 3.0f;
            gridPoint[1] = mCropRect.right - mCropRect.width() / 3.0f;
            gridPoint[2] = mCropRect.top + mCropRect.height() / 3.0f;
            gridPoint[3] = mCropRect.bottom - mCropRect.height() / 3.0f;

            canvas.drawLine(gridPoint[0], mCropRect.top, gridPoint[0], mCropRect.bottom,
                mCropInnerPaint);
            canvas.drawLine(gridPoint[1], mCropRect.top, gridPoint[1], mCropRect.bottom,
                mCropInnerPaint);
            canvas.drawLine(mCropRect.right, gridPoint[2], mCropRect.left, gridPoint[2],
                mCropInnerPaint);
            canvas.drawLine(mCropRect.right, gridPoint[3], mCropRect.left, gridPoint[3],
                mCropInnerPaint);
        }
    }

    /**
     * Fills the selection path with the animated selection color. It then draws the two hands'
     * anchor word lines with handLinePaint, whose alpha follows mAlphaOnSelectedTextBg. Nothing is
     * drawn until drawSelectEnable is set and the path is non-empty.
     */
    private void drawSelectArea(Canvas canvas) {
        if (mOcrResultVO.drawSelectEnable
            && !mOcrResultVO.selectPath.isEmpty()) {
            canvas.save();
            mOcrResultVO.selectPathPaint.setColor(mSelectTextColor);
            mOcrResultVO.handLinePaint.setAlpha(mAlphaOnSelectedTextBg);
            Path path = mOcrResultVO.selectPath;
            canvas.drawPath(
                path, mOcrResultVO.selectPathPaint);
            canvas.restore();
            if (mStartHand != null && mEndHand != null) {
                Pair<Point, Point> startPointPair = mStartHand.getAnchorWordLine();
                Pair<Point, Point> endPointPair = mEndHand.getAnchorWordLine();
                if (startPointPair != null && endPointPair != null) {
                    canvas.drawLine(startPointPair.first.x, startPointPair.first.y, startPointPair.second.x,
                        startPointPair.second.y, mOcrResultVO.handLinePaint);
                    canvas.drawLine(endPointPair.first.x, endPointPair.first.y, endPointPair.second.x, endPointPair.second.y,
                        mOcrResultVO.handLinePaint);
                }
            }
        }
    }

    /**
     * A transparent stroke of width 0 with a shadow layer, so only the first shadow shows around
     * the crop path. drawShadowTwo does the same with the second, offset shadow.
     */
    private void drawShadowOne(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStrokeWidth(0);
        paint.setColor(getResources().getColor(R.color.transparent_color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAlpha(mAlphaOnImageBorder);
        paint.setAntiAlias(true);
        paint.setShadowLayer(getResources().getDimensionPixelSize(R.dimen.first_shadow_radius), 0,
            0, getResources().getColor(R.color.first_shadow_color));
        canvas.drawPath(getCropPath(), paint);
    }

    private void drawShadowTwo(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStrokeWidth(0);
        paint.setColor(getResources().getColor(R.color.transparent_color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAlpha(mAlphaOnImageBorder);
        paint.setAntiAlias(true);
        paint.setShadowLayer(getResources().getDimensionPixelSize(R.dimen.second_shadow_radius), 0,
            getResources().getDimensionPixelSize(R.dimen.shadow_translate_y),
            getResources().getColor(R.color.second_shadow_color));
        canvas.drawPath(getCropPath(), paint);
    }

    /**
     * Draws the text-selection frame as the crop path stroked with the text line color and its own
     * shadow.
     */
    private void drawTextRectShadow(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.inner_line_border));
        paint.setColor(getResources().getColor(R.color.text_crop_line_color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setShadowLayer(getResources().getDimensionPixelSize(R.dimen.text_shadow_radius), 0,
            0, getResources().getColor(R.color.text_shadow_color));
        canvas.drawPath(getCropPath(), paint);
    }

    /**
     * Any hand other than mStartHand, null included, maps to mStartHand.
     */
    private HandView getAnotherHand(HandView hand) {
        if (hand == mStartHand) {
            return mEndHand;
        } else {
            return mStartHand;
        }
    }

    /**
     * Builds four open segments. Each straight edge is followed by a quarter arc of radius
     * mCornerRadius, drawn inside a square of twice the radius. Every moveTo starts a new segment,
     * so the path is only suited to strokes, not fills.
     */
    private Path getCropPath() {
        float smallRadius = mCornerRadius;
        float bigRadius = mCornerRadius * 2;
        Path path = new Path();
        path.moveTo(mCropRect.left + smallRadius, mCropRect.top);
        path.lineTo(mCropRect.right - smallRadius, mCropRect.top);
        path.arcTo(
            mCropRect.right - bigRadius,
            mCropRect.top,
            mCropRect.right,
            mCropRect.top + bigRadius,
            270,
            90,
            true);

        path.moveTo(mCropRect.right, mCropRect.top + smallRadius);
        path.lineTo(mCropRect.right, mCropRect.bottom - smallRadius);
        path.arcTo(
            mCropRect.right - bigRadius,
            mCropRect.bottom - bigRadius,
            mCropRect.right,
            mCropRect.bottom,
            0,
            90,
            true);

        path.moveTo(mCropRect.left + smallRadius, mCropRect.bottom);
        path.lineTo(mCropRect.right - smallRadius, mCropRect.bottom);
        path.arcTo(
            mCropRect.left,
            mCropRect.bottom - bigRadius,
            mCropRect.left + bigRadius,
            mCropRect.bottom,
            90,
            90,
            true);

        path.moveTo(mCropRect.left, mCropRect.top + smallRadius);
        path.lineTo(mCropRect.left, mCropRect.bottom - smallRadius);
        path.arcTo(
            mCropRect.left,
            mCropRect.top,
            mCropRect.left + bigRadius,
            mCropRect.top + bigRadius,
            180,
            90,
            true);

        return path;
    }

    /**
     * The hand's hit rect grown by the hand width on every side. Example: hit rect 100,200,148,248
     * with width 48 becomes 52,152,196,296.
     */
    private Rect getHandRectClick(HandView hand) {
        Rect rect = new Rect();
        ((View) hand).getHitRect(rect);
        rect.left -= hand.getHandWidth();
        rect.top -= hand.getHandWidth();
        rect.right += hand.getHandWidth();
        rect.bottom += hand.getHandWidth();
        return rect;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 if it is not found
     * or there is no context.
     */
    private int getStatusHeight() {
        if (getContext() == null) {
            return 0;
        }
        int statusHeight = 0;
        int resourceId =
            getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    /**
     * Moves the grabbed hand to the word nearest the finger, at most every sixth call. It finds
     * the nearest line, using the view's x scale and a 2 dp tolerance, then the nearest word in
     * that line. It then updates the hand, rebuilds the selection, re-places the hand and redraws.
     */
    private void handleScrollSelect(Point touchPointInScreen) {
        if (touchPointInScreen == null) {
            return;
        }
        Log.i(TAG, "mCropRect has update, handleScrollSelect touchPointInScreen = " + touchPointInScreen);
        // The counter only advances when a hand is grabbed. Calls 1 to 5 return, the sixth passes
        // and resets it to 0.
        if (mTouchHand == null || ++mWorkGap <= 5) {
            return;
        }
        mWorkGap = 0;
        RegularTextInfo regularTextInfo = mOcrResultVO.getRegularTextInfo();
        float matrixScale = MatrixUtil.getValue(getMatrix(), Matrix.MSCALE_X);
        int currentLine = RectUtil
            .getNearestLine(regularTextInfo, touchPointInScreen, lrMargin2, matrixScale);
        if (currentLine == -1 || regularTextInfo == null) {
            return;
        }
        // Search direction: 3 from the start hand, 2 from the end hand.
        int type = 3;
        if (!mTouchHand.isStart()) {
            type = 2;
        }
        int currentWord = RectUtil
            .getNearestWordInLine((LineInfo) regularTextInfo.getLines().get(currentLine), touchPointInScreen, type);
        // -1 means no word in that line was close enough, and the selection stays unchanged.
        if (-1 != currentWord) {
            updateHandInfo(mTouchHand, currentLine, currentWord);
            calSelectPath(this.mOcrResultVO.selectPath, this.mOcrResultVO.selectText);
            layoutHand(mTouchHand);
            invalidate();
        }
    }

    private void initPaint() {
        mFristShadePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mFristShadePaint.setAntiAlias(true);

        mCropMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCropMaskPaint.setStyle(Paint.Style.FILL);
        mCropMaskPaint.setColor(mCropMaskColor);

        mCropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the bitmap only where the rounded rect drawn just before it has pixels.
        mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    /**
     * Rejects a down within 250 ms of the last accepted one. Example: downs at 1000 and 1200 ms;
     * the second is rejected because 200 ≤ 250.
     */
    private boolean isInvalidClick() {
        long time = System.currentTimeMillis();
        if ((time - mLastClickTime) > TIME_INTERVAL) {
            mLastClickTime = System.currentTimeMillis();
            return false;
        }
        return true;
    }

    /**
     * Movement counts once either axis is strictly over the slop; equal to the slop is still a
     * tap.
     */
    private boolean isMove(int offsetX, int offsetY) {
        return offsetX > mTouchSlop || offsetY > mTouchSlop;
    }

    /**
     * Half-open test: left and top are inside, right and bottom are not. Areas that are empty or
     * inverted never match, and neither does an array that does not have four entries.
     */
    private boolean isTouchIn(float[] bound, float x, float y) {
        if (bound.length != 4) {
            return false;
        }
        // While the door is open and the rect is near the screen edge, widen the edge hot areas horizontally.
        if (isOpenDoor && bound == rightRectF && mCropRect.right + 128 > getWidth()) {
            // Right-side areas also accept x up to 64 px to their left.
            if (bound[0] < bound[2] && bound[1] < bound[3] && (x + 64) >= bound[0]
                && x < bound[2] && y >= bound[1] && y < bound[3]) {
                return true;
            }
            return false;
        } else if (isOpenDoor && bound == leftRectF && mCropRect.left - 64 < getX()) {
            // Left-side areas also accept x up to 64 px to their right; the two left corners below
            // use the same test.
            if (bound[0] < bound[2] && bound[1] < bound[3] && x >= bound[0]
                && (x - 64) < bound[2] && y >= bound[1] && y < bound[3]) {
                return true;
            }
            return false;
        } else if (isOpenDoor && bound == leftTopRectF && mCropRect.left - 64 < getX()) {
            if (bound[0] < bound[2] && bound[1] < bound[3] && x >= bound[0]
                && (x - 64) < bound[2] && y >= bound[1] && y < bound[3]) {
                return true;
            }
            return false;
        } else if (isOpenDoor && bound == leftBottomRectF && mCropRect.left - 64 < getX()) {
            if (bound[0] < bound[2] && bound[1] < bound[3] && x >= bound[0]
                && (x - 64) < bound[2] && y >= bound[1] && y < bound[3]) {
                return true;
            }
            return false;
        } else if (isOpenDoor && bound == rightTopRectF  && mCropRect.right + 128 > getWidth()) {
            if (bound[0] < bound[2] && bound[1] < bound[3] && (x + 64) >= bound[0]
                && x < bound[2] && y >= bound[1] && y < bound[3]) {
                return true;
            }
            return false;
        } else if (isOpenDoor && bound == rightBottomRectF && mCropRect.right + 128 > getWidth()) {
            if (bound[0] < bound[2] && bound[1] < bound[3] && (x + 64) >= bound[0]
                && x < bound[2] && y >= bound[1] && y < bound[3]) {
                return true;
            }
            return false;
        } else if (bound[0] < bound[2] && bound[1] < bound[3] && x >= bound[0]
            && x < bound[2] && y >= bound[1] && y < bound[3]) {
            return true;
        }
        return false;
    }

    private void cancelRectChangedAnimator(ValueAnimator ani) {
        Log.i(TAG, "onRectChangedAnimation cancel,diff too small");
        ani.cancel();
    }

    /**
     * Shows and places one hand at its anchor point, or hides it when there is no selected text,
     * no anchor or no word view. It positions the hand through ConstraintLayout margins from the
     * parent's start and top, rotates it to the slope of the anchor word's edge, and copies its
     * indices into the stored selection.
     */
    private void layoutHand(HandView hand) {
        Log.d(TAG, "layoutHand() called with: hand = [" + hand + "]");
        if (hand == null) {
            return;
        }
        // While the rect animates, hands keep their current position and visibility.
        if (mIsRectChanging) {
            return;
        }

        if (TextUtils.isEmpty(mOcrResultVO.selectText) || hand.getAnchorPoint() == null || !mIsWordView) {
            ((View) hand).setVisibility(View.GONE);
            return;
        } else {
            // Right after an animation, the hand fades in over 200 ms instead of appearing at
            // once.
            if (mIsShowHandAnimator) {
                ((View) hand).setAlpha(0);
                ObjectAnimator handAnimator = ObjectAnimator.ofFloat(hand, "alpha", 0, 1);
                handAnimator.setDuration(200);
                handAnimator.start();
            }
            ((View) hand).setVisibility(View.VISIBLE);
        }
        boolean isVertical = false;
        Point touchPointInScreen = MatrixUtil.matrixPoint(hand.getAnchorPoint(), getMatrix(), false);
        // Reads four corners of the anchor word by index 0 to 3, so the word must carry at least
        // four points.
        Point startWordLeftBottom = (Point) hand.getAnchorWord().getPoints().get(0);
        Point startWordRightBottom = (Point) hand.getAnchorWord().getPoints().get(1);
        Point startWordRightTop = (Point) hand.getAnchorWord().getPoints().get(2);
        Point startWordLeftTop = (Point) hand.getAnchorWord().getPoints().get(3);
        double radians = 0;

        ConstraintLayout.LayoutParams layoutParams =
            (ConstraintLayout.LayoutParams) ((View) hand).getLayoutParams();
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        // The start hand sits above the anchor point with its pivot at bottom centre; the end hand
        // sits below it with its pivot at top centre. Each then rotates about the point where it
        // touches the text.
        if (hand.isStart()) {
            layoutParams.leftMargin = touchPointInScreen.x - hand.getHandWidth() / 2;
            layoutParams.topMargin = (int) (touchPointInScreen.y - hand.getHandWidth());
            ((View) hand).setPivotX(hand.getHandWidth() / 2);
            ((View) hand).setPivotY(hand.getHandWidth());
            // Angle of the vector from a top corner to the bottom corner on the same side.
            // Example: dx 0 and dy 40 give 90 degrees.
            radians = Math.atan2(startWordLeftBottom.y - startWordLeftTop.y,
                startWordLeftBottom.x - startWordLeftTop.x);
        } else {
            layoutParams.leftMargin = touchPointInScreen.x - hand.getHandWidth() / 2;
            layoutParams.topMargin = (int) (touchPointInScreen.y);
            ((View) hand).setPivotX(hand.getHandWidth() / 2);
            ((View) hand).setPivotY(0);
            radians = Math.atan2(startWordRightBottom.y - startWordRightTop.y,
                startWordRightBottom.x - startWordRightTop.x);
        }
        ((View) hand).setLayoutParams(layoutParams);
        isVertical = LineInfo.isHorizontal(hand.getAnchorLine());
        float angle = (float) Math.toDegrees(radians);
        ((View) hand).setRotation(isVertical ? angle + 90 : angle);
        if (hand.isStart()) {
            mStartLineIndex = hand.getLineIndex();
            mStartWordIndex = hand.getWordIndexInLine();
        } else {
            mEndLineIndex = hand.getLineIndex();
            mEndWordIndex = hand.getWordIndexInLine();
        }
    }

    private void showMagnifier(MotionEvent event) {
        if (mMagnifier == null) {
            return;
        }
        Pair<Point, Point> pointPair = mTouchHand.getAnchorWordLine();
        if (pointPair == null) {
            return;
        }
        Point startPoint = MatrixUtil.matrixPoint(pointPair.first, getMatrix(), false);
        Point endPoint = MatrixUtil.matrixPoint(pointPair.second, getMatrix(), false);
        float distance = PointUtils.getDistance(startPoint, endPoint);
        if (distance > 0 && mMagnifier.getZoom() * distance > mMagnifier.getHeight()) {
            mMagnifier.setZoom(mMagnifier.getHeight() / distance);
        } else if (distance > 0 && mMagnifier.getZoom() < 1.25F) {
            mMagnifier.setZoom(Math.min(mMagnifier.getHeight() / distance, 1.25F));
        }
        Point touchPoint = MatrixUtil.matrixPoint(mTouchPointInScreen, getMatrix(), false);
        // The magnifier follows the finger along the line while the finger is within the hand's
        // enlarged hit rect, and disappears outside it.
        if (touchInHand(mTouchHand, touchPoint)) {
            float showX;
            float showY;
            // Across the line, the magnifier is centred half a line length from the anchor end of
            // the grabbed hand; subtracting the view's screen location turns the point into view
            // coordinates.
            if (LineInfo.isHorizontal(mTouchHand.getAnchorLine())) {
                showX = event.getRawX() - location[0];
                if (focus == 10) {
                    showY = startPoint.y + distance * 0.5F - location[1];
                } else {
                    showY = endPoint.y - distance * 0.5F - location[1];
                }
            } else {
                showY = event.getRawY() - location[1];
                if (focus == 10) {
                    showX = startPoint.x + distance * 0.5F - location[0];
                } else {
                    showX = endPoint.x - distance * 0.5F - location[0];
                }
            }
            mMagnifier.show(showX, showY);
        } else {
            mMagnifier.dismiss();
        }
    }

    private boolean touchInHand(HandView hand, Point touchPoint) {
        // Hidden or missing hands never match a touch.
        if ((hand == null) || (((View) hand).getVisibility() != View.VISIBLE)) {
            return false;
        }
        Rect rect = getHandRectClick(hand);
        Log.i(TAG, "handRectInScreen = " + rect + ",and touchPointInScreen = " + touchPoint);
        return rect.contains(touchPoint.x, touchPoint.y);
    }

    /**
     * Re-applies a hand's own indices to refresh its anchor word and the start/end order.
     */
    private void updateHandInfo(HandView hand) {
        if (hand == null || hand.getLineIndex() == -1 || hand.getWordIndexInLine() == -1) {
            return;
        }
        updateHandInfo(hand, hand.getLineIndex(), hand.getWordIndexInLine());
    }

    /**
     * Sets the hand's line, word and anchors after checking the indices against the OCR lines. If
     * the move makes it cross the other hand, its isStart flag flips and the other hand is updated
     * too, which flips that one as well. The fields keep their objects, so mStartHand can end up
     * holding the hand that acts as the end.
     */
    private void updateHandInfo(HandView hand, int lineIndex, int rightIndexInRow) {
        if (hand == null || lineIndex < 0 || rightIndexInRow < 0) {
            return;
        }
        List<LineInfo> lines = mOcrResultVO.getRegularTextInfo().getLines();
        if (lines == null || lines.isEmpty()
            || lineIndex > lines.size() - 1
            || lines.get(lineIndex) == null
            || lines.get(lineIndex).getWords() == null
            || rightIndexInRow > lines.get(lineIndex).getWords().size() - 1) {
            return;
        }
        hand.setAnchorLine(lines.get(lineIndex));
        hand.setLineIndex(lineIndex);
        hand.setWordIndexInLine(rightIndexInRow);
        hand.setAnchorWord((WordInfo) lines.get(lineIndex).getWords().get(rightIndexInRow));
        HandView another = getAnotherHand(hand);
        if (another != null && ((hand.isStart() && hand.compareTo(another) > 0)
            || (!hand.isStart() && hand.compareTo(another) < 0))) {
            hand.setStart(!hand.isStart());
            updateHandInfo(another);
        }
    }

    /**
     * Add hand views.
     */
    public void addHandView() {
        // Adds the hands to the parent layout and keeps them invisible until layoutHand places
        // them.
        if (mStartHand != null) {
            addViewToParent(mStartHand);
            ((View) mStartHand).setVisibility(INVISIBLE);
        }

        if (mEndHand != null) {
            addViewToParent(mEndHand);
            ((View) mEndHand).setVisibility(INVISIBLE);
        }
    }

    /**
     * Add the View to the parent Layout.
     *
     * @param target The view to be added.
     */
    protected void addViewToParent(View target) {
        // The parent must be a ViewGroup. Removing the target from it first lets repeated calls
        // re-add a hand without adding it twice.
        ViewParent parent = getParent();
        if (parent == null) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) parent;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(target);
        }
        viewGroup.addView(target);
    }

    /**
     * Cal extended crop rect rect.
     *
     * @return Returns a rectangle that needs to be clip.
     */
    public Rect calExtendedCropRect() {
        // Text rect for the current hands, extended by lines between them. Without OCR or with an
        // unplaced hand it falls back to mEndRect.
        Rect cropRect = calculateCropRectByHandViews();
        if (cropRect == null) {
            return mEndRect;
        }
        cropRect = calculateExtendedCropRectAndUpdate(cropRect);
        return cropRect;
    }

    /**
     * Close door translate animator value animator.
     *
     * @return The closed-door animation.
     */
    public ValueAnimator closeDoorTranslateAnimator() {
        // Scales the view from mOdScaledValue up to 0.9 over 250 ms, pivoting at left-middle and
        // keeping translationX at mTranslateMargin. If a close animation is running, the new one
        // starts at 1 minus the fraction it had reached, after cancelling it. Example: a run at
        // 0.3 hands over at 0.7.
        if (mOdScaledValue <= 0) {
            Log.d(TAG, "closeDoorTranslateAnimator : ScaledValue is invalid!");
            return new ValueAnimator();
        }
        float startFraction = 0.0f;
        if (mCloseTanslateAnimator != null && mCloseTanslateAnimator.isRunning()) {
            startFraction = 1.0f - mCloseTanslateAnimator.getAnimatedFraction();
            mCloseTanslateAnimator.cancel();
        }
        setPivotX(0.0f);
        setPivotY(mHeight / 2.0f);

        mCloseTanslateAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mCloseTanslateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) mCloseTanslateAnimator.getAnimatedValue();
                // Example: mOdScaledValue 0.78 and value 0.5 give 0.78 + 0.12 × 0.5 = 0.84.
                setScaleX(mOdScaledValue + (0.9f - mOdScaledValue) * value);
                setScaleY(mOdScaledValue + (0.9f - mOdScaledValue) * value);
                setTranslationX(mTranslateMargin);
                updateHandView();
                invalidate();
            }
        });
        mCloseTanslateAnimator.setInterpolator(mInterpolator);
        // The fraction has to be set before start so that the first frame begins mid-way.
        mCloseTanslateAnimator.setCurrentFraction(startFraction);
        mCloseTanslateAnimator.setDuration(250);
        mCloseTanslateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isDuringAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isDuringAnimation = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isDuringAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return mCloseTanslateAnimator;
    }

    /**
     * Gets crop rect.
     * The object back is the real-time position of the small mask.
     * @return the crop rect current
     */
    public Rect getCropRect() {
        return mCropRect;
    }

    /**
     * Returns the final position of the crop view after the door opened.
     *
     * @param clipRect the clip rect
     * @return RectF
     */
    public RectF getOpenDoorCropViewRectF(final Rect clipRect) {
        // Maps a rect in unscaled view coordinates to where it appears when the view is scaled by
        // mOdScaledValue around (0, mHeight/2) and shifted by mTranslateMargin. Example: scale
        // 0.8, margin 40, height 2000 and rect left 100, top 500 give left 120 and top 400 + 200 =
        // 600.
        if (mOdScaledValue <= 0) {
            Log.d(TAG, "getTranslateCropViewRectF : ScaledValue is invalid!");
            return new RectF(0, 0, minCropSize, minCropSize);
        }

        float left = clipRect.left * mOdScaledValue + mTranslateMargin;
        float right = clipRect.right * mOdScaledValue + mTranslateMargin;
        float top = clipRect.top * mOdScaledValue + mHeight * (1.0f - mOdScaledValue) / 2;
        float bottom = clipRect.bottom * mOdScaledValue + mHeight * (1.0f - mOdScaledValue) / 2;
        RectF cutRectF = new RectF(left, top, right, bottom);
        Log.d(TAG, "getTranslateCropRect: " + cutRectF.left + " , "
            + cutRectF.top + " - " + cutRectF.right + " , " + cutRectF.bottom);
        return cutRectF;
    }

    /**
     * Returns the clip rectangle of the crop view translated after the door opened.
     *
     * @return the translate crop rect
     */
    public Rect getTranslateCropRect() {
        // Same mapping applied to mEndRect, except that x is truncated before the margin is added.
        if (mOdScaledValue <= 0) {
            Log.d(TAG, "getTranslateCropRect : ScaledValue is invalid!");
            return new Rect(0, 0, minCropSize, minCropSize);
        }

        float left = (int) (mEndRect.left * mOdScaledValue) + mTranslateMargin;
        float right = (int) (mEndRect.right * mOdScaledValue) + mTranslateMargin;
        float top = mEndRect.top * mOdScaledValue + mHeight * (1.0f - mOdScaledValue) / 2;
        float bottom = mEndRect.bottom * mOdScaledValue + mHeight * (1.0f - mOdScaledValue) / 2;
        Rect cutRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
        return cutRect;
    }

    /**
     * Hide directional view.
     */
    public void hideHandViews() {
        if (mStartHand != null && mEndHand != null) {
            mStartHand.setVisibility(GONE);
            mEndHand.setVisibility(GONE);
        }
    }

    /**
     * Init.
     *
     * @param context the context
     */
    void init(Context context) {
        // The order matters: setCdScaledValue needs the navigation bar and status heights set just
        // before it. The hit arrays must have four entries, or isTouchIn ignores them. The
        // selection paints are configured here once, on the shared mOcrResultVO.
        mInterpolator = new FastOutSlowInInterpolator();
        initPaint();
        mMaxDegree = getResources().getDimension(R.dimen.default_open_degree);
        mCornerRadius = getResources().getDimensionPixelSize(R.dimen.corner_radius);
        mFinalRadius = mCornerRadius;
        mTranslateMargin = getResources().getDimension(R.dimen.translate_distance);
        mServiceListWidth = getResources().getDimension(R.dimen.dockbar_width);
        minCropSize = getResources().getDimensionPixelSize(R.dimen.min_crop_width);
        WindowManager wm =
            (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mCurrentRotation = wm.getDefaultDisplay().getRotation();
        topRectF = new float[4];
        bottomRectF = new float[4];
        leftRectF = new float[4];
        rightRectF = new float[4];
        leftTopRectF = new float[4];
        leftBottomRectF = new float[4];
        rightTopRectF = new float[4];
        rightBottomRectF = new float[4];
        bodyRectF = new float[4];
        mHandImage = ContextCompat.getDrawable(getContext(), R.drawable.ic_handleview);
        // 12 dp converted by hand with display density and rounded, e.g. density 2.75 gives 33 px.
        dp12 = Math.round(12 * context.getResources().getDisplayMetrics().density);
        mNavBarPixelHeight = CommonUtils.getNavigationBarHeight(context);
        mStatusHeight = getStatusHeight();
        setCdScaledValue();
        mOcrResultVO.selectPathPaint.setColor(context.getResources().getColor(R.color.magic_selector_text_color_highlight));
        mOcrResultVO.selectPathPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mOcrResultVO.selectPathPaint.setAntiAlias(true);
        mOcrResultVO.handLinePaint.setColor(context.getResources().getColor(R.color.magic_accent));
        mOcrResultVO.handLinePaint.setStrokeWidth(6);
        lrMargin2 = CommonUtils.dp2Px(getContext(), 2F);
        mTouchSlop = CommonUtils.dp2Px(getContext(), 8F);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // Refreshes the screen location on every layout so that showMagnifier subtracts the
        // current position.
        super.layout(l, t, r, b);
        getLocationOnScreen(location);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing order: bitmap, then (unless the rect is animating) mask, crop-path shadows, and
        // then either the text frame with its selection or the grid and the dashed frame. The hit
        // areas are refreshed only in frame mode.
        super.onDraw(canvas);
        drawCropView(canvas);
        if (mIsRectChanging) {
            return;
        }
        drawCropMask(canvas);
        if (!isDrawInnerLine && 3 != mFromWhere) {
            drawShadowOne(canvas);
            drawShadowTwo(canvas);
        }
        if (mIsWordView) {
            drawTextRectShadow(canvas);
            drawSelectArea(canvas);
        } else {
            if (mIsShowGrid) {
                drawInnerLine(canvas);
            }
            drawCropRectsShadow(canvas);
            drawCropRects(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // heightSize is half the spec height for hover starts. mOdScaledValue is computed on the
        // first measure that has a width; in landscape the excluded width also covers the extra
        // exclusion and 5 dp.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (mIsFromHover) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec) / 2;
        } else {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        }
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        if (mOdScaledValue == 0) {
            int rightReserveSpace = CommonUtils.pxFromDp(DOCKBAR_RESERVE_SPACE,
                getContext().getResources().getDisplayMetrics());
            float extralExcludeWidth = CommonUtils.getExtralExcludeWidth(getContext());
            if (widthSize != 0) {
                if (mCurrentRotation == Surface.ROTATION_90
                    || mCurrentRotation == Surface.ROTATION_270) {
                    extraExcludeWidth = mServiceListWidth + extralExcludeWidth + rightReserveSpace;
                } else {
                    extraExcludeWidth = mServiceListWidth;
                }
                // Fraction of the width left after the dockbar and margin. Example: 2400 wide,
                // excluded 300, margin 40 give 2060/2400 ≈ 0.858.
                mOdScaledValue = (widthSize - extraExcludeWidth - mTranslateMargin) / widthSize;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled touches are still consumed, so they do not reach views below.
        if (!isCanTouch) {
            return true;
        }
        if (!mIsTouchEnable) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        // Stores the view-local point before dispatch; actionDown's hand test and actionMove's
        // selection read it.
        mTouchPointInScreen.set((int) event.getX(), (int) event.getY());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mIsBodyMoving = false;
            mIsMoved = false;
            downX = x;
            downY = y;
            downXForBody = rawX;
            downYForBody = rawY;
            firstDownRawX = rawX;
            firstDownRawY = rawY;
            mTimeDown = System.currentTimeMillis();
            mTouchMove = false;
            mDownPointInScreen.set((int) event.getX(), (int) event.getY());
            mPCount = event.getPointerCount();
            // Returning false for a rejected down means the framework will not send the rest of
            // that gesture to this view.
            if (isInvalidClick()) {
                return false;
            }
            return actionDown(x, y, event);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return actionMove(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            return actionUp(event);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL && mMagnifier != null) {
            mMagnifier.dismiss();
        }
        return true;
    }

    /**
     * Open door translate animator value animator.
     *
     * @return The animation of opening the door.
     */
    public ValueAnimator openDoorTranslateAnimator() {
        // Scales the view from 0.9 down to mOdScaledValue over 250 ms, pivoting at left-middle
        // with translationX kept at mTranslateMargin. It shows the grid while running and
        // re-places the hands when it ends.
        if (mOdScaledValue <= 0) {
            Log.d(TAG, "openDoorTranslateAnimator : ScaledValue is invalid!");
            return new ValueAnimator();
        }
        float startFraction = 0.0f;
        if (mOpenTanslateAnimator != null && mOpenTanslateAnimator.isRunning()) {
            // Starts the new animation at 1 minus the fraction the running open animation had
            // reached.
            startFraction = 1.0f - mOpenTanslateAnimator.getAnimatedFraction();
        }
        setPivotX(0.0f);
        setPivotY(mHeight / 2.0f);
        mOpenTanslateAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mOpenTanslateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) mOpenTanslateAnimator.getAnimatedValue();
                // Example: mOdScaledValue 0.78 and value 0.5 give 0.9 - 0.12 × 0.5 = 0.84.
                setScaleX(0.9f - (0.9f - mOdScaledValue) * value);
                setScaleY(0.9f - (0.9f - mOdScaledValue) * value);
                setTranslationX(mTranslateMargin);
                updateHandView();
                invalidate();
            }
        });
        mOpenTanslateAnimator.setCurrentFraction(startFraction);
        mOpenTanslateAnimator.setDuration(250);
        mOpenTanslateAnimator.setInterpolator(mInterpolator);
        mOpenTanslateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isDuringAnimation = true;
                isDrawInnerLine = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isDuringAnimation = false;
                isDrawInnerLine = false;
                updateHandView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isDuringAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return mOpenTanslateAnimator;

    }

    /**
     * Pop select all.
     */
    public void popSelectAll() {
        // Re-selects the stored range. The sentinel indices pass selectArea but are rejected per
        // hand by updateHandInfo.
        if (mOcrResultVO.getRegularTextInfo() != null) {
            selectArea(mStartLineIndex, mStartWordIndex, mEndLineIndex, mEndWordIndex);
        }
    }

    /**
     * Prepares the animator that moves the crop rect to its end rect.
     *
     * @param isFromWord Whether the view is also scaled and translated along with the rect.
     * @param lisener    Listener notified when the animation starts and ends.
     * @return Amplification and animation of small masque frames.
     */
    public ValueAnimator prepareRectChangedAnimator(boolean isFromWord,
                                                    AnimatorListenerAdapter lisener) {
        // Builds the animator that moves mCropRect from mOriRect to the end rect while hands are
        // hidden. In word view the end rect is the extended text rect, otherwise mImageRect. With
        // isFromWord it also scales the view from 1 to mOdScaledValue and slides it in by the
        // margin. Shot sources interpolate their bitmap rect as well, and the corner radius moves
        // to mFinalRadius.
        hideHandViews();
        Rect endRect;
        if (mIsWordView) {
            endRect = calExtendedCropRect();
        } else {
            endRect = mImageRect;
        }
        mEndRect = endRect;
        Log.i(TAG, "openDoorRectFAnimator startRect:" + mOriRect + ",endRect:" + endRect);
        ValueAnimator openDoorAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // A missing rect yields a plain animator with no listeners, so starting it never calls
        // showViewsOnAnimationEnd or clears mIsRectChanging.
        if (endRect == null || mOriRect == null) {
            Log.e(TAG, "openDoorRectFAnimator Rect Error"
                + ",endRect:" + endRect
                + ",startRect:" + mOriRect);
            return openDoorAnimator;
        }

        if (isFromWord) {
            setPivotX(0.0f);
            setPivotY(mHeight / 2.0f);
        }
        openDoorAnimator.setInterpolator(
            new HwCubicBezierInterpolator(0.33f, 0.0f,
                0.67f, 1.0f));

        // Offsets between the start and end rects.
        float diffLeft = endRect.left - mOriRect.left;
        float diffTop = endRect.top - mOriRect.top;
        float diffRight = endRect.right - mOriRect.right;
        float diffBottom = endRect.bottom - mOriRect.bottom;

        if (!isFromWord && Math.abs(diffLeft) < 1.0f
            && Math.abs(diffTop) < 1.0f
            && Math.abs(diffRight) < 1.0f
            && Math.abs(diffBottom) < 1.0f) {
            // The rect barely changes, so cancel the animator shortly after it starts.
            postDelayed(() -> cancelRectChangedAnimator(openDoorAnimator), 30);
        }
        // The cancel path still clears mIsRectChanging and shows the views, so a skipped animation
        // ends in the same state.
        RectF realTimeRect = new RectF();
        // The radius is captured when the animator is prepared, not when it starts.
        float startCornerRadius = mCornerRadius;
        openDoorAnimator.addUpdateListener((ani) -> {
            float animatedFraction = openDoorAnimator.getAnimatedFraction();
            if (endRect != null && mOriRect != null) {
                realTimeRect.left = mOriRect.left + diffLeft * animatedFraction;
                realTimeRect.top = mOriRect.top + diffTop * animatedFraction;
                realTimeRect.right = mOriRect.right + diffRight * animatedFraction;
                realTimeRect.bottom = mOriRect.bottom + diffBottom * animatedFraction;

                // Replaces the mCropRect object on each frame, so a Rect obtained earlier from
                // getCropRect stops following the animation.
                mCropRect = new Rect(
                    (int) realTimeRect.left,
                    (int) realTimeRect.top,
                    (int) realTimeRect.right,
                    (int) realTimeRect.bottom);
                updateOuterRect();
                if (isFromWord) {
                    // Example: mOdScaledValue 0.8 at fraction 0.5 gives a scale of 0.9 and half
                    // the translate margin.
                    float value = 1.0f - (1.0f - mOdScaledValue) * animatedFraction;
                    setScaleX(value);
                    setScaleY(value);
                    setTranslationX(mTranslateMargin * animatedFraction);
                }
                if (2 == mFromWhere
                    || 3 == mFromWhere
                    || 4 == mFromWhere
                    || 5 == mFromWhere) {
                    // Interpolates from mShotRect toward this frame's mCropRect, which is moving
                    // too; both reach the end rect at fraction 1.
                    mShotCropAnimRect.left = (int) (mShotRect.left + (mCropRect.left - mShotRect.left)
                        * animatedFraction);
                    mShotCropAnimRect.top = (int) (mShotRect.top + (mCropRect.top - mShotRect.top)
                        * animatedFraction);
                    mShotCropAnimRect.right = (int) (mShotRect.right + (mCropRect.right - mShotRect.right)
                        * animatedFraction);
                    mShotCropAnimRect.bottom = (int) (mShotRect.bottom + (mCropRect.bottom - mShotRect.bottom)
                        * animatedFraction);
                    if (3 == mFromWhere) {
                        mScrollRect = new Rect(0, 0, mScreenShotBitmap.getWidth(), mScreenShotBitmap.getHeight());
                    }
                }
                // Example: a start radius of 20 and a final radius of 30 give 25 at fraction 0.5.
                mCornerRadius = (int) (startCornerRadius + animatedFraction * (mFinalRadius - startCornerRadius));
                invalidate();
            }
        });
        openDoorAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (lisener != null) {
                    lisener.onAnimationStart(animation);
                }
                isDuringAnimation = true;
                isDrawInnerLine = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i(TAG, "rectAnimator onAnimationEnd");
                if (lisener != null) {
                    lisener.onAnimationEnd(animation);
                }
                isDuringAnimation = false;
                isDrawInnerLine = false;
                mIsRectChanging = false;
                showViewsOnAnimationEnd();
                // The reached rect becomes the start of the next animation, and the radius goes
                // back to the resource value.
                mOriRect = new Rect(mCropRect);
                mCornerRadius = getResources().getDimensionPixelSize(R.dimen.corner_radius);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isDuringAnimation = false;
                mIsRectChanging = false;
                showViewsOnAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return openDoorAnimator;
    }

    /**
     * Select area.
     *
     * @param startLineIndex  the start line index
     * @param leftIndexInRow  the left index in row
     * @param endLineIndex    the end line index
     * @param rightIndexInRow the right index in row
     */
    public void selectArea(int startLineIndex, int leftIndexInRow, int endLineIndex,
                           int rightIndexInRow) {
        // Needs OCR text and all four indices different from -1. It places both hands, rebuilds
        // the selection text and path, and enables drawing of the selection.
        if (mOcrResultVO.getRegularTextInfo() != null
            && startLineIndex != -1 && leftIndexInRow != -1
            && endLineIndex != -1 && rightIndexInRow != -1) {
            updateHandInfo(mStartHand, startLineIndex, leftIndexInRow);
            updateHandInfo(mEndHand, endLineIndex, rightIndexInRow);
            calSelectPath(this.mOcrResultVO.selectPath, this.mOcrResultVO.selectText);
            mOcrResultVO.drawSelectEnable = true;
        }
    }

    /**
     * Sets can touch.
     * @param canTouch can touch
     */
    public void setCanTouch(boolean canTouch) {
        isCanTouch = canTouch;
    }

    /**
     * Computes the scaling factor of the closed door.
     */
    public void setCdScaledValue() {
        // Close-door scale: screen width minus door_scale_x_c1 density-independent pixels and the
        // rotation padding, divided by 0.92 of the width. Example: 1080 px, value 40 at densityDpi
        // 480 (scale 3) and no padding give (1080-120)/993.6 ≈ 0.966.
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        final int rotation = mCurrentRotation;
        int padding = 0;
        // Rotation 90 pads by the navigation bar height, rotation 270 by the navigation bar plus
        // the status bar; other rotations add no padding.
        if (rotation == Surface.ROTATION_90) {
            padding = mNavBarPixelHeight;
        } else if (rotation == Surface.ROTATION_270) {
            padding = (int) (mNavBarPixelHeight + mStatusHeight);
        }
        Log.i(TAG, "initParams, screenWidth is " + screenWidth);
        float scale = (float) (getResources().getConfiguration().densityDpi) / 160;
        if (screenWidth > 0 && scale > 0) {
            mCdScaledValue = (screenWidth - getResources()
                .getInteger(R.integer.door_scale_x_c1) * scale - padding) / (screenWidth * 0.92f);
        }
    }

    /**
     * Sets Clipdata.
     *
     * @param clipData the clipdata
     */
    public void setClipdata(ClipData clipData) {
        if (clipData != null) {
            mClipData = clipData;
        }
    }

    /**
     * Sets cropView radius.
     *
     * @param value corner radius
     */
    public void setCropRadius(float value) {
        // Truncates to whole pixels; the next rect animation starts from this radius.
        mCornerRadius = (int) value;
    }

    /**
     * Sets the start and end crop rects.
     *
     * @param oriRect the start rect
     * @param endRect the end rect
     */
    public void setCropRect(Rect oriRect, Rect endRect) {
        // Normalizes the corners of oriRect, so left greater than right still gives a valid crop
        // rect; mOriRect keeps the object as passed. A null endRect empties the crop rect. The
        // outer rect is pushed out by half the border on each side.
        mOriRect = oriRect;
        mEndRect = endRect;
        mImageRect = mEndRect;
        if (endRect == null) {
            mCropRect = new Rect();
            Log.w(TAG, "setCropRect : rect is null!");
            return;
        }

        int left = Math.min(oriRect.left, oriRect.right);
        int top = Math.min(oriRect.top, oriRect.bottom);
        int right = Math.max(oriRect.left, oriRect.right);
        int bottom = Math.max(oriRect.top, oriRect.bottom);
        mCropRect = new Rect(left, top, right, bottom);
        Log.i(TAG, "setCropRect oriRect:" + oriRect + ",endRect:" + mEndRect + ",mCropRect:" + mCropRect);
        int lineDef = getResources().getDimensionPixelSize(R.dimen.crop_line_border) / 2;
        mOuterRect =
            new Rect(
                mCropRect.left - lineDef,
                mCropRect.top - lineDef,
                mCropRect.right + lineDef,
                mCropRect.bottom + lineDef);
        // Re-applies the stored selection if the hands drifted from it.
        updateSelectOcrText();
    }

    /**
     * Set whether it is touchable, while the animation occurs, do not allow to
     * be touched.
     *
     * @param enabled Can be touched.
     */
    public void setDuringAnimation(boolean enabled) {
        isDuringAnimation = enabled;
    }

    /**
     * Set pointer transparency.
     *
     * @param duration Duration of the fade-out in milliseconds.
     */
    public void setHandViewOutAlpha(long duration) {
        // Fades both hands out only when both exist and are visible.
        if (mStartHand == null || mStartHand.getVisibility() != VISIBLE) {
            return;
        }

        if (mEndHand == null || mEndHand.getVisibility() != VISIBLE) {
            return;
        }

        ObjectAnimator startAnimator = ObjectAnimator.
                ofFloat(mStartHand, "alpha", 1, 0);

        ObjectAnimator endAnimator = ObjectAnimator.
                ofFloat(mEndHand, "alpha", 1, 0);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(startAnimator, endAnimator);
        set.setDuration(duration);
        set.start();
    }

    /**
     * Sets is able start drag.
     *
     * @param enable the is able start drag enable
     */
    public void setIsAbleStartDrag(boolean enable) {
        mIsAbleStartDrag = enable;
    }

    /**
     * Sets is rect change.
     * @param rectChange rect change
     */
    public void setIsRectChange(boolean rectChange) {
        mIsRectChanging = rectChange;
    }

    /**
     * Set the beginning and end of the position.
     *
     * @param regularTextInfo the ocr text
     */
    public void setOcrText(RegularTextInfo regularTextInfo) {
        // Creates the hands before storing the text, so later selection calls have hands to place.
        // Entity results are sorted in place only when the value text is non-empty.
        if (regularTextInfo == null) {
            Log.i(TAG, "regularTextInfo is null");
            return;
        }
        createHandView();
        mOcrResultVO.setRegularTextInfo(regularTextInfo);
        if (TextUtils.isEmpty(regularTextInfo.getValue())
            || regularTextInfo.getEntityResult() == null) {
            return;
        }
        Collections.sort(regularTextInfo.getEntityResult());
    }

    /**
     * Set flag,open door is on.
     *
     * @param enabled Whether to turn on the door.
     */
    public void setOpenDoor(boolean enabled) {
        isOpenDoor = enabled;
    }

    /**
     * Set rect change listener.
     *
     * @param listener The listener notified about crop rect changes and drag start.
     */
    public void setRectChangeListener(RectChangeListener listener) {
        mRectChangeListener = listener;
    }

    /**
     * Screenshot sets the image.
     *
     * @param bitmap Image of crop.
     */
    public void setScreenShotBitmap(Bitmap bitmap) {
        mScreenShotBitmap = bitmap;
    }

    /**
     * Set the screen to a rectangular area to crop.
     *
     * @param rect Rectangular area.
     */
    public void setShotRect(Rect rect) {
        mShotRect = rect;
    }

    /**
     * Sets can show grid.
     * @param show can show grid
     */
    public void setShowGrid(boolean show) {
        mIsShowGrid = show;
    }

    /**
     * Set the source.
     *
     * @param fromWhere   supplier.
     * @param isFromHover whether it is started from hover
     */
    public void setStartFrom(int fromWhere, boolean isFromHover) {
        mFromWhere = fromWhere;
        mIsFromHover = isFromHover;
    }

    /**
     * Whether the clipping view can be touched.
     *
     * @param enabled Can be touched.
     */
    public void setTouchEnable(boolean enabled) {
        mIsTouchEnable = enabled;
    }

    /**
     * Show crop mask.
     *
     * @param showMask can show mask
     */
    public void showCropMask(boolean showMask) {
        // Animates the mask color over 300 ms between the no-mask and with-mask colors in the
        // direction requested.
        if (mIsShowCropMask == showMask) {
            return;
        }
        mIsShowCropMask = showMask;
        Resources resources = getResources();
        ValueAnimator maskAnim =
            ValueAnimator.ofArgb(
                showMask
                    ? resources.getColor(R.color.crop_no_mask_color)
                    : resources.getColor(R.color.crop_with_mask_color),
                showMask
                    ? getResources().getColor(R.color.crop_with_mask_color)
                    : getResources().getColor(R.color.crop_no_mask_color));
        maskAnim.addUpdateListener(
            (animation) -> {
                mCropMaskColor = (int) animation.getAnimatedValue();
                postInvalidate();
            });
        maskAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        maskAnim.setDuration(300);
        maskAnim.start();
    }

    /**
     * Show views on animation end.
     * Called after the crop view changes state.
     */
    public void showViewsOnAnimationEnd() {
        // Finishes an animation. Except for source 3, the bitmap now draws into mCropRect. In word
        // view the selection color and alpha fade in and the hands are re-placed with a fade.
        // Otherwise the frame's alpha and second shadow color reset to 0 and fade in over 200 ms.
        ValueAnimator startAnimator;
        if (3 != mFromWhere) {
            mFirstAnimationEnd = true;
        }
        if (mIsWordView) {
            mIsShowHandAnimator = true;
            startAnimator = ValueAnimator
                .ofArgb(0, getResources().getColor(R.color.magic_selector_text_color_highlight));
            startAnimator.addUpdateListener(animation -> {
                mSelectTextColor = (int) animation.getAnimatedValue();
                mAlphaOnSelectedTextBg = (int) (animation.getAnimatedFraction() * 255f);
                invalidate();
            });
            startAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mIsShowHandAnimator = false;
                }
            });
            updateHandView();
        } else {
            mAlphaOnImageBorder = 0;
            mSecondShadowColor = 0;
            invalidate();
            startAnimator = ValueAnimator
                .ofArgb(0, getResources().getColor(R.color.second_shadow_color));
            startAnimator.addUpdateListener(animation -> {
                mSecondShadowColor = (int) animation.getAnimatedValue();
                mAlphaOnImageBorder = (int) (animation.getAnimatedFraction() * 255f);
                invalidate();
            });
        }
        startAnimator.setDuration(200);
        startAnimator.start();
    }

    /**
     * Starts a global drag and blocks touches while the drag runs.
     *
     * @param data          the clip data
     * @param shadowBuilder the drag shadow builder
     */
    public void startDragAndDrop(ClipData data, DragShadowBuilder shadowBuilder) {
        // DRAG_FLAG_GLOBAL lets the drag leave this window, with the view itself as local state. A
        // started drag blocks touches here until setCanTouch(true).
        boolean result = super.startDragAndDrop(data, shadowBuilder, this, View.DRAG_FLAG_GLOBAL);
        setCanTouch(!result);
    }

    /**
     * update directional view location
     */
    public void updateHandView() {
        // Re-places both hands from their anchors, which also copies their indices into the stored
        // selection.
        layoutHand(mStartHand);
        layoutHand(mEndHand);
        invalidate();
    }

    /**
     * Update outer rect.
     */
    public void updateOuterRect() {
        int lineDef = getResources().getDimensionPixelSize(R.dimen.crop_line_border) / 2
            - getResources().getDimensionPixelSize(R.dimen.inner_line_border);
        mOuterRect.left = mCropRect.left - lineDef;
        mOuterRect.top = mCropRect.top - lineDef;
        mOuterRect.right = mCropRect.right + lineDef;
        mOuterRect.bottom = mCropRect.bottom + lineDef;
    }

    /**
     * Update Select Ocr Text.
     */
    public void updateSelectOcrText() {
        // The stored indices are updated from the hands in layoutHand.
        if (mStartHand != null && mEndHand != null
            && (mStartHand.getWordIndexInLine() != mStartWordIndex
            || mStartHand.getLineIndex() != mStartLineIndex
            || mEndHand.getLineIndex() != mEndLineIndex
            || mEndHand.getWordIndexInLine() != mEndWordIndex)) {
            Log.i(TAG, " update Select Ocr Text!");
            if (mOcrResultVO != null && mOcrResultVO.getRegularTextInfo() != null) {
                // selectArea re-anchors both hands to the stored indices and rebuilds the
                // selection path and text.
                selectArea(mStartLineIndex, mStartWordIndex, mEndLineIndex, mEndWordIndex);
            }
            return;
        }
        Log.i(TAG, "do not update Select Ocr Text!");
    }

    /**
     * Update view status.
     *
     * @param status The current status of CropView.
     */
    public void updateViewStatus(int status) {
        // Status 1 leaves the text view and clears the selection.
        if (mStartHand != null && mEndHand != null && status == 1) {
            mStartHand.setVisibility(GONE);
            mEndHand.setVisibility(GONE);

            // Restores the no-selection sentinels and zeroes the frame fade values so that the
            // next fade starts from transparent.
            mStartLineIndex = Integer.MAX_VALUE;
            mStartWordIndex = 0;
            mEndLineIndex = Integer.MIN_VALUE;
            mEndWordIndex = 0;
            mIsWordView = false;
            mAlphaOnImageBorder = 0;
            mSecondShadowColor = 0;
            // Clears the start, end and selected flags on every OCR line.
            if (mOcrResultVO.getRegularTextInfo() != null) {
                List<LineInfo> lineInfoList = mOcrResultVO.getRegularTextInfo().getLineInfos();
                for (LineInfo lineInfo : lineInfoList) {
                    lineInfo.setIsStartLine(false);
                    lineInfo.setIsEndLine(false);
                    lineInfo.setIsSelect(false);
                }
            }
        } else {
            // Any other status, or status 1 while a hand is missing, puts the view into word mode.
            mIsWordView = true;
        }
        invalidate();
    }

    /**
     * Update views on word image changed.
     *
     * @param animatorListenerAdapter the animator listener adapter
     */
    public void updateViewsOnWordImageChanged(AnimatorListenerAdapter animatorListenerAdapter) {
        // Re-anchors both hands to the stored indices, rebuilds the selection and enables its
        // drawing. mIsRectChanging keeps onDraw to the bitmap and holds the hands in place, and a
        // 250 ms rect animation then runs toward the extended text rect. The animation's end or
        // cancel clears the flag. Sentinel indices are rejected per hand by updateHandInfo.
        if (mOcrResultVO.getRegularTextInfo() != null
            && this.mOcrResultVO.getRegularTextInfo() != null
            && this.mStartLineIndex != -1
            && this.mStartWordIndex != -1
            && this.mEndLineIndex != -1
            && this.mEndWordIndex != -1) {
            updateHandInfo(mStartHand, this.mStartLineIndex, this.mStartWordIndex);
            updateHandInfo(mEndHand, this.mEndLineIndex, this.mEndWordIndex);
            calSelectPath(this.mOcrResultVO.selectPath, this.mOcrResultVO.selectText);
            updateHandView();
            mOcrResultVO.drawSelectEnable = true;
            mIsRectChanging = true;
            ValueAnimator openDoorRectFAnimator = prepareRectChangedAnimator(false, animatorListenerAdapter);
            openDoorRectFAnimator.setDuration(250);
            openDoorRectFAnimator.start();
        }
    }

    /**
     * The type Rect change listener.
     */
    public interface RectChangeListener {
        /**
         * On rect start change.
         */
        void onRectStartChange();

        /**
         * On rect end change.
         */
        void onRectEndChange();

        /**
         * On start drop.
         */
        void onStartDrop();
    }
}
