/*
 * Checks an app-market update service for a newer build of this app at most once per 24 hours, and
 * decides whether the service's update dialog may be shown. checkUpdateFromAppMarket gates the
 * query on a stored last-check time. appMarketCallback then filters the answer against the
 * installed version and the history kept in preferences, and hands a qualifying answer to the
 * update SDK. interactionCallback updates that history when the dialog appears. The response
 * passes between the two callbacks through a field, and the history survives restarts in
 * preferences.
 */
package com.hihonor.hntransgate.update;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.Window;

import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.PreferenceHelper;
import com.dorbebex.updater.upsdk.api.AppResponseInfo;
import com.dorbebex.updater.upsdk.api.Callback;
import com.dorbebex.updater.upsdk.api.InteractionCallback;
import com.dorbebex.updater.upsdk.api.UpdateCallAPI;

public class MarketUpdate {

    private static final String TAG = "MarketUpdate";

    /**
     * 24 hours in milliseconds; shouldCheckUpdate refuses any check started less than this after
     * the stored last-check time.
     */
    private static final long UPDATE_INTERVAL = 24 * 60 * 60 * 1000;

    /**
     * Cap on how many times the forced-update dialog is shown for one market version; the count is
     * stored in preferences and restarts when a version higher than the last shown one appears.
     */
    private static final int FORCE_UPDATE_MAX_TIMES = 3;

    private Context mContext;

    /**
     * Set before the SDK is asked to show the dialog, so onUpdateDialogShow can read its force
     * flag and version.
     */
    private AppResponseInfo mAppResponseInfo;

    private CheckUpdateCallback mCheckUpdateCallback;

    public MarketUpdate(Context context) {
        mContext = context;
    }

    Callback appMarketCallback = new Callback() {
        @Override
        public void onCall(AppResponseInfo appResponseInfo) {
            Log.i(TAG, "appMarketCallback onCall");
            if (appResponseInfo != null) {
                Log.i(TAG, "appMarketCallback appResponseInfo: getResultCode: "
                        + appResponseInfo.getResultCode() + " getVersionCode:"
                        + appResponseInfo.getVersionCode() + " getVersionName: "
                        + appResponseInfo.getVersionName() + " force: " + appResponseInfo.isForce());

                // A missing or unparseable version string becomes 0, which fails the
                // newer-than-installed check below for any positive installed version code.
                long versionCode = getVersionCode(appResponseInfo);
                long showVersionCode = PreferenceHelper.getShowVersionCode(mContext);
                int updateTimes = PreferenceHelper.getMarketUpdateTimes(mContext);
                boolean forceUpdate = appResponseInfo.isForce();

                if (versionCode <= getLocalVersionCode()) {
                    Log.i(TAG, "appMarketCallback not update, return");
                    return;
                }
                if (forceUpdate) {
                    // A forced version above the last shown one starts a fresh count. With local
                    // 100, market 105, last shown 103 and count 3, the count is reset to 0 and the
                    // flow continues. With last shown 105, the count stays 3 and the method
                    // returns.
                    if (versionCode > showVersionCode) {
                        updateTimes = 0;
                        PreferenceHelper.setMarketUpdateTimes(mContext, updateTimes);
                    }
                    if (updateTimes >= FORCE_UPDATE_MAX_TIMES) {
                        Log.i(TAG, "appMarketCallback force update already showed "
                                + FORCE_UPDATE_MAX_TIMES + " times, return");
                        return;
                    }
                } else {
                    // A normal update is offered once per version: it returns if this version or a
                    // lower one was already recorded as shown.
                    if ((versionCode > 0) && (versionCode <= showVersionCode)) {
                        Log.i(TAG, "appMarketCallback normal update already showed, return");
                        return;
                    }
                }

                // Only result code 0, logged as a new version, leads to the dialog; the filters
                // above run first, so a response with another code can still reset the forced
                // counter.
                int resultCode = appResponseInfo.getResultCode();
                switch (resultCode) {
                    case 0:
                        Log.i(TAG, "appMarketCallback has new version");
                        mAppResponseInfo = appResponseInfo;
                        UpdateCallAPI.handleUpdateWithAppMarketAdaptAppContext(mContext,
                                true, appResponseInfo, interactionCallback);
                        break;
                    case 1:
                        Log.i(TAG, "appMarketCallback no new version");
                        break;
                    default:
                        Log.i(TAG, "appMarketCallback check fail");
                }
            }
        }
    };

