/*
 * A process-wide singleton holds the current drag's TransGateState together with open-door and
 * limited-state flags. Static helpers switch the feature on and off. initTransGate enables three
 * receiver components, connects BrainConnectUtil, may register a network fence and may set the
 * tips flag. unInitTransGate reverses those steps. triggerGetIntent throttles refreshes with two
 * timestamps kept in the "record_drag_time" preferences. A "drag_time" older than a day triggers a
 * full fetch. Otherwise an "update_time" at least ten minutes old allows an incremental update
 * from stored intents. The "drag_time" value is also cached in the static sLastDragStartTime.
 */
package com.hihonor.hntransgate.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.serviceload.BrainConnectUtil;
import com.hihonor.hntransgate.ui.interaction.AbstractLogicCenter;

import java.util.List;

public class TransGateStateManager {
    /**
     * Each name is resolved inside this app's own package by notifyEnableBroadCast, so every entry
     * must be a component the app declares.
     */
    private static final String[] BROADCAST_NAME = {
            "com.hihonor.hntransgate.iconcache.NetWorkStateReceiver",
            "com.hihonor.hntransgate.iconcache.UpDateHispInfoReceiver",
            "com.hihonor.hntransgate.ui.receiver.StepByStepDirectorReceiver"
    };

    /**
     * A static cache of the "drag_time" preference. resetState sets it back to zero, which forces
     * the next read to go to SharedPreferences.
     */
    private static long sLastDragStartTime = 0L;

    /**
     * Starts as true and is restored to true by resetState.
     */
    private volatile boolean mIsAbleToOpenDoor = true;

    private volatile int mLimitedState = 0;

    /**
     * Volatile so that the replacement made in resetState is visible to other threads. Code that
     * kept the old reference still sees the old, stale object.
     */
    private volatile TransGateState mCurrentDragTransGateState;

    private TransGateStateManager() {
        mCurrentDragTransGateState = new TransGateState();
    }

    /**
     * Holder-class idiom. The instance is built on the first call, and JVM class initialization
     * guarantees only one is created.
     */
    public static TransGateStateManager getInstance() {
        return SingletonHolder.SINGLETON;
    }

    /**
     * 获取上次触发增量刷新的时间。返回0表示之前没有触发过。
     *
     * @param context 上下文
     * @param sharedPreferencesKey 存储键
     * @return 上次触发时间
     */
    private static long getLastDragTime(Context context, String sharedPreferencesKey) {
        // The cache applies only to "drag_time", and only when it is non-zero; "update_time" is
        // always read from preferences. A missing context, preferences object or stored value all
        // give 0. Elapsed-time checks then treat 0 as a very old time, so the time window is
        // always exceeded.
        if (sLastDragStartTime != 0 && "drag_time".equals(sharedPreferencesKey)) {
            return sLastDragStartTime;
        }
        if (context == null) {
            return 0;
        }
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("record_drag_time", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return 0;
        }
        return sharedPreferences.getLong(sharedPreferencesKey, 0);
    }

