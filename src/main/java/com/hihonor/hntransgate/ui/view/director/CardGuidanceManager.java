/*
 * Shows two kinds of user guidance: anchored tip bubbles and a two-page guide dialog. The bubble
 * side keeps one current bubble in mHnBubblePop; each showCardGuidanceToast call dismisses the
 * previous bubble, builds a new one and positions it by a numeric type. cancelHnBubblePop and the
 * scroll listener tear it down. The dialog side inflates a pager layout into an overlay
 * AlertDialog, then rewires its buttons after show(). The static mCloseType records how the dialog
 * was closed so the dismiss listener can report it. All of this shared state lives on the one
 * instance returned by getInstance.
 */
package com.hihonor.hntransgate.ui.view.director;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.instruction.GuideState;
import com.hihonor.hntransgate.instruction.AnyDoorGuideActivity;
import com.hihonor.hntransgate.ui.settings.ui.MagicPortalLaboratoryActivity;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.HiViewReport;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.uikit.hnbubble.widget.HnBubblePop;
import com.hihonor.uikit.hnbubble.widget.HnBubbleStyle;
import com.hihonor.uikit.hnbubble.widget.HnBubbleWindow;
import com.hihonor.uikit.hwdotspageindicator.widget.HwDotsPageIndicator;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.hwviewpager.widget.HwViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * CardGuidanceManager
 *
 */
public class CardGuidanceManager {
    private static final String TAG = "CardGuidanceManager";

    /**
     * Sent as the experience field of every guide-dialog report in reportToastStat.
     */
    private static final int TIPS_OPEN_HELP_ID = 1;

    /**
     * Close type recorded when the user picks the negative button on the last page, which launches
     * the guide activity.
     */
    private static final int BTN_ID_TRY = 3;

    /**
     * The only bubble this manager tracks; it is replaced on each show and set to null by
     * cancelHnBubblePop.
     */
    private com.hihonor.uikit.phone.hnbubble.widget.HnBubblePop mHnBubblePop;

    /**
     * RecyclerView that mScrollListener is attached to, kept so unbindScrollListener can detach
     * it; set only for type 10 bubbles.
     */
    private HwRecyclerView mBoundRecyclerView;

    private HwDotsPageIndicator mCardGuildIndicator;

    private AlertDialog mAlertDialog;

    private GuidanceViewPager mGuidanceViewPager;

    /**
     * Context of the latest showCardGuidanceDialog call. The back-key handler and experienceNow
     * read it, and so does type 4 bubble placement.
     */
    private Context mContext;

    /**
     * Kept so cancelHnBubblePop can notify the caller before dismissing.
     */
    private HnBubblePop.OnBubbleDismissListener mDismissListener;

    /**
     * Array that mCardGuildPics points to; the device-specific names chosen in
     * showCardGuidanceDialog are written into this same array.
     */
    private final String[] mTransGateCardGuildPics = {
        "guidance_light.json",
        "shot_screen_combination.json"
    };

    private final int[] mCardTitle = {R.string.guide_title_step_1, R.string.guide_title_step_2};

    private final int[] mCardMessage = {
        R.string.guide_content_step_1,
        R.string.guide_content_step_2
    };

    /**
     * Animation file names per page; the length sets the pager's offscreen page limit.
     */
    private String[] mCardGuildPics;

    /**
     * Close reason for the guide dialog: 0 means none yet, 1 skip, 2 last-page confirm, 3 try now,
     * and 4 any other dismissal. It is static, so it is shared across calls and reset to 0 after
     * each report.
     */
    private static int mCloseType = 0;

    /**
     * Read by the back-key handler to decide whether to finish the Activity context; written only
     * when dismissCardGuildPageDialog(boolean) finds a dialog.
     */
    private boolean mIsFinishActivity = false;

    /**
     * Type of the bubble now shown, or -1 after unbind; the scroll listener acts only when it is
     * 10.
     */
    private int mCurrentToastType = -1;

    /**
     * Holder idiom: INSTANCE is created when Holder is first loaded, which happens on the first
     * getInstance call.
     */
    private static abstract class Holder {
        private static final CardGuidanceManager INSTANCE = new CardGuidanceManager();
    }

