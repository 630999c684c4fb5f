package com.melnodex.util;

import com.melnodex.base.log.AppLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on one shared cached thread pool, which creates threads on demand and reuses idle
 * ones; after shutdown, further execute calls are rejected.
 */
public class TaskExecutor {
    private static ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        AppLog.debug("threadpool", "count:" + Thread.activeCount());
        executor.execute(runnable);
    }

    public static void shutdown() {
        if (null != executor) {
            executor.shutdown();
        }
    }
}
