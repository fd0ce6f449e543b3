/*
 * Decides whether a drag may open the door, and returns an AIDL binder that passes drag data to a
 * TransGateLogicCenter. onBind reads the clip data and source package from the intent and rejects
 * unsupported or blocked cases. Outside the guide activity it then builds the logic center, sends
 * a close-door local broadcast and registers for screen-off, close-dialog and fold-mode events.
 * Each of those events, and onUnbind, ends the drag through processDragEndEvent. onDestroy
 * releases the services and listeners that the logic center holds.
 */
package com.hihonor.hntransgate;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.appclip.AppClipManager;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.instruction.GuideState;
import com.hihonor.hntransgate.serviceload.TransGateConnect;
import com.hihonor.hntransgate.ui.interaction.TransGateLogicCenter;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.HosReport;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.MultiTaskUtils;
import com.hihonor.hntransgate.utils.TransGateConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Objects;

public class TransGateMainService extends Service {
    private static final String TAG = "TransGateMainService";

    /**
     * Created in onBind only when the guide activity is not showing, so it can stay null while the
     * binder is handed out; every binder path checks it for null before use.
     */
    private TransGateLogicCenter mTransGateLogicCenter;
    private String mDragFromPackageName;
    private ClipData mCurrentClipData;

    /**
     * Last fold display mode seen. It is compared in the listener so that only a real change ends
     * the drag.
     */
    private int mCurrentDisplayMode = 0;
    private Handler mMainHandler;

