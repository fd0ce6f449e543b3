/*
 * Runs one recommendation round against the brain service through a BrainClient, then turns the
 * answer into floating dock items or falls back to a default list. initBrainClientWithTimeout
 * parses the clip into the logic center's dock info processor and connects. On connect it calls
 * connectBrain, which sends a RECOMMEND_EXEC trigger and, in the callback, builds dock items or
 * calls addDefaultItem. Two dock lists, the session ID and the over-time type are shared with the
 * UI side through getters. sendFeedbackData and sendCancel later reuse the same client and
 * disconnect it when their trigger ends; a separate static client handles register/unregister.
 */
package com.hihonor.hntransgate.serviceload;

import android.content.ClipData;
import android.content.Context;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hihonor.android.appclip.AppClipInfo;
import com.hihonor.android.appclip.extraInfo.components.ParameterInfo;
import com.hihonor.brain.BrainCallback;
import com.hihonor.brain.BrainClient;
import com.hihonor.brain.ServiceConnectCallback;
import com.hihonor.android.internal.app.ParceledListSlice;
import com.hihonor.hntransgate.instruction.GuideState;
import com.hihonor.hntransgate.ui.interaction.AbstractLogicCenter;
import com.hihonor.hntransgate.ui.interaction.TransGateLogicCenter;
import com.hihonor.hntransgate.ui.view.dock.DockItemInfo;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.HosReport;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.MultiTaskUtils;
import com.hihonor.hntransgate.utils.TransGateStateManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BrainConnectUtil {
    private static final String TAG = "BrainConnectUtil";
    private static final String SERVICE_NAME = "serviceName";
    private static final String ABILITY_NAME = "abilityName";
    private static final String BUSINESS_NAME = "business";
    private static final String CALL_PKG = "callingPkg";
    private static final String FEEDBACK_DATA = "feedBackData";
    private static final String RESULT_CODE = "resultCode";
    private static final String TRIGGER_DECISION_MULTI_RECOMMEND = "com.hihonor.brain.decision.MULTI_RECOMMEND";
    private static final String SUB_ABILITY_NAME_MM = "MmSubAsm";
    /**
     * 2200 ms is the default connect timeout in initBrainClient and the timeout passed to every
     * executeTrigger call in this class, including the static one.
     */
    private static final long MIN_AWARENESS_PRE_FETCH_TIME = 2200L;
    /**
     * The what value of the message posted to the logic center's UI handler; its obj is a copy of
     * the recommended dock items.
     */
    private static final int UPDATE_DOCK_VIEW = 11;
    /**
     * 0 is the only code treated as success; RECOMMEND_EXEC falls back to defaults on any other
     * value.
     */
    private static final int CODE_RESULT_SUCCESS = 0;
    private static final String CONTENT_SHARE = "share_type";
    private static final String CONTENT_TYPE = "content_type";
    private static final String CONTENT = "content";

    /**
     * These four public statics are written from connect and trigger callbacks, so every instance
     * shares them and the last round overwrites them; the times stay -1 until the first
     * measurement.
     */
    public static boolean mBrainConnectResult = false;
    public static long mBrainConnectDiffTime = -1;
    public static boolean mStartConnectBrainResult = false;
    public static long mStartConnectBrainDiffTime = -1;
    /**
     * Used only by connectBrainToGetIntent; created lazily on its first call and then kept for the
     * life of the process.
     */
    private static BrainClient mBrainClientOfGetIntent = null;
    /**
     * Fallback services; addDefaultItem copies them into sDockItems when recommendation fails, and
     * updateDefaultDockItem edits their parameters in place.
     */
    private volatile List mDefaultDockItems;
    /**
     * 浮动Dock的服务数据项
     */
    private volatile List sDockItems;
    /**
     * 本次推荐请求的ID
     */
    private volatile String mRecommendId;
    /**
     * 连接brain的客户端
     */
    private BrainClient mBrainClient;
    /**
     * 建立连接标记,初始为false
     */
    private boolean mIsConnect;
    /**
     * 推荐会话ID
     */
    private String mSessionId = null;
    /**
     *   获取接口超时标记
     */
    private String mOverTimeType = "0";
    /**
     * Set once in the constructor; supplies the dock info processor, business type, UI handler and
     * package name used throughout.
     */
    private AbstractLogicCenter mTransGateLogicCenter;
    /**
     * Called after connectBrain returns in onConnect, so the report sees the connect timing
     * already filled in.
     */
    private TransGateLogicCenter.TransGateReportInfoListener mListener;
    /**
     * Start timestamps for mBrainConnectDiffTime and mStartConnectBrainDiffTime respectively.
     */
    private long mBrainConnectStartTime;
    private long mStartConnectBrainStartTime;

    /**
     * 构造函数
     */
    public BrainConnectUtil(AbstractLogicCenter tl) {
        // Both lists start as CopyOnWriteArrayList, so the for-each loops here work on a snapshot
        // while callbacks add items; the setters may later swap in any List.
        mTransGateLogicCenter = tl;
        mDefaultDockItems = new CopyOnWriteArrayList();
        sDockItems = new CopyOnWriteArrayList();
    }

    /**
     * 初始化BrainClient
     *
     * @param context     Context对象
     * @param clip        ClipData对象
     * @param callingPkg  调用包名
     * @param hasCircleWord 是否有圈词
     * @param time        连接超时时间
     */
    public void initBrainClientWithTimeout(Context context, final ClipData clip,
                                           final String callingPkg,final boolean hasCircleWord, long time) {
        // The client is created only once, so the timeout of the first call sticks; later calls
        // with another time reuse the existing client.
        if (mBrainClient == null) {
            mBrainClient = new BrainClient(context.getApplicationContext(), null, time);
        }
        // Flags are reset before connecting so a previous round's success is not reported while
        // this round is in flight.
        mIsConnect = false;
        mTransGateLogicCenter.setIsTrigger(false);
        Log.i(TAG, "begin connect");
        // 启动连接前解析clip数据
        mTransGateLogicCenter.getDockInfoProcessUtil().parseClipDataInfo(context, clip, callingPkg);
        mBrainConnectStartTime = System.currentTimeMillis();
        // Callbacks run on the drag pool executor, so connectBrain and the listener run off the
        // caller's thread.
        mBrainClient.connect(new ServiceConnectCallback() {
            @Override
            public void onConnect() {
                Log.i(TAG, "connect success");
                mBrainConnectResult = true;
                // Example: start at 1000 ms and connected at 1350 ms gives 350.
                mBrainConnectDiffTime = System.currentTimeMillis() - mBrainConnectStartTime;
                connectBrain(context, clip, callingPkg, hasCircleWord);
                if (mListener != null) {
                    mListener.report();
                }
            }

            @Override
            public void onDisconnect() {
                Log.i(TAG, "brainClient disconnect");
            }
        }, MultiTaskUtils.getDragPoolExecutor());
    }

    /**
     * Same as initBrainClientWithTimeout with no circle word and the 2200 ms timeout.
     */
    public void initBrainClient(Context context, final ClipData clip, final String callingPkg) {
        initBrainClientWithTimeout(context, clip, callingPkg, false, MIN_AWARENESS_PRE_FETCH_TIME);
    }

    /**
     * Null-safe: false until a client exists and reports it is connected.
     */
    public boolean hasConnected() {
        return mBrainClient != null && mBrainClient.hasConnected();
    }

    /**
     * Only disconnects an active connection; otherwise it just logs.
     */
    public void disconnectBrain() {
        if (hasConnected()) {
            mBrainClient.disconnect();
        } else {
            Log.e(TAG, "disconnectBrain fail, no connect");
        }
    }

    /**
     * 连接brain执行MULTI_RECOMMEND_SERVICE
     *
     * @param context    Context对象
     * @param clip       ClipData对象
     * @param callingPkg 调用包名
     */
    public synchronized void connectBrain(Context context, ClipData clip, String callingPkg, boolean hasCircleWord) {
        // Synchronized, so overlapping connect callbacks build and send requests one at a time on
        // this instance.
        Log.i(TAG, "Start connect brain");
        mStartConnectBrainStartTime = System.currentTimeMillis();
        //1、构造connectBrain 传递参数
        Map params = new HashMap();
        params.put(SERVICE_NAME, "MULTI_RECOMMEND_SERVICE");
        params.put(ABILITY_NAME, "RECOMMEND_EXEC");
        params.put(BUSINESS_NAME, "transferGate");
        params.put("content", mTransGateLogicCenter.getDockInfoProcessUtil().getContentInfo());
        params.put("callingPkg", "com.hihonor.hnmagicportal");
        params.put("isParceled", true);
        // Reporting is allowed only outside the overseas build and when the system setting
        // expand_switch is non-zero; a missing setting counts as 1.
        params.put("isAllowReport", !CommonUtils.isOverseaVersion() &&
                Settings.System.getInt(context.getContentResolver(),
                        "expand_switch",  1) != 0);
        // Types 1 and 2 plus three arguments of 1 go into the filter, which is sent as JSON under
        // serviceFilter.
        List<Integer> defaultTypeList = Arrays.asList(1, 2);
        ServicesInfo.ServiceFilter serviceFilter = new ServicesInfo().setServiceFilter(defaultTypeList, 1, 1, 1);
        Gson gsonData = new Gson();
        //初始化生成recommendId用于筛选相关接口请求
        mRecommendId = CommonUtils.getsTraceID();
        params.put("serviceFilter", gsonData.toJson(serviceFilter));
        //是否使用大模型
        params.put("isUseLlm", CommonUtils.isUseLlm());
        //是否使用云端服务
        params.put("isUseNluCloud", CommonUtils.isUseNluCloud());
        if ("circle".equals(mTransGateLogicCenter.businessType)
                && "image/*".equals(mTransGateLogicCenter.getDockInfoProcessUtil().getContentType())
                && hasCircleWord) {
                //圈选图片且有圈词时使用vlm
                 params.put("isUseVlm", CommonUtils.isUseVlm());
        }
        params.put("recommendId", mRecommendId);
        //是否使用tokenLink
        params.put("isUseTokenLink", true);
        //2、构建 CallBack并连接初始化brain
        if (!hasConnected()) {
            Log.i(TAG, "initBrain failed");
            addDefaultItem(clip);
            mOverTimeType = "1";
            return;
        }
        try {
            // The answer arrives through exactly one of onResult or onTimeout, within the 2200 ms
            // trigger timeout.
            mBrainClient.executeTrigger(TRIGGER_DECISION_MULTI_RECOMMEND, SUB_ABILITY_NAME_MM, params,
                    new BrainCallback() {// 回调函数
                        @Override
                        public void onResult(Map map) {
                            Log.i(TAG, "executeTrigger get result");
                            // Timing is recorded even for a null map; the result flag is true
                            // whenever any map came back.
                            mStartConnectBrainDiffTime = System.currentTimeMillis() - mStartConnectBrainStartTime;
                            mStartConnectBrainResult = map != null;
                            // A missing map or resultCode returns without fallback, so the dock is
                            // left as it was.
                            if (map == null || map.get("resultCode") == null) {
                                return;
                            }
                            Object traceId = map.get("recommendId");
                            // Drops answers whose recommendId is missing, not a String, or differs
                            // from the current trace ID.
                            if (!(traceId instanceof String)
                                    || !TextUtils.equals((String) traceId, CommonUtils.getsTraceID())) {
                                Log.i(TAG, "Request abandoned");
                                return;
                            }
                            List serviceList = null;
                            boolean isParceled = false;
                            // isParceled defaults to false when absent or not Boolean, and selects
                            // which key holds the services.
                            if (map.get("isParceled") instanceof Boolean) {
                                isParceled = (boolean) map.get("isParceled");
                            }
                            if (isParceled) {
                                // Accepted only when non-empty and the first element is an
                                // AppClipInfo; later elements are not type-checked.
                                if (map.get("parceledServices") instanceof ParceledListSlice) {
                                    ParceledListSlice parceledServices = (ParceledListSlice) map.get("parceledServices");
                                    if (parceledServices.getList() != null && !parceledServices.getList().isEmpty()
                                            && parceledServices.getList().get(0) instanceof AppClipInfo) {
                                        serviceList = parceledServices.getList();
                                        Log.i(TAG, "get parceled serviceList");
                                    }
                                }
                            } else {
                                // Same acceptance rule for the plain list under serviceList.
                                if (map.get("serviceList") instanceof List) {
                                    List services = (List) map.get("serviceList");
                                    if (services.size() > 0 && services.get(0) instanceof AppClipInfo) {
                                        serviceList = (List) map.get("serviceList");
                                        Log.i(TAG, "get serviceList");
                                    }
                                }
                            }
                            // 请求结果状态码
                            int resultCode = 1;
                            // A non-String sessionId leaves mSessionId holding its earlier value.
                            if (map.get("sessionId") instanceof String) {
                                mSessionId = (String) map.get("sessionId");
                            }
                            if (map.get("resultCode") instanceof Integer) {
                                resultCode = (int) map.get("resultCode");
                            }
                            // Only logs the code for this ability; no state changes.
                            requestResult(map, "RECOMMEND_EXEC");
                            // Success needs all four: code 0, a non-empty list and a session ID.
                            // Example: code 0 with an empty list still clears the session and
                            // shows defaults.
                            if (resultCode != CODE_RESULT_SUCCESS || serviceList == null
                                    || serviceList.isEmpty() || mSessionId == null) {
                                mSessionId = null;
                                Log.i(TAG, "resultCode == 1 || serviceList isEmpty || sessionId is null");
                                addDefaultItem(clip);
                            } else {
                                // Inside the guide activity no items are created or reported, so
                                // the size check below decides what is shown.
                                if (!GuideState.getInstance().isInGuideActivity()) {
                                    mTransGateLogicCenter.getDockInfoProcessUtil().
                                            createDockItemInfos(context, serviceList, mSessionId, clip);
                                    hosReportTotalServiceList(context, serviceList);
                                }
                                Log.i(TAG, sDockItems.size());
                                // If the processor produced no usable items, defaults are shown
                                // instead of an empty dock.
                                if (sDockItems.size() == 0) {
                                    addDefaultItem(clip);
                                } else {
                                    notifyServiceInfoReady();
                                }
                                // Set on every success-branch path, including after addDefaultItem
                                // at 259 reset it to false.
                                mIsConnect = true;
                            }
                        }

                        @Override
                        public void onTimeout() {
                            Log.e(TAG, "time out for getting result");
                            // "2" marks a trigger timeout, unlike "1" for no connection.
                            mOverTimeType = "2";
                            addDefaultItem(clip);
                        }
                    }, MIN_AWARENESS_PRE_FETCH_TIME);
        } catch (Exception e) {
            Log.e(TAG, "Exception in execute trigger.");
            // Any exception from executeTrigger falls back to defaults without changing the
            // over-time type.
            addDefaultItem(clip);
        }
    }

    public boolean isConnect() {
        return mIsConnect;
    }

    /**
     * Returns a copy, so callers cannot change the shared list.
     */
    public List getDockItems() {
        return new ArrayList(sDockItems);
    }

    /**
     * Guards against setDefaultDockItems(null); an empty copy is returned.
     */
    public List getDefaultDockItems() {
        if (mDefaultDockItems != null) {
            return new ArrayList(mDefaultDockItems);
        } else {
            return new ArrayList();
        }
    }

    /**
     * Rewrites content parameters of the default items in place, so every holder of those
     * AppClipInfo objects sees the new values.
     */
    public void updateDefaultDockItem(String contentType, String content) {
        if (mDefaultDockItems.isEmpty()) {
            Log.i(TAG, "updateDefaultDockItem mDefaultDockItems isEmpty");
            return;
        }
        Log.i(TAG, "updateDefaultDockItem mDefaultDockItems size is : " + mDefaultDockItems.size());
        List<DockItemInfo> tempDockItemInfos = mDefaultDockItems;
        for (DockItemInfo dockItemInfo : tempDockItemInfos) {
            AppClipInfo serviceInfo = dockItemInfo.getAppClipInfo();
            List<ParameterInfo> params;
            if (serviceInfo != null
                    && serviceInfo.deepLinkInfo != null
                    && serviceInfo.deepLinkInfo.nativeAppActivity != null
                    && (params = serviceInfo.deepLinkInfo.nativeAppActivity.parameterList) != null) {
                // The activity path needs at least three parameters, matched by position and name.
                // Example: [share_type, content_type, content] gets values 1 and 2 replaced; if
                // position 0 is not share_type nothing changes.
                if (params.size() < 3) {
                    continue;
                }
                // 若该服务为分享服务，需更新content和content type
                if (CONTENT_SHARE.equals(params.get(0).name)) {
                    if (CONTENT_TYPE.equals(params.get(1).name)) {
                        params.get(1).value = contentType;
                    }
                    if (CONTENT.equals(params.get(2).name)) {
                        params.get(2).value = content;
                    }
                }
            } else if (serviceInfo != null
                    && serviceInfo.deepLinkInfo != null
                    && serviceInfo.deepLinkInfo.nativeAppLink != null
                    && (params = serviceInfo.deepLinkInfo.nativeAppLink.parameterList) != null) {
                if (params.size() < 2) {
                    continue;
                }
                // 更新链接参数中的type和content
                if ("type".equals(params.get(0).name)) {
                    params.get(0).value = contentType;
                }
                if (CONTENT.equals(params.get(1).name)) {
                    params.get(1).value = content;
                }
            } else {
                // Items with no deep link parameters are left untouched.
                Log.i(TAG, "updateDefaultDockItem mDefaultDockItems params is null");
            }
        }
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getOverTimeType() {
        return mOverTimeType;
    }

    /**
     * The passed list is used directly, so later clear() and add calls change the caller's list.
     */
    public void setDockItems(List dockItems) {
        sDockItems = dockItems;
    }

    public void setDefaultDockItems(List defaultDockItems) {
        mDefaultDockItems = defaultDockItems;
    }

    public void setTranGateReportListener(TransGateLogicCenter.TransGateReportInfoListener listener) {
        mListener = listener;
    }

    /**
     * Goes through the same duplicate and usability checks as addDockItem.
     */
    public void addDefaultDockItem(DockItemInfo defaultDockItem) {
        if (mDefaultDockItems == null) {
            Log.i(TAG, "mDefaultDockItems == null");
            return;
        }
        addDockItemData(mDefaultDockItems, defaultDockItem);
    }

    public BrainClient getBrainClient() {
        return mBrainClient;
    }

    /**
     * Returns true only when the item was actually added.
     */
    public boolean addDockItem(DockItemInfo dockItem) {
        if (sDockItems == null) {
            Log.i(TAG, "sDockItems is null");
            return false;
        }
        return addDockItemData(sDockItems, dockItem);
    }

    /**
     * Rejects a null item or null AppClipInfo, an appClipId already present (TextUtils.equals, so
     * two null IDs match), and unusable items.
     */
    private boolean addDockItemData(List dockItems, DockItemInfo dockItem) {
        if (dockItem == null || dockItem.getAppClipInfo() == null) {
            return false;
        }
        for (DockItemInfo item : (List<DockItemInfo>) dockItems) {
            if (TextUtils.equals(item.getAppClipInfo().appClipId, dockItem.getAppClipInfo().appClipId)) {
                Log.i(TAG, "AddDockItemData failed,same id : " + item.getAppClipInfo().appClipId);
                return false;
            }
        }
        boolean isUseAble = dockItem.getIsUseAble();
        if (!isUseAble) {
            Log.w(TAG, "addDockItemData skip unUseAble:" + dockItem.getServiceTitle());
            return false;
        }
        dockItems.add(dockItem);
        return true;
    }

    public void clearDockItems() {
        if (sDockItems != null) {
            sDockItems.clear();
        }
    }

    public void clearDefaultDockItems() {
        if (mDefaultDockItems != null) {
            mDefaultDockItems.clear();
        }
    }

    /**
     * Posts only while the global state does not mark service info ready, so a late answer does
     * not push a second dock update.
     */
    private void notifyServiceInfoReady() {
        Log.i(TAG, "notifyServiceInfoReady" + "  mIsServiceInfoReady: " + TransGateStateManager.getInstance()
                .getTransGateState().mOpenDoorState.mIsServiceInfoReady);
        boolean mIsServiceInfoReady = TransGateStateManager.getInstance()
                .getTransGateState().mOpenDoorState.mIsServiceInfoReady;
        if (!mIsServiceInfoReady) {
            if (mTransGateLogicCenter.getUiHandler() != null) {
                Message message = Message.obtain();
                message.what = UPDATE_DOCK_VIEW;
                // Sends a copy so the UI works on a fixed list while sDockItems keeps changing.
                message.obj = getDockItems();
                mTransGateLogicCenter.getUiHandler().sendMessage(message);
            }
        }
    }

    /**
     * The fallback path: replaces recommended items with the defaults, marks service info as timed
     * out in the global state and ends the connection.
     */
    private void addDefaultItem(ClipData clip) {
        List allServiceItem = mDefaultDockItems;
        Log.i(TAG, "addDefaultItem");
        // 清空上次粘贴缓存数据
        sDockItems.clear();
        // 对clipdata做判空
        boolean isClipNull = clip != null;
        if (isClipNull) {
            // Called on the default list itself, so any reordering persists in mDefaultDockItems
            // before the copy.
            mTransGateLogicCenter.getDockInfoProcessUtil().moveGalleryServiceToFirst(allServiceItem);
            sDockItems.addAll(allServiceItem);
        } else {
            Log.e(TAG, "clipdata is null");
        }
        TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsServiceInfoTimeOut = true;
        // Reset so isConnect() reports failure; the success branch may set it again afterwards.
        mIsConnect = false;
        if (mBrainClient != null && mBrainClient.hasConnected()) {
            mBrainClient.disconnect();
        }
    }

    /**
     * Builds one map per valid service and reports them in a single event. Entries without an ID
     * or first action are skipped and do not use a position. Example: [null, A, B] gives A
     * position 0 and B position 1.
     */
    private void hosReportTotalServiceList(Context context, List<AppClipInfo> serviceList) {
        Map<Map<String, String>, Boolean> hosReportMap = new HashMap<>();
        int position = 0;
        for (AppClipInfo appClipInfo : serviceList) {
            Map<String, String> serviceInfo = new HashMap<>();
            if (appClipInfo == null || appClipInfo.appClipId == null
                    || appClipInfo.actions == null || appClipInfo.actions.isEmpty()
                    || appClipInfo.actions.get(0) == null) {
                continue;
            }
            serviceInfo.put("resourceSrc", mTransGateLogicCenter.getPackageName());
            serviceInfo.put("position", Integer.toString(position));
            serviceInfo.put("relativeId", appClipInfo.appClipId);
            serviceInfo.put("intention", (String) appClipInfo.actions.get(0));
            hosReportMap.put(serviceInfo, true);
            position += 1;
        }
        HosReport.reportEvent(context, "51", null, hosReportMap);
    }

    /**
     * Builds one exposure entry per current dock item with its index, plus a click entry carrying
     * the clicked item's order and current time. Indices below getSelectServiceNumber are labelled
     * 常驻, others 推荐. Example: with 2, indices 0 and 1 are 常驻, index 2 is 推荐.
     */
    public void sendFeedbackData(DockItemInfo clickedServiceInfo) {
        Gson gson = new Gson();
        ServicesInfo servicesInfo = new ServicesInfo();
        int expos = 0;
        ArrayList exposureOrClicks = new ArrayList();
        for (DockItemInfo item : (List<DockItemInfo>) sDockItems) {
            exposureOrClicks.add(servicesInfo.setExposureOrClick(item.getAppClipInfo() != null
                    ? item.getAppClipInfo().appClipId : null, expos, expos < mTransGateLogicCenter
                    .getDockInfoProcessUtil().getSelectServiceNumber() ? "常驻" : "推荐",0l));
            expos += 1;
        }
        int clickIndex = clickedServiceInfo.getOrder();
        ServicesInfo.Session session = servicesInfo.setSession(exposureOrClicks,
                servicesInfo.setExposureOrClick(clickedServiceInfo.getAppClipInfo() != null
                        ? clickedServiceInfo.getAppClipInfo().appClipId : null, clickIndex,
                        clickIndex < mTransGateLogicCenter.getDockInfoProcessUtil()
                        .getSelectServiceNumber() ? "常驻" : "推荐",System.currentTimeMillis()));
        // The session ID comes from the clicked item, not from mSessionId.
        String feedBack = gson.toJson(servicesInfo.setFeedBack(clickedServiceInfo.getSessionId(), session));
        Map params = new HashMap();
        params.put(ABILITY_NAME, "RECOMMEND_FEEDBACK");
        params.put(SERVICE_NAME, "MULTI_RECOMMEND_SERVICE");
        params.put(CALL_PKG, "com.hihonor.hnmagicportal");
        params.put(BUSINESS_NAME, "transferGate");
        params.put(FEEDBACK_DATA, feedBack);
        Log.i(TAG, "send feedback information,feedBack data is: " + (feedBack == null ? "null" : feedBack));
        // Returning here skips both the trigger and the clearing of extra added services.
        if (mBrainClient == null) {
            Log.w(TAG, "sendFeedBack error, mBrainClient is null");
            return;
        }
        // Both callbacks disconnect, so sending feedback ends the current connection.
        mBrainClient.executeTrigger(TRIGGER_DECISION_MULTI_RECOMMEND, SUB_ABILITY_NAME_MM, params,
                new BrainCallback() {
                    @Override
                    public void onResult(Map map) {
                        requestResult(map, "RECOMMEND_FEEDBACK");
                        if (mBrainClient != null && mBrainClient.hasConnected()) {
                            mBrainClient.disconnect();
                        } else {
                            Log.w(TAG, "sendFeedBack onResult error, mBrainClient is null");
                        }
                    }

                    @Override
                    public void onTimeout() {
                        Log.w(TAG, "feedBack failed!");
                        if (mBrainClient != null && mBrainClient.hasConnected()) {
                            mBrainClient.disconnect();
                        } else {
                            Log.w(TAG, "sendFeedBack onTimeout error, mBrainClient is null");
                        }
                    }
                },
                MIN_AWARENESS_PRE_FETCH_TIME);
        // Cleared right after the trigger is sent, without waiting for its result.
        if (!mTransGateLogicCenter.getDockInfoProcessUtil().getExtraAddedService().isEmpty()) {
            mTransGateLogicCenter.getDockInfoProcessUtil().getExtraAddedService().clear();
        }
    }

    /**
     * 通知brain删除缓存数据
     */
    public void sendCancel() {
        // Sends the current mSessionId, which may be null after a failed round.
        Map params = new HashMap();
        params.put(SERVICE_NAME, "MULTI_RECOMMEND_SERVICE");
        params.put(ABILITY_NAME, "RECOMMEND_CANCEL");
        params.put(BUSINESS_NAME, "transferGate");
        params.put("callingPkg", "com.hihonor.hnmagicportal");
        params.put("sessionId", mSessionId);
        // Local items are cleared before the client check, so they are emptied even when no cancel
        // is sent.
        if (sDockItems != null) {
            sDockItems.clear();
        }
        if (!mTransGateLogicCenter.getDockInfoProcessUtil().getExtraAddedService().isEmpty()) {
            mTransGateLogicCenter.getDockInfoProcessUtil().getExtraAddedService().clear();
        }

        if (mBrainClient == null) {
            Log.w(TAG, "sendCancel error, mBrainClient is null");
            return;
        }
        Log.i(TAG, "send cancel");
        // As with feedback, both outcomes disconnect the shared client.
        mBrainClient.executeTrigger(TRIGGER_DECISION_MULTI_RECOMMEND,
                SUB_ABILITY_NAME_MM, params, new BrainCallback() {
                    @Override
                    public void onResult(Map map) {
                        requestResult(map, "RECOMMEND_CANCEL");
                        if (mBrainClient != null && mBrainClient.hasConnected()) {
                            mBrainClient.disconnect();
                        } else {
                            Log.w(TAG, "sendCancel onResult error, mBrainClient is null");
                        }
                    }

                    @Override
                    public void onTimeout() {
                        Log.w(TAG, "send cancel failed!");
                        if (mBrainClient != null && mBrainClient.hasConnected()) {
                            mBrainClient.disconnect();
                        } else {
                            Log.w(TAG, "sendCancel onTimeout error, mBrainClient is null");
                        }
                    }
                }, MIN_AWARENESS_PRE_FETCH_TIME);
    }

    /**
     * Only logs; a null map or non-Integer code is logged as an anomaly and nothing else happens.
     */
    private void requestResult(Map map, String serviceName) {
        Object code = map == null ? null : map.get(RESULT_CODE);
        if (!(code instanceof Integer)) {
            Log.w(TAG, serviceName + " resultCode 异常");
            return;
        }
        int resultCode = (int) code;
        // Codes 10001 to 10004 and 0 each log their own message; any other value logs a generic
        // anomaly.
        switch (resultCode) {
            case 10001:
                Log.i(TAG, serviceName + "未授权");
                break;
            case 10002:
                Log.i(TAG, serviceName + "接口流控");
                break;
            case 10003:
                Log.i(TAG, serviceName + "参数错误");
                break;
            case 10004:
                Log.i(TAG, serviceName + "服务内部异常");
                break;
            case CODE_RESULT_SUCCESS:
                Log.i(TAG, serviceName + "请求成功");
                break;
            default:
                Log.w(TAG, "resultCode 异常");
                break;
        }
    }

    // 向brain注册或注销推荐意图
    public static void connectBrainToGetIntent(Context context, boolean isRegister) {
        // Each call connects the static client and, once connected, sends RECOMMEND_REGISTER or
        // RECOMMEND_UNREGISTER with needNotify set to 1, then disconnects on result or timeout.
        Log.i(TAG, "Connect brain to get intent");
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        if (mBrainClientOfGetIntent == null) {
            // Built only on the first call; later contexts are ignored.
            mBrainClientOfGetIntent = new BrainClient(context.getApplicationContext());
        }

        String abilityNameCur;
        if (isRegister) {
            abilityNameCur = "RECOMMEND_REGISTER";
        } else {
            abilityNameCur = "RECOMMEND_UNREGISTER";
        }
        // A final copy is needed so the anonymous callback can capture the chosen ability name.
        final String abilityName = abilityNameCur;

        mBrainClientOfGetIntent.connect(new ServiceConnectCallback() {
            @Override
            public void onConnect() {
                Log.i(TAG, "Connect brain start!");
                Map params = new HashMap();
                params.put(SERVICE_NAME, "MULTI_RECOMMEND_SERVICE");
                params.put(ABILITY_NAME, abilityName);
                params.put(BUSINESS_NAME, "transferGate");
                params.put("callingPkg", "com.hihonor.hnmagicportal");
                params.put("needNotify", 1);
                mBrainClientOfGetIntent.executeTrigger(TRIGGER_DECISION_MULTI_RECOMMEND,
                        SUB_ABILITY_NAME_MM, params, new BrainCallback() {
                            @Override
                            public void onResult(Map map) {
                                // The result content is not read; only the connection is closed.
                                mBrainClientOfGetIntent.disconnect();
                            }

                            @Override
                            public void onTimeout() {
                                Log.e(TAG, "connect brainServer timeOut");
                                mBrainClientOfGetIntent.disconnect();
                            }
                        }, MIN_AWARENESS_PRE_FETCH_TIME);
            }

            @Override
            public void onDisconnect() {
                Log.i(TAG, "brainClient disconnect");
            }
        }, MultiTaskUtils.getDragPoolExecutor());
    }
}
