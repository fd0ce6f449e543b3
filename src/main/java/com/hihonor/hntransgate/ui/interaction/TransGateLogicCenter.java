/*
 * Runs one drag session as a set of overlay windows: a base hot-area window with the side trigger
 * areas and a hidden door, a main window with the close areas, long press layout and dock list
 * that is added when the door opens, and an optional ring-animation window for long press opening.
 * The constructor parses the clip data, inflates the layouts and adds the first windows. Drag
 * listeners, dock callbacks and the long press animator then post messages to UiHandler, which
 * opens the door, refreshes the dock and starts guidance toasts on the main thread. Ending a drag
 * goes through processDragEndEvent, which closes the door once; the close animation posts
 * UI_MSG_DOOR_CLOSED, and that message removes every window and recycles resources when
 * mIsClearTransGate is set. The class shares door flags with the singleton TransGateStateManager,
 * keeps timestamps for the HiView and HOS reports, and follows a separate half-window path for
 * guide sessions (mIsCreateByInstruction).
 */
package com.hihonor.hntransgate.ui.interaction;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.IDragElemPopCallback;
import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.instruction.GuideCircleButtonsView;
import com.hihonor.hntransgate.instruction.GuideCircleShadowView;
import com.hihonor.hntransgate.instruction.GuideDockItem;
import com.hihonor.hntransgate.instruction.GuideState;
import com.hihonor.hntransgate.instruction.TextSwitchBanner;
import com.hihonor.hntransgate.instruction.TransGateGuideListener;
import com.hihonor.hntransgate.serviceload.CVConnectionUtil;
import com.hihonor.hntransgate.ui.settings.ui.DialogActivity;
import com.hihonor.hntransgate.ui.settings.ui.MagicPortalLaboratoryActivity;
import com.hihonor.hntransgate.ui.settings.ui.SmartAbilitySwitchUtil;
import com.hihonor.hntransgate.ui.settings.utils.DateUtils;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.ui.view.activearea.BaseActiveAreaView;
import com.hihonor.hntransgate.ui.view.activearea.CloseDoorAreaView;
import com.hihonor.hntransgate.ui.view.activearea.GuideAreaView;
import com.hihonor.hntransgate.ui.view.activearea.TriggerDoorAreaView;
import com.hihonor.hntransgate.ui.view.director.CardGuidanceManager;
import com.hihonor.hntransgate.ui.view.dock.DockItemAdapter;
import com.hihonor.hntransgate.ui.view.dock.DockItemInfo;
import com.hihonor.hntransgate.ui.view.dock.DockItemSingleOperator;
import com.hihonor.hntransgate.ui.view.dock.DockViewOperator;
import com.hihonor.hntransgate.ui.view.door.DreamyRingView;
import com.hihonor.hntransgate.ui.view.door.DreamyRippleView;
import com.hihonor.hntransgate.ui.view.door.LongPressAnimator;
import com.hihonor.hntransgate.ui.view.door.LongPressLayout;
import com.hihonor.hntransgate.ui.view.door.OpenAndShutView;
import com.hihonor.hntransgate.update.MarketUpdate;
import com.hihonor.hntransgate.utils.AccessibilityUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.DragAndKnuckleNewGuideManager;
import com.hihonor.hntransgate.utils.HiViewReport;
import com.hihonor.hntransgate.utils.HosReport;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.MultiTaskUtils;
import com.hihonor.hntransgate.utils.Statistics;
import com.hihonor.hntransgate.utils.TransGateConstants;
import com.hihonor.hntransgate.utils.TransGateStateManager;
import com.hihonor.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Drives the trans gate windows, the door animations and the reports of one drag session.
 */
public class TransGateLogicCenter extends AbstractLogicCenter {
    private static final String TAG = "TransGateLogicCenter";

    /**
     * Message codes handled by UiHandler.handleMessage; for open and guide messages, arg1 holds
     * the side, where 1 means left and any other value means right.
     */
    private static final int UI_MSG_OPEN_DOOR = 1;

    private static final int UI_MSG_CLOSE_DOOR = 2;

    private static final int UI_MSG_START_GUIDE = 3;

    private static final int UI_MSG_DOOR_CLOSED = 4;

    private static final int UI_MSG_STOP_SCROLL = 8;

    private static final int UI_MSG_BITMAP_READY = 9;

    private static final int UI_MSG_PREPARE_BACKGROUND = 10;

    private static final int UI_MSG_QUERY_SERVICE_INFO = 11;

    /**
     * Reruns processDragEndEvent: it is posted one second later while a drop on a service is still
     * flagged, and posted again at once when the adapter's drop animation ends.
     */
    private static final int UI_NSG_PROCESS_DRAG_EVENT = 12;

    /**
     * Makes the door layout visible before the door opens so it is drawn once, then re-posts
     * itself to mark the pre-draw ready.
     */
    private static final int UI_MSG_PREDRAW = 13;

    private static final int UI_MSG_OPEN_GUIDE = 17;

    private static final int UI_MSG_NOT_OPEN_DOOR = 19;

    private static final int UI_MSG_DRAG_FINISH = 22;

    /**
     * Number of dock rows to pre-inflate when the smallest dock item height comes back as 0, which
     * would otherwise divide by zero.
     */
    private static final int DEFAULT_DOCK_ITEM_COUNT = 35;

    /**
     * Values for mPerformanceType, which reportOpenDoorInfo sends: 0 when the dock already had
     * items, 1 when remote default items filled an empty dock, 2 when only the local collect
     * center item did, 3 when no service was available and the door stayed shut.
     */
    private static final int DEFAULT_PERFORMANCE_TYPE = 0;

    private static final int REMOTE_PERFORMANCE_TYPE = 1;

    private static final int DEFAULT_PERFORMANCE_SERVICE = 2;

    private static final int DEFAULT_PERFORMANCE_SERVICE_NULL = 3;

    /**
     * Static and shared by every instance; the long press listener subtracts it from the current
     * time to get the delay sent by reportStartLongPress.
     */
    public static long mDoorStartTime;

    /**
     * Set from the source package by parseIntentDragData and sent in the clip data, hot zone and
     * open door reports.
     */
    public static int mDragType;

    /**
     * Sent unchanged as a field of reportOpenDoorInfo.
     */
    public static long mStartToOpenPeriod;

    /**
     * Base window view, added when the session is built; holds the trigger areas, guide area,
     * ripple and door layout, and stays until removeTransGateWindow or recycleObjectForGuide.
     */
    private View mBaseLayoutView;

    /**
     * Main window view, added only when the door opens; holds the close areas, the long press
     * layout and, while open, the dock list.
     */
    private View mMainLayoutView;

    /**
     * Becomes true when the open animation starts; it then blocks the first start-guide toast and,
     * with the other conditions in notifyOnDragEnd, keeps the door up after a drag end.
     */
    public boolean mStartAniFlag = false;

    private View mLongPressCanMoveArea;

    /**
     * System UI visibility of the main view before the fullscreen flags are added;
     * handleCloseDoorEvent writes it back.
     */
    private int mMainLayoutViewOption;

    /**
     * Set by the base window on ACTION_DRAG_STARTED; showLongPressImageToast shows nothing before
     * it.
     */
    private boolean mDragActionIsStarted;

    private GuideAreaView mGuideAreaView;

    private CloseDoorAreaView mLeftCloseDoorAreaView;

    private CloseDoorAreaView mRightCloseDoorAreaView;

    /**
     * Left and right hot zones of the base window; each knows the other, and the side that opened
     * supplies the enter time used by reportOpenDoorInfo.
     */
    private TriggerDoorAreaView mLeftTriggerDoorAreaView;

    private TriggerDoorAreaView mRightTriggerDoorAreaView;

    private View mAnimationLeftView;

    private View mAnimationRightView;

    /**
     * Fade-outs made by fadeOutView; while either runs, drag location events stop setting that
     * side's alpha, and cancelFadeOutView replaces them with a short reverse fade.
     */
    private ObjectAnimator mLeftFadeOut;

    private ObjectAnimator mRightFadeOut;

    public boolean mIsCircleInPage = false;

    /**
     * Copied from mIsCircleInPage when the open animation starts.
     */
    public boolean mCircleTriggerMagicGate = false;
    /**
     * One params object serves both the base and the main window; its title, alpha, height and
     * private flags are rewritten before each add or update, so a change made for one window is
     * carried into the next update of the other.
     */
    private WindowManager.LayoutParams mLayoutParams;

    /**
     * Door view; supplies the open and shut animators and holds the screenshot bitmap set by
     * UI_MSG_BITMAP_READY.
     */
    private OpenAndShutView mOpenAndShutView;

    private View mDoorShadowBg;

    private View mBlurredBackgroundView;

    private HwImageView mBackgroundFireworks;

    private HwImageView hoverAreaImageView;

    /**
     * Decoded on a background task from the first clip item when the drag is a lens cutout with
     * long press support; read through getCutoutBitmap.
     */
    private Bitmap mCutoutBitmap;

    private TextSwitchBanner mTextSwitchBanner;

    private ImageView mTipsCloseButton;

    private HwColumnLinearLayout mGuideTipsLayout;

    private FrameLayout mFrameLayout;

    /**
     * The long press layout's own guidance manager, or the CardGuidanceManager singleton when that
     * layout is missing.
     */
    private CardGuidanceManager mGuideGuidanceManger;

    private LongPressLayout mLongPressLayout;

    private HwImageView mPositionImageView;

    /**
     * Guide-mode swipe hint; added to the base layout only for fragment guide type 1 and removed
     * when the door opens or the guide window is removed.
     */
    private LottieAnimationView mSwipeRightAnimation;

    private HwImageView mLongPressGuideImageview;

    /**
     * Invisible anchor view for the long press guidance toast, added to the base layout.
     */
    private View toastView;

    /**
     * Time the open animation started; 0 means no opening happened, and then reportOpenDoorInfo
     * sends nothing.
     */
    private long mStartOpenGate = 0L;

    private boolean mStartOpenGateEvent = false;

    /**
     * True once the open animation ended; reportOpenDoorInfo clears it when the drag was abandoned
     * during the opening.
     */
    private boolean mFinishAniFlag = false;

    /**
     * Time the open animation ended; reportStartDoorAbandon and the abandon window in
     * reportOpenDoorInfo compare against it.
     */
    private long mOpenGateFinish = 0L;

    private boolean mAbandonFlag = false;

    /**
     * Time doFinish ran; reportOpenDoorInfo checks whether it falls between mStartOpenGate and
     * mOpenGateFinish.
     */
    private long mAbandonDragWhileEnter = 0L;

    /**
     * Area views in this order: guide, left trigger, right trigger, left close, right close; every
     * loop over it casts each entry to BaseActiveAreaView.
     */
    private List mActiveAreaViews = new ArrayList();

    /**
     * Set when content is dropped on a dock item; the base window then ignores the drag end and
     * reportStartDoorAbandon stays silent.
     */
    private boolean mIsTriggers;

    /**
     * Set by reportDragOnService so reportStartDoorAbandon does not also report an abandon for the
     * same session.
     */
    public boolean mIsReportDragOnService = false;

    private ConstraintLayout mBaseConstraintLayout;

    private ConstraintLayout mMainConstraintLayout;

    /**
     * Created on the first global layout of the base layout, so it is null until then; every path
     * that uses it before that point checks for null.
     */
    private DockViewOperator mDockViewOperator;

    /**
     * Single-item dock used instead of the list for fragment guide types 2 and 3; its animators
     * join the open and close sets.
     */
    private DockItemSingleOperator dockItemSingleOperator;

    /**
     * Makes the long press path send UI_MSG_OPEN_DOOR only once per drag; resetState clears it.
     */
    private boolean mOpenDoorMsgHasCalled;

    private GuideCircleButtonsView mGuideCircleIconsView;

    private GuideCircleShadowView mGuideCircleShadowView;

    private TransGateGuideListener mTransGateGuideListener;

    private View mDoorLayoutView;

    private ClipData mCurrentClipData;

    private String mDragFromPackageName;

    /**
     * The open and close sets cancel each other: each new set cancels the running one and hands
     * its progress to the dock through mAnimatedFraction.
     */
    private AnimatorSet mOpenDoorAnimator;

    /**
     * Serializes processDragEndEvent so the check and the setting of mIsClearTransGate happen as
     * one step.
     */
    private Object mCloseDoorLock = new Object();

    /**
     * Volatile so a callback set by setDragElemPopCallback on another thread is seen by the UI
     * thread without further locking.
     */
    private volatile IDragElemPopCallback mDragElemPopCallback;

    /**
     * True from opening until a close adds the dock move-out animators, so the dock is animated
     * out only once.
     */
    private boolean mIsDockViewIn = false;

    /**
     * Marks the session as ending; once set, later processDragEndEvent calls and dock taps are
     * ignored, and UI_MSG_DOOR_CLOSED removes the windows. resetStateInGuideActivity clears it.
     */
    public volatile boolean mIsClearTransGate = false;

    /**
     * Starts true, becomes false when handleOpenDoorEvent runs and true again on
     * UI_MSG_DOOR_CLOSED.
     */
    private boolean mIsDoorClosed = true;

    /**
     * Set when the close animation ends and reset to 0 when an open animation starts;
     * reportCloseDoorAbandon needs it above 0.
     */
    private long mDoorClosedTime = 0L;

    private boolean mIsLeft = false;

    /**
     * Set when the long press flow starts; prepareSendOpenDoorMsg sends nothing without it.
     */
    private boolean mLongPressAnimFlag;

    private boolean mIsLongPressAnimInterrupt = false;

    private long mLongPressDiffTime = 0L;

    private float mSecondDragScale = 1f;

    /**
     * Guide fragment type: 1 adds the swipe hint, 2 and 3 put a single dock item in the base
     * window instead of the list in the main window, and 3 also shows the long press guide frame
     * and hides the single item's animation.
     */
    private int mFragmentGuideType;

    private DreamyRippleView mDreamyRipple;

    private LongPressAnimator longPressAnimator;

    /**
     * Drag shadow size scaled by dragRatio in setDragBuilderBitmap.
     */
    private int mOriViewW;

    private int mOriViewH;

    /**
     * Becomes true once setDragBuilderBitmap runs; notifyOnDragEnd needs it to keep the door up
     * after a drag end.
     */
    private boolean shotReady = false;

    /**
     * True only for drags from the photos or lens package whose first clip item has no URI.
     */
    private boolean isMagicText;

    private View mAnimationLayoutView;

    /**
     * Last drag position in the ring window; cancelFadeOutView uses the x value to compute the
     * alpha to return to.
     */
    private float mAnimWindowPosLocX = 0;

    private float mAnimWindowPosLocY = 0;

    private int mPerformanceType = DEFAULT_PERFORMANCE_TYPE;

    /**
     * Starts as device support plus the system switch, and is narrowed for the rest of the session
     * by where the drag starts in the ring window.
     */
    private boolean isLongPress;

    private AnimatorSet mCloseDoorAnimator;

    public boolean mIsOnlyLongPressAreaGuide = false;

    /**
     * Set by the market update listener; while true UI_MSG_OPEN_DOOR is ignored.
     */
    private boolean mIsUpdateDialogShow = false;

    private CVConnectionUtil mCVConnectUtil;

    private final boolean supportLongPressOpenDoor;

