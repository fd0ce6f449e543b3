/*
 * Builds HOS SDK event records from a map whose keys are per-service attribute maps and whose
 * values are booleans, then submits them to HosGlobal in one batch. init sets up HosGlobal once,
 * and sIsInit guards later calls. For each entry, reportEvent fills an extra Bundle and a main
 * Bundle, and the main Bundle holds a nested baseInfo JSON string from getBaseInfo.
 */
package com.hihonor.hntransgate.utils;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.hos_sdk_java.global.HosGlobal;
import com.hihonor.hos_sdk_java.ipc.model.bean.RecordInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据采集工具类
 */
public abstract class HosReport {
    private static final String TAG = "HosReport";
    private static boolean sIsInit = false;

    /**
     * With a rootKey the flat object is wrapped, for example {"baseInfo":{...}}. On a
     * JSONException it returns the wrapper if one was already created, otherwise null.
     */
    private static String createJson(Map map, String rootKey) {
        if (map == null) {
            return null;
        }
        JSONObject jsonObject = null;
        JSONObject rootJsonObject = null;

        try {
            jsonObject = new JSONObject();
            for (Object entryObj : map.entrySet()) {
                Map.Entry entry = (Map.Entry) entryObj;
                jsonObject.put(entry.getKey().toString(), entry.getValue());
            }
            if (rootKey != null) {
                rootJsonObject = new JSONObject();
                // 将之前的JsonObject添加到新的键值对中
                rootJsonObject.put(rootKey, jsonObject);
                jsonObject = rootJsonObject;
            }
        } catch (JSONException e) {
            Log.i(TAG, "createJson fail");
            jsonObject = rootJsonObject;
        }
        return jsonObject != null ? jsonObject.toString() : null;
    }

    /**
     * If relativeId is present, sourceType is "app_local" and relativeId is used for both ids;
     * otherwise sourceType is "dockbar_local" and serviceTitle fills both ids, even when
     * serviceTitle is absent.
     */
    private static String getBaseInfo(Map data) {
        Map baseData = new HashMap();
        baseData.put("resourceType", "app");
        if (data.get("relativeId") != null) {
            baseData.put("sourceType", "app_local");
            baseData.put("relativeId", (String) data.get("relativeId"));
            baseData.put("serviceUid", (String) data.get("relativeId"));
        } else {
            baseData.put("sourceType", "dockbar_local");
            baseData.put("relativeId", (String) data.get("serviceTitle"));
            baseData.put("serviceUid", (String) data.get("serviceTitle"));
        }
        String baseInfo = createJson(baseData, "baseInfo");
        return baseInfo;
    }

    public static void init(Context context) {
        if (!sIsInit) {
            HosGlobal.getInstance().init(context);
            sIsInit = true;
        }
    }

    public static void reportEvent(Context context, String eventId, String sceneId, Map data) {
        if (context == null || eventId == null || data == null || data.size() == 0) {
            return;
        }

        List<RecordInfo> events = new ArrayList<>();
        for (Object entryObj : data.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            Bundle extra = new Bundle(); // 扩展字段信息
            Bundle main = new Bundle(); // 核心数据信息

            extra.putString("mediaEntry", context.getPackageName());
            // A true value gives "0" and false gives "1"; each value must be a Boolean, or the
            // cast throws.
            extra.putString("mediaForm", ((boolean) entry.getValue()) ? "0" : "1");
            if (((Map) entry.getKey()).get("intention") != null) {
                extra.putString("intention", (String) ((Map) entry.getKey()).get("intention"));
            }
            extra.putString("resourceSrc", (String) ((Map) entry.getKey()).get("resourceSrc"));
            extra.putString("position", (String) ((Map) entry.getKey()).get("position"));

            main.putString("resourceStr", getBaseInfo((Map) entry.getKey()));
            main.putString("isDoubleReport", "0"); // 默认传0
            main.putBundle("extra", extra);

            RecordInfo ri = null;
            // sceneId is optional; when it is null the record is built with the two-argument
            // constructor.
            if (sceneId != null) {
                ri = new RecordInfo(eventId, sceneId, main);
            } else {
                ri = new RecordInfo(eventId, main);
            }
            events.add(ri);
        }
        Log.d(TAG, "dropServiceID: " + data.toString());

        // All records built above go to the SDK in a single call.
        HosGlobal.getInstance().recordEvent(events);
    }

}