    /**
     * 获取是否展示提示标志位。 返回-1 表示之前未设置过
     *
     * @param context 上下文
     * @return 标志位
     */
    public static int getStepByStepFlag(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "transgate_tips_show_flag", -1);
    }

    /**
     * 初始化滑动能力
     *
     * @param context 应用上下文
     */
    public static void initTransGate(Context context) {
        // The feature-support check runs first, so on unsupported devices nothing is connected or
        // enabled, whatever the context.
        if (!CommonUtils.getSupportSmartCirculation()) {
            return;
        }

        if (context == null) {
            return;
        }
        BrainConnectUtil.connectBrainToGetIntent(context, true);
        notifyEnableBroadCast(context, BROADCAST_NAME, true);
        // 数据库中没有hisp信息时才注册网络围栏
        if (!HispInfoManager.isHispInfoInDb(context)) {
            registerConnectivityFencer(context);
        }
        // The flag is set to 2 only when the stored use count is exactly 0 and the flag is not
        // already 1. A null result skips this step. A stored value that is not an Integer would
        // fail the cast.
        Object object = Statistics.getValueFromSp(context, 0, "trans_gate_use_count");
        if (object != null && (Integer) object == 0 && getStepByStepFlag(context) != 1) {
            setStepByStepFlag(context, 2);
        }
    }

    /**
     * 通知监听系统状态广播
     *
     * @param context      应用上下文
     * @param componentArr 广播名
     * @param enable       开关状态
     */
    public static void notifyEnableBroadCast(Context context, String[] componentArr, boolean enable) {
        if (context == null || componentArr == null) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return;
        }

        Log.i("SystemState", new Object[]{"notifyEnableBroadCast isAble: " + enable});
        // Every listed component gets the same state. DONT_KILL_APP keeps the app process alive
        // while components change.
        for (String s : componentArr) {
            packageManager.setComponentEnabledSetting(new ComponentName(context.getApplicationContext(), s),
                    enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    private static void registerConnectivityFencer(Context context) {
        FencerManager.addFence("available", "hn_trans_gate_connectivity",
                "NetworkAvailableFence", context);
        Log.i("SystemState", "register Connectivity Fencer");
    }

    private static void setLastDragTime(Context context, long time, String sharedPreferencesKey) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("record_drag_time", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor == null) {
            return;
        }
        editor.putLong(sharedPreferencesKey, time);
        // commit writes synchronously and reports success, so a failed write is logged here rather
        // than lost silently.
        if (editor.commit()) {
            Log.i("SystemState", "sharedPreferencesKey: " + sharedPreferencesKey + " setLastDragTime success " + time);
        } else {
            Log.e("SystemState", "setLastDragTime fail");
        }
    }

    /**
     * 设置单步引导标志位。
     *
     * @param context 上下文
     * @param value   标志位
     */
    public static void setStepByStepFlag(Context context, int value) {
        Settings.Secure.putInt(context.getContentResolver(), "transgate_tips_show_flag", value);
    }

    /**
     * 触发增量刷新。
     *
     * @param context 上下文
     */
    public static void triggerGetIntent(Context context) {
        if (context == null) {
            Log.w("SystemState", "triggerGetIntent context is null");
            return;
        }

        // The browser update count is checked first. Once setBrowserUpdateTimes(context, 1) has
        // run further down, this flag is true on every later call.
        boolean isBInstallSystemApp = PreferenceHelper.getBrowserUpdateTimes(context, 0) != 0
                || BrowserServiceMapper.isBInstallSystemApp(context);

        long currentTime = System.currentTimeMillis();
        // The limit is 86,400,000 ms, which is 24 hours. A stored 0 always passes. On a pass, both
        // timestamps are stamped, a full fetch is requested, and the method returns without
        // running the incremental path.
        if (currentTime - getLastDragTime(context, "drag_time") > 1000 * 60 * 60 * 24) {
            sLastDragStartTime = currentTime;
            setLastDragTime(context, currentTime, "drag_time");
            setLastDragTime(context, currentTime, "update_time");
            BrainConnectUtil.connectBrainToGetIntent(context, true);
            Log.i("SystemState", "triggerGetIntent sLastDragStartTime: " + sLastDragStartTime
                    + " currentTime: " + currentTime);
            return;
        }
        // Within the day, the incremental path runs only after an error event, or when neither
        // browser condition above holds.
        if (!AbstractLogicCenter.sIsErrorEvent && isBInstallSystemApp) {
            return;
        }

        long lastUpdateTime = getLastDragTime(context, "update_time");
        // The minimum gap is 600,000 ms, which is ten minutes. For example, with the last update
        // five minutes ago, 300,000 < 600,000, so the method returns.
        if (currentTime - lastUpdateTime < 1000 * 60 * 10) {
            Log.w("SystemState", "the last trigger is less than ten minutes. lastUpdateTime: "
                    + lastUpdateTime);
            return;
        }

        List<Intent> getIntentList = HispInfoManager.getIntentFromSp(context);
        if (getIntentList == null || getIntentList.size() <= 0) {
            return;
        }
        Log.i("SystemState", "triggerGetIntent Exec getIntentList:" + getIntentList.size() + ", lastUpdateTime: "
                + lastUpdateTime);
        // The timestamp is written before the update starts, so a failed update still waits out
        // the ten-minute gap.
        setLastDragTime(context, currentTime, "update_time");
        // The first branch sets the browser update count to 1. That makes isBInstallSystemApp true
        // on later calls, so they take the else branch, or skip entirely when there is no error
        // event.
        if (!isBInstallSystemApp) {
            PreferenceHelper.setBrowserUpdateTimes(context, 1);
            HispInfoManager.updateHispByIntentListNow(context, getIntentList);
        } else {
            HispInfoManager.updateHispByIntentList(getIntentList, context, true, false, false);
        }
    }

    /**
     * 去初始化滑动能力
     *
     * @param context 应用上下文
     */
    public static void unInitTransGate(Context context) {
        if (context == null) {
            return;
        }
        // Mirrors initTransGate but skips the feature-support check. It also removes the fence
        // unconditionally and resets the tips flag to 0.
        BrainConnectUtil.connectBrainToGetIntent(context, false);
        notifyEnableBroadCast(context, BROADCAST_NAME, false);
        unRegisterConnectivityFencer(context);
        setStepByStepFlag(context, 0);
    }

    public static void unRegisterConnectivityFencer(Context context) {
        FencerManager.removeFence("hn_trans_gate_connectivity", context);
        Log.i("SystemState", "unRegister Connectivity Fencer");
    }

    public int getLimitedState() {
        return mLimitedState;
    }

    public TransGateState getTransGateState() {
        return mCurrentDragTransGateState;
    }

    public boolean isAbleToOpenDoor() {
        return mIsAbleToOpenDoor;
    }

    /**
     * Swaps in a fresh TransGateState instead of clearing the current one. It also zeroes the
     * static drag-time cache, which affects every caller of getLastDragTime.
     */
    public void resetState() {
        mIsAbleToOpenDoor = true;
        mLimitedState = 0;
        sLastDragStartTime = 0;
        mCurrentDragTransGateState = new TransGateState();
    }

    public void setIsAbleToOpenDoor(boolean flag) {
        mIsAbleToOpenDoor = flag;
    }

    public void setLimitedState(int state) {
        mLimitedState = state;
    }

    private static abstract class SingletonHolder {
        private static final TransGateStateManager SINGLETON = new TransGateStateManager();
    }
}