    /**
     * Builds one session. The handler must exist before initTransGateLayout hands it to the area
     * views, and parseIntentDragData must run before the layout is built because the layout reads
     * mCurrentClipData and mDragFromPackageName, for example in isSpecialScene and
     * isAbleToStartLongPressAnimation.
     */
    public TransGateLogicCenter(Context mainServiceContext, ClipData data, String callingPkg,
            boolean isCreateByInstruction) {
        super(mainServiceContext, callingPkg, isCreateByInstruction);
        businessType = "drag";
        mUiHandler = new UiHandler(mainServiceContext.getMainLooper());
        mCVConnectUtil = new CVConnectionUtil();
        mCVConnectUtil.linkCVClient((mainServiceContext));
        supportLongPressOpenDoor = CommonUtils.getSupportLongPressOpenDoor();
        // Long press opening needs device support and the system switch; a missing switch reads as
        // 1, so it counts as on.
        isLongPress = supportLongPressOpenDoor && Settings.System.getInt(
            mainServiceContext.getContentResolver(), "transgate_long_press_switch", 1) == 1;
        // Null clip data leaves isMagicText false; otherwise only the first item's URI is checked.
        isMagicText = ("com.hihonor.photos".equals(callingPkg) || "com.hihonor.lens".equals(callingPkg))
                && data != null && data.getItemAt(0).getUri() == null;
        parseIntentDragData(data, callingPkg);
        initTransGateLayout();
        checkAppUpdate(mainServiceContext, isCreateByInstruction);
    }

    /**
     * Only real drags check the market; once the listener fires, mIsUpdateDialogShow makes
     * UiHandler ignore every later open door message of this session.
     */
    private void checkAppUpdate(Context mainServiceContext, boolean isCreateByInstruction) {
        if (!isCreateByInstruction) {
            MarketUpdate update = new MarketUpdate(mainServiceContext);
            update.checkUpdateFromAppMarket();
            update.setCheckUpdateListener(() -> mIsUpdateDialogShow = true);
        }
    }

    /**
     * Ends the drag. The abandon time is stored before closing because reportOpenDoorInfo, which
     * runs when the close animation ends, compares it with the opening times; the three abandon
     * reports then go out and every area view stops reacting to drag events.
     */
    private void doFinish() {
        Log.i(TAG, "doFinish");
        mAbandonDragWhileEnter = System.currentTimeMillis();
        processDragEndEvent();
        reportEnterHotZoneBefore();
        reportStartDoorAbandon();
        reportCloseDoorAbandon();
        setIsResponseToDragEvent(false);
    }

    /**
     * Fades both side guide animations from their current alpha to 0 over 500 ms when the long
     * press flow starts; does nothing until both trigger areas and their animation views exist.
     */
    private void fadeOutView() {
        if (mRightTriggerDoorAreaView == null || mLeftTriggerDoorAreaView == null) {
            return;
        }
        mAnimationRightView = mRightTriggerDoorAreaView.getmAnimationView();
        mAnimationLeftView = mLeftTriggerDoorAreaView.getmAnimationView();
        if (mAnimationRightView == null || mAnimationLeftView == null) {
            return;
        }
        mRightFadeOut = ObjectAnimator.ofFloat(mAnimationRightView, "alpha", mAnimationRightView.getAlpha(), 0);
        mLeftFadeOut = ObjectAnimator.ofFloat(mAnimationLeftView, "alpha", mAnimationLeftView.getAlpha(), 0);
        mRightFadeOut.setDuration(500);
        mLeftFadeOut.setDuration(500);
        mRightFadeOut.start();
        mLeftFadeOut.start();
    }

    /**
     * Reverses fadeOutView after the long press flow is interrupted: both fades are cancelled and
     * each view animates over 50 ms to the alpha its trigger area computes for the last x,
     * mAnimWindowPosLocX. Nothing happens if fadeOutView never created the animators.
     */
    private void cancelFadeOutView() {
        if (mRightFadeOut == null || mLeftFadeOut == null
                || mAnimationRightView == null || mAnimationLeftView == null
                || mRightTriggerDoorAreaView == null || mLeftTriggerDoorAreaView == null) {
            return;
        }
        mRightFadeOut.cancel();
        mLeftFadeOut.cancel();
        mRightFadeOut = ObjectAnimator.ofFloat(mAnimationRightView, "alpha",
            mAnimationRightView.getAlpha(),
            mRightTriggerDoorAreaView.getCurrentAnimValue(mAnimWindowPosLocX));
        mLeftFadeOut = ObjectAnimator.ofFloat(mAnimationLeftView, "alpha",
            mAnimationLeftView.getAlpha(),
            mLeftTriggerDoorAreaView.getCurrentAnimValue(mAnimWindowPosLocX));
        mRightFadeOut.setDuration(50);
        mLeftFadeOut.setDuration(50);
        mRightFadeOut.start();
        mLeftFadeOut.start();
    }

    /**
     * Chooses the toast type for showLongPressImageToast, where -1 means no toast: 12 while the
     * special new guide is active; -1 with mIsOnlyLongPressAreaGuide set when the drop guide is
     * still due; otherwise 6 when CommonUtils.isDropCountGreaterLess holds and -1 when it does
     * not.
     */
    private int getLongPressToastType() {
        int guideType = -1;
        if (mIsShowNewGuide) {
            guideType = 12;
            Log.i(TAG, "getLongPressToastType: show special image save guide");
        } else {
            if (DragAndKnuckleNewGuideManager.getInstance().isNeedShowDropGuide(mMainServiceContext)) {
                mIsOnlyLongPressAreaGuide = true;
                return guideType;
            }
            if (CommonUtils.isDropCountGreaterLess(mMainServiceContext)) {
                guideType = 6;
            } else {
                mIsShowNewGuide = false;
            }
        }
        return guideType;
    }

    /**
     * The live photo type wins even when it is not the first MIME type; otherwise the first type
     * is used, and an empty string means no clip data, no description or no types.
     */
    private String getReportMimeType() {
        if (mCurrentClipData != null && mCurrentClipData.getDescription() != null) {
            ClipDescription description = mCurrentClipData.getDescription();
            if (description.hasMimeType(CommonUtils.MotionType.LIVE_PHOTO.mimeType)) {
                return CommonUtils.MotionType.LIVE_PHOTO.mimeType;
            }

            if (description.getMimeTypeCount() > 0) {
                return description.getMimeType(0);
            }
        }

        return "";
    }

