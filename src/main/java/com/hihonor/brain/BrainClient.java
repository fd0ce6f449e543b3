/*
 * Client that binds to the brain service, sends trigger requests with extra parameters, and routes
 * asynchronous results or timeouts back to the caller. connect binds and starts an idle timer on
 * the looper handler, and each executeTrigger restarts it. When the timer fires, the client
 * unbinds and reports onDisconnect. executeTrigger returns false while brainApi is null. Results
 * return through a wrapper BrainCallback keyed by a random UUID in callbackLists, so whichever of
 * result or per-call timeout arrives first decides what the caller sees.
 */
package com.hihonor.brain;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.ArrayMap;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Class is to offer the connect methods for other process<br>
 */
public class BrainClient {
    /**
     * Idle disconnect delay in milliseconds, used when no timeout is given; it is also the lower
     * bound of the accepted range.
     */
    private static final long DEFAULT_DIALOG_DISMISS_TIME = 20000;
    private static final String TAG = "BrainClient";
    private String callingPkgName;
    private ServiceConnectCallback connectCallback;
    private Context context;
    /**
     * True from a successful bindService until unbinding. It can be true while brainApi is still
     * null, before onServiceConnected runs.
     */
    private volatile boolean isBound;
    private Handler looperHandler;
    private volatile IBrain brainApi;
    /**
     * Holds pending calls that have a per-call timeout, mapping a UUID key to the caller's
     * BrainCallback; whichever of result or timeout comes first removes the entry.
     */
    private ConcurrentHashMap callbackLists;
    private final Object locker = new Object();
    private Runnable runnable;
    private ServiceConnection brainConnection;
    /**
     * Idle time in milliseconds before automatic disconnect, always between 20000 and 120000.
     */
    private long timeOut;

    public BrainClient(Context context) {
        this(context, (Handler) null);
    }

    public BrainClient(Context context, Handler looperHandler) {
        this(context, looperHandler, DEFAULT_DIALOG_DISMISS_TIME);
    }

