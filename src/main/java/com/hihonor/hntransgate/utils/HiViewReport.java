/*
 * Turns a list of values given in order into a keyed JSON payload and sends it through HiViewEx
 * under an integer event id. A static table maps each supported event id to an ordered array of
 * key names, and it is filled once when the class loads. reportData looks up the array for the id,
 * pairs the i-th value with the i-th key, and builds a JSONObject through createJson. It then
 * passes that object to report, which adds app info from the Context. Callers must give values in
 * the same order as their event's key array, and they may give fewer values than keys but not
 * more.
 */
package com.hihonor.hntransgate.utils;

import android.content.Context;

import com.hihonor.android.app.HiViewEx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HiViewReport {
    private static final String TAG = "HiViewReport";

    /**
     * Each array below is the key order for one event: position i names the i-th value a caller
     * passes to reportData, so reordering, inserting or removing an entry shifts every later value
     * onto a different key. Key strings are sent exactly as written, so changing their spelling
     * changes the field name in every report.
     */
    private static final String[] MAGIC_GATE_STATUS_STRING = {
        "magateGatestatus",
        "magateGateVersion",
        "magateGateCircleInputStatus",
        "magateGateAutoRecognitionStatus",
        "magateGateLongPressStatus",
        "firstCloseUseCount",
    };

    /**
     * Shares the "firstCloseUseCount" key with the status array above, but here it is the second
     * value rather than the sixth.
     */
    private static final String[] MAGIC_GATE_ENHANCE_STRING = {
        "magicGateEnhancedService",
        "firstCloseUseCount",
    };

    private static final String[] MAGIC_GATE_EXPERIENCE_PLAN_STRING = {
        "magicGateExperiencePlan",
    };

    /**
     * Callers of this event pass up to eight values, in this order, ending with dragType.
     */
    private static final String[] MAGIC_GATE_RECEIVE_DRAG_EVENT_STRING = {
        "mimeType",
        "fileType",
        "fileNumber",
        "dragStartTimeID",
        "contentPkg",
        "magateGateVersion",
        "traceID",
        "dragType",
    };

    private static final String[] MAGIC_GATE_NOT_ENTER_HOT_ZONE_EVENT_STRING = {
        "anandonDragTime",
        "dragStartTimeID",
        "magateGateVersion",
        "anandonDragEvent",
        "traceID",
        "contentPkg",
        "dragType",
    };

    private static final String[] MAGIC_GATE_ENTER_HOT_ZONE_EVENT_STRING = {
        "enterHotZoneTime",
        "dragStartTimeID",
        "isLeftPos",
        "magateGateVersion",
        "enterHoteZone",
        "traceID",
        "businessType",
        "brainConnectResult",
        "brainConnectDiffTime",
        "startConnectBrainResult",
        "startConnectBrainDiffTime",
        "shareResolveResult",
        "shareResolveDiffTime",
        "dragType",
    };

    /**
     * This is the longest key list in the table, with twenty positions, so a caller of this event
     * may pass up to twenty values.
     */
    private static final String[] MAGIC_GATE_OPEN_GATE_LISTENER_STRING = {
        "dragStartTimeID",
        "isLeftPos",
        "startAniFlag",
        "startOpenGate",
        "anandonFlag",
        "abandonDragWhileEnter",
        "finishAniFlag",
        "openGateFinish",
        "overTimeType",
        "stayToOpenPeriod",
        "conditionStatus",
        "enterHotZoneTime",
        "magateGateVersion",
        "traceID",
        "startOpenGateEvent",
        "dragType",
        "performanceType",
        "startToOpenPeriod",
        "isSpecialImage",
        "isOnlyAreaGuide",
    };
    /**
     * The three serviceIdList keys are separate positions, so each one takes its own value from
     * the caller's list.
     */
    private static final String[] MAGIC_GATE_OPEN_GATE_ABANDON_STRING = {
        "abandonAfterGateEvent",
        "dragStartTimeID",
        "magateGateVersion",
        "traceID",
        "serviceIdList",
        "serviceSize",
        "serviceIdList2",
        "serviceIdList3",
    };

    private static final String[] MAGIC_GATE_START_SERVICE_STRING = {
        "dropLocation",
        "dropServiceID",
        "pinkedServiceCountList",
        "isPinkedService",
        "dragStartTimeID",
        "isGoodsDirect",
        "magateGateVersion",
        "traceID",
        "dropServiceIndex",
        "serviceIdList",
        "serviceSize",
        "serviceIdList2",
        "serviceIdList3",
        "serviceType",
        "triggleServiceWay",
        "isSpecialImage",
        "isOnlyAreaGuide",
    };

    /**
     * Only three values are accepted for this event; a fourth makes reportData reject the whole
     * report.
     */
    private static final String[] MAGIC_GATE_START_SERVICE_EXCEPTION_STRING = {
        "startServiceException",
        "serviceID",
        "exceptionType",
    };

    private static final String[] MAGIC_GATE_CLOSE_GATE_BY_HOT_ZONE_STRING = {
        "dragStartTimeID",
        "closeDoorAreaPos",
    };
    private static final String[] MAGIC_GATE_CLOSE_GATE_ABANDON_OBJECT_STRING = {
        "dragStartTimeID",
    };

    /**
     * The keys here are generic names; their meaning comes only from the position the caller
     * fills.
     */
    private static final String[] MAGIC_GATE_STEP_BY_STEP_STRING = {
        "count",
        "page",
        "isNotTip",
        "closeType",
    };
    private static final String[] MAGIC_GATE_TRY_TO_USE_STRING = {
        "tryMagicGate",
        "dragInPage",
        "triggerMagicGate",
        "circleInPage",
        "circleTriggerMagicGate",
    };
    private static final String[] MAGIC_GATE_SEARCH_SERVICE_STRING = {
        "serachService",
    };

    private static final String[] MAGIC_GATE_PING_SERVICE_STRING = {
        "pingServiceCount",
        "pingServiceList",
    };

    private static final String[] MAGIC_GATE_DRAG_SWITCH_STRING = {
        "appPkgName",
        "switchStatus",
    };

    // 智慧多屏框选数据上报key值数据
    private static final String[] MAGIC_GATE_RECEIVE_CIRCLE_EVENT_STRING = {
        "magateGateVersion",
        "fileType",
        "fileNumber",
        "circleStartTime",
        "contentPkg",
        "traceID",
        "cvConnectResultState",
        "cvDiffTime",
        "businessType",
        "brainConnectResult",
        "brainConnectDiffTime",
        "startConnectBrainResult",
        "startConnectBrainDiffTime",
        "circleFinishDiffTime",
        "shareResolveResult",
        "shareResolveDiffTime",
        "performanceType",
    };

    // 框选时手指触摸滑动发起多屏（开门）上报数据key值
    private static final String[] MAGIC_GATE_START_OPEN_GATE_LISTENER_STRING = {
        "magateGateVersion",
        "traceID",
        "startAniFlag",
        "startOpenGateEvent",
        "startOpenGate",
        "circleStartTimeID",
        "startFrom",
    };

    // 框选时多屏（开门）动画执行完毕数据上报key值
    private static final String[] MAGIC_GATE_FINISH_OPEN_GATE_LISTENER_STRING = {
        "magateGateVersion",
        "traceID",
        "finishAniFlag",
        "openGateFinish",
        "circleStartTimeID",
        "startFrom",
        "isSpecialTips",
    };

    // 框选结果丢弃引导用户再次框选数据上报key值
    private static final String[] MAGIC_GATE_CIRCLE_OPEN_GATE_ABANDON_STRING = {
        "magateGateVersion",
        "traceID",
        "reselectRangeNumber",
        "reselectTypeNumber",
        "selectEntityType",
        "abandonAfterGateEvent",
        "circleStartTime",
        "doorCloseTime",
        "serviceIdList",
        "serviceSize",
        "serviceIdList2",
        "serviceIdList3",
    };

    /**
     * Unlike the drag start-service array, this array includes both dragStartTime and
     * circleStartTime as separate positions.
     */
    private static final String[] MAGIC_GATE_CIRCLE_START_SERVICE_STRING = {
        "magateGateVersion",
        "traceID",
        "reselectRangeNumber",
        "reselectTypeNumber",
        "selectEntityType",
        "dropLocation",
        "dropServiceID",
        "dragStartTime",
        "circleStartTime",
        "doorCloseTime",
        "serviceIdList",
        "serviceSize",
        "serviceIdList2",
        "serviceIdList3",
        "businessType",
        "serviceType",
        "triggleServiceWay",
        "isSpecialTips",
    };

    // 框选时点击框选对应模块上报数据key值
    private static final String[] MAGIC_GATE_CIRCLE_SELECT_BUTTON_STRING = {
        "magaetGateVersion",
        "traceID",
        "selectEntityType",
        "selectButtonType",
    };
    // 长按触发多屏动画执行完上报数据key值
    private static final String[] MAGIC_GATE_START_LONG_PRESS_STRING = {
        "magateGateVersion",
        "traceID",
        "longPressAnimFlag",
        "isInterrupted",
        "longPressDiffTime",
    };

    /**
     * Status comes first here, while in the live-photo array below the status key is also first
     * but has a different name.
     */
    private static final String[] MAGIC_GATE_GIF_DRAG_SWITCH_STRING = {
        "magateGatestatus",
        "magateGateVersion",
        "magateGifDragStatus",
    };
    // 多屏实况照片拖拽开关上报
    private static final String[] MAGIC_GATE_LIVE_PHOTO_DRAG_SWITCH_STRING = {
        "magateStatus",
        "magateLivePhotoDragStatus",
    };

    /**
     * Raw map from boxed Integer event id to String[] key array; reportData's int lookup is
     * autoboxed, so the keys must stay Integer for the lookup to match.
     */
    private static Map mHashMap = new HashMap();

    static {
        // Each put binds one event id to its key array; any id not registered here, including the
        // gaps such as 991330047 and 991330048, makes reportData log and drop the report.
        mHashMap.put(991330030, MAGIC_GATE_STATUS_STRING);

        mHashMap.put(991330031, MAGIC_GATE_ENHANCE_STRING);

        mHashMap.put(991330032, MAGIC_GATE_EXPERIENCE_PLAN_STRING);

        mHashMap.put(991330033, MAGIC_GATE_RECEIVE_DRAG_EVENT_STRING);

        mHashMap.put(991330034, MAGIC_GATE_NOT_ENTER_HOT_ZONE_EVENT_STRING);

        mHashMap.put(991330035, MAGIC_GATE_ENTER_HOT_ZONE_EVENT_STRING);

        mHashMap.put(991330036, MAGIC_GATE_OPEN_GATE_LISTENER_STRING);

        mHashMap.put(991330037, MAGIC_GATE_OPEN_GATE_ABANDON_STRING);

        mHashMap.put(991330038, MAGIC_GATE_START_SERVICE_STRING);

        mHashMap.put(991330039, MAGIC_GATE_START_SERVICE_EXCEPTION_STRING);

        mHashMap.put(991330040, MAGIC_GATE_CLOSE_GATE_BY_HOT_ZONE_STRING);

        mHashMap.put(991330041, MAGIC_GATE_CLOSE_GATE_ABANDON_OBJECT_STRING);

        mHashMap.put(991330042, MAGIC_GATE_STEP_BY_STEP_STRING);

        mHashMap.put(991330043, MAGIC_GATE_TRY_TO_USE_STRING);

        mHashMap.put(991330044, MAGIC_GATE_SEARCH_SERVICE_STRING);

        mHashMap.put(991330045, MAGIC_GATE_PING_SERVICE_STRING);

        mHashMap.put(991330046, MAGIC_GATE_DRAG_SWITCH_STRING);
        mHashMap.put(991330049, MAGIC_GATE_RECEIVE_CIRCLE_EVENT_STRING);
        mHashMap.put(991330050, MAGIC_GATE_START_OPEN_GATE_LISTENER_STRING);
        mHashMap.put(991330051, MAGIC_GATE_FINISH_OPEN_GATE_LISTENER_STRING);
        mHashMap.put(991330052, MAGIC_GATE_CIRCLE_OPEN_GATE_ABANDON_STRING);
        mHashMap.put(991330053, MAGIC_GATE_CIRCLE_START_SERVICE_STRING);
        mHashMap.put(991330054, MAGIC_GATE_CIRCLE_SELECT_BUTTON_STRING);
        mHashMap.put(991330055, MAGIC_GATE_START_LONG_PRESS_STRING);
        mHashMap.put(991330064, MAGIC_GATE_GIF_DRAG_SWITCH_STRING);
        mHashMap.put(991330066, MAGIC_GATE_LIVE_PHOTO_DRAG_SWITCH_STRING);
    }

    /**
     * Copies each entry into a JSONObject, using the key's toString; a null map gives null. If put
     * throws JSONException, for example for a NaN or infinite Double, the error is logged and the
     * object filled up to that point is still returned.
     */
    private static JSONObject createJson(Map map) {
        if (map == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                jsonObject.put(entry.getKey().toString(), entry.getValue());
            }
        } catch (JSONException e) {
            Log.i(TAG, "createJson fail");
        }
        return jsonObject;
    }

    /**
     * Builds the HiViewEx event from the id and JSON, attaches app info taken from context, and
     * sends it.
     */
    private static void report(int eventId, JSONObject jsonObject, Context context) {
        HiViewEx.report(HiViewEx.byJson(eventId, jsonObject).putAppInfo(context));
    }

    /**
     * Example: eventId 991330046 with data ["pkg", 1] gives {"appPkgName":"pkg","switchStatus":1};
     * with three values it is rejected, because the array has only two keys.
     */
    public static void reportData(Context context, int eventId, List data) {
        if (mHashMap == null || context == null) {
            Log.e(TAG, "HashMap or context is null");
            return;
        }
        String[] describe = (String[]) mHashMap.get(eventId);
        if (describe == null) {
            Log.e(TAG, "there is not eventId: " + eventId);
            return;
        }
        // This guard keeps describe[i] in bounds below; passing fewer values is allowed, and the
        // unused trailing keys are simply left out of the JSON.
        if (describe.length < data.size()) {
            Log.e(TAG, "describe is not bigger value");
            return;
        }

        // HashMap does not keep the order of the key array, so field order in the JSON is
        // unspecified.
        Map dataMap = new HashMap<>();
        for (int i = 0; i < data.size(); i++) {
            dataMap.put(describe[i], data.get(i));
        }
        JSONObject jsonObject = createJson(dataMap);
        Log.i(TAG, "reportData eventId: " + eventId);
        report(eventId, jsonObject, context);
    }
}
