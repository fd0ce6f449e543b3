/*
 * Runs the circle-selection step of a guided tutorial. The user draws a loop around a sample
 * picture. If the loop encloses at least a tenth of the picture, the picture is snapshotted and
 * the chosen area is animated to fill the guide layout. A row of action buttons then fades in
 * below that area. initView and setGuideImageCircleBg size the sample image. setViewData then
 * loads the looping start animation in the background and registers listeners on the drawing
 * canvas and the buttons view. A button or dock-item click stores a choice in mItemWindowFlag and
 * reports a finished drag to the shared logic center. showDockItemWindow reads that flag to pick
 * the follow-up window and banner page.
 */
package com.hihonor.hntransgate.instruction;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.MultiTaskUtils;
import com.hihonor.hntransgate.utils.TransGateStateManager;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

public class GuideCircleFragment extends BaseGuideFragment {

    private static final String TAG = "GuideCircleFragment";
    protected HwImageView mImageView;
    protected HwImageView mAnimStartView;
    protected GuideCircleShadowView mGuideCircleShadowView;
    protected GuideCircleButtonsView mCircleButtonsView;
    /**
     * Follow-up choice: 0 for the picture target, 1 and 2 for the two dock app targets, 3 for the
     * edit crop. It is written by both click handlers and read by showDockItemWindow.
     */
    private int mItemWindowFlag;
    private int mGuideLayoutWidth;
    private int mGuideLayoutHeight;
    /**
     * Target crop region in image-view coordinates, assigned in a posted callback once the image
     * view has a size. The circle listener callbacks rely on it having been set by then.
     */
    private Rect mCircleArea;
    /**
     * Crop taken from the shadow view when the edit button is pressed. It is shown in the edit
     * window and recycled in onDestroy.
     */
    private Bitmap mCropEditBitmap;

