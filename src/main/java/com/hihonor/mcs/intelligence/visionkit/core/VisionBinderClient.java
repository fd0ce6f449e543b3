package com.hihonor.mcs.intelligence.visionkit.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.mcs.intelligence.visionkit.api.engine.IVisionResultCallback;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base of the detector clients: binds the vision engine service and passes requests and results
 * as Bundles. Every call blocks, so none may run on the main thread. The binding is dropped when
 * the client stays idle for its keep-alive time and is made again by the next call.
 */
public abstract class VisionBinderClient {
    private static final String TAG = "VisionBinderClient";

    private static final int RESULT_UNAVAILABLE = 101;

    private static final int RESULT_TIME_OUT = 102;

    private static final int CONNECT_WAIT_TIME = 5000;

    /**
     * The application context of the caller.
     */
    protected final Context appContext;

    /**
     * Sent with every request: engine name, client id, init parameters and what the subclass adds.
     */
    protected final Bundle baseBundle = new Bundle();

    private final Object subService;

    private final KeepAliveTimer keepAliveTimer;

    private volatile IBinder engine;

    private ServiceConnection connection;

    protected VisionBinderClient(Context context, String engineName, int keepAliveTime,
        Map<Object, Object> initParam) {
        Context app = context.getApplicationContext();
        appContext = app == null ? context : app;
        String clientId = UUID.randomUUID().toString();
        subService = initParam == null ? null : initParam.get(ServiceManager.EXTRA_SUB_SERVICE);
        baseBundle.putString("engine_name", engineName);
        baseBundle.putString("client_id", clientId);
        if (initParam != null) {
            HashMap<Object, Object> params = new HashMap<>();
            initParam.forEach((key, value) -> {
                if (key instanceof Serializable && value instanceof Serializable) {
                    params.put(key, value);
                }
            });
            baseBundle.putSerializable("init_param", params);
        }
        keepAliveTimer = new KeepAliveTimer(this::disconnect, keepAliveTime, clientId);
    }

    /**
     * True on the main thread, where vision calls must not block.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Tag of the subclass for logs.
     */
    protected abstract String getTag();

