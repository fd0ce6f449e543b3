/*
 * Coordinates what happens after content is dropped onto a dock service: it resolves the dock
 * entry into a launch intent or a direct service execution, decides between a full-screen launch
 * and a floating-window launch, reports failures, and sends a cancel or feedback message over the
 * brain connection. It also captures the screen (lazy-mode cropping and curved-screen landscape
 * cropping), builds the blurred wallpaper background under a shared lock, and drives a festival
 * fireworks animation. The fireworks animation loads on a background thread and uses two atomic
 * flags so that playback starts only once both loading and the start request have happened.
 * Subclasses must call handleTriggerService before triggerService, because the launch step reads
 * the intent, options and clone list that it stores.
 */
package com.hihonor.hntransgate.ui.interaction;

import android.app.ActivityOptions;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUriExposedException;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.app.WallpaperManagerEx;
import com.hihonor.android.appclip.PerformResult;
import com.hihonor.android.content.IntentExEx;
import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.android.screenrecorder.activities.SurfaceControlEx;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.serviceload.BinderServiceUtil;
import com.hihonor.hntransgate.serviceload.BrainConnectUtil;
import com.hihonor.hntransgate.serviceload.DockInfoProcessUtil;
import com.hihonor.hntransgate.serviceload.ServiceLogicUtil;
import com.hihonor.hntransgate.serviceload.TransGateConnect;
import com.hihonor.hntransgate.ui.settings.utils.ToastManager;
import com.hihonor.hntransgate.ui.view.dock.DockItemInfo;
import com.hihonor.hntransgate.utils.AccessibilityUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.FestivalTimerUtils;
import com.hihonor.hntransgate.utils.HiViewReport;
import com.hihonor.hntransgate.utils.HosReport;
import com.hihonor.hntransgate.utils.LazyModeUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.MultiTaskUtils;
import com.hihonor.hntransgate.utils.TransGateBitmapUtils;
import com.hihonor.hntransgate.utils.TransGateConstants;
import com.hihonor.hntransgate.utils.TransGateStateManager;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拖拽服务跳转的逻辑中心基类
 */
public abstract class AbstractLogicCenter {
    private static final String TAG = "AbstractLogicCenter";

    public String businessType;
    /**
     * 标识当前是否由指令创建
     */
    protected boolean mIsCreateByInstruction = false;

    // 专门用于ScreenShot操作的锁
    public static final Object mScreenshotBitmapLock = new Object();

    // 专门用于backgroundbitmap操作的锁
    public static final Object mBackgroundBitmapLock = new Object();

    /**
     * 是否为双指拖拽
     */
    protected boolean mIsTrigger;

    /**
     * 是否是低版本设备服务跳转上
     */
    protected boolean mIsLowVersion = false;

    /**
     * 桌面包名
     */
    protected String mPackageName; // 桌面包名

    /**
     * 上下文对象
     */
    protected Context mMainServiceContext;

    /**
     * 是否显示toast
     */
    protected boolean mIsShowToast = true;

    /**
     * 服务提供方包名
     */
    protected String mTriggerServicePkgName;

    /**
     * 服务调用组件信息
     */
    protected Intent triggerIntent;

    /**
     * 是否跳转服务
     */
    protected boolean mIsTriggerService = false;

    /**
     * 窗口管理者
     */
    protected WindowManager mWindowManager;

    /**
     * dock栏信息处理工具
     */
    protected DockInfoProcessUtil mDockInfoProcessUtil;
    /**
     * 大脑的连接工具
     */
    protected BrainConnectUtil mBrainConnectUtil;

    /**
     * collect服务的连接工具
     */
    protected BinderServiceUtil mBinderServiceUtil;

    /**
     * UI线程的Handler
     */
    protected Handler mUiHandler;

    /**
     * Dock entry of the current drop, stored at the start of handleTriggerService; the reporting
     * and drop-message helpers read it without a null check, so they depend on that call having
     * run first.
     */
    private DockItemInfo mDockItemInfo; // dock信息

    /**
     * Starts empty and is replaced on each successful intent resolution in handleTriggerService;
     * needFullScreen forces full screen when the target package is in it.
     */
    private List mCloneApkList = new ArrayList<>(); // 存放分身应用的集合

    /**
     * Basic launch options with a windowing mode applied in handleTriggerService; startActivity
     * uses their bundle only for the non-full-screen path.
     */
    private ActivityOptions mOptions; // 相应的启动信息

    /**
     * Filled once in the constructor; when it is non-empty, needFullScreen uses membership in it
     * as the final decision for routed targets.
     */
    private Set mMultiWindowPackageNames; // 存储多窗口APK的集合信息

    protected boolean mIsShowNewGuide; // 判断是否显示新手指引

    /**
     * 存储模糊壁纸的Bitmap
     */
    protected Bitmap mBackgroundBitmap;

    /**
     * Latest capture stored by prepareScreenShot, which can be null when the capture failed.
     */
    protected Bitmap mScreenshotBitmap;

    protected boolean mIsDragSuccess;

    protected ServiceLogicUtil serviceLogicUtil;

    // 烟花AnimationDrawable引用
    private volatile AnimationDrawable mFireworksAnim;

    // 烟花动画异步加载完成标志
    private final AtomicBoolean mFireworksAnimLoaded = new AtomicBoolean(false);

    // 烟花启动请求标志
    private final AtomicBoolean mFireworksStartRequested = new AtomicBoolean(false);

    /**
     * Static and volatile, so it is shared by every instance and visible across threads; each new
     * instance resets it to false in the constructor.
     */
    public static volatile boolean sIsErrorEvent;

    /**
     * Static map shared by all instances, keyed by an activity class name with a list of strings
     * parsed from cloud config; it is filled at most once per successful load because
     * initCustomizedBlackList returns early when the map is non-empty.
     */
    private static Map sCustomizedBlackList = new ConcurrentHashMap<>();

