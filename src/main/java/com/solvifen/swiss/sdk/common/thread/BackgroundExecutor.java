package com.solvifen.swiss.sdk.common.thread;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's worker threads: tasks to run now (firmware transfer, licence check, delay test) and
 * tasks to run after a delay (connecting).
 */
public class BackgroundExecutor {
    private static final BackgroundExecutor instance = new BackgroundExecutor();
    private final ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(4, new ThreadFactory() {
        private int n;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "swiss-bg-" + (++n));
            t.setDaemon(true);
            return t;
        }
    });

    private BackgroundExecutor() {
    }

    public static BackgroundExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }

    public void schedule(Runnable task, long delayMs) {
        pool.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }
}
