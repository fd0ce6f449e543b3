package com.hihonor.mcs.intelligence.visionkit.data.imageeraser;

import java.util.concurrent.CountDownLatch;

/**
 * An erase call in progress: the latches its caller waits on, and whether it was cancelled.
 */
public class SessionContext {
    private final CountDownLatch firstLatch;

    private final CountDownLatch secondLatch;

    private volatile boolean isCanceled;

    public SessionContext(CountDownLatch firstLatch, CountDownLatch secondLatch) {
        this.firstLatch = firstLatch;
        this.secondLatch = secondLatch;
    }

    /**
     * Marks the call cancelled and wakes its caller.
     */
    void cancel() {
        isCanceled = true;
        release(firstLatch);
        release(secondLatch);
    }

    boolean isCanceled() {
        return isCanceled;
    }

    private static void release(CountDownLatch latch) {
        if (latch != null) {
            latch.countDown();
        }
    }
}