    /**
     * Interface returned from onBind. Its calls arrive on binder threads and do nothing beyond
     * logging while no logic center exists.
     */
    private final ITransGateAidlInterface.Stub mTransGateBinder = new ITransGateAidlInterface.Stub() {
        @Override
        public void setDragElemPopCallback(IDragElemPopCallback iDragElemPopCallback) {
            if (mTransGateLogicCenter != null) {
                mTransGateLogicCenter.setDragElemPopCallback(iDragElemPopCallback);
            }
            Log.i(TAG, "setDragElemPopCallback:" + iDragElemPopCallback);
        }

        @Override
        public void setDragScale(float dragScale) {
            Log.i(TAG, "setDragScale:" + dragScale);
            if (mTransGateLogicCenter != null) {
                mTransGateLogicCenter.setSecondDragScale(dragScale);
            }
        }

        @Override
        public void setDragInfo(ParcelFileDescriptor dragBuilderBitmap, int screenX, int screenY,
            int touchX, int touchY, int offsetX, int offsetY, float scale, int multipleSource) {
            // A null descriptor is logged and ignored, so no bitmap or position reaches the logic
            // center.
            if (dragBuilderBitmap == null) {
                Log.e(TAG, "setDragInfo pdf is null");
                return;
            }
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(dragBuilderBitmap.getFileDescriptor());
                // decodeStream returns null for data it cannot decode; then nothing is forwarded,
                // but the finally block still closes the descriptor.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap != null) {
                    Log.i(TAG, "setDragInfo Bitmap w:" + bitmap.getWidth()
                        + ",h:" + bitmap.getHeight());
                    if (mTransGateLogicCenter != null) {
                        mTransGateLogicCenter.setDragBuilderBitmap(bitmap, screenX, screenY, touchX, touchY, offsetX,
                            offsetY, scale, multipleSource);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "setDragInfo getBitmap failed");
            } finally {
                // Runs on success, decode failure and exception alike, so both the stream and the
                // received descriptor are closed on every path after the null check.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    dragBuilderBitmap.close();
                } catch (IOException e) {
                    Log.e(TAG, "setDragInfo close pfd failed");
                }
            }
        }
    };

    private final HwFoldScreenManagerEx.FoldDisplayModeListener displayModeListener =
        new HwFoldScreenManagerEx.FoldDisplayModeListener() {
        @Override
        public void onScreenDisplayModeChange(int displayMode) {
            Log.i(TAG, "onScreenDisplayModeChange displayMode:" + displayMode +
                ", mCurrentDisplayMode:" + mCurrentDisplayMode);
            // Repeated reports of the same mode are ignored. For example, going from mode 1 to 2
            // ends the drag once, and a second report of 2 does nothing.
            if (mCurrentDisplayMode != displayMode) {
                mCurrentDisplayMode = displayMode;
                if (mMainHandler != null) {
                    // Posted to the main looper so that processDragEndEvent runs on the main
                    // thread instead of the listener's calling thread.
                    mMainHandler.post(() -> {
                        if (mTransGateLogicCenter != null) {
                            mTransGateLogicCenter.processDragEndEvent();
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "TransGateMainService onCreate.");
        // The creation time is stored in a static field of TransGateLogicCenter, so it is shared
        // by every logic center built later.
        TransGateLogicCenter.mDoorStartTime = System.currentTimeMillis();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "TransGateMainService onBind");
        // Each early null return here withholds the binder, so the binding client gets no
        // interface and no logic center is built.
        if (!CommonUtils.isSupportOpenDoor()) {
            return null;
        }
        if (CommonUtils.isInPrivacyMoment()) {
            Log.i("In Privacy Moment, don't support open door");
            return null;
        }
        // Must run before the package and clip checks below, because both read the fields it
        // fills.
        parseIntentDragData(intent);
        /*
         * 当前包不支持开门时，拖拽无动作直接返回
         */
        if (mDragFromPackageName != null && TransGateConstants.OPEN_DOOR_BAD_PACKAGES.contains(mDragFromPackageName)) {
            Log.w(TAG, "Current package don't support open door");
            return null;
        }

        // True means the clip carries the application/honorLibrary MIME type, which blocks the
        // door.
        if (checkClipData()) {
            Log.w(TAG, "Current clipData don't support open door");
            return null;
        }

        CommonUtils.initPcLauncherState(this);
        // While the guide activity is showing, no logic center is built and no receiver is
        // registered, yet the binder is still returned below.
        if (!GuideState.getInstance().isInGuideActivity()) {
            mTransGateLogicCenter = new TransGateLogicCenter(this,
                mCurrentClipData, mDragFromPackageName, false);
            GuideState.getInstance().setTransGateLogicCenter(mTransGateLogicCenter);
            HispInfoManager.preLoadServiceInfo(this);
            Intent closeIntent = new Intent("com.hihonor.intent.closedoor");
            LocalBroadcastManager.getInstance(this).sendBroadcast(closeIntent);
            registerScreenStatusReceiver();
        }
        if (!CommonUtils.isOverseaVersion()) {
            HosReport.init(getApplicationContext());
        }
        Log.i(TAG, "TransGateMainService onBind end");
        return mTransGateBinder;
    }

    /**
     * Returns true only when some MIME type equals application/honorLibrary. A null clip, a null
     * description or zero types return false and let the bind go on. Scanning from the last type
     * is irrelevant to the result.
     */
    private boolean checkClipData() {
        if (mCurrentClipData == null) {
            return false;
        }
        ClipDescription desc = mCurrentClipData.getDescription();
        if (desc == null) {
            return false;
        }

        if (desc.getMimeTypeCount() <= 0) {
            return false;
        }
        for (int i = desc.getMimeTypeCount() - 1; i >= 0; i--) {
            if (TextUtils.equals(desc.getMimeType(i), "application/honorLibrary")) {
                return true;
            }
        }

        return false;
    }

    private void parseIntentDragData(Intent intent) {
        // With no extras, both fields keep their earlier values, which are null on the first bind.
        if (intent.getExtras() == null) {
            Log.e(TAG, "intent is invalid.");
            return;
        }

        // Missing keys are only logged; null values flow on to the package and clip checks, which
        // both accept null.
        mCurrentClipData = (ClipData) intent.getExtras().getParcelable("clipdata");
        if (mCurrentClipData == null) {
            Log.e(TAG, "mCurrentClipData is null, cause logic exception");
        }

        mDragFromPackageName = intent.getExtras().getString("packagename");
        if (mDragFromPackageName == null) {
            Log.e(TAG, "mDragFromPackageName is null, cause logic exception");
        }
    }

    private void registerScreenStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The fold listener and main-thread handler are set up only on foldable devices, so on
        // other devices displayModeListener is never registered.
        registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        if (HwFoldScreenManagerEx.isFoldable()) {
            mMainHandler = new Handler(Looper.getMainLooper());
            // Seeds the current mode so that a first callback reporting the same mode is ignored.
            mCurrentDisplayMode = HwFoldScreenManagerEx.getDisplayMode();
            HwFoldScreenManagerEx.registerFoldDisplayMode(displayModeListener);
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Close-dialog broadcasts end the drag only for the homekey or recentapps reason;
            // screen-off always ends it.
            if (Objects.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (!Objects.equals(reason, "homekey") && !Objects.equals(reason, "recentapps")) {
                    return;
                }
            }
            Log.i(TAG, "onReceive close door");
            mTransGateLogicCenter.processDragEndEvent();
        }
    };

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "TransGateMainService onUnbind");
        if (!GuideState.getInstance().isInGuideActivity()) {
            if (mTransGateLogicCenter != null) {
                mTransGateLogicCenter.processDragEndEvent();
            }
        }
        // Returning false asks for no onRebind call on later binds.
        return false;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        CommonUtils.uninitPcLauncherState(this);
        super.onDestroy();
        // Mirrors the guide check in onBind, so teardown only covers work that onBind set up when
        // it built a logic center. The field is cleared afterwards either way.
        if (!GuideState.getInstance().isInGuideActivity()) {
            if (mTransGateLogicCenter != null) {
                if (mTransGateLogicCenter.getBrainConnectUtil().getBrainClient() != null) {
                    Log.i(TAG, "onDestroy disconnect");
                    mTransGateLogicCenter.getBrainConnectUtil().getBrainClient().disconnect();
                }
                mTransGateLogicCenter.getBinderServiceUtil().unBindCollectService(this);
                mTransGateLogicCenter.getBinderServiceUtil().unbindQueryResolverInfoService(this);
                unBindUniversalService();
                MultiTaskUtils.clearTaskWhenDragEnd();
                mTransGateLogicCenter.releaseCVClient();
                unregisterReceiver(mReceiver);
                if (HwFoldScreenManagerEx.isFoldable()) {
                    HwFoldScreenManagerEx.unregisterFoldDisplayMode(displayModeListener);
                }
                GuideState.getInstance().setTransGateLogicCenter(null);
            }
        }
        mTransGateLogicCenter = null;
        Log.i(TAG, "TransGateMainService onDestroy");
    }

    private void unBindUniversalService() {
        Map<String, TransGateConnect> transGateConnectMap = mTransGateLogicCenter.getDockInfoProcessUtil()
            .getTransGateConnectMap();
        // With no connections, only the trace ID is reset; the non-empty path leaves it as it is.
        if (transGateConnectMap == null || transGateConnectMap.isEmpty()) {
            Log.w(TAG, "transGateConnectMap is null || transGateConnectMap.isEmpty()");
            CommonUtils.resetTraceID();
            return;
        }
        // Each non-null connection is unbound from AppClipManager and then recycled; null entries
        // are skipped.
        for (TransGateConnect transGateConnect : transGateConnectMap.values()) {
            if (transGateConnect == null) {
                continue;
            }
            Log.i(TAG, "unBindUniversalService(): " + transGateConnect.getPackageName());
            AppClipManager.unbindAppClip(transGateConnect);
            transGateConnect.recycle();
        }
    }
}