    /**
     * Closes the door. It clears a private window flag on the shared params and pushes them to
     * both windows on unfolded or pad devices, starts the trigger areas' dismiss animations, and,
     * if the door is open, plays the close set whose end posts UI_MSG_DOOR_CLOSED. If the door is
     * not open, UI_MSG_DOOR_CLOSED is posted after the longer dismiss duration instead.
     */
    private void handleCloseDoorEvent() {
        long maxTime = 0L;
        Log.i(TAG, "handle close door event");
        // Undoes the private flag that UI_MSG_BITMAP_READY adds on the same kinds of device.
        new WindowManagerEx.LayoutParamsEx(mLayoutParams).clearHnPrivateFlags(536870912);
        if (mBaseLayoutView != null && mBaseLayoutView.isAttachedToWindow()
            && (CommonUtils.isFoldExpandState() || UiUtils.isPad())) {
            mWindowManager.updateViewLayout(mBaseLayoutView, mLayoutParams);
        }
        if (mMainLayoutView != null && mMainLayoutView.isAttachedToWindow()
            && (CommonUtils.isFoldExpandState() || UiUtils.isPad())) {
            mWindowManager.updateViewLayout(mMainLayoutView, mLayoutParams);
        }

        if (TransGateStateManager.getInstance().getTransGateState() != null) {
            TransGateStateManager.getInstance().getTransGateState().clearOpenDoorState();
        }

        //maxTime are used to determine the duration of the animation
        if (mLeftTriggerDoorAreaView != null) {
            maxTime = mLeftTriggerDoorAreaView.getDismissAnimatorDuration();
            mLeftTriggerDoorAreaView.startDismissAnimator();
        }
        if (mRightTriggerDoorAreaView != null) {
            // maxTime ends as the longer of the two dismiss durations; with 300 and 450 ms it is
            // 450, the delay for UI_MSG_DOOR_CLOSED when the door is not open.
            maxTime = Math.max(maxTime, mRightTriggerDoorAreaView.getDismissAnimatorDuration());
            mRightTriggerDoorAreaView.startDismissAnimator();
        }
        // Only an open door gets the close animation; the else branch just marks it closed and
        // waits for the dismiss animations.
        if (TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsDoorOpened) {
            AccessibilityUtils.announceForCloseDoor();
            // Null entries are skipped because the area views were added to the list from
            // findViewById without checks.
            for (BaseActiveAreaView view : (List<BaseActiveAreaView>) mActiveAreaViews) {
                if (view == null) {
                    continue;
                }

                view.setIsDoorOpened(false);
            }

            // Cleared as soon as closing starts; onAnimationCancel sets it back to true if an
            // opening cuts the close short.
            TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsDoorOpened = false;

            if (!supportLongPressOpenDoor) {
                CommonUtils.setViewScaleEnable(mLongPressLayout, false);
            }
            // Reset the clickable area
            if (!mIsCreateByInstruction && mLongPressLayout != null) {
                mLongPressLayout.setClickableRect(null);
            }

            // All animators gathered here play together; the dock move-out joins only if the dock
            // was moved in, and mIsDockViewIn is cleared so it is not animated out twice.
            List list = new ArrayList();
            if (mDockViewOperator != null && mIsDockViewIn) {
                list = mDockViewOperator.prepareDockMoveOutAnimator();
                mIsDockViewIn = false;
            }

            if (mOpenAndShutView != null) {
                ValueAnimator closeDoorAnimator = mOpenAndShutView.prepareShutDoorAnimator();
                if (dockItemSingleOperator != null) {
                    list.addAll(dockItemSingleOperator.prepareDockMoveOutAnimator());
                }
                if (mGuideCircleShadowView != null) {
                    list.add(mGuideCircleShadowView.prepareShutDoorAnimator());
                }
                if (mDoorShadowBg != null) {
                    list.add(ObjectAnimator.ofFloat(mDoorShadowBg, "alpha", 1f, 0f));
                }

                // The set takes the door animator's duration and interpolator so every part moves
                // in step with the door.
                list.add(closeDoorAnimator);
                mCloseDoorAnimator = new AnimatorSet();
                mCloseDoorAnimator.setDuration(closeDoorAnimator.getDuration());
                mCloseDoorAnimator.setInterpolator(closeDoorAnimator.getInterpolator());
                mCloseDoorAnimator.playTogether((Animator[]) list.toArray(new ValueAnimator[0]));
                mCloseDoorAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Reports the visible dock services as closing begins, while the list is
                        // still on screen.
                        hosReportShowServiceList();
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mOpenAndShutView.setOpenDoor(false);
                        // If the drop area guide is still due in a real drag, the long press
                        // layout's drag and pop window are cancelled once the door is shut.
                        if (DragAndKnuckleNewGuideManager.getInstance()
                                .isNeedShowDropAreaGuide(mMainServiceContext) && !mIsCreateByInstruction
                                && mLongPressLayout != null) {
                            mLongPressLayout.onDragCancel();
                            mLongPressLayout.cancelPopWindow();
                        }
                        // Records an opening without a long press drop, or clears that record
                        // after a successful drop, for the new-guide logic.
                        if (mLongPressLayout != null && !mLongPressLayout.mIsLongPressDropSuccess) {
                            DragAndKnuckleNewGuideManager.getInstance()
                                    .recordOpenTriggeredWithoutDrop(mMainServiceContext);
                        } else if (mLongPressLayout != null && mLongPressLayout.mIsLongPressDropSuccess) {
                            DragAndKnuckleNewGuideManager.getInstance()
                                    .clearOpenTriggeredWithoutDrop(mMainServiceContext);
                        }
                        if (mUiHandler != null) {
                            // A message with what 0 goes to the collect center on close;
                            // UI_MSG_OPEN_DOOR sends 1 and UI_MSG_NOT_OPEN_DOOR sends -1.
                            Message msg = Message.obtain(null, 0, 0, 0);
                            if (mBinderServiceUtil.getCollectCenterService() != null) {
                                try {
                                    Log.i(TAG, "send collect appear info");
                                    mBinderServiceUtil.getCollectCenterService().send(msg);
                                } catch (RemoteException ex) {
                                    Log.e(TAG, "send collect appear info error");
                                }
                            }
                            // UI_MSG_DOOR_CLOSED detaches the dock and hides the main window, and
                            // removes all windows only if mIsClearTransGate is set.
                            mUiHandler.sendEmptyMessage(UI_MSG_DOOR_CLOSED);
                        }
                        // Undoes the setAGPFrameRate(1) made when the door opened.
                        CommonUtils.setAGPFrameRate(0);

                        // Read by reportCloseDoorAbandon and, for real drags, saved to
                        // Settings.Secure below.
                        mDoorClosedTime = System.currentTimeMillis();
                        // Runs after the close so the open report can include the abandon time
                        // recorded by doFinish.
                        reportOpenDoorInfo();

                        if (!mIsCreateByInstruction) {
                            TransGateStateManager.setStepByStepFlag(mMainServiceContext, 0);
                            Settings.Secure.putLong(mMainServiceContext.getContentResolver(),
                                    "transgate_close_door_timestamp", mDoorClosedTime);
                        }

                        SmartAbilitySwitchUtil.showAbilityDialogProcess(mMainServiceContext, false);
                        // The door layout is hidden rather than removed so a later opening only
                        // has to make it visible again.
                        if (mDoorLayoutView.getVisibility() == View.VISIBLE) {
                            mDoorLayoutView.setVisibility(View.INVISIBLE);
                        }

                        TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsDoorOpened = false;

                        // Tells the remote side the door is closed and turns view scaling off
                        // again when the drop view needs it.
                        if (mDragElemPopCallback != null) {
                            try {
                                mDragElemPopCallback.notifyOpenDoorState(false);
                                if (mLongPressLayout != null && mLongPressLayout.getCustomView().openDoorIsNeedScale()) {
                                    CommonUtils.setViewScaleEnable(mDockViewOperator.getDockRecyclerView(), false);
                                    CommonUtils.setViewScaleEnable(mLongPressLayout, false);
                                }
                            } catch (RemoteException e) {
                                Log.i(TAG, "notifyOpenDoorState RemoteException");
                            }
                        }

                        Log.i(TAG, "mCloseDoorAnimator onAnimationEnd");
                    }

                    // Reached when setOpenDoorAnimator cancels this set to reopen: the door counts
                    // as open again and the remote side is told so.
                    @Override
                    public void onAnimationCancel(Animator animator) {
                        mOpenAndShutView.setOpenDoor(false);
                        TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsDoorOpened = true;
                        if (mDragElemPopCallback != null) {
                            try {
                                mDragElemPopCallback.notifyOpenDoorState(true);
                                if (mLongPressLayout != null && mLongPressLayout.getCustomView().openDoorIsNeedScale()) {
                                    CommonUtils.setViewScaleEnable(mLongPressLayout, true);
                                }
                            } catch (RemoteException e) {
                                Log.i(TAG, "notifyOpenDoorState RemoteException");
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                // mAnimatedFraction is reset to -1 and then, if an open set exists, set from its
                // first child's progress before that set is cancelled, so the dock operator can
                // start its move-out from there.
                if (mDockViewOperator != null) {
                    mDockViewOperator.mAnimatedFraction = -1f;
                }
                if (mOpenDoorAnimator != null) {
                    Animator openDoorAnimator = (Animator) mOpenDoorAnimator.getChildAnimations().get(0);
                    if (openDoorAnimator != null && mDockViewOperator != null) {
                        mDockViewOperator.mAnimatedFraction = ((ObjectAnimator) openDoorAnimator).getAnimatedFraction();
                    }
                    mOpenDoorAnimator.cancel();
                }
                // Pending bubble guidance is dropped before the door shuts.
                CardGuidanceManager.getInstance().cancelHnBubblePop();
                mCloseDoorAnimator.start();
            }
        } else {
            mOpenAndShutView.setOpenDoor(false);
            Log.i(TAG, "Door state is error when close door");
            if (mUiHandler != null) {
                // Waits for the dismiss animations before the closed message runs the teardown.
                mUiHandler.sendEmptyMessageDelayed(UI_MSG_DOOR_CLOSED, maxTime);
            }
            TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsDoorOpened = false;
        }
        // Restores the system UI visibility recorded when the main layout was inflated.
        if (mMainLayoutView != null) {
            mMainLayoutView.setSystemUiVisibility(mMainLayoutViewOption);
        }
        // Except for drags from the photos package, each close may post the motion content
        // notification; sendMotionDragNotification decides whether it is still needed.
        if (mCurrentClipData != null && !"com.hihonor.photos".equals(mDragFromPackageName)) {
            sendMotionDragNotification(mMainServiceContext, mCurrentClipData.getDescription());
        }
    }

    /**
     * Guide success: the dock item window is shown at once, then a background task ends the guide
     * with the guide_mask image; an interrupt during the wait skips ending the guide.
     */
    private void handleInstructionSuccess() {
        Log.i(TAG, "send success");
        if (mTransGateGuideListener != null) {
            mTransGateGuideListener.showDockItemWindow(mBaseLayoutView);
        }
        MultiTaskUtils.executeNoInterruptTask(() -> {
            try {
                // Let the success state stay visible before ending the guide
                Thread.sleep(2000L);
                if (mTransGateGuideListener != null && mBaseLayoutView != null) {
                    HwImageView guideMask = (HwImageView) mBaseLayoutView.findViewById(R.id.guide_mask);
                    mTransGateGuideListener.transGateGuideEnd(guideMask);
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException when handleInstructionSuccess");
            }
        });
    }

    /**
     * Runs when content is dropped on a dock item. In guide mode toasts are turned off and only a
     * drop on the item titled with the note label counts as success.
     */
    private void handleService(DockItemInfo dockItemInfo) {
        if (mIsCreateByInstruction) {
            setIsShowToast(false);
            String titleName = mMainServiceContext.getString(R.string.note_label);
            if (titleName.equals(dockItemInfo.getServiceTitle())) {
                setIsDragSuccess(true);
                Log.i(TAG, "sIsDrag success");
            }
        }

        if (mLongPressLayout != null) {
            mLongPressLayout.setCustomDisappearAnim();
        }
        // Stays true until the adapter's drop animation ends; meanwhile processDragEndEvent keeps
        // postponing the close.
        TransGateStateManager.getInstance().getTransGateState().mCloseDoorState.mIsDropOnService = true;
        handleTriggerService(dockItemInfo, mCurrentClipData);
        CardGuidanceManager.getInstance().cancelHnBubblePop();

        // Reported as a drop (isDrop true); dock taps report with false.
        reportDragOnService(dockItemInfo, true);
        Statistics.statisticsUseCount(mMainServiceContext, "trans_gate_use_count");
    }

    /**
     * Sends one HOS event whose map goes from a settings map to the pinned flag. The service is
     * named by relativeId and intention only when both are non-empty, otherwise by title; this
     * path sends event "1" and hosReportShowServiceList sends "0".
     */
    private void hosReportDragOnService(int serviceOrder, String appClipId, String action, String title,
                                        boolean isPingedService) {
        Map metaDataMap = new HashMap();
        Map settingsMap = new HashMap();
        settingsMap.put("resourceSrc", mDragFromPackageName);
        settingsMap.put("position", Integer.toString(serviceOrder));
        if (appClipId != null && action != null && !"".equals(appClipId) && !"".equals(action)) {
            settingsMap.put("relativeId", appClipId);
            settingsMap.put("intention", action);
        } else {
            settingsMap.put("serviceTitle", title);
        }
        metaDataMap.put(settingsMap, isPingedService);
        HosReport.reportEvent(mMainServiceContext, "1", null, metaDataMap);
    }

    /**
     * Reports each visible dock item from the first to the last visible position. It returns
     * without reporting when any piece is missing or the range is invalid;
     * findFirstVisibleItemPosition gives -1 when nothing is shown, which the pos < 0 check
     * catches.
     */
    private void hosReportShowServiceList() {
        if (mDockViewOperator == null) {
            return;
        }
        RecyclerView recyclerView = mDockViewOperator.getDockRecyclerView();
        if (recyclerView == null) {
            return;
        }
        List<DockItemInfo> dockItems = null;
        if (recyclerView.getAdapter() instanceof DockItemAdapter) {
            dockItems = ((DockItemAdapter) recyclerView.getAdapter()).getData();
        }
        if (dockItems == null || dockItems.isEmpty()) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int pos = layoutManager.findFirstVisibleItemPosition();
        int endPos = layoutManager.findLastVisibleItemPosition();
        int num = recyclerView.getAdapter().getItemCount();
        if (pos < 0 || endPos >= num) {
            return;
        }
        Map metaDataMap = new HashMap();
        // With visible positions 2 to 4, items 2, 3 and 4 each add one entry; a null item is
        // logged and skipped.
        while (pos <= endPos) {
            Map settingsMap = new HashMap();
            if (dockItems.get(pos) != null) {
                settingsMap.put("resourceSrc", mDragFromPackageName);
                settingsMap.put("position", Integer.toString(dockItems.get(pos).getOrder()));
                // Items without a full app clip id and action are named by title, as in
                // hosReportDragOnService.
                if (dockItems.get(pos).getAppClipInfo() == null || dockItems.get(pos).getAppClipInfo().appClipId == null
                    || dockItems.get(pos).getAction() == null) {
                    settingsMap.put("serviceTitle", dockItems.get(pos).getServiceTitle());
                } else {
                    settingsMap.put("intention", dockItems.get(pos).getAction());
                    settingsMap.put("relativeId", dockItems.get(pos).getAppClipInfo().appClipId);
                }
                metaDataMap.put(settingsMap, dockItems.get(pos).getIsPinged());
                Log.d(TAG, "service_title:" + dockItems.get(pos).getServiceTitle());
            } else {
                Log.e(TAG, "dockItemInfo is null when ReportShowServiceList");
            }

            pos++;
        }
        HosReport.reportEvent(mMainServiceContext, "0", null, metaDataMap);
    }

    /**
     * Adds a full-screen translucent window, kept at alpha 0 until a long press drag starts, that
     * hosts the ring animation and sees the same drag. The animator's listener drives the flow:
     * the start fades the side guides, the ripple end asks to open the door, an interruption
     * restores the guides, and the end hides the layout.
     */
    private void initAnimationLayout() {
        mAnimationLayoutView = LayoutInflater.from(mMainServiceContext)
                .inflate(R.layout.ring_animation_layout, null);
        DreamyRingView dreamyRingView = mAnimationLayoutView.findViewById(R.id.view_diffusion);
        longPressAnimator = new LongPressAnimator(dreamyRingView, mDreamyRipple);
        int screenWidth = CommonUtils.getScreenWidth(mMainServiceContext);
        longPressAnimator.setLongPressAnimationListener(new LongPressAnimator.LongPressAnimationListener() {
            @Override
            public void onAnimFlowStart() {
                fadeOutView();
                mLongPressAnimFlag = true;
            }

            @Override
            public void onRippleAnimEnd() {
                // prepareSendOpenDoorMsg sends only if onAnimFlowStart already set
                // mLongPressAnimFlag.
                prepareSendOpenDoorMsg();
                mLongPressDiffTime = System.currentTimeMillis() - mDoorStartTime;
                reportStartLongPress(mLongPressAnimFlag, false, mLongPressDiffTime);
            }

            @Override
            public void onAnimEnd(boolean isAnimationRun) {
                removeAnimationLayout();
                if (!TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsDoorOpened) {
                    // If the ring ended without opening the door, the guidance bubble is
                    // cancelled.
                    mGuideGuidanceManger.cancelHnBubblePop();
                }
            }

            @Override
            public void onInterruptAnimFlow() {
                mIsLongPressAnimInterrupt = true;
                cancelFadeOutView();
                mLongPressDiffTime = System.currentTimeMillis() - mDoorStartTime;
                reportStartLongPress(mLongPressAnimFlag, true, mLongPressDiffTime);
            }
        });
        // Final so the drag listener can raise its alpha later and push it with updateViewLayout.
        final WindowManager.LayoutParams dreamyRinglayoutParams = new WindowManager.LayoutParams();
        mAnimationLayoutView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        float x = event.getX();
                        float y = event.getY();
                        // The ring starts only when the drag begins inside the middle 60% of the
                        // screen width: on a 1000 px screen x must lie between 200 and 800.
                        // Outside it, isLongPress stays false for the session, which also blocks
                        // isAbleToStartLongPressAnimation.
                        isLongPress = isLongPress && x > screenWidth * 0.2f && x < screenWidth * 0.8f;
                        if (isLongPress && mCurrentClipData != null) {
                            try {
                                // The window becomes visible only here; it was added at alpha 0.
                                dreamyRinglayoutParams.alpha = 1f;
                                mWindowManager.updateViewLayout(mAnimationLayoutView, dreamyRinglayoutParams);
                                longPressAnimator.startAnimator(x, y);
                            } catch (Exception e) {
                                Log.w(TAG, "Exception when update long press animator view layout");
                            }
                        } else {
                            removeAnimationLayout();
                        }
                        // Returning true on ACTION_DRAG_STARTED keeps this view receiving the
                        // later events of the drag; the other actions return false.
                        return true;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        // Moves and fades the side guides with the drag, except a side whose
                        // fade-out animation is running.
                        if (mLeftTriggerDoorAreaView != null && mRightTriggerDoorAreaView != null) {
                            mAnimWindowPosLocX = event.getX();
                            mAnimWindowPosLocY = event.getY();
                            mLeftTriggerDoorAreaView.setGuideAnimViewYAndScaleX(mAnimWindowPosLocX, mAnimWindowPosLocY);
                            if (mLeftFadeOut == null || !mLeftFadeOut.isRunning()) {
                                mLeftTriggerDoorAreaView.setGuideAnimViewAlpha(mAnimWindowPosLocX);
                            }
                            mRightTriggerDoorAreaView.setGuideAnimViewYAndScaleX(mAnimWindowPosLocX, mAnimWindowPosLocY);
                            if (mRightFadeOut == null || !mRightFadeOut.isRunning()) {
                                mRightTriggerDoorAreaView.setGuideAnimViewAlpha(mAnimWindowPosLocX);
                            }
                        }
                        longPressAnimator.setFlowDiffusionViewPosition(event.getX(), event.getY());
                        break;
                    // A drop here interrupts the ring; if the open message was already sent, the
                    // drag end is handled as in the base window.
                    case DragEvent.ACTION_DROP:
                        longPressAnimator.interruptRingAnimation();
                        if (mOpenDoorMsgHasCalled) {
                            notifyOnDragEnd();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        dreamyRinglayoutParams.type = 2109;
        dreamyRinglayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dreamyRinglayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dreamyRinglayoutParams.format = PixelFormat.TRANSLUCENT;
        dreamyRinglayoutParams.alpha = 0F;
        dreamyRinglayoutParams.layoutInDisplayCutoutMode
                = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        mAnimationLayoutView.setSystemUiVisibility(mAnimationLayoutView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        dreamyRinglayoutParams.setTitle("TransGateAnimationLayout");
        // Added while the session is built, before any drag event reaches it.
        mWindowManager.addView(mAnimationLayoutView, dreamyRinglayoutParams);
    }

    /**
     * Guide mode only: the close button removes the base window and tells the guide listener, and
     * the text switcher becomes mTextSwitchBanner, which updateToHalfWindow and UI_MSG_OPEN_DOOR
     * advance.
     */
    private void initTipCard() {
        mTipsCloseButton = mGuideTipsLayout.findViewById(R.id.guide_tip_close_button);
        mTipsCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBaseLayoutView != null && mBaseLayoutView.isAttachedToWindow()) {
                    mWindowManager.removeView(mBaseLayoutView);
                }
                if (mTransGateGuideListener != null) {
                    mTransGateGuideListener.closeButtonClick();
                }
            }
        });

        TextSwitcher mSwitcher = mGuideTipsLayout.findViewById(R.id.guide_tips_switcher);
        mTextSwitchBanner = new TextSwitchBanner(mMainServiceContext, mSwitcher);
    }

    /**
     * Inflates the base window with the guide area, the trigger areas, the ripple and the hidden
     * door layout, and registers a drag listener that announces guidance on start and ends the
     * session on drag end. Real drags add it full screen; guide sessions go through
     * showHalfWindow.
     */
    private void initTransGateBaseLayout() {
        mBaseLayoutView = LayoutInflater.from(mMainServiceContext)
                .inflate(R.layout.trans_gate_base_layout, null);

        AccessibilityUtils.initAccessibilityState(mMainServiceContext, mBaseLayoutView);

        AccessibilityUtils.registerAccessibilityObserver(mMainServiceContext);

        mBaseConstraintLayout
                = (ConstraintLayout) mBaseLayoutView.findViewById(R.id.trans_gate_base_layout);

        mBaseLayoutView.setOnDragListener((v, event) -> {
            if (event == null) {
                return false;
            }
            Log.d(TAG, "mMainLayoutView recv drag event, action is " + event.getAction());
            int action = event.getAction();
            switch (action) {
                // The press guide is announced only when the door is already open and long press
                // opening is supported.
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.i(TAG, "mMainLayoutView recv drag event: drag start");
                    mDragActionIsStarted = true;
                    if (!mIsCreateByInstruction) {
                        if (!mIsDoorClosed && supportLongPressOpenDoor) {
                            AccessibilityUtils.announceForPressGuide(mIsLeft);
                        } else {
                            AccessibilityUtils.announceForGuide();
                        }
                    }
                    break;
                // After a drop on a service (mIsTriggers), the drop path ends the session, so the
                // drag end is ignored; otherwise a ring still running without an open door is
                // interrupted first.
                case DragEvent.ACTION_DRAG_ENDED:
                    Log.i(TAG, "mMainLayoutView recv drag event: drag end");
                    if (mIsTriggers) {
                        break;
                    }
                    if (!TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsDoorOpened
                            && longPressAnimator != null) {
                        longPressAnimator.interruptRingAnimation();
                    }
                    notifyOnDragEnd();
                    break;
                default:
                    break;
            }
            // Returning true for every action, including the start, keeps this view receiving the
            // whole drag.
            return true;
        });

        mGuideAreaView = mBaseLayoutView.findViewById(R.id.guideView);
        mLeftTriggerDoorAreaView = mBaseLayoutView.findViewById(R.id.leftTriggerDoorView);
        mGuideTipsLayout = mBaseLayoutView.findViewById(R.id.guide_tips_include_layout);
        mRightTriggerDoorAreaView = mBaseLayoutView.findViewById(R.id.rightTriggerDoorView);
        mDreamyRipple = mBaseLayoutView.findViewById(R.id.view_ripple);
        mLeftTriggerDoorAreaView.setAnimationView(mBaseLayoutView.findViewById(R.id.left_guide_anim_obj));
        mRightTriggerDoorAreaView.setAnimationView(mBaseLayoutView.findViewById(R.id.right_guide_anim_obj));
        // Each trigger area gets a reference to the opposite one.
        mLeftTriggerDoorAreaView.setAnotherView(mRightTriggerDoorAreaView);
        mRightTriggerDoorAreaView.setAnotherView(mLeftTriggerDoorAreaView);
        mGuideAreaView.setTriggerDoorAreaView(mLeftTriggerDoorAreaView, mRightTriggerDoorAreaView);
        mFrameLayout = mBaseLayoutView.findViewById(R.id.guide_long_press_tips_include_layout);
        mLongPressGuideImageview = mFrameLayout.findViewById(R.id.long_press_guide_hover_image);
        hoverAreaImageView = mFrameLayout.findViewById(R.id.hover_image);
        mLongPressCanMoveArea = mFrameLayout.findViewById(R.id.long_press_guide_can_move_area);
        mPositionImageView = mFrameLayout.findViewById(R.id.position_image_view);
        // The base views come first in mActiveAreaViews; initTransGateMainLayout appends the two
        // close areas.
        mActiveAreaViews.add(mGuideAreaView);
        mActiveAreaViews.add(mLeftTriggerDoorAreaView);
        mActiveAreaViews.add(mRightTriggerDoorAreaView);

        mDoorLayoutView = mBaseLayoutView.findViewById(R.id.door_layout);
        mOpenAndShutView = mDoorLayoutView.findViewById(R.id.door_view);
        mOpenAndShutView.mTriggerType = 1;

        mGuideCircleShadowView = mDoorLayoutView.findViewById(R.id.guide_circle_shadow_view);
        mGuideCircleIconsView = mDoorLayoutView.findViewById(R.id.guide_circle_icons_view);
        mDoorShadowBg = mDoorLayoutView.findViewById(R.id.door_shadow_bg);
        mBlurredBackgroundView = mDoorLayoutView.findViewById(R.id.blur_background);

        mBackgroundFireworks = mDoorLayoutView.findViewById(R.id.fireworksView_background);
        loadFireworksViewAnim(mBackgroundFireworks);

        // The door stays hidden until UI_MSG_PREDRAW or an opening makes it visible.
        mDoorLayoutView.setVisibility(View.INVISIBLE);

        // Narrow the trigger areas in conflict scenes
        if (isSpecialScene()) {
            // A copy of the current constraints is edited and applied back, so only the two
            // trigger widths change.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(mBaseConstraintLayout);
            constraintSet.constrainWidth(mLeftTriggerDoorAreaView.getId(),
                    mMainServiceContext.getResources().getDimensionPixelSize(
                            R.dimen.trigger_door_conflict_scene_area_width));
            constraintSet.constrainWidth(mRightTriggerDoorAreaView.getId(),
                    mMainServiceContext.getResources().getDimensionPixelSize(
                            R.dimen.trigger_door_conflict_scene_area_width));
            constraintSet.applyTo(mBaseConstraintLayout);
        }

        mLayoutParams = new WindowManager.LayoutParams();
        // Real drags use an overlay window; guide sessions use an application window.
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (mIsCreateByInstruction) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        }
        mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
        mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        int backgroundSystemUiVisibility = mBaseLayoutView.getWindowSystemUiVisibility();
        CommonUtils.isGestureNavigationEnable(mMainServiceContext.getApplicationContext());
        mBaseLayoutView.setSystemUiVisibility(backgroundSystemUiVisibility
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Guide windows draw the system bar backgrounds and ask for a light status bar; real drags
        // stay fullscreen.
        if (mIsCreateByInstruction) {
            mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            mBaseLayoutView.setSystemUiVisibility(mBaseLayoutView.getWindowSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            mBaseLayoutView.setSystemUiVisibility(mBaseLayoutView.getWindowSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        WindowManagerEx.LayoutParamsEx layoutParamsEx =
                        new WindowManagerEx.LayoutParamsEx(this.mLayoutParams);
        layoutParamsEx.addHwFlags(128);
        layoutParamsEx.setTrustedOverlay(this.mLayoutParams);
        mLayoutParams.setTitle("TransGateHotAreaLayout");
        // Real drags drop the guide tips card before adding the window; guide sessions keep it and
        // show a 1000 px high window through showHalfWindow.
        if (!mIsCreateByInstruction) {
            mBaseConstraintLayout.removeView(mGuideTipsLayout);
            mWindowManager.addView(mBaseLayoutView, mLayoutParams);
        } else {
            showHalfWindow();
        }
    }

    /**
     * The base layout must be built first: the main layout's dock setup waits on
     * mBaseConstraintLayout's layout pass. The ring window is added only when long press opening
     * is allowed for this clip.
     */
    private void initTransGateLayout() {
        Log.i(TAG, "initTransGateLayout");
        initTransGateBaseLayout();
        initTransGateMainLayout();
        if (isAbleToStartLongPressAnimation()) {
            mIsShowNewGuide = DragAndKnuckleNewGuideManager.getInstance().shouldShowSpecialGuide(mMainServiceContext,
                    mDragFromPackageName, mDockInfoProcessUtil.getContentType());
            initAnimationLayout();
        }
    }

    /**
     * Inflates the main window, which is added only when the door opens. The dock operator is
     * built on the base layout's first global layout because it needs the display height and sizes
     * its pre-inflated rows from the main layout's height; the drop, click and drop-animation
     * listeners are attached there and the listener then removes itself.
     */
    private void initTransGateMainLayout() {
        mMainLayoutView = LayoutInflater.from(mMainServiceContext)
                .inflate(R.layout.trans_gate_main_layout, null);
        // Recorded before the fullscreen flags are added so handleCloseDoorEvent can restore it.
        mMainLayoutViewOption = mMainLayoutView.getWindowSystemUiVisibility();
        mMainLayoutView.setSystemUiVisibility(mMainLayoutView.getWindowSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        mMainConstraintLayout = (ConstraintLayout) mMainLayoutView.findViewById(R.id.trans_gate_layout);

        mLeftCloseDoorAreaView = mMainConstraintLayout.findViewById(R.id.leftCloseDoorView);
        mRightCloseDoorAreaView = mMainConstraintLayout.findViewById(R.id.rightCloseDoorView);

        mLongPressLayout = mMainConstraintLayout.findViewById(R.id.long_press_layout);
        if (mLongPressLayout != null) {
            // Elevation is raised only when no screen reader is on.
            if (!AccessibilityUtils.isScreenReaderEnable(mMainServiceContext)) {
                mLongPressLayout.setElevation(2.0F);
            }
            mLongPressLayout.setIsMagicText(isMagicText);
            mLongPressLayout.setIsSupportLongPressOpenDoor(supportLongPressOpenDoor);
        }

        mGuideGuidanceManger = mLongPressLayout != null
                ? mLongPressLayout.getCardGuidanceManager() : CardGuidanceManager.getInstance();

        mActiveAreaViews.add(mLeftCloseDoorAreaView);
        mActiveAreaViews.add(mRightCloseDoorAreaView);

        // All five area views share the UI handler and the guide flag.
        for (BaseActiveAreaView areaView : (List<BaseActiveAreaView>) mActiveAreaViews) {
            areaView.setUiHandler(mUiHandler);
            areaView.setIsCreateByInstruction(mIsCreateByInstruction);
        }

        // In guide mode the left close and left trigger areas stop listening to drags.
        if (mIsCreateByInstruction && mLeftCloseDoorAreaView != null && mLeftTriggerDoorAreaView != null) {
            mLeftCloseDoorAreaView.setOnDragListener(null);
            mLeftTriggerDoorAreaView.setOnDragListener(null);
        }

        // A back key release ends the session as a drag end would.
        mMainConstraintLayout.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                Log.i(TAG, "onKey key back event");
                processDragEndEvent();
            }
            return false;
        });

        // With long press opening in a real drag, a tap on the long press layout fades its custom
        // view out over 250 ms and ends the session.
        if (!mIsCreateByInstruction && supportLongPressOpenDoor && mLongPressLayout != null) {
            mLongPressLayout.setCLipData(mCurrentClipData);
            mLongPressLayout.setOnClickListener(v -> {
                Log.i(TAG, "onClick close door.");
                ObjectAnimator alphaAnimator = ObjectAnimator
                    .ofFloat(mLongPressLayout.getCustomView(), "alpha", 1f, 0f);
                alphaAnimator.setDuration(250);
                alphaAnimator.setInterpolator((AnimationUtils.loadInterpolator(mMainServiceContext,
                    R.anim.ges_cubic_bezier_interpolator_type_33_33)));
                alphaAnimator.start();
                processDragEndEvent();
            });
        }

        mBaseConstraintLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.i(TAG, "mConstraintLayout onGlobalLayout");
                int height = mMainServiceContext.getResources().getDisplayMetrics().heightPixels;
                mDockViewOperator = new DockViewOperator(mMainServiceContext, height);
                mDockViewOperator.getDockRecyclerView().setOnDragListener(new View.OnDragListener() {
                    @Override
                    public boolean onDrag(View v, DragEvent event) {
                        int action = event.getAction();
                        switch (action) {
                            // Entering the list during a pending drop area guide updates the long
                            // press layout's outside state, except for magic text.
                            case DragEvent.ACTION_DRAG_ENTERED:
                                Log.i(TAG, "DockRecyclerView ACTION_DRAG_ENTERED");
                                if (mLongPressLayout != null && !mIsCreateByInstruction && supportLongPressOpenDoor
                                        && DragAndKnuckleNewGuideManager.getInstance()
                                        .isNeedShowDropAreaGuide(mMainServiceContext) && !isMagicText) {
                                    mLongPressLayout.updateOutsideState();
                                }
                                break;
                            case DragEvent.ACTION_DROP:
                                Log.i(TAG, "DockRecyclerView ACTION_DROP");
                                if (mLongPressLayout != null) {
                                    int[] recyclerViewLocation = new int[2];
                                    mDockViewOperator.getDockRecyclerView().getLocationOnScreen(recyclerViewLocation);
                                    // The drop point is made absolute by adding the list's screen
                                    // origin: a drop at (40, 300) in a list at (900, 120) becomes
                                    // (940, 420). Returning false reports the drop as not handled
                                    // by the list.
                                    mLongPressLayout.onDragEnd(event.getX() + recyclerViewLocation[0],
                                            event.getY() + recyclerViewLocation[1]);
                                }
                                return false;
                            default:
                                break;
                        }
                        // True for the other actions so the list keeps receiving the drag.
                        return true;
                    }
                });

                // List scaling is on from the start only without long press opening or in guide
                // mode; otherwise it follows the open and close callbacks.
                if (!supportLongPressOpenDoor || mIsCreateByInstruction) {
                    CommonUtils.setViewScaleEnable(mDockViewOperator.getDockRecyclerView(), true);
                }

                mDockViewOperator.getAdapter().setItemDropListener(new DockItemAdapter.ItemDropListener() {
                    @Override
                    public void onDragEnter() {
                        if (mLongPressLayout != null
                                && !GuideState.getInstance().isInGuideActivity()
                                && supportLongPressOpenDoor
                                && DragAndKnuckleNewGuideManager.getInstance()
                                .isNeedShowDropAreaGuide(mMainServiceContext) && !isMagicText) {
                            mLongPressLayout.updateOutsideState();
                        }
                    }

                    @Override
                    public void onDragExit() {
                        if (supportLongPressOpenDoor) {
                            AccessibilityUtils.announceForLeaveService();
                        }
                    }

                    @Override
                    public void onDrop(DockItemInfo dockItemInfo) {
                        Log.i(TAG, "DockItemAdapter onDrop");
                        // Set before handleService so the base window's drag end that follows is
                        // ignored.
                        mIsTriggers = true;
                        handleService(dockItemInfo);
                    }
                });
                // After the drop animation, the drop flag is cleared and any delayed
                // UI_NSG_PROCESS_DRAG_EVENT is replaced by one that runs at once, so the session
                // ends now instead of after the one-second retry.
                mDockViewOperator.getAdapter().getAnimator().setDropAnimatorEndListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        TransGateStateManager.getInstance().getTransGateState().mCloseDoorState.mIsDropOnService = false;
                        mUiHandler.removeMessages(UI_NSG_PROCESS_DRAG_EVENT);
                        mUiHandler.sendEmptyMessage(UI_NSG_PROCESS_DRAG_EVENT);
                    }
                });
                // A tap triggers the service without a drop: it reports with isDrop false, marks
                // the session cleared and closes directly, so later taps return early.
                mDockViewOperator.getAdapter().setOnItemViewClickListener((v, position) -> {
                    Log.i(TAG, "onItemViewClick position is " + position);
                    DockItemInfo dockItemInfo
                            = (DockItemInfo) mDockViewOperator.getAdapter().getData().get(position);
                    if (dockItemInfo == null) {
                        Log.w(TAG, "dockItemInfo is null");
                        return;
                    }
                    if (mIsClearTransGate) {
                        Log.i(TAG, "mIsClearTransGate");
                        return;
                    }
                    reportDragOnService(dockItemInfo, false);
                    handleTriggerService(dockItemInfo, mCurrentClipData);
                    mIsClearTransGate = true;
                    handleCloseDoorEvent();
                });
                mBaseConstraintLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int preInflateDockItemCount;
                int preDockItemSmallestHeight = mDockViewOperator.calcDockItemSmallestHeight();
                // With a main layout 2400 px tall and a smallest item height of 160 px, 15 rows
                // are pre-inflated; a smallest height of 0 gives 35.
                preInflateDockItemCount = preDockItemSmallestHeight != 0 ? (mMainConstraintLayout.getHeight()
                        / preDockItemSmallestHeight)
                        : DEFAULT_DOCK_ITEM_COUNT;
                mDockViewOperator.preInflateItemLayout(mMainConstraintLayout, preInflateDockItemCount);
                // Guide sessions show the fixed guide items; real drags show the items the brain
                // client has so far.
                if (mIsCreateByInstruction) {
                    GuideDockItem guideItem = new GuideDockItem(mMainServiceContext);
                    List guideDockItemList = guideItem.getGuideDockItemList(TransGateLogicCenter.this);
                    mDockViewOperator.setDockItemInfoList(guideDockItemList);
                } else {
                    mDockViewOperator.setDockItemInfoList(mBrainConnectUtil.getDockItems());
                }
                // The background blur runs off the UI thread.
                MultiTaskUtils.executeTask(() -> {
                    doBlurBackground();
                });