    /**
     * Wires the helper utilities that take this instance back as their owner, publishes
     * multi-window and haptic flags to the shared state, and starts the asynchronous
     * collect-service binding and blacklist load, so those may still be pending when the
     * constructor returns.
     */
    public AbstractLogicCenter(Context context, String packageName, boolean isCreateByInstruction) {
        mMainServiceContext = context;
        mPackageName = packageName;
        mIsCreateByInstruction = isCreateByInstruction;
        sIsErrorEvent = false;
        mWindowManager = (WindowManager)mMainServiceContext.getSystemService(Context.WINDOW_SERVICE);
        mDockInfoProcessUtil = new DockInfoProcessUtil(this);
        mBrainConnectUtil = new BrainConnectUtil(this);
        mBinderServiceUtil = new BinderServiceUtil(this);
        mMultiWindowPackageNames = CommonUtils.getMultiWindowPackageNames();
        // Multi-window state is derived purely from whether any multi-window package names were
        // found at construction time.
        TransGateStateManager.getInstance().getTransGateState().mIsMultiWindowState
                = !mMultiWindowPackageNames.isEmpty();
        TransGateStateManager.getInstance().getTransGateState().mIsHapticFeedbackEnable
                = CommonUtils.isHapticFeedbackEnable(context);
        // Binding runs on the drag pool so the constructor does not block on the service
        // connection.
        MultiTaskUtils.getDragPoolExecutor().execute(() -> mBinderServiceUtil.bindCollectService(context));
        serviceLogicUtil = new ServiceLogicUtil(this);
        initCustomConfig();
        // 异步初始化黑名单
        initCustomizedBlackList();
        // 预先获取设备UI Agent能力
        CommonUtils.getDeviceUiAgentAbility(context);
    }

    /**
     * 获取桌面包名
     *
     * @return 桌面包名
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * 获取当前服务提供方包名
     *
     * @return 服务提供方包名
     */
    public String getTriggerServicePkgName() {
        return mTriggerServicePkgName;
    }


    /**
     * 获取大脑的连接工具
     *
     * @return 大脑的连接工具对象
     */
    public BrainConnectUtil getBrainConnectUtil() {
        return mBrainConnectUtil;
    }

    /**
     * 获取collect服务的连接工具
     *
     * @return collect服务的连接工具
     */
    public BinderServiceUtil getBinderServiceUtil() {
        return mBinderServiceUtil;
    }

    /**
     * 获取自定义黑名单
     *
     * @return 自定义黑名单
     */
    public Map getCustomizedBlackList() {
        return sCustomizedBlackList;
    }

    /**
     * 获取dock对象的信息
     *
     * @return DockInfoProcessUtil
     */
    public DockInfoProcessUtil getDockInfoProcessUtil() {
        return mDockInfoProcessUtil;
    }

    /**
     * 获取是否由指令创建
     *
     * @return true-由指令创建 false-不是由指令创建
     */
    public boolean isCreateByInstruction() {
        return mIsCreateByInstruction;
    }

    /**
     * 获取UI线程的Handler
     *
     * @return UI线程的Handler
     */
    public Handler getUiHandler() {
        return mUiHandler;
    }

    /**
     * 判断当前设备是否是低版本，低版本跳转有一些逻辑差异
     *
     * @return true-低版本 false-正常版本
     */
    public boolean getIsLowVersion() {
        return mIsLowVersion;
    }

    /**
     * 判断当前是否显示新手指引
     *
     * @return false 不显示新手指引, true 显示新手指引
     */
    public boolean getIsShowNewGuide() {
        return mIsShowNewGuide;
    }

    /**
     * 判断是否显示toast
     *
     * @return true-显示 false-不显示
     */
    public boolean getIsShowToast() {
        return mIsShowToast;
    }

    /**
     * 初始化GIF和实况照片拖拽开关的默认配置
     */
    private void initCustomConfig() {
        if (mMainServiceContext == null) {
            Log.e(TAG, "initCustomConfig context is null");
            return;
        }
        // A default of -1 means the key has never been written; only in that case is 1 stored, so
        // a value the user set earlier, including 0, is kept.
        int configIsOpen = Settings.Global.getInt(mMainServiceContext.getContentResolver(),
                "gif_drag_switch", -1);
        if (configIsOpen == -1) {
            Settings.Global.putInt(mMainServiceContext.getContentResolver(),
                    "gif_drag_switch",
                    1);
            Log.i(TAG, "initCustomConfig gif_drag_switch not set, default to open");
        }

        // 实况照片拖拽开关也确认下是否设置
        int livephotoConfigIsOpen = Settings.Global.getInt(mMainServiceContext.getContentResolver(),
                "live_photo_drag_switch", -1);
        if (livephotoConfigIsOpen == -1) {
            Settings.Global.putInt(mMainServiceContext.getContentResolver(),
                    "live_photo_drag_switch",
                    1);
            Log.i(TAG, "initCustomConfig live_photo_drag_switch not set, default to open");
        }
    }

