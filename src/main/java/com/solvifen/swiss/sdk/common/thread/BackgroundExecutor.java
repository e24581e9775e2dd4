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
        pool.execute(logged(task));
    }

    public void schedule(Runnable task, long delayMs) {
        pool.schedule(logged(task), delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * A task's failure is printed, not kept unseen in the pool.
     */
    private static Runnable logged(final Runnable task) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException | Error e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
