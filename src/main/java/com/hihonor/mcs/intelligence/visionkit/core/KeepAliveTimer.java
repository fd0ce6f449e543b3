/*
 * Runs a per-client countdown that calls TimeUpListener.onFinish on a background thread once the
 * keep-alive time elapses with no reset. reset and cancel post their work to the main looper, so
 * creating, replacing and cancelling the CountDownTimer happen one at a time on that thread. Each
 * reset cancels the previous timer before starting a new one. A finished timer hands the listener
 * to a single-thread executor shared by all instances, so callbacks run one at a time in
 * submission order.
 */
package com.hihonor.mcs.intelligence.visionkit.core;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class KeepAliveTimer {
    private static final String TAG = "KeepAliveTimer";
    private static final long KEEP_ALIVE_TIME = 60L;
    private static final int WORK_QUEUE_CAPACITY = 64;
    private static final int CORE_POOL_SIZE = 1;
    private static final int MAX_XI_MUM_POOL_SIZE = 1;
    private static final int SECOND_UNIT = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TimeUpListener timeUpListener;
    private volatile CountDownTimer countDownTimer;
    private long keepAliveTime;
    private final String clientId;
    /**
     * Created lazily by the first instance and shared by all instances; volatile supports the
     * double-checked locking in initThreadPool.
     */
    private static volatile ThreadPoolExecutor executorService;

    KeepAliveTimer(TimeUpListener timeUpListener, long keepAliveTime, String clientId) {
        this.timeUpListener = timeUpListener;
        // The constructor takes seconds; CountDownTimer needs milliseconds, e.g. 30 becomes 30000.
        this.keepAliveTime = keepAliveTime * SECOND_UNIT;
        this.clientId = clientId;
        initThreadPool();
    }

    private void initThreadPool() {
        if (executorService == null) {
            synchronized (KeepAliveTimer.class) {
                if (executorService == null) {
                    executorService = new ThreadPoolExecutor(
                            CORE_POOL_SIZE,
                            MAX_XI_MUM_POOL_SIZE,
                            KEEP_ALIVE_TIME,
                            TimeUnit.SECONDS,
                            new LinkedBlockingQueue<>(WORK_QUEUE_CAPACITY)
                    );
                    // Allows the only thread to exit after 60 idle seconds; it is recreated on the
                    // next submit.
                    executorService.allowCoreThreadTimeOut(true);
                }
            }
        }
    }

    void reset() {
        handler.post(() -> {
            cancelInner();
            countDownTimer = createTimer(timeUpListener, keepAliveTime, clientId);
            countDownTimer.start();
            VisionLog.info(TAG, clientId + " start timer.");
        });
    }

    void cancel() {
        handler.post(this::cancelInner);
    }

    private void cancelInner() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            VisionLog.info(TAG, clientId + " cancel timer.");
        }
    }

    private CountDownTimer createTimer(TimeUpListener listener, long totalTime, String clientId) {
        // Interval equals total time, so ticks carry no meaning and only onFinish matters.
        return new CountDownTimer(totalTime, totalTime) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                try {
                    // The listener runs off the main thread. A full queue of 64 pending callbacks
                    // rejects the task, which is logged and dropped.
                    executorService.submit(() -> {
                        VisionLog.info(TAG, clientId + " onFinish by timeout begin.");
                        listener.onFinish();
                        VisionLog.info(TAG, clientId + " onFinish by timeout end.");
                    });
                } catch (RejectedExecutionException e) {
                    VisionLog.error(TAG, "reject execution exception");
                }
            }
        };
    }

    void setKeepAliveTime(long keepAliveTime) {
        // Stored as given, with no seconds conversion; the next reset passes it to CountDownTimer
        // as milliseconds.
        this.keepAliveTime = keepAliveTime;
    }

    long getKeepAliveTime() {
        return keepAliveTime;
    }

    interface TimeUpListener {
        void onFinish();
    }
}
