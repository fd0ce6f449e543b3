/*
 * Runs an interactive guide page in which the user long-presses a sample picture, watches a ring
 * spread from the press point, and then drags a floating copy of the picture onto a target area. A
 * GestureDetector on the guide image detects the long press. addAnimationAtPosition then places an
 * overlay and a DreamyRingView at the finger and schedules diffusionAnimRunnable, which opens the
 * full window and shows the floating image and the target highlight. Later ACTION_MOVE events test
 * the finger against the screen rect of hoverAreaViewNew to switch fades, icons and haptics, and
 * move the floating image once the runnable has finished. On release, handleDropEvent and then
 * handeRectAreaEvent decide whether the drop landed inside the rect; most of this is gated by the
 * global door-open state and by shared flags such as mIsFirstEnter, mIsInsideRect and
 * mIsAnimationCompleted. Dock item clicks set mItemWindowFlag, which showDockItemWindow uses to
 * render and zoom in a window preview.
 */
package com.hihonor.hntransgate.instruction;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.hihonor.android.os.VibratorEx;
import com.hihonor.dynamicanimation.interpolator.SpringInterpolator;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.ui.view.door.DreamyRingView;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.TransGateStateManager;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Animation path guide guidePage
 */
public class GuideLongPressFragment extends BaseGuideFragment {
    private static final String TAG = "GuideLongPressFragment";
    // 延迟时间常量
    private static final int START_ANIM_DELAY = 500;
    /**
     * Milliseconds between a long press and diffusionAnimRunnable, so the ring plays this long
     * before the hover area is shown.
     */
    private static final int ANIM_DURATION = 1800;
    /**
     * Duration of the window zoom-in and of every alpha fade in animateHoverArea; animateScale
     * does not use it.
     */
    private static final int ZOOM_ANIM_DURATION = 300;
    /**
     * True until diffusionAnimRunnable runs its first-entry block. An outside drop or a frame
     * click after one sets it back to true, so the next long press sends the handler messages and
     * shows the icons again.
     */
    private boolean mIsFirstEnter = true;
    /**
     * Set by diffusionAnimRunnable and cleared on ACTION_DOWN, ACTION_UP and each long press;
     * while it is false, moves over the guide image do not move the floating image.
     */
    private boolean mIsAnimationCompleted = false;
    /**
     * Last inside/outside result for the target rect, shared by both touch listeners; animations
     * and vibration fire only when a new result differs from it, so each crossing triggers them
     * once.
     */
    private boolean mIsInsideRect = false;
    /**
     * Set on release so a diffusionAnimRunnable that is still pending returns without doing
     * anything; each new long press clears it.
     */
    private boolean mIsLongPressCancelled = false;
    private Context mContext;
    private HwImageView mImageView;
    /**
     * Records that the long press started inside guideHoverArea, where the runnable has already
     * faded it in; the first move into the rect then skips that fade and clears the flag.
     */
    private boolean startPointInRect = false;
    private DreamyRingView mDreamyRingView;
    private FrameLayout mFrameLayout;
    /**
     * A fresh instance is created for each long press, added to mFrameLayout, and removed again on
     * release.
     */
    private HwImageView overlappingImageView;
    private LottieAnimationView mAnimStartView;
    private HwImageView hoverAreaImageView;
    /**
     * Its global visible rect, kept in rect, is the drop target for every inside/outside test on
     * move and release.
     */
    private View hoverAreaViewNew;
    /**
     * Its global visible rect bounds where updateHoverAreaPosition lets the floating image go.
     */
    private View canMoveAreaView;
    private FrameLayout mFrameHoverLayout;
    private HwImageView guideHoverArea;
    private HwImageView mPositionIcon;
    private Handler mUiHandler;
    /**
     * Result of the last handeRectAreaEvent that had a rect and an open door; the frame click
     * listener resets the guide only while it is true.
     */
    private boolean mIsSuspendOutSide;
    /**
     * Screen coordinates of hoverAreaViewNew, refreshed on each long press and on each move past
     * the threshold; while it is null both drop handlers do nothing.
     */
    private Rect rect;
    /**
     * Raw screen position of the last ACTION_DOWN on the guide image, set back to -1 after
     * release; ACTION_MOVE measures its distance from here.
     */
    private float initialX = -1.0f;
    private float initialY = -1.0f;
    /**
     * The long-press event, kept so diffusionAnimRunnable can choose the inside or outside icon
     * from where the press began.
     */
    private MotionEvent mMotionEvent;
    /**
     * 0, 1 or 2 depending on which dock item was clicked; showDockItemWindow picks the window
     * content from it.
     */
    private int mItemWindowFlag;

    @Override
    int getDoorGuideType() {
        return 3;
    }

    @Override
    int getLayoutResource() {
        return R.layout.trans_gate_long_press_guide_layout;
    }

    /**
     * Looks up the guide views, shows the start hint after a delay and sizes the guide image.
     * mContext is assigned first because setGuideImageCircleBg reads it.
     */
    @Override
    void initView(View guideView) {
        mContext = this.getContext();
        mImageView = guideView.findViewById(R.id.guide_image);
        mAnimStartView = guideView.findViewById(R.id.image_anim_start);
        hoverAreaViewNew = guideView.findViewById(R.id.long_press_guide_hover_area);
        mFrameLayout = guideView.findViewById(R.id.long_press_guide_layout);
        // The Lottie hint becomes visible START_ANIM_DELAY (500 ms) after the view is set up,
        // through the view's own message queue.
        mAnimStartView.postDelayed(() -> {
            mAnimStartView.setVisibility(View.VISIBLE);
        }, START_ANIM_DELAY);
        setGuideImageCircleBg();
    }

