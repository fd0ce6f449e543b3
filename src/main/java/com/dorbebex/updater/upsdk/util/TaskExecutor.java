package com.dorbebex.updater.upsdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work of the SDK: update checks run one after another, other work in parallel.
 */
public final class TaskExecutor {
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private TaskExecutor() {
    }

    public static void execute(Runnable runnable) {
        SERIAL.execute(runnable);
    }

    public static void executeBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}
