/*
 * Runs background tasks on one shared cached pool. It reuses idle threads and creates new ones as
 * needed; every thread is a daemon named "ThreadUtil", so none keeps the JVM alive.
 */
package com.melvovex.smaetrader.mobile_core.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 后台任务线程 */
public class ThreadUtil {
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ThreadUtil");
        t.setDaemon(true);
        return t;
    });

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