    /**
     * Takes the shared views and the UI handler from mTransGateLogicCenter. setOnLongClickListener
     * runs last because it checks hoverAreaImageView to decide whether to install the frame click
     * listener.
     */
    @Override
    void setViewData(View guideView) {
        // Shows the door shadow background and hides the circle shadow view for this guide.
        mTransGateLogicCenter.getDoorShadowBgView().setVisibility(View.VISIBLE);
        mTransGateLogicCenter.getGuideCircleShadowView().setVisibility(View.GONE);
        hoverAreaImageView = mTransGateLogicCenter.getHoverAreaImageView();
        mFrameHoverLayout = mTransGateLogicCenter.getLongPressGuideLayout();
        mPositionIcon = mTransGateLogicCenter.getPositionImageView();
        guideHoverArea = mTransGateLogicCenter.getmLongPressGuideImageview();
        canMoveAreaView = mTransGateLogicCenter.getLongPressCanMoveArea();
        mUiHandler = mTransGateLogicCenter.getUiHandler();
        updateTextSwitchBanner();
        // Makes the logic center respond to drag events while this guide is shown.
        getTransGateLogicCenter().setIsResponseToDragEvent(true);
        setOnLongClickListener();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posts message 9 to the shared handler after 500 ms; mUiHandler must already have been
        // set by setViewData at this point.
        mUiHandler.sendEmptyMessageDelayed(9, 500);
    }

    /**
     * Maps the clicked dock item to mItemWindowFlag; unknown ids are logged and return before the
     * drag is marked successful, so nothing else happens.
     */
    @Override
    public void onDockItemViewClick(View view) {
        if (view.getId() == R.id.door_item_picture) {
            mItemWindowFlag = 0;
        } else if (view.getId() == R.id.door_item_wx) {
            mItemWindowFlag = 1;
        } else if (view.getId() == R.id.door_item_shop) {
            mItemWindowFlag = 2;
        } else {
            Log.w(TAG, "onDockItemViewClick id is invalid");
            return;
        }
        // Marks the drag as successful, then asks the logic center to process the end of the drag;
        // the order matters because processing reads that result.
        mTransGateLogicCenter.setIsDragSuccess(true);
        mTransGateLogicCenter.processDragEndEvent();
    }

