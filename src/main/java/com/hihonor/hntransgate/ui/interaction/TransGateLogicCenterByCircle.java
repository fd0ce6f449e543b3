/*
 * Drives one knuckle-circle session and its sibling entries, such as magic pen, screenshot, scroll
 * shot, split, float and finger, from a captured screenshot to a triggered service. The
 * constructor gets the screenshot and selection rectangle from the intent or a bound service,
 * inflates an overlay into the host activity's window, starts CV text and image extraction on a
 * worker task, and plays the scan and ripple animation over the selection. When the flow light
 * starts it posts message 1, which opens the door. CV output becomes a KnuckleRingProcess, a
 * ClipData and a request to the brain and resolver services, whose dock items arrive as message 11
 * and end the loading animation. Adjusting the crop rectangle closes the door and reopens it with
 * a rebuilt ClipData, while tapping or dropping on a dock item closes the door, triggers the
 * service and finishes the activity. UI work is serialized through UiHandlerByCircle on the main
 * looper, and mDoorStates decides which animations and tips may run.
 */
package com.hihonor.hntransgate.ui.interaction;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.gesture.Gesture;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.BaseBundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.provider.Settings;
import android.system.ErrnoException;
import android.text.TextUtils;
import android.util.Pair;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.android.appclip.AppClipInfo;
import com.hihonor.android.appclip.AppClipManager;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.globalwrite.MagicPenService;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.AppClipService;
import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.serviceload.BinderServiceUtil;
import com.hihonor.hntransgate.serviceload.BrainConnectUtil;
import com.hihonor.hntransgate.serviceload.CVConnectionUtil;
import com.hihonor.hntransgate.serviceload.CVResult;
import com.hihonor.hntransgate.serviceload.CVTextResult;
import com.hihonor.hntransgate.serviceload.KnuckleRingProcess;
import com.hihonor.hntransgate.serviceload.ServiceLogicUtil;
import com.hihonor.hntransgate.serviceload.TransGateConnect;
import com.hihonor.hntransgate.ui.magictext.parser.OcrResultParserV2;
import com.hihonor.hntransgate.ui.magictext.regulardata.LineInfo;
import com.hihonor.hntransgate.ui.magictext.regulardata.RegularTextInfo;
import com.hihonor.hntransgate.ui.settings.ui.SmartAbilitySwitchUtil;
import com.hihonor.hntransgate.ui.settings.utils.IllustrationUtils;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.ui.view.director.CardGuidanceManager;
import com.hihonor.hntransgate.ui.view.dock.DockItemAdapter;
import com.hihonor.hntransgate.ui.view.dock.DockItemDecoration;
import com.hihonor.hntransgate.ui.view.dock.DockItemInfo;
import com.hihonor.hntransgate.ui.view.door.ButtonsView;
import com.hihonor.hntransgate.ui.view.door.CapsuleButton;
import com.hihonor.hntransgate.ui.view.door.CropView;
import com.hihonor.hntransgate.ui.view.door.DreamyRippleCircleView;
import com.hihonor.hntransgate.ui.view.door.OpenAndShutView;
import com.hihonor.hntransgate.ui.view.door.ScanAnimationView;
import com.hihonor.hntransgate.utils.AccessibilityUtils;
import com.hihonor.hntransgate.utils.ClipboardUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.DragAndKnuckleNewGuideManager;
import com.hihonor.hntransgate.utils.HiViewReport;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.MultiTaskUtils;
import com.hihonor.hntransgate.utils.RectUtil;
import com.hihonor.hntransgate.utils.TransGateBitmapUtils;
import com.hihonor.hntransgate.utils.TransGateStateManager;
import com.hihonor.mcs.intelligence.visionkit.data.infoExtractor.ExtractInfo;
import com.hihonor.mcs.intelligence.visionkit.data.infoExtractor.ImageInfoForExtract;
import com.hihonor.systemui.IScreenShotImage;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 指关节划圈跳转逻辑（包括魔法笔、截屏、分屏、悬浮等入口）
 * 这部分包含有UI
 *
 */
public class TransGateLogicCenterByCircle extends AbstractLogicCenter implements CropView.RectChangeListener {
    private static final String TAG = "TransGateLogicCenterByCircle";

    /**
     * Upper bound for a loading phase: startLoadingAnimation posts mStopLoadingRunnable with this
     * delay, so stopLoading runs at the latest 2.2 s after loading starts even if no service list
     * message ever arrives.
     */
    private static final long LOADING_STAY_MAX_TIME = 2200L;

    /**
     * Shared by the fade-in and the fade-out built in getLoadingFadeAnimator, so the bottom light
     * and the star always appear and disappear at the same speed.
     */
    private static final long FADE_DURATION = 200L;

    /**
     * File name looked up in the app's external pictures directory by onOpenDoorReallyStart, only
     * when no blurred background bitmap is available; if that file is also missing, a bundled
     * drawable is used instead.
     */
    private static final String STRING_DEFAULT_BACKGROUND_IMG = "blurwallpaper.png";

    /**
     * Read once from the system setting, defaulting to 0 when it is absent. The scroll entry
     * passes 0 to KnuckleRingProcess instead of this value, and any non-zero value makes
     * showButtonTip skip the switch-button bubble.
     */
    private final int autoRecognitionSwitchValue;

    /**
     * Window of the host activity: the overlay is added to it, and its flags are changed for the
     * task bar and during door opening.
     */
    private final Window window;

    /**
     * Set only once parseIntentCircleData has accepted the screenshot and rectangle; stopLoading
     * subtracts it from the current time to get mCircleFinishDiffTime.
     */
    public long mStartCircleGateTime = 0;

    /**
     * Milliseconds from a successful parse until the dock list was shown or the session gave up
     * with no service; sent as one field of reportClipData.
     */
    private long mCircleFinishDiffTime = 0;

    /**
     * 开门动画开始的标志位
     */
    public boolean mStartAniFlag = false;

    /**
     * 跳转事件开始
     */
    public boolean mStartOpenGateEvent = false;

    /**
     * 开门动画开始时间
     */
    public long mStartOpenGate = 0;

    /**
     * 动画结束的标志位
     */
    public boolean mFinishAniFlag = false;

    /**
     * 划圈事件ID
     */
    public long mCircleStartTimeId = 0;

    /**
     * 开门动画结束时间
     */
    public long mOpenGateFinish = 0;

    /**
     * 调整选框范围次数
     */
    private int mReselectRangeNumber = 0;

    /**
     * 调整选中识别到实体类型的次数
     */
    public int mReselectTypeNumber = 0;

    /**
     * 是否未触发服务就放弃
     */
    public boolean mAbandonAfterGateEvent = true;

    /**
     * 关门动画开始时间
     */
    private long mDoorCloseTime = 0;

    /**
     * 拖拽开始时间
     */
    private long mDragStartTime = 0;

    /**
     * Gets the blurred background, a saved image or a default drawable as its background in
     * onOpenDoorReallyStart; the fireworks animation plays over it.
     */
    private View mBlurredBackgroundView;

    private HwImageView mBackgroundFireworks;

    private View mCircleMainLayoutView;

    private WindowManager.LayoutParams mLayoutParams;

    /**
     * Ripple drawn over the selection while scanning. handleOpenDoor ends it 400 ms into the
     * paused door animation, before the door really starts to open.
     */
    private DreamyRippleCircleView mCircleDreamyRipple;

    private DockItemAdapter adapter;

    private HwRecyclerView hwRecyclerView;

    /**
     * Built afresh by handleAlwaysCloseDoorEvent on each crop adjustment;
     * handleAlwaysOpenDoorEvent checks whether it is still running before it reopens.
     */
    private AnimatorSet animatorSetClose;

    private AnimatorSet animatorSetOpen;

    /**
     * Door-closing animation built by handleCloseDoorEvent. It exists only when the door was fully
     * open, because in any other state the session ends without an animation.
     */
    private AnimatorSet mCloseDoorAnimator;

    /**
     * Composite image built by dealScreenShotMask. It is recycled before each rebuild and again in
     * recycleObject, so callers must not keep the returned bitmap beyond the session.
     */
    private Bitmap mResultBitmap;

    /**
     * ClipData built once by the first handleCvData call and passed to every handleTriggerService
     * call from a tap or a drop. reconnectBrain builds its own ClipData for the crop view and does
     * not assign this field.
     */
    private ClipData mClipData;

    private ConstraintLayout mMainConstraintLayoutByCircle;

    // 底部光效
    private com.hihonor.uikit.phone.hwimageview.widget.HwImageView mBottomLightView;

    private com.hihonor.uikit.phone.hwimageview.widget.HwImageView mStarView;

    /**
     * Integer copy of mRectF made at the end of parseIntentCircleData. It stays null when parsing
     * threw before that point, and then the session finishes at once; it is also the default CV
     * result shown before real CV output arrives.
     */
    private Rect mRect;

    /**
     * Screen area of the screenshot thumbnail, taken from the thumbnail_rect int-array extra; used
     * as the scan and ripple area for screenshot entries and by calculateThumbnail.
     */
    private Rect mScreenShotRect;

    /**
     * Shot rectangle given to the crop view for the split, float and scroll entries; it comes from
     * thumbnail_sub_rect or, for scroll without that extra, from calculateThumbnail.
     */
    private Rect mThumbnailRect;

    private int minCropSize;

    private Gesture mGesture;

    /**
     * Written on the CV worker thread in connectCV and read on the UI thread by handleCvData and
     * setCropViewAfterCv; it stays null until OCR text has been parsed.
     */
    private RegularTextInfo mRegularTextinfo;

    /**
     * Selection in screen coordinates. For gesture entries it is the gesture bounding box, for
     * screenshot entries it comes from calculateRectF; showAnimation crops the screenshot with it.
     */
    private RectF mRectF;

    private ScanAnimationView mScanAnimationView;

    /**
     * From the isFromHover extra; for the normal screenshot entry calculateRectF then limits the
     * selection to the top half of the display.
     */
    private boolean mIsFromHover;

    private View mDoorLayoutView;

    public String mSelectEntityType;

    private String mCircleFromPackageName;

    /**
     * Estimated end time of the crop-adjust close animation, set to start time plus 250 ms;
     * handleAlwaysOpenDoorEvent uses it to decide how long to wait before reopening.
     */
    private long mDoorClosedTime = 0;

    /**
     * Set by the first setCropViewAfterCv call. After that, later calls only update the selected
     * area instead of resetting the crop rectangle and stopping the scan again.
     */
    private boolean mIsFirstCropViewPrepared = false;

    private ButtonsView mCircleButtonsView;

    private com.hihonor.uikit.phone.hwimageview.widget.HwImageView mMaskView;

    private CropView mCropView;

    private OpenAndShutView mOpenAndShutView;

    private CVConnectionUtil mCVConnectUtil;

    /**
     * Pair whose first element is the image-rectangle list and whose second is the text-rectangle
     * list; written by the CV worker and applied to mProcess only when the text list is not empty.
     */
    private Pair mCvResultPair;

    /**
     * Created only by the first handleCvData call, which is either the default path in
     * onFlowLightAnimationStart or the real CV result, whichever runs first; later CV data is
     * pushed into it with setCvResult.
     */
    private KnuckleRingProcess mProcess;

    private MagicPenService mMagicPenService;

    /**
     * URI of the scroll shot from the scrollShotUri extra; the scroll entry shares, saves and
     * stores that image through it instead of the cropped screenshot.
     */
    private Uri mScrollShotUri;

    /**
     * Image fetched from the screenshot service with type 1. For the scroll entry it is the long
     * image itself; for split and float it is drawn into mRectF over the masked screenshot.
     */
    private Bitmap mSelectedScreenBitmap;

    /**
     * Screenshot returned by prepareScreenShot for screenshot-type entries; showAnimation shows it
     * in the mask view, and handleOpenDoorEventByCircle hands it to the door view.
     */
    private Bitmap mSysScreenshotBitmap;

    private AnimatorSet mOpenDoorAnimator;

    /**
     * Scaled width of the scroll image in dp. calculateRectF sets it only for the scroll entry,
     * and showCircleIconsView uses it to choose where the buttons go horizontally.
     */
    private float mSelectBitmapWidth = 0;

    /**
     * Start margin of the scroll image, 36 dp converted to pixels; calculateRectF shifts the image
     * right by it, and showCircleIconsView offsets the buttons by it.
     */
    private float mMarginStartPx = 0;

    private Activity mActivity;

    /**
     * Entry code: 1 magic pen, 2 normal screenshot, 3 scroll, 4 split, 5 float, 6 finger, any
     * other value knuckle circle, matching obtainStartTransGateSource. It chooses how the
     * screenshot and rectangle are obtained and drawn.
     */
    private int mFromWhere;

    // 0 关闭，1 开门中，2 已打开，3 关门中
    private int mDoorStates = 0;

    /**
     * Serializes processDragEndEvent, so that checking the drop flag and setting mIsClearTransGate
     * happen together and the door is closed at most once after a drag.
     */
    private Object mCloseDoorLock = new Object();

    /**
     * 上报用的识别数量（文本为字数，否则为1）
     */
    private int mCircleFileNumber = 0;

    /**
     * 拖拽结束后是否已执行关门的标志位
     */
    private volatile boolean mIsClearTransGate = false;

    private boolean mIsCreateByInstruction = false;

    /**
     * dockbar宽度
     */
    private int dockViewWidthPixel = 0;

    /**
     * recycleView超额部分宽度
     */
    private int extraRecyclerWidth = 0;

    /**
     * 性能分析：
     * 0 走大模型触发的服务
     * 1 走loadResolver的默认服务
     * 2 走合集中心的服务
     * 3 无服务可展示
     * 4 走vlm图文识别触发的服务
     */
    private int mPerformanceType = 0;

    /**
     * Navigation-bar height when getDiffMargin decides the bar needs room, otherwise 0; used by
     * the dock item decoration and when showCircleIconsView tests whether the buttons fit below
     * the crop.
     */
    private int bottomDiff = 0;

    /**
     * Extra right-side width from CommonUtils, used as the end margin of the dock list and the
     * bottom light, and subtracted from the slide-in target in landscape.
     */
    private float excludeWidth = 0;

    /**
     * 引导提示相关的配置
     */
    private SharedPreferences mSharedPreferences;

    /**
     * False on a device where no dock item has ever been tapped. The first fade-in of the buttons
     * then skips showButtonTip and sets this to true, so the bubble can appear only on a later
     * showing.
     */
    private boolean mNeedShow;

    /**
     * 插值器
     */
    private Interpolator mInterpolator = null;

    /**
     * A single Runnable instance, so that hasCallbacks and removeCallbacks can find the copies
     * that startLoadingAnimation posted.
     */
    private final Runnable mStopLoadingRunnable = this::stopLoading;

    /**
     * loading最短结束时间
     */
    private long mLoadingMinTime = 0;

    /**
     * 设置是否已经弹过小Tips
     */
    private boolean mIsTipShowCurOpened = false;

    /**
     * While true, the list's touch listener consumes every touch and item clicks are ignored.
     * Fading items out sets it, and it is cleared only when the loading fade-out ends in
     * stopLoading.
     */
    private boolean mFreezeRecyclerView = false;

    /**
     * 切换按钮气泡本次划圈只弹一次
     */
    private boolean mIsBubbleHasShown = false;

