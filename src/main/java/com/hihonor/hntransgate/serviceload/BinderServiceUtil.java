/*
 * Manages three bound services for the logic center: a COLLECT_CENTER Messenger, a MagicPenService
 * interface, and an IQueryResolverInfo service used to find apps that can receive shared clipboard
 * content. Each bind method builds an explicit intent, stores its ServiceConnection in a field and
 * binds with the drag pool executor, so connection callbacks run on that executor. When the
 * resolver service connects, getResolverInfoList() queries share targets for the clip's type,
 * hands them to the logic center's DockInfoProcessUtil and marks the default service info ready in
 * TransGateStateManager. Each unbind method needs the connection field set by its matching bind
 * call and does nothing without it.
 */
package com.hihonor.hntransgate.serviceload;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.RemoteException;

import com.hihonor.android.internal.app.ParceledListSlice;
import com.hihonor.android.internal.app.queryservice.IQueryResolverInfo;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.globalwrite.MagicPenService;
import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.ui.interaction.AbstractLogicCenter;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.MultiTaskUtils;
import com.hihonor.hntransgate.utils.TransGateStateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder servic util
 */
public class BinderServiceUtil {
    private static final String TAG = "BinderServiceUtil";

    private static final String QUERY_RESOLVE_INFO_SERVICE_PACKAGE = "com.hihonor.android.internal.app";

    private static final String QUERY_RESOLVE_INFO_SERVICE_CLASS =
            "com.hihonor.android.internal.app.QueryResolverInfoService";

    private static final String COLLECT_CENTER = "com.hihonor.collectcenter";

    private static final String COLLECT_CENTER_ACTION = "com.hihonor.collectcenter.action.COLLECT_CENTER";

    private static final String MAGIC_PEN_SERVICE_PACKAGE = "com.hihonor.globalwrite";

    private static final String MAGIC_PEN_SERVICE_CLASS = "com.hihonor.globalwrite.service.EntranceMagicPenService";

    private static final String MAGIC_PEN_ACTION = "com.hihonor.globalwrite.action.EnterMagicPen";

    private static final String HNMAGICPORTAL_PACKAGE = "com.hihonor.hnmagicportal";

    /**
     * Set when the resolver service connects and cleared on disconnect; getResolverInfoList
     * returns early while it is null.
     */
    private IQueryResolverInfo mInterface;

    private Messenger mCollectCenterService;

    /**
     * Static outcome of the latest share-target query, shared across instances: true when either
     * query path returned a list.
     */
    public static boolean mShareResolveResult = false;

    /**
     * Milliseconds spent in the latest share-target query, covering the sliced attempt and any
     * fallback; -1 until the first query finishes.
     */
    public static long mShareResolveDiffTime = -1;

    private ServiceConnection mServiceConnection;

    private ServiceConnection mCollectCenterConnection;

    private AbstractLogicCenter mTransGateLogicCenter;

    private MagicPenService mMagicPenInterface;

    private ServiceConnection mMagicPenServiceConnection;

    public BinderServiceUtil(AbstractLogicCenter logicCenter) {
        mTransGateLogicCenter = logicCenter;
    }

    /**
     * 绑定collectCenter的服务
     * @param context context
     */
    public void bindCollectService(Context context) {
        // When the package is absent, the connected flag is set to true and no binding is made, so
        // mCollectCenterService stays null and unBindCollectService finds no connection to
        // release.
        if (!HispInfoManager.isAppInstalled(context, COLLECT_CENTER)) {
            TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsConnectCollectCenter = true;
            return;
        }
        Intent intentFromNotice = new Intent(COLLECT_CENTER_ACTION);
        intentFromNotice.setPackage(COLLECT_CENTER);
        // The identifier makes this Intent distinct under filterEquals without changing which
        // service it resolves to.
        intentFromNotice.setIdentifier(HNMAGICPORTAL_PACKAGE);

        mCollectCenterConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // A null binder leaves both the Messenger and the connected flag unchanged.
                if (service != null) {
                    mCollectCenterService = new Messenger(service);
                    TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsConnectCollectCenter =
                        true;
                    Log.i(TAG, "collectCenter: onServiceConnected success");
                } else {
                    Log.w(TAG, "collectCenter: service is null");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                mCollectCenterService = null;
                Log.i(TAG, "collectCenter: onServiceDisconnected");
            }
        };