                // Real drags also bind the query resolver service with the clip data.
                if (!mIsCreateByInstruction) {
                    mBinderServiceUtil.bindQueryResolverInfoService(mMainServiceContext, mCurrentClipData);
                }
            }
        });
    }

    /**
     * Moves the long press animator into its diffusion stage once service info is ready; does
     * nothing when no ring window was created.
     */
    private void interruptAnimatorWithOpenDoor() {
        if (longPressAnimator != null) {
            Log.i(TAG, "interruptAnimatorWithOpenDoor stopAnimator");
            longPressAnimator.startDiffusion();
        }
    }

    /**
     * Long press opening needs: the session flag, a real drag with clip data, a URI that allows
     * it, cached service data or a network, and a valid open door state.
     */
    private boolean isAbleToStartLongPressAnimation() {
        if (!isLongPress || mIsCreateByInstruction || mCurrentClipData == null) {
            Log.i(TAG, "not support long press open door");
            return false;
        }
        if (CommonUtils.isNoSupportLongPress(mCurrentClipData)) {
            Log.i(TAG, "the URI in ClipDate does not support long press to open the door");
            return false;
        }
        // Cached service data in the database lets the door open without a network.
        if (!HispInfoManager.isHispInfoInDb(mMainServiceContext)
                && !CommonUtils.getNetWorkStateInChinaVersion(mMainServiceContext)) {
            Log.w(TAG, "need connect to network");
            return false;
        }
        if (!TransGateStateManager.getInstance().isAbleToOpenDoor()) {
            Log.w(TAG, "data is inValid, open door false");
            return false;
        }
        return true;
    }

    /**
     * Narrower trigger areas apply to drags from the listed special packages, from the photos
     * package on a fully unfolded large screen, and in multi-window or free-form state; an empty
     * package never counts.
     */
    private boolean isSpecialScene() {
        if (TextUtils.isEmpty(mDragFromPackageName)) {
            return false;
        }
        boolean isForegroundInSplitScreenFirstFlag
                = TransGateConstants.OPEN_DOOR_SPECIAL_PACKAGES.contains(mDragFromPackageName)
                || (mDragFromPackageName.equals("com.hihonor.photos") && UiUtils.isBigFoldingScreenFull());
        return isForegroundInSplitScreenFirstFlag
                || TransGateStateManager.getInstance().getTransGateState().mIsMultiWindowState
                || CommonUtils.isFreeFormWindowState();
    }

    /**
     * Runs on a background task and decodes the first clip item's URI into mCutoutBitmap; a read
     * failure is logged and leaves it unset, and try-with-resources closes the stream.
     */
    private void loadCutoutImage(ClipData clipData) {
        if (clipData == null) {
            Log.w(TAG, "clipData is null");
            return;
        }
        Uri uri = clipData.getItemAt(0).getUri();
        ContentResolver contentResolver = mMainServiceContext.getContentResolver();
        try (InputStream inputStream = contentResolver.openInputStream(uri)) {
            mCutoutBitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException exception) {
            Log.e(TAG, "Failed to process cutout image" + exception.getMessage());
        }
    }

    /**
     * The door stays up after a drag end only when the content is not magic text, long press
     * opening is supported, the door is open, the drag bitmap arrived and the open animation
     * started; every other case runs doFinish.
     */
    private void notifyOnDragEnd() {
        boolean isOpenDoor = TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsDoorOpened;
        if (!isMagicText && supportLongPressOpenDoor
            && isOpenDoor && shotReady && mStartAniFlag) {
            Log.i(TAG, "Door is open and In suspendArea");
        } else {
            doFinish();
        }
    }

    /**
     * Starts a session: it stores the clip and source, makes a trace id, clears per-drag flags and
     * stamps mDragStartTimeID, which every report sends as the session key.
     */
    private void parseIntentDragData(ClipData currentClipData, String dragFromPackageName) {
        this.mCurrentClipData = currentClipData;
        this.mDragFromPackageName = dragFromPackageName;

        CommonUtils.createTraceId(businessType);
        resetState();
        TransGateStateManager.getInstance().getTransGateState().mDragStartTimeID = System.currentTimeMillis();

        mDragType = CommonUtils.getDragPackageType(mDragFromPackageName);

        TransGateReportInfoListener reportInfoListener = () -> reportClipData(mMainServiceContext,
                        mDockInfoProcessUtil.getContentType(),
                        mCurrentClipData == null ? 0 : mCurrentClipData.getItemCount(),
                        mDragFromPackageName);
        // The listener sends reportClipData with the content type and the item count, or 0 items
        // for null clip data.
        mBrainConnectUtil.setTranGateReportListener(reportInfoListener);

        mBrainConnectUtil.initBrainClient(mMainServiceContext, mCurrentClipData, mDragFromPackageName);

        // Cutout clips are decoded off the UI thread so construction does not wait on the stream.
        if (supportLongPressOpenDoor && CommonUtils.isHonorLensCutout(mCurrentClipData)) {
            MultiTaskUtils.executeTask(() -> loadCutoutImage(mCurrentClipData));
        }
    }

    /**
     * After the ripple ends, sends one UI_MSG_OPEN_DOOR with arg1 0, which handleMessage treats as
     * the right side because only 1 means left. mOpenDoorMsgHasCalled blocks repeats until
     * resetState, and the ring window is hidden first.
     */
    private void prepareSendOpenDoorMsg() {
        if (mMainLayoutView == null) {
            Log.e(TAG, "mMainLayoutView is destroyed");
            return;
        }
        if (!mOpenDoorMsgHasCalled && mLongPressAnimFlag) {
            removeAnimationLayout();

            Log.i(TAG, "prepareSendOpenDoorMsg");
            mGuideGuidanceManger.cancelHnBubblePop();
            // Removes any pending open message so only this one is queued.
            mUiHandler.removeMessages(UI_MSG_OPEN_DOOR);
            Message msg = mUiHandler.obtainMessage(UI_MSG_OPEN_DOOR);
            msg.arg1 = 0;
            mUiHandler.sendMessage(msg);
            mOpenDoorMsgHasCalled = true;
        }
    }

    /**
     * Releases the session: resets the shared state, frees the fireworks and the door bitmaps,
     * drops the window views, removes every pending handler message so delayed ones such as
     * UI_MSG_PREDRAW do not run later, closes the long press pop window and unregisters the
     * accessibility observer.
     */
    private void recycleObject() {
        Log.i(TAG, "recycleObject");
        TransGateStateManager.getInstance().resetState();
        releaseFireworks(mBackgroundFireworks);

        mMainLayoutView = null;
        mBaseLayoutView = null;
        mAnimationLayoutView = null;
        longPressAnimator = null;
        TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsDoorOpened = false;

        // mBackgroundBitmapLock guards mBackgroundBitmap, so it is freed and nulled in one step.
        synchronized (mBackgroundBitmapLock) {
            CommonUtils.recycleBitmap(mBackgroundBitmap);
            mBackgroundBitmap = null;
        }

        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
        }

        if (mLongPressLayout != null) {
            mLongPressLayout.cancelPopWindow();
            mLongPressLayout = null;
        }

        if (mOpenAndShutView != null) {
            mOpenAndShutView.recycleDefaultBitmap();
            mOpenAndShutView.setBitmap(null);
        }

        AccessibilityUtils.unRegisterAccessibilityObserver(mMainServiceContext);
    }

    /**
     * Only hides the ring window; removeTransGateWindow removes it from the window manager. The
     * ripple is taken out of the base layout.
     */
    private void removeAnimationLayout() {
        Log.i(TAG, "removeAnimationLayout");
        if (mAnimationLayoutView != null) {
            mAnimationLayoutView.setVisibility(View.GONE);
        }
        if (mDreamyRipple != null && mBaseConstraintLayout != null) {
            mBaseConstraintLayout.removeView(mDreamyRipple);
        }
    }

    /**
     * Final teardown after the door closed with the session cleared: it cancels the brain session
     * if no service was triggered, clears the dock item caches, removes the three windows, starts
     * any pending service intent, may open the dialog activity, and for real drags unbinds and
     * recycles.
     */
    private void removeTransGateWindow() {
        if (!mIsTrigger && mBrainConnectUtil.getSessionId() != null && mBrainConnectUtil.isConnect()) {
            mBrainConnectUtil.sendCancel();
        }

        mBrainConnectUtil.clearDockItems();
        mBrainConnectUtil.clearDefaultDockItems();
        if (mAnimationLayoutView != null) {
            try {
                Log.i(TAG, "Removed trans gate window: mAnimationLayoutView");
                mWindowManager.removeViewImmediate(mAnimationLayoutView);
            } catch (Exception e) {
                Log.w(TAG, "Exception when remove mAnimationLayoutView");
            }
        }
        if (mBaseLayoutView != null) {
            try {
                Log.i(TAG, "Removed trans gate window: mBaseLayoutView");
                // Guide sessions keep the base window and resize it through removeWindowForGuide.
                if (mIsCreateByInstruction) {
                    removeWindowForGuide();
                } else {
                    mWindowManager.removeViewImmediate(mBaseLayoutView);
                }
            } catch (Exception e) {
                Log.w(TAG, "Exception when remove mBaseLayoutView");
            }
        }
        if (mMainLayoutView != null) {
            try {
                Log.i(TAG, "Removed trans gate window: mMainLayoutView");
                mWindowManager.removeViewImmediate(mMainLayoutView);
            } catch (Exception mainLayoutException) {
                Log.w(TAG, "Exception when remove mMainLayoutView");
            }
        }
        // The chosen service starts only after the windows are gone.
        if (mIsTriggerService && triggerIntent != null) {
            triggerService();
        }

        // The dialog opens only outside oversea builds, when expand_switch is 0 (a missing value
        // reads as 1, so no dialog), the date check passes and show_count is an Integer below 3.
        if (!CommonUtils.isOverseaVersion()) {
            boolean isGuideSwitchOpen;
            isGuideSwitchOpen = Settings.System.getInt(mMainServiceContext.getContentResolver(),
                    "expand_switch", 1) == 0;
            Object object = Statistics.getValueFromSp(mMainServiceContext, 0, "show_count");
            boolean isShowCount = object instanceof Integer && ((Integer) object < 3);
            if (DateUtils.isShowDialogForTime(mMainServiceContext) && isGuideSwitchOpen && isShowCount) {
                Intent dialogIntent = new Intent(mMainServiceContext, DialogActivity.class);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mMainServiceContext.startActivity(dialogIntent);
            }
        }
        // Guide sessions keep their objects; recycleObjectForGuide frees them later.
        if (!mIsCreateByInstruction) {
            Log.i(TAG, "Unbind service.");
            if (mDragElemPopCallback != null) {
                try {
                    mDragElemPopCallback.requestUnbind();
                } catch (RemoteException e) {
                    Log.e(TAG, "mDragElemPopCallback requestUnbind failed");
                }
            }
            recycleObject();
        }
    }

    /**
     * Guide mode instead of removing the base window: on success it grows to full height and runs
     * the success flow, clearing mIsDragSuccess; on failure it shrinks to the half window and
     * tells the listener.
     */
    private void removeWindowForGuide() {
        Log.i(TAG, "removeWindowForGuide");
        if (mBaseConstraintLayout.indexOfChild(mSwipeRightAnimation) != -1) {
            mBaseConstraintLayout.removeView(mSwipeRightAnimation);
        }
        if (mIsDragSuccess) {
            Log.i(TAG, "updateToHalfWindow()");
            updateToFullWindow();
            handleInstructionSuccess();
            mIsDragSuccess = false;
        } else {
            updateToHalfWindow();
            Log.i(TAG, "nextView");
            if (mTransGateGuideListener != null) {
                mTransGateGuideListener.transGateDragFail();
            }
        }
    }

    /**
     * Sends the clip data event with its fields in a fixed order: MIME type, content type, item
     * count, session id, source package, app version, trace id and drag type.
     */
    private void reportClipData(Context context,
                                String indexLabel, int paramsCount, String callingPackage) {
        List report = new ArrayList();
        report.add(getReportMimeType());
        report.add(indexLabel);
        report.add(paramsCount);
        report.add(TransGateStateManager.getInstance().getTransGateState().mDragStartTimeID);
        report.add(callingPackage);
        report.add(CommonUtils.getAppPackVersionCode());
        report.add(CommonUtils.getsTraceID());
        report.add(mDragType);
        HiViewReport.reportData(context, 991330033, report);
    }

    /**
     * Sent from doFinish only when the door closed earlier in this drag (mDoorClosedTime is set at
     * close end and reset to 0 when an opening starts) and no service was triggered.
     */
    private void reportCloseDoorAbandon() {
        if (mDoorClosedTime > 0 && System.currentTimeMillis() > mDoorClosedTime
                && !mIsTrigger) {
            List report = new ArrayList();
            report.add(TransGateStateManager.getInstance().getTransGateState().mDragStartTimeID);
            HiViewReport.reportData(mMainServiceContext, 991330041, report);
        }
    }

    /**
     * Used for drops and taps alike. It sets mIsReportDragOnService so reportStartDoorAbandon
     * stays silent, joins the ping ids with commas, and adds the service ids in the ranges 0 to
     * 11, 12 to 23 and 24 to 35 as passed to CommonUtils.getServiceIdList.
     */
    private void reportDragOnService(DockItemInfo dockItemInfo, boolean isDrop) {
        mIsReportDragOnService = true;
        String appClipId = "";
        String action = "";
        if (dockItemInfo.getAppClipInfo() != null) {
            appClipId = dockItemInfo.getAppClipInfo().appClipId;
            action = dockItemInfo.getAction();
        }
        List report = new ArrayList();
        report.add(dockItemInfo.getOrder());
        report.add(appClipId);
        String pingServiceIds = "";
        for (int i = 0; i < mDockInfoProcessUtil.getPingServiceId().size(); i++) {
            pingServiceIds += mDockInfoProcessUtil.getPingServiceId().get(i) + ",";
        }
        // Cuts the trailing comma: ids 3 and 7 give "3,7," and then "3,7"; a single id "7" gives
        // "7"; no ids leaves an empty string.
        if (pingServiceIds.length() > 1) {
            pingServiceIds = pingServiceIds.substring(0, pingServiceIds.length() - 1);
        }
        report.add(pingServiceIds);
        report.add(dockItemInfo.getIsPinged());
        report.add(TransGateStateManager.getInstance().getTransGateState().mDragStartTimeID);
        report.add(dockItemInfo.isGoodsDirectService());
        report.add(CommonUtils.getAppPackVersionCode());
        report.add(CommonUtils.getsTraceID());
        report.add(dockItemInfo.getOrder());
        report.add(CommonUtils.getServiceIdList(mDockViewOperator, 0, 11));
        report.add(CommonUtils.getServiceListSize(mDockViewOperator));
        report.add(CommonUtils.getServiceIdList(mDockViewOperator, 12, 23));
        report.add(CommonUtils.getServiceIdList(mDockViewOperator, 24, 35));
        report.add(dockItemInfo.isUIAgent() ? 1 : 0);
        report.add(isDrop ? 1 : 0);
        report.add(mIsShowNewGuide);
        report.add(mIsOnlyLongPressAreaGuide);
        HiViewReport.reportData(mMainServiceContext, 991330038, report);
        hosReportDragOnService(dockItemInfo.getOrder(), appClipId, action, dockItemInfo.getServiceTitle(),
                dockItemInfo.getIsPinged());
        // A drag on a service while the special guide is active completes that guide.
        if (mIsShowNewGuide) {
            DragAndKnuckleNewGuideManager.getInstance().recordGuideCompleted(mMainServiceContext);
        }
    }

    /**
     * Sent from doFinish only when both trigger areas still report an enter time of 0.
     */
    private void reportEnterHotZoneBefore() {
        if ((mRightTriggerDoorAreaView.getEnterTime() == 0L) && mLeftTriggerDoorAreaView.getEnterTime() == 0L) {
            List report = new ArrayList();
            report.add(System.currentTimeMillis());
            report.add(TransGateStateManager.getInstance().getTransGateState().mDragStartTimeID);
            report.add(CommonUtils.getAppPackVersionCode());
            report.add(true);
            report.add(CommonUtils.getsTraceID());
            report.add(mDragFromPackageName);
            report.add(mDragType);
            HiViewReport.reportData(mMainServiceContext, 991330034, report);
        }
    }

    /**
     * Runs at close end, only if an opening started. doFinish between open start and open finish
     * counts as abandoning during the opening: with start 1000 and finish 1400, finishing at 1200
     * sets the abandon flag and clears the finish flag and time, while finishing at 1600 drops the
     * abandon time. The open delay sent is mStartOpenGate minus the opened side's enter time.
     */
    private void reportOpenDoorInfo() {
        if (mStartOpenGate > 0L) {
            long enterTime;
            // Drag abandoned while the door was opening
            if (mAbandonDragWhileEnter > mStartOpenGate && mAbandonDragWhileEnter < mOpenGateFinish) {
                mAbandonFlag = true;
                mFinishAniFlag = false;
                mOpenGateFinish = 0L;
            } else {
                mAbandonFlag = false;
                mAbandonDragWhileEnter = 0L;
            }
            if (mIsLeft) {
                enterTime = mLeftTriggerDoorAreaView.getEnterTime();
            } else {
                enterTime = mRightTriggerDoorAreaView.getEnterTime();
            }
            List report = new ArrayList();
            report.add(TransGateStateManager.getInstance().getTransGateState().mDragStartTimeID);
            report.add(mIsLeft);
            report.add(mStartAniFlag);
            report.add(mStartOpenGate);
            report.add(mAbandonFlag);
            report.add(mAbandonDragWhileEnter);
            report.add(mFinishAniFlag);
            report.add(mOpenGateFinish);
            report.add(mBrainConnectUtil.getOverTimeType());
            report.add(mStartOpenGate - enterTime);
            report.add(TransGateStateManager.getInstance().getTransGateState().mAllOpenState);
            report.add(enterTime);
            report.add(CommonUtils.getAppPackVersionCode());
            report.add(CommonUtils.getsTraceID());
            report.add(mStartOpenGateEvent);
            report.add(mDragType);
            report.add(mPerformanceType);
            report.add(mStartToOpenPeriod);
            report.add(mIsShowNewGuide);
            report.add(mIsOnlyLongPressAreaGuide);
            HiViewReport.reportData(mMainServiceContext, 991330036, report);
        }
    }

    /**
     * Sent from doFinish when the open animation had finished, nothing was dropped on or reported
     * for a service, and the door had not closed yet.
     */
    private void reportStartDoorAbandon() {
        long currentTime = System.currentTimeMillis();
        if (mOpenGateFinish > 0L && currentTime > mOpenGateFinish
                && !mIsTriggers && !mIsDoorClosed && !mIsReportDragOnService) {
            List report = new ArrayList();
            report.add(true);
            report.add(TransGateStateManager.getInstance().getTransGateState().mDragStartTimeID);
            report.add(CommonUtils.getAppPackVersionCode());
            report.add(CommonUtils.getsTraceID());
            report.add(CommonUtils.getServiceIdList(mDockViewOperator, 0, 11));
            report.add(CommonUtils.getServiceListSize(mDockViewOperator));
            report.add(CommonUtils.getServiceIdList(mDockViewOperator, 12, 23));
            report.add(CommonUtils.getServiceIdList(mDockViewOperator, 24, 35));
            HiViewReport.reportData(mMainServiceContext, 991330037, report);
        }
    }

    /**
     * Sent both when the ripple ends and when the flow is interrupted; isInterrupt tells them
     * apart.
     */
    private void reportStartLongPress(boolean longPressAnimFlag, boolean isInterrupt, long diffTime) {
        List report = new ArrayList();
        report.add(CommonUtils.getAppPackVersionCode());
        report.add(CommonUtils.getsTraceID());
        report.add(longPressAnimFlag);
        report.add(isInterrupt);
        report.add(diffTime);
        HiViewReport.reportData(mMainServiceContext, 991330055, report);
    }

    /**
     * Clears per-drag flags, including the shared service-info and close-door-location flags,
     * before the new session starts.
     */
    private void resetState() {
        mDragActionIsStarted = false;
        mOpenDoorMsgHasCalled = false;
        TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsServiceInfoReady = false;
        TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsCloseDoorDragLocation = false;
    }

    /**
     * Posts notification 1001, so a later one replaces it, linking to the laboratory activity;
     * only content with a motion type whose guide is still needed gets one, and that type's show
     * flag is then set to 1.
     */
    private void sendMotionDragNotification(Context context, ClipDescription description) {
        final CommonUtils.MotionType type = CommonUtils.getMotionType(description);
        if (type == null || !CommonUtils.isMotionNeedGuide(context, type)) {
            return;
        }
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Log.e(TAG, "NotificationManager is null");
            return;
        }
        String channelId = context.getResources().getString(R.string.magic_portal_laboratory);
        NotificationChannel channel = new NotificationChannel(channelId, channelId,
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(context.getResources().getString(R.string.magic_portal_laboratory));
        notificationManager.createNotificationChannel(channel);
        Notification.Builder builder = new Notification.Builder(context, channelId);
        Intent intent = new Intent(context, MagicPortalLaboratoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentTitle(context.getResources().getString(R.string.magic_portal_laboratory))
                .setContentText(context.getResources().getString(type.notifyTextId))
                .setSmallIcon(R.drawable.launch_icon)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent);
        notificationManager.notify(1001, builder.build());

        CommonUtils.setGuideShowFlag(context, type.showFlagName, 1);
    }

    /**
     * Shows the collect center tip (type 7) once: it is skipped in oversea builds or when
     * action_sp_config says it was shown, needs the item's icon attached to a window, and records
     * collectCenterClickTimes as true after showing.
     */
    private void showCollectCenterTips(boolean isLeft) {
        if (CommonUtils.isOverseaVersion()) {
            Log.w(TAG, "showCollectTip isOverseaVersion");
            return;
        }
        SharedPreferences transGateSharedPreference = mMainServiceContext
                .getSharedPreferences("action_sp_config", Context.MODE_PRIVATE);
        if (CardGuidanceManager.isShownCollectCenterTips(mMainServiceContext,
                transGateSharedPreference)) {
            Log.w(TAG, "showCollectCenterTips is already shown");
            return;
        }
        HwRecyclerView dockRecyclerView = mDockViewOperator.getDockRecyclerView();
        if (dockRecyclerView == null) {
            return;
        }
        DockItemAdapter adapter = dockRecyclerView.getAdapter() instanceof DockItemAdapter
                ? (DockItemAdapter) dockRecyclerView.getAdapter() : null;
        View view = CommonUtils.getCollectCenterItemView(dockRecyclerView, adapter);
        if (view == null) {
            return;
        }
        View v = view.findViewById(R.id.service_icon);
        if (v != null && v.isAttachedToWindow()) {
            CardGuidanceManager.getInstance().showCardGuidanceToast(v, 7, isLeft, null);
            transGateSharedPreference.edit().putBoolean("collectCenterClickTimes", true).apply();
        } else {
            Log.w(TAG, "View not attached to window");
        }
    }

    /**
     * Guide mode: a 1000 px high window at the top centre that takes no focus; the door layout is
     * detached here and put back by handleOpenDoorEvent, and the tips card is pushed below the
     * hollow area plus the inset height.
     */
    private void showHalfWindow() {
        mLayoutParams.height = 1000;
        mLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        initTipCard();
        mBaseConstraintLayout.removeView(mDoorLayoutView);

        HwColumnLinearLayout guideTipsLayout
            = mBaseConstraintLayout.findViewById(R.id.guide_tips_include_layout);
        ViewGroup.LayoutParams params = guideTipsLayout.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlParams = (ViewGroup.MarginLayoutParams) params;

            int marginToHollowArea
                    = (int) mMainServiceContext.getResources().getDimension(R.dimen.margin_top_to_hollow_area);
            int marginTop = marginToHollowArea;
            if (mIsCreateByInstruction) {
                marginTop = marginToHollowArea + CommonUtils.getInsetsHeight(mMainServiceContext);
            }
            Log.i(TAG, "marginToHollowArea: " + marginToHollowArea + ",marginTop tips: " + marginTop);
            mlParams.topMargin = marginTop;
            guideTipsLayout.setLayoutParams(mlParams);
        }
        mWindowManager.addView(mBaseLayoutView, mLayoutParams);
    }

    /**
     * Posted after the drag bitmap is set; shows the guidance toast on an invisible square anchor
     * centred on (left, top). Its side is 2/7 of the longer screen side: on a 1080 by 2400 screen
     * that is 685 px, so the anchor sits at left - 342, top - 342.
     */
    private void showLongPressImageToast(float x, float y, int left, int top) {
        if (!isAbleToStartLongPressAnimation()) {
            return;
        }
        if (!mDragActionIsStarted) {
            return;
        }
        //for Lens special case that ACTION_DRAG_LOCATION event is not called normally
        if ((x == -1.0f || y == -1.0f) && CommonUtils.isHonorLensCutout(mCurrentClipData)) {
            return;
        }
        // -1 means no toast for this drag.
        int toastType = getLongPressToastType();
        if (toastType == -1) {
            return;
        }
        if (mLongPressLayout == null || mLongPressLayout.getCustomView() == null) {
            Log.e(TAG, "mLongPressLayout or mLongPressDropView is null");
            return;
        }
        View view = new View(mMainServiceContext);
        toastView = view;
        int toastWidth = Math.max(CommonUtils.getScreenWidth(mMainServiceContext),
                CommonUtils.getScreenHeight(mMainServiceContext)) * 2 / 7;
        int toastHeight = toastWidth;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(toastWidth, toastHeight);
        view.setClickable(false);
        view.setX(left - layoutParams.width / 2);
        view.setY((float) top - layoutParams.height / 2);
        view.setLayoutParams(layoutParams);
        mBaseConstraintLayout.addView(view);
        mGuideGuidanceManger.showCardGuidanceToast(view, toastType, false, null);
    }

    /**
     * Guide swipe hint: device states 2 to 4 use the vertical pad asset, 5 the horizontal pad
     * asset and all others the phone asset; it is centred horizontally below the image and tips
     * card, fades in over 500 ms and then loops.
     */
    private void showSwipeLottieAnimation() {
        mSwipeRightAnimation = new LottieAnimationView(mMainServiceContext);
        Resources resources = mMainServiceContext.getResources();
        if (resources == null) {
            Log.e(TAG, "error when set swipeAnimation");
            return;
        }

        int animationHeight = (int) resources.getDimension(R.dimen.guide_swipe_lottie_animation_height);
        ViewGroup.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                animationHeight);

        int deviceType = CommonUtils.getDeviceState(resources);
        if (deviceType == 2 || deviceType == 3 || deviceType == 4) {
            mSwipeRightAnimation.setAnimation("swipe_pad_vertical.json");
            Log.i(TAG, "swipeType:leve1");
        } else if (deviceType == 5) {
            mSwipeRightAnimation.setAnimation("swipe_pad_horizontal.json");
            Log.i(TAG, "swipeType:leve2");
        } else {
            mSwipeRightAnimation.setAnimation("swipe_phone.json");
            Log.i(TAG, "swipeType:leve0");
        }

        ((ConstraintLayout.LayoutParams) params).startToStart = ConstraintLayout.LayoutParams.PARENT_ID;

        ((ConstraintLayout.LayoutParams) params).endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;

        ((ConstraintLayout.LayoutParams) params).horizontalBias = 0.5f;

        mSwipeRightAnimation.loop(true);
        int marginToImage = (int) resources.getDimension(R.dimen.margin_top_to_image);
        int imageHeight = (int) resources.getDimension(R.dimen.guide_img_height);
        int tipsMargin = (int) resources.getDimension(R.dimen.margin_top_to_hollow_area);
        int tipsHeight = (int) resources.getDimension(R.dimen.guide_tips_card_height);
        int statusH = 0;
        // The status bar height counts only in the natural rotation.
        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_0) {
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusH = resources.getDimensionPixelSize(resourceId);
            }
        }


        // With 24 px to the image, a 400 px image, two 16 px margins, a 120 px card and an 80 px
        // status bar, the hint sits 656 px from the top.
        int marginTop = marginToImage + imageHeight + 2 * tipsMargin + tipsHeight + statusH;
        Log.i(TAG, "topToImage: " + marginToImage + ",imageHeight: " + imageHeight + ",topToHollowArea: " + tipsMargin
                + ",tipsCardHeight: " + tipsHeight + ",marginTop: " + marginTop);

        ((ConstraintLayout.LayoutParams) params).topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

        ((ConstraintLayout.LayoutParams) params).topMargin = marginTop;
        mSwipeRightAnimation.setLayoutParams(params);

        mSwipeRightAnimation.setAlpha(0f);

        if (mFragmentGuideType == 1) {
            mBaseConstraintLayout.addView(mSwipeRightAnimation);
        }

        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(mSwipeRightAnimation, "alpha", 0f, 1f);
        fadeInAnimator.setDuration(500);
        fadeInAnimator.start();
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                mSwipeRightAnimation.playAnimation();
            }
        });
    }

    /**
     * Puts the base window back to 1000 px after a failed guide drag and moves the banner to view
     * 0.
     */
    private void updateToHalfWindow() {
        mLayoutParams.height = 1000;
        mLayoutParams.alpha = 1;

        mLayoutParams.setTitle("TransGateHotAreaLayout");
        mWindowManager.updateViewLayout(mBaseLayoutView, mLayoutParams);
        mTextSwitchBanner.nextView(0);
    }

    public Bitmap getCutoutBitmap() {
        return mCutoutBitmap;
    }

    public View getDoorShadowBgView() {
        return mDoorShadowBg;
    }

    public IDragElemPopCallback getDragElemPopCallback() {
        return mDragElemPopCallback;
    }

    public GuideCircleButtonsView getGuideCircleButtonsView() {
        return mGuideCircleIconsView;
    }

    public GuideCircleShadowView getGuideCircleShadowView() {
        return mGuideCircleShadowView;
    }

    public HwImageView getHoverAreaImageView() {
        return hoverAreaImageView;
    }

    /**
     *  If the long press ripple animation is interrupted by drag event before the animation ends
     */
    public boolean getIsLongPressAnimInterrupt() {
        return mIsLongPressAnimInterrupt;
    }

    public boolean getIsOnlyLongPressAreaGuide() {
        return mIsOnlyLongPressAreaGuide;
    }

    public View getLongPressCanMoveArea() {
        return mLongPressCanMoveArea;
    }

    public FrameLayout getLongPressGuideLayout() {
        return mFrameLayout;
    }

    @Override
    public String getPackageName() {
        return mDragFromPackageName;
    }

    public HwImageView getPositionImageView() {
        return mPositionImageView;
    }

    /**
     * Takes the screenshot and also posts it as UI_MSG_BITMAP_READY so the door view gets it on
     * the UI thread; if the posted object is not a Bitmap, the handler captures again on a
     * background task.
     */
    public Bitmap getScreenShot() {
        Bitmap backgroundBitmap = prepareScreenShot();
        Message message = mUiHandler.obtainMessage();
        message.what = UI_MSG_BITMAP_READY;
        message.obj = backgroundBitmap;
        mUiHandler.sendMessage(message);
        return backgroundBitmap;
    }

    public TextSwitchBanner getTextSwitchBanner() {
        return mTextSwitchBanner;
    }

    public View getmBaseLayoutView() {
        return mBaseLayoutView;
    }

    public HwImageView getmLongPressGuideImageview() {
        return mLongPressGuideImageview;
    }

    /**
     * True only when the drop view is present, is in a second drag drop and needs scaling on
     * opening.
     */
    public boolean isNeedSecondDragScaleEnable() {
        return mLongPressLayout != null && mLongPressLayout.getCustomView() != null
                && mLongPressLayout.getCustomView().isSecondDragDrop()
                && mLongPressLayout.getCustomView().openDoorIsNeedScale();
    }

    /**
     * The single way to end a session, under mCloseDoorLock. While a drop on a service is in
     * progress it retries one second later, or sooner when the drop animation ends; otherwise the
     * first call sets mIsClearTransGate and closes the door, and later calls return.
     * UI_MSG_DOOR_CLOSED then sees the flag and removes the windows.
     */
    public void processDragEndEvent() {
        synchronized (mCloseDoorLock) {
            if (TransGateStateManager.getInstance().getTransGateState().mCloseDoorState.mIsDropOnService) {
                mUiHandler.removeMessages(UI_NSG_PROCESS_DRAG_EVENT);
                mUiHandler.sendEmptyMessageDelayed(UI_NSG_PROCESS_DRAG_EVENT, 1000L);
                Log.i(TAG, "Dropping on service item when processDragEndEvent");
                return;
            }
            if (mIsClearTransGate) {
                Log.i(TAG, "mIsClearTransGate");
                return;
            }
            mIsClearTransGate = true;
            Log.i(TAG, "processDragEndEvent");
            handleCloseDoorEvent();
        }
    }

    /**
     * Guide teardown: removes whichever windows are still attached, each in its own try, then
     * recycles.
     */
    public void recycleObjectForGuide() {
        if (mBaseLayoutView != null && mBaseLayoutView.isAttachedToWindow()) {
            try {
                Log.i(TAG, "removeView mBaseLayoutView");
                mWindowManager.removeViewImmediate(mBaseLayoutView);
            } catch (Exception e) {
                Log.e(TAG, "exception when remove mBaseLayoutView");
            }
        }
        if (mMainLayoutView != null && mMainLayoutView.isAttachedToWindow()) {
            try {
                Log.i(TAG, "removeView mMainLayoutView");
                mWindowManager.removeViewImmediate(mMainLayoutView);
            } catch (Exception e) {
                Log.e(TAG, "exception when remove mMainLayoutView");
            }
        }

        recycleObject();
    }

    /**
     * The image label detector is closed on a background task.
     */
    public void releaseCVClient() {
        if (mCVConnectUtil != null && mCVConnectUtil.getImageLabelDetector() != null) {
            MultiTaskUtils.executeTask(() -> {
                mCVConnectUtil.getImageLabelDetector().close();
            });
        }
    }

    /**
     * Lets a guide session close again by clearing the flag that makes processDragEndEvent treat
     * it as already closed.
     */
    public void resetStateInGuideActivity() {
        mIsClearTransGate = false;
    }

    public void setAnimationStatus(boolean isAnimated) {
        if (dockItemSingleOperator != null) {
            dockItemSingleOperator.getAnimationView().setVisibility(isAnimated ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Receives the drag shadow and its geometry. It stores the scaled size (w 300 with dragRatio
     * 0.8 gives 240), sets shotReady, hands the bitmap to the long press layout on a background
     * task and waits up to 250 ms; the toast is posted only if the hand-off finished in time, and
     * countDown is skipped when it throws.
     */
    public void setDragBuilderBitmap(Bitmap bitmap, final float x, final float y,
                                     final int left, final int top, final int w, final int h,
                                     final float dragRatio, final int type) {
        mOriViewW = (int) (w * dragRatio);
        mOriViewH = (int) (h * dragRatio);
        shotReady = true;
        if (mLongPressLayout != null) {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            MultiTaskUtils.executeTask(() -> {
                try {
                    mLongPressLayout
                            .setBitmapToCustomDropView(bitmap, x, y, left, top, mOriViewW, mOriViewH,
                                    type, dragRatio, mCurrentClipData);
                    countDownLatch.countDown();
                } catch (Exception e) {
                    Log.e(TAG, "setDragBuilderBitmap exception" + e.getMessage());
                }
            });
            boolean awaitResult = false;
            try {
                awaitResult = countDownLatch.await(250L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException when setDragBuilderBitmap");
            }
            if (awaitResult) {
                mUiHandler.post(() -> {
                    showLongPressImageToast(x, y, left, top);
                });
            }
        }
    }

    public void setDragElemPopCallback(IDragElemPopCallback dragElemPopCallback) {
        Log.i(TAG, "setDragElemPopCallback " + dragElemPopCallback);
        mDragElemPopCallback = dragElemPopCallback;
    }

    public void setFragmentGuideType(int guideType) {
        this.mFragmentGuideType = guideType;
    }

    /**
     * Applies to all five area views.
     */
    public void setIsResponseToDragEvent(boolean isResponseToDragEvent) {
        for (BaseActiveAreaView areaView : (List<BaseActiveAreaView>) mActiveAreaViews) {
            areaView.setIsResponseToDragEvent(isResponseToDragEvent);
        }
    }

    public void setSecondDragScale(float scale) {
        mSecondDragScale = scale;
    }

    /**
     * Turns scaling off for the long press layout, and for the dock list too when the drop view
     * needs scaling on opening.
     */
    public void setSecondDragScaleEnable() {
        CommonUtils.setViewScaleEnable(mLongPressLayout, false);
        if (mLongPressLayout != null && mLongPressLayout.getCustomView().openDoorIsNeedScale()) {
            CommonUtils.setViewScaleEnable(mDockViewOperator.getDockRecyclerView(), false);
        }
    }

    public void setTransGateGuideListener(TransGateGuideListener listener) {
        mTransGateGuideListener = listener;
    }

    /**
     * Adds a pop animation over the first visible dock item's icon, restarts it 500 ms after each
     * end, and shows a guidance toast whose callback removes the image. The toast type is 11 when
     * the new guide is active and that item is at position 0, else 2.
     */
    public void showPopUpTip(boolean isLeft) {
        View firstViewChild = null;
        int firstPosition = -1;
        if (mDockViewOperator != null && mDockViewOperator.getDockRecyclerView() != null) {
            HwRecyclerView recyclerView = mDockViewOperator.getDockRecyclerView();
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                firstPosition = layoutManager.findFirstVisibleItemPosition();
            }
            firstViewChild = recyclerView.getChildAt(0);
        }
        if (firstViewChild != null) {
            FrameLayout frameLayout = firstViewChild.findViewById(R.id.frameLayout_service_icon);
            HwImageView imageView = new HwImageView(mMainServiceContext);
            imageView.setId(1000);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    mMainServiceContext.getResources().getDimensionPixelSize(R.dimen.dock_item_icon_width),
                    mMainServiceContext.getResources().getDimensionPixelSize(R.dimen.dock_item_icon_width));
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.pop_animation);
            frameLayout.addView(imageView);
            if (imageView.getDrawable() instanceof AnimatedVectorDrawable) {
                AnimatedVectorDrawable popAnimation = (AnimatedVectorDrawable) imageView.getDrawable();
                popAnimation.registerAnimationCallback(new Animatable2.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        super.onAnimationEnd(drawable);
                        mUiHandler.postDelayed(popAnimation::start, 500L);
                    }
                });

                popAnimation.start();
                View v = firstViewChild.findViewById(R.id.service_icon);
                boolean isFirstItem = firstPosition == 0;
                int guideType = mIsShowNewGuide && isFirstItem ? 11 : 2;
                CardGuidanceManager.getInstance().showCardGuidanceToast(v, guideType, isLeft,
                        () -> frameLayout.removeView(imageView));
            }
        }
    }

    /**
     * Guide mode: the base window grows to full height, and the swipe hint is shown while the
     * guide drag has not succeeded.
     */
    public void updateToFullWindow() {
        mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.alpha = 1;

        mLayoutParams.setTitle("TransGateHotAreaLayout");
        if (mBaseLayoutView != null && mBaseLayoutView.isAttachedToWindow()) {
            mWindowManager.updateViewLayout(mBaseLayoutView, mLayoutParams);
            mBaseLayoutView.requestLayout();
        }
        if (!mIsDragSuccess) {
            showSwipeLottieAnimation();
        }
    }

    /**
     * Created on the main looper in the constructor, so every message it handles runs its view and
     * window changes on the UI thread.
     */
    private final class UiHandler extends Handler {
        UiHandler(Looper looper) {
            super(looper);
        }

        /**
         * Opens the door on one side. It first ensures the dock has items, adds or updates the
         * main window (not for guide types 2 and 3, which stay in the base window), marks the door
         * open, sets the background, puts the close area on the opposite side, attaches the dock,
         * and starts the open animation on the next layout pass.
         */
        private void handleOpenDoorEvent(final boolean isLeft) {
            mIsLeft = isLeft;
            if (mLongPressLayout != null && mLongPressLayout.getCustomView() != null) {
                mLongPressLayout.getCustomView().setDragPackage(mDragFromPackageName);
            }
            if (mDockViewOperator != null && mDockViewOperator.getAdapter() != null) {
                mDockViewOperator.getAdapter().checkFestivalService(mDockViewOperator.getAdapter().getData());
            }
            // An empty dock in a real drag falls back to remote defaults, then to the local
            // collect center item; with neither, the base window is hidden, a toast is shown and
            // the door does not open.
            if (mDockViewOperator != null && mDockViewOperator.getDockItemNum() <= 0) {
                Log.w(TAG, "Before open door, dock item num is 0");
                if (!mIsCreateByInstruction) {
                    List defaultDockItemList = mBrainConnectUtil.getDefaultDockItems();
                    if (defaultDockItemList != null && defaultDockItemList.size() > 0) {
                        mDockViewOperator.setDockItemInfoList(defaultDockItemList);
                        mPerformanceType = REMOTE_PERFORMANCE_TYPE;
                    } else {
                        List defaultDockItems = new ArrayList();
                        DockItemInfo collectService =
                                mDockInfoProcessUtil.getDefaultCollectCenterService(mMainServiceContext);
                        if (collectService != null) {
                            defaultDockItems.add(collectService);
                        } else {
                            Log.e(TAG, "Open door, but no service display!");
                            if (mBaseLayoutView != null) {
                                mBaseLayoutView.setVisibility(View.GONE);
                                Toast.makeText(mBaseLayoutView.getContext(),
                                        R.string.content_not_match,
                                        Toast.LENGTH_LONG).show();
                            }
                            mPerformanceType = DEFAULT_PERFORMANCE_SERVICE_NULL;
                            return;
                        }
                        mPerformanceType = DEFAULT_PERFORMANCE_SERVICE;
                        mDockViewOperator.setDockItemInfoList(defaultDockItems);
                    }
                }
            }
            // Intent and custom service data are refreshed off the UI thread.
            MultiTaskUtils.executeNoInterruptTask(() -> {
                TransGateStateManager.triggerGetIntent(mMainServiceContext);
                HispInfoManager.updateCustomService(mMainServiceContext);
            });

            // setAGPFrameRate(0) is called when the close animation ends.
            CommonUtils.setAGPFrameRate(1);
            // Guide mode puts the door layout back at index 0, behind the other children, after
            // showHalfWindow removed it.
            if (mIsCreateByInstruction) {
                ViewGroup.LayoutParams layoutParams = mDoorLayoutView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mBaseConstraintLayout.addView(mDoorLayoutView, 0, layoutParams);
            }
            CommonUtils.setViewScaleEnable(mMainLayoutView, true);
            if (!supportLongPressOpenDoor || mIsCreateByInstruction) {
                CommonUtils.setViewScaleEnable(mLongPressLayout, true);
            }
            // UI_MSG_DOOR_CLOSED may have set alpha to 0, so it is set back to opaque for the main
            // window.
            mLayoutParams.setTitle("TransGateMainLayout");
            mLayoutParams.alpha = 1;
            if (mFragmentGuideType == 3) {
                mFrameLayout.setVisibility(View.VISIBLE);
            } else {
                mFrameLayout.setVisibility(View.GONE);
            }
            if (mFragmentGuideType != 2 && mFragmentGuideType != 3) {
                if (mMainLayoutView != null) {
                    // A main window still attached from an earlier opening is updated; otherwise
                    // it is added.
                    if (mMainLayoutView.getParent() != null) {
                        mWindowManager.updateViewLayout(mMainLayoutView, mLayoutParams);
                    } else {
                        mWindowManager.addView(mMainLayoutView, mLayoutParams);
                    }
                } else {
                    Log.w(TAG, "mMainLayoutView is null !");
                }
            }

            TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsDoorOpened = true;
            mIsDoorClosed = false;
            if (mDoorLayoutView.getVisibility() != View.VISIBLE) {
                mDoorLayoutView.setVisibility(View.VISIBLE);
            }
            // The blur captured by UI_MSG_PREPARE_BACKGROUND stays when both bitmap and background
            // exist (guide mode sets it again from the bitmap); otherwise the default blur
            // drawable is used.
            if (mBackgroundBitmap != null && mBlurredBackgroundView.getBackground() != null) {
                if (mIsCreateByInstruction) {
                    mBlurredBackgroundView.setBackground(new BitmapDrawable(mBackgroundBitmap));
                }
            } else {
                mBlurredBackgroundView.setBackground(mMainServiceContext.getDrawable(R.drawable.default_blur_background));
            }
            for (BaseActiveAreaView areaView : (List<BaseActiveAreaView>) mActiveAreaViews) {
                areaView.setIsDoorOpened(true);
            }
            CloseDoorAreaView areaView;
            // The close area goes on the side opposite the opening: a left opening shows the right
            // close area and removes the left one, and vice versa.
            if (isLeft) {
                if (mMainConstraintLayout.indexOfChild(mRightCloseDoorAreaView) == -1) {
                    mMainConstraintLayout.addView(mRightCloseDoorAreaView);
                }
                mMainConstraintLayout.removeView(mLeftCloseDoorAreaView);
                areaView = mRightCloseDoorAreaView;
            } else {
                if (mMainConstraintLayout.indexOfChild(mLeftCloseDoorAreaView) == -1) {
                    mMainConstraintLayout.addView(mLeftCloseDoorAreaView);
                }
                mMainConstraintLayout.removeView(mRightCloseDoorAreaView);
                areaView = mLeftCloseDoorAreaView;
            }
            areaView.setVisibility(View.VISIBLE);

            // For guide types 2 and 3 a single dock item is added to the base layout; otherwise
            // the dock list goes into the main layout, and UI_MSG_DOOR_CLOSED removes it again.
            if (mDockViewOperator != null) {
                mDockViewOperator.setPos(isLeft);
                if (mFragmentGuideType == 2 || mFragmentGuideType == 3) {
                    dockItemSingleOperator = new DockItemSingleOperator(mMainServiceContext);

                    if (mFragmentGuideType == 3) {
                        dockItemSingleOperator.getAnimationView().setVisibility(View.GONE);
                    }

                    View singleItemView = dockItemSingleOperator.getSingleItemView();
                    dockItemSingleOperator.setSingleItemViewListener(view -> {
                        if (mTransGateGuideListener != null) {
                            mTransGateGuideListener.onDockItemViewClick(view);
                        }
                    });
                    mBaseConstraintLayout.addView(singleItemView);
                } else {
                    mMainConstraintLayout.addView(mDockViewOperator.getDockRecyclerView());
                }
            }

            mOpenAndShutView.setIsLeft(isLeft);
            // The fullscreen flags are added again if the main view's visibility was reset to 0.
            if (mMainLayoutView != null && mMainLayoutView.getSystemUiVisibility() == 0) {
                mMainLayoutView.setSystemUiVisibility(mMainLayoutView.getWindowSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }

            // The animators are prepared only after the next layout pass, once the added views
            // have sizes.
            mMainConstraintLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Log.i(TAG, "mMainConstraintLayout onGlobalLayout");
                    mMainConstraintLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setOpenDoorAnimator(isLeft);
                }
            });

            mIsDockViewIn = true;
            if (supportLongPressOpenDoor) {
                AccessibilityUtils.announceForPressOpenDoor(isLeft);
            } else {
                AccessibilityUtils.announceForOpenDoor(isLeft);
            }

            // For guide types 2 and 3 the base layout's next layout pass also builds the open
            // animation, since the single item lives there.
            if (mFragmentGuideType == 2 || mFragmentGuideType == 3) {
                mBaseConstraintLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Log.i(TAG, "mBaseConstraintLayout onGlobalLayout");
                        mBaseConstraintLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setOpenDoorAnimator(isLeft);
                    }
                });
            }
        }

        /**
         * Shows the first guidance toast (type 0) on the side's guide animation, only in real
         * drags when CardGuidanceManager asks for it and the door has not started opening.
         */
        private void handleStartGuideEvent(final boolean isLeft) {
            int viewId = isLeft ? R.id.left_guide_anim_obj : R.id.right_guide_anim_obj;
            View animationView = mBaseLayoutView.findViewById(viewId);
            if (CardGuidanceManager.isNeedToast(mMainServiceContext) && !mIsCreateByInstruction) {
                if (!mStartAniFlag) {
                    CardGuidanceManager.getInstance().showCardGuidanceToast(animationView, 0, isLeft, null);
                }
            }
        }

        /**
         * Builds and starts the open set from the dock move-in, single item, circle shadow, door
         * and opened side's guide animators, all with the door's duration and interpolator. A
         * running close set is cancelled first and its progress handed to the dock; the start
         * stamps the report times, and the end records guide progress, posts UI_MSG_OPEN_GUIDE and
         * limits where the long press layout takes taps.
         */
        private void setOpenDoorAnimator(final boolean isLeft) {
            if (mDockViewOperator == null || mOpenAndShutView == null) {
                return;
            }
            mOpenAndShutView.setOpenDoor(true);
            List list = mDockViewOperator.prepareDockMoveInAnimator();
            ValueAnimator openDoorAnimator = mOpenAndShutView.prepareOpenDoorAnimator();
            if (dockItemSingleOperator != null) {
                list.addAll(dockItemSingleOperator.prepareDockMoveInAnimator());
            }
            if (mGuideCircleShadowView != null) {
                list.add(mGuideCircleShadowView.prepareOpenDoorAnimator());
            }
            list.add(openDoorAnimator);
            list.addAll((isLeft ? mLeftTriggerDoorAreaView : mRightTriggerDoorAreaView).getOpenDoorGuideAnim());
            mOpenDoorAnimator = new AnimatorSet();
            mOpenDoorAnimator.setDuration(openDoorAnimator.getDuration());
            mOpenDoorAnimator.setInterpolator(openDoorAnimator.getInterpolator());
            mOpenDoorAnimator.playTogether((Animator[]) list.toArray(new ValueAnimator[0]));
            mDockViewOperator.mAnimatedFraction = -1f;
            if (mCloseDoorAnimator != null) {
                // The close set's first child gives the progress the dock move-in starts from; a
                // non-ObjectAnimator child leaves it at -1.
                Animator closeDoorAnimator = (Animator) mCloseDoorAnimator.getChildAnimations().get(0);
                if (closeDoorAnimator != null) {
                    if (closeDoorAnimator instanceof ObjectAnimator) {
                        mDockViewOperator.mAnimatedFraction = ((ObjectAnimator) closeDoorAnimator).getAnimatedFraction();
                    } else {
                        Log.e(TAG, "Animator is not an instance of ObjectAnimator");
                    }
                }
                mCloseDoorAnimator.cancel();
            }
            // The remote side is told the door is open before the animation starts, and scaling is
            // turned on when the drop view needs it.
            if (mDragElemPopCallback != null) {
                try {
                    Log.i(TAG, "notifyOpenDoorState true");
                    mDragElemPopCallback.notifyOpenDoorState(true);
                    if (mLongPressLayout != null
                            && mLongPressLayout.getCustomView().openDoorIsNeedScale()) {
                        CommonUtils.setViewScaleEnable(mDockViewOperator.getDockRecyclerView(), true);
                        CommonUtils.setViewScaleEnable(mLongPressLayout, true);
                    }
                } catch (RemoteException e) {
                    Log.i(TAG, "notifyOpenDoorState RemoteException");
                }
            }
            mOpenDoorAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    if (mLongPressLayout != null) {
                        mLongPressLayout.getCustomView().setLeftOrRight(isLeft);
                    }
                    mStartAniFlag = true;
                    mStartOpenGate = System.currentTimeMillis();
                    // Resetting the close time keeps reportCloseDoorAbandon from counting a close
                    // that came before this opening.
                    mDoorClosedTime = 0;
                    mStartOpenGateEvent = true;
                    mCircleTriggerMagicGate = mIsCircleInPage;
                    startFireWorksAnimation(mBackgroundFireworks, mBlurredBackgroundView, mIsLeft);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mFinishAniFlag = true;
                    // Only one record per opening: special guide triggered, drop guide shown, or
                    // the drop count for an ordinary long press drag.
                    if (mIsShowNewGuide) {
                        DragAndKnuckleNewGuideManager.getInstance().recordGuideTriggered(mMainServiceContext);
                    } else if (mIsOnlyLongPressAreaGuide) {
                        DragAndKnuckleNewGuideManager.getInstance().recordDropGuideShown(mMainServiceContext);
                    } else if (!mIsCreateByInstruction && supportLongPressOpenDoor && !isMagicText) {
                        CommonUtils.incrementDropCount(mMainServiceContext);
                    }
                    mOpenGateFinish = System.currentTimeMillis();
                    Message message = new Message();
                    message.what = UI_MSG_OPEN_GUIDE;
                    message.arg1 = isLeft ? 1 : 0;
                    mUiHandler.sendMessage(message);
                    if (!mIsCreateByInstruction && mLongPressLayout != null) {
                        Rect rect;
                        // The tappable rect is the screen beside the dock: for a left door with
                        // the dock's right edge at 400 on a 1080 px screen it spans x 400 to 1080;
                        // for a right door it spans 0 to the dock's left edge, both at full
                        // height.
                        if (isLeft) {
                            rect = new Rect(mDockViewOperator.getDockRecyclerView().getRight(), 0,
                                    CommonUtils.getScreenWidth(mMainServiceContext),
                                    CommonUtils.getRealScreenHeight(mMainServiceContext));
                            mLongPressLayout.setClickableRect(rect);
                        } else {
                            rect = new Rect(0, 0, mDockViewOperator.getDockRecyclerView().getLeft(),
                                    CommonUtils.getRealScreenHeight(mMainServiceContext));
                            mLongPressLayout.setClickableRect(rect);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // A cancelled opening tells the remote side the door is not open and turns
                    // scaling off.
                    if (mDragElemPopCallback != null) {
                        try {
                            mDragElemPopCallback.notifyOpenDoorState(false);
                            if (mLongPressLayout != null
                                    && mLongPressLayout.getCustomView().openDoorIsNeedScale()) {
                                CommonUtils.setViewScaleEnable(mLongPressLayout, false);
                            }
                        } catch (RemoteException e) {
                            Log.i(TAG, "notifyOpenDoorState RemoteException");
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            mOpenDoorAnimator.start();
        }

        @Override
        public void handleMessage(Message message) {
            Log.i(TAG, "Handle UI msg: " + message.what);
            switch (message.what) {
                case UI_MSG_OPEN_DOOR:
                    // A shown update dialog keeps the door shut.
                    if (mIsUpdateDialogShow) {
                        Log.i(TAG, "update dialog show door not need open");
                        break;
                    }
                    try {
                        Message msg = Message.obtain(null, 1, 0, 0);
                        Log.i(TAG, "hide the collectCenterService");
                        if (mBinderServiceUtil.getCollectCenterService() != null) {
                            mBinderServiceUtil.getCollectCenterService().send(msg);
                        }
                    } catch (RemoteException ex) {
                        Log.e(TAG, "send message error");
                    }
                    // Guide mode removes the swipe hint and, except for type 3, moves the banner
                    // to view 2.
                    if (mIsCreateByInstruction) {
                        if (mBaseConstraintLayout.indexOfChild(mSwipeRightAnimation) != -1) {
                            mBaseConstraintLayout.removeView(mSwipeRightAnimation);
                        }
                        if (mFragmentGuideType != 3) {
                            mTextSwitchBanner.nextView(2);
                        }
                    }
                    // Only arg1 1 means left, so the long press path's arg1 0 opens on the right.
                    boolean isLeft = message.arg1 == 1;
                    if (mLongPressLayout != null) {
                        mLongPressLayout.setIsLeft(isLeft);
                        mLongPressLayout.setGuideAreaMargin();
                    }
                    handleOpenDoorEvent(isLeft);
                    break;
                case UI_MSG_CLOSE_DOOR:
                    handleCloseDoorEvent();
                    break;
                case UI_MSG_START_GUIDE:
                    handleStartGuideEvent(message.arg1 == 1);
                    break;
                case UI_MSG_DOOR_CLOSED:
                    // The main window is not removed here: the dock list is detached and the
                    // window made transparent, except inside the guide activity, so the next
                    // opening only updates it.
                    if (mDoorLayoutView != null && mIsCreateByInstruction && mBaseConstraintLayout != null
                            && mBaseConstraintLayout.indexOfChild(mDoorLayoutView) != -1) {
                        mBaseConstraintLayout.removeView(mDoorLayoutView);
                    }

                    try {
                        if (mMainLayoutView != null && mMainLayoutView.isAttachedToWindow()) {
                            Log.i(TAG, "Removed mMainLayoutView when close door");
                            mMainConstraintLayout.removeView(mDockViewOperator.getDockRecyclerView());
                            if (!GuideState.getInstance().isInGuideActivity()) {
                                mLayoutParams.alpha = 0f; // 0: transparent, 1: opaque
                            }
                            mLayoutParams.setTitle("TransGateMainLayout");
                            mWindowManager.updateViewLayout(mMainLayoutView, mLayoutParams);
                        }
                    } catch (Exception mainLayoutException) {
                        Log.w(TAG, "Remove mainLayoutView exception when UI_MSG_DOOR_CLOSED");
                    }

                    // Windows are removed only once the session is cleared; otherwise the door can
                    // open again in the same drag.
                    if (mIsClearTransGate) {
                        Log.i(TAG, "removeTransGateWindow");
                        removeTransGateWindow();
                    }
                    mIsDoorClosed = true;
                    break;
                // Real drags pick one tip for the first visible dock item: type 10 while the
                // special guide runs and no long press drop succeeded, otherwise type 1 with
                // showCollectCenterTips as its callback, otherwise the collect center tip
                // directly.
                case UI_MSG_OPEN_GUIDE:
                    if (!mIsCreateByInstruction && mDockViewOperator != null) {
                        if (mIsShowNewGuide && mLongPressLayout != null
                                && !mLongPressLayout.mIsLongPressDropSuccess) {
                            HwRecyclerView recyclerView = mDockViewOperator.getDockRecyclerView();
                            View firstViewChild = recyclerView.getChildAt(0);
                            if (firstViewChild != null) {
                                View v = firstViewChild.findViewById(R.id.service_icon);
                                if (v != null && v.isAttachedToWindow()) {
                                    CardGuidanceManager.getInstance().showCardGuidanceToast(v, 10, mIsLeft, null,
                                            mDockViewOperator.getDockRecyclerView());
                                }
                            }
                        } else if (CardGuidanceManager.isNeedToast(mMainServiceContext)) {
                            HwRecyclerView recyclerView = mDockViewOperator.getDockRecyclerView();
                            View firstViewChild = recyclerView.getChildAt(0);
                            if (firstViewChild != null) {
                                View v = firstViewChild.findViewById(R.id.service_icon);
                                if (v != null && v.isAttachedToWindow()) {
                                    CardGuidanceManager.getInstance().showCardGuidanceToast(v, 1, mIsLeft, () -> {
                                        showCollectCenterTips(mIsLeft);
                                    });
                                }
                            }
                        } else {
                            showCollectCenterTips(mIsLeft);
                        }
                    }
                    break;
                case UI_NSG_PROCESS_DRAG_EVENT:
                    processDragEndEvent();
                    break;
                // The first pass makes the door visible and re-posts itself after 100 ms; the next
                // pass finds it visible and marks the pre-draw ready. Each pass marks the pre-draw
                // as started.
                case UI_MSG_PREDRAW:
                    if (mDoorLayoutView.getVisibility() != View.VISIBLE) {
                        mDoorLayoutView.setVisibility(View.VISIBLE);
                        sendEmptyMessageDelayed(UI_MSG_PREDRAW, 100);
                        Log.i(TAG, "Open door condition, pre draw view ready.");
                    } else {
                        TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsPreDrawViewReady = true;
                    }
                    TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsStartPreDrawView = true;
                    break;
                // The blur is applied only while the session is active and the door not yet open.
                case UI_MSG_PREPARE_BACKGROUND:
                    if (!mIsClearTransGate
                            && !TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsDoorOpened) {
                        mBlurredBackgroundView.setBackground(new BitmapDrawable(mBackgroundBitmap));
                        TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsBlurBackgroundReady = true;
                        Log.i(TAG, "Open door condition, blur background ready.");
                    }
                    break;
                // The door view gets the posted bitmap, or a fresh capture from a background task;
                // on unfolded or pad devices the private flag is added to the shared params only
                // and takes effect with the next window add or update.
                case UI_MSG_BITMAP_READY:
                    if (message.obj instanceof Bitmap) {
                        mOpenAndShutView.setBitmap((Bitmap) message.obj);
                    } else {
                        MultiTaskUtils.executeTask(() -> mOpenAndShutView.setBitmap(prepareScreenShot()));
                    }
                    if (CommonUtils.isFoldExpandState() || UiUtils.isPad()) {
                        new WindowManagerEx.LayoutParamsEx(mLayoutParams)
                                .addHnPrivateFlags(536870912);
                    }
                    break;
                // Marks service info ready, reloads the dock with the gallery service moved first
                // in real drags, and advances the long press ring.
                case UI_MSG_QUERY_SERVICE_INFO:
                    TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsServiceInfoReady = true;
                    if (mDockViewOperator != null && !mIsCreateByInstruction) {
                        List items = mBrainConnectUtil.getDockItems();
                        if (items != null && !items.isEmpty()) {
                            items = mDockInfoProcessUtil.moveGalleryServiceToFirst(items);
                        }
                        mDockViewOperator.setDockItemInfoList(items);
                    }
                    Log.i(TAG, "Open door condition, service info ready.");
                    interruptAnimatorWithOpenDoor();
                    break;
                case UI_MSG_NOT_OPEN_DOOR:
                    // Sends what -1 to the collect center.
                    try {
                        Message msg = Message.obtain(null, -1, 0, 0);
                        Log.i(TAG, "send not open door message to collectCenter");
                        if (mBinderServiceUtil.getCollectCenterService() != null) {
                            mBinderServiceUtil.getCollectCenterService().send(msg);
                        }
                    } catch (RemoteException ex) {
                        Log.e(TAG, "send not open door message error");
                    }
                    break;
                case UI_MSG_DRAG_FINISH:
                    doFinish();
                    break;
                case UI_MSG_STOP_SCROLL:
                    if (mDockViewOperator != null) {
                        mDockViewOperator.stopScroll();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Registered with mBrainConnectUtil in parseIntentDragData; the registered lambda sends
     * reportClipData.
     */
    public interface TransGateReportInfoListener {
        /**
         * Start report Transgate
         */
        void report();
    }
}