    /**
     * NLU插件服务的连接，连接后立即解绑
     */
    private ServiceConnection nluConnection = new ServiceConnection() {
        // A null binding still leaves the connection registered with the system, so it is unbound
        // here as well as in onServiceConnected.
        public void onNullBinding(ComponentName name) {
            Log.i(TAG, "nluservices, onNullBinding");
            unlinkNluServices();
        }

        // Only the binding itself is wanted: it makes the plugin service start, and the connection
        // is dropped at once.
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "nluservices, onServiceConnected");
            unlinkNluServices();
        }

        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "nluservices, onServiceDisconnected");
        }
    };

    /**
     * constructor
     * @param context context
     * @param intent intent
     * @param packageName packageName
     * @param zoomStartPositionLeft zoomStartPositionLeft
     */
    public TransGateLogicCenterByCircle(Context context, Intent intent, String packageName,
            int zoomStartPositionLeft, int fromWhere) {
        // Runs the base setup for this package before any field used below, such as
        // mMainServiceContext, mWindowManager or mBinderServiceUtil, is read.
        super(context, packageName, false);
        // The value circle is checked again by isVlmTextService and stopLoading before the VLM
        // performance type is recorded.
        businessType = "circle";
        mFromWhere = fromWhere;
        // The handler is bound to the main looper, so messages and posts from CV and brain worker
        // threads run their view updates on the UI thread.
        mUiHandler = new UiHandlerByCircle(mMainServiceContext.getMainLooper());
        // One count shared by the two CV tasks: it is given to connectInfoExtractor here and to
        // connectionCV later in connectCV, so they can coordinate through it.
        CountDownLatch cvCountDownLatch = new CountDownLatch(1);
        mCVConnectUtil = new CVConnectionUtil();
        // Connecting the info extractor starts on the CV task executor at once, before the
        // screenshot is even parsed, so it overlaps the rest of the setup.
        MultiTaskUtils.executeCvSingleTask("CvConnectOpen",
                () -> mCVConnectUtil.connectInfoExtractor(mMainServiceContext, cvCountDownLatch));
        // Clears image files left in the cache images directory by an earlier session. Only files
        // directly in that folder are removed.
        File cacheDir = context.getCacheDir();
        if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
            deleteFilesByDirectory(new File(cacheDir + "/images/"));
        }
        // Broadcast addressed to the dock bar package, asking it to close its dock bar in partial
        // split screen while this overlay is shown.
        Intent intent1 = new Intent();
        intent1.setPackage("com.hihonor.hndockbar");
        intent1.setAction("android.intent.action.CLOSE_DOCKBAR_IN_PARTIALSPLITSCREEN");
        context.sendBroadcast(intent1);
        mInterpolator = new FastOutSlowInInterpolator();
        // The context must be an Activity: its window hosts the overlay and it is finished when
        // the door closes; any other context throws ClassCastException here.
        mActivity = (Activity) context;
        window = mActivity.getWindow();
        // Needs mMainServiceContext and mWindowManager from the base class, and must run before
        // initMainLayout, which reads dockViewWidthPixel, excludeWidth and bottomDiff.
        getDiffMargin(zoomStartPositionLeft);
        mSharedPreferences = mMainServiceContext.getSharedPreferences("action_sp_config", Context.MODE_PRIVATE);
        // Preference isFirstClick stays true until some dock item has been tapped; see mNeedShow.
        mNeedShow = !mSharedPreferences.getBoolean("isFirstClick", true);
        autoRecognitionSwitchValue = Settings.System.getInt(
                mMainServiceContext.getContentResolver(), "automatic_recognize_switch", 0);
        // For the magic pen entry the work waits until the service is bound, because
        // parseIntentCircleData reads the screenshot from that service. Other entries run it
        // straight away inside the constructor.
        Runnable runnable = () -> handlerDataAndCV(intent, packageName, cvCountDownLatch);
        if (mFromWhere == 1) {
            mBinderServiceUtil.bindMagicPenService(context, runnable);
        } else {
            runnable.run();
        }
        // Evaluated after handlerDataAndCV may already have run, so steps that ran synchronously
        // still see its default value.
        mIsShowNewGuide = DragAndKnuckleNewGuideManager.getInstance().shouldShowKnuckleGuide(context);
    }

    /**
     * Only the interpolator is set, so the duration comes from the AnimatorSet these animators are
     * later played in.
     */
    private void addAnimator(List<Animator> animatorList, HwRecyclerView targetView, String propertyName,
            float valueFrom, float valueTo) {
        ObjectAnimator animatorIn = ObjectAnimator.ofFloat(targetView, propertyName, valueFrom, valueTo);
        animatorIn.setInterpolator(mInterpolator);
        animatorList.add(animatorIn);
    }

    /**
     * The first matching case wins: the normal screenshot entry uses the whole display, or its top
     * half when hovering; then an explicit sub-rectangle is used; then the scroll entry fits its
     * long image. With none of these, an empty RectF is returned and the session is rejected
     * later.
     */
    private RectF calculateRectF(int[] mSubRect) {
        RectF rectF = new RectF();
        /// 计算展示选中区域的RectF
        float width = mWindowManager.getDefaultDisplay().getWidth();
        float height = mWindowManager.getDefaultDisplay().getHeight();
        if (mFromWhere == 2) {
            rectF = mIsFromHover ? new RectF(0, 0, width, height / 2.0F) : new RectF(0, 0, width, height);
        } else if (mSubRect != null && mSubRect.length != 0) {
            // The array is read as left, top, right and bottom, so it needs at least four
            // elements.
            rectF = new RectF(mSubRect[0], mSubRect[1], mSubRect[2], mSubRect[3]);
        } else if (3 == mFromWhere) {
            // Scroll layout: the image is scaled so that its width fits the display minus this
            // margin, then centred vertically. With width 1080 and a 108 px margin the scale is
            // 0.9, so a 1080x6000 image becomes 972x5400.
            mMarginStartPx = CommonUtils.pxFromDp(
                36.0F, mMainServiceContext.getResources()
                    .getDisplayMetrics());
            float density = mMainServiceContext.getResources()
                .getDisplayMetrics().density;
            if (mSelectedScreenBitmap != null) {
                // Continuing that example with a display height of 2400, the top is (2400-5400)/2
                // = -1500, giving RectF(108, -1500, 1080, 3900). The negative top is why
                // isBitmapParamValid skips the bounds checks for scroll.
                float scale = (width - mMarginStartPx) / width;
                float bitmapHeight = mSelectedScreenBitmap.getHeight() * scale;
                float bitmapWidth = mSelectedScreenBitmap.getWidth() * scale;
                float topRestScreenHeight = (height - bitmapHeight) / 2.0F;
                rectF = new RectF(mMarginStartPx, topRestScreenHeight, mMarginStartPx + bitmapWidth,
                    bitmapHeight + topRestScreenHeight);
                mSelectBitmapWidth = bitmapWidth / density;
            }
        }
        // An empty RectF, for example scroll without a selected bitmap, fails the size check in
        // isBitmapParamValid and ends the session in showAnimation.
        return rectF;
    }

    /**
     * Centres a box 0.28 times the selected bitmap's width inside mScreenShotRect and keeps its
     * top and bottom. For example, with left 100, width 500 and bitmap width 1000 the box is 280
     * wide, from 210 to 490. It needs mSelectedScreenBitmap whenever mScreenShotRect is set.
     */
    private Rect calculateThumbnail() {
        /// 当从分屏、宫格状态下切全局截屏时，按照中心点进行计算
        if (mScreenShotRect != null) {
            int left = (int) (mScreenShotRect.left
                    + (mScreenShotRect.width() - mSelectedScreenBitmap.getWidth() * 0.28F) / 2.0F);
            int right = (int) (left + mSelectedScreenBitmap.getWidth() * 0.28F);
            return new Rect(left, mScreenShotRect.top, right, mScreenShotRect.bottom);
        }
        return new Rect();
    }

    /**
     * Returns true when the selection is too small to use. With a minimum of 100 px, an 80x300
     * selection is rejected; the scroll entry is never rejected here.
     */
    private boolean checkCropSize() {
        // 单次划圈宽高低于指定宽度不生效
        minCropSize = mMainServiceContext
                .getResources()
                .getDimensionPixelSize(R.dimen.min_crop_width);
        // Reads mRect without a null check, so callers must test mRect first, as the validity
        // expression in parseIntentCircleData does.
        return mFromWhere != 3 && (mRect.width() < minCropSize ||
                mRect.height() < minCropSize);
    }

    /**
     * Shows the first-use guide at most once per session, anchored on the first visible dock item.
     * It is skipped when the list has no child yet, and a later call can then still show it.
     */
    private void checkShowPopUpTip() {
        if (mIsTipShowCurOpened) {
            Log.i(TAG, "checkShowPopUpTip mIsTipShowCurOpen is true");
            return;
        }
        // Shown while no dock item has ever been tapped, or while the new knuckle guide is active.
        boolean mIsFirstClick = mSharedPreferences.getBoolean("isFirstClick", true);
        View itemView = hwRecyclerView.getChildAt(0);
        if ((mIsFirstClick || mIsShowNewGuide) && itemView != null) {
            showPopUpTip(itemView);
            mIsTipShowCurOpened = true;
        } else {
            Log.i(TAG, "checkShowPopUpTip mIsFirstClick:" + mIsFirstClick + ",itemView " + (itemView == null));
        }
    }

    /**
     * The whole CV run happens on the CV task executor, so fields written here are handed to the
     * UI thread through mUiHandler and not touched directly.
     */
    private void connectCV(CountDownLatch cvCountDownLatch) {
        // When no extraction result comes back, nothing is posted at all; the session keeps the
        // default mRect result that onFlowLightAnimationStart set up.
        MultiTaskUtils.executeCvSingleTask("ConnectionCV", () -> {
            ExtractInfo extractInfo = mCVConnectUtil.connectionCV(mScreenshotBitmap, cvCountDownLatch);
            if (extractInfo == null) {
                Log.e(TAG, "connectCV, extractInfo is null");
                return;
            }
            // Image regions and text lines are collected into separate lists, which become the two
            // halves of mCvResultPair.
            List<CVResult> cvResultList = new ArrayList<>();
            List<CVTextResult> cvTextResultList = new ArrayList<>();
            for (ImageInfoForExtract imageInfoForExtract : extractInfo.getImageList()) {
                cvResultList.add(new CVResult(imageInfoForExtract.getImageRect()));
            }
            // OCR text is parsed into lines with corner points; each line with four points becomes
            // a CVTextResult, and lines with any other point count are dropped.
            RegularTextInfo regularTextInfo = (new OcrResultParserV2()).text2RegularTextInfo(extractInfo.getText());
            mRegularTextinfo = regularTextInfo;
            if (regularTextInfo != null) {
                List<LineInfo> lineInfos = regularTextInfo.getLineInfos();
                if (lineInfos != null) {
                    for (LineInfo info : lineInfos) {
                        List<Point> points = info.getPoints();
                        // Points are taken as top-left, top-right, bottom-right and bottom-left,
                        // and the rectangle is their bounding box. For (10,5), (90,6), (91,30) and
                        // (9,29) it is left 9, top 5, right 91, bottom 30.
                        if (points != null && points.size() == 4) {
                            int left = Math.min(points.get(0).x, points.get(3).x);
                            int right = Math.max(points.get(1).x, points.get(2).x);
                            int top = Math.min(points.get(0).y, points.get(1).y);
                            int bottom = Math.max(points.get(2).y, points.get(3).y);
                            // 语言类型16按从右到左处理
                            Rect rect = info.getLanguageType() == 16
                                    ? new Rect(right, top, left, bottom)
                                    : new Rect(left, top, right, bottom);
                            cvTextResultList.add(new CVTextResult(rect, info.getText(), info));
                        }
                    }
                }
            }
            // Both lists are kept so reconnectBrain can give them to mProcess again later, after
            // the user adjusts the crop.
            mCvResultPair = new Pair(cvResultList, cvTextResultList);
            mUiHandler.post(() -> {
                // When onFlowLightAnimationStart already built mProcess from the default
                // rectangle, the real text result is merged into it here; handleCvData then only
                // logs, because mProcess already exists.
                if (mProcess != null && mCvResultPair.second != null && !((List) mCvResultPair.second).isEmpty()) {
                    mProcess.setCvResult(mCvResultPair);
                    mProcess.updateHasWordFlag();
                    Log.w(TAG, "CV has returned, but handleCvData started by UI has been executed!");
                }
                handleCvData(cvResultList, cvTextResultList);
            });
            // Sent after the post above, on the same handler, so handleCvData runs before message
            // 18 calls setCropViewAfterCv and refreshes the buttons.
            Message message = Message.obtain();
            message.what = 18;
            mUiHandler.sendMessage(message);
        });
    }

    /**
     * Builds the picture used for the scan animation in screenshot-type entries. Split and float
     * draw the selection on top of a tinted copy of the screenshot; scroll draws it centred on a
     * plain colour fill; every other case returns the screenshot unchanged.
     */
    private Bitmap dealScreenShotMask() {
        // The previous composite is recycled first, so each call replaces the one before and no
        // earlier result may still be displayed.
        if (this.mResultBitmap != null && !this.mResultBitmap.isRecycled()) {
            this.mResultBitmap.recycle();
            this.mResultBitmap = null;
        }

        // Without both images there is nothing to composite, and the raw screenshot, possibly
        // null, is returned.
        if (this.mSelectedScreenBitmap == null || this.mScreenshotBitmap == null) {
            return this.mScreenshotBitmap;
        }

        // The mask colour is painted over the whole copy, then the selected image is drawn into
        // mRectF, so only the selection stands out.
        if (this.mFromWhere == 5 || this.mFromWhere == 4) {
            this.mResultBitmap = Bitmap.createBitmap(mScreenshotBitmap.getWidth(), mScreenshotBitmap.getHeight(),
                    mScreenshotBitmap.getConfig());
            Canvas canvas = new Canvas(mResultBitmap);
            canvas.drawBitmap(mScreenshotBitmap, 0, 0, null);
            Paint paint = new Paint();
            paint.setColor(mMainServiceContext.getResources().getColor(R.color.screenshot_split_edge_mask));
            canvas.drawRect(0, 0, mScreenshotBitmap.getWidth(), mScreenshotBitmap.getHeight(), paint);
            canvas.drawBitmap(mSelectedScreenBitmap, null, mRectF, null);
            return this.mResultBitmap;
        } else if (3 == this.mFromWhere) {
            // The screenshot is used only for its size and config here. The selected image is
            // centred horizontally and stretched to the display height; for example, 972 px wide
            // on a 1080 px display starts at x 54.
            this.mResultBitmap = Bitmap.createBitmap(mScreenshotBitmap.getWidth(), mScreenshotBitmap.getHeight(),
                    mScreenshotBitmap.getConfig());
            Canvas canvas = new Canvas(mResultBitmap);
            Paint paint = new Paint();
            paint.setColor(mMainServiceContext.getResources().getColor(33882501));
            canvas.drawRect(0, 0, mScreenshotBitmap.getWidth(), mScreenshotBitmap.getHeight(), paint);
            int startX = (mWindowManager.getDefaultDisplay().getWidth() - mSelectedScreenBitmap.getWidth()) / 2;
            RectF rectF = new RectF(startX, 0, startX + mSelectedScreenBitmap.getWidth(), mWindowManager
                .getDefaultDisplay().getHeight());
            canvas.drawBitmap(mSelectedScreenBitmap, null, rectF, null);
            return this.mResultBitmap;
        } else {
            return mScreenshotBitmap;
        }
    }

    /**
     * 删除图片缓存
     *
     * @param sPath 删除路径
     */
    private void deleteFilesByDirectory(File sPath) {
        // Returns early for a missing path or one that is not a directory. Results of delete are
        // ignored, so a file that cannot be removed is skipped without notice.
        if (sPath == null || !sPath.exists() || !sPath.isDirectory() || sPath.listFiles() == null) {
            return;
        }
        File[] files = sPath.listFiles();
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Fades out the visible dock items while a new result loads, and freezes the list so it can be
     * neither scrolled nor clicked until loading ends.
     */
    private void doItemFadeOutAnimation() {
        RecyclerView.LayoutManager layoutManager = hwRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // Freezing before the animations start blocks clicks during the fade.
        mFreezeRecyclerView = true;
        int childCount = layoutManager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            if (child == null) {
                continue;
            }
            // Each child gets its own Animation instance, so the listener below knows which child
            // to hide.
            Animation anim = AnimationUtils.loadAnimation(child.getContext(), R.anim.fade_out_animation);
            child.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A view Animation changes only how the child is drawn, not its alpha
                    // property, so without this the child would appear again when the fade ends.
                    child.setAlpha(0);
                }
            });
        }
    }

    /**
    * 通过service获取截屏图片
    *
     * @param intent intent
     * @param type type
     * @return bitmap
     */
    private Bitmap getBitmapFromService(Intent intent, int type) {
        // Returns null when the intent, its extras or the binder are missing, when the type is
        // neither 1 nor 2, or when the remote call fails; callers must expect null.
        Bitmap bitmap = null;
        if (intent != null) {
            BaseBundle extras = intent.getExtras();
            if (extras != null) {
                Object serviceObject = extras.get("bitmap_service");
                // The screenshot provider passes a binder in the extras, and both images are
                // fetched over IPC through it instead of being carried in the intent.
                if (serviceObject instanceof IBinder) {
                    IScreenShotImage service = IScreenShotImage.Stub.asInterface((IBinder) serviceObject);
                    try {
                        // Type 1 gets the screenshot image and type 2 the background image;
                        // parseIntentCircleData stores them as mSelectedScreenBitmap and
                        // mScreenshotBitmap.
                        if (type == 1) {
                            bitmap = service.getScreenShotBitmap();
                        } else if (type == 2) {
                            bitmap = service.getScreenShotBackground();
                        }
                        if (bitmap == null) {
                            Log.e(TAG, "get bitmap from screenshot is null!");
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "getBitmapFromService getScreenShot catch RemoteException.");
                    } catch (Exception e) {
                        Log.e(TAG, "getBitmapFromService getScreenShot catch " + e.getMessage());
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * getBitmapFromSharedMemory
     *
     * @param magicPenService magicPenService
     * @return bitmap
     */
    private Bitmap getBitmapFromSharedMemory(MagicPenService magicPenService) {
        // Reads an encoded image from shared memory given by the magic pen service, and returns
        // null when the memory or its mapping is not available.
        SharedMemory sharedMemory = null;
        try {
            sharedMemory = magicPenService.getScreenShot();
        } catch (RemoteException e) {
            Log.e(TAG, "get shared memory Exception, e: " + e.getMessage());
        }
        if (sharedMemory == null) {
            Log.e(TAG, "sharedMemory is null");
            return null;
        }
        ByteBuffer byteBuffer = null;
        try {
            byteBuffer = sharedMemory.mapReadOnly();
        } catch (ErrnoException e) {
            Log.e(TAG, "shared memory get map  Exception, e: " + e.getMessage());
        }
        if (byteBuffer == null) {
            Log.e(TAG, "byteBuffer is null");
            return null;
        }
        // Copies from the buffer's position up to its limit, so the whole mapped region is decoded
        // as one image.
        byte[] bitmapBytes = new byte[byteBuffer.limit() - byteBuffer.position()];
        byteBuffer.get(bitmapBytes);
        // decodeByteArray expects encoded image data such as PNG or JPEG, not raw pixels, and
        // returns null if the bytes cannot be decoded.
        Bitmap screenShotBitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
        // The bitmap holds its own copy of the pixels, so the mapping and the shared memory can be
        // released straight away.
        SharedMemory.unmap(byteBuffer);
        sharedMemory.close();
        return screenShotBitmap;
    }

    /**
     * Works out the dock list width, the extra right exclusion and the bottom gap that later
     * layout depends on; bottomDiff stays 0 unless a navigation bar exists and one of the listed
     * layouts applies.
     */
    private void getDiffMargin(int zoomStartPositionLeft) {
        dockViewWidthPixel = mMainServiceContext.getResources()
                .getDimensionPixelSize(R.dimen.dockbar_width);
        int navigAtionBarHeight = CommonUtils.getNavigationBarHeight(mMainServiceContext);
        excludeWidth = CommonUtils.getExtralExcludeWidth(mMainServiceContext);
        // The bottom gap applies on an unfolded foldable, on a tablet, or when
        // zoomStartPositionLeft is 0 or 2.
        if (navigAtionBarHeight > 0 && (CommonUtils.isFoldExpandState() || UiUtils.isPad()
                || zoomStartPositionLeft == 0
                || zoomStartPositionLeft == 2)) {
            bottomDiff = navigAtionBarHeight;
        }
    }

    /**
     * Slides the dock list in from just beyond the right edge of the decor view; when the dock
     * width is 0 no slide is added and the list is returned empty.
     */
    private List<Animator> getListFirstInAnimator() {
        List<Animator> animatorList = new ArrayList<>();
        if (dockViewWidthPixel > 0) {
            // Target X is the decor width minus the dock width. For example, 2400 minus 200 puts
            // the list at 2200.
            float left = window.getDecorView().getWidth() - dockViewWidthPixel;
            int mRotation = mWindowManager.getDefaultDisplay().getRotation();
            // In 90 or 270 degree rotation the exclusion width is also subtracted, so in the
            // example with 100 px of exclusion the list stops at 2100.
            if (mRotation == Surface.ROTATION_270 || mRotation == Surface.ROTATION_90) {
                left = window.getDecorView().getWidth() - dockViewWidthPixel - excludeWidth;
            }

            addAnimator(animatorList, hwRecyclerView, "X", window
                .getDecorView().getWidth(), left);
        }
        return animatorList;
    }

    /**
     * Full reveal used when the door reopens after a crop change: the slide plus a fade from 0 to
     * 1 and a shrink from 110% to 100%.
     */
    private List<Animator> getListInAnimator() {
        List<Animator> animatorList = getListFirstInAnimator();
        addAnimator(animatorList, hwRecyclerView, "alpha", 0.0F, 1.0F);
        addAnimator(animatorList, hwRecyclerView, "scaleX", 1.1F, 1.0F);
        addAnimator(animatorList, hwRecyclerView, "scaleY", 1.1F, 1.0F);
        return animatorList;
    }

    /**
     * Mirror of getListInAnimator: slides the list back past the right edge while fading it out
     * and growing it to 110%.
     */
    private List<Animator> getListOutAnimator() {
        List<Animator> animatorList = new ArrayList<>();
        if (dockViewWidthPixel > 0) {
            addAnimator(animatorList, hwRecyclerView, "X", window
                .getDecorView().getWidth() - dockViewWidthPixel - excludeWidth, window.getDecorView()
                        .getWidth());
        }
        addAnimator(animatorList, hwRecyclerView, "alpha", 1.0F, 0.0F);
        addAnimator(animatorList, hwRecyclerView, "scaleX", 1.0F, 1.1F);
        addAnimator(animatorList, hwRecyclerView, "scaleY", 1.0F, 1.1F);
        return animatorList;
    }

    /**
     * Cross-fades the bottom light and the star together; start and end values are given by the
     * caller, so the same helper shows and hides the loading effect.
     */
    private AnimatorSet getLoadingFadeAnimator(float from, float to) {
        AnimatorSet resultAnimator = new AnimatorSet();
        ObjectAnimator mLightAlphaAnim = ObjectAnimator.ofFloat(mBottomLightView, "alpha", from, to);
        ObjectAnimator mStarAlphaAnim = ObjectAnimator.ofFloat(mStarView, "alpha", from, to);
        resultAnimator.playTogether(mLightAlphaAnim, mStarAlphaAnim);
        resultAnimator.setDuration(FADE_DURATION);
        return resultAnimator;
    }

    /**
     * Partial close played when the user starts adjusting the crop: the buttons are hidden, the
     * dock list slides out, and the door and crop view move together.
     */
    private void handleAlwaysCloseDoorEvent() {
        // Tells the crop view the door is no longer open before the animation starts.
        mCropView.setOpenDoor(false);
        hideCircleIconsView();
        // A new set is built every time, because handleAlwaysOpenDoorEvent checks this field to
        // know whether the latest close is still running.
        animatorSetClose = new AnimatorSet();
        List<Animator> animatorList = getListOutAnimator();
        if (mOpenAndShutView != null) {
            animatorList.add(mOpenAndShutView.prepareAlwaysCloseDoorAnimator());
        }
        animatorList.add(mCropView.closeDoorTranslateAnimator());
        animatorSetClose.playTogether(animatorList.toArray(
                new ValueAnimator[0]));
        animatorSetClose.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                CommonUtils.setAGPFrameRate(1);
                mDoorStates = 3;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                CommonUtils.setAGPFrameRate(0);
                mDoorStates = 0;
                setItemsAlpha();
            }
        });
        // Set to the start time plus 250 ms, on the assumption that the close takes about that
        // long; handleAlwaysOpenDoorEvent waits until this time.
        mDoorClosedTime = System.currentTimeMillis() + 250L;
        animatorSetClose.start();
    }

    /**
     * Reopens the door after a crop change. If the close is still running it re-posts itself for
     * the remaining time and checks again, so reopening never overlaps the close.
     */
    private void handleAlwaysOpenDoorEvent() {
        if (animatorSetClose != null && animatorSetClose.isRunning() && this.mDoorClosedTime != 0) {
            // The delay may already be zero or negative; the post then runs on the next loop turn
            // and checks again.
            long delayTime = this.mDoorClosedTime - System.currentTimeMillis();
            mUiHandler.postDelayed(this::handleAlwaysOpenDoorEvent, delayTime);
            return;
        }
        microOpenDoorAnimator();
    }

    /**
     * Gives the crop view the OCR text, image and shot rectangle, then builds the session's
     * KnuckleRingProcess and ClipData on the first call only; it starts the brain request,
     * preloads resolver services and saves the source image.
     */
    private void handleCvData(List<CVResult> cvResultList, List<CVTextResult> cvTextResultList) {
        mCropView.setOcrText(mRegularTextinfo);
        // Scroll works on the long image, and every other entry works on the screenshot.
        mCropView.setScreenShotBitmap(mFromWhere == 3
                ? mSelectedScreenBitmap : mScreenshotBitmap);
        mCropView.setShotRect((mFromWhere == 4
                || mFromWhere == 5
                || mFromWhere == 3) ? mThumbnailRect : mScreenShotRect);
        mCropView.setStartFrom(mFromWhere, mIsFromHover);
        // Runs its main part once: onFlowLightAnimationStart may call it with the default
        // rectangle, and connectCV's later call then only logs.
        if (mProcess == null) {
            mProcess = new KnuckleRingProcess(mRect, cvResultList, cvTextResultList,
                    (mFromWhere == 3) ? 0 : autoRecognitionSwitchValue,
                    mCropView);
            // Posting the status call delays it until the buttons view is ready. Status 0 is used
            // when text was matched and 1 otherwise, the same values used for mSwitchStatus.
            mCircleButtonsView.post(() -> {
                mCircleButtonsView.setStatus(mProcess.mIsMatchWord ? 0 : 1,
                        mCircleButtonsView.getExtractTextButtonButton());
            });
            Log.i(TAG, "mProcess.mIsMatchWord:" + mProcess.mIsMatchWord
                    + ", mHasWord: " + mProcess.mHasWord);
            // When the result matched text, all text is selected at once, so the selection is
            // ready when the door opens.
            if (mProcess.mIsMatchWord) {
                mCropView.popSelectAll();
            }

            Rect shareRect;
            int shareType;
            Bitmap shareImageBitmap;
            Uri shareImageUri;
            // Scroll shares the whole long image with its URI; the other entries share the
            // process's result rectangle of the screenshot with no URI. Type 2 means text and 1
            // means image, as in reconnectBrain.
            if (3 == mFromWhere) {
                shareRect = new Rect(0, 0, mSelectedScreenBitmap.getWidth(),
                        mSelectedScreenBitmap.getHeight());
                shareType = mProcess.mIsMatchWord ? 2 : 1;
                shareImageBitmap = mSelectedScreenBitmap;
                shareImageUri = this.mScrollShotUri;
            } else {
                shareRect = mProcess.getResultRect();
                shareType = mProcess.mIsMatchWord ? 2 : 1;
                shareImageBitmap = mScreenshotBitmap;
                shareImageUri = null;
            }
            // The selected text is read from the crop view at this point, so it reflects whatever
            // selection was just applied.
            mClipData = KnuckleRingProcess.createClipdata(mMainServiceContext, shareRect,
                    this.mCropView.mOcrResultVO.selectText.toString(), shareType, shareImageBitmap, shareImageUri);
            mCropView.setClipdata(mClipData);
            // Starts the brain session with a 120000 ms timeout, using whether the area has text
            // as one input to the request.
            mBrainConnectUtil.initBrainClientWithTimeout(mMainServiceContext, mClipData, mPackageName,
                    mProcess.mHasWord, 120000L);
            // Asks the resolver for default services in the background, so stopLoading has a
            // fallback list if the brain returns nothing.
            preLoadDefaultServiceInfo(mMainServiceContext, mClipData);
            // The image is saved on a worker thread, so the UI path is not blocked by file writes.
            if (3 == mFromWhere) {
                MultiTaskUtils.executeTask(() -> KnuckleRingProcess.saveSrcBitmap(mMainServiceContext,
                        mSelectedScreenBitmap, this.mScrollShotUri));
            } else {
                MultiTaskUtils.executeTask(() -> KnuckleRingProcess.saveSrcBitmap(mMainServiceContext,
                        mScreenshotBitmap, null));
            }
        } else {
            Log.w(TAG, "handleCvData method of the connectCV has been executed");
        }
    }

    /**
     * Plays the first door opening. The dock list slides in, the door opens and the crop view
     * moves toward its result rectangle, all in one 250 ms set.
     */
    private void handleOpenDoor() {
        if (mOpenAndShutView != null) {
            List<Animator> animatorList = getListFirstInAnimator();
            ValueAnimator doorAnim = mOpenAndShutView.prepareOpenDoorAnimator();
            // When the crop animation starts, the whole set is paused for 400 ms so the ripple can
            // end; it then resumes and the door's real start is run.
            ValueAnimator cropAnim = mCropView.prepareRectChangedAnimator(true, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Refers to mOpenDoorAnimator, which is assigned below, before start() is
                    // called, so it is already set when this callback runs.
                    mOpenDoorAnimator.pause();
                    mUiHandler.postDelayed(() -> {
                        mCircleDreamyRipple.endAnimation();
                        mOpenDoorAnimator.resume();
                        onOpenDoorReallyStart();
                    }, 400L);
                    super.onAnimationStart(animation);
                }
            });
            animatorList.add(doorAnim);

            animatorList.add(cropAnim);

            // One duration for all parts keeps the door, the list slide and the crop movement in
            // step.
            mOpenDoorAnimator = new AnimatorSet();
            mOpenDoorAnimator.setDuration(250L);
            mOpenDoorAnimator.playTogether(animatorList.toArray(
                    new ValueAnimator[0]));
            mOpenDoorAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Hardware layers are used only while the door animates and are removed in
                    // onAnimationEnd.
                    CommonUtils.setAGPFrameRate(1);
                    mDoorStates = 1;
                    mCropView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    hwRecyclerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    mOpenAndShutView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    mStartAniFlag = true;
                    mStartOpenGateEvent = true;
                    mStartOpenGate = System.currentTimeMillis();
                    // The magic pen floating menu ball is hidden while the door is open; failures
                    // are only logged.
                    if (mMagicPenService != null) {
                        try {
                            mMagicPenService.hideFloatMemuBall();
                        } catch (RemoteException e) {
                            Log.e(TAG, "hideFloatMemuBall Exception, e: " + e.getMessage());
                        }
                    }
                }

                @Override
                public void onAnimationPause(Animator animation) {
                    super.onAnimationPause(animation);
                    Log.i(TAG, "onAnimationPause");
                }

                @Override
                public void onAnimationResume(Animator animation) {
                    super.onAnimationResume(animation);
                    Log.i(TAG, "onAnimationResume");
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Marks the door as open, which showCollectTip, showButtonTip,
                    // handleCloseDoorEvent and refreshCircleIconsViewOnCvResult all test, and only
                    // now enables touching and the grid on the crop view.
                    CommonUtils.setAGPFrameRate(0);
                    mDoorStates = 2;
                    mCropView.setLayerType(View.LAYER_TYPE_NONE, null);
                    hwRecyclerView.setLayerType(View.LAYER_TYPE_NONE, null);
                    mOpenAndShutView.setLayerType(View.LAYER_TYPE_NONE, null);
                    // Called with the door fully open, because the tip anchors on the first dock
                    // item, which is laid out by then.
                    checkShowPopUpTip();
                    mCropView.setTouchEnable(true);
                    mCropView.setShowGrid(true);
                    mFinishAniFlag = true;
                    mOpenGateFinish = System.currentTimeMillis();
                    // Buttons are placed only when a process exists, because showCircleIconsView
                    // needs mProcess for the text-button state and width.
                    if (mProcess != null) {
                        mCropView.updateHandView();
                        showCircleIconsView(false);
                    }
                    if (mIsShowNewGuide) {
                        DragAndKnuckleNewGuideManager.getInstance().recordKnuckleGuideTriggered(mMainServiceContext);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mOpenDoorAnimator.start();
        }
        // These steps run even when the door view is missing, so the layout is always made
        // scalable and visible.
        CommonUtils.setViewScaleEnable(mCircleMainLayoutView, true);
        // The door layout is hidden while scanning, see initMainLayout, and is shown only once;
        // the mask with the plain screenshot is hidden at the same time.
        if (mDoorLayoutView.getVisibility() != View.VISIBLE) {
            mDoorLayoutView.setVisibility(View.VISIBLE);
            mMaskView.setVisibility(View.GONE);
        }
        // Announces the opened door to accessibility services.
        AccessibilityUtils.announceForCircleOpenDoor();
    }

    /**
     * Prepares the door view just before it opens: adds a window flag and gives the door the two
     * screenshots it draws.
     */
    private void handleOpenDoorEventByCircle() {
        // The compound assignment also writes the merged flags back into the attributes object
        // before addFlags applies them.
        int flags = window.getAttributes().flags |= 0x1000;
        window.addFlags(flags);
        mOpenAndShutView.setBitmap(mScreenshotBitmap);
        mOpenAndShutView.setScreenBitmap(mSysScreenshotBitmap);
    }

    /**
     * Acts only on unfolded foldables and tablets. isAdd false sets the private window flag and
     * true clears it; every close calls it with true, so the change made at session start is
     * undone.
     */
    private void handleTaskBarByCircle(boolean isAdd) {
        if (CommonUtils.isFoldExpandState() || UiUtils.isPad()) {
            // 折叠屏展开态或平板上切换窗口私有标志
            WindowManager.LayoutParams attrs = window.getAttributes();
            // setAttributes applies attrs, so the change must be made through the wrapper on that
            // same object.
            WindowManagerEx.LayoutParamsEx params = new WindowManagerEx.LayoutParamsEx(attrs);
            if (isAdd) {
                params.clearHnPrivateFlags(536870912);
            } else {
                params.addHnPrivateFlags(536870912);
            }
            window.setAttributes(attrs);
        }
    }

    /**
     * Runs the session setup in order: parse input, inflate the overlay, then start CV, the NLU
     * warm-up, the scan animation and the background blur.
     */
    private void handlerDataAndCV(Intent intent, String packageName, CountDownLatch cvCountDownLatch) {
        // Parsing may call finish() when the input is invalid; that ends the activity but still
        // lets this method continue to the check below.
        parseIntentCircleData(intent, packageName);
        // The layout is built even after a failed parse, so views later touched by
        // handleCloseDoorEvent and onContextDestroy exist.
        initMainLayout();
        // Stops here when parsing ended the session, so no CV, service binding or animation starts
        // for an activity that is going away.
        if (mActivity.isFinishing()) {
            return;
        }
        // CV work needs mScreenshotBitmap, so it starts only after parsing.
        connectCV(cvCountDownLatch);
        // Connects the CV client with the service context, after the extraction task above has
        // been started.
        mCVConnectUtil.linkCVClient(mMainServiceContext);
        // Binds the voice engine plugin; the connection drops itself as soon as the binding
        // resolves.
        linkNluServices();
        // Gets the overlay views ready for the scan and ripple animation; this can still finish
        // the session when the rectangle does not fit the screenshot.
        showAnimation();
        // Blurring runs on a worker thread; onOpenDoorReallyStart falls back to a stored or
        // default background if the result is not ready.
        MultiTaskUtils.executeTask(new MultiTaskUtils.NamedRunnable("doBlurBackground",
                () -> doBlurBackground()));
        Log.iForRelease(TAG, "The autoRecognitionSwitchValue is " + autoRecognitionSwitchValue);
    }

    /**
     * 图片/文本按钮切换
     */
    private void handlerSwitch() {
        // Storing 5 makes switchClickTimes reach the limit in showButtonTip, so the switch bubble
        // never appears again once the user has used the switch.
        mSharedPreferences.edit().putInt("switchClickTimes", 5).apply();
        // Marks the buttons as loading until stopLoading clears it when the new list is shown.
        mCircleButtonsView.setIsLoading(true);
        if (mCropView != null) {
            // Status 0 means text mode: the selection moves to OCR text. Any other status means
            // image mode: the selection is reset to the outer rectangle.
            if (mCircleButtonsView.mSwitchStatus == 0) {
                mCropView.updateSelectOcrText();
            } else {
                mCropView.updateOuterRect();
            }
        }
        // Old items fade out and the list is frozen, while loading starts after a 200 ms delay.
        doItemFadeOutAnimation();
        startLoadingAnimation(200L);
        if (mCropView != null) {
            // Set before the view update so the crop view animates into the mode the user just
            // chose.
            mCropView.mIsWordView = mCircleButtonsView.mSwitchStatus == 0;
            // The buttons are moved to the new crop position as the crop view's change animation
            // starts.
            mCropView.updateViewsOnWordImageChanged(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    showCircleIconsView(true);
                }
            });
            Log.i(TAG, "mCropView mIsWordView is " + mCropView.mIsWordView);
        }
    }

    /**
     * Only hides the buttons; showCircleIconsView makes them visible again and positions them.
     */
    private void hideCircleIconsView() {
        if (mCircleButtonsView != null) {
            mCircleButtonsView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the overlay and wires every view listener, then adds the layout to the activity
     * window. Most fields used by animations and callbacks are assigned here, so it must run
     * before showAnimation and before any handler message.
     */
    private void initMainLayout() {
        mCircleMainLayoutView = LayoutInflater.from(mMainServiceContext)
                .inflate(R.layout.trans_gate_circle_main_layout, null);
        mMainConstraintLayoutByCircle = mCircleMainLayoutView.findViewById(R.id.trans_gate_base_layout);
        AccessibilityUtils.initAccessibilityState(mMainServiceContext, mCircleMainLayoutView);
        hwRecyclerView = mMainConstraintLayoutByCircle.findViewById(R.id.service_list_view);
        // Physical fling is turned off for the dock list.
        hwRecyclerView.enablePhysicalFling(false);
        // Returning true consumes the touch, so the list cannot scroll while it is frozen during
        // loading.
        hwRecyclerView.setOnTouchListener((view, motionEvent) -> mFreezeRecyclerView);
        mCircleDreamyRipple = mMainConstraintLayoutByCircle.findViewById(R.id.circle_view_ripple);
        mDoorLayoutView = mMainConstraintLayoutByCircle.findViewById(R.id.door_layout);
        mOpenAndShutView = mDoorLayoutView.findViewById(R.id.door_view);
        mOpenAndShutView.mTriggerType = 2;
        mOpenAndShutView.setIsLeft(false);
        mBlurredBackgroundView = mDoorLayoutView.findViewById(R.id.blur_background);
        mBackgroundFireworks = mDoorLayoutView.findViewById(R.id.fireworksView_background);
        // Fireworks are prepared now and started later, when the door really opens.
        loadFireworksViewAnim(mBackgroundFireworks);
        // Kept invisible during scanning; handleOpenDoor shows it and hides the mask.
        mDoorLayoutView.setVisibility(View.INVISIBLE);
        mMaskView = mMainConstraintLayoutByCircle.findViewById(R.id.image_mask);
        mScanAnimationView = mCircleMainLayoutView.findViewById(R.id.view_animation);
        mCropView = mMainConstraintLayoutByCircle.findViewById(R.id.crop_view);
        mBottomLightView = mMainConstraintLayoutByCircle.findViewById(R.id.image_bottom_light);
        mStarView = mMainConstraintLayoutByCircle.findViewById(R.id.iamge_star);
        // The bottom light gets the same end margin as the dock list, so it stays clear of the
        // excluded side area.
        ConstraintLayout.LayoutParams starParam = (ConstraintLayout.LayoutParams) mBottomLightView.getLayoutParams();
        starParam.setMarginEnd((int) excludeWidth);
        // The loading drawables are loaded on a worker thread and set back through view posts;
        // startLoadingAnimation skips the frame animations if they have not arrived yet.
        MultiTaskUtils.executeTask(() -> {
            // Unfolded large foldables and portrait orientation use the portrait animation, and
            // every other layout uses the landscape one.
            int drawable = CommonUtils.isFoldExpandState() && !CommonUtils.isSmallFoldScreen()
                    || mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    ? R.drawable.bottom_light_anim
                    : R.drawable.bottom_light_land_anim;
            final AnimationDrawable anim = (AnimationDrawable) mMainServiceContext.getDrawable(drawable);
            final AnimationDrawable start = (AnimationDrawable) mMainServiceContext.getDrawable(R.drawable.star_anim);
            // Posting moves the setter onto the UI thread, because views may only be changed
            // there.
            mBottomLightView.post(() -> {
                mBottomLightView.setImageDrawable(anim);
            });
            mStarView.post(() -> {
                mStarView.setImageDrawable(start);
            });
        });
        // The button bar gets the handler, this logic centre and the gesture data, so its own
        // actions can message back; for example, message 23 is handled as a switch.
        mCircleButtonsView = mCircleMainLayoutView.findViewById(R.id.circle_icons_view);
        mCircleButtonsView.setUiHandler(mUiHandler);
        mCircleButtonsView.setTransGateLogicCenter(this);
        mCircleButtonsView.setData(mGesture, mRect, mFromWhere);
        CapsuleButton saveImagButton = (CapsuleButton) mCircleButtonsView.findViewById(R.id.save_img_button);
        // Copy and save are handled here; each ends the session in its own way.
        mCircleButtonsView.setOnButtonClickListener(new ButtonsView.OnButtonClickListener() {
            // 复制按钮
            public void onCopyButtonClick() {
                // Copies the selected OCR text with an empty label, shows a toast, and closes the
                // door, which finishes the session.
                if (mCropView != null) {
                    Toast.makeText(mMainServiceContext, R.string.clipboard_tip, Toast.LENGTH_SHORT)
                        .show();
                    ClipboardUtils.copyText(mMainServiceContext, "", mCropView.mOcrResultVO.selectText
                        .toString());
                    handleCloseDoorEvent();
                }
            }

            // 保存按钮
            public void onSaveButtonClick() {
                // Copied into a local so the background lambdas keep the same instance; nothing
                // happens when it is null.
                ServiceLogicUtil util = serviceLogicUtil;
                if (util != null) {
                    // Scroll saves its long-image URI, and other entries save the URI kept by
                    // KnuckleRingProcess for the current ClipData.
                    MultiTaskUtils.executeTask((3 == mFromWhere)
                            ? () -> util.saveToMagicPortal(mMainServiceContext, mScrollShotUri)
                            : () -> util.saveToMagicPortal(mMainServiceContext,
                            KnuckleRingProcess.getClipdataUri()));
                    // Runs whenDoorClosed on a worker thread, which ends the activity without
                    // playing the close animation.
                    MultiTaskUtils.executeTask(() -> whenDoorClosed());
                }
            }
        });

        // The adapter is created empty; dock items arrive later through message 11 or the fallback
        // in stopLoading.
        adapter = new DockItemAdapter(mMainServiceContext);
        // The adapter's scale animation value drives onTotalScaleChanged, which stretches the list
        // while an item is scaled.
        adapter.getAnimator().addObserver(value -> onTotalScaleChanged((Float) value));
        // When the drop animation on an item ends, the drop flag is cleared and message 12 is sent
        // again so processDragEndEvent can now close the door.
        adapter.getAnimator().setDropAnimatorEndListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                TransGateStateManager.getInstance().getTransGateState().mCloseDoorState.mIsDropOnService = false;
                // Removing earlier message 12 first cancels the delayed retry from
                // processDragEndEvent, so the close runs only once.
                mUiHandler.removeMessages(12);
                mUiHandler.sendEmptyMessage(12);
            }
        });
        // Dropping the crop content on a dock item triggers that item's service with the session
        // ClipData.
        adapter.setItemDropListener(new DockItemAdapter.ItemDropListener() {
            @Override
            public void onDrop(DockItemInfo dockItemInfo) {
                // The flag is raised before anything else, so a drag-end event arriving at the
                // same time delays the close instead of closing at once.
                TransGateStateManager.getInstance().getTransGateState().mCloseDoorState.mIsDropOnService = true;
                if (dockItemInfo == null) {
                    Log.w(TAG, "dockItemInfo drop is null");
                    return;
                }
                // Starts the chosen service with the first ClipData and marks the session as not
                // abandoned for reporting.
                handleTriggerService(dockItemInfo, mClipData);
                mAbandonAfterGateEvent = false;
                reportDragOnService(dockItemInfo, true);
            }

            @Override
            public void onDragExit() {
            }

            @Override
            public void onDragEnter() {
                // Counts, up to three, drags that dismissed a guide bubble; onStartDrop stops
                // showing the pop tip once the count reaches three.
                int dragTime = mSharedPreferences.getInt("dragTime", 0);
                if (CardGuidanceManager.getInstance().cancelHnBubblePop() && dragTime < 3) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putInt("dragTime", dragTime + 1);
                    editor.apply();
                }
            }
        });

        // item 点击监听
        adapter.setOnItemViewClickListener((parent, position) -> {
            // Clicks are ignored while loading, the same rule the touch listener applies to
            // scrolling.
            if (mFreezeRecyclerView) {
                Log.i(TAG, "Not clickable during Loading.");
                return;
            }
            // Records that a dock item has been tapped, which ends the first-click guide in later
            // sessions.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("isFirstClick", false);
            editor.apply();

            // Reads the item from the adapter currently set on the list, which is the same adapter
            // held in the field.
            DockItemInfo dockItemInfo = (DockItemInfo)
                    ((DockItemAdapter) hwRecyclerView.getAdapter()).getData().get(position);
            if (dockItemInfo == null) {
                Log.w(TAG, "dockItemInfo click is null");
                return;
            }
            mAbandonAfterGateEvent = false;
            // A tap has no drag, so the drag start time reported is 0.
            mDragStartTime = 0;
            reportDragOnService(dockItemInfo, false);
            handleTriggerService(dockItemInfo, mClipData);
            // Closing the door reaches whenDoorClosed, which runs triggerService if
            // handleTriggerService left a trigger intent.
            handleCloseDoorEvent();
        });

        // recycleView 根据dockbarWidth 设置宽度和右边距
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) hwRecyclerView.getLayoutParams();
        // Width equals the dock bar width, so the list sits exactly where the slide animations
        // place it.
        params.width = dockViewWidthPixel;
        params.setMarginEnd((int) excludeWidth);
        hwRecyclerView.setLayoutParams(params);
        // The decoration receives bottomDiff, the navigation-bar allowance from getDiffMargin.
        hwRecyclerView.addItemDecoration(new DockItemDecoration(bottomDiff));
        // The layout manager is subclassed only to react to finished layout passes.
        hwRecyclerView.setLayoutManager(new LinearLayoutManager(mMainServiceContext,
                LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                // After every layout the width and end margin are reset to the dock size, undoing
                // a widened width left by onTotalScaleChanged.
                super.onLayoutCompleted(state);
                ConstraintLayout.LayoutParams params =
                    (ConstraintLayout.LayoutParams) hwRecyclerView.getLayoutParams();
                params.width = dockViewWidthPixel;
                params.setMarginEnd((int) excludeWidth);
                hwRecyclerView.setLayoutParams(params);
                // Dragging the crop out is enabled only once the list has items, so a drag always
                // has a target.
                if (getItemCount() > 0) {
                    mCropView.setIsAbleStartDrag(true);
                }
            }
        });

        // Crop changes call back into onRectStartChange and onRectEndChange.
        mCropView.setRectChangeListener(this);
        mCropView.setVisibility(View.GONE);
        mCropView.setTouchEnable(false);
        // Drag listener on the crop view: during a drag the buttons are disabled and the crop mask
        // shown; when the drag ends or drops they are restored.
        mCropView.setOnDragListener((view, dragEvent) -> {
            // Records when a drag starts, for reportDragOnService.
            if (dragEvent.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                mDragStartTime = System.currentTimeMillis();
            }

            // Ends and drops are answered with false after the buttons are restored, so these two
            // events are not consumed here.
            if (dragEvent.getAction() == DragEvent.ACTION_DRAG_ENDED
                || dragEvent.getAction() == DragEvent.ACTION_DROP) {
                mCropView.showCropMask(false);
                mCropView.setCanTouch(true);
                saveImagButton.setEnabled(true); // 保存按钮恢复
                mCircleButtonsView.getEditButton().setEnabled(true); // 编辑按钮恢复
                // 复制按钮恢复
                mCircleButtonsView.getExtractTextButtonButton().setEnabled(true);
                return false;
            }
            // The mask appears only at drag start; other events such as location updates only keep
            // the buttons disabled.
            if (dragEvent.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                mCropView.showCropMask(true);
            }
            saveImagButton.setEnabled(false); // 保存按钮禁用
            mCircleButtonsView.getEditButton().setEnabled(false); // 编辑按钮禁用
            mCircleButtonsView.getExtractTextButtonButton().setEnabled(false); // 复制按钮禁用
            // Returning true for ACTION_DRAG_STARTED tells the framework this view wants the
            // remaining events of the drag.
            return true;
        });

        // Layout parameters for the overlay added to the activity window, filling the whole screen
        // with a translucent format.
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        // No layout limits plus a translucent navigation bar let the overlay reach the screen
        // edges behind the system bars.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        // Also draws into the display cutout area, so the overlay lines up with a full-screen
        // screenshot.
        mLayoutParams.layoutInDisplayCutoutMode
                = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;

        // Immersive sticky full screen keeps the status bar hidden during the session.
        int systemUiOptions = mCircleMainLayoutView.getWindowSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        systemUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        mCircleMainLayoutView.setSystemUiVisibility(systemUiOptions);
        // The activity window itself also gets no layout limits, so the added view is not inset.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Adds the overlay on top of the activity's existing content, not as a separate system
        // window.
        window.addContentView(mCircleMainLayoutView, mLayoutParams);
    }

    /**
     * Checks that mRectF lies inside the screenshot, because showAnimation crops with
     * Bitmap.createBitmap, which throws for an area outside the bitmap. The scroll entry skips the
     * bounds part, since it never crops with mRectF. Edges are truncated to int
     * first. Example: a 1080-wide bitmap with left 900 and width 200 fails, since 1100 > 1080.
     */
    private boolean isBitmapParamValid() {
        String errorMessage = "";
        boolean invalid = mScreenshotBitmap == null || mScreenshotBitmap.isRecycled() || mRectF == null;
        if (!invalid) {
            int x = (int) mRectF.left;
            int y = (int) mRectF.top;
            int width = (int) mRectF.width();
            int height = (int) mRectF.height();
            invalid = mFromWhere != 3 && (x < 0 || y < 0);
            if (!invalid) {
                // Width and height are checked for every entry, so an empty RectF from
                // calculateRectF fails here even for scroll.
                invalid = width <= 0 || height <= 0;
                if (!invalid) {
                    invalid = mFromWhere != 3 && (x + width) > mScreenshotBitmap.getWidth();
                    if (invalid) {
                        errorMessage = "x + width must <= mScreenshotBitmap.width()";
                    } else {
                        invalid = mFromWhere != 3 && (y + height) > mScreenshotBitmap.getHeight();
                        if (invalid) {
                            errorMessage = "y + height must <= mScreenshotBitmap.height()";
                        }
                    }
                } else {
                    errorMessage = "width and height must > 0";
                }
            } else {
                errorMessage = "x and y must >= 0";
            }
        } else {
            errorMessage = "ScreenshotBitmap == null or RectF == null";
        }

        boolean isInvalid = invalid;
        if (isInvalid) {
            Log.e(TAG, errorMessage);
        }
        // Returns true when the rectangle can be used; on failure only the reason is logged and
        // the caller finishes the session.
        return !isInvalid;
    }

    /**
     * Returns true when the service's parameter text does not mention the image file name. For a
     * path ending in abc.jpg and parameters containing abc.jpg the result is false; empty inputs
     * also give false.
     */
    private boolean isSupportTextFromFileName(String queryResult, String filePath) {
        if (TextUtils.isEmpty(queryResult) || TextUtils.isEmpty(filePath)) {
            return false;
        }
        // With no slash, lastIndexOf gives -1 and the substring starts at 0, so a bare file name
        // is used as it is.
        String pictureName = filePath.substring(filePath.lastIndexOf("/") + 1);
        return !queryResult.contains(pictureName);
    }

    /**
     * Decides whether a dock item counts as a VLM text service for the current session, using its
     * deep-link parameters.
     */
    private boolean isVlmTextService(AppClipInfo appClipInfo) {
        if (appClipInfo == null || appClipInfo.deepLinkInfo == null) {
            return false;
        }
        if (!"circle".equals(businessType)) {
            return false;
        }
        if (!("image/*".equals(mDockInfoProcessUtil.getContentType()))) {
            return false;
        }
        if (mDockInfoProcessUtil.getUriList().get(0) == null) {
            return false;
        }
        String nativeAppLinkPath = ((Uri) mDockInfoProcessUtil.getUriList().get(0)).getLastPathSegment();
        String queryResult;
        // The first non-null parameter list is used, checked in the order native activity, native
        // app link, quick app link, then web link; if none exists the result is false.
        if (appClipInfo.deepLinkInfo.nativeAppActivity != null
                && appClipInfo.deepLinkInfo.nativeAppActivity.parameterList != null) {
            queryResult = appClipInfo.deepLinkInfo.nativeAppActivity.parameterList.toString();
        } else if (appClipInfo.deepLinkInfo.nativeAppLink != null
                && appClipInfo.deepLinkInfo.nativeAppLink.parameterList != null) {
            queryResult = appClipInfo.deepLinkInfo.nativeAppLink.parameterList.toString();
        } else if (appClipInfo.deepLinkInfo.quickAppLink != null
                && appClipInfo.deepLinkInfo.quickAppLink.parameterList != null) {
            queryResult = appClipInfo.deepLinkInfo.quickAppLink.parameterList.toString();
        } else {
            if (appClipInfo.deepLinkInfo.webLink == null
                    || appClipInfo.deepLinkInfo.webLink.parameterList == null) {
                return false;
            }
            queryResult = appClipInfo.deepLinkInfo.webLink.parameterList.toString();
        }
        // Compared against the last path segment of the first URI.
        return isSupportTextFromFileName(queryResult, nativeAppLinkPath);
    }

    // 绑定语音引擎NLU插件服务
    private void linkNluServices() {
        // Binds the voice engine's NLU plugin as the current user; nluConnection drops the binding
        // as soon as it resolves, so the only effect is that the service gets started.
        Log.i(TAG, "try to link NluServices");
        Intent service = new Intent();
        ComponentName nlpPluginService = new ComponentName("com.hihonor.voiceengine",
                "com.hihonor.voiceengine.plugin.NlpPluginService");
        service.setComponent(nlpPluginService);
        service.putExtra("pluginName", "nlu");
        try {
            // Binding errors are caught and logged, so a missing plugin does not stop the session.
            mMainServiceContext.bindServiceAsUser(service, nluConnection,
                Context.BIND_AUTO_CREATE, UserHandleEx.CURRENT);
        } catch (Exception ignore) {
            Log.e(TAG, "Fail to bind nlu service");
        }
    }

    /**
     * Reopens the door after a crop adjustment; it also counts reselections for reporting and
     * starts loading for the new result.
     */
    private void microOpenDoorAnimator() {
        Log.i(TAG, "handle always openDoor event");
        // The buttons stay in loading state until stopLoading ends the new loading phase.
        mCircleButtonsView.setIsLoading(true);
        mCropView.setOpenDoor(true);
        mCropView.setShowGrid(false);
        animatorSetOpen = new AnimatorSet();
        // Uses the full in-animation (slide, fade and shrink), because the partial close slid and
        // faded the list out.
        List<Animator> animatorList = getListInAnimator();
        animatorList.add(mOpenAndShutView.prepareAlwaysOpenDoorAnimator());
        animatorList.add(mCropView.openDoorTranslateAnimator());
        animatorSetOpen.playTogether(animatorList.toArray(
                new ValueAnimator[0]));
        animatorSetOpen.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mDoorStates = 1;
                // Every reopen counts as a range reselection; a non-zero count makes
                // reportClipData skip its report.
                mReselectRangeNumber++;
                // A new content type counts as a type reselection and becomes the selected entity
                // type.
                if (mDockInfoProcessUtil.getContentType() != null
                    && !(mDockInfoProcessUtil.getContentType().equals(mSelectEntityType))) {
                    mReselectTypeNumber++;
                    mSelectEntityType = mDockInfoProcessUtil.getContentType();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Marks the door as open again and re-enables touch before the buttons are placed.
                mDoorStates = 2;
                mCropView.setTouchEnable(true);
                // In text mode all text is selected again, and the shared image URI is refreshed
                // in the background from the new crop rectangle.
                if (mCircleButtonsView.mSwitchStatus == 0) {
                    mCropView.mIsWordView = true;
                    mCropView.popSelectAll();
                    MultiTaskUtils.executeTask(() -> KnuckleRingProcess.updateImageUri(mMainServiceContext,
                        mCropView.getCropRect(), mScreenshotBitmap));
                } else {
                    mCropView.mIsWordView = false;
                }
                showCircleIconsView(false);
            }
        });
        // Loading starts 50 ms after the reopen begins; mStopLoadingRunnable ends it.
        startLoadingAnimation(50L);
        animatorSetOpen.start();
    }

    /**
     * Converts the entry code into the source label sent with each report; unknown codes report
     * circle.
     */
    private String obtainStartTransGateSource() {
        String startTransGateSource;
        switch (mFromWhere) {
            case 1:
                startTransGateSource = "magicpen";
                break;
            case 2:
                startTransGateSource = "normal";
                break;
            case 3:
                startTransGateSource = "scroll";
                break;
            case 4:
                startTransGateSource = "split";
                break;
            case 5:
                startTransGateSource = "float";
                break;
            case 6:
                startTransGateSource = "finger";
                break;
            default:
                startTransGateSource = "circle";
                break;
        }
        return startTransGateSource;
    }

    /**
     * Runs 400 ms into the paused opening, once the ripple has ended. It shows loading or the
     * list, sets the background and starts the fireworks.
     */
    private void onOpenDoorReallyStart() {
        Log.i(TAG, "onOpenDoorReallyStart");
        mCropView.setOpenDoor(true);
        mOpenAndShutView.setOpenDoor(true);

        // An empty adapter means no services have arrived yet, so loading is shown; otherwise the
        // list is attached and shown straight away.
        if (adapter != null && adapter.getData().isEmpty()) {
            startLoadingAnimation(50L);
        } else {
            Log.i(TAG, "needn't show loading,adapterSize");
            hwRecyclerView.setAdapter(adapter);
            hwRecyclerView.setVisibility(View.VISIBLE);
        }
        Drawable drawable;
        // Prefers the blurred bitmap from doBlurBackground; if it is missing or recycled, a stored
        // image file and then a bundled default are used.
        if (mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
            drawable = new BitmapDrawable(mBackgroundBitmap);
            mBlurredBackgroundView.setBackground(drawable);
        } else {
            // Reads from the app's external pictures directory.
            drawable = TransGateBitmapUtils.loadBitmapFromFile(mMainServiceContext, mMainServiceContext
                    .getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), STRING_DEFAULT_BACKGROUND_IMG);
            Log.w(TAG,  "mBackgroundBitmap is null,drawable：" + (drawable == null));
            mBlurredBackgroundView.setBackground(drawable != null ? drawable
                    : mMainServiceContext.getDrawable(R.drawable.default_blur_background));
        }
        // Fireworks start over the background once it is in place.
        startFireWorksAnimation(mBackgroundFireworks, mBlurredBackgroundView, false);
    }

    /**
     * Follows the adapter's item scale animation. The list is moved up by half the scale value and
     * made that much taller, for example scale 40 gives Y -20 and height screen plus 20.
     */
    private void onTotalScaleChanged(float scale) {
        if (hwRecyclerView != null) {
            // Half of the scale value moves the list up, and that is also the extra height.
            float paddingBottom = 0.5F * scale;
            hwRecyclerView.setY(-paddingBottom);
            ViewGroup.LayoutParams layoutParams = hwRecyclerView.getLayoutParams();
            layoutParams.height = IllustrationUtils.getScreenHeight(mMainServiceContext) + (int) paddingBottom;
            // Rounded values of 1 or more widen the list to 1.5 times the dock width and raise it
            // above other views; 0.4 rounds to 0 and keeps normal width.
            if (Math.round(scale) > 0) {
                layoutParams.width = (int) (mMainServiceContext.getResources().getDimensionPixelSize(
                    R.dimen.dockbar_width) * 1.5F);
                hwRecyclerView.setTranslationZ(10.0F);
            } else {
                layoutParams.width = mMainServiceContext.getResources().getDimensionPixelSize(R.dimen.dockbar_width);
                hwRecyclerView.setTranslationZ(0.0f);
            }
        }
    }

    /**
     * Reads the screenshot, gesture and selection rectangles for the current entry code, then
     * checks them; on any failure the session finishes before any UI is shown.
     */
    private void parseIntentCircleData(Intent intent, String packageName) {
        // All parsing is inside one try block: any exception, including a null mRectF at the mRect
        // line, leaves mRect null and leads to finish below.
        try {
            CommonUtils.createTraceId(businessType);
            // Magic pen sends its screenshot through shared memory and the gesture as a parcelable
            // extra; the selection is the gesture's bounding box.
            if (mFromWhere == 1) {
                mMagicPenService = mBinderServiceUtil.getMagicPenService();
                // The service may be null if binding failed; any exception from that is caught
                // below.
                mScreenshotBitmap = getBitmapFromSharedMemory(mMagicPenService);
                mGesture = null;
                // The instanceof check guards against extras of another type; without a gesture
                // mRectF stays unset and the session ends.
                if (intent.getParcelableExtra("com.hihonor.globalwrite.gesture") instanceof Gesture) {
                    mGesture = intent.getParcelableExtra("com.hihonor.globalwrite.gesture");
                }
                if (mGesture != null) {
                    mRectF = mGesture.getBoundingBox();
                }
            } else if (mFromWhere == 2
                    || mFromWhere == 4
                    || mFromWhere == 5
                    || mFromWhere == 3) {
                // Screenshot-type entries get both images from the screenshot service binder, plus
                // layout rectangles from int and float array extras.
                mSelectedScreenBitmap = getBitmapFromService(intent, 1);
                mScreenshotBitmap = getBitmapFromService(intent, 2);
                // The mask view and door view use this system screenshot.
                mSysScreenshotBitmap = prepareScreenShot();
                // Only the scroll entry is expected to carry a URI; for the others this is null.
                mScrollShotUri = intent.getParcelableExtra("scrollShotUri");
                mIsFromHover = intent.getBooleanExtra("isFromHover", false);
                int[] mScreenRect = intent.getIntArrayExtra("thumbnail_rect");
                float[] mThumbnailSubRect = intent.getFloatArrayExtra("thumbnail_sub_rect");
                int[] mSubRect = intent.getIntArrayExtra("thumbnail_sub_of_full_rect");
                // Each array is read as left, top, right and bottom; a missing or empty array
                // leaves the field unset.
                if (mScreenRect != null && mScreenRect.length != 0) {
                    mScreenShotRect = new Rect(mScreenRect[0], mScreenRect[1], mScreenRect[2], mScreenRect[3]);
                }
                // Float values are truncated to int pixel positions.
                if (mThumbnailSubRect != null && mThumbnailSubRect.length != 0) {
                    mThumbnailRect = new Rect((int) mThumbnailSubRect[0], (int) mThumbnailSubRect[1],
                            (int) mThumbnailSubRect[2], (int) mThumbnailSubRect[3]);
                } else {
                    // Scroll has no sub-rectangle extra, so its thumbnail is computed from the
                    // screenshot rectangle.
                    if (mFromWhere == 3) {
                        mThumbnailRect = calculateThumbnail();
                    }
                }
                // Needs mSelectedScreenBitmap, which was fetched above, for the scroll layout.
                mRectF = calculateRectF(mSubRect);
                Log.i(TAG, "mScreenRect:" + Arrays.toString(mScreenRect) + ", thumbnailSubRect:" + Arrays
                        .toString(mThumbnailSubRect) + ", mRectF:" + mRectF + " mIsFromHover: " + mIsFromHover);
            } else if (mFromWhere == 6) {
                Log.i(TAG, "parseIntentCircleData START_HN_TRANS_GATE_FROM_FINGER_CIRCLE");
                // The finger entry sets the private task-bar flag, then takes the screenshot held
                // by AppClipService and the gesture from its own extra key.
                handleTaskBarByCircle(false);
                // Reads a static bitmap, so it depends on AppClipService having stored it before
                // this session started.
                mScreenshotBitmap = AppClipService.getmBitmap();
                mGesture = null;
                if (intent.getParcelableExtra("hnmagicportal.gesture") instanceof Gesture) {
                    mGesture = intent.getParcelableExtra("hnmagicportal.gesture");
                }
                if (mGesture != null) {
                    Log.i(TAG, "The  mGesture is not null " + mGesture);
                    mRectF = mGesture.getBoundingBox();
                }
            } else {
                // Default knuckle entry: the screenshot bitmap and gesture come as parcelable
                // extras in the intent itself.
                handleTaskBarByCircle(false);
                mScreenshotBitmap = intent.getParcelableExtra("com.qeexo.syswideactions.screenshot.bitmap");
                mGesture = null;
                if (intent.getParcelableExtra("com.qeexo.syswideactions.gesture") instanceof Gesture) {
                    mGesture = intent.getParcelableExtra("com.qeexo.syswideactions.gesture");
                }
                if (mGesture != null) {
                    mRectF = mGesture.getBoundingBox();
                }
            }
            // Session identity is set only when the earlier steps did not throw.
            mCircleFromPackageName = packageName;
            mCircleStartTimeId = System.currentTimeMillis();
            // Edges are truncated toward zero, so a RectF from 10.7 to 99.9 becomes the Rect from
            // 10 to 99.
            mRect = new Rect((int) mRectF.left, (int) mRectF.top, (int) mRectF.right, (int) mRectF.bottom);
        } catch (BadParcelableException e) {
            Log.e(TAG, "getScreenshot catch BadParcelableException.");
        } catch (Exception e) {
            Log.e(TAG, "getScreenshot catch " + String.valueOf(e.getClass()));
        }
        // The session is rejected when the screenshot is missing or recycled, the rectangle is
        // missing, or the rectangle is smaller than the minimum crop size.
        boolean isInvalid = mScreenshotBitmap == null || mScreenshotBitmap.isRecycled() || mRect == null
                || checkCropSize();
        if (isInvalid) {
            Log.e(TAG, "ScreenshotBitmap == null or ScreenshotBitmap isRecycled or mRect.width() "
                    + "< minCropSize || mRect.height() < minCropSize");
            // The door is still closed, so finish goes straight to whenDoorClosed and ends the
            // activity.
            finish();
            return;
        }

        // Starts the timer that stopLoading later reports as mCircleFinishDiffTime.
        mStartCircleGateTime = System.currentTimeMillis();
        Log.i(TAG, "get the screenshot bitmap success, width:" + mScreenshotBitmap.getWidth()
                + " height:" + mScreenshotBitmap.getHeight());
    }

    /**
     * get default dockItemInfo from resolver info.
     * @param clipData ClipData
     */
    private void preLoadDefaultServiceInfo(Context context, ClipData clipData) {
        // Binding the resolver-info service runs on a worker thread; the default items it produces
        // are read later through getDefaultDockItems.
        MultiTaskUtils.executeTask(new MultiTaskUtils.NamedRunnable("defaultService",
                () -> mBinderServiceUtil.bindQueryResolverInfoService(context, clipData)));
    }

    /**
     * Called from message 12 when a drag ends. If a drop on a service is still animating, it
     * retries in 1 s; otherwise it closes the door exactly once.
     */
    private void processDragEndEvent() {
        // The lock makes the flag check and the close one atomic step.
        synchronized (mCloseDoorLock) {
            // While the drop animation runs, the close is put off 1 s; the drop animation's end
            // sends message 12 again right away.
            if (TransGateStateManager.getInstance().getTransGateState().mCloseDoorState.mIsDropOnService) {
                mUiHandler.removeMessages(12);
                mUiHandler.sendEmptyMessageDelayed(12, 1000L);
                Log.i(TAG, "Droppiing on service item when processDragEndEvent");
                return;
            }

            // Set before closing, so a later drag end does not start a second close.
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
     * Rebuilds the request after a crop change or mode switch: mProcess gets the CV result and the
     * new crop, a new ClipData is sent to the brain, and the list is cleared to wait for new
     * items.
     */
    private void reconnectBrain(Boolean refreshResolverService) {
        // The stored CV text result is applied again before updating the area, so the new crop
        // rectangle is matched against it.
        if (mProcess != null) {
            if (mCvResultPair != null && mCvResultPair.second != null
                    && !((List) mCvResultPair.second).isEmpty()) {
                mProcess.setCvResult(mCvResultPair);
            }
            mProcess.updateSelectedArea(mCropView.getCropRect(), mCropView);
        }
        // ClipData creation and the service calls run on a worker thread, and list changes are
        // posted back to the UI thread.
        MultiTaskUtils.executeTask(() -> {
            // Switch status 1 gives type 1 and any other status gives type 2, the same image and
            // text codes handleCvData uses.
            ClipData clipData = KnuckleRingProcess
                    .createClipdata(mMainServiceContext, mCropView.mEndRect, mCropView.mOcrResultVO.selectText
                            .toString(), mCircleButtonsView.mSwitchStatus == 1 ? 1 : 2,
                                            mScreenshotBitmap, null);
            Log.i(TAG, "reconnectBrain");
            mCropView.setClipdata(clipData);
            // Clearing the data and setting the adapter again shows an empty list until new items
            // arrive.
            mUiHandler.post(() -> {
                adapter.getData().clear();
                hwRecyclerView.setAdapter(adapter);
            });
            // An existing brain session is reused for the new content; otherwise a new client
            // starts with the same 120000 ms timeout.
            if (mBrainConnectUtil.hasConnected()) {
                mDockInfoProcessUtil.parseClipDataInfo(mMainServiceContext, clipData, mPackageName);
                mBrainConnectUtil.connectBrain(mMainServiceContext, clipData, mPackageName,
                        mProcess != null && mProcess.mHasWord);
            } else {
                mBrainConnectUtil.initBrainClientWithTimeout(mMainServiceContext, clipData, mPackageName,
                        mProcess != null && mProcess.mHasWord, 120000L);
            }

            // A mode switch, from message 23, asks the resolver again; a plain crop change only
            // refreshes the default item from the parsed content.
            if (refreshResolverService && mBinderServiceUtil != null) {
                mBinderServiceUtil.getResolverInfoList(mMainServiceContext, clipData);
            } else {
                mBrainConnectUtil.updateDefaultDockItem(mDockInfoProcessUtil.getContentType(),
                    mDockInfoProcessUtil.getContent());
            }
        });
    }

    /**
     * After late CV output the buttons are faded out and laid out again, so a text button can
     * appear for newly found words.
     */
    private void refreshCircleIconsViewOnCvResult() {
        Log.i(TAG, "refreshCircleIconsViewOnCvResult mDoorStates:" + mDoorStates + ", mProcess.mHasWord：" + mProcess
                .mHasWord);
        // Only with the door open and words found; otherwise the next showCircleIconsView call
        // picks up the state. It reads mProcess without a null check, so message 18 must come
        // after handleCvData.
        if (mDoorStates == 2 && mProcess.mHasWord) {
            if (mCircleButtonsView != null && mCircleButtonsView.getVisibility() == View.VISIBLE) {
                Log.i(TAG, "refresh showCircleIconsView. alpha: " + mCircleButtonsView.getAlpha());
                // The fade-out takes 200 ms; its end calls showCircleIconsView(false), which fades
                // them in again at the new position.
                ObjectAnimator alphaOut = ObjectAnimator.ofFloat(mCircleButtonsView, "alpha", 1.0f, 0.0f);
                alphaOut.setDuration(200L);
                alphaOut.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        showCircleIconsView(false);
                    }
                });
                alphaOut.start();
            }
        }
    }

    /**
     * 划圈结果打点上报
     *
     * @param context 上下文
     * @param selectType 识图选择的类型
     * @param totalIdentNumberr 识别数量
     * @param fromPackageName 来源包名
     */
    private void reportClipData(Context context, String selectType, int totalIdentNumberr, String fromPackageName) {
        // Sessions where the user changed the range or type are not reported here.
        if (mReselectRangeNumber > 0 || mReselectTypeNumber > 0) {
            Log.e(TAG, "reportClipData  mReselectRangeNumber or mReselectTypeNumber > 0");
            return;
        }
        // Fields are positional, so their order must match what the HiViewReport receiver expects.
        List<Object> events = new ArrayList<>();
        events.add(CommonUtils.getAppPackVersionCode());
        events.add(selectType);
        events.add(totalIdentNumberr);
        events.add(mCircleStartTimeId);
        events.add(fromPackageName);
        events.add(CommonUtils.getsTraceID());
        events.add(CVConnectionUtil.mCvConnectResultState);
        events.add(CVConnectionUtil.mCvDiffTime);
        events.add(obtainStartTransGateSource());
        events.add(BrainConnectUtil.mBrainConnectResult);
        events.add(BrainConnectUtil.mBrainConnectDiffTime);
        events.add(BrainConnectUtil.mStartConnectBrainResult);
        events.add(BrainConnectUtil.mStartConnectBrainDiffTime);
        events.add(mCircleFinishDiffTime);
        events.add(BinderServiceUtil.mShareResolveResult);
        events.add(BinderServiceUtil.mShareResolveDiffTime);
        events.add(mPerformanceType);
        // Event id 991330049 is used for the session's result report.
        HiViewReport.reportData(context, 991330049, events);
    }

    /**
     * Reports a tap or drop on a dock item; the item is marked as a VLM service first, so that
     * flag travels with it.
     */
    private void reportDragOnService(DockItemInfo dockItemInfo, boolean isDrop) {
        if (mDockInfoProcessUtil.getContentType() != null) {
            mSelectEntityType = mDockInfoProcessUtil.getContentType();
        }
        // Only the item's flag is changed; the report fields below do not read it.
        if (isVlmTextService(dockItemInfo.getAppClipInfo())) {
            Log.w(TAG, "vlm text service: " + dockItemInfo.getServiceTitle());
            // 标记vlm识图服务
            dockItemInfo.setVlmService(true);
        }

        // Field order is positional, as in reportClipData; service ids are sent in blocks of
        // positions 0-11, 12-23 and 24-35 along with the list size.
        List<Object> events = new ArrayList<>();
        events.add(CommonUtils.getAppPackVersionCode());
        events.add(CommonUtils.getsTraceID());
        events.add(mReselectRangeNumber);
        events.add(mReselectTypeNumber);
        events.add(mSelectEntityType);
        events.add(dockItemInfo.getOrder());
        // A null AppClipInfo is sent as null, and a null id inside it as an empty string.
        events.add(dockItemInfo.getAppClipInfo() != null ?
            (dockItemInfo.getAppClipInfo().appClipId != null ? dockItemInfo.getAppClipInfo().appClipId : "")
                : null);
        events.add(mDragStartTime);
        events.add(mCircleStartTimeId);
        events.add(mDoorCloseTime);
        events.add(CommonUtils.getServiceIdList(hwRecyclerView, 0, 11));
        events.add(CommonUtils.getServiceListSize(hwRecyclerView));
        events.add(CommonUtils.getServiceIdList(hwRecyclerView, 12, 23));
        events.add(CommonUtils.getServiceIdList(hwRecyclerView, 24, 35));
        events.add(obtainStartTransGateSource());
        events.add(CommonUtils.getDockItemServiceType(dockItemInfo));
        events.add(isDrop ? 1 : 0);
        events.add(mIsShowNewGuide);
        HiViewReport.reportData(mMainServiceContext, 991330053, events);
    }

    /**
     * Reports how the session ended when it closed without a tap or drop on any service, with the
     * same reselection counts and service id blocks as reportDragOnService.
     */
    private void reportStartDoorAbandon(Context context) {
        if (mDockInfoProcessUtil.getContentType() != null) {
            mSelectEntityType = mDockInfoProcessUtil.getContentType();
        }
        // Positional fields again; mAbandonAfterGateEvent is still true here, because
        // handleCloseDoorEvent calls this only in that case.
        List<Object> events = new ArrayList<>();
        events.add(CommonUtils.getAppPackVersionCode());
        events.add(CommonUtils.getsTraceID());
        events.add(mReselectRangeNumber);
        events.add(mReselectTypeNumber);
        events.add(mSelectEntityType);
        events.add(mAbandonAfterGateEvent);
        events.add(mCircleStartTimeId);
        events.add(mDoorCloseTime);
        events.add(CommonUtils.getServiceIdList(hwRecyclerView, 0, 11));
        events.add(CommonUtils.getServiceListSize(hwRecyclerView));
        events.add(CommonUtils.getServiceIdList(hwRecyclerView, 12, 23));
        events.add(CommonUtils.getServiceIdList(hwRecyclerView, 24, 35));
        HiViewReport.reportData(context, 991330052, events);
    }

    /**
     * Applies the current CV state to the crop view. It can run twice: from the default path in
     * onFlowLightAnimationStart and from message 18 when real CV output arrives.
     */
    private void setCropViewAfterCv() {
        if (mProcess == null) {
            Log.e(TAG, "set CropView data fail, mProcess is null");
            return;
        }

        if (mCropView == null || mScanAnimationView == null) {
            Log.e(TAG, "set CropView data fail, mCropView or mScanAnimationView is null");
            return;
        }

        if (mScreenshotBitmap == null || mScreenshotBitmap.isRecycled()) {
            Log.e(TAG, "CropView data set fail, mScreenshotBitmap is null or isRecycled");
            return;
        }

        // OCR text is always refreshed, so late CV text reaches the crop view even after the first
        // setup.
        mCropView.setOcrText(mRegularTextinfo);
        // After the first setup only the selected area moves to the result rectangle; the crop
        // view is not reset.
        if (mIsFirstCropViewPrepared) {
            mProcess.updateSelectedArea(mProcess.getResultRect(), mCropView);
        } else {
            // The first setup puts the crop at the circled rectangle and the result rectangle,
            // then makes it visible.
            mCropView.setCropRect(mRect, mProcess.getResultRect());
            mCropView.setVisibility(View.VISIBLE);
            // Corner radius follows the circled RectF, so the crop shape matches the flow light.
            mCropView.setCropRadius(RectUtil.getFlowLightRadius(mRectF));
            mCircleButtonsView.setStatus(mProcess.mIsMatchWord ? 0 : 1,
                mCircleButtonsView.getExtractTextButtonButton());
            // Starts in text view when words matched, matching the button status set just above.
            mCropView.mIsWordView = mProcess.mIsMatchWord;
            mIsFirstCropViewPrepared = true;
            // The scan stops once a result is on screen.
            mScanAnimationView.stopScan();
        }
    }

    /**
     * Hides every visible dock item at once and freezes the list, used after a partial close so
     * stale items are not visible when the list returns.
     */
    private void setItemsAlpha() {
        RecyclerView.LayoutManager layoutManager = hwRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // Freezing here means the list stays blocked until stopLoading ends the next loading
        // phase.
        mFreezeRecyclerView = true;
        int childCount = layoutManager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            if (child == null) {
                continue;
            }
            // Sets alpha directly without animating, so the items vanish at once.
            child.setAlpha(0);
        }
    }

    /**
     * Prepares the masked image and starts the transform and scan animation once the scan view has
     * been laid out; a rectangle that does not fit the screenshot ends the session instead.
     */
    private void showAnimation() {
        // Must run before the crop below, because Bitmap.createBitmap throws for an area outside
        // the screenshot.
        if (!isBitmapParamValid()) {
            finish();
            return;
        }

        final Bitmap bitmap;
        // 截屏类入口使用系统截屏和处理后的选区图，其余入口直接裁剪划圈区域
        if (mFromWhere == 2 || mFromWhere == 3 ||
            mFromWhere == 4 ||
                mFromWhere == 5) {
            // Screenshot-type entries show the system screenshot behind and animate the composite
            // from dealScreenShotMask within the thumbnail rectangle.
            mMaskView.setImageBitmap(mSysScreenshotBitmap);
            // The returned bitmap may be mResultBitmap, which is recycled by the next
            // dealScreenShotMask call or by recycleObject.
            bitmap = dealScreenShotMask();
            mScanAnimationView.setRectF(new RectF(mScreenShotRect));
            mCircleDreamyRipple.startDreamyRipple(new RectF(mScreenShotRect), mSysScreenshotBitmap);
        } else {
            // Gesture entries show the full screenshot as the mask and animate only the cropped
            // selection.
            final Bitmap maskBitmap = mScreenshotBitmap;
            mMaskView.setImageBitmap(maskBitmap);
            // Uses the truncated edges of mRectF, the same values isBitmapParamValid checked.
            bitmap = Bitmap.createBitmap(mScreenshotBitmap,
                    (int) mRectF.left,
                    (int) mRectF.top,
                    (int) mRectF.width(),
                    (int) mRectF.height());
            mScanAnimationView.setRectF(mRectF);
            mCircleDreamyRipple.startDreamyRipple(mRectF, mScreenshotBitmap);
        }

        // The finger entry has no shadow, so the translucent mask goes on when the transform
        // starts instead of when it ends.
        final boolean shadowEnabled = (mFromWhere != 6);
        // The animation needs the scan view's measured size, so it starts on the first global
        // layout.
        mScanAnimationView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so the animation starts only once,
                        // even if layout runs again.
                        mScanAnimationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The entry code and the prepared bitmap decide how the image is
                        // transformed into the scan area.
                        mScanAnimationView.startTransformAndScanAnimation(mFromWhere, bitmap,
                                new ScanAnimationView.ScanAnimationListener() {
                                    @Override
                                    public void onTransformAnimationStart() {
                                        // Marks the crop view as in an animation with a changing
                                        // rectangle until the door opens.
                                        mCropView.setIsRectChange(true);
                                        mCropView.setDuringAnimation(true);
                                        // Without a shadow, the mask and the ripple are dimmed
                                        // right away.
                                        if (!shadowEnabled) {
                                            mMaskView.setForeground(mMainServiceContext.getDrawable(
                                                    R.color.magic_mask_regular_translucent));
                                            mCircleDreamyRipple.setForeground(mMainServiceContext.getDrawable(
                                                    R.color.magic_mask_regular_translucent));
                                        }
                                    }

                                    @Override
                                    public void onTransformAnimationEnd() {
                                        // Dimming is applied, or applied again, when the transform
                                        // ends, for every entry.
                                        mMaskView.setForeground(mMainServiceContext.getDrawable(
                                                R.color.magic_mask_regular_translucent));
                                        mCircleDreamyRipple.setForeground(mMainServiceContext.getDrawable(
                                                R.color.magic_mask_regular_translucent));
                                    }

                                    @Override
                                    public void onFlowLightAnimationStart() {
                                        // Skips the door when the screenshot was already released,
                                        // for example after the session ended during the
                                        // animation.
                                        if (mUiHandler == null || mScreenshotBitmap == null) {
                                            Log.e(TAG, "FlowLight onAnimationStart mScreenshotBitmap:" +
                                                    mScreenshotBitmap);
                                            return;
                                        }
                                        // Sets the private task-bar flag, then gives the door its
                                        // bitmaps before it opens.
                                        handleTaskBarByCircle(false);
                                        handleOpenDoorEventByCircle();
                                        // If CV has not answered yet, the circled rectangle alone
                                        // becomes the result, so the door can open without
                                        // waiting; connectCV later merges the real data.
                                        if (!mIsFirstCropViewPrepared) {
                                            Log.i(TAG, "mIsFirstCropViewPrepared is false,need default rect");
                                            // CV结果返回前，先用划圈区域作为默认识别结果
                                            List<CVResult> cvResultList = new ArrayList<>();
                                            List<CVTextResult> cvTextResultList = new ArrayList<>();
                                            // The list holds only the circled area as an image
                                            // region, with no text, so the default result is an
                                            // image.
                                            cvResultList.add(new CVResult(mRect));
                                            handleCvData(cvResultList, cvTextResultList);
                                            setCropViewAfterCv();
                                        }
                                        // The ripple spreads out while the door opening is
                                        // requested.
                                        mCircleDreamyRipple.startDiffusion();
                                        // Message 1 opens the door through the handler, after the
                                        // collect-centre hide message and the content type are
                                        // read.
                                        Message message = new Message();
                                        message.what = 1;
                                        message.arg1 = 0X0;
                                        mUiHandler.sendMessage(message);
                                    }

                                    @Override
                                    public void onFlowLightAnimationEnd() {
                                        // The scan view is removed once the flow light ends.
                                        mScanAnimationView.setVisibility(View.GONE);
                                    }
                                });
                    }
                }
        );
    }

    /**
     * Shows the switch-button bubble at most once per session and only while limits allow; in
     * every other case it falls through to the collect-centre tip.
     */
    private void showButtonTip() {
        int switchClickTimes = mSharedPreferences.getInt("switchClickTimes", 0);
        int textPromptsTimes = mSharedPreferences.getInt("textPromptsTimes", 0);
        // Skipped once shown this session, after five or more uses of the switch, after more than
        // five text prompts, or when auto recognition is on.
        if (mIsBubbleHasShown || switchClickTimes >= 5 || textPromptsTimes > 5 || autoRecognitionSwitchValue != 0) {
            showCollectTip();
            return;
        }

        /// 点示切换按钮文本提示
        if (mCircleButtonsView == null || mCircleButtonsView.getExtractTextButtonButton() == null
            || mCircleButtonsView.getExtractTextButtonButton().getVisibility() != View.VISIBLE
                || mDoorStates != 2 || mActivity == null || mActivity.isFinishing()) {
            showCollectTip();
            return;
        }

        // The bubble anchors on the icon of the extract-text button, which the checks above found
        // visible with the door open.
        CapsuleButton capsuleButton = mCircleButtonsView.getExtractTextButtonButton();
        HwImageView imageView = capsuleButton.getIconView();
        // When the bubble closes, the collect-centre tip is tried next.
        CardGuidanceManager.getInstance().showCardGuidanceToast(imageView, 3, false,
            this::showCollectTip);
        // Both the session flag and the persistent counter are updated, so the bubble stops after
        // five sessions.
        mIsBubbleHasShown = true;
        // Each showing adds one to the counter; handlerSwitch jumps it straight to 5.
        mSharedPreferences.edit().putInt("switchClickTimes", switchClickTimes + 1).apply();
    }

    /**
     * 显示，或者平移
     *
     * @param showAnimated false:渐显，true:平移到指定位置
     */
    private void showCircleIconsView(boolean showAnimated) {
        // Places the button bar next to the crop rectangle: below it if it fits, else beside it
        // when the crop reaches near the top, else above it. With showAnimated it slides from the
        // old spot; without it, it fades in at the new spot.
        if (mCircleButtonsView == null || mProcess == null) {
            return;
        }

        if (mCropView == null) {
            Log.e(TAG, "showCircleIconsView error,view is null");
            return;
        }
        // The text button is shown only when the selection has words.
        CapsuleButton mActionBtn = mCircleButtonsView.getExtractTextButtonButton();
        // Scroll never offers text extraction, so its word flag is cleared here before the button
        // is set.
        if (3 == mFromWhere) {
            mProcess.mHasWord = false;
        }
        if (mProcess != null && mActionBtn != null) {
            mActionBtn.setVisibility(mProcess.mHasWord ? View.VISIBLE : View.GONE);
        }
        // Uses the crop rectangle after the crop view's translation, so positions match what is on
        // screen.
        Rect cropRect = mCropView.getTranslateCropRect();
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)
            mCircleButtonsView.getLayoutParams();
        int leftMargin = lp.leftMargin;
        int topMargin = lp.topMargin;
        int spaceBetViewAndCropMask = mCircleButtonsView.getResources().getDimensionPixelSize(
                R.dimen.icon_padding_height);
        int paddingSafeWidth = mCircleButtonsView.getResources().getDimensionPixelSize(
                R.dimen.icon_padding_safe_width);
        int screenHeight = mCircleButtonsView.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = mCircleButtonsView.getResources().getDisplayMetrics().widthPixels;
        // Bar width starts from a three-slot or two-slot capsule width and grows by each visible
        // button label plus an offset.
        int mActionBtnHeight = mMainServiceContext.getResources().getDimensionPixelSize(R.dimen.capsule_height);
        int mActionBtnWidth = mMainServiceContext.getResources().getDimensionPixelSize(mProcess.mHasWord
                ? R.dimen.capsule_width_three : R.dimen.capsule_width_two);

        // 提取文字按钮的宽度
        if (mActionBtn != null && mActionBtn.getVisibility() == View.VISIBLE
                && mActionBtn.getTextView().getVisibility() == View.VISIBLE) {
            mActionBtnWidth = mActionBtnWidth + mActionBtn.getTextWidth()
                    + mCircleButtonsView.getResources().getDimensionPixelSize(R.dimen.capsule_text_offset);
        }

        // The save button adds its label width the same way when its text is visible.
        CapsuleButton mSaveButton = mCircleButtonsView.getSaveButton();
        // 保存按钮的宽度
        if (mSaveButton != null && mSaveButton.getVisibility() == View.VISIBLE
            && mSaveButton.getTextView().getVisibility() == View.VISIBLE) {
            mActionBtnWidth = mActionBtnWidth + mSaveButton.getTextWidth()
                    + mCircleButtonsView.getResources().getDimensionPixelSize(R.dimen.capsule_text_offset);
        }

        // Horizontal start: scroll images 80 dp wide or more centre the bar within the image from
        // the margin; narrower scroll images start at the margin; other entries centre the bar on
        // the crop.
        int startInXPx;
        if (mSelectBitmapWidth >= 80.0F) {
            startInXPx = (cropRect.right - cropRect.left - mActionBtnWidth) / 2 +
                    (int) mMarginStartPx;
        } else if (mSelectBitmapWidth > 0) {
            startInXPx = (int) mMarginStartPx;
        } else {
            // For example, crop from 100 to 500 and a 300 px bar: (100+500)/2 - 150 = 150.
            startInXPx = (cropRect.left + cropRect.right) / 2 - mActionBtnWidth / 2;
        }

        // Vertical centre used when the bar goes to either side of the crop.
        int startInYPx = (cropRect.top + cropRect.bottom) / 2 - mActionBtnHeight / 2;
        // Fits below when crop bottom plus bar height, spacing and bottom gap stays above the
        // screen height. For example, 800 + 100 + 20 + 0 < 2400, so the bar sits 20 px below the
        // crop.
        if (cropRect.bottom + mActionBtnHeight
                + spaceBetViewAndCropMask + bottomDiff < screenHeight) {
            // 下方显示
            lp.leftMargin = startInXPx;
            // Top margin is the crop bottom plus the spacing.
            lp.topMargin = cropRect.bottom + spaceBetViewAndCropMask;
            /// 整屏右侧越界情况，向左展示避开
            if ((cropRect.centerX() + (float) mActionBtnWidth / 2.0F)
                    > (screenWidth * mCropView.mOdScaledValue + mCropView.mTranslateMargin)
                    || (cropRect.centerX() - mActionBtnWidth / 2) < 0) {
                // How far the bar would pass the right edge of the scaled screen, including the
                // safe padding.
                float rightMoreThanCrop = cropRect.centerX() + (float) mActionBtnWidth / 2
                        + paddingSafeWidth - (screenWidth * mCropView.mOdScaledValue + mCropView.mTranslateMargin);
                // A crop right of centre that overflows has its bar pinned to the right edge minus
                // padding and bar width.
                if ((cropRect.centerX() > screenWidth * mCropView.mOdScaledValue / 2
                        + mCropView.mTranslateMargin) && rightMoreThanCrop >= 0) {
                    lp.leftMargin = (int) (screenWidth * mCropView.mOdScaledValue +
                            mCropView.mTranslateMargin) - paddingSafeWidth - mActionBtnWidth;
                }

                /// 整屏左侧越界情况，向右展示避开
                if (cropRect.centerX() <= screenWidth * mCropView.mOdScaledValue / 2.0F
                    && (cropRect.centerX() - mActionBtnWidth / 2 - paddingSafeWidth) < 0
                    && 3 != mFromWhere) {
                    // A crop left of centre has its bar start at the crop's left plus padding,
                    // unless that passes the right edge, in which case it is pinned to the right;
                    // scroll keeps the earlier position.
                    lp.leftMargin = cropRect.left + paddingSafeWidth + mActionBtnWidth
                        >= (screenWidth * mCropView.mOdScaledValue + mCropView.mTranslateMargin)
                        ? (int) (screenWidth * mCropView.mOdScaledValue + mCropView.mTranslateMargin)
                        - paddingSafeWidth - mActionBtnWidth : cropRect.left + paddingSafeWidth;
                }
            }
        } else if (mActionBtnHeight + spaceBetViewAndCropMask >= cropRect.top) {
            // 左右中越界两端显示;右侧展示避开
            if (cropRect.right + mActionBtnWidth + paddingSafeWidth
                    < screenWidth * mCropView.mOdScaledValue) {
                // No room below and none above: the bar goes to the right of the crop, vertically
                // centred, when it fits within the scaled screen width.
                lp.topMargin = startInYPx;
                lp.leftMargin = cropRect.right + paddingSafeWidth;
            } else if (mActionBtnWidth + paddingSafeWidth < cropRect.left) {
                lp.topMargin = startInYPx;
                lp.leftMargin = cropRect.left - paddingSafeWidth - mActionBtnWidth;
            } else { // 左右无可避开显示，就显示在底部
                // Neither side fits, so the bar overlaps the inside bottom of the crop.
                lp.leftMargin = startInXPx;
                lp.topMargin = cropRect.bottom - mActionBtnHeight - spaceBetViewAndCropMask;
            }
        } else {
            // 整屏内部展示 刚好适合显示在上方
            lp.leftMargin = startInXPx;
            // Room above: the bar sits one spacing above the crop top.
            lp.topMargin = cropRect.top - spaceBetViewAndCropMask - mActionBtnHeight;

            // 整屏右侧越界情况，向左展示避开
            if ((cropRect.centerX() + (float) mActionBtnWidth / 2) > (screenWidth * mCropView.mOdScaledValue +
                    mCropView.mTranslateMargin) || (cropRect.centerX() - mActionBtnWidth / 2) < 0) {
                // The same edge correction as the below case, except that a left overflow starts
                // at the crop's left plus padding without a right-edge clamp.
                float rightMoreThanCrop = cropRect.centerX() + (float) mActionBtnWidth / 2
                        + paddingSafeWidth - (screenWidth * mCropView.mOdScaledValue + mCropView.mTranslateMargin);
                if ((cropRect.centerX() > screenWidth * mCropView.mOdScaledValue / 2
                        + mCropView.mTranslateMargin) && rightMoreThanCrop >= 0) {
                    lp.leftMargin = (int) (screenWidth * mCropView.mOdScaledValue
                            + mCropView.mTranslateMargin) - paddingSafeWidth - mActionBtnWidth;
                }
                /// 整屏左侧越界情况，向右展示避开
                if (cropRect.centerX() <= screenWidth * mCropView.mOdScaledValue / 2.0F
                    && (cropRect.centerX() - mActionBtnWidth / 2 - paddingSafeWidth) < 0) {
                    // This branch has no scroll exception, unlike the below case.
                    lp.leftMargin = cropRect.left + paddingSafeWidth;
                }
            }
        }

        // Final margins are set here, so a fade-in already shows the bar in place.
        mCircleButtonsView.setLayoutParams(lp);
        // Pivot is the crop centre, so any scaling of the bar happens around the selection.
        mCircleButtonsView.setPivotX((cropRect.right + cropRect.left) / 2);
        mCircleButtonsView.setPivotY((cropRect.top + cropRect.bottom) >> 1);
        mCircleButtonsView.setVisibility(View.VISIBLE);

        // Animates from the margins the bar had before this call to the new ones; each frame
        // writes them back into the shared layout params.
        AnimatorSet mAnimatorSet = new AnimatorSet();
        // Both animators start from the values saved before the new placement was computed.
        final ValueAnimator animatorX = ValueAnimator.ofInt(leftMargin, lp.leftMargin);
        animatorX.addUpdateListener(animation -> {
            lp.leftMargin = (int) animation.getAnimatedValue();
            mCircleButtonsView.setLayoutParams(lp);
        });

        final ValueAnimator animatorY = ValueAnimator.ofInt(topMargin, lp.topMargin);
        animatorY.addUpdateListener(animation -> {
            lp.topMargin = (int) animation.getAnimatedValue();
            mCircleButtonsView.setLayoutParams(lp);
        });

        mAnimatorSet.playTogether(animatorX, animatorY);
        mAnimatorSet.setDuration(250L);
        // A slide is used when the bar is already shown; otherwise it fades in from 0 over 200 ms.
        if (showAnimated) {
            mAnimatorSet.start();
        } else {
            // Alpha is reset first, so the fade does not jump from a leftover value.
            mCircleButtonsView.setAlpha(0);
            ObjectAnimator animatorAlphaIn = ObjectAnimator.ofFloat(mCircleButtonsView, "alpha", 0.0F, 1.0F);
            animatorAlphaIn.setDuration(200L);
            animatorAlphaIn.start();
            // The tip is posted, so it runs after the bar's new layout.
            mCircleButtonsView.post(() -> {
                // The first fade-in in a session with no previous tap only arms mNeedShow; later
                // fade-ins may show the tip.
                if (mNeedShow) {
                    showButtonTip();
                }
                mNeedShow = true;
            });
        }
    }

    /**
     * Shows the collect-centre guide once per device, anchored on the collect-centre dock item; it
     * does nothing on overseas builds, when the door is not open, or when the activity is gone.
     */
    private void showCollectTip() {
        Log.i(TAG, "showCollectTip");
        if (CommonUtils.isOverseaVersion()) {
            Log.w(TAG, "showCollectTip isOverseaVersion");
            return;
        }

        // The door must be fully open, so the target item is laid out.
        if (mDoorStates != 2) {
            Log.w(TAG, "showCollectTip mDoorStates != OPENED");
            return;
        }

        if (mActivity == null) {
            return;
        }

        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }

        // A stored flag means the tip was already shown, so it is not shown again.
        if (CardGuidanceManager.isShownCollectCenterTips(mMainServiceContext, mSharedPreferences)) {
            Log.i(TAG, "already shown!");
            return;
        }

        // Nothing happens when the collect-centre item is not among the list's visible children.
        View itemView = CommonUtils.getCollectCenterItemView(hwRecyclerView, adapter);
        if (itemView != null) {
            View targetView = itemView.findViewById(R.id.service_icon);
            CardGuidanceManager.getInstance().showCardGuidanceToast(targetView, 7, false, null);
            // Stored as shown as soon as the guide is displayed, whether or not it is tapped.
            mSharedPreferences.edit()
                .putBoolean("collectCenterClickTimes", true).apply();
        }
    }

    /**
     * Plays a repeating pop animation on a dock item's icon and shows a guidance bubble; closing
     * the bubble removes the animation and chains to the switch-button tip.
     */
    private void showPopUpTip(View view) {
        if (view == null) {
            return;
        }

        FrameLayout frameLayout = view.findViewById(R.id.frameLayout_service_icon);
        com.hihonor.uikit.phone.hwimageview.widget.HwImageView popAnimationView =
            new com.hihonor.uikit.phone.hwimageview.widget.HwImageView(mMainServiceContext);
        // Fixed view id given to the animation view.
        popAnimationView.setId(1000);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            mMainServiceContext.getResources().getDimensionPixelSize(R.dimen.dock_item_icon_width),
            mMainServiceContext.getResources().getDimensionPixelSize(R.dimen.dock_item_icon_width));
        layoutParams.gravity = Gravity.CENTER;
        popAnimationView.setLayoutParams(layoutParams);
        popAnimationView.setImageResource(R.drawable.pop_animation);
        // Added on top of the item's icon frame, centred and sized like the icon.
        frameLayout.addView(popAnimationView);

        AnimatedVectorDrawable popAnimation = (AnimatedVectorDrawable)
            popAnimationView.getDrawable();
        // When an animation ends it restarts after 500 ms, so it loops until the view is removed.
        popAnimation.registerAnimationCallback(new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);
                // Restarts through the handler, so recycleObject's removeCallbacksAndMessages
                // stops the loop at session end.
                mUiHandler.postDelayed(() -> {
                    popAnimation.start();
                }, 500L);
            }
        });
        // The first run starts at once.
        popAnimation.start();
        // 点击动效播放的同时展示引导气泡
        if (mActivity != null && !mActivity.isFinishing()) {
            View iconView = view.findViewById(R.id.service_icon);
            // Guide type 11 is used while the new knuckle guide is active and 2 otherwise.
            CardGuidanceManager.getInstance().showCardGuidanceToast(iconView, mIsShowNewGuide
                    ? 11
                    : 2, false, () -> {
                // Removing the view stops the visible loop; the drawable still holds its callback.
                frameLayout.removeView(popAnimationView); // 移除点击动效
                showButtonTip();
            });
        }
    }

    /**
     * Fades a view out over the given time; a null view is ignored. Alpha ends at 0 but visibility
     * is unchanged.
     */
    private void startFadeOutAnimation(View view, long howLong) {
        if (view != null) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0F, 0.0F);
            objectAnimator.setDuration(howLong);
            objectAnimator.start();
        }
    }

    /**
     * Fades in the bottom light and star after the given delay, starts their frame animations, and
     * schedules stopLoading both as a floor and as a timeout.
     */
    private void startLoadingAnimation(long animationStartDelay) {
        // Views start fully transparent, so the delayed fade begins from nothing.
        mBottomLightView.setAlpha(0f);
        mStarView.setAlpha(0f);

        mBottomLightView.setVisibility(View.VISIBLE);
        mStarView.setVisibility(View.VISIBLE);

        Log.i(TAG, "start loading");
        // The fade length is FADE_DURATION; only its start is delayed.
        AnimatorSet bottomLightAlphaAnimator = getLoadingFadeAnimator(0.0F, 1.0F);

        AnimationDrawable animationDrawable = (AnimationDrawable) mBottomLightView.getDrawable();
        AnimationDrawable startDrawable = (AnimationDrawable) mStarView.getDrawable();

        // The loading may not end before 200 ms after this call, and stopLoading waits if asked
        // earlier.
        bottomLightAlphaAnimator.setStartDelay(animationStartDelay);
        // 记录loading最短结束时间
        mLoadingMinTime = System.currentTimeMillis() + 200L;
        // loading超时停止动画
        mUiHandler.postDelayed(mStopLoadingRunnable, LOADING_STAY_MAX_TIME);
        // Each call posts another timeout; stopLoading and onRectStartChange remove every pending
        // copy because the same Runnable is used.
        bottomLightAlphaAnimator.start();

        // Frame animations start only when both drawables were already loaded by initMainLayout's
        // worker; otherwise only the fade runs.
        if (null != animationDrawable && null != startDrawable) {
            // 延迟启动光效帧动画
            mUiHandler.postDelayed(() -> {
                animationDrawable.start();
            }, animationStartDelay);
            mUiHandler.postDelayed(() -> {
                startDrawable.start();
            }, animationStartDelay);
        }
    }

    /**
     * Ends loading and shows the list. When the brain gave no items it falls back to resolver
     * defaults, then to the collect centre, and if neither exists it shows a toast and ends the
     * session.
     */
    private void stopLoading() {
        // Called too early, it re-posts itself for the rest of the minimum time. For example, a
        // service message 50 ms after loading started waits 150 ms more.
        if (mLoadingMinTime > System.currentTimeMillis()) {
            long loadingStayTime = mLoadingMinTime - System.currentTimeMillis();
            Log.i(TAG, "stop loading waiting:" + loadingStayTime);
            // The same Runnable is posted again, so later removeCallbacks calls still find it.
            mUiHandler.postDelayed(mStopLoadingRunnable, loadingStayTime);
            return;
        }
        Log.i(TAG, "stop loading");
        // Without an adapter there is nothing to show, and the loading stays.
        if (adapter == null) {
            Log.i(TAG, "handle Open Door, adapter is null");
            return;
        }
        // An empty list means the brain gave nothing, so the fallbacks decide mPerformanceType: 1
        // for resolver defaults, 2 for the collect centre, 3 for nothing.
        if (adapter.getData().isEmpty()) {
            Log.i(TAG, "handle Open Door, brain DockItem size is " + adapter.getItemCount());
            // Checked again through the item count before the resolver fallback is read.
            if (adapter.getItemCount() == 0) {
                List<DockItemInfo> defaultDockItem = mBrainConnectUtil.getDefaultDockItems();
                Log.i(TAG, "handle Open Door, resolve DockItem size is " + defaultDockItem.size());
                // The default list is changed in place when the collect-centre item is added.
                if (defaultDockItem.isEmpty()) {
                    DockItemInfo dockItemCollectService = mDockInfoProcessUtil
                        .getDefaultCollectCenterService(mMainServiceContext);
                    // With no service at all, the session is reported and closed.
                    if (dockItemCollectService == null) {
                        Log.e(TAG, "Open door, but no service display!");
                        Toast.makeText(mMainServiceContext, R.string.content_not_match, Toast.LENGTH_LONG).show();
                        // Timing and type 3 are reported before finish, because finish ends the
                        // session.
                        mCircleFinishDiffTime = System.currentTimeMillis() - mStartCircleGateTime;
                        mPerformanceType = 3;
                        reportClipData(mMainServiceContext, mSelectEntityType, mCircleFileNumber,
                                mCircleFromPackageName);
                        // The door is open or opening here, so finish either plays the close or
                        // ends the activity directly.
                        finish();
                        return;
                    }
                    // Only the collect-centre item is offered.
                    defaultDockItem.add(dockItemCollectService);
                    mPerformanceType = 2;
                } else {
                    mPerformanceType = 1;
                }
                // Festival services are checked on the list now held by the adapter.
                adapter.setData(defaultDockItem);
                adapter.checkFestivalService(adapter.getData());
            }
        } else {
            // vlm
            if ("circle".equals(businessType)) {
                // A circle session with image content and words is reported as VLM type 4 when VLM
                // use is enabled.
                if ("image/*".equals(mDockInfoProcessUtil.getContentType())) {
                    // Only with a process that found words and VLM enabled; otherwise
                    // mPerformanceType keeps its earlier value.
                    if (mProcess != null && mProcess.mHasWord && CommonUtils.isUseVlm()) {
                        mPerformanceType = 4;
                    }
                }
            }
        }
        // Every path that shows a list reports once per loading phase; after a reselection
        // reportClipData drops it.
        mCircleFinishDiffTime = System.currentTimeMillis() - mStartCircleGateTime;
        reportClipData(mMainServiceContext, mSelectEntityType, mCircleFileNumber,
                mCircleFromPackageName);
        // Setting the adapter again rebinds items whose alpha was set to 0 by earlier fades.
        hwRecyclerView.setAdapter(adapter);
        hwRecyclerView.setVisibility(View.VISIBLE);
        hwRecyclerView.scheduleLayoutAnimation();
        // When the fade-out ends, the list is unfrozen, the buttons leave loading state and the
        // crop view accepts touch again.
        stopLoadingAnimation(() -> {
            mFreezeRecyclerView = false;
            mCircleButtonsView.setIsLoading(false);
            mCropView.setTouchEnable(true);
            mCropView.setShowGrid(true);
            // In text mode all text is selected again after the new list appears.
            if (mCircleButtonsView.mSwitchStatus == 0) {
                mCropView.mIsWordView = true;
                mCropView.popSelectAll();
            } else {
                mCropView.mIsWordView = false;
            }
            checkShowPopUpTip();
        }).start();
    }

    /**
     * Builds, but does not start, the loading fade-out; when it ends it stops both frame
     * animations, hides the views and runs endRunnable if given.
     */
    private AnimatorSet stopLoadingAnimation(Runnable endRunnable) {
        AnimatorSet bottomLightAlphaAnimator = getLoadingFadeAnimator(1.0F, 0.0F);
        bottomLightAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Drawables are read again at the end, as the views may have loaded them after
                // loading began.
                AnimationDrawable animationDrawable = (AnimationDrawable)
                    mBottomLightView.getDrawable();
                AnimationDrawable startDrawable = (AnimationDrawable)
                    mStarView.getDrawable();
                if (animationDrawable != null && startDrawable != null) {
                    animationDrawable.stop();
                    startDrawable.stop();
                }

                mBottomLightView.setVisibility(View.GONE);
                mStarView.setVisibility(View.GONE);

                // onRectStartChange passes null, because a crop change does not show the list.
                if (endRunnable != null) {
                    endRunnable.run();
                }
            }
        });
        return bottomLightAlphaAnimator;
    }

    /**
     * unlinkNluServices
     */
    private void unlinkNluServices() {
        // Unbinding errors are caught, for example when the connection is no longer registered, so
        // the callbacks can call this freely.
        try {
            Log.i(TAG, "try to unlink NluServices");
            // Unbinds with the same connection object used to bind.
            mMainServiceContext.unbindService(nluConnection);
        } catch (Exception ignore) {
            Log.i(TAG, "Fail to unbind service");
        }
    }

    /**
     * Final step of a session: triggers the chosen service if one was picked, tells the collect
     * centre, may post the long-press study notification, and finishes the activity.
     */
    private void whenDoorClosed() {
        Log.i(TAG, "whenDoorClosed");
        // A trigger intent exists only when handleTriggerService set one; sessions that were
        // abandoned skip this.
        if (triggerIntent != null) {
            triggerService();
            if (mIsShowNewGuide) {
                DragAndKnuckleNewGuideManager.getInstance().recordKnuckleGuideCompleted(mMainServiceContext);
            }
        }
        // Message 0 tells the collect-centre service it may appear again; message 1 at door
        // opening hid it.
        Message message = Message.obtain(null, 0, 0, 0);
        if (mBinderServiceUtil != null && mBinderServiceUtil.getCollectCenterService() != null) {
            try {
                Log.i(TAG, "send collect appear info");
                // Sent through the service's Messenger; RemoteException is logged only.
                mBinderServiceUtil.getCollectCenterService().send(message);
            } catch (RemoteException e) {
                Log.e(TAG, "send collect appear info error");
            }
        }
        // The study notification is posted for any session in which the new guide was active.
        if (mIsShowNewGuide) {
            DragAndKnuckleNewGuideManager.getInstance().showLongPressStudyNotification(mMainServiceContext);
        }
        // finish is requested, and onContextDestroy does the cleanup.
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * finish
     *
     */
    public void finish() {
        // Ending a session always goes through the door close, so every exit restores the task bar
        // and reaches whenDoorClosed.
        handleCloseDoorEvent();
    }

    /**
     * 关门并结束
     *
     */
    public void handleCloseDoorEvent() {
        // Clears the private task-bar flag first, so it is restored even when no animation plays.
        handleTaskBarByCircle(true);
        Log.i(TAG, "handle close door event");
        // Touch is disabled at once, so the crop cannot change during the close.
        if (mCropView != null) {
            mCropView.setTouchEnable(false);
        }
        // Only a fully open door gets the close animation; closed, opening or closing states go
        // straight to whenDoorClosed.
        if (mDoorStates == 2) {
            AccessibilityUtils.announceForCloseDoor();
            List<Animator> animatorList = getListOutAnimator();
            ValueAnimator valueAnimator;
            // Nothing happens when the door view is missing even if the state is open.
            if (mOpenAndShutView != null) {
                valueAnimator = mOpenAndShutView.prepareShutDoorAnimator();
                animatorList.add(valueAnimator);
                mCloseDoorAnimator = new AnimatorSet();
                // Duration and interpolator come from the door's own animator, so the list slide
                // and the fades match it.
                long duration = valueAnimator.getDuration();
                mCloseDoorAnimator.setDuration(duration);
                // Reads the interpolator from the door animator and applies it to the whole set.
                mCloseDoorAnimator.setInterpolator(valueAnimator.getInterpolator());
                mCloseDoorAnimator.playTogether(animatorList.toArray(
                        new ValueAnimator[0]));
                mCloseDoorAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Marks the door as closing and notes the time used in reports; any guide
                        // bubble is dismissed.
                        CommonUtils.setAGPFrameRate(1);
                        mDoorStates = 3;
                        mDoorCloseTime = System.currentTimeMillis();
                        // Cancelling the bubble stops it from staying over a closing door.
                        CardGuidanceManager.getInstance().cancelHnBubblePop();
                        // Buttons and crop fade out over the door's duration.
                        startFadeOutAnimation(mCircleButtonsView, duration);
                        startFadeOutAnimation(mCropView, duration);
                        if (mCropView != null) {
                            mCropView.setHandViewOutAlpha(duration);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The door counts as closed before the service is triggered.
                        CommonUtils.setAGPFrameRate(0);
                        mDoorStates = 0;
                        // The service is triggered and the activity finished only after the close
                        // animation ends.
                        whenDoorClosed();
                        // Still true when no dock item was tapped or dropped, so the session is
                        // reported as abandoned.
                        if (mAbandonAfterGateEvent) {
                            reportStartDoorAbandon(mMainServiceContext);
                        }
                        // Offers the smart ability dialog after the close, with false as its flag.
                        SmartAbilitySwitchUtil.showAbilityDialogProcess(mMainServiceContext, false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                // While the close plays, the intent and custom services are refreshed on an
                // uninterruptible task.
                mCloseDoorAnimator.start();
                // The refresh runs off the UI thread and is not cancelled by clearTaskWhenDragEnd.
                MultiTaskUtils.executeNoInterruptTask(() -> {
                    TransGateStateManager.triggerGetIntent(mMainServiceContext);
                    HispInfoManager.updateCustomService(mMainServiceContext);
                });
            }
        } else {
            // No animation is needed, so the session ends right away.
            whenDoorClosed();
        }
    }

    /**
     * onContextDestroy
     */
    public void onContextDestroy() {
        // 释放焰火动画
        releaseFireworks(mBackgroundFireworks);
        // 清空加载光效动画
        mBottomLightView.setImageDrawable(null);
        // Clearing the drawables drops the frame animations loaded for this session.
        mStarView.setImageDrawable(null);
        // Any guide bubble still showing is dismissed.
        CardGuidanceManager.getInstance().cancelHnBubblePop();
        // The brain session is cancelled only when no service was triggered and a session is
        // connected; its dock items are always cleared and the client disconnected.
        if (mBrainConnectUtil != null) {
            // 取消大模型会话
            if (!mIsTrigger && mBrainConnectUtil.getSessionId() != null
                    && mBrainConnectUtil.isConnect()) {
                // A cancel is sent only for an unused, live session.
                mBrainConnectUtil.sendCancel();
            }
            // Both the brain and default item lists are cleared, so a new session starts empty.
            mBrainConnectUtil.clearDockItems();
            mBrainConnectUtil.clearDefaultDockItems();
            mBrainConnectUtil.disconnectBrain();
        }
        // Bitmaps and pending handler work are released before the service connections below are
        // closed.
        recycleObject();

        // Each app-clip connection is unbound and recycled, then the map is emptied.
        if (mDockInfoProcessUtil != null) {
            Map<String, TransGateConnect> transGateConnectMap = mDockInfoProcessUtil.getTransGateConnectMap();
            if (transGateConnectMap == null || transGateConnectMap.isEmpty()) {
                Log.w(TAG, "transGateConnectMap is null || transGateConnectMap.isEmpty");
            } else {
                // Every entry is handled even if earlier ones were already recycled elsewhere.
                for (Map.Entry<String, TransGateConnect> entry : transGateConnectMap.entrySet()) {
                    TransGateConnect transGateConnect = entry.getValue();
                    AppClipManager.unbindAppClip(transGateConnect);
                    transGateConnect.recycle();
                }
                transGateConnectMap.clear();
            }
        }

        // The CV closes run on a worker thread, so the UI thread does not wait on them.
        if (mCVConnectUtil != null && mCVConnectUtil.getInfoExtractor() != null) {
            MultiTaskUtils.executeTask(() -> mCVConnectUtil.getInfoExtractor().close());
        }
        if (mCVConnectUtil != null && mCVConnectUtil.getImageLabelDetector() != null) {
            MultiTaskUtils.executeTask(() -> mCVConnectUtil.getImageLabelDetector().close());
        }
        // All three binder services are unbound from the service context.
        mBinderServiceUtil.unBindCollectService(mMainServiceContext);
        mBinderServiceUtil.unbindQueryResolverInfoService(mMainServiceContext);
        mBinderServiceUtil.unbindMagicPenService(mMainServiceContext);
        // Clears worker tasks that are still pending for this session.
        MultiTaskUtils.clearTaskWhenDragEnd();
    }

    /**
     * crop view end change
     */
    @Override
    public void onRectEndChange() {
        // Called when the user finishes adjusting the crop: the request is rebuilt for the new
        // area and the door reopens.
        Log.i(TAG, "onRectEndChange");
        // false keeps the resolver list and only refreshes the default dock item.
        reconnectBrain(false);
        // Touch and drag stay off until the reopen ends; microOpenDoorAnimator enables touch again
        // and the list layout enables drag.
        mCropView.setTouchEnable(false);
        mCropView.setIsAbleStartDrag(false);
        // Waits for the partial close to finish before reopening.
        handleAlwaysOpenDoorEvent();
    }

    /**
     * crop view start change
     */
    @Override
    public void onRectStartChange() {
        // If the loading is still visible with its timeout pending, it is ended at once without
        // showing a list, because the door is about to close partly.
        if (mBottomLightView.getVisibility() == View.VISIBLE && mStarView.getVisibility() == View.VISIBLE) {
            if (mUiHandler.hasCallbacks(mStopLoadingRunnable)) { // loading未结束时
                mUiHandler.removeCallbacks(mStopLoadingRunnable); // 移除结束loading任务
                stopLoadingAnimation(null).start();
            }
        }

        // The partial close starts whether or not loading was stopped.
        handleAlwaysCloseDoorEvent();
        String mOnRectStartChangeDesc =
            mMainServiceContext.getString(R.string.circle_adjust_area_accessibility);
        AccessibilityUtils.announceStr(mCropView, mOnRectStartChangeDesc);
    }

    /**
     * Each drop start may show the pop tip on the first dock item.
     */
    @Override
    public void onStartDrop() {
        Log.i(TAG, "onStartDrop");
        // 拖拽次数达到三次后不再显示popView
        if (hwRecyclerView != null && mSharedPreferences.getInt("dragTime", 0) < 3 && !mIsShowNewGuide) {
            // Only for the first three counted drags, and never while the new guide is active.
            showPopUpTip(hwRecyclerView.getChildAt(0));
        }
    }

    /**
     * 回收资源
     */
    public void recycleObject() {
        // Shared state is reset, then every session bitmap is recycled under the base class's
        // locks, so worker threads holding the same locks see consistent fields.
        TransGateStateManager.getInstance().resetState();
        // The background lock guards mBackgroundBitmap against the blur worker.
        synchronized (mBackgroundBitmapLock) {
            CommonUtils.recycleBitmap(mBackgroundBitmap);
            mBackgroundBitmap = null;
        }

        // The screenshot lock covers the screenshot, selected image, the static KnuckleRingProcess
        // bitmap and the composite together.
        synchronized (mScreenshotBitmapLock) {
            CommonUtils.recycleBitmap(mScreenshotBitmap);
            mScreenshotBitmap = null;
            CommonUtils.recycleBitmap(mSelectedScreenBitmap);
            mSelectedScreenBitmap = null;
            CommonUtils.recycleBitmap(KnuckleRingProcess.sBitmap);
            KnuckleRingProcess.sBitmap = null;
            CommonUtils.recycleBitmap(mResultBitmap);
            mResultBitmap = null;
        }

        // The crop view's copy of the screenshot is recycled too, but its reference is not
        // cleared.
        if (mCropView != null) {
            CommonUtils.recycleBitmap(mCropView.mScreenShotBitmap);
        }
        // Removing all callbacks and messages stops pending loading timeouts, pop-animation
        // restarts and open-door retries from running on recycled bitmaps.
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Handles the session's UI messages on the main looper; senders include connectCV, the
     * flow-light callback, drag handling and the button bar.
     */
    private final class UiHandlerByCircle extends Handler {
        UiHandlerByCircle(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message is logged by its code before handling.
            Log.i(TAG, "Handle UI msg: " + msg.what);
            // Codes: 1 opens the door, 11 delivers dock items, 7 and 21 end the session, 23
            // switches mode, 18 applies CV output, 12 handles a drag end.
            switch (msg.what) {
                // Hides the collect-centre service, records the content type and item count for
                // reports, then opens the door.
                case 1:
                    try {
                        // Message 1 to the collect-centre Messenger hides it; whenDoorClosed later
                        // sends 0.
                        Message messageCollect = Message.obtain(null, 1, 0, 0);
                        Log.i(TAG, "hide the collectCenterService");
                        if (mBinderServiceUtil.getCollectCenterService() != null) {
                            mBinderServiceUtil.getCollectCenterService().send(messageCollect);
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "send message error");
                    }
                    // The content type read here is the first selected entity type for reports.
                    mSelectEntityType = mDockInfoProcessUtil.getContentType();
                    // Text counts its characters and anything else counts 1. For example, string
                    // content of 12 characters gives 12.
                    mCircleFileNumber = "string".equals(mSelectEntityType)
                            ? mDockInfoProcessUtil.getContent().length() : 1;
                    // Door opening starts only after the report values are set.
                    handleOpenDoor();
                    break;
                // Dock items from the brain are used only if the list is still empty, so the first
                // list wins until reconnectBrain clears it.
                case 11:
                    // msg.obj must be a List of DockItemInfo.
                    if (adapter != null && adapter.getData().isEmpty()) {
                        List<DockItemInfo> serviceInfoList = (List<DockItemInfo>) msg.obj;
                        Log.i(TAG, "UI_MSG_SERVICE_INFO_READY :"
                            + serviceInfoList.size());
                        // With the new guide active, the gallery service is moved to the front of
                        // a non-empty list.
                        if (!serviceInfoList.isEmpty() && mIsShowNewGuide) {
                            serviceInfoList = mDockInfoProcessUtil.moveGalleryServiceToFirst(serviceInfoList);
                        }
                        adapter.setData(serviceInfoList);
                        adapter.checkFestivalService(adapter.getData());
                    }
                    // A pending loading timeout is turned into an immediate stopLoading, which
                    // still honours the minimum loading time.
                    if (hasCallbacks(mStopLoadingRunnable)) {
                        removeCallbacks(mStopLoadingRunnable);
                        mStopLoadingRunnable.run();
                    }
                    // The scan stops once services are ready.
                    if (mScanAnimationView != null) {
                        mScanAnimationView.stopScan();
                    }
                    break;
                // Both codes end the session without the close animation.
                case 7:
                case 21:
                    whenDoorClosed();
                    break;
                // The crop view gets the new switch status before handlerSwitch reads it, then the
                // request is rebuilt with a resolver refresh.
                case 23:
                    mCropView.updateViewStatus(mCircleButtonsView.mSwitchStatus);
                    handlerSwitch();
                    // true also asks the resolver again, unlike a plain crop change.
                    reconnectBrain(true);
                    break;
                case 18:
                    // CV返回图片识别后的结果后，这个时候才更新一下CircleIconsView
                    mCropView.addHandView();
                    setCropViewAfterCv();
                    refreshCircleIconsViewOnCvResult();
                    break;
                // Drag ends go through processDragEndEvent, which may defer the close while a drop
                // animation runs.
                case 12:
                    processDragEndEvent();
                    break;
                default:
                    break;
            }
        }
    }
}