        // This bindService overload delivers the connection callbacks on the given executor
        // instead of the main thread.
        context.bindService(intentFromNotice, Context.BIND_AUTO_CREATE, MultiTaskUtils.getDragPoolExecutor(),
                mCollectCenterConnection);
        Log.i(TAG, "collectCenter: bindService");
    }

    /**
     * bind magic pen service,service conected run
     *
     * @param context context
     * @param callback callback
     */
    public void bindMagicPenService(Context context, final Runnable callback) {
        Intent intent = new Intent(MAGIC_PEN_ACTION);
        intent.setComponent(new ComponentName(MAGIC_PEN_SERVICE_PACKAGE, MAGIC_PEN_SERVICE_CLASS));
        mMagicPenServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder iBinder) {
                Log.i(TAG, "MagicPenService Connected success :" + Thread.currentThread().getName());
                if (iBinder != null) {
                    mMagicPenInterface = MagicPenService.Stub.asInterface(iBinder);
                    // The callback always ends up on the main thread, run directly if already
                    // there and posted otherwise; it is not run at all when the binder is null or
                    // the service never connects.
                    if (Looper.getMainLooper().isCurrentThread()) {
                        callback.run();
                    } else {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(callback);
                    }
                } else {
                    Log.i(TAG, "bindMagicPenService service is null");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                Log.i(TAG, "MagicPenService disconnected");
                mMagicPenInterface = null;
            }
        };

        context.bindService(intent, Context.BIND_AUTO_CREATE, MultiTaskUtils.getDragPoolExecutor(),
            mMagicPenServiceConnection);
        Log.i(TAG, "bindMagicPenService");
    }

    /**
     * 绑定查询默认应用的服务

     * @param context context
     * @param clipData clipdata
     */
    public void bindQueryResolverInfoService(Context context, ClipData clipData) {
        Intent intent = new Intent();
        intent.setAction("com.hihonor.android.internal.app.QUERYSERVICE");
        intent.setComponent(
            new ComponentName(QUERY_RESOLVE_INFO_SERVICE_PACKAGE, QUERY_RESOLVE_INFO_SERVICE_CLASS));

        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                Log.i(TAG, "onServiceConnected success :" + Thread.currentThread().getName());
                if (service != null) {
                    mInterface = IQueryResolverInfo.Stub.asInterface(service);
                    // The query starts as soon as the binder arrives, on the executor thread, with
                    // the context and clipData captured at bind time; later calls must pass them
                    // again.
                    getResolverInfoList(context, clipData);
                } else {
                    Log.i(TAG, "service is null");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                Log.i(TAG, "onServiceDisconnected");
                mInterface = null;
            }
        };

        context.bindService(intent, Context.BIND_AUTO_CREATE, MultiTaskUtils.getDragPoolExecutor(),
                mServiceConnection);
        Log.i(TAG, "bindQueryResolverInfoService");
    }

    /**
     * 获得服务能力列表
     *
     * @param context context
     * @param clipData  剪贴板
     */
    public void getResolverInfoList(Context context, ClipData clipData) {
        if (mInterface == null) {
            Log.w(TAG, "sInterface is null");
            return;
        } else if (clipData == null || clipData.getDescription() == null) {
            Log.w(TAG, "clipData is null or description is null");
            return;
        }

        List<ResolveInfo> resolveInfoList = null;

        // A content type held by DockInfoProcessUtil takes precedence over the clip's own MIME
        // types; only the first MIME type is used, and a clip with neither aborts the query before
        // any service call.
        String contentType = mTransGateLogicCenter.getDockInfoProcessUtil().getContentType();
        String type = "";
        if (contentType != null) {
            Log.i(TAG, "contentType is mContentType");
            type = mTransGateLogicCenter.getDockInfoProcessUtil().getContentType();
        } else if (clipData.getDescription().getMimeTypeCount() > 0) {
            type = clipData.getDescription().getMimeType(0);
        } else {
            Log.w(TAG, "getMimeTypeCount() <= 0");
            return;
        }

        String action;
        // For example, a clip with three items is queried with ACTION_SEND_MULTIPLE, while one
        // with a single item, or none, uses ACTION_SEND.
        if (clipData.getItemCount() > 1) {
            action = Intent.ACTION_SEND_MULTIPLE;
        } else {
            action = Intent.ACTION_SEND;
        }

        Intent intent = new Intent();
        if ("string".equals(type)) {
            type = "text/*";
        }
        intent.setAction(action);
        intent.setType(type);
        Log.i(TAG, "default shareType: " + action + ", default contentType: " + type);

        long startTime = System.currentTimeMillis();
        try {
            // The sliced query is tried first; an exception or a null list falls through to the
            // plain queryResolverInfo call below, so a list is produced if either path succeeds.
            ParceledListSlice slice =
                    mInterface.querySlicedResolverInfo(intent, UserHandleEx.getUserId(Binder.getCallingUid()));
            resolveInfoList = (slice != null) ? slice.getList() : null;
            String size = (resolveInfoList != null) ? String.valueOf(resolveInfoList.size()) : "null";
            Log.i(TAG, "sliced query finish, resolveInfoList size: " + size);
        } catch (Exception e) {
            Log.e(TAG, "Exception when querySlicedResolverInfo");
        }
        if (resolveInfoList == null) {
            try {
                resolveInfoList = mInterface.queryResolverInfo(intent, UserHandleEx.getUserId(Binder.getCallingUid()));
                String size = (resolveInfoList != null) ? String.valueOf(resolveInfoList.size()) : "null";
                Log.i(TAG, "query finish, resolveInfoList size: " + size);
            } catch (Exception e) {
                Log.e(TAG, "Exception when queryResolverInfo");
            }
        }
        // Timing and outcome are recorded even when both queries fail; then mShareResolveResult
        // becomes false and no item infos are built.
        BinderServiceUtil.mShareResolveDiffTime = System.currentTimeMillis() - startTime;
        BinderServiceUtil.mShareResolveResult = (resolveInfoList != null);
        if (resolveInfoList != null) {
            // A copy is passed so DockInfoProcessUtil receives an ArrayList whatever list type the
            // service returned.
            mTransGateLogicCenter.getDockInfoProcessUtil()
                    .createDefaultItemInfos(context, new ArrayList<>(resolveInfoList),
                            type, clipData);
            TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsDefaultServiceInfoReady = true;
        }
    }

    /**
     * Null until the COLLECT_CENTER connection succeeds, after it disconnects, or when the package
     * was not installed.
     */
    public Messenger getCollectCenterService() {
        return mCollectCenterService;
    }

    /**
     * Null until the MagicPenService binder arrives and again after it disconnects.
     */
    public MagicPenService getMagicPenService() {
        return mMagicPenInterface;
    }

    /**
     * 解绑collectCenter的服务

     * @param context context
     */
    public void unBindCollectService(Context context) {
        Log.i(TAG, "collectCenter: unbind");
        // The connection field is kept after unbinding, so a second call reaches unbindService
        // again and its IllegalArgumentException is caught here.
        if (mCollectCenterConnection != null) {
            try {
                context.unbindService(mCollectCenterConnection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "unbind collectService IllegalArgumentException");
            }
        }
    }

    /**
     * 解绑悬浮球服务
     * @param context context
     */
    public void unbindMagicPenService(Context context) {
        if (mMagicPenServiceConnection != null) {
            try {
                if (mMagicPenInterface != null) {
                    // showFloatMemuBall is sent before unbinding, while the interface can still be
                    // reached; a RemoteException is caught on its own so the unbind below still
                    // runs.
                    mMagicPenInterface.showFloatMemuBall();
                } else {
                    Log.i(TAG, "unbindMagicPenService mMagicPenInterface is null");
                }
            } catch (RemoteException e) {
                Log.e(TAG, "unbind unbindMagicPenService Exception, e: " + e.getMessage());
            }
            try {
                context.unbindService(mMagicPenServiceConnection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "unbind unbindMagicPenService Exception, e: " + e.getMessage());
            }
        }
    }

    /**
     * unbind
     *
     * @param context context
     */
    public void unbindQueryResolverInfoService(Context context) {
        // Does nothing if bindQueryResolverInfoService was never called on this instance.
        if (mServiceConnection != null) {
            try {
                Log.i(TAG, "QueryResolverInfoService: unbind");
                context.unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "unbind QueryResolverInfoService IllegalArgumentException");
            }
        }
    }
}