    /**
     * 给长按导航图图片增加圆角
     */
    public void setGuideImageCircleBg() {
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.guide_image_long_press_bg);
        if (drawable == null) {
            Log.i(TAG, "setGuideImageCircleBg function getDrawable fail");
            return;
        }
        int orientation = getResources().getConfiguration().orientation;
        // Target height comes from one of three dimensions: pad in portrait, pad in any other
        // orientation, or phone.
        int dawableHeight = (UiUtils.isPad() && orientation == Configuration.ORIENTATION_PORTRAIT)
                ? getResources().getDimensionPixelSize(
                R.dimen.guide_img_circle_height_pad_vertical)
                : UiUtils.isPad()
                        ? getResources().getDimensionPixelSize(R.dimen.guide_img_circle_height_pad)
                        : getResources().getDimensionPixelSize(R.dimen.guide_img_circle_height);
        int dawableMargin = getResources().getDimensionPixelSize(R.dimen.guide_img_circle_margin);
        // Maximum width is the screen width minus margin_xl on both sides.
        int drawableWidth = CommonUtils.getScreenWidth(this.getContext())
                - (getResources().getDimensionPixelSize(R.dimen.margin_xl) * 2);
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Width that keeps the drawable's aspect ratio at the chosen height; for example, height
        // 600 and an intrinsic 1000x1500 give 600/1500*1000 = 400.
        int tempWidth = (int) (dawableHeight / (float) intrinsicHeight * intrinsicWidth);
        // If the aspect-correct width is too wide, width stays at the maximum and height is
        // recomputed from it; otherwise the width shrinks to tempWidth and the height is kept.
        if (tempWidth > drawableWidth) {
            Log.i(TAG, "width max limit");
            dawableHeight = (int) (drawableWidth / (float) intrinsicWidth * intrinsicHeight);
        } else {
            drawableWidth = tempWidth;
        }
        int guideImgTopMargin = getResources().getDimensionPixelSize(R.dimen.guide_img_margin_top);
        int iconsViewHeight = getResources().getDimensionPixelSize(R.dimen.icons_view_height);
        // If margin, image and icon row together exceed the screen height, the height becomes what
        // is left below guide_img_margin_top and above the icon row. The width is rescaled to keep
        // the aspect ratio, and that top margin is applied to the image.
        if (dawableMargin + dawableHeight + iconsViewHeight > CommonUtils.getScreenHeight(this.getContext())) {
            Log.i(TAG, "height max limit");
            dawableHeight = CommonUtils.getScreenHeight(this.getContext()) - guideImgTopMargin - iconsViewHeight;
            drawableWidth = (int) (intrinsicWidth * (dawableHeight / (float) intrinsicHeight));
            ViewGroup.MarginLayoutParams tmpLayoutParams =
                    (ViewGroup.MarginLayoutParams) mImageView.getLayoutParams();
            tmpLayoutParams.topMargin = guideImgTopMargin;
            mImageView.setLayoutParams(tmpLayoutParams);
        }
        ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
        layoutParams.width = drawableWidth;
        layoutParams.height = dawableHeight;
        mImageView.setLayoutParams(layoutParams);
        mImageView.setImageResource(R.drawable.guide_image_long_press_bg);
        // The image height and top margin are only final after layout, so the Lottie hint is
        // placed in a one-shot global layout listener that removes itself on the first call.
        mImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int tmpViewHeight = mImageView.getHeight();
                int tmpViewTopMargin = ((ViewGroup.MarginLayoutParams) mImageView.getLayoutParams()).topMargin;
                FrameLayout.LayoutParams tmpViewLayoutParams =
                        (FrameLayout.LayoutParams) mAnimStartView.getLayoutParams();
                // Centers the 150 dp hint vertically on the image: image top + half image height -
                // half hint size. For example, top 100, height 600 and 150 dp = 450 px give 100 +
                // 300 - 225 = 175.
                int tmpViewLayoutTopMargin =
                        tmpViewTopMargin - CommonUtils.dp2Px(mContext, 150) / 2 + tmpViewHeight / 2;
                tmpViewLayoutParams.topMargin = tmpViewLayoutTopMargin;
                mAnimStartView.setLayoutParams(tmpViewLayoutParams);
            }
        });
    }

    /**
     * Flag 0 only advances the banner. Flags 1 and 2 fill the dock item's window layout, render it
     * off-screen to a bitmap, and scale it to 79% of note_window_width. The result is added as a
     * centered view in trans_gate_base_layout and zoomed in.
     */
    @Override
    public void showDockItemWindow(View dockItem) {
        Log.i(TAG, "showNoteActivityWindow");
        View windowView = dockItem.findViewById(R.id.dock_guide_item_window);
        HwTextView itemWindowTitle = windowView.findViewById(R.id.item_window_title);
        HwImageView itemWindowBg = windowView.findViewById(R.id.item_window_bg);
        // The start hint is hidden for every flag, including the early return for flag 0.
        mAnimStartView.setVisibility(View.GONE);
        if (mItemWindowFlag == 0) {
            Log.i(TAG, "showDockItemWindow is not show");
            mTransGateLogicCenter.getTextSwitchBanner().nextView(4);
            return;
        }
        if (mItemWindowFlag == 1) {
            mTransGateLogicCenter.getTextSwitchBanner().nextView(3);
            itemWindowTitle.setText(mContext.getText(R.string.wx_label));
            itemWindowBg.setImageResource(R.drawable.ic_guide_window_wx);
        } else if (mItemWindowFlag == 2) {
            mTransGateLogicCenter.getTextSwitchBanner().nextView(3);
            itemWindowBg.setImageResource(R.drawable.ic_guide_window_shop);
        }
        // UNSPECIFIED specs let the window layout measure at its natural size before it is drawn
        // into the bitmap.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        windowView.measure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = windowView.getMeasuredWidth();
        int measuredHeight = windowView.getMeasuredHeight();
        ViewGroup.MarginLayoutParams userNameLayoutParams = (ViewGroup.MarginLayoutParams) itemWindowTitle
                .getLayoutParams();
        // Title top margin is 0.79 * 0.086 of the measured height; a measured height of 1000 gives
        // 67.94, truncated to 67.
        userNameLayoutParams.topMargin = (int) (measuredHeight * 0.79f * 0.086f);
        itemWindowTitle.setLayoutParams(userNameLayoutParams);
        Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        Log.i(TAG, "measuredWidth: " + measuredWidth + ", " + "measureHeight:" + measuredHeight);
        float rawWindowWidth = getResources().getDimension(R.dimen.note_window_width);
        Canvas canvas = new Canvas(bitmap);
        // The view is laid out at its measured size so its children have positions before it is
        // drawn onto the bitmap canvas.
        windowView.layout(0, 0, measuredWidth, measuredHeight);
        windowView.draw(canvas);
        // Width is 79% of the dimension. The height keeps the measured aspect ratio at that width:
        // raw width 800 and measured 400x1000 give width 632 and height 1000 * 2 * 0.79 = 1580.
        int itemWindowWidth = (int) ((float) rawWindowWidth * 0.79f);
        int itemWindowHeight = (int) (measuredHeight * (rawWindowWidth / (float) measuredWidth) * 0.79f);
        int windowTopMargin = (int) mContext.getResources().getDimension(R.dimen.note_window_margin_top);
        int itemWindowBottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_m);
        int realWindowHeight = CommonUtils.getScreenHeight(mContext) - windowTopMargin - itemWindowBottomMargin;
        // If the window is taller than the screen minus its top margin and margin_m, both sides
        // are scaled by the same ratio. For example, 1200 available against 1580 gives a ratio of
        // about 0.759, so the width becomes about 479.
        if (itemWindowHeight > 0 && itemWindowHeight > realWindowHeight) {
            float ratio = realWindowHeight / (float) itemWindowHeight;
            Log.i(TAG, "showDockItemWindow height max limit scale = " + ratio);
            // Compound assignment multiplies as float and truncates the result back to int.
            itemWindowWidth *= ratio;
            itemWindowHeight = realWindowHeight;
        }
        // Scales the bitmap to the final size with filtering; the new view takes it as its
        // background.
        Bitmap windowBitmap = Bitmap.createScaledBitmap(bitmap, itemWindowWidth, itemWindowHeight, true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), windowBitmap);
        HwImageView showItemWindow = new HwImageView(mContext);
        // WRAP_CONTENT with the bitmap as background sizes the view to the bitmap. Constraints to
        // all four parent sides center it, and topMargin shifts it down.
        ConstraintLayout.LayoutParams itemWindowLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        itemWindowLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        itemWindowLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        itemWindowLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        itemWindowLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        itemWindowLayoutParams.topMargin = windowTopMargin;
        showItemWindow.setBackground(bitmapDrawable);
        ConstraintLayout rootLayout = dockItem.findViewById(R.id.trans_gate_base_layout);
        rootLayout.addView(showItemWindow, itemWindowLayoutParams);
        // 启动动画（例如缩放+透明度）
        showItemWindow.setScaleX(0f);
        // Starts fully shrunk and transparent so the animator set grows and fades it in together.
        showItemWindow.setScaleY(0f);
        showItemWindow.setAlpha(0);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(showItemWindow,
                "scaleX", 0f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(showItemWindow,
                "scaleY", 0f, 1f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(showItemWindow,
                "alpha", 0f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        animatorSet.setDuration(ZOOM_ANIM_DURATION);
        animatorSet.start();
    }

    /**
     * Gives the shared banner the six tip strings in a fixed order; later nextView calls choose
     * among them.
     */
    private void updateTextSwitchBanner() {
        List<String> textGuideList = new ArrayList<>();
        textGuideList.add(mContext.getString(R.string.instruction_long_press_tips_one));
        textGuideList.add(mContext.getString(R.string.instruction_long_press_tips_two));
        textGuideList.add(mContext.getString(R.string.instruction_circle_tips_three));
        textGuideList.add(mContext.getString(R.string.instruction_circle_tips_four));
        textGuideList.add(mContext.getString(R.string.instruction_circle_tips_five));
        textGuideList.add(mContext.getString(R.string.instruction_circle_tips_six));
        mTransGateLogicCenter.getTextSwitchBanner().update(textGuideList);
    }

    /**
     * Called from onLongPress. Hides the hint, clears the cancel flag, builds a new overlay copy
     * of the picture centered on the finger, and starts a ring at the raw press point. It then
     * restarts the ANIM_DURATION timer for diffusionAnimRunnable.
     */
    private void addAnimationAtPosition(MotionEvent event) {
        mMotionEvent = event;
        mAnimStartView.setVisibility(View.GONE);
        mIsLongPressCancelled = false;
        overlappingImageView = new HwImageView(mContext);
        mDreamyRingView = new DreamyRingView(mContext);
        mDreamyRingView.setVisibility(View.VISIBLE);
        if (mDreamyRingView.getParent() == null) {
            mDreamyRingView.setVisibility(View.VISIBLE);
            mFrameLayout.addView(mDreamyRingView);
        }
        overlappingImageView.setImageResource(R.drawable.guide_image_long_press_bg);
        overlappingImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        overlappingImageView.setClipToOutline(true);
        overlappingImageView.setBackground(mContext.getDrawable(R.drawable.ic_guide_pic_shape));
        // Overlay height is 25% of the screen height, and the width keeps the bitmap's ratio; a
        // 2400 px screen and a 1000x1500 bitmap give 600 and 400.
        int imageHeight = (int) (CommonUtils.getScreenHeight(mContext) * 0.25);
        // The resource is decoded only to read its pixel width and height for the ratio.
        Bitmap longImagePressBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.guide_image_long_press_bg);
        int scaledWidth = (int) ((longImagePressBitmap.getWidth() / (float) longImagePressBitmap.getHeight()) * (float) (
                imageHeight));
        if (overlappingImageView.getParent() != null) {
            ((ViewGroup) overlappingImageView.getParent()).removeView(overlappingImageView);
        }
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(scaledWidth, imageHeight);
        overlappingImageView.setLayoutParams(params);
        // Converts raw screen coordinates to frame-local margins by subtracting the frame's screen
        // position and half the overlay size. Raw (540, 1200), frame at (0, 100) and a 400x600
        // overlay give left 340 and top 800.
        int[] hackPosition = new int[2];
        mFrameLayout.getLocationOnScreen(hackPosition);
        int leftMargin = (int) (event.getRawX() - hackPosition[0] - (scaledWidth / 2));
        int topMargin = (int) (event.getRawY() - hackPosition[1] - (imageHeight / 2));
        int layoutDirCompat = ViewCompat.getLayoutDirection(mFrameLayout);
        FrameLayout.LayoutParams addParams = (FrameLayout.LayoutParams) overlappingImageView.getLayoutParams();
        // Gravity follows the frame's layout direction on the horizontal axis and is always TOP,
        // so topMargin counts from the frame's top.
        addParams.gravity = (layoutDirCompat == View.LAYOUT_DIRECTION_RTL ? Gravity.END : Gravity.START)
                | Gravity.TOP;
        addParams.leftMargin = leftMargin;
        addParams.topMargin = topMargin;
        overlappingImageView.setLayoutParams(addParams);
        overlappingImageView.setClipToOutline(true);
        mFrameLayout.addView(overlappingImageView);
        FrameLayout.LayoutParams params1 =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        // The ring covers the whole screen and starts at the raw press point, so its origin
        // matches the finger in screen coordinates.
        mDreamyRingView.setRectSize(CommonUtils.getScreenWidth(mContext), CommonUtils.getScreenHeight(mContext));
        mDreamyRingView.startDreamyRing(event.getRawX(), event.getRawY());
        // Removing before posting keeps only one pending runnable, so a repeated long press
        // restarts the 1800 ms wait instead of queuing a second run.
        mTransGateLogicCenter.getUiHandler().removeCallbacks(diffusionAnimRunnable);
        mTransGateLogicCenter.getUiHandler().postDelayed(diffusionAnimRunnable, ANIM_DURATION);
        overlappingImageView.setVisibility(View.VISIBLE);
        mDreamyRingView.setLayoutParams(params1);
        // Brings the ring above the overlay, which was added to the frame after it.
        mDreamyRingView.bringToFront();
    }

    /**
     * Makes the view visible first so a fade-in can be seen. A fade to 0 leaves the view VISIBLE
     * at alpha 0 unless the caller hides it, and the release check on guideHoverArea's alpha
     * relies on this.
     */
    private void animateHoverArea(View view, float startAlpha, float endAlpha) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", startAlpha, endAlpha);
        alphaAnimator.setDuration(ZOOM_ANIM_DURATION);
        alphaAnimator.start();
    }

    /**
     * Runs on the shared UI handler ANIM_DURATION after a long press. If the finger has lifted it
     * does nothing. Otherwise it enables hover movement, removes the ring, shows the floating
     * image at 0.95 alpha, hides the overlay and hint, resets the guide state and switches to full
     * window.
     */
    Runnable diffusionAnimRunnable = () -> {
        Log.i(TAG, "runnable run ");
        if (mIsLongPressCancelled) {
            // 已取消不再执行
            return;
        }
        mIsAnimationCompleted = true;
        mFrameLayout.removeView(mDreamyRingView);
        mTransGateLogicCenter.getTextSwitchBanner().nextView(1);
        hoverAreaImageView.setVisibility(View.VISIBLE);
        hoverAreaImageView.setAlpha(0.95f);
        overlappingImageView.setVisibility(View.GONE);
        mAnimStartView.setVisibility(View.GONE);
        getTransGateLogicCenter().resetStateInGuideActivity();
        getTransGateLogicCenter().updateToFullWindow();
        View baseLayoutView = mTransGateLogicCenter.getmBaseLayoutView();
        // Runs only once until mIsFirstEnter is re-armed: sends messages 11, 13 and 1 (arg1 0) to
        // the shared handler, shows the base layout and fades in the target and position icon.
        if (mIsFirstEnter) {
            mUiHandler.sendEmptyMessage(11);
            mUiHandler.sendEmptyMessage(13);
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = 0;
            mUiHandler.sendMessage(msg);
            baseLayoutView.setVisibility(View.VISIBLE);
            animateHoverArea(guideHoverArea, 0.3f, 0.95f);
            animateHoverArea(mPositionIcon, 0.3f, 0.95f);
            // 首次进入，根据悬浮点位置决定图标
            if (mMotionEvent != null) {
                Rect canMoveRect = new Rect();
                guideHoverArea.getGlobalVisibleRect(canMoveRect);
                int x = (int) (mMotionEvent.getRawX());
                int y = (int) (mMotionEvent.getRawY());
                if (!canMoveRect.contains(x, y)) {
                    // 在区域外
                    animateHoverArea(guideHoverArea, 0.3f, 0.95f);
                    animateHoverArea(mPositionIcon, 0.3f, 0.95f);
                    mPositionIcon.setBackgroundResource(R.drawable.long_press_outside_position);
                    startPointInRect = false;
                } else {
                    // 在区域内
                    startPointInRect = true;
                    animateHoverArea(guideHoverArea, 0.3f, 0.95f);
                    animateHoverArea(mPositionIcon, 0.3f, 0.95f);
                    mPositionIcon.setBackgroundResource(R.drawable.long_press_inside_position);
                    if (CommonUtils.isHapticFeedbackEnable(mContext)) {
                        vibrateOnInsideArea();
                    }
                }
            }
            mIsFirstEnter = false;
        }
    };

    /**
     * Does nothing unless the fragment is attached. The frame click listener is only installed
     * when the floating image already has a parent; the guide image touch listener is always
     * installed.
     */
    private void setOnLongClickListener() {
        if (!isAdded()) {
            Log.e(TAG, "setOnLongClickListener fragment is not add");
            return;
        }
        if (hoverAreaImageView != null && hoverAreaImageView.getParent() != null) {
            // A click on the frame after an outside drop fades and hides the floating image,
            // target and icon, and posts message 12 after one second. It also shows the hint again
            // and re-arms the first-entry block.
            mFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsSuspendOutSide) {
                        animateHoverArea(hoverAreaImageView, 0.3f, 0.0f);
                        mUiHandler.sendEmptyMessageDelayed(12, 1000);
                        hoverAreaImageView.setVisibility(View.GONE);
                        guideHoverArea.setVisibility(View.GONE);
                        mPositionIcon.setVisibility(View.GONE);
                        mAnimStartView.setVisibility(View.VISIBLE);
                        mIsFirstEnter = true;
                    }
                }
            });
        }
        // Every touch on the guide image is passed to the GestureDetector first, so onLongPress
        // fires during the same gesture that later sends MOVE and UP here.
        mImageView.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector =
                    new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent event) {
                            mAnimStartView.setVisibility(View.GONE);
                            hoverAreaImageView.measure(View.MeasureSpec.UNSPECIFIED,
                                    View.MeasureSpec.UNSPECIFIED);
                            int height = hoverAreaImageView.getMeasuredHeight();
                            int width = hoverAreaImageView.getMeasuredWidth();
                            hoverAreaImageView.setX(event.getRawX() - (width / 4));
                            hoverAreaImageView.setY(event.getRawY() - (height / 4));
                            mTransGateLogicCenter.resetStateInGuideActivity();
                            mIsAnimationCompleted = false;
                            addAnimationAtPosition(event);
                            rect = new Rect();
                            hoverAreaViewNew.getGlobalVisibleRect(rect);
                        }
                    });

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The detector's result is returned for every action except the far-right release
                // case below, which returns true.
                boolean isLongPressDetected = this.gestureDetector.onTouchEvent(event);
                int action = event.getAction();
                float currentX;
                float currentY;
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        Log.d(TAG, "run: ACTION_MOVE");
                        // 获取当前手指坐标
                        currentX = event.getRawX();
                        currentY = event.getRawY();
                        // 计算距离
                        float distance = (float) Math.sqrt((currentX - initialX) * (currentX - initialX)
                                + (currentY - initialY) * (currentY - initialY));
                        // Threshold is 10 dp in pixels; at density 3 that is 30 px, and shorter
                        // moves from the ACTION_DOWN point are ignored.
                        float moveThreshold = mContext.getResources().getDisplayMetrics().density * 10.0F;
                        // 移动距离超过10dp时更新悬浮区域状态
                        if (distance > moveThreshold) {
                            // 门未打开时不处理
                            if (!getDoorOpenedStatus()) {
                                return isLongPressDetected;
                            }
                            mPositionIcon.setVisibility(View.VISIBLE);
                            //找到悬浮区域控件的位置并拿到
                            rect = new Rect();
                            hoverAreaViewNew.getGlobalVisibleRect(rect);
                            // 判断是否悬浮区域柜门内侧可拖拽区域
                            boolean currentlyInsideRect = rect.contains((int) currentX, (int) currentY);
                            Log.d(TAG, "run: " + "currentlyInsideRect " + currentlyInsideRect);
                            // Acts only on a crossing. Entering fades guideHoverArea in (unless it
                            // began inside), fades the icon in, shows the inside icon and
                            // vibrates. Leaving fades both down to 0.3 and shows the outside icon.
                            if (currentlyInsideRect != mIsInsideRect) {
                                mIsInsideRect = currentlyInsideRect;
                                if (mIsInsideRect) {
                                    if (!startPointInRect) {
                                        animateHoverArea(guideHoverArea, 0.3f, 0.95f);
                                    }
                                    startPointInRect = false;
                                    animateHoverArea(mPositionIcon, 0.3f, 0.95f);
                                    mPositionIcon.setBackgroundResource(R.drawable.long_press_inside_position);
                                    if (CommonUtils.isHapticFeedbackEnable(mContext)) {
                                        vibrateOnInsideArea();
                                    }
                                } else {
                                    animateHoverArea(guideHoverArea, 0.95f, 0.3f);
                                    animateHoverArea(mPositionIcon, 0.95f, 0.3f);
                                    mPositionIcon.setBackgroundResource(R.drawable.long_press_outside_position);
                                }
                            }

                            // Only after diffusionAnimRunnable has run. The event is copied with
                            // obtain because the framework may reuse the original after dispatch;
                            // the copy is handled on the next animation frame and recycled after
                            // use.
                            if (overlappingImageView != null && mIsAnimationCompleted) {
                                final MotionEvent moveEvent = MotionEvent.obtain(event);
                                ViewCompat.postOnAnimation(overlappingImageView, new Runnable() {
                                    @Override
                                    public void run() {
                                        int height = hoverAreaImageView.getHeight() / 2;
                                        int width = hoverAreaImageView.getWidth() / 2;
                                        updateHoverAreaPosition(moveEvent, width, height);
                                        moveEvent.recycle();
                                    }
                                });
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A release right of 70% of the screen width (756 px on a 1080 px screen)
                        // while guideHoverArea is fully transparent is treated as a cancel. The
                        // ring and overlay are removed, the hint returns if the door is closed,
                        // and the event is consumed without drop handling.
                        float screenWidth = CommonUtils.getScreenWidth(mContext) * 0.7F;
                        // 大于这个位置需要把点击事件拦截处理
                        if (event.getX() > screenWidth && guideHoverArea.getAlpha() == 0.0F) {
                            mIsLongPressCancelled = true;
                            if (mDreamyRingView != null && mDreamyRingView.getParent() != null) {
                                mFrameLayout.removeView(mDreamyRingView);
                            }
                            mFrameLayout.removeView(overlappingImageView);
                            if (!getDoorOpenedStatus()) {
                                mAnimStartView.setVisibility(View.VISIBLE);
                            }
                            return true;
                        }
                        Log.d(TAG, "onTouch: ACTION_UP");
                        // 重置完成标志，防止残留状态影响后续动画
                        mIsAnimationCompleted = false;
                        mIsLongPressCancelled = true;
                        // 释放时隐藏悬浮区域
                        animateHoverArea(hoverAreaViewNew, 0.3f, 0.0f);
                        hoverAreaViewNew.setVisibility(View.GONE);
                        if (mDreamyRingView != null && mDreamyRingView.getParent() != null) {
                            mFrameLayout.removeView(mDreamyRingView);
                        }
                        // 处理放手的拖拽逻辑
                        handleDropEvent(event);
                        // 悬浮区域释放处理逻辑
                        handeRectAreaEvent(event);
                        initialX = -1;
                        initialY = -1;
                        if (!getDoorOpenedStatus()) {
                            mAnimStartView.setVisibility(View.VISIBLE);
                        }
                        // Springs the floating image back from 0.8 to 0.95 scale; animateScale
                        // also sets it VISIBLE.
                        animateScale(hoverAreaImageView, 0.8f, 0.95f);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        Log.d(TAG, "onTouch: ACTION_DOWN");
                        // 记录手指按下的初始位置
                        initialX = event.getRawX();
                        initialY = event.getRawY();
                        // 重置状态，确保每次触摸事件独立处理
                        mIsAnimationCompleted = false;
                        break;
                    default:
                        return isLongPressDetected;
                }
                return isLongPressDetected;
            }
        });
    }

    /**
     * width and height are half the floating image's size. Four probes at those offsets around the
     * finger are tested against canMoveRect, and each axis moves only when both opposite probes
     * are inside, so the image stops at an edge. Positions are made relative to mFrameHoverLayout.
     */
    private void updateHoverAreaPosition(MotionEvent event, int width, int height) {
        // 获取可移动区域
        Rect canMoveRect = new Rect();
        canMoveAreaView.getGlobalVisibleRect(canMoveRect);
        Log.d(TAG, "run: " + "canMoveRect " + canMoveRect.toShortString());
        // 判断悬浮图标各边是否在可移动区域内
        boolean isRightAreaVisible =
                canMoveRect.contains((int) (event.getRawX() + width), (int) event.getRawY());
        boolean isLeftAreaVisible =
                canMoveRect.contains((int) (event.getRawX() - width), (int) event.getRawY());
        boolean isTopAreaVisible =
                canMoveRect.contains((int) event.getRawX(), (int) (event.getRawY() - height));
        boolean isBottomAreaVisible =
                canMoveRect.contains((int) event.getRawX(), (int) (event.getRawY() + height));
        // With canMoveRect spanning 0..1080 horizontally and half width 150, a finger at x 1000
        // puts the right probe at 1150, so X is unchanged. At x 500, X becomes 350 minus the
        // layout's X.
        if (isRightAreaVisible || isTopAreaVisible || isBottomAreaVisible || isLeftAreaVisible) {
            if (isRightAreaVisible && isLeftAreaVisible) {
                hoverAreaImageView.setX(event.getRawX() - width - mFrameHoverLayout.getX());
            }
            if (isTopAreaVisible && isBottomAreaVisible) {
                hoverAreaImageView.setY(event.getRawY() - height - mFrameHoverLayout.getY());
            }
            hoverAreaImageView.postInvalidate();
        }
    }

    /**
     * 悬浮区域释放处理逻辑
     *
     * @param event 手指抬起事件对象
     */
    public void handeRectAreaEvent(MotionEvent event) {
        float rawX1 = event.getRawX();
        float rawY1 = event.getRawY();
        mTransGateLogicCenter.resetStateInGuideActivity();
        mFrameLayout.removeView(overlappingImageView);
        if (rect != null && getDoorOpenedStatus()) {
            // Outside the rect: posts message 12 after 500 ms, turns off the logic center's
            // animation status, shows the hint, clears mIsInsideRect and re-arms the first-entry
            // block. Inside: fades target and icon out, keeps the floating image visible and
            // advances the banner.
            mIsSuspendOutSide = !rect.contains((int) rawX1, (int) rawY1);
            Log.d(TAG, " onTouch: " + (mIsSuspendOutSide ? "!rect" : "rect"));
            if (mIsSuspendOutSide) {
                // 释放点不在柜门区域内
                mUiHandler.sendEmptyMessageDelayed(12, 500);
                mTransGateLogicCenter.setAnimationStatus(false);
                mAnimStartView.setAlpha(0.95f);
                mIsInsideRect = false;
                mAnimStartView.setVisibility(View.VISIBLE);
                mIsFirstEnter = true;
            } else {
                animateHoverArea(mPositionIcon, 0.3f, 0.0f);
                animateHoverArea(guideHoverArea, 0.3f, 0.0f);
                hoverAreaImageView.setVisibility(View.VISIBLE);
                mTransGateLogicCenter.setAnimationStatus(true);
                mTransGateLogicCenter.getTextSwitchBanner().nextView(2);
            }
        }
    }

    /**
     * Reads the global door-open flag from the TransGateStateManager singleton; most move and
     * release handling checks it.
     */
    private boolean getDoorOpenedStatus() {
        return TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsDoorOpened;
    }

    /**
     * 处理用户抬手后的拖拽逻辑，根据释放坐标执行相应的动画效果
     *
     * @param event 手指抬起时的motion事件
     */
    private void handleDropEvent(MotionEvent event) {
        Log.i(TAG, "handleDropEvent Start");
        // 获取手指抬起时的坐标点
        float dropX = event.getRawX();
        float dropY = event.getRawY();
        if (rect != null && getDoorOpenedStatus()) {
            // 判断释放点是否在悬浮区域内
            if (rect.contains((int) dropX, (int) dropY)) {
                // 获取布局位置
                int[] hackPosition = new int[2];
                mFrameLayout.getLocationOnScreen(hackPosition);
                // 设置图片资源
                hoverAreaImageView.setImageResource(R.drawable.guide_image_long_press_bg);
                // 处理释放逻辑（设置位置等）
                int height = hoverAreaImageView.getHeight() / 2;
                int width = hoverAreaImageView.getWidth() / 2;
                // 设置动画图标位置
                final float screenX = event.getRawX() - width;
                final float screenY = event.getRawY() - height;
                // Clamps the top. A bottom edge above the guide image height moves the top to
                // image height minus full height minus status bar: half height 150, screenY 100
                // and image height 600 give 600 - 300 - status bar. A bottom edge past the screen
                // pins the image to the bottom.
                float imageBottomEdge = screenY + height * 2;
                int mScreenHeight = CommonUtils.getScreenHeight(mContext);
                // 计算需要调整的top值
                float newTop;
                // 判断是否超出上下边界
                if (imageBottomEdge < mImageView.getHeight()) {
                    newTop = mImageView.getHeight() - height * 2 - CommonUtils.getStatusBarHeight(mContext);
                } else if (imageBottomEdge > mScreenHeight) {
                    newTop = mScreenHeight - height * 2;  // 防止超出屏幕高度
                } else {
                    newTop = screenY;  // 保持原位置
                }
                float imageRightEdge = screenX + width * 2;
                float mScreenWidth = guideHoverArea.getWidth();
                float newRight;
                // Clamps the X position against guideHoverArea's width. For example, width 1080,
                // half width 100 and screenX 1000 give a right edge of 1200, so X becomes 880.
                if (imageRightEdge > mScreenWidth) {
                    newRight = guideHoverArea.getWidth() - width * 2;
                } else {
                    newRight = screenX;
                }
                hoverAreaImageView.setX(newRight);
                hoverAreaImageView.setY(newTop);
                hoverAreaImageView.setVisibility(View.VISIBLE);
                hoverAreaImageView.setClickable(true);
                hoverAreaImageView.setFocusable(true);
                // Installs a new drag listener on the floating image on each inside drop,
                // replacing any earlier one. Its initialX and initialY shadow the fragment fields
                // and hold view-local coordinates.
                hoverAreaImageView.setOnTouchListener(new View.OnTouchListener() {
                    // 记录拖拽的轨迹
                    private float initialX;
                    private float initialY;
                    private boolean isDragging = false; // 标记是否拖动过
                    @Override
                    public boolean onTouch(View v, MotionEvent dropEvent) {
                        switch (dropEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // 记录按下时的位置
                                initialX = dropEvent.getX();
                                initialY = dropEvent.getY();
                                mTransGateLogicCenter.setAnimationStatus(false);
                                // 缩小到原始大小的80%
                                animateScale(hoverAreaImageView, 0.95f, 0.80f);
                                if (CommonUtils.isHapticFeedbackEnable(mContext) && getDoorOpenedStatus()) {
                                    vibrateOnInsideArea();
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // 计算移动的距离，判断是否移动了足够的距离来认为是拖动（比如大于5像素）
                                float moveX = dropEvent.getX();
                                float moveY = dropEvent.getY();
                                // Any axis moving more than 5 px marks a drag, and the mark stays
                                // set until release; smaller moves and moves with the door closed
                                // are consumed and ignored.
                                if (Math.abs(moveX - initialX) > 5 || Math.abs(moveY - initialY) > 5) {
                                    isDragging = true; // 标记为拖动
                                }
                                if (!isDragging) {
                                    return true;
                                }
                                if (!getDoorOpenedStatus()) {
                                    return true;
                                }
                                float dropXNew = dropEvent.getRawX();
                                float dropYNew = dropEvent.getRawY();
                                // Uses the rect captured at the last long press or guide-image
                                // move; this listener does not refresh it.
                                boolean dropInside = rect.contains((int) dropXNew, (int) dropYNew);
                                guideHoverArea.setVisibility(View.VISIBLE);
                                mPositionIcon.setVisibility(View.VISIBLE);
                                if (dropInside) {
                                    guideHoverArea.setAlpha(0.95F);
                                    mPositionIcon.setAlpha(0.95F);
                                } else {
                                    guideHoverArea.setAlpha(0.30F);
                                    mPositionIcon.setAlpha(0.30F);
                                }
                                mTransGateLogicCenter.getTextSwitchBanner().nextView(1);
                                // Shares mIsInsideRect with the guide-image listener, so a
                                // crossing already recorded there does not animate again here.
                                if (dropInside != mIsInsideRect) {
                                    mIsInsideRect = dropInside;
                                    if (mIsInsideRect) {
                                        // 播放呼吸渐变动画
                                        animateHoverArea(guideHoverArea, 0.3f, 0.95f);
                                        animateHoverArea(mPositionIcon, 0.3f, 0.95f);
                                        mPositionIcon.setBackgroundResource(R.drawable.long_press_inside_position);
                                        if (CommonUtils.isHapticFeedbackEnable(mContext)) {
                                            vibrateOnInsideArea();
                                        }
                                    } else {
                                        // 播放逆向呼吸渐变动画
                                        animateHoverArea(guideHoverArea, 0.95f, 0.3f);
                                        animateHoverArea(mPositionIcon, 0.95f, 0.3f);
                                        mPositionIcon.setBackgroundResource(R.drawable.long_press_outside_position);
                                    }
                                }
                                // 更新拖动位置并重绘
                                updateHoverAreaPosition(dropEvent, width, height);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                isDragging = false;
                                // 手指抬起后恢复为原始大小
                                handeRectAreaEvent(dropEvent);
                                animateScale(hoverAreaImageView, 0.80f, 0.95f);
                                break;
                            default:
                                // Every action returns true, so the floating image receives the
                                // whole gesture.
                                return true;
                        }
                        return true;
                    }
                });

                // After an inside drop the target and icon fade to transparent and the banner
                // advances.
                animateHoverArea(guideHoverArea, 0.3f, 0);
                animateHoverArea(mPositionIcon, 0.3f, 0);
                mAnimStartView.setVisibility(View.GONE);
                mTransGateLogicCenter.getTextSwitchBanner().nextView(2);
            } else {
                // 不在悬浮区域内，隐藏悬浮图标
                animateHoverArea(hoverAreaImageView, 0.95f, 0.0f);
                hoverAreaImageView.setVisibility(View.INVISIBLE);
                mAnimStartView.setVisibility(View.VISIBLE);
                // 其他动画元素也需要隐藏
                if (overlappingImageView != null) {
                    overlappingImageView.setVisibility(View.GONE);
                }
                if (guideHoverArea != null) {
                    animateHoverArea(guideHoverArea, 0.3f, 0);
                }
                if (mPositionIcon != null) {
                    animateHoverArea(mPositionIcon, 0.3f, 0);
                }
            }
        }
    }

    /**
     * Scales both axes together with the spring interpolator and sets no explicit duration. The
     * view is made VISIBLE first, even if a caller had just hidden it.
     */
    private void animateScale(View view, float scaleFrom, float scaleTo) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", scaleFrom, scaleTo);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", scaleFrom, scaleTo);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        SpringInterpolator springInterpolator = new SpringInterpolator(300, 23);
        animatorSet.setInterpolator(springInterpolator);
        animatorSet.start();
    }

    /**
     * 触发震动反馈
     */
    private void vibrateOnInsideArea() {
        // Creates a new vibrator each call and passes the fixed haptic type string; every caller
        // checks the haptic setting first.
        VibratorEx vibrator = new VibratorEx();
        String hapticType = "haptic.slide.type3";
        vibrator.setHwVibrator(hapticType);
    }
}
