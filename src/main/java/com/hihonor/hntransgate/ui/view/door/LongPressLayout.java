/*
 * Hosts a drop view, a hover-area image and a position indicator, and registers itself as their
 * drag listener so drag events drive the guide UI. While a drag moves, onDrag calls showHoverArea
 * or showOutSideHoverArea when canShowGuideArea allows; each switch between the inside and outside
 * states animates both images and slides a guide bubble popup from CardGuidanceManager up or down.
 * A drop, or a drag that ends with no result, goes through onDragEnd, which places the thumbnail
 * in the drop view, shows it and hides the hover area. setBitmapToCustomDropView should be called
 * before the drop, since onDragEnd uses the shadow center and original touch point it stores.
 */
package com.hihonor.hntransgate.ui.view.door;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.hihonor.android.os.VibratorEx;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.instruction.GuideState;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.ui.view.director.CardGuidanceManager;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.DragAndKnuckleNewGuideManager;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

@SuppressLint("AppCompatCustomView")
public class LongPressLayout extends FrameLayout {
    private static final String TAG = "LongPressLayout";

    /**
     * Movement threshold in dp; the constructor converts it to pixels in mMovingLength.
     */
    private static final int MOVING_LENGTH = 3;

    /**
     * One animator shared by every moveFloatingWindow call, which cancels it and replaces its
     * update listener each time.
     */
    private final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
    private final CardGuidanceManager mCardGuidanceManager = CardGuidanceManager.getInstance();
    /**
     * True from ACTION_DRAG_STARTED until ACTION_DRAG_ENDED; onTouchEvent rejects every touch
     * while it is set.
     */
    private boolean isDrag = false;
    private Context mContext;
    private long mTouchDownTime = 0;

    /**
     * Popup position computed in moveFloatingWindow; startX keeps its previous value when no
     * bubble popup exists.
     */
    private int startX = 0;
    private int startY = 0;

    private Rect mClickableRect;
    private HwImageView mPositionImageview;
    private HwImageView mHoverAreaImageview;
    private LongPressDropView mLongPressDropView;

    private boolean mIsLeft;
    private boolean mIsMagicText;
    /**
     * Pixel form of MOVING_LENGTH, rounded to nearest; e.g. density 3.0 gives 3 * 3 + 0.5 = 9.5,
     * truncated to 9 px.
     */
    private int mMovingLength;
    private boolean mIsTextView = false;
    /**
     * Passed to showCustomDropView so the drop view knows the text thumbnail stayed at its
     * original place.
     */
    private boolean mTextViewIsNotMoved = false;

    /**
     * Cached once per drag at ACTION_DRAG_STARTED so canShowGuideArea does not query the guide
     * manager on every location event.
     */
    private boolean mIsDropCountGreaterLess;
    /**
     * Whether the last drag point lay inside the hover area; showHoverArea flips it only on a
     * transition.
     */
    private boolean isInside = false;
    /**
     * Set by updateOutsideState and cleared by showInsideState, so the outside animation runs once
     * per stay outside the area.
     */
    private boolean outsideStateActive = false;
    private boolean mIsAcceptDropSuccess = false;
    private boolean mIsSupportLongPressOpenDoor = true;
    /**
     * Set true when a drag ends without an accepted drop and the drop view's end animation is
     * started.
     */
    public boolean mIsLongPressDropSuccess = false;

    /**
     * Original touch point from setBitmapToCustomDropView, used as the drop position when the drag
     * ends with no result and the drop view is still hidden.
     */
    private int mOriTouchX;
    private int mOriTouchY;
    private float mShadowCenterX;
    private float mShadowCenterY;
    /**
     * Vertical correction for a scaled text thumbnail, computed in setBitmapToCustomDropView and
     * reused in onDragEnd.
     */
    private float mTextViewCorrectOffset;
    /**
     * Y of the drag touch point taken from the clip data; it keeps its previous value when the
     * clip data gives no point.
     */
    private int mThumbCenterY;
    private float startDragX;
    private float startDragY;