    InteractionCallback interactionCallback = new InteractionCallback() {
        @Override
        public void onUpdateDialogShow(Dialog updateDialog) {
            Log.i(TAG, "interactionCallback onUpdateDialogShow");
            if (updateDialog == null || updateDialog.getWindow() == null) {
                Log.e(TAG, "interactionCallback onUpdateDialogShow dialog or window is null");
                return;
            }

            // Each forced dialog increments the stored count. While the count is below the cap,
            // the last-check time is zeroed so the next checkUpdateFromAppMarket ignores the
            // 24-hour interval. For example, counts 1 and 2 clear it and count 3 leaves it.
            if ((mAppResponseInfo != null) && mAppResponseInfo.isForce()) {
                int updateTimes = PreferenceHelper.getMarketUpdateTimes(mContext) + 1;
                PreferenceHelper.setMarketUpdateTimes(mContext, updateTimes);
                if (updateTimes < FORCE_UPDATE_MAX_TIMES) {
                    PreferenceHelper.setMarketLastCheckTime(mContext, 0);
                }
                Log.i(TAG, "interactionCallback onUpdateDialogShow force update times: "
                        + updateTimes);
            }
            // The version recorded here is what the appMarketCallback filters compare against on
            // later checks.
            if (mAppResponseInfo != null) {
                long versionCode = getVersionCode(mAppResponseInfo);
                PreferenceHelper.setShowVersionCode(mContext, versionCode);
            }

            if (mCheckUpdateCallback != null) {
                mCheckUpdateCallback.onDialogShow();
            }
            // 让升级弹框可通过返回键关闭
            Window window = updateDialog.getWindow();
            // Posting to the decor view defers these changes until after this callback returns,
            // and they are skipped if the dialog has closed in the meantime.
            window.getDecorView().post(() -> {
                if (updateDialog.isShowing()) {
                    updateDialog.setCancelable(true);
                    updateDialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
                        // Acting only on ACTION_UP dismisses once per press; the matching
                        // ACTION_DOWN returns false and passes through.
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            updateDialog.dismiss();
                            return true;
                        }
                        return false;
                    });
                }
            });
        }
    };

    /**
     * Reads the installed package's long version code; a null context or any lookup failure is
     * logged and yields 0.
     */
    private long getLocalVersionCode() {
        String errorInfo;
        try {
            if (mContext != null) {
                PackageInfo mPackageInfo = mContext.getPackageManager()
                        .getPackageInfo(mContext.getPackageName(), 0);
                return mPackageInfo.getLongVersionCode();
            } else {
                errorInfo = "getLocalVersionCode mContext is null";
            }
        } catch (Exception e) {
            errorInfo = "getLocalVersionCode exception: " + e.getMessage();
        }
        Log.e(TAG, errorInfo);
        return 0;
    }

    private long getVersionCode(AppResponseInfo appResponseInfo) {
        if (appResponseInfo == null) {
            return 0;
        }
        return parseLong(appResponseInfo.getVersionCode());
    }

    private long parseLong(String content) {
        long result;
        try {
            result = Long.parseLong(content);
        } catch (NumberFormatException e) {
            result = 0;
            Log.e(TAG, " long parse exception ");
        }
        return result;
    }

    /**
     * Stores the current time as the new last check whenever it allows one, so the interval counts
     * from the start of the latest permitted check, not from its answer.
     */
    private boolean shouldCheckUpdate() {
        long lastUpdateCheckTime = PreferenceHelper.getMarketLastCheckTime(mContext);
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateCheckTime < UPDATE_INTERVAL) {
            return false;
        } else {
            PreferenceHelper.setMarketLastCheckTime(mContext, currentTime);
            return true;
        }
    }

    /**
     * Needs a non-null context and runs at most one query per interval; the answer arrives later
     * in appMarketCallback. Call setCheckUpdateListener beforehand to receive onDialogShow.
     */
    public void checkUpdateFromAppMarket() {
        Log.i(TAG, "checkUpdateFromAppMarket");
        if (mContext == null) {
            Log.e(TAG, "checkUpdateFromAppMarket mActivity is null");
            return;
        }
        if (!shouldCheckUpdate()) {
            Log.i(TAG, "checkUpdateFromAppMarket already checked today, skip");
            return;
        }
        UpdateCallAPI.checkUpdateFromAppMarket(mContext, appMarketCallback);
    }

    public void setCheckUpdateListener(CheckUpdateCallback callback) {
        mCheckUpdateCallback = callback;
    }

    public interface CheckUpdateCallback {
        void onDialogShow();
    }
}