    /**
     * Shows the shadow view, fills the tip banner, starts loading the start animation off the main
     * thread, and registers the canvas and button listeners that drive the rest of this step.
     */
    @Override
    void setViewData(View view) {
        mGuideCircleShadowView = mTransGateLogicCenter.getGuideCircleShadowView();
        mGuideCircleShadowView.setVisibility(View.VISIBLE);
        mCircleButtonsView = mTransGateLogicCenter.getGuideCircleButtonsView();
        updateTextSwitchBanner();
        // 异步加载图片
        new GuideAnimDrawableTask().execute();
        // 圈定区域按图片宽高比例计算
        mImageView.post(() -> mCircleArea = new Rect((int) (mImageView.getWidth() * 0.25f),
                (int) (mImageView.getHeight() * 0.18f),
                (int) (mImageView.getWidth() * 0.9f),
                (int) (mImageView.getHeight() * 0.96f)));
        // mCircleArea is computed in a posted task because the image view has no width or height
        // before layout. For a 400x600 view it becomes left 100, top 108, right 360, bottom 576.
        GuideCircleDrawView canvasView = view.findViewById(R.id.guide_circle_canvas_view);
        canvasView.setGuideCircleViewListener(new GuideCircleViewListener() {
            @Override
            public void guideCircleStart() {
                // 圈定操作正式开始
                mAnimStartView.setVisibility(View.GONE);
                // The circle-in-page flags are set on both the logic center and the activity, and
                // only while an activity is attached.
                if (mAnyDoorGuideActivity != null) {
                    mTransGateLogicCenter.mIsCircleInPage = true;
                    mAnyDoorGuideActivity.mIsCircleInPage = true;
                }
                TransGateStateManager.getInstance().getTransGateState().mCircleStartTimeId
                        = System.currentTimeMillis();
            }

            @Override
            public void guideCircleEnd(boolean result) {
                // 圈定操作结束，result标识是否是有效的圈定.
                int marginTop = ((ViewGroup.MarginLayoutParams) mImageView.getLayoutParams()).topMargin;
                // The image is centred horizontally, so its left edge is half the spare width.
                // With a 1080 px screen and an 800 px image, left is 140 and right is 940. The top
                // comes from the image's top margin.
                int left = (CommonUtils.getScreenWidth(mContext) - mImageView.getWidth()) / 2;
                int right = left + mImageView.getWidth();
                int bottom = marginTop + mImageView.getHeight();
                Rect targetRect = new Rect(left, marginTop, right, bottom);
                // The second element of the returned pair is cast to Float and compared with 0.1,
                // so it acts as the enclosed fraction of targetRect.
                float circleArea = (Float) canvasView.computeArea(targetRect).second;
                if (result) {
                    // A valid loop that covers less than 10 percent is rejected. The canvas is
                    // reset through setCircleState(false) and the start hint is shown again so the
                    // user can retry.
                    if (circleArea < 0.1) {
                        Log.w(TAG, "guideCircleEnd circles is less than 10%");
                        canvasView.setCircleState(false);
                        mAnimStartView.setVisibility(View.VISIBLE);
                    } else {
                        // The image view is drawn into an ARGB_8888 bitmap of its own size, so the
                        // transform and scan animation works on a snapshot rather than on the live
                        // view.
                        Bitmap screenShotBitmap = Bitmap.createBitmap(mImageView.getWidth(), mImageView.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        mImageView.draw(new Canvas(screenShotBitmap));
                        // circleAreaF is mCircleArea shifted by the image's left offset and top
                        // margin. The canvas animates this region to targetRectF, which spans the
                        // guide layout size captured in initView.
                        RectF circleAreaF = new RectF(mCircleArea.left + left, mCircleArea.top + marginTop,
                                mCircleArea.right + left, mCircleArea.bottom + marginTop);
                        RectF targetRectF = new RectF(0, 0, mGuideLayoutWidth, mGuideLayoutHeight);
                        canvasView.startTransformAndScanAnimation(screenShotBitmap, circleAreaF, targetRectF);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                                mTransGateLogicCenter.getGuideCircleShadowView().getLayoutParams();
                        // The shadow view is given the image's top margin, so its crop rect only
                        // needs the horizontal offset. That is why left is added to it but
                        // marginTop is not.
                        params.topMargin = marginTop;
                        mTransGateLogicCenter.getGuideCircleShadowView().setLayoutParams(params);
                        mTransGateLogicCenter.getGuideCircleShadowView().setCropRect(new Rect(
                                mCircleArea.left + left, mCircleArea.top, mCircleArea.right + left,
                                mCircleArea.bottom));
                    }
                } else {
                    // An invalid loop only brings back the start hint; the canvas state is left
                    // unchanged.
                    mAnimStartView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCircleAnimationEnd() {
                //圈定动效结束后通知调用者
                canvasView.setVisibility(View.GONE);
                // The button row is placed under the crop using the same horizontal-only offset
                // given to the shadow view in guideCircleEnd.
                int screenWidth = CommonUtils.getScreenWidth(mContext);
                int imageLeftOffset = (screenWidth - mImageView.getWidth()) / 2;
                setDoorShadowBgViewAlpha();
                showCircleIconsView(new Rect(mCircleArea.left + imageLeftOffset, mCircleArea.top,
                        mCircleArea.right + imageLeftOffset, mCircleArea.bottom));
                // The logic center is switched to respond to drags and to full-window mode, and
                // the drag start time is recorded.
                getTransGateLogicCenter().setIsResponseToDragEvent(true);
                getTransGateLogicCenter().resetStateInGuideActivity();
                getTransGateLogicCenter().updateToFullWindow();
                TransGateStateManager.getInstance().getTransGateState().mDragStartTimeID
                        = System.currentTimeMillis();
                // Takes the screenshot on a worker through MultiTaskUtils, then posts messages 11,
                // 13 and 1 (arg1 0) to the UI handler in that order. Nothing is queued when the
                // handler is null.
                Handler uiHandler = getTransGateLogicCenter().getUiHandler();
                if (uiHandler != null) {
                    MultiTaskUtils.executeTask(() -> {
                        getTransGateLogicCenter().getScreenShot();
                        uiHandler.sendEmptyMessage(11);
                        uiHandler.sendEmptyMessage(13);
                        final Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = 0;
                        uiHandler.sendMessage(msg);
                    });
                }
            }
        });

        mCircleButtonsView.setItemViewListener(new GuideCircleButtonsView.ItemViewListener() {
            @Override
            public void onItemViewClick(View itemView) {
                // Fades the button row out before acting on the click.
                hideCircleIconsView();
                if (itemView.getId() == R.id.edit_button) {
                    // The edit crop is fetched from the shadow view at click time and kept until
                    // onDestroy recycles it.
                    mCropEditBitmap = mTransGateLogicCenter.getGuideCircleShadowView().getEditCropBitmap();
                    mItemWindowFlag = 3;
                } else if (itemView.getId() == R.id.save_img_button) {
                    mItemWindowFlag = 0;
                } else {
                    // Unknown ids return before the drag is reported, so the step stays as it is.
                    Log.w(TAG, "mCircleButtonsView onItemViewClick id is invalid");
                    return;
                }
                // The flag is written before the drag end is processed, so anything that reads
                // mItemWindowFlag afterwards sees the new choice.
                mTransGateLogicCenter.setIsDragSuccess(true);
                mTransGateLogicCenter.processDragEndEvent();
            }
        });
    }

    /**
     * Makes the door shadow background visible, then fades its alpha from 0 to 1 over 500 ms.
     */
    private void setDoorShadowBgViewAlpha() {
        View doorShadowBgView = mTransGateLogicCenter.getDoorShadowBgView();
        doorShadowBgView.setVisibility(View.VISIBLE);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(doorShadowBgView, "alpha", 0f, 1f);
        alpha.setInterpolator(AnimationUtils.loadInterpolator(mContext, 34078724));
        alpha.setDuration(500L);
        alpha.start();
    }

    /**
     * Copies the circle-trigger flag to the activity, recycles the edit crop, and releases the
     * start animation's frames.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
        changeAniFlag();
        if (mCropEditBitmap != null) {
            CommonUtils.recycleBitmap(mCropEditBitmap);
            mCropEditBitmap = null;
        }
        // mAnimStartView is cleared here, which makes a late GuideAnimDrawableTask result get
        // dropped.
        stopAnimDrawable();
        mAnimStartView = null;
    }

    /**
     * Copies the flag only when both the activity and the logic center are present.
     */
    private void changeAniFlag() {
        if (mAnyDoorGuideActivity != null && mTransGateLogicCenter != null) {
            mAnyDoorGuideActivity.mCircleTriggerMagicGate = mTransGateLogicCenter.mCircleTriggerMagicGate;
        }
    }

    /**
     * The row is placed with scale = (screenWidth - shadowDistance) / screenWidth. With a 1080 px
     * screen and a 108 px distance, scale is 0.9. For a crop spanning 240 to 640 and a 200 px
     * capsule, leftMargin is (440 - 100) * 0.9 = 306. The top uses the mean of the scaled and
     * unscaled crop bottom, plus the image margin and icon padding.
     */
    private void showCircleIconsView(Rect cropRect) {
        // The getResources calls below need the fragment to be attached.
        if (!isAdded()) {
            Log.e(TAG, "showCircleIconsView fragment is not add");
            return;
        }
        if (mCircleButtonsView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                    mCircleButtonsView.getLayoutParams();
            int iconPaddingHeight = mCircleButtonsView.getResources()
                    .getDimensionPixelSize(R.dimen.icon_padding_height);
            int capsuleWidth = getResources().getDimensionPixelSize(R.dimen.capsule_width_two);
            float shadowDistance = getResources().getDimension(R.dimen.circle_shadow_view_distance);
            float screenWidth = CommonUtils.getScreenWidth(mContext);
            // A zero screen width would divide by zero, so the row is not shown at all in that
            // case.
            if (screenWidth != 0f) {
                float scale = (screenWidth - shadowDistance) / screenWidth;
                layoutParams.leftMargin = (int) (((cropRect.left + cropRect.right) / 2 - capsuleWidth / 2) * scale);
                int imageTopMargin = ((ViewGroup.MarginLayoutParams) mImageView.getLayoutParams()).topMargin;
                layoutParams.topMargin = (int) (cropRect.bottom * (scale + 1f) / 2f + imageTopMargin
                        + iconPaddingHeight);
                mCircleButtonsView.setLayoutParams(layoutParams);

                // Fades in over 200 ms after a 200 ms delay. Visibility is switched on at
                // animation start, so the row does not appear during the delay.
                ObjectAnimator alpha = ObjectAnimator.ofFloat(mCircleButtonsView, "alpha", 0f, 1f);
                alpha.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mCircleButtonsView.setVisibility(View.VISIBLE);
                    }
                });
                alpha.setDuration(200L);
                alpha.setStartDelay(200L);
                alpha.start();
            }
        }
    }

