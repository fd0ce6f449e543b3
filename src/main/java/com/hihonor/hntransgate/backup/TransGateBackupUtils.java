/*
 * Holds the switch keys shared by backup and restore and moves their integer values between
 * settings and a private preferences file used as a temporary snapshot. The backup path reads each
 * key into the snapshot, and the restore path writes values back only for keys the device
 * supports. The GIF and live-photo drag keys use Settings.Global and the rest use Settings.System,
 * in both directions. A cleanup call empties the snapshot, and -1 means "no value" throughout.
 */
package com.hihonor.hntransgate.backup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;

public abstract class TransGateBackupUtils {

    /**
     * 备份和恢复的业务类型
     */
    public static final String TRANS_GATE_SWITCH = "transgate_switch";

    public static final String AUTO_RECOGNIZE_SWITCH = "automatic_recognize_switch";

    public static final String TRANS_GATE_CIRCLE_SWITCH = "transgate_circle_switch";

    public static final String TRANS_GATE_LONG_PRESS_SWITCH = "transgate_long_press_switch";

    public static final String SMART_SERVICE_AUTORUN_SWITCH = "smart_service_autorun_switch";

    public static final String TRANS_GATE_EXPAND_SWITCH = "expand_switch";

    public static final String TRANS_GATE_GIF_DARG_SWITCH = "gif_drag_switch";

    public static final String TRANS_GATE_LIVE_PHOTO_DARG_SWITCH = "live_photo_drag_switch";

    /**
     * Sets the column order of the backup cursor and the iteration order for snapshot and restore;
     * a key added here takes part in all three.
     */
    static final String[] TRANS_GATE_TYPES = new String[]{
            TRANS_GATE_SWITCH,
            TRANS_GATE_CIRCLE_SWITCH,
            AUTO_RECOGNIZE_SWITCH,
            TRANS_GATE_EXPAND_SWITCH,
            SMART_SERVICE_AUTORUN_SWITCH,
            TRANS_GATE_LONG_PRESS_SWITCH,
            TRANS_GATE_GIF_DARG_SWITCH,
            TRANS_GATE_LIVE_PHOTO_DARG_SWITCH};

    private static final String TAG = "TransGateBackupUtils";

    private static final String TRANSGATE_BACKUP_NAME = "trans_gate_backup";