    /**
     * Synchronizes on this instance while the map is static, so the early-return check only
     * serializes calls on the same object; the task body stores its result under the same instance
     * monitor.
     */
    private synchronized void initCustomizedBlackList() {
        // A non-empty map means an earlier load already stored the list, so no new thread is
        // started.
        if (!sCustomizedBlackList.isEmpty()) {
            return;
        }

        // A fresh single-thread executor is created per call, so the cloud config read and JSON
        // parsing stay off the constructing thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            List<String> writingToolsBlackList = new ArrayList<>();
            String writingToolsCloudConfig = HwCfgFilePolicy.getCloudCfgListValue(
                    "fileservicecapability",
                    "writing_tools"
            );
            String writingToolsBlackListStr = "writingToolsBlackListStr: " + writingToolsCloudConfig;
            Log.i(TAG, writingToolsBlackListStr);
            // When the cloud value is empty nothing is stored, so the map stays empty and the next
            // constructed instance tries the load again.
            if (!TextUtils.isEmpty(writingToolsCloudConfig)) {
                try {
                    JSONArray blackListArray = new JSONObject(writingToolsCloudConfig)
                            .getJSONArray(
                                    "writing_tools"
                            );
                    for (int i = 0; i < blackListArray.length(); i++) {
                        writingToolsBlackList.add(blackListArray.getString(i));
                    }
                } catch (JSONException e) {
                    String err = "getWritingToolsBlackList fail: " + e.getMessage();
                    Log.e(TAG, err);
                } finally {
                    // Runs in finally, so a JSON failure partway through still stores the entries
                    // parsed before the error, which may be an empty list; once stored, the
                    // non-empty map stops further reloads.
                    synchronized (AbstractLogicCenter.this) {
                        sCustomizedBlackList.put("com.hihonor.fileservice.writingtools.view.AIReadWriteToolsActivity",
                                writingToolsBlackList);
                    }
                }
            }
        });
        // shutdown only stops new submissions; the task already queued still runs to completion
        // and the thread then ends.
        executor.shutdown();
    }

    /**
     * 跳转服务时 判断当前是否需要全屏显示
     *
     * @return 是否需要全屏显示
     */
    private boolean needFullScreen() {
        // All three values come from handleTriggerService and the trigger setters; if any is
        // missing the launch falls back to the non-full-screen path.
        if (triggerIntent == null || mCloneApkList == null || mTriggerServicePkgName == null) {
            Log.w(TAG, "needFullScreen, param null");
            return false;
        }
        ComponentName componentName = triggerIntent.getComponent();
        String triggerIntentTarget = triggerIntent.getDataString();
        // Checks run in priority order: agent deep links, simple mode, screen reader and
        // single-hand mode each force full screen before any package-based rule is looked at.
        if (CommonUtils.isUIAgentDeeplink(triggerIntentTarget)) {
            return true;
        }

        if (CommonUtils.isSimpleModeSwitchOn(mMainServiceContext)) {
            Log.i(TAG, "needFullScreen isSimpleModeSwitchOn");
            return true;
        }

        if (AccessibilityUtils.isScreenReaderEnable(mMainServiceContext)) {
            Log.i(TAG, "needFullScreen isScreenReaderEnable On");
            return true;
        }

        if (CommonUtils.isSingleHandMode(mMainServiceContext)) {
            Log.i(TAG, "needFullScreen isSingleHandMode On");
            return true;
        }

        // 服务提供方就是当前包时，根据是否处于多窗口决定
        if (mTriggerServicePkgName.equals(mPackageName)) {
            // When the service provider is the launcher package itself, the result only inverts
            // the multi-window state, e.g. not in multi-window gives true.
            boolean isMultiWindowMode = CommonUtils.isInMultiWindowModeNew(mPackageName);
            Log.i(TAG, "isInMultiWindowModeNew() = " + isMultiWindowMode);
            return !isMultiWindowMode;
        }

        // 存在分身应用，则必须全屏显示
        if (!mCloneApkList.isEmpty() && mCloneApkList.contains(mTriggerServicePkgName)) {
            return true;
        }

        // 以当前路由作为判断条件
        String className;
        // The route is the component class name when the intent has a component, otherwise the
        // intent data string, so prefix matching below works for both explicit and deep-link
        // intents.
        if (componentName != null) {
            className = componentName.getClassName();
        } else {
            className = triggerIntentTarget;
        }
        if (className != null) {
            // 判断是否在服务强制全屏列表中
            if (TransGateConstants.SERVICE_FULL_SCREEN.containsKey(mTriggerServicePkgName)) {
                List<String> sceneList = TransGateConstants.SERVICE_FULL_SCREEN.get(mTriggerServicePkgName);
                // 判断是否有子场景，若有子场景，判断是否满足子场景，若无则当做所有场景都是子场景
                if (sceneList == null || sceneList.isEmpty()) {
                    return true;
                }
                for (String scene : sceneList) {
                    if (className.startsWith(scene)) {
                        return true;
                    }
                }
            }

            // For routed targets not forced above, an empty multi-window set means floating
            // window, otherwise full screen is used exactly when the provider is in that set.
            if (!mMultiWindowPackageNames.isEmpty()) {
                return mMultiWindowPackageNames.contains(mTriggerServicePkgName);
            }
            return false;
        }
        Log.w(TAG, "needFullScreen, packageName or serviceInfo null");
        return false;
    }


    /**
     * 上报服务跳转的错误日志
     *
     * @param eventId 错误类型
     * @param context 上下文对象
     */
    private void reportServiceException(String eventId, Context context) {
        // Report payload order is fixed: a true flag, the clip id, then the event id.
        List<Object> reportDataList = new ArrayList<>();
        reportDataList.add(true);
        reportDataList.add(mDockItemInfo.getAppClipInfo().appClipId);
        reportDataList.add(eventId);
        HiViewReport.reportData(context, 991330039, reportDataList);
        // The exception code is the event id appended to the prefix, e.g. event "6" gives
        // "460006".
        String exceptionCode = "46000" + eventId;
        hosReportServiceException(exceptionCode, context);
    }

    /**
     * Hos上报接口
     *
     * @param exceptionCode 错误码
     * @param context 上下文对象
     */
    private void hosReportServiceException(String exceptionCode, Context context) {
        // The extra fields map itself is used as the key of the event map, with the pinned flag as
        // its value; the relative id and intention are only added when both the clip id and action
        // exist.
        Map<Object, Object> eventMap = new HashMap<>();
        Map<String, String> extraMap = new HashMap<>();
        // 将位置信息存放在map中
        extraMap.put("position", mDockItemInfo.getOrder() + "");
        // 将应用信息存放在map中
        extraMap.put("resourceSrc", getPackageName());
        // 服务id
        if (mDockItemInfo.getAppClipInfo().appClipId != null && mDockItemInfo.getAction() != null) {
            extraMap.put("relativeId", mDockItemInfo.getAppClipInfo().appClipId);
            extraMap.put("intention", mDockItemInfo.getAction());
        }
        eventMap.put(extraMap, mDockItemInfo.getIsPinged());
        HosReport.reportEvent(context, "5",
                exceptionCode, eventMap);

    }

    /**
     * 发送拖拽放下的消息：取消或反馈
     */
    private void sendDropMessage() {
        // Drops created by instruction send nothing; otherwise a service added as an extra
        // cancels, and any other service sends feedback built from the current dock entry.
        if (!isCreateByInstruction()) {
            if (mDockItemInfo.getAppClipInfo() != null && mDockInfoProcessUtil.getExtraAddedService()
                    .contains(mDockItemInfo.getAppClipInfo().appClipId)) {
                Log.i(TAG, "send cancel");
                mBrainConnectUtil.sendCancel();
            } else {
                mBrainConnectUtil.sendFeedbackData(mDockItemInfo);
                Log.i(TAG, "send feedback");
            }
        }
    }

    private void setFreeformVisibility(boolean isVisible) {
        try {
            // NoSuchMethodError is caught so that on systems lacking this call the launch
            // continues and only an error is logged.
            ActivityManagerEx.setFreeformStackVisibility(0, new int[0], isVisible);
            Log.i(TAG, "setFreeformVisibility isVisible:" + isVisible);
        } catch (NoSuchMethodError err) {
            Log.e(TAG, "setFreeformVisibility NoSuchMethodError");
        }
    }

    /**
     * 设置服务包名以及跳转的intent
     *
     * @param dockItemInfo dock按钮的详细信息
     * @return intent 拉起服务的intent
     */
    private Intent setTriggerIntent(DockItemInfo dockItemInfo) {
        // 确保dockItemInfo不为空
        if (dockItemInfo == null || dockItemInfo.getAppClipInfo() == null) {
            Log.w(TAG, "dockItemInfo is null or appClipInfo is null");
            return null;
        }
        if (dockItemInfo.getAction() == null) {
            return null;
        }
        // Mapping runs in two stages, action string to case number and case number to a
        // ServiceLogicUtil call, so an unknown action keeps -1 and falls through to the generic
        // triggerService.
        int caseInt = -1;
        Log.i(TAG, "trigger by " + dockItemInfo.getAction());
        switch (dockItemInfo.getAction()) {
            // 获取视频观看服务
            case "com.hihonor.intent.entertainment.video.WATCH":
                caseInt = 0;
                break;
            // 获取检索
            case "com.hihonor.intent.utilities.search.SEARCH_WEB_PAGES":
                caseInt = 1;
                break;
            case "com.hihonor.intent.system_builtin.system_tools.Parallel_Space":
                caseInt = 2;
                break;
            // 获取代买
            case "com.hihonor.intent.e-commerce_shopping.e-commerce.PURCHASE":
                caseInt = 3;
                break;
            // 获取打印
            case "com.hihonor.intent.utilities.office_software.PRINT":
                caseInt = 4;
                break;
            // 识图购物走视觉解析服务
            case "com.hihonor.intent.e-commerce_shopping.e-commerce.RECOG_SHOPPING":
                caseInt = 5;
                break;
            // 获取创建日程
            case "com.hihonor.intent.utilities.schedule.CREATE":
                caseInt = 6;
                break;
            // 获取外卖服务
            case "com.hihonor.intent.cate.take-out.ORDER":
                caseInt = 7;
                break;
            // 获取翻译
            case "com.hihonor.intent.education.translation.TEXT":
                caseInt = 8;
                break;
            // 获取扫码的服务
            case "com.hihonor.intent.utilities.scan_qr_code.SCAN_QR_CODE":
                caseInt = 9;
                break;
            // 获取识别码的服务
            case "com.hihonor.intent.utilities.recognize.RECOGNIZE_CODE":
                caseInt = 10;
                break;
            default:
                break;
        }
        // 获取用于启动的intent
        switch (caseInt) {
            case 0:
                return serviceLogicUtil.triggerWatchService(mMainServiceContext, dockItemInfo);
            case 1:
                return serviceLogicUtil.triggerSearchService(mMainServiceContext, dockItemInfo);
            case 2:
                return serviceLogicUtil.triggerParallelSpace(mMainServiceContext, dockItemInfo);
            case 3:
                return serviceLogicUtil.triggerTextShoppingService(mMainServiceContext, dockItemInfo);
            case 4:
                return serviceLogicUtil.triggerPrintService(mMainServiceContext, dockItemInfo);
            case 6:
                return serviceLogicUtil.triggerScheduleService(mMainServiceContext, dockItemInfo);
            case 7:
                return serviceLogicUtil.triggerTakeOutService(mMainServiceContext, dockItemInfo);
            case 8:
                return serviceLogicUtil.triggerTextTranslationService(mMainServiceContext, dockItemInfo);
            // Case 5 (shopping recognition) and case 9 (QR scanning) both resolve through the same
            // image parsing call.
            case 5:
                return serviceLogicUtil.triggerParseImageService(mMainServiceContext, dockItemInfo);
            case 9:
                return serviceLogicUtil.triggerParseImageService(mMainServiceContext, dockItemInfo);
            case 10:
                return serviceLogicUtil.triggerCodeService(mMainServiceContext, dockItemInfo);
            default:
                return serviceLogicUtil.triggerService(mMainServiceContext, dockItemInfo);
        }
    }

    /**
     * 弹toast
     */
    private void showToast(ClipData data) {
        // Missing data, missing content types or a service-info timeout all collapse to the
        // generic content-mismatch message.
        if (data == null || mDockInfoProcessUtil == null || mDockInfoProcessUtil.getTotalContentType() == null
                || TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsServiceInfoTimeOut) {
            ToastManager.getInstance().showToast(mMainServiceContext, mMainServiceContext.getResources()
                    .getString(R.string.content_not_match));
            return;
        }
        List<String> contentList = mDockInfoProcessUtil.getTotalContentType();
        int size = data.getItemCount();
        String notMatchString;
        // A single dragged item picks the singular message from the first content type; any type
        // other than string, image or video shows the file message.
        if (size == 1) {
            switch (contentList.get(0)) {
                case "string":
                    notMatchString = mMainServiceContext.getResources().getString(R.string.not_support_string);
                    break;
                case "image/*":
                    notMatchString = mMainServiceContext.getResources().getString(R.string.not_support_image);
                    break;
                case "video/*":
                    notMatchString = mMainServiceContext.getResources().getString(R.string.not_support_video);
                    break;
                default:
                    notMatchString = mMainServiceContext.getResources().getString(R.string.not_support_file);
                    break;
            }
        } else {
            // Several items with mixed content types show the file message; a single shared type
            // uses the plural image or video text, while strings keep the singular text.
            if (contentList.size() != 1) {
                notMatchString = mMainServiceContext.getResources().getString(R.string.not_support_file);
            } else {
                switch (contentList.get(0)) {
                    case "string":
                        notMatchString = mMainServiceContext.getResources().getString(R.string.not_support_string);
                        break;
                    case "image/*":
                        notMatchString = mMainServiceContext.getResources()
                                .getString(R.string.not_support_image_multiple);
                        break;
                    case "video/*":
                        notMatchString = mMainServiceContext.getResources()
                                .getString(R.string.not_support_video_multiple);
                        break;
                    default:
                        notMatchString = mMainServiceContext.getResources().getString(R.string.not_support_file);
                        break;
                }
            }
        }
        ToastManager.getInstance().showToast(mMainServiceContext, notMatchString);
    }

    /**
     * 开启拉起服务的Activity
     */
    private void startActivity() {
        Log.i(TAG, "triggerApkName: " + mTriggerServicePkgName);
        // Full screen launches without options; the floating freeform stack is hidden first unless
        // the target is the writing-tools activity, which keeps the floating windows visible.
        if (needFullScreen()) {
            if (triggerIntent.getComponent() == null
                    || !"com.hihonor.fileservice.writingtools.view.AIReadWriteToolsActivity".equals(
                    triggerIntent.getComponent().getClassName())) {
                setFreeformVisibility(false);
            }
        } else {
            // If the options or their bundle are missing, control falls through to the plain
            // launch at the end, so the service still starts, just without the floating-window
            // options.
            if (mOptions == null) {
                Log.e(TAG, "mOptions is Null");
            } else {
                Bundle bundle = mOptions.toBundle();
                if (bundle == null) {
                    Log.e(TAG, "bundle of mOptions is null");
                } else {
                    // 散窗要加背景色
                    bundle.putBoolean("enable_background_color", true);
                    // Returns right after this launch so the plain launch below does not start the
                    // activity a second time.
                    mMainServiceContext.startActivity(triggerIntent, bundle);
                    return;
                }
            }
        }
        mMainServiceContext.startActivity(triggerIntent);
    }

    /**
     * 懒人模式下裁剪截图并缩放到屏幕尺寸
     *
     * @param context 上下文对象
     * @param screenShot 原始截图
     * @param realSize 屏幕真实尺寸
     * @return 处理后的截图
     */
    private Bitmap screenShotBitmap(Context context, Bitmap screenShot, Point realSize) {
        // The lazy-mode rectangle crops out the shrunken screen area; a null rectangle skips
        // cropping and only scales.
        Rect screenshotRect = LazyModeUtils.getScreenshotRect(context, realSize);
        Log.i(TAG, "LazyMode screenShotBitmap , rect is " + screenshotRect);
        if (screenshotRect != null) {
            screenShot = Bitmap.createBitmap(screenShot, screenshotRect.left, screenshotRect.top,
                    screenshotRect.width(), screenshotRect.height());
        }
        int width = screenShot.getWidth();
        int height = screenShot.getHeight();
        float scaleX;
        float scaleY;
        // Scale factors stretch the crop back to the real display size, e.g. a 720x1280 crop on a
        // 1080x1920 display gives 1.5 on both axes; a zero dimension keeps a factor of 1.
        if (width != 0 && height != 0) {
            scaleX = (float) realSize.x / width;
            scaleY = (float) realSize.y / height;
        } else {
            scaleX = 1.0f;
            scaleY = 1.0f;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // The scaled result is copied to a mutable ARGB_8888 bitmap so later drawing can modify
        // it, and the input passed to createBitmap is recycled below since only the copy is
        // returned.
        Bitmap scaledBitmap = Bitmap.createBitmap(screenShot, 0, 0, screenShot.getWidth(),
                screenShot.getHeight(), matrix, true).copy(Bitmap.Config.ARGB_8888, true);
        Log.e(TAG, "scaledBitmap Width  = " + scaledBitmap.getWidth() + " Height = " + scaledBitmap.getHeight());
        screenShot.recycle();
        return scaledBitmap;
    }

    /**
     * 获取模糊的背景, 这个接口会保存模糊壁纸的图片
     */
    protected void doBlurBackground() {

        // Held across reading, saving and signalling so no other holder of this lock sees
        // mBackgroundBitmap half-updated.
        synchronized (mBackgroundBitmapLock) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(mMainServiceContext.getApplicationContext());
            Configuration configuration = mMainServiceContext.getResources().getConfiguration();
            // The blur rectangle is a square whose side is the longest screen side in pixels plus
            // one, e.g. 800 dp at density 3 gives 2400 px and a side of 2401, which covers both
            // orientations.
            float topMargin = Math.max(configuration.screenHeightDp, configuration.screenWidthDp)
                    * mMainServiceContext.getResources().getDisplayMetrics().density;
            int backGroundHeight = (int)topMargin + 1;
            Rect blurRect = new Rect(0, 0, backGroundHeight, backGroundHeight);
            Log.i(TAG, "Background rect is " + blurRect);
            mBackgroundBitmap = WallpaperManagerEx.getBlurBitmap(wallpaperManager, blurRect);
            // blurbitmap保存到本地文件
            if (TransGateBitmapUtils.isBitmapValid(mBackgroundBitmap)) {
                File bitmapPath = mMainServiceContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (bitmapPath != null) {
                    TransGateBitmapUtils.saveBitmapToFile(mBackgroundBitmap,
                            bitmapPath.getPath(), "blurwallpaper.png");
                } else {
                    Log.e(TAG, "doBlurBackground Pictures file is null");
                }
            }
            // The UI handler is told about the new background only after the bitmap is stored and
            // saved; a null handler skips the notification.
            if (mUiHandler != null) {
                mUiHandler.sendEmptyMessage(10);
            }
            // Drops the wallpaper manager's cached wallpaper once the blurred copy exists.
            wallpaperManager.forgetLoadedWallpaper();
        }
    }

    /**
     * 处理拖拽放下后的服务跳转
     *
     * @param dockItemInfo dock按钮的详细信息
     * @param data 拖拽的数据
     * @return 处理结果
     */
    protected boolean handleTriggerService(DockItemInfo dockItemInfo, ClipData data) {
        // Stored before any other step because showToast-independent paths, reporting and drop
        // messages all read mDockItemInfo.
        mDockItemInfo = dockItemInfo;
        // An unusable entry is rejected only for user drags; an entry created by instruction
        // proceeds even when it is marked unusable.
        if (!mIsCreateByInstruction && !mDockItemInfo.getIsUseAble()) {
            showToast(data);
            if (mDockItemInfo.getAppClipInfo() != null) {
                reportServiceException("6", mMainServiceContext);
            }
            return false;
        }
        // appClipType为1时直接通过连接执行服务
        if (mDockItemInfo.getAppClipInfo() != null && mDockItemInfo.getAppClipInfo().appClipType == 1) {
            // Type 1 clips run through the connection looked up by the clip uuid instead of an
            // intent; no activity launch follows, and a null result or non-zero status is reported
            // as event "1".
            TransGateConnect transGateConnect = (TransGateConnect) mDockInfoProcessUtil.getTransGateConnectMap()
                    .get(mDockItemInfo.getAppClipInfo().universalAppClipInfo.uuid);
            PerformResult result = transGateConnect.executeService();
            if (result == null || result.status != 0) {
                reportServiceException("1", mMainServiceContext);
            }
            // The drop message is sent only while the brain connection is up, and regardless of
            // whether execution succeeded.
            if (mBrainConnectUtil.isConnect()) {
                sendDropMessage();
            }
            return true;
        }
        // The resolved intent is kept in a field because triggerService launches it later.
        triggerIntent = setTriggerIntent(mDockItemInfo);
        IntentExEx.addHwFlags(triggerIntent, 4194304);
        if (mBrainConnectUtil.isConnect() && triggerIntent != null) {
            sendDropMessage();
        }
        // Success only prepares the launch: extras, launch options, clone list and the trigger
        // flag are stored, and the actual start happens in triggerService.
        if (triggerIntent != null) {
            triggerIntent.putExtra("startfrom", 120);
            triggerIntent.putExtra("source_package", mPackageName);
            mOptions = ActivityOptions.makeBasic();
            ActivityManagerEx.setLaunchWindowingMode(mOptions, 102, mMainServiceContext);
            mCloneApkList = CommonUtils.getClonePackageList(mMainServiceContext, triggerIntent);
            Log.i(TAG, "cloneApkList: " + mCloneApkList);
            setIsTriggerService(true);
            return true;
        }
        // With toasts disabled a missing intent is treated as handled, so no toast, report or
        // false result is produced.
        if (!getIsShowToast()) {
            return true;
        }
        String errorType;
        // On low-version devices the toast names the app behind the deep link, using the native
        // link package first and the native activity package otherwise, and reports event "4";
        // other devices show the mismatch toast and report "5".
        if (getIsLowVersion()) {
            Log.e(TAG, "intent is null, low version");
            if (mDockItemInfo.getAppClipInfo() != null && mDockItemInfo.getAppClipInfo().deepLinkInfo != null) {
                if (mDockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppLink != null) {
                    String updateToast = String.format(
                            mMainServiceContext.getResources().getString(R.string.app_update_toast),
                            CommonUtils.getAppNameByPackageName(mMainServiceContext,
                                    mDockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppLink.pkgName));
                    ToastManager.getInstance().showToast(mMainServiceContext, updateToast);
                } else if (mDockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity != null) {
                    String updateToast = String.format(
                            mMainServiceContext.getResources().getString(R.string.app_update_toast),
                            CommonUtils.getAppNameByPackageName(mMainServiceContext,
                                    mDockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity.pkgName));
                    ToastManager.getInstance().showToast(mMainServiceContext, updateToast);
                }
            }
            // Without clip info there is no clip id to report, so the method returns before
            // reporting.
            if (mDockItemInfo.getAppClipInfo() == null) {
                return false;
            }
            errorType = "4";
        } else {
            Log.e(TAG, "intent is null");
            ToastManager.getInstance().showToast(mMainServiceContext, mMainServiceContext.getResources()
                    .getString(R.string.content_not_match));
            if (mDockItemInfo.getAppClipInfo() == null) {
                return false;
            }
            errorType = "5";
        }
        reportServiceException(errorType, mMainServiceContext);
        return false;
    }

    /**
     * Launches the intent prepared by handleTriggerService, turning launch failures into toasts
     * and event reports ("2" for a missing activity, "3" for an exposed file URI).
     */
    protected void triggerService() {
        try {
            startActivity();
        } catch (ActivityNotFoundException e) {
            // For this one package a missing activity gets special handling; other packages get
            // the generic mismatch toast.
            if (triggerIntent.getComponent() != null && "com.ss.android.ugc.aweme".equals(
                    triggerIntent.getComponent().getPackageName())) {
                // The first share activity is retried once with an alternative share activity;
                // only if that retry also fails is the error toast shown and reported.
                if ("com.ss.android.ugc.aweme.share.OpenPlatformShareRealActivity".equals(
                        triggerIntent.getComponent().getClassName())) {
                    try {
                        ComponentName componentName = new ComponentName("com.ss.android.ugc.aweme",
                                "com.ss.android.ugc.aweme.share.SystemShareActivity");
                        triggerIntent.setComponent(componentName);
                        startActivity();
                    } catch (ActivityNotFoundException exception) {
                        Log.e(TAG, "activity notFoundException: "
                                + "com.ss.android.ugc.aweme.share.OpenPlatformShareRealActivity");
                        ToastManager.getInstance().showToast(mMainServiceContext, mMainServiceContext.getResources()
                                .getString(R.string.content_not_match));
                        reportServiceException("2", mMainServiceContext);
                    }
                }
                // This class name gets an update prompt instead of a retry; other class names in
                // the same package end with no toast or report.
                if ("com.ss.android.ugc.aweme.share.ui.SystemShareNewActivity".equals(
                        triggerIntent.getComponent().getClassName())) {
                    ToastManager.getInstance().showToast(mMainServiceContext, mMainServiceContext.getResources()
                            .getString(R.string.update_toast));
                    reportServiceException("2", mMainServiceContext);
                }
            } else {
                Log.e(TAG, "activity notFoundException");
                ToastManager.getInstance().showToast(mMainServiceContext, mMainServiceContext.getResources()
                        .getString(R.string.content_not_match));
                reportServiceException("2", mMainServiceContext);
                Log.e(TAG, "ActivityNotFoundException");
            }
        } catch (FileUriExposedException fileUriExposedException) {
            Log.e(TAG, "android.os.FileUriExposedException");
            ToastManager.getInstance().showToast(mMainServiceContext, mMainServiceContext.getString(
                    R.string.not_support_file));
            reportServiceException("3",
                    mMainServiceContext);
        } finally {
            // Runs after success and every caught failure, so the brain connection always learns
            // that this drag has ended.
            mBrainConnectUtil.clearDockItems(); // 服务启动后发送本次拖拽结束信息
            mBrainConnectUtil.clearDefaultDockItems();
        }
    }

    /**
     * 加载烟花动画
     * 在后台线程加载动画资源，加载完成后在View所在线程设置到ImageView
     *
     * @param fireWorksView 烟花动画的View
     */
    protected void loadFireworksViewAnim(HwImageView fireWorksView) {
        // Skipped for instruction-created instances; the animation is loaded only when the
        // festival service is present, so mFireworksAnimLoaded stays false otherwise.
        if (mMainServiceContext == null || fireWorksView == null || mIsCreateByInstruction) {
            Log.e(TAG, "loadFireworksViewAnim invalid params");
            return;
        }

        // 初始化烟花相关资源
        if (FestivalTimerUtils.hasFestivalService(mMainServiceContext)) {
            // 在后台线程加载烟花动画，避免阻塞主线程
            MultiTaskUtils.executeTask(() -> {
                // Drawable inflation happens on the task thread and its cost is logged; only the
                // view update is posted back to the view's thread.
                long startTime = System.currentTimeMillis();

                AnimationDrawable svgDrawable = (AnimationDrawable) mMainServiceContext.getDrawable(
                        R.drawable.fireworks_anim);

                long costTime = System.currentTimeMillis() - startTime;
                Log.i(TAG, "loadFireworksViewAnim cost time: " + costTime);

                fireWorksView.post(() -> {
                    fireWorksView.setImageDrawable(svgDrawable);

                    // The drawable reference is set before the loaded flag, so a start reading the
                    // flag afterwards finds the animation.
                    mFireworksAnim = svgDrawable;
                    // 标记动画加载完成
                    mFireworksAnimLoaded.set(true);
                    // If startFireWorksAnimation ran before loading finished, its request flag is
                    // already set and playback starts here; otherwise it starts when that method
                    // runs.
                    if (mFireworksStartRequested.get()) {
                        startFireworksInternal(fireWorksView);
                    }
                });
            });
        }
    }

    /**
     * Captures the default display at its real size while excluding the listed layers, then makes
     * the result mutable and applies lazy-mode and curved-screen crops; the result is stored in
     * mScreenshotBitmap and also returned.
     */
    protected Bitmap prepareScreenShot() {
        Log.i(TAG, "prepareScreenShot");
        Point realSize = new Point();
        Display display = null;
        DisplayManager displayManager = mMainServiceContext.getSystemService(DisplayManager.class);
        if (displayManager != null) {
            display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        }
        Log.i(TAG, "version above R, realSize.x = " + realSize.x + " realSize.y = " + realSize.y);
        if (display != null) {
            display.getRealSize(realSize);
        }
        Bitmap screenShot;
        int[] excludedIds;
        // Instruction-created instances exclude one extra layer id compared with user drags.
        if (mIsCreateByInstruction) {
            excludedIds = new int[]{2000, 1002, 2038, 2, 1005, 2016, 2019, 2020, 2040, 2041, 2106, 2109};
        } else {
            excludedIds = new int[]{2000, 1002, 2038, 1005, 2016, 2019, 2020, 2040, 2041, 2106, 2109};
        }
        screenShot = SurfaceControlEx.captureLayersExcluded(realSize.x, realSize.y, 1f,
                PixelFormat.RGBA_8888, excludedIds);
        if (screenShot != null) {
            // The capture is copied to a mutable ARGB_8888 bitmap and prepareToDraw is called so
            // it is ready before display.
            screenShot = screenShot.copy(Bitmap.Config.ARGB_8888, true);
            screenShot.prepareToDraw();
        }
        if (screenShot != null && LazyModeUtils.isLazyMode(mMainServiceContext)) {
            screenShot = screenShotBitmap(mMainServiceContext, screenShot, realSize);
        }

        // On curved screens in landscape the capture can be taller than the usable height, so it
        // is cut down to that height around the center.
        if (screenShot != null && CommonUtils.isCurve() && mMainServiceContext.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int presetHeight = mMainServiceContext.getResources().getDisplayMetrics().heightPixels;
            if (presetHeight < screenShot.getHeight()) {
                // The crop is vertically centered, e.g. a 1200 px capture with a preset height of
                // 1080 starts at row 60.
                Bitmap screenShotCrop = Bitmap.createBitmap(screenShot, 0,
                        (screenShot.getHeight() - presetHeight) / 2,
                        screenShot.getWidth(), presetHeight);
                screenShotCrop = screenShotCrop.copy(Bitmap.Config.ARGB_8888, true);
                CommonUtils.recycleBitmap(screenShot);
                screenShot = screenShotCrop;
                Log.e(TAG, "screenShotCrop Width  = " + screenShotCrop.getWidth()
                        + " Height = " + screenShotCrop.getHeight());
            }
        }

        // The ready flag is set even when the capture is null, so the open-door condition does not
        // wait on a failed capture.
        TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsScreenShotReady = true;
        Log.i(TAG, "Open door condition, screenshot ready.");
        mScreenshotBitmap = screenShot;
        return screenShot;
    }

    /**
     * 释放烟花：停止动画、隐藏View并清理引用
     *
     * @param fireWorksView 烟花动画的View
     */
    protected void releaseFireworks(HwImageView fireWorksView) {
        // Stopping the animation and clearing its callback detaches it from the view before the
        // view is hidden and its drawable removed; a null view changes nothing, including the
        // mFireworksAnim reference.
        if (fireWorksView != null) {
            Drawable drawable = fireWorksView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animation = (AnimationDrawable) drawable;
                animation.stop();
                animation.setCallback(null);
            }
            fireWorksView.setVisibility(View.GONE);
            fireWorksView.setImageDrawable(null);
            mFireworksAnim = null;
        }
    }

    public void setIsLowVersion(boolean isLowVersion) {
        mIsLowVersion = isLowVersion;
    }

    public void setIsShowToast(boolean isShowToast) {
        mIsShowToast = isShowToast;
    }

    public void setIsShowNewGuide(boolean isShowNewGuide) {
        mIsShowNewGuide = isShowNewGuide;
    }

    /**
     * 给当前服务名称赋值
     *
     * @param servicePkgName 服务包名
     */
    public void setTriggerServicePkgName(String servicePkgName) {
        mTriggerServicePkgName = servicePkgName;
    }

    /**
     * 设置是否跳转服务
     *
     * @param isTriggerService 是否跳转服务
     */
    public void setIsTriggerService(boolean isTriggerService) {
        mIsTriggerService = isTriggerService;
    }

    /**
     * 设置是否为双指拖拽
     *
     * @param isTrigger 是否为双指拖拽
     */
    public void setIsTrigger(boolean isTrigger) {
        mIsTrigger = isTrigger;
    }

    public void setIsDragSuccess(boolean isDragSuccess) {
        mIsDragSuccess = isDragSuccess;
    }

    /**
     * 启动双指拖拽时调用，触发烟花
     * 烟花动画已加载完成时直接播放，否则在加载完成后播放
     *
     * @param fireWorksView 左指或右指烟花动画的View
     * @param backgroundGroup 遮罩层，遮罩层可能有不同类型
     * @param isLeftFinger 是否为左指（true表示左指，false表示右指）
     */
    protected void startFireWorksAnimation(HwImageView fireWorksView, View backgroundGroup, boolean isLeftFinger) {
        // 检查当前是否在春节烟花时间内
        if (!FestivalTimerUtils.isSpringFestivalTime() || !FestivalTimerUtils.isFireworksTime()) {
            Log.i(TAG, "startFireWorksAnimation not in time");
            return;
        }

        if (fireWorksView == null) {
            Log.e(TAG, "startFireWorksAnimation invalid params");
            return;
        }

        // A translucent dark foreground dims the given background while the fireworks play; a null
        // background is left as is.
        if(backgroundGroup != null) {
            backgroundGroup.setForeground(new ColorDrawable(
                    Color.parseColor("#4D000000")));
        }
        fireWorksView.setVisibility(View.VISIBLE);

        // 根据isLeftFinger设置烟花在屏幕的上方
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fireWorksView.getLayoutParams();
        // The parent must use FrameLayout layout params for this cast; gravity pins the view to
        // the top-left for the left finger and the top-right for the right finger.
        layoutParams.gravity = isLeftFinger ? Gravity.START | Gravity.TOP : Gravity.END | Gravity.TOP;
        fireWorksView.setLayoutParams(layoutParams);

        // 左指时需要水平镜像翻转
        fireWorksView.setScaleX(isLeftFinger ? -1f : 1f);
        // 标记启动请求
        mFireworksStartRequested.set(true);
        // 如果烟花动画已加载完成，直接播放
        if (mFireworksAnimLoaded.get()) {
            // Together with the check in loadFireworksViewAnim, whichever of loading and start
            // request finishes second starts playback.
            startFireworksInternal(fireWorksView);
        }
    }

    /**
     * 内部方法：实际启动烟花动画
     * 通过View的post播放烟花动画
     *
     * @param fireWorksView 烟花动画的View
     */
    private void startFireworksInternal(HwImageView fireWorksView) {
        fireWorksView.post(() -> {
            if (mFireworksAnim == null) {
                Log.e(TAG, "startFireworksInternal mFireworksAnim is null");
                return;
            }
            // Stopping first makes a repeated start restart the animation from its first frame
            // instead of being ignored while it is running.
            mFireworksAnim.stop();
            mFireworksAnim.start();
            Log.i(TAG, "Fireworks animation started");
        });
    }
}