    @Override
    int getLayoutResource() {
        return R.layout.trans_gate_circle_guide_layout;
    }

    @Override
    int getDoorGuideType() {
        return 2;
    }

    @Override
    void initView(View view) {
        mImageView = view.findViewById(R.id.guide_image);
        mAnimStartView = view.findViewById(R.id.image_anim_start);
        // Guide layout size is captured after layout and used as the transform target in
        // guideCircleEnd. It stays 0 until the post runs or if the layout is missing.
        View layout = view.findViewById(R.id.guide_layout);
        if (layout != null) {
            layout.post(() -> {
                mGuideLayoutWidth = layout.getWidth();
                mGuideLayoutHeight = layout.getHeight();
            });
        }

        //设置圈定图片尺寸，以及高度边距适配。
        setGuideImageCircleBg();
    }

    private void updateTextSwitchBanner() {
        // The empty second entry keeps the later tips at positions 2 to 5. showDockItemWindow
        // passes 3, 4 and 5 to nextView.
        List<String> list = new ArrayList<>();
        list.add(mContext.getString(R.string.instruction_circle_tips_one));
        list.add("");
        list.add(mContext.getString(R.string.instruction_circle_tips_three));
        list.add(mContext.getString(R.string.instruction_circle_tips_four));
        list.add(mContext.getString(R.string.instruction_circle_tips_five));
        list.add(mContext.getString(R.string.instruction_circle_tips_six));
        mTransGateLogicCenter.getTextSwitchBanner().update(list);
    }