    /**
     * Cached on first lookup and reused for any later context by every static method.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * 清空临时sp
     *
     * @param context 上下文
     */
    public static void cleanTransGateBackupSp(Context context) {
        if (context == null) {
            Log.w(TAG, "cleanTransGateBackupSp context is null");
            return;
        }

        Log.i(TAG, "cleanTransGateBackupSp");
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.clear();
        // commit writes synchronously, so the snapshot is empty by the time recover-complete
        // returns.
        editor.commit();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences != null) {
            return sharedPreferences;
        }
        sharedPreferences = context.getSharedPreferences(TRANSGATE_BACKUP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    /**
     * get BackUp key actionType
     *
     * @param context context
     * @param key     key
     * @return actionType
     */
    public static int getSharedPreferencesInt(Context context, String key) {
        Log.i(TAG, "getSharedPreferencesInt : key = " + key);
        if (context == null || TextUtils.isEmpty(key)) {
            Log.w(TAG, "getSharedPreferencesInt context = null or key = null. so return");
            return -1;
        }

        SharedPreferences sp = getSharedPreferences(context);
        int defaultValue = -1;
        // Returns -1 both for a missing key and for a null context or empty key, so callers cannot
        // tell these cases apart.
        int value = sp.getInt(key, defaultValue);
        return value;
    }

    /**
     * Keys without a case, such as the expand switch, stay supported by default.
     */
    private static boolean isTransGateSupport(Context context, String key) {
        boolean isSupport = true;
        switch (key) {
            case TRANS_GATE_SWITCH: {
                isSupport = CommonUtils.getSupportSmartCirculation();
                break;
            }
            case TRANS_GATE_CIRCLE_SWITCH:
            case AUTO_RECOGNIZE_SWITCH: {
                isSupport = CommonUtils.getSupportSmartCirculation() && CommonUtils.getSupportMagicCircle();
                break;
            }
            case TRANS_GATE_LONG_PRESS_SWITCH: {
                isSupport = CommonUtils.getSupportSmartCirculation() && CommonUtils.getSupportLongPressOpenDoor();
                break;
            }
            case SMART_SERVICE_AUTORUN_SWITCH: {
                isSupport = CommonUtils.isSupportUiAgent(context);
                break;
            }
            case TRANS_GATE_GIF_DARG_SWITCH: {
                isSupport = CommonUtils.isSupportGifDrag();
                break;
            }
            case TRANS_GATE_LIVE_PHOTO_DARG_SWITCH: {
                isSupport = CommonUtils.isSupportLivePhotoDrag();
                break;
            }
            default:
                break;
        }

        Log.i(TAG, "is trans gate support key = " + key + " isSupport = " + isSupport);
        return isSupport;
    }

    /**
     * Skips unsupported keys and values that are missing or -1; for example, a restored 1 for GIF
     * drag on a device without GIF drag support is dropped.
     */
    private static void restoreTransGate(Context context, String key, ContentValues contentValues) {
        boolean isSupport = isTransGateSupport(context, key);
        if (!isSupport) {
            Log.w(TAG, "restoreTransGate not support key = " + key);
            return;
        }

        // Null when the key is absent from the restored values.
        Integer value = contentValues.getAsInteger(key);
        if (value == null || value == -1) {
            Log.i(TAG, "restoreTransGate has no data to restore, key = " + key);
            return;
        }

        if (key.equals(TRANS_GATE_GIF_DARG_SWITCH) || key.equals(TRANS_GATE_LIVE_PHOTO_DARG_SWITCH)) {
            Settings.Global.putInt(context.getContentResolver(), key, value);
        } else {
            Settings.System.putInt(context.getContentResolver(), key, value);
        }
    }

    /**
     * 设置{@link TransGateBackupUtils#TRANS_GATE_TYPES}的值
     *
     * @param contentValues ContentValues
     * @param context       上下文
     */
    public static void restoreTransGateSwitchState(Context context, ContentValues contentValues) {
        Log.i(TAG, "restoreTransGateSwitchState");
        if (contentValues == null || context == null) {
            Log.w(TAG, "restoreTransGateSwitchState contentValues == null || context == null");
            return;
        }

        for (String key: TRANS_GATE_TYPES) {
            restoreTransGate(context, key, contentValues);
        }
    }

    /**
     * 把 {@link TransGateBackupUtils#TRANS_GATE_TYPES} 设置到SharedPerferences中
     *
     * @param context 上下文
     */
    public static void setTarnsGateSwitchStateToSp(Context context) {
        Log.i(TAG, "setTarnsGateSwitchStateToSp");
        if (context == null) {
            Log.w(TAG, "setTarnsGateSwitchStateToSp context is null. so return");
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        for (String key: TRANS_GATE_TYPES) {
            if (TextUtils.isEmpty(key)) {
                Log.w(TAG, "setSharedPreferencesInt context = null or key = null. so return");
                return;
            }

            int defaultValue = -1;
            int value = defaultValue;
            if (TRANS_GATE_GIF_DARG_SWITCH.equals(key) || TRANS_GATE_LIVE_PHOTO_DARG_SWITCH.equals(key)) {
                // A missing setting is stored as -1, which backupSharedPreferences later skips.
                value = Settings.Global.getInt(contentResolver, key, defaultValue);
            } else {
                value = Settings.System.getInt(contentResolver, key, defaultValue);
            }
            Log.i(TAG, "setSharedPreferencesInt : key = " + key + " value = " + value);
            editor.putInt(key, value);
        }
        // apply updates the cached in-memory preferences immediately, so a query right after this
        // sees the new values even before the disk write finishes.
        editor.apply();
    }
}