    public BrainClient(Context context, Handler looperHandler, long timeout) {
        this.looperHandler = null;
        this.brainApi = null;
        // Disconnects from the service once it has been idle for timeOut milliseconds
        this.runnable = new Runnable() {
            @Override
            public void run() {
                Logger.info("BrainClient", "run");
                BrainClient.this.disconnect();
                // Unbinding does not invoke onServiceDisconnected, so the idle path reports
                // onDisconnect itself.
                if (BrainClient.this.connectCallback != null) {
                    BrainClient.this.connectCallback.onDisconnect();
                }
            }

            @Override
            public String toString() {
                return "disconnect";
            }
        };
        this.callbackLists = new ConcurrentHashMap();
        this.brainConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.info("BrainClient", "connected.");
                BrainClient.this.isBound = true;
                // Gives the local object when the service runs in this process, and a proxy
                // otherwise.
                BrainClient.this.brainApi = IBrain.Stub.asInterface(service);
                if (BrainClient.this.connectCallback != null) {
                    BrainClient.this.connectCallback.onConnect();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.info("BrainClient", "disconnect.");
                // executeTrigger returns false from here until a new connection supplies a proxy.
                BrainClient.this.brainApi = null;
                // The dead binding is released here, so a later connect binds again with its own
                // callback and disconnect has nothing left registered.
                synchronized (BrainClient.this.locker) {
                    if (BrainClient.this.isBound) {
                        try {
                            BrainClient.this.context.unbindService(this);
                        } catch (Exception e) {
                            Logger.error("BrainClient", e.getClass().getSimpleName() + " in onServiceDisconnected");
                        }
                    }
                    BrainClient.this.isBound = false;
                }
                if (BrainClient.this.connectCallback != null) {
                    BrainClient.this.connectCallback.onDisconnect();
                }
            }
        };
        // Out-of-range values fall back to the default: 5000 or 200000 become 20000, while 60000
        // is kept.
        if (timeout < 20000 || timeout > 120000) {
            this.timeOut = 20000;
        } else {
            this.timeOut = timeout;
        }
        if (context == null) {
            Logger.warn("BrainClient", "context is null in construct method");
            // With a null context, context and looperHandler stay null, so connect and disconnect
            // return false from their guards.
            return;
        }
        this.context = context;
        this.callingPkgName = context.getPackageName();
        if (looperHandler == null) {
            looperHandler = new Handler(context.getMainLooper());
        }
        this.looperHandler = looperHandler;
        Logger.info("BrainClient", "version is 6.0.0.205");
    }

    /**
     * Binds explicitly to the service component, and without an executor the connection callbacks
     * run on the main thread. Any exception thrown by the bind yields false instead of
     * propagating.
     */
    private boolean bindService(ServiceConnectCallback callback, Executor executor) {
        this.connectCallback = callback;
        Intent intent = new Intent();
        intent.setPackage("com.hihonor.brain");
        intent.setAction("com.hihonor.brain.action.BIND_BRAIN_SERVICE");
        intent.setComponent(new ComponentName("com.hihonor.brain", "com.hihonor.brain.BrainService"));
        try {
            if (executor == null) {
                return this.context.bindService(intent, this.brainConnection, Context.BIND_AUTO_CREATE);
            }
            return this.context.bindService(intent, Context.BIND_AUTO_CREATE, executor, this.brainConnection);
        } catch (Exception e) {
            Logger.error("BrainClient", e.getClass().getSimpleName() + " in bindService");
            return false;
        }
    }

    /**
     * Builds the request map with the caller's entries first, then callingPkg and id, which
     * overwrite any keys of the same name. category is added only when the trigger id differs from
     * the engine id: trigger "alarm" with engine "e1" adds category "alarm", while "e1" with "e1"
     * does not. A null engine id becomes an empty string.
     */
    private ArrayMap getExtras(String triggerId, String engineId, Map trigSpel) {
        ArrayMap extras = new ArrayMap();
        if (trigSpel != null) {
            extras.putAll(trigSpel);
        }
        extras.put("callingPkg", this.callingPkgName);
        extras.put("id", engineId != null ? engineId : "");
        if (triggerId != null && !triggerId.equals(engineId)) {
            extras.put("category", triggerId);
        }
        return extras;
    }

    private void markInvokeMethod(String methodName) {
        Logger.debug(TAG, String.format(Locale.ENGLISH, "call %s, caller is %s", methodName, this.callingPkgName));
    }

    public boolean connect(ServiceConnectCallback callback, Executor executor) {
        markInvokeMethod("connect");
        // A non-null brainApi means the service is already connected, so a second connect returns
        // false instead of rebinding.
        if (this.context == null || this.brainApi != null) {
            Logger.warn(TAG, "context is null or brainApi is not null");
            return false;
        }
        synchronized (this.locker) {
            // A bind still waiting for onServiceConnected counts as bound, so this returns true
            // without a second bind.
            if (this.isBound) {
                Logger.warn("BrainClient", "Brain service has been bound, no need to rebind");
            } else {
                this.isBound = bindService(callback, executor);
                Logger.info("BrainClient", "ret = " + this.isBound);
                // The idle timer is restarted here whether or not bindService succeeded.
                this.looperHandler.removeCallbacks(this.runnable);
                this.looperHandler.postDelayed(this.runnable, this.timeOut);
            }
            return this.isBound;
        }
    }

    public boolean disconnect() {
        boolean flag;
        markInvokeMethod("disconnect");
        if (this.context == null) {
            Logger.warn(TAG, "context is null");
            return false;
        }
        synchronized (this.locker) {
            if (!this.isBound) {
                Logger.warn("BrainClient", "Brain service is not connecting with the current process in disconnect");
                return false;
            }
            // If unbindService throws, isBound and brainApi are left unchanged and false is
            // returned.
            try {
                this.context.unbindService(this.brainConnection);
                this.isBound = false;
                this.brainApi = null;
                this.looperHandler.removeCallbacks(this.runnable);
                flag = true;
            } catch (Exception e) {
                Logger.error("BrainClient", e.getClass().getSimpleName() + " in disconnect");
                flag = false;
            }
        }
        return flag;
    }

    public boolean executeTrigger(String category, String id, Map map, BrainCallback resultCallback, long timeout) {
        markInvokeMethod("executeTrigger " + this.timeOut);
        if (this.brainApi == null) {
            Logger.error("BrainClient", "brainApi is null");
            return false;
        }
        synchronized (this.locker) {
            // Each trigger restarts the idle timer, so the connection lasts timeOut milliseconds
            // past the last call.
            this.looperHandler.removeCallbacks(this.runnable);
            this.looperHandler.postDelayed(this.runnable, this.timeOut);
        }
        ArrayMap param = getExtras(category, id, map);
        if (resultCallback != null) {
            String key = UUID.randomUUID().toString();
            // The wrapper is the binder the service calls back. It drops its map entry and
            // forwards to the caller's callback unless a timeout has already cleared it.
            BrainCallback callback = new BrainCallback() {
                @Override
                public void onResult(Map result) {
                    BrainClient.this.callbackLists.remove(key);
                    BrainCallback currentCallback = this.resultCallback;
                    if (currentCallback != null) {
                        currentCallback.onResult(result);
                    }
                }
            };
            callback.setResultCallback(resultCallback);
            // With a positive timeout, the timer clears the wrapper so late results are dropped.
            // It calls onTimeout only if the entry is still present, which means no result came
            // first. A timeout of 0 or less waits indefinitely.
            if (timeout > 0) {
                this.callbackLists.put(key, resultCallback);
                this.looperHandler.postDelayed(() -> {
                    callback.clearResultCallback();
                    BrainCallback brainCallback = (BrainCallback) BrainClient.this.callbackLists.remove(key);
                    if (brainCallback != null) {
                        brainCallback.onTimeout();
                    }
                }, timeout);
            }
            try {
                this.brainApi.executeTrigger(param, callback);
                return true;
            } catch (Exception e) {
                Logger.error("BrainClient", "Exception in execute trigger");
                return false;
            }
        }
        // Without a result callback, the request is sent with no callback binder.
        try {
            this.brainApi.executeTrigger(param, null);
            return true;
        } catch (Exception e2) {
            Logger.error("BrainClient", "Exception in execute trigger");
            return false;
        }
    }

    /**
     * Needs both a proxy from onServiceConnected and a live binding.
     */
    public boolean hasConnected() {
        return this.brainApi != null && this.isBound;
    }
}
