/*
 * Exposes one working entry point, call, which initialises the TransGate state and seeds a set of
 * feature switches; query, insert, update and delete only return fixed values. call records the
 * oobe_open preference, turns off the experience switch in enhance_sf when smart mode is off, and
 * then writes several Settings.System values. Most of those writes read the current value with a
 * default and write it back, so an absent key is created with its default while an existing value
 * is kept. When a feature is unsupported, its key is forced to a fixed value instead.
 */
package com.hihonor.hntransgate;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.TransGateStateManager;

/**
 * 隐私协议拉起桌面设置项为开。
 *
 **/
public class SwitchContentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the given uri unchanged without storing anything.
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Log.i("SwitchContentProvider", "start up call");
        TransGateStateManager.initTransGate(getContext().getApplicationContext());
        // commit writes synchronously and reports success, but the result is only logged; a failed
        // write does not stop the remaining steps.
        SharedPreferences sp = getContext().getSharedPreferences("oobe", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putBoolean("oobe_open", true);
                if (editor.commit()) {
                    Log.i("SwitchContentProvider", "put OBBE_OPEN success");
                } else {
                    Log.e("SwitchContentProvider", "put OBBE_OPEN fail");
                }
            }
        }

        // 智慧开关未开启时，关闭enhance_sf中的体验开关
        if (!CommonUtils.isSmartOpen(getContext())) {
            // apply writes asynchronously, so this value may not yet be on disk when call returns.
            SharedPreferences.Editor editorSF =
                getContext().getSharedPreferences("enhance_sf",
                    Context.MODE_PRIVATE).edit();
            editorSF.putBoolean("experience_switch", false);
            editorSF.apply();
        }

        // 国内版初始化接口间操作的开关
        if (!CommonUtils.isOverseaVersion()) {
            // Example: if expand_switch was never set, getInt returns 1 and 1 is written; if it
            // holds 0, that 0 is written back unchanged.
            int expandSwitchValue = Settings.System.getInt(getContext().getContentResolver(),
                "expand_switch", 1);
            Settings.System.putInt(getContext().getContentResolver(),
                "expand_switch", expandSwitchValue);
        }

        // 魔术圈总开关，智慧服务开关
        if (CommonUtils.getSupportMagicCircle()) {
            // 魔术圈开关
            int transGateSwitchValue = Settings.System.getInt(getContext().getContentResolver(),
                "transgate_circle_switch", 1);
            Settings.System.putInt(getContext().getContentResolver(),
                "transgate_circle_switch", transGateSwitchValue);

            // 文本/电话/邮箱/网址识别开关
            int autoRecognizeSwitchState = Settings.System.getInt(getContext().getContentResolver(),
                "automatic_recognize_switch", 0);
            Log.iForRelease("SwitchContentProvider", "The autoRecognitionSwitchState is " + autoRecognizeSwitchState);
            Settings.System.putInt(getContext().getContentResolver(),
                "automatic_recognize_switch", autoRecognizeSwitchState);
        } else {
            // Without magic circle support both switches are forced off, overwriting any stored
            // value.
            Settings.System.putInt(getContext().getContentResolver(),
                "transgate_circle_switch", 0);
            Settings.System.putInt(getContext().getContentResolver(),
                "automatic_recognize_switch", 0);
        }

        // 智慧服务能力开关
        if (CommonUtils.isCcmSupportUiAgent(getContext())) {
            int smartServiceSwitchValue = Settings.System.getInt(getContext().getContentResolver(),
                "smart_service_autorun_switch", 1);

            Settings.System.putInt(getContext().getContentResolver(),
                "smart_service_autorun_switch", smartServiceSwitchValue);
        } else {
            // Without UI agent support the switch is forced to 1, overwriting any stored value.
            Settings.System.putInt(getContext().getContentResolver(),
                "smart_service_autorun_switch", 1);
        }

        if (CommonUtils.getSupportLongPressOpenDoor()) {
            int longPressOpenDoorSwitch = Settings.System.getInt(getContext().getContentResolver(),
                "long_press_open_door_switch", 1);

            int transgateLongPressSwitch = Settings.System.getInt(getContext().getContentResolver(),
                "transgate_long_press_switch", 1);
            // A stored 0 in long_press_open_door_switch forces transgate_long_press_switch to 0;
            // otherwise its current value, or 1 if unset, is kept.
            if (longPressOpenDoorSwitch == 0) {
                Settings.System.putInt(getContext().getContentResolver(),
                    "transgate_long_press_switch", longPressOpenDoorSwitch);
            } else {
                Settings.System.putInt(getContext().getContentResolver(),
                    "transgate_long_press_switch", transgateLongPressSwitch);
            }

        } else {
            Settings.System.putInt(getContext().getContentResolver(),
                "transgate_long_press_switch", 0);
        }

        // The base ContentProvider.call returns null, so callers receive no result bundle.
        return super.call(method, arg, extras);
    }
}