    public static CardGuidanceManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Dismisses a type 10 bubble once the bound list scrolls its first item out of view. For
     * example, if findFirstVisibleItemPosition returns 1, the bubble is dismissed; if it returns
     * 0, nothing happens.
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // 仅在气泡显示且为自定义图片拖拽引导（类型 10）时才处理
            if (mHnBubblePop == null || !mHnBubblePop.isShowing() || mCurrentToastType != 10) {
                return;
            }
            // Assumes a LinearLayoutManager; a null layout manager is skipped.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // 如果第一个可见项不是第一个，说明第一个item已经滚动走了
                if (firstVisibleItem > 0) {
                    Log.i(TAG, "First item scrolled away, dismiss bubble");
                    mHnBubblePop.dismiss();
                }
            }
        }
    };

    /**
     * showCardGuidanceToast
     *
     * @param view view
     * @param type type
     * @param isLeft isLeft
     * @param listener listener
     */
    public void showCardGuidanceToast(
        @NonNull View view,
        int type,
        boolean isLeft,
        HnBubblePop.OnBubbleDismissListener listener) {
        // Same as the five-argument form with no RecyclerView, so a type 10 bubble shown this way
        // is never dismissed by scrolling.
        showCardGuidanceToast(view, type, isLeft, listener, null);
    }

    /**
     * showCardGuidanceToast
     *
     * @param view view
     * @param type type
     * @param isLeft isLeft
     * @param listener listener
     * @param recyclerView recyclerView
     */
    public void showCardGuidanceToast(
        @NonNull View view,
        int type,
        boolean isLeft,
        HnBubblePop.OnBubbleDismissListener listener,
        HwRecyclerView recyclerView) {
        // Builds and shows one tip bubble whose text, arrow and anchor point depend on type. Types
        // 0–4, 7, 10 and 11 are placed at an explicit point and shown at once. Types 6, 8, 9 and
        // 12 are anchored to the view and shown on the next message loop pass. Any other type
        // returns without showing.
        if (view == null) {
            Log.i(TAG, "View is null when showCardGuidanceToast");
            return;
        }
        // 清理之前的监听
        unbindScrollListener();
        // Only one bubble is kept, so any one still visible is closed before a new one replaces
        // it.
        if (mHnBubblePop != null && mHnBubblePop.isShowing()) {
            mHnBubblePop.dismiss();
        }

        // Set before the switch, so an unknown type still leaves this value set even though
        // nothing is shown.
        mCurrentToastType = type;
        // Default bubble styling; types 8 and 9 later discard this instance and build their own.
        mHnBubblePop = new com.hihonor.uikit.phone.hnbubble.widget.HnBubblePop(view.getContext(), 275);
        mHnBubblePop.setAnchorView(view);
        mHnBubblePop.setBubbleFocusable(false);
        //支持点击气泡外消失
        mHnBubblePop.setOutsideTouchable(true);
        // 显示气泡引导阴影
        mHnBubblePop.setShowShadow(true);
        // 设置背景色
        mHnBubblePop.setBubbleColor(view.getResources().getColor(R.color.magic_accent));

        mHnBubblePop.setOnBubbleDismissListener(listener);
        mDismissListener = listener;

        HwTextView message = mHnBubblePop.findViewById(R.id.hnbubble_message);
        if (message != null) {
            message.setTextColor(view.getResources().getColor(R.color.magic_text_primary_inverse));
        }

        // Window coordinates of the anchor; most cases add half the view height to position[1] to
        // point at its vertical center.
        int[] position = new int[2];
        view.getLocationInWindow(position);

        int anchorViewHigh = view.getHeight();
        int anchorViewWidth = view.getWidth();
        // Tallest the bubble can be including its shadow on both sides; type 3 uses it to decide
        // whether the bubble fits below the anchor.
        int bubbleHeightMax =
            mHnBubblePop.getMinHeight() + mHnBubblePop.getPopShadowElevation() * 2;
        int anchorX, anchorY;
        String tipMessage;
        HnBubbleStyle.ArrowDirection arrowDirection;
        int displayWidth = view.getResources().getDisplayMetrics().widthPixels;
        int displayHeight = view.getResources().getDisplayMetrics().heightPixels;
        switch (type) {
            case 0:
                // Points 20% of the anchor width in from the matching screen edge. For example,
                // with width 500 and display width 1080, anchorX is 100 on the left, or 1080 − 100
                // = 980 on the right.
                anchorX = (int) (anchorViewWidth * 0.2f);
                if (!isLeft) {
                    anchorX = displayWidth - anchorX;
                }
                anchorY = (int)(anchorViewHigh * 0.5f) + position[1];
                arrowDirection = isLeft? HnBubbleStyle.ArrowDirection.LEFT : HnBubbleStyle.ArrowDirection.RIGHT;
                tipMessage = view.getResources().getString(R.string.step_follow_tips);
                break;
            case 1:
            case 2:
            case 10:
            case 11: {
                // Aims at the anchor's right edge when isLeft (arrow pointing left) and at its
                // left edge otherwise. For example, x 40 and width 200 give 240 for left and 40
                // for right.
                anchorX = position[0];
                if (isLeft) {
                    anchorX += anchorViewWidth;
                }
                anchorY = (int)(anchorViewHigh * 0.5f) + position[1];
                arrowDirection = isLeft ? HnBubbleStyle.ArrowDirection.LEFT : HnBubbleStyle.ArrowDirection.RIGHT;
                // Non-null here because mHnBubblePop was just created; the window ignores touches
                // on itself but still closes on outside touch.
                PopupWindow bubbleWindow = getHnBubblePop();
                bubbleWindow.setTouchable(false);
                bubbleWindow.setOutsideTouchable(true);
                if (type == 1) {
                    tipMessage = view.getResources().getString(R.string.step_follow_drop);
                } else if (type == 10) {
                    tipMessage = view.getResources().getString(R.string.custom_image_drag_tip);
                } else if (type == 11) {
                    // For type 11 the text depends on whether the current logic center's business
                    // type is "drag"; with no logic center, the second text is used.
                    if (GuideState.getInstance().getTransGateLogicCenter() != null && "drag".equals(GuideState.getInstance().getTransGateLogicCenter().businessType)) {
                        tipMessage = view.getResources().getString(R.string.custom_image_click_tip);
                    } else {
                        tipMessage = view.getResources().getString(R.string.knuckle_click_wechat_tip);
                    }
                } else {
                    tipMessage = view.getResources().getString(R.string.tip_knuckle_ring_process_bubble);
                }
                break;
            }
            case 3:
                // Type 3 anchors at the view's right edge and places the bubble below it if there
                // is room, else above it.
                anchorX = position[0] + anchorViewWidth;
                Context context = view.getContext();
                int margin = CommonUtils.dp2Px(view.getContext(), 8.0F);
                int navigationBarHeight;
                if (1 == CommonUtils.getDeviceState(context.getResources())) {
                    navigationBarHeight = 0;
                } else {
                    navigationBarHeight = CommonUtils.getNavigationBarHeight(context);
                }
                anchorY = position[1];
                // Checks whether the anchor, the bubble and the navigation bar fit on screen. For
                // example, y 1800, height 100, bubble 200 and nav bar 120 give 2220, which exceeds
                // a display of 2200, so the bubble goes above with a BOTTOM arrow at 1800 −
                // margin.
                if (anchorY + anchorViewHigh + bubbleHeightMax + navigationBarHeight > displayHeight) {
                    anchorY = anchorY - margin;
                    arrowDirection = HnBubbleStyle.ArrowDirection.BOTTOM;
                } else {
                    anchorY = anchorY + anchorViewHigh + margin;
                    arrowDirection = HnBubbleStyle.ArrowDirection.TOP;
                }
                // Keeps the bubble at least the 8dp margin from every screen edge.
                mHnBubblePop.setSafeInsets(new Rect(margin, margin, margin, margin));
                tipMessage = view.getResources().getString(R.string.switch_text_tip);
                break;
            case 4: {
                startAlphaAnimation();
                // Half a view width to the left or right of the anchor's x; the height is a fifth
                // of the screen height taken from mContext.
                anchorX = isLeft ? position[0] - view.getWidth() / 2 : position[0] + view.getWidth() / 2;
                anchorY = CommonUtils.getScreenHeight(mContext) / 5;
                arrowDirection = HnBubbleStyle.ArrowDirection.BOTTOM;
                PopupWindow bubbleWindow = getHnBubblePop();
                bubbleWindow.setTouchable(false);
                bubbleWindow.setOutsideTouchable(true);
                if (GuideState.getInstance().getTransGateLogicCenter() != null && GuideState.getInstance().getTransGateLogicCenter().mIsOnlyLongPressAreaGuide) {
                    tipMessage = view.getResources().getString(R.string.long_press_drop_area_tip);
                } else {
                    tipMessage = view.getResources().getString(R.string.long_press_open_door_process_tip_1);
                }
                break;
            }
            // Types 6, 8, 9 and 12 leave the coordinates at zero because they are anchored to the
            // view after layout instead.
            case 6:
                tipMessage = view.getResources().getString(R.string.long_press_open_door_process_tip_2);
                anchorX = anchorY = 0;
                arrowDirection = HnBubbleStyle.ArrowDirection.AUTO;
                break;
            case 7:
                anchorX = position[0];
                if (isLeft) {
                    anchorX += anchorViewWidth;
                }
                anchorY = (int)(anchorViewHigh * 0.5f) + position[1];
                arrowDirection = isLeft ? HnBubbleStyle.ArrowDirection.LEFT : HnBubbleStyle.ArrowDirection.RIGHT;
                tipMessage = view.getResources().getString(R.string.tip_collect_center_update);
                break;
            case 8:
            case 9: {
                anchorX = anchorY = 0;
                arrowDirection = HnBubbleStyle.ArrowDirection.AUTO;
                // This replaces the bubble built at the top of the method. Anchor view, focus,
                // outside touch, shadow and color set earlier stay on the discarded instance;
                // only settings from here on, including the dismiss listener, apply to the shown
                // bubble.
                mHnBubblePop = new com.hihonor.uikit.phone.hnbubble.widget.HnBubblePop(view.getContext(), 290);
                mHnBubblePop.setOnBubbleDismissListener(listener);
                // Widens the side safe inset for landscape so the bubble stays clear of the dock
                // bar and system areas on that side. For example, dock 100 and status bar 40 at
                // 90° rotation with isLeft give a left inset of 140.
                int dockbarWidth = view.getContext().getResources().getDimensionPixelSize(R.dimen.dockbar_width);
                int rotation = ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                float extralExcludeWidth = CommonUtils.getExtralExcludeWidth(view.getContext());
                int statusBarHeight = CommonUtils.getStatusBarHeight(view.getContext());
                if (rotation == Surface.ROTATION_90) {
                    if (isLeft) {
                        dockbarWidth = dockbarWidth + statusBarHeight;
                    } else {
                        dockbarWidth = (int) (dockbarWidth + extralExcludeWidth);
                    }
                } else if (rotation == Surface.ROTATION_270) {
                    if (!isLeft) {
                        dockbarWidth = (int) (dockbarWidth + extralExcludeWidth);
                    }
                }
                // Caps the bubble at three quarters of the display width; the safe inset is
                // applied on the isLeft side only.
                mHnBubblePop.setMaxWidth((int)(displayWidth * 0.75));
                mHnBubblePop.setSafeInsets(isLeft ? new Rect(dockbarWidth, 0, 0, 0) : new Rect(0, 0, dockbarWidth, 0));
                mHnBubblePop.setBubbleColor(Color.WHITE);
                HwTextView bubbleMessage = mHnBubblePop.findViewById(R.id.hnbubble_message);
                if (bubbleMessage != null) {
                    bubbleMessage.setTextColor(view.getResources().getColor(R.color.magic_gif_tips_text));
                }
                mHnBubblePop.setWindowBlurEnable(true);
                String tryBtnText = view.getResources().getString(R.string.go_to_enable);
                int arrId = type == 8 ? R.string.tip_drag_gif : R.string.tip_drag_live_photo;
                tipMessage = view.getResources().getString(arrId);
                // The button closes the bubble and opens the laboratory settings screen as a new
                // task. If a logic center exists, it also ends the pending drag.
                mHnBubblePop.setFirstButton(tryBtnText, v -> {
                    mHnBubblePop.dismiss();
                    Intent intent = new Intent(v.getContext(), MagicPortalLaboratoryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(intent);
                    if (GuideState.getInstance().getTransGateLogicCenter() != null) {
                        GuideState.getInstance().getTransGateLogicCenter().processDragEndEvent();
                    }
                });
                mHnBubblePop.getFirstButton().setTextColor(view.getContext().getResources().getColor(R.color.magic_gif_tips_bt));
                // Close icon that just dismisses the bubble.
                mHnBubblePop.setCancelButton(v -> mHnBubblePop.dismiss());
                mHnBubblePop.getCancelButtonView().setImageResource(R.drawable.ic_toast_cancel);
                break;
            }
            case 12:
                arrowDirection = HnBubbleStyle.ArrowDirection.AUTO;
                tipMessage = view.getResources().getString(R.string.long_press_open_door_process_tip_image);
                anchorX = anchorY = 0;
                break;
            // Unlisted types end here; the previous bubble has already been dismissed and a fresh
            // one built, but none is shown.
            default:
                return;
        }
        mHnBubblePop.setMessage(tipMessage);

        mHnBubblePop.setArrowDirection(arrowDirection);
        // Explicitly placed types are shown immediately; the rest wait for the anchor view to be
        // laid out.
        if (type != 6 &&
            type != 12 &&
            type != 8 &&
            type != 9) {
            mHnBubblePop.setAnchorLocation(anchorX, anchorY);
            mHnBubblePop.show();
            // Binds the scroll listener only after show() so that dismissal on scroll applies to
            // the visible bubble; unbindScrollListener at the next show or cancel removes it.
            if (type == 10 && recyclerView != null) {
                mBoundRecyclerView = recyclerView;
                mBoundRecyclerView.addOnScrollListener(mScrollListener);
            }
            Log.i(TAG, "showCardGuidanceToast:" + type);
        } else {
            // 等待锚点视图布局完成后再显示气泡
            view.post(() -> {
                // The bubble may have been cancelled or replaced before this posted runnable runs,
                // so the current field is re-read and null is skipped.
                if (mHnBubblePop != null) {
                    mHnBubblePop.setAnchorView(view);
                    mHnBubblePop.show();
                }
            });
        }
    }

    /**
     * Fades the current bubble in from transparent to opaque over 300 ms; it must be called after
     * mHnBubblePop is assigned, as type 4 does.
     */
    public void startAlphaAnimation() {
        // 创建一个 AlphaAnimation 对象，初始透明度为 0，结束透明度为 1
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);

        // 设置动画持续时间，单位为毫秒
        alphaAnimation.setDuration(300); // 持续时间为 300 毫秒
        alphaAnimation.setInterpolator(new FastOutSlowInInterpolator());
        // 启动动画
        mHnBubblePop.startAnimation(alphaAnimation);
    }

    /**
     * getHnBubblePop
     *
     * @return HnBubbleWindow
     */
    public HnBubbleWindow getHnBubblePop() {
        // Gives the underlying popup window so callers can change touch behavior, or null when
        // there is no bubble.
        if (mHnBubblePop != null) {
            return mHnBubblePop.getBubbleWindow();
        }
        return null;
    }

    /**
     * cancelHnBubblePop
     *
     * @return boolean
     */
    public boolean cancelHnBubblePop() {
        // Detaches scrolling and resets the toast type whether or not a bubble is showing.
        unbindScrollListener();
        // A bubble that exists but is hidden is dropped without notifying anyone, and false is
        // returned.
        if (mHnBubblePop == null || !mHnBubblePop.isShowing()) {
            mHnBubblePop = null;
            return false;
        }
        // The caller's listener is told first, then the bubble is dismissed and forgotten; true
        // means a visible bubble was closed.
        if (mDismissListener != null) {
            mDismissListener.onDismissed();
        }
        mHnBubblePop.dismiss();
        mHnBubblePop = null;
        Log.i(TAG, "cancelHnBubblePop");
        return true;
    }

    private void unbindScrollListener() {
        // Removing before nulling keeps the RecyclerView from holding the listener after the
        // bubble is gone.
        if (mBoundRecyclerView != null) {
            mBoundRecyclerView.removeOnScrollListener(mScrollListener);
            mBoundRecyclerView = null;
        }
        // Resetting to -1 makes the shared scroll listener ignore events until another type 10
        // bubble is shown.
        mCurrentToastType = -1;
    }

    /**
     * isShownCollectCenterTips
     *
     * @param context context
     * @param sharedPreferences sharedPreferences
     * @return boolean
     */
    public static boolean isShownCollectCenterTips(Context context, SharedPreferences sharedPreferences) {
        // Missing context or preferences count as already shown (true); otherwise the stored flag
        // is used, and it defaults to false.
        boolean show = true;
        if (context != null && sharedPreferences != null) {
            show = sharedPreferences.getBoolean("collectCenterClickTimes", false);
            Log.i(TAG, "isShownCollectCenterTips: " + show);
        }
        return show;
    }

    private void reportToastStat(Context context, int experience, int page, int isClose) {
        // Report fields in order: experience id, page number (1-based), a constant false, and the
        // close type.
        List<Object> reportDataList = new ArrayList<>();
        reportDataList.add(experience);
        reportDataList.add(page);
        reportDataList.add(false);
        reportDataList.add(isClose);
        HiViewReport.reportData(context, 991330042,
            reportDataList);
    }

    /**
     * whether need toast
     *
     * @param context context
     * @return boolean
     */
    public static boolean isNeedToast(Context context) {
        // A null context means no toast.
        if (context == null) {
            return false;
        }
        // True only when the secure setting equals 1; an absent setting reads as -1 and gives
        // false.
        return Settings.Secure.getInt(context.getContentResolver(),
                "transgate_tips_show_flag", -1) == 1;
    }

    /**
     * 显示引导页
     *
     * @param context 传入上下文信息
     */
    public void showCardGuidanceDialog(Context context) {
        // Stored before the null check so later handlers use this context; a second call closes
        // any open dialog first without the finish-on-back flag.
        mContext = context;
        if (mContext == null) {
            Log.i(TAG, "mContext is null");
            return;
        }
        if (mAlertDialog != null) {
            Log.i(TAG, "dismiss CardGuild Page Dialog");
            dismissCardGuildPageDialog(false);
        }
        Log.i(TAG, "showCardGuidanceDialog");
        // mCardGuildPics aliases the field array, so the assignments below overwrite
        // mTransGateCardGuildPics itself for later calls as well.
        mCardGuildPics = mTransGateCardGuildPics;
        boolean isNightMode = (mContext.getResources().getConfiguration().uiMode
            & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // Chooses animation files per form factor: tablet first, then an unfolded large foldable,
        // then the phone default. Night mode picks the dark first-page file.
        if (UiUtils.isPad()) {
            mCardGuildPics[0] = isNightMode ? "night/guidance_pad_dark.json" : "guidance_pad_light.json";
            mCardGuildPics[1] = "shot_screen_combination_pad.json";
        } else if (CommonUtils.isFoldExpandState() && !CommonUtils.isSmallFoldScreen()) {
            mCardGuildPics[0] = isNightMode ? "night/guidance_fold_dark.json" : "guidance_fold_light.json";
            mCardGuildPics[1] = "shot_screen_combination_fold.json";
        } else {
            mCardGuildPics[0] = isNightMode ? "night/guidance_dark.json" : "guidance_light.json";
            mCardGuildPics[1] = "shot_screen_combination.json";
        }
        // 设置主题
        int themeId = 33947691;
        mContext.setTheme(themeId);
        View guildPageLayout =
            LayoutInflater.from(mContext).inflate(R.layout.card_guidance_toast, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, themeId);
        builder.setView(guildPageLayout);
        // Null listeners only create the buttons; their click handlers are replaced after show(),
        // so a tap does not auto-dismiss the dialog.
        builder.setPositiveButton(R.string.search_guide_next, null);
        builder.setNegativeButton(R.string.search_guide_skip, null);
        builder.setOnCancelListener(null);

        builder.setOnKeyListener(mOnKeyListener);

        // Captured so the dismiss callback reports and finishes the context this dialog was built
        // with, even if mContext changes.
        final Context dialogContext = mContext;
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GuidanceViewPager pager = guildPageLayout.findViewById(R.id.card_Guidance_view_page);
                // Page is reported 1-based; any close that did not set a reason (back key,
                // external dismiss) is recorded as 4.
                int page = pager.getCurrentItem() + 1;
                if (pager != null) {
                    if (mCloseType == 0) {
                        mCloseType = 4;
                    }
                }
                // isReplaced means a newer dialog has taken mAlertDialog. In that case, with the
                // same context, the Activity is left running so the new dialog stays visible;
                // otherwise an Activity context is finished.
                boolean isReplaced = mAlertDialog != null && mAlertDialog != dialog;
                if (dialogContext instanceof Activity && !(isReplaced && dialogContext == mContext)) {
                    ((Activity) dialogContext).finish();
                }
                reportToastStat(dialogContext, TIPS_OPEN_HELP_ID, page, mCloseType);
                // Reset so the next dialog starts with no close reason.
                mCloseType = 0;
            }
        });
        mAlertDialog = builder.create();
        // Outside touches do not close the guide; it can close only through the buttons, the back
        // key or the dismiss methods.
        mAlertDialog.setCanceledOnTouchOutside(false);
        // Overlay window type lets the dialog show above other apps.
        mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        WindowManagerEx.LayoutParamsEx layoutParams = new WindowManagerEx
                .LayoutParamsEx(mAlertDialog.getWindow().getAttributes());
        // The flag is set or cleared to follow the top Activity's notch adaptation.
        if (CommonUtils.isTopActivityAdaptNotch()) {
            layoutParams.addHwFlags(65536);
        } else {
            layoutParams.clearHwFlags(65536);
        }
        CommonUtils.setFlagForOverlayWindow(mAlertDialog.getWindow());
        CommonUtils.addWindowFlag(layoutParams, "FLAG_ALWAYS_ALLOW_SHOW_DOCK_WINDOWS");
        // The buttons exist only after show(), so setGuildPageListener must run after this line.
        mAlertDialog.show();

        mGuidanceViewPager = guildPageLayout.findViewById(R.id.card_Guidance_view_page);

        // Installs the adapter, button handlers and page listener; the indicator is bound after
        // it.
        setGuildPageListener(mContext);
        mCardGuildIndicator = guildPageLayout.findViewById(R.id.card_Guidance_indicator);
        mCardGuildIndicator.setViewPager(mGuidanceViewPager);
    }

    /**
     * Wires the pager to its adapter and replaces both dialog button handlers. Off the last page
     * the buttons mean skip and next; on the last page they mean try now and got it. Button text
     * and animation follow each page change.
     */
    private void setGuildPageListener(Context context) {
        SwipeCardViewPagerAdapter swipeCardViewPagerAdapter =
            new SwipeCardViewPagerAdapter(
                context, mCardTitle, mCardMessage, mCardGuildPics);
        mGuidanceViewPager.setAdapter(swipeCardViewPagerAdapter);
        // Keeps every page alive; with two pictures both pages stay loaded.
        mGuidanceViewPager.setOffscreenPageLimit(mCardGuildPics.length);
        if (getNegativeButton() != null) {
            getNegativeButton().setOnClickListener(
                (v) -> {
                    // Negative button: off the last page it skips (close type 1). On the last page
                    // it starts the guide activity (type 3). The type is set after dismiss()
                    // because Dialog delivers the dismiss callback through a posted message, which
                    // runs after this handler returns.
                    int currentItemIndex = mGuidanceViewPager.getCurrentItem();
                    int pageCount = mGuidanceViewPager.getAdapter().getCount();
                    boolean isLastPage = isLastPage(currentItemIndex);
                    dismissCardGuildPageDialog(true);
                    if (isLastPage) {
                        experienceNow(context);
                        mCloseType = BTN_ID_TRY;
                    } else {
                        mCloseType = 1;
                    }
                });
        }
        if (getPositiveButton() != null) {
            getPositiveButton().setOnClickListener(
                (v) -> {
                    // Positive button: on the last page it closes with type 2; otherwise it
                    // advances one page and starts that page's animation.
                    int currentItemIndex = mGuidanceViewPager.getCurrentItem();
                    boolean isLastPage = isLastPage(currentItemIndex);
                    if (isLastPage) {
                        dismissCardGuildPageDialog(true);
                        mCloseType = 2;
                    } else {
                        mGuidanceViewPager.setCurrentItem(currentItemIndex + 1);
                        swipeCardViewPagerAdapter.playAnimation(currentItemIndex + 1);
                    }
                });
        }
        mGuidanceViewPager.addOnPageChangeListener(
            new HwViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int currentPage) {
                    // Keeps the button labels in step with the page, whether the user swiped or
                    // tapped next, then updates the indicator dot and animation.
                    boolean isLastPage = isLastPage(currentPage);
                    if (isLastPage) {
                        if (getNegativeButton() != null) {
                            getNegativeButton().setText(R.string.guide_try_now);
                        }
                        setPositiveButtonText(R.string.guide_get_it);
                    } else {
                        setPositiveButtonText(R.string.search_guide_next);
                        setNegativeButtonText(R.string.search_guide_skip);
                    }
                    mCardGuildIndicator.setSelectedPage(currentPage);
                    swipeCardViewPagerAdapter.playAnimation(currentPage);
                }

                @Override
                public void onPageScrolled(int position,
                    float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageScrollStateChanged(int state) {}
            });
    }

    /**
     * With no pager, no page counts as last.
     */
    private boolean isLastPage(int currentPage) {
        if (mGuidanceViewPager == null) {
            return false;
        }
        // Zero-based: with 2 pages, index 1 is the last one.
        int pageCount = mGuidanceViewPager.getAdapter().getCount();
        return currentPage == (pageCount - 1);
    }

    private void setNegativeButtonText(int id) {
        if (getNegativeButton() != null) {
            getNegativeButton().setText(id);
        }
    }

    /**
     * Null before a dialog exists or after it is dismissed, so callers check before use.
     */
    private Button getNegativeButton() {
        if (mAlertDialog == null) {
            return null;
        } else {
            return mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        }
    }

    private void setPositiveButtonText(int id) {
        if (getPositiveButton() != null) {
            getPositiveButton().setText(id);
        }
    }

    private Button getPositiveButton() {
        if (mAlertDialog == null) {
            return null;
        } else {
            return mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        }
    }

    /**
     * 体验一下
     *
     * @param context 传入上下文信息
     */
    private void experienceNow(Context context) {
        // Opens the guide activity as a new task; the start goes through mContext.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AnyDoorGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Launch failures are only logged so that closing the dialog still completes.
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException exception) {
            Log.e(TAG, "Start Guide activity failed.");
        }
    }

    /**
     * 退出引导页
     */
    public void dismissCardGuildPageDialog() {
        // Closes the dialog without touching mIsFinishActivity.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * 退出引导页
     *
     * @param isFinishActivity 按返回键时是否结束Activity
     */
    public void dismissCardGuildPageDialog(boolean isFinishActivity) {
        if (mAlertDialog != null) {
            // The flag is kept only when there is a dialog to close, and the back-key handler
            // reads it later.
            mIsFinishActivity = isFinishActivity;
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    private DialogInterface.OnKeyListener mOnKeyListener =
        new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                KeyEvent event) {
                // Only the key-down of Back is handled; every other key goes to the default
                // handling.
                if (dialog == null || event == null) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    // cancel() also dismisses, so the dismiss listener runs and records close type
                    // 4.
                    dialog.cancel();
                    // Finishes the Activity here only when the last
                    // dismissCardGuildPageDialog(boolean) call asked for it; returning true
                    // consumes the key.
                    if (mContext instanceof Activity && mIsFinishActivity) {
                        ((Activity) mContext).finish();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        };
}
