/*
 * Hosts the door-opening portal as a short-lived activity. onCreate parses the "startFrom" extra
 * into mFromWhere, then checks device support, the current door state, the guide page, hisp-info
 * availability and the keyguard, and only after all of these builds a TransGateLogicCenterByCircle
 * that does the actual work. Back presses, screen-off and close-door broadcasts are routed to that
 * logic center's finish, while configuration changes and leaving via home finish the activity
 * directly. One receiver instance is registered both system-wide for screen off and through
 * LocalBroadcastManager for the close-door action, and both registrations are removed together in
 * onDestroy, after start and finish statistics are reported from the logic center's fields.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.app.WindowManagerEx;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.instruction.GuideState;
import com.hihonor.hntransgate.ui.interaction.TransGateLogicCenterByCircle;
import com.hihonor.hntransgate.update.MarketUpdate;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.HiViewReport;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.TransGateStateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * magic portal service's activity
 *
 */
public class MagicPortalServiceActivity extends Activity {

    private static final String TAG = "MagicPortalServiceActivity";

    /**
     * Numeric entry source parsed from the "startFrom" extra; stays 0 when the extra is absent,
     * empty or not a number, and decides the already-open handling, the update check and the
     * reported source.
     */
    private int mFromWhere;

    // receiver(screen off event and close door event)
    private ScreenStatusReceiver mScreenStatusReceiver;

    /**
     * Created in onCreate only when every entry check passes, so it stays null when the activity
     * finishes early or the guide page is active; the report helpers use it unchecked and rely on
     * onDestroy's null check.
     */
    private TransGateLogicCenterByCircle mTransGateLogicCenter;