    /**
     * Only an AnimationDrawable is started, and one already running is left alone rather than
     * restarted.
     */
    void startAnimDrawable(HwImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable startAnim = (AnimationDrawable) drawable;
            if (startAnim.isRunning()) {
                return;
            }
            startAnim.start();
        }
    }

    /**
     * Stops the start animation, detaches its callback, recycles each frame bitmap, clears the
     * view, and drops the reference. Later calls only log, as does any call when the drawable is
     * not an AnimationDrawable.
     */
    void stopAnimDrawable() {
        if (mAnimStartView == null) {
            Log.w(TAG, "stopAnimDrawable mAnimStartView is null");
            return;
        }
        Drawable startDrawable = mAnimStartView.getDrawable();
        if (startDrawable instanceof AnimationDrawable) {
            AnimationDrawable startAnim = (AnimationDrawable) startDrawable;
            startAnim.stop();
            Log.i(TAG, "stopAnimDrawable setImageDrawable(null): ");
            // 先取消回调
            startDrawable.setCallback(null);
            // 释放AnimationDrawable的 bitmap资源
            for (int i = 0; i < startAnim.getNumberOfFrames(); i++) {
                // Only BitmapDrawable frames are recycled, and bitmaps already recycled are
                // skipped.
                Drawable frame = startAnim.getFrame(i);
                if (frame instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) frame).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            // The image is cleared after recycling so the view no longer holds the recycled
            // frames.
            mAnimStartView.setImageDrawable(null);
            mAnimStartView = null;
        }
    }

    /**
     * Flag 0 only advances the banner. Flag 3 shows the edit window with the stored crop and fades
     * it in. Flags 1 and 2 render the item window offscreen into a bitmap, scale it, and add it as
     * a new centred view that pops in.
     */
    @Override
    public void showDockItemWindow(View parentView) {
        Log.i(TAG, "showNoteActivityWindow");
        View itemWindowView = parentView.findViewById(R.id.dock_guide_item_window);
        HwTextView itemTitle = itemWindowView.findViewById(R.id.item_window_title);
        HwImageView itemImage = itemWindowView.findViewById(R.id.item_window_bg);
        if (mItemWindowFlag == 0) {
            Log.i(TAG, "showDockItemWindow is not show");
            //窗口教程为跳转图片位
            mTransGateLogicCenter.getTextSwitchBanner().nextView(4);
            return;
        } else if (mItemWindowFlag == 3) {
            Log.i(TAG, "showDockItemWindow is not show");
            //窗口教程为跳转编辑圈定位
            mTransGateLogicCenter.getTextSwitchBanner().nextView(5);
            View circleEditCropView = parentView.findViewById(R.id.circle_edit_window);
            CircleEditCropView cropView = circleEditCropView.findViewById(R.id.edit_window_view);
            circleEditCropView.setVisibility(View.VISIBLE);
            // The crop is set only when the edit button supplied one.
            if (mCropEditBitmap != null) {
                cropView.setCircleEditCropView(mCropEditBitmap);
            }
            ObjectAnimator alpha = ObjectAnimator.ofFloat(circleEditCropView, "alpha", 0f, 1f);
            alpha.setInterpolator(AnimationUtils.loadInterpolator(mContext, 34078724));
            alpha.setDuration(500L);
            alpha.start();
            return;
        } else if (mItemWindowFlag == 1) {
            //窗口教程为跳转微信位
            mTransGateLogicCenter.getTextSwitchBanner().nextView(3);
            itemTitle.setText(mContext.getText(R.string.wx_label));
            itemImage.setImageResource(R.drawable.ic_guide_window_wx);
        } else if (mItemWindowFlag == 2) {
            //窗口教程为跳转购物位
            mTransGateLogicCenter.getTextSwitchBanner().nextView(3);
            // Flag 2 swaps only the image; the title keeps whatever text it already has.
            itemImage.setImageResource(R.drawable.ic_guide_window_shop);
        }
        //窗口教程微信位/购物位，统一处理
        itemWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measuring with UNSPECIFIED gives the window its natural size even though it is not on
        // screen. It is then laid out at that size and drawn into the bitmap.
        int notWindowWidth = itemWindowView.getMeasuredWidth();
        int notWindowHeight = itemWindowView.getMeasuredHeight();
        ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) itemTitle.getLayoutParams();
        // The title's top margin is 0.79 * 0.086 of the measured height. A height of 1000 gives
        // 67.
        titleParams.topMargin = (int) (itemWindowView.getMeasuredHeight() * 0.79f * 0.086f);
        itemTitle.setLayoutParams(titleParams);
        Bitmap notWindowBitmap = Bitmap.createBitmap(notWindowWidth, notWindowHeight,
                Bitmap.Config.ARGB_8888);
        Log.i(TAG, "measuredWidth: " + notWindowWidth + ", measureHeight:" + notWindowHeight);
        float targetWidth = getResources().getDimension(R.dimen.note_window_width);
        Canvas canvas = new Canvas(notWindowBitmap);
        itemWindowView.layout(0, 0, notWindowWidth, notWindowHeight);
        itemWindowView.draw(canvas);

        // Width is 0.79 of the target width, and height keeps the measured aspect ratio. A
        // 500x1000 window with a 600 target gives 474 x 948.
        int modifyBitmapWidth = (int) (0.79f * targetWidth);
        int modifyBitmapHeight = (int) (notWindowHeight * (targetWidth / notWindowWidth) * 0.79f);
        int topMargin = (int) mContext.getResources().getDimension(R.dimen.note_window_margin_top);
        int bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_m);
        // Available height is the screen height minus the top and bottom margins. If the scaled
        // bitmap is taller, both sides shrink by the same ratio. With 800 available and 948
        // needed, scale is about 0.844 and the width becomes 400.
        int screenHeight = CommonUtils.getScreenHeight(mContext) - topMargin - bottomMargin;
        if (modifyBitmapHeight > 0 && modifyBitmapHeight > screenHeight) {
            float scale = screenHeight * 1.0f / modifyBitmapHeight;
            Log.i(TAG, "showDockItemWindow height max limit scale = " + scale);
            modifyBitmapHeight = screenHeight;
            modifyBitmapWidth = (int) (modifyBitmapWidth * scale);
        }
        Bitmap bitmap = Bitmap.createScaledBitmap(notWindowBitmap, modifyBitmapWidth,
                modifyBitmapHeight, true);
        Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        HwImageView imageView = new HwImageView(mContext);
        // Constrained to all four parent edges so the view is centred, then shifted down by the
        // top margin.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topMargin = topMargin;
        imageView.setBackground(drawable);
        ConstraintLayout layout = parentView.findViewById(R.id.trans_gate_base_layout);
        layout.addView(imageView, params);
        // The view starts at zero scale and alpha so it pops in over 300 ms.
        imageView.setScaleX(0f);
        imageView.setScaleY(0f);
        imageView.setAlpha(0);
        ObjectAnimator moveX = ObjectAnimator.ofFloat(imageView, "scaleX", 0f, 1f);
        ObjectAnimator moveY = ObjectAnimator.ofFloat(imageView, "scaleY", 0f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(moveX, moveY, alpha);
        animSet.setDuration(300L);
        animSet.start();
    }

    /**
     * Mirrors the button handler: it maps the dock item to a flag, then reports a successful drag
     * end.
     */
    @Override
    public void onDockItemViewClick(View itemView) {
        hideCircleIconsView();
        if (itemView.getId() == R.id.door_item_picture) {
            mItemWindowFlag = 0;
        } else if (itemView.getId() == R.id.door_item_wx) {
            mItemWindowFlag = 1;
        } else if (itemView.getId() == R.id.door_item_shop) {
            mItemWindowFlag = 2;
        } else {
            Log.w(TAG, "onDockItemViewClick id is invalid");
            return;
        }
        mTransGateLogicCenter.setIsDragSuccess(true);
        mTransGateLogicCenter.processDragEndEvent();
    }

    /**
     * Fades the row out over 100 ms and sets it to GONE only when the fade ends.
     */
    private void hideCircleIconsView() {
        if (mCircleButtonsView != null) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(mCircleButtonsView, "alpha", 1f, 0f);
            alpha.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mCircleButtonsView.setVisibility(View.GONE);
                }
            });
            alpha.setDuration(100L);
            alpha.start();
        }
    }

    /**
     * 根据屏幕大小，适配圈定界面图片，以及上下的margin
     */
    public void setGuideImageCircleBg() {
        // Picks the image height by device and orientation, then gets the width from the
        // drawable's aspect ratio, capped at the screen width minus margins. If the image plus its
        // margin and the icon row would exceed the screen height, the height is recomputed from
        // the screen and a top margin is set. The drawable is assigned only after the final size.
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.guide_image_circle_bg);
        if (drawable != null) {
            int orientation = getResources().getConfiguration().orientation;
            int imgHeight;
            if (UiUtils.isPad() && orientation == Configuration.ORIENTATION_PORTRAIT) {
                imgHeight = getResources().getDimensionPixelSize(R.dimen.guide_img_circle_height_pad_vertical);
            } else if (UiUtils.isPad()) {
                imgHeight = getResources().getDimensionPixelSize(R.dimen.guide_img_circle_height_pad);
            } else {
                imgHeight = getResources().getDimensionPixelSize(R.dimen.guide_img_circle_height);
            }
            int imgMargin = getResources().getDimensionPixelSize(R.dimen.guide_img_circle_margin);
            int screenHeight = CommonUtils.getScreenHeight(getContext());
            // The start-animation view is resized to the image height plus both margins only when
            // that total fits the screen.
            if (screenHeight > (imgHeight + 2 * imgMargin)) {
                Log.i(TAG, "adapt mAnimStartView height");
                ViewGroup.LayoutParams layoutParams = mAnimStartView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = imgHeight + 2 * imgMargin;
                mAnimStartView.setLayoutParams(layoutParams);
            }
            int imgMaxWidth = CommonUtils.getScreenWidth(getContext()) - (2 * getResources()
                    .getDimensionPixelSize(R.dimen.margin_xl));
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            // Example: a 1200 px height and a 600x900 drawable give a width of 800. If the cap
            // were 700, the height would become 700 / 600 * 900 = 1050.
            int imgWidth = (int) (imgHeight / (drawableHeight * 1.0f) * drawableWidth);
            if (imgWidth > imgMaxWidth) {
                Log.i(TAG, "width max limit");
                imgWidth = imgMaxWidth;
                imgHeight = (int) (imgMaxWidth / (drawableWidth * 1.0f) * drawableHeight);
            }
            int imgMarginTop = getResources().getDimensionPixelSize(R.dimen.guide_img_margin_top);
            int iconHeight = getResources().getDimensionPixelSize(R.dimen.icons_view_height);
            int spaceHeightMax = imgMargin + imgHeight + iconHeight;
            // The check uses imgMargin, but the recomputed height subtracts imgMarginTop and the
            // icon height, and the width follows the new height.
            if (spaceHeightMax > CommonUtils.getScreenHeight(getContext())) {
                Log.i(TAG, "height max limit");
                imgHeight = CommonUtils.getScreenHeight(getContext()) - imgMarginTop - iconHeight;
                imgWidth = (int) (drawableWidth * (imgHeight / (drawableHeight * 1.0f)));
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) mImageView.getLayoutParams();
                layoutParams.topMargin = imgMarginTop;
                mImageView.setLayoutParams(layoutParams);
            }
            ViewGroup.LayoutParams params = mImageView.getLayoutParams();
            params.width = imgWidth;
            params.height = imgHeight;
            mImageView.setLayoutParams(params);
            mImageView.setImageResource(R.drawable.guide_image_circle_bg);
        } else {
            Log.i(TAG, "setGuideImageCircleBg function getDrawable fail");
        }
    }

    /**
     * Loads the start animation drawable on a background thread and hands it to the main thread in
     * onPostExecute.
     */
    private class GuideAnimDrawableTask extends AsyncTask<Void, Void, Drawable> {

        @Override
        protected Drawable doInBackground(Void... voids) {
            return ContextCompat.getDrawable(mContext, R.drawable.trans_gate_circle_guide_start);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);
            // If loading returns null or the start view has been released, nothing is set or
            // started.
            if (drawable != null && mAnimStartView != null) {
                mAnimStartView.setImageDrawable(drawable);
                startAnimDrawable(mAnimStartView);
            }
        }
    }
}