    /**
     * The engine reads ARGB_8888 pixels: other configs are copied, null when the image has no
     * usable bitmap.
     */
    protected Bitmap getTargetBitmap(VisionImage visionImage) {
        if (!BitmapUtils.checkImageValid(visionImage)) {
            return null;
        }
        return BitmapUtils.transToArgbConfig(visionImage.getBitmap(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Binds the engine and prepares this client's engine: 0 when ready, 101 when the engine is
     * missing, 102 when it did not answer within waitTime ms, else the engine's code.
     */
    protected int open(Bundle bundle, int waitTime) {
        int code = connect(waitTime);
        if (code != 0) {
            return code;
        }
        Parcel reply = transact(ServiceManager.TRANSACTION_OPEN, bundle, null);
        code = reply == null ? RESULT_UNAVAILABLE : reply.readInt();
        recycle(reply);
        VisionLog.info(getTag(), "open code " + code);
        keepAliveTimer.reset();
        return code;
    }

    /**
     * Sends a request and waits up to waitTime ms for the answer. Without an answer the Bundle is
     * empty; an engine error comes as a Bundle holding only "resultCode".
     */
    protected Bundle process(Bundle bundle, int waitTime) {
        CountDownLatch latch = new CountDownLatch(1);
        Bundle[] answer = new Bundle[] {new Bundle()};
        processWithoutTimeout(bundle, new IVisionResultCallback<Bundle>() {
            @Override
            public void onResult(Bundle result) {
                if (result != null) {
                    answer[0] = result;
                }
                latch.countDown();
            }

            @Override
            public void onError(int resultCode) {
                Bundle error = new Bundle();
                error.putInt("resultCode", resultCode);
                answer[0] = error;
                latch.countDown();
            }
        });
        try {
            if (!latch.await(waitTime, TimeUnit.MILLISECONDS)) {
                VisionLog.error(getTag(), "process timed out after " + waitTime + " ms");
                return new Bundle();
            }
        } catch (InterruptedException e) {
            VisionLog.error(getTag(), "process interrupted");
            return new Bundle();
        }
        return answer[0];
    }

    /**
     * Sends a request; the engine answers through the callback, possibly more than once.
     */
    protected void processWithoutTimeout(Bundle bundle, IVisionResultCallback<Bundle> callback) {
        if (connect(CONNECT_WAIT_TIME) != 0) {
            callback.onError(RESULT_UNAVAILABLE);
            return;
        }
        Binder resultBinder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(ServiceManager.CALLBACK_DESCRIPTOR);
                if (code == ServiceManager.CALLBACK_ON_RESULT) {
                    callback.onResult(data.readBundle(VisionBinderClient.class.getClassLoader()));
                } else {
                    callback.onError(data.readInt());
                }
                return true;
            }
        };
        Parcel reply = transact(ServiceManager.TRANSACTION_PROCESS, bundle, resultBinder);
        if (reply == null) {
            callback.onError(RESULT_UNAVAILABLE);
        }
        recycle(reply);
        keepAliveTimer.reset();
    }

    /**
     * Asks the engine to stop the request the bundle names; 101 without an engine.
     */
    protected int cancel(Bundle bundle) {
        if (engine == null) {
            return RESULT_UNAVAILABLE;
        }
        Parcel reply = transact(ServiceManager.TRANSACTION_CANCEL, bundle, null);
        int code = reply == null ? RESULT_UNAVAILABLE : reply.readInt();
        recycle(reply);
        return code;
    }

    /**
     * Releases this client's engine and the binding.
     */
    protected void close(Bundle bundle) {
        if (engine != null) {
            recycle(transact(ServiceManager.TRANSACTION_CLOSE, bundle, null));
        }
        keepAliveTimer.cancel();
        disconnect();
    }

    /**
     * What the engine reports about itself (limits, model versions), null without an engine.
     */
    protected Bundle getEngineAbility() {
        if (engine == null) {
            return null;
        }
        Parcel reply = transact(ServiceManager.TRANSACTION_ABILITY, new Bundle(), null);
        Bundle ability = reply == null ? null : reply.readBundle(VisionBinderClient.class.getClassLoader());
        recycle(reply);
        return ability;
    }

    private synchronized int connect(int waitTime) {
        if (engine != null && engine.isBinderAlive()) {
            return 0;
        }
        CountDownLatch latch = new CountDownLatch(1);
        IBinder[] bound = new IBinder[1];
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
                latch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                VisionLog.warn(getTag(), "engine disconnected");
                engine = null;
            }

            @Override
            public void onNullBinding(ComponentName name) {
                latch.countDown();
            }
        };
        Intent intent = ServiceManager.getServiceIntent(subService);
        boolean isBound;
        try {
            isBound = appContext.bindService(intent, Context.BIND_AUTO_CREATE, Runnable::run, serviceConnection);
        } catch (SecurityException e) {
            VisionLog.error(getTag(), "no permission to bind the engine");
            return RESULT_UNAVAILABLE;
        }
        int code = RESULT_UNAVAILABLE;
        try {
            if (!isBound) {
                VisionLog.error(getTag(), "vision engine not found");
            } else if (!latch.await(waitTime, TimeUnit.MILLISECONDS)) {
                code = RESULT_TIME_OUT;
            } else if (bound[0] != null) {
                code = 0;
            }
        } catch (InterruptedException e) {
            VisionLog.error(getTag(), "connect interrupted");
        }
        if (code == 0) {
            if (connection != null) {
                unbind(connection);
            }
            connection = serviceConnection;
            engine = bound[0];
        } else {
            unbind(serviceConnection);
        }
        return code;
    }

    private synchronized void disconnect() {
        if (connection != null) {
            unbind(connection);
            connection = null;
        }
        engine = null;
    }

    private void unbind(ServiceConnection serviceConnection) {
        try {
            appContext.unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            VisionLog.warn(getTag(), "engine was not bound");
        }
    }

    private Parcel transact(int code, Bundle bundle, IBinder callback) {
        IBinder binder = engine;
        if (binder == null) {
            return null;
        }
        Bundle request = new Bundle(baseBundle);
        if (bundle != null) {
            request.putAll(bundle);
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(ServiceManager.DESCRIPTOR);
            data.writeBundle(request);
            data.writeStrongBinder(callback);
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            VisionLog.error(getTag(), "engine call " + code + " failed: " + e.getMessage());
            reply.recycle();
            return null;
        } finally {
            data.recycle();
        }
    }

    private static void recycle(Parcel parcel) {
        if (parcel != null) {
            parcel.recycle();
        }
    }
}