    /**
     * One instance serves two registrations, a system one for screen off and a local one for the
     * close-door action, so onReceive has to tell them apart by action.
     */
    private class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.e(TAG, "ScreenStatusReceiver intent is null");
                return;
            }
            Log.i(TAG, "ScreenStatusReceiver onReceive: " + intent.getAction());
            // Without a logic center there is nothing to close, as on the guide-page path where
            // none was created.
            if (MagicPortalServiceActivity.this.mTransGateLogicCenter == null) {
                Log.e(TAG, "ScreenStatusReceiver mTransGateLogicCenter is null");
                return;
            }
            boolean isScreenOff = Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                    && MagicPortalServiceActivity.this.mTransGateLogicCenter != null;
            boolean isCloseDoor = "com.hihonor.intent.closedoor".equals(intent.getAction());
            // Any other action reaching this receiver is ignored.
            if (isScreenOff || isCloseDoor) {
                MagicPortalServiceActivity.this.mTransGateLogicCenter.finish();
            }
        }
    }

    /**
     * Back is handed to the logic center instead of super, so the activity is not finished here
     * directly; with no logic center the press is ignored.
     */
    @Override
    public void onBackPressed() {
        if (mTransGateLogicCenter != null) {
            mTransGateLogicCenter.finish();
        }
    }

    /**
     * override onConfigurationChanged interface
     *
     * @param newConfig configuration info
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // the portal is closed on any configuration change
        super.onConfigurationChanged(newConfig);
        finish();
    }

    /**
     * get display rotation state
     *
     * @return 0, no rotation. 1, rotation 90'. 2, rotation 180'. 3, rotation 270'
     */
    private int getDisplayRotation() {
        // getDisplay can be null before the window is attached; ROTATION_0 is then assumed.
        return getDisplay() != null ? getDisplay().getRotation() : Surface.ROTATION_0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // set portal window's layout params parameter
        params.flags = params.flags | 0x1000;
        getWindow().setAttributes(params);

        // Read before the logic center exists so it can be passed to its constructor as the
        // orientation at launch.
        int rotation = getDisplayRotation();
        // init broadcast receiver
        mScreenStatusReceiver = new ScreenStatusReceiver();
        // Both registrations happen before any early return below, so onDestroy must unregister
        // them even when no logic center was built.
        registerScreenStatusReceiver();
        registerCloseDoorReceiver();

        Bundle bundle = getIntent().getExtras();
        // Returning here leaves the activity open without a logic center; the receivers stay
        // registered until onDestroy.
        if (!CommonUtils.isSupportOpenDoor() || bundle == null) {
            // device not support open the transgate door, or no extras given
            return;
        }
        String fromWhere = (String) bundle.get("startFrom");
        if (fromWhere == null || fromWhere.isEmpty()) {
            mFromWhere = 0;
        } else {
            try {
                // A malformed value such as "abc" is only logged, and mFromWhere keeps its default
                // 0.
                mFromWhere = Integer.parseInt(fromWhere);
            } catch (NumberFormatException e) {
                Log.e(TAG, " numberFormatException  startFrom: " + fromWhere);
            }
        }
        Log.i(TAG, "mFromWhere: " + mFromWhere);
        // With a door already open, sources 2 to 5 close it via processDragEndEvent and go on to
        // open a new one; any other source, e.g. 1 or 0, finishes this activity instead.
        if (TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsDoorOpened
                && GuideState.getInstance().getTransGateLogicCenter() != null) {
            /**
             * already opened the door
             */
            if (3 != mFromWhere
                    && 2 != mFromWhere
                    && 5 != mFromWhere
                    && 4 != mFromWhere) {
                Log.w(TAG, "door has been opened, finish");
                finish();
                return;
            } else {
                Log.i(TAG, "in long press open door status, close door first");
                GuideState.getInstance().getTransGateLogicCenter().processDragEndEvent();
            }
        }
        // May be null when the extra is missing; it is passed unchanged to the logic center.
        String callerPkgName = bundle.getString("com.qeexo.syswideactions.screenshot.packagename");

        if (!GuideState.getInstance().isInGuideActivity()) {
            Log.i(TAG, "KeyguardLocked = " + CommonUtils.isKeyguardLocked(this));
            // isEnableOpenDoor runs first, so its network toast can appear even when the keyguard
            // check then fails.
            if (isEnableOpenDoor() && !CommonUtils.isKeyguardLocked(this)) {
                mTransGateLogicCenter = new TransGateLogicCenterByCircle(this, getIntent(),
                        callerPkgName, rotation, mFromWhere);
            } else {
                Log.w(TAG, "not require Open Door finish Activity");
                finish();
            }
        } else {
            // On the guide page the activity neither builds a logic center nor finishes, so back
            // presses and broadcasts do nothing.
            Log.i(TAG, "Operation is in guide page.");
        }
        if (getWindow() != null) {
            if (WindowManagerEx.isNavigationBarVisible()) {
                getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(3076);

                getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);
            }
        }
        // Mirrors onBackPressed for the dispatcher-based back path; both route to the logic
        // center's finish and ignore the event without one.
        getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, () -> {
            if (mTransGateLogicCenter != null) {
                mTransGateLogicCenter.finish();
            }
        });

        // Source 6 skips the app market update check; every other source that reaches this point,
        // including the default 0, triggers it.
        if (mFromWhere != 6) {
            // check updates
            new MarketUpdate(this).checkUpdateFromAppMarket();
        }
    }

    /**
     * report the behaviors for starting open door dialog
     */
    private void reportStartOpenDoorInfo(Context applicationContext) {
        // The order of the added values defines the report payload, so reordering changes what
        // each position means; mTransGateLogicCenter must be non-null here.
        List<Object> startOpenDoorData = new ArrayList<Object>();
        startOpenDoorData.add(CommonUtils.getAppPackVersionCode());
        startOpenDoorData.add(CommonUtils.getsTraceID());
        startOpenDoorData.add(mTransGateLogicCenter.mStartAniFlag);
        startOpenDoorData.add(mTransGateLogicCenter.mStartOpenGateEvent);
        startOpenDoorData.add(mTransGateLogicCenter.mStartOpenGate);
        startOpenDoorData.add(mTransGateLogicCenter.mCircleStartTimeId);
        startOpenDoorData.add(obtainStartTransGateSource());
        HiViewReport.reportData(applicationContext,
                991330050, startOpenDoorData);
    }

    /**
     * report the behaviors for finishing open door dialog
     */
    private void reportFinishOpenDoorInfo(Context applicationContext) {
        // build report information
        List<Object> finishOpenDoorData = new ArrayList<Object>();
        // Carries the same version, trace id, circle start id and source as the start report,
        // followed by finish-specific flags and the new-guide flag.
        finishOpenDoorData.add(CommonUtils.getAppPackVersionCode());
        finishOpenDoorData.add(CommonUtils.getsTraceID());
        finishOpenDoorData.add(mTransGateLogicCenter.mFinishAniFlag);
        finishOpenDoorData.add(mTransGateLogicCenter.mOpenGateFinish);
        finishOpenDoorData.add(mTransGateLogicCenter.mCircleStartTimeId);
        finishOpenDoorData.add(obtainStartTransGateSource());
        finishOpenDoorData.add(mTransGateLogicCenter.getIsShowNewGuide());
        HiViewReport.reportData(applicationContext,
                991330051, finishOpenDoorData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");

        // Both reports read the logic center's fields, so they must run before onContextDestroy
        // and before the reference is cleared.
        if (null != mTransGateLogicCenter) {
            // report the behavior data
            reportStartOpenDoorInfo(getApplicationContext());
            reportFinishOpenDoorInfo(getApplicationContext());
            mTransGateLogicCenter.onContextDestroy();
            mTransGateLogicCenter = null;
        }
        // Runs even when no logic center exists, because both receiver registrations in onCreate
        // precede every early return.
        unregisterScreenStatusReceiver();
        System.gc();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving for another task, e.g. pressing home, ends the portal instead of keeping it in
        // the background.
        finish();
    }

    // sources 1 to 5 are reported unchanged, any other source as 0
    private int obtainStartTransGateSource() {
        // For example mFromWhere 6, the source that skips updates, is reported as 0, while 3 is
        // reported as 3.
        int openDoorSource = 0;
        switch (mFromWhere) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                openDoorSource = mFromWhere;
                break;
            default:
                break;
        }
        return openDoorSource;
    }

    private void registerScreenStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen off is a system broadcast, so it is registered on the activity context rather
        // than the local manager used for close-door.
        registerReceiver(mScreenStatusReceiver, filter, RECEIVER_EXPORTED);
    }

    /**
     * register close door receiver
     */
    private void registerCloseDoorReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hihonor.intent.closedoor");
        // Registered on the application-context LocalBroadcastManager, so only in-process senders
        // can deliver the close-door action.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mScreenStatusReceiver,
                filter);
    }

    private void unregisterScreenStatusReceiver() {
        if (mScreenStatusReceiver != null) {
            // Unregisters from both the activity context and the local manager, then nulls the
            // field so a second call does nothing.
            unregisterReceiver(mScreenStatusReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mScreenStatusReceiver);
            mScreenStatusReceiver = null;
        }
    }

    /**
     * check whether the door can be opened: hisp info is stored, or the network is available to download it
     *
     * @return true if the door can be opened
     */
    private boolean isEnableOpenDoor() {
        // Missing hisp info blocks opening only when the network is also unavailable, with a
        // toast; with network, getIntentList is called and opening is still allowed.
        if (!HispInfoManager.isHispInfoInDb(getApplicationContext())) {
            if (!CommonUtils.getNetWorkStateInChinaVersion(this)) {
                Toast.makeText(this, R.string.need_connect_net, Toast.LENGTH_LONG).show();
                Log.w(TAG, "need connect to network");
                return false;
            }
            HispInfoManager.getIntentList(getApplicationContext());
            Log.w(TAG, "hisp info not download");
        }
        return true;
    }

}
