/*
 * Runs background work on shared thread pools that are created the first time they are needed.
 * sPoolExecutor serves executeTask and getDragPoolExecutor. clearTaskWhenDragEnd shuts it down and
 * clears the field, so the next call builds a fresh pool. sNoInterruptTaskPoolExecutor is a
 * separate pool that clearTaskWhenDragEnd does not touch, and NamedRunnable renames the worker
 * thread while its task runs.
 */
package com.hihonor.hntransgate.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class MultiTaskUtils {
    /**
     * Half the processors, capped at 4: 8 cores give 4, 2 give 1, and a single core gives 0, in
     * which case ThreadPoolExecutor still starts one thread for queued work.
     */
    private static final int CORE_THREADS_NUM = Math.min(Runtime.getRuntime().availableProcessors() / 2, 4);
    private static ThreadPoolExecutor sPoolExecutor;
    private static ThreadPoolExecutor sNoInterruptTaskPoolExecutor;

    private static void createPoolExecutor() {
        // The queue is unbounded, so it never fills and the pool never grows past its core size.
        // Rejection happens only after shutdown, and CallerRunsPolicy then discards the task
        // instead of running it.
        sPoolExecutor = new ThreadPoolExecutor(CORE_THREADS_NUM,
                4,
                10L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.CallerRunsPolicy());
    }

    public static void executeTask(Runnable runnable) {
        if (sPoolExecutor == null) {
            createPoolExecutor();
        }
        sPoolExecutor.execute(runnable);
    }

    public static void executeNoInterruptTask(Runnable runnable) {
        if (sNoInterruptTaskPoolExecutor == null) {
            sNoInterruptTaskPoolExecutor = new ThreadPoolExecutor(1, 2, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                Executors.defaultThreadFactory(), new ThreadPoolExecutor.CallerRunsPolicy());
        }
        sNoInterruptTaskPoolExecutor.execute(runnable);
    }

    public static void executeTask(NamedRunnable runnable) {
        if (sPoolExecutor == null) {
            createPoolExecutor();
        }
        sPoolExecutor.execute(runnable);
    }

    /**
     * shutdown lets queued tasks finish but refuses new ones. An Executor handed out earlier by
     * getDragPoolExecutor still points at the shut-down pool.
     */
    public static void clearTaskWhenDragEnd() {
        if (sPoolExecutor != null) {
            sPoolExecutor.shutdown();
            sPoolExecutor = null;
        }
    }

    // runs the task on its own thread with the given name
    public static void executeCvSingleTask(String threadName, Runnable runnable) {
        Thread recognitionThread = new Thread(runnable, threadName);
        recognitionThread.start();
    }

    public static Executor getDragPoolExecutor() {
        if (sPoolExecutor == null) {
            createPoolExecutor();
        }
        return sPoolExecutor;
    }

    public static class NamedRunnable implements Runnable {
        private final String name;
        private final Runnable task;

        public NamedRunnable(String name, Runnable task) {
            this.name = name;
            this.task = task;
            // The queue size is logged when the wrapper is built, not when it runs.
            Log.i("MultiTaskUtils", "executor " + "Queue:" + (sPoolExecutor == null ? "null" : sPoolExecutor.getQueue().size()));
        }

        @Override
        public void run() {
            final Thread currentThread = Thread.currentThread();
            final String oldName = currentThread.getName();

            if (name != null) {
                currentThread.setName(name);
            }
            try {
                Log.i("MultiTaskUtils", "NamedRunnable execute:" + name);
                if (task != null) {
                    task.run();
                }
            } finally {
                // Restored in finally, so a pooled thread gets its old name back even if the task
                // throws.
                currentThread.setName(oldName);
            }
        }
    }
}