    public LongPressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses the system display density, not the context's; the + 0.5f rounds before the int
        // cast.
        mMovingLength = (int) (Resources.getSystem().getDisplayMetrics().density * MOVING_LENGTH + 0.5f);
        mContext = context;
        // initView inflates with mContext, so mContext must be assigned first.
        initView();
    }

    /**
     * Animate the scale and alpha of the given view and show the hover area.
     */
    private void animateMoveHoverArea(View view, float startScale, float endScale, float startAlpha,
            float endAlpha, int duration) {
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", startScale,
                endScale);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", startScale,
                endScale);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", startAlpha,
                endAlpha);
        animatorScaleX.setDuration(duration);
        animatorScaleY.setDuration(duration);
        animatorAlpha.setDuration(duration);
        animatorScaleX.setInterpolator(new FastOutSlowInInterpolator());
        animatorScaleY.setInterpolator(new FastOutSlowInInterpolator());
        animatorAlpha.setInterpolator(new FastOutSlowInInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        // Both images become visible whichever view is being animated, so a later visibility check
        // in showOutSideHoverArea or updateOutsideState sees them as shown.
        mHoverAreaImageview.setVisibility(View.VISIBLE);
        mPositionImageview.setVisibility(View.VISIBLE);
        animatorSet.playTogether(animatorScaleX, animatorScaleY, animatorAlpha);
        animatorSet.start();
    }

    private void initView() {
        inflate(mContext, R.layout.long_press_layout, this);
        // Lets children draw beyond this layout's bounds and padding, so scaled or moved content
        // is not cut off.
        setClipChildren(false);
        setClipToPadding(false);
        // This listener only keeps getting events for a drag because onDrag returns true on
        // ACTION_DRAG_STARTED.
        setOnDragListener(this::onDrag);

        mLongPressDropView = findViewById(R.id.custom_drop_view);
        mHoverAreaImageview = findViewById(R.id.long_press_hover_image);
        mPositionImageview = findViewById(R.id.position_image_view);
        if (mHoverAreaImageview != null) {
            // Unfolded foldables and pads get a separate hover-area drawable.
            if (CommonUtils.isFoldExpandState() || UiUtils.isPad()) {
                mHoverAreaImageview.setBackgroundResource(
                        R.drawable.long_press_guide_hover_area_pad);
            } else {
                mHoverAreaImageview.setBackgroundResource(R.drawable.long_press_guide_hover_area);
            }
        }
        // In landscape the hover area's parent gets 50 px top and bottom margins; the cast
        // requires the parent's layout params to be FrameLayout.LayoutParams.
        if (CommonUtils.isLandScape(mContext) && mHoverAreaImageview != null) {
            FrameLayout parent = (FrameLayout) mHoverAreaImageview.getParent();
            if (parent != null) {
                FrameLayout.LayoutParams params = (LayoutParams) parent.getLayoutParams();
                params.topMargin = 50;
                params.bottomMargin = 50;
                parent.setLayoutParams(params);
            }
        }
    }

    /**
     * Returns true only for ACTION_DRAG_STARTED, which registers interest in the drag; every other
     * action returns false.
     */
    private boolean onDrag(View v, DragEvent drag) {
        switch (drag.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                startDragX = drag.getX();
                startDragY = drag.getY();
                isDrag = true;
                // A second drag on the drop view is treated as a non-text drag, so onDragEnd uses
                // the plain drop position.
                if (mLongPressDropView.isSecondDragDrop()) {
                    mIsTextView = false;
                }
                mIsDropCountGreaterLess = DragAndKnuckleNewGuideManager.getInstance()
                        .isNeedShowDropAreaGuide(mContext);
                return true;
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                if (canShowGuideArea()) {
                    showHoverArea(drag.getX(), drag.getY(), this);
                }
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                if (canShowGuideArea()) {
                    showOutSideHoverArea(drag);
                }
                break;
            // Drop coordinates are local to this view and become the thumbnail position.
            case DragEvent.ACTION_DROP:
                Log.i(TAG, "LongPressLayout recv drag event drag drop");
                onDragEnd(drag.getX(), drag.getY());
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                Log.i(TAG, "LongPressLayout recv drag event drag end. event.getResult:"
                                + drag.getResult());
                isDrag = false;
                // A false result means no target accepted the drop; if the drop view image is
                // still fully transparent it was never shown, so it is first shown at the original
                // touch point before the end animation runs.
                if (!drag.getResult() && mLongPressDropView != null) {
                    if (mLongPressDropView.getImageAlpha() == 0) {
                        Log.w(TAG, "onDragEnd dropViewIsHidden");
                        onDragEnd(mOriTouchX, mOriTouchY);
                    }

                    mIsLongPressDropSuccess = true;
                    mLongPressDropView.onDragEndAnimator();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Entering the area re-arms updateOutsideState, fades the hover area from 0 to 1, scales the
     * indicator from 0.8 to 1 and moves the bubble up with a vibration.
     */
    private void showInsideState() {
        outsideStateActive = false;
        mPositionImageview.setBackgroundResource(R.drawable.long_press_inside_position);
        animateMoveHoverArea(mHoverAreaImageview, 1.0f, 1.0f, 0.0f, 1.0f,
                200);
        animateMoveHoverArea(mPositionImageview, 0.8f, 1.0f, 0.0f, 1.0f, 200);
        moveFloatingWindow(true);
    }

    /**
     * All four must hold: not inside the guide activity, the drop-area guide still needed at drag
     * start, long-press open-door supported, and not magic text.
     */
    public boolean canShowGuideArea() {
        return !GuideState.getInstance().isInGuideActivity() && mIsDropCountGreaterLess
                && mIsSupportLongPressOpenDoor && !mIsMagicText;
    }

    /**
     * Cancel the PopWindow
     */
    public void cancelPopWindow() {
        if (mCardGuidanceManager != null) {
            Log.d(TAG, "cancelPopWindow ");
            mCardGuidanceManager.cancelHnBubblePop();
        }
    }

    public CardGuidanceManager getCardGuidanceManager() {
        return mCardGuidanceManager;
    }

    public LongPressDropView getCustomView() {
        return mLongPressDropView;
    }

    /**
     * Calling VibratorEx to perform a hover vibration.
     */
    public void handleVibration() {
        if (CommonUtils.isHapticFeedbackEnable(mContext)) {
            VibratorEx vibratorEx = new VibratorEx();
            vibratorEx.setHwVibrator("haptic.slide.type3");
        }
    }

    /**
     * Move the FloatingWindow.
     *
     * @param isMoveUp whether it is moving upward
     */
    public void moveFloatingWindow(boolean isMoveUp) {
        // Called first so the bubble popup may exist before its position is computed below.
        showCardToast();
        // Cancelling a running slide keeps two opposite movements from fighting over the popup.
        if (valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }

        if (mHoverAreaImageview == null) {
            Log.w(TAG, "mHoverAreaImageview is null, can not moveFloatingWindow.");
            return;
        }

        // Centers the bubble half a hover width to the left or right of the area's window x; e.g.
        // x 100, area width 200, bubble width 80 gives -40 on the left side and 160 on the right.
        if (mCardGuidanceManager != null && mCardGuidanceManager.getHnBubblePop() != null) {
            int[] location = new int[2];
            mHoverAreaImageview.getLocationInWindow(location);
            final int width = mCardGuidanceManager.getHnBubblePop().getWidth();
            if (mIsLeft) {
                startX = location[0] - mHoverAreaImageview.getWidth() / 2 - width / 2;
            } else {
                startX = location[0] + mHoverAreaImageview.getWidth() / 2 - width / 2;
            }
        }
        // Base y is a quarter of the area height in landscape and a fifth otherwise; a 400 px area
        // gives 100 or 80.
        startY = CommonUtils.isLandScape(mContext) ? mHoverAreaImageview.getHeight() / 4
                : mHoverAreaImageview.getHeight() / 5;
        // Removing old listeners leaves exactly one, bound to this call's direction.
        valueAnimator.removeAllUpdateListeners();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curAnimationValue = (float) animation.getAnimatedValue();
                if (mCardGuidanceManager != null
                        && mCardGuidanceManager.getHnBubblePop() != null) {
                    // Slides up to 50 px over the animation; at value 0.5 the offset is 25, so
                    // moving up puts the bubble at startY - 25.
                    int yPosition = (int) (curAnimationValue * 50);
                    PopupWindow popWindow = mCardGuidanceManager.getHnBubblePop();
                    popWindow.setClippingEnabled(true);

                    int y = isMoveUp ? startY - yPosition : startY + yPosition;
                    // Width and height of -1 keep the popup's current size; the final true forces
                    // the update.
                    popWindow.update(startX, y, -1, -1, true);
                    popWindow.getContentView().postInvalidate();
                }
            }
        });
        valueAnimator.setDuration(200);
        valueAnimator.start();
        // Only the move into the area vibrates.
        if (isMoveUp) {
            handleVibration();
        }
    }

    /**
     * Cancel the guide bubble and hide the hover area.
     */
    public void onDragCancel() {
        Log.d(TAG, "onDragCancel");
        if (mCardGuidanceManager != null) {
            mCardGuidanceManager.cancelHnBubblePop();
        }
        setHoverAreaImageviewVisible(false);
    }

    /**
     * Place the thumbnail at the end position of the drag and show the drop view.
     */
    public void onDragEnd(float x, float y) {
        // A text drag that moved no more than mMovingLength on both axes counts as not moved; e.g.
        // with 9 px, start (100, 200) and drop (105, 207) keep the thumbnail at the shadow center
        // plus the stored correction.
        if (mIsTextView && !(Math.abs(startDragX - x) > mMovingLength)
                && !(Math.abs(startDragY - y) > mMovingLength)) {
            updateThumbPosition(mShadowCenterX, mShadowCenterY + mTextViewCorrectOffset);
            this.mTextViewIsNotMoved = true;
        } else if (mIsTextView) {
            // A moved text thumbnail is shifted down by the animation scale times the suspend-area
            // scale times the touch point's y.
            updateThumbPosition(x,
                    y + mLongPressDropView.getAnimParams().first
                            * mLongPressDropView.getSuspendAreaScale() * mThumbCenterY);
            this.mTextViewIsNotMoved = false;
        } else {
            updateThumbPosition(x, y);
            this.mTextViewIsNotMoved = false;
        }
        // The exception is caught so onDragCancel below still hides the hover area and bubble.
        try {
            mLongPressDropView.showCustomDropView(mTextViewIsNotMoved);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "showCustomDropView IllegalArgumentException: " + e.getMessage());
        }
        onDragCancel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are screen coordinates, so mClickableRect must be in screen space; a
        // null rect makes the layout ignore all touches.
        if (isDrag
                || mClickableRect == null
                || !mClickableRect.contains((int) event.getRawX(), (int) event.getRawY())) {
            Log.i(TAG, "onTouchEvent: not clickable.");
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownTime = System.currentTimeMillis();
                return true;
            case MotionEvent.ACTION_UP:
                // A release within 1000 ms of the down counts as a click; a longer press is
                // consumed without one.
                if (System.currentTimeMillis() - mTouchDownTime < 1000) {
                    performClick();
                }
                return true;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Set the drop layout bitmap.
     *
     * @param bitmap      the bitmap of the bubble
     * @param shadowCenterX x coordinate of shadow center
     * @param shadowCenterY y coordinate of shadow center
     * @param touchPointX x coordinate of touch position
     * @param touchPointY y coordinate of touch position
     * @param bitmapW the width of the bitmap
     * @param bitmapH the height of the bitmap
     * @param dragType dragged method
     * @param textViewHeight the length of TextView’s side
     * @param clipData the dragged clip data
     */

    public void setBitmapToCustomDropView(Bitmap bitmap, float shadowCenterX, float shadowCenterY,
            int touchPointX, int touchPointY, int bitmapW, int bitmapH, int dragType,
            float textViewHeight, ClipData clipData) {
        // A null bitmap leaves all previously stored positions and the text flag unchanged.
        if (bitmap == null) {
            Log.e(TAG, "setBitmapToCustomDropView bitmap is null");
            return;
        }
        Log.i(TAG, "setBitmapToCustomDropView w:" + bitmap.getWidth() + ",h:" + bitmap.getHeight()
                + ",shadowCenter:" + shadowCenterX + "," + shadowCenterY
                + ",touchPoint:" + touchPointX + "," + touchPointY
                + ",dragType:" + dragType);
        mLongPressDropView.setDragImage(bitmap, bitmapW, bitmapH, textViewHeight, dragType);
        mShadowCenterX = shadowCenterX;
        mShadowCenterY = shadowCenterY;
        mOriTouchX = touchPointX;
        mOriTouchY = touchPointY;
        float offset = 0;
        // Reset on each call so a previous text drag does not carry over.
        mIsTextView = false;
        // the high nibble of the drag type marks a text view drag
        if (shadowCenterX > 0 && shadowCenterY > 0
                && (dragType & 0xf0) == 0x10) {
            mIsTextView = true;
            Point point = CommonUtils.getDragTouchPoint(clipData);
            if (point != null) {
                mThumbCenterY = point.y;
            }
            // The offset is (scale - 1) times the touch point's y; e.g. scale 1.2 and y 50 give an
            // offset of 10.
            if (mLongPressDropView.openDoorIsNeedScale()) {
                offset = ((mLongPressDropView.getAnimParams().first
                        - 1) * mThumbCenterY);
            }
            mTextViewCorrectOffset = offset;
            mLongPressDropView.setImagePosition(shadowCenterX, shadowCenterY + offset);
            Log.i(TAG, "setBitmapToCustomDropView text");
        }
    }

    /**
     * Set the clipData of the drop view.
     */
    public void setCLipData(ClipData clipData) {
        mLongPressDropView.setClipData(clipData);
    }

    public void setClickableRect(Rect clickableRect) {
        this.mClickableRect = clickableRect;
    }

    /**
     * Complete set the transition animation of the drop down area to be approximately gone.
     */
    public void setCustomDisappearAnim() {
        mLongPressDropView.scaleAnimator(0.01f);
    }

    /**
     * Set the offset, the distance between the boundary of the drop down area and the left and
     * right edges of the drop down area.
     */
    public void setGuideAreaMargin() {
        // The hover area's parent must exist because the margins are applied to it.
        if (mHoverAreaImageview == null || mHoverAreaImageview.getParent() == null) {
            Log.e(TAG, " hoverAreaImageview is null !");
            return;
        }
        FrameLayout parent = (FrameLayout) mHoverAreaImageview.getParent();
        // Mirrors the hover image when the drop area is on the left.
        mHoverAreaImageview.setRotationY(mIsLeft ? 180F : 0F);
        MarginLayoutParams params = (MarginLayoutParams) parent.getLayoutParams();
        final int leftMargin = mIsLeft
                ? mContext.getResources().getDimensionPixelSize(
                        R.dimen.long_press_maring_left_open_door_left)
                : mContext.getResources().getDimensionPixelSize(
                        R.dimen.long_press_maring_left_open_door_right);
        final int rightMargin = mIsLeft
                ? mContext.getResources().getDimensionPixelSize(
                        R.dimen.long_press_maring_right_open_door_left)
                : mContext.getResources().getDimensionPixelSize(
                        R.dimen.long_press_maring_right_open_door_right);

        int leftMarginPadding = 0;
        int rightMarginPadding = 0;
        // Rotated 90 degrees: the status bar height pads the left side when the area is on the
        // left, and the navigation bar height pads the right side when the area is on the right
        // and the screen is not a large unfolded one.
        if (CommonUtils.isPhoneAnd90Horizontal(mContext)) {
            leftMarginPadding = mIsLeft ? CommonUtils.getStatusBarHeight(mContext) : 0;
            rightMarginPadding = (!CommonUtils.isFoldExpandState()
                    || CommonUtils.isSmallFoldScreen())
                    && !mIsLeft
                    ? CommonUtils.getNavigationBarHeight(mContext) : 0;
        } else if (CommonUtils.isPhoneAnd270Horizontal(mContext)) {
            if (!CommonUtils.isFoldExpandState() || CommonUtils.isSmallFoldScreen()) {
                rightMarginPadding = mIsLeft ? 0
                        : CommonUtils.getStatusBarHeight(mContext)
                                + CommonUtils.getNavigationBarHeight(mContext);
            } else {
                rightMarginPadding = !mIsLeft
                        ? CommonUtils.getStatusBarHeight(mContext) : 0;
            }
        }

        // Top and bottom margins are kept, including the landscape values set in initView.
        params.setMargins(leftMargin + leftMarginPadding, params.topMargin,
                rightMargin + rightMarginPadding, params.bottomMargin);
        parent.setLayoutParams(params);
    }

    /**
     * Show or hide the hover area and the position indicator.
     *
     * @param visible whether to display drop-down area
     */
    public void setHoverAreaImageviewVisible(boolean visible) {
        // Fades both images together from 0 to 1 when showing, or from 1 to 0 when hiding.
        float start = visible ? 0.0f : 1.0f;
        float end = visible ? 1.0f : 0.0f;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mHoverAreaImageview, "alpha",
                start, end);
        objectAnimator.setDuration(200);
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(mPositionImageview, "alpha",
                start, end);
        objectAnimator1.setDuration(200);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimator, objectAnimator1);
        animatorSet.start();
        // Visibility switches at once, before the 200 ms fade runs; hiding lets
        // showOutSideHoverArea play its first-appearance animation on the next exit.
        mHoverAreaImageview.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mPositionImageview.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Set whether the drop down area is on the left side.
     *
     * @param isLeft true if the drop down area is on the left side
     */
    public void setIsLeft(boolean isLeft) {
        mIsLeft = isLeft;
    }

    /**
     * Set whether to display magic text.
     *
     * @param isMagicText true is to display magic text
     */
    public void setIsMagicText(boolean isMagicText) {
        mIsMagicText = isMagicText;
    }

    /**
     * Set whether long press to open the door is supported.
     *
     * @param isSupportLongPressOpenDoor true if long press to open the door is supported
     */
    public void setIsSupportLongPressOpenDoor(boolean isSupportLongPressOpenDoor) {
        mIsSupportLongPressOpenDoor = isSupportLongPressOpenDoor;
    }

    /**
     * Show the drop area guide card.
     */
    public void showCardToast() {
        // The card appears only while the drop-area guide is still needed and outside the guide
        // activity.
        if (DragAndKnuckleNewGuideManager.getInstance().isNeedShowDropAreaGuide(mContext)
                && !GuideState.getInstance().getInGuideActivity()) {
            HwImageView viewById = mHoverAreaImageview;
            if (viewById != null) {
                mCardGuidanceManager.showCardGuidanceToast(viewById,
                        4, mIsLeft, null);
            }
        }
    }

    public void showHoverArea(float x, float y, View view) {
        if (mHoverAreaImageview == null || mPositionImageview == null || mLongPressDropView == null
                || view == null) {
            return;
        }
        // Drag coordinates are local to the given view, so its screen location is added before
        // comparing with the hover area's global visible rect; e.g. point (10, 20) on a view at
        // (0, 300) becomes (10, 320).
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        x += location[0];
        y += location[1];

        Rect rect = new Rect();
        mHoverAreaImageview.getGlobalVisibleRect(rect);
        // Only a crossing of the area's edge switches state; staying on the same side skips both
        // animations.
        if (rect.contains(Math.round(x), Math.round(y)) != isInside) {
            isInside = !isInside;
            if (isInside) {
                showInsideState();
            } else {
                showOutsideState();
            }
            return;
        }

        // Staying outside only runs updateOutsideState, which does nothing while both images are
        // visible.
        if (!isInside) {
            updateOutsideState();
        }
    }

    /**
     * Show the hover area in its outside state, or update it if it is already visible.
     */
    public void showOutSideHoverArea(DragEvent drag) {
        // A no-op when either image is missing.
        if (mPositionImageview == null || mHoverAreaImageview == null) {
            return;
        }
        // When the area is already showing, the exit point is re-checked as a normal location;
        // otherwise both images fade in to 0.3 alpha and the bubble moves down.
        if (mHoverAreaImageview.getVisibility() == View.VISIBLE
                && mPositionImageview.getVisibility() == View.VISIBLE) {
            showHoverArea(drag.getX(), drag.getY(), this);
        } else {
            mPositionImageview.setBackgroundResource(R.drawable.long_press_outside_position);
            animateMoveHoverArea(mPositionImageview, 1.0f, 1.0f, 0.0f,
                    0.3f, 200);
            animateMoveHoverArea(mHoverAreaImageview, 1.0f, 1.0f, 0.0f,
                    0.3f, 200);
            moveFloatingWindow(false);
        }
    }

    /**
     * Display the hover area in its outside state.
     */
    public void showOutsideState() {
        // Shrinks the indicator from 1 to 0.8 and dims both images from 1 to 0.3; unlike
        // updateOutsideState it does not set outsideStateActive.
        mPositionImageview.setBackgroundResource(R.drawable.long_press_outside_position);
        animateMoveHoverArea(mPositionImageview, 1.0f, 0.8f, 1.0f, 0.3f, 200);
        animateMoveHoverArea(mHoverAreaImageview, 1.0f, 1.0f, 1.0f, 0.3f, 200);
        moveFloatingWindow(false);
    }

    public void updateOutsideState() {
        // Runs the outside animation only when it has not run since the last inside state and the
        // images are not both visible.
        if (!outsideStateActive) {
            if (mHoverAreaImageview.getVisibility() == View.VISIBLE
                    && mPositionImageview.getVisibility() == View.VISIBLE) {
                return;
            }
            outsideStateActive = true;
            mPositionImageview.setBackgroundResource(R.drawable.long_press_outside_position);
            animateMoveHoverArea(mPositionImageview, 1.0f, 0.8f, 1.0f,
                    0.3f, 200);
            animateMoveHoverArea(mHoverAreaImageview, 1.0f, 1.0f, 1.0f,
                    0.3f, 200);
            moveFloatingWindow(false);
        }
    }

    /**
     * Moving the center point of the thumbnail to a touch point.
     */
    public void updateThumbPosition(float x, float y) {
        mLongPressDropView.setImagePosition(x, y);
    }
}
