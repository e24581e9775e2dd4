/*
 * Holds one app-wide fixed thread pool behind a lazily created singleton. The pool has four
 * threads, or one per processor if there are more. A pool that was shut down is rebuilt on the
 * next getExecutor or submitRunnable call.
 */
package com.dormerio.library;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局的线程池管理
 */

public class RunnableThreadPollManager {
    //线程池开启的个数
    private final int cores = Math.max(4, Runtime.getRuntime().availableProcessors());
    private ExecutorService mExecutor;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile RunnableThreadPollManager instance;

    private RunnableThreadPollManager() {
        mExecutor = Executors.newFixedThreadPool(cores);
    }

    public static RunnableThreadPollManager getInstance() {
        if (instance == null) {
            synchronized (RunnableThreadPollManager.class) {
                if (instance == null) {
                    instance = new RunnableThreadPollManager();
                }
            }
        }
        return instance;
    }

    public ExecutorService getExecutor() {

        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newFixedThreadPool(cores);
        }
        return mExecutor;
    }

    public synchronized void submitRunnable(Runnable run) {
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newFixedThreadPool(cores);
        }
        try {
            // Any exception from submit is swallowed, so the caller is never told that a task was
            // dropped.
            mExecutor.submit(run);
        } catch (Exception e) {

        }

    }

    public synchronized void shutdown() {
        try {
            if (mExecutor != null) {
                // shutdown finishes queued tasks but accepts no new ones, while release's
                // shutdownNow also interrupts running tasks and drops queued ones.
                mExecutor.shutdown();
            }
        } catch (Exception e) {

        }
    }

    public synchronized void release() {
        try {
            if (mExecutor != null) {
                mExecutor.shutdownNow();
            }
        } catch (Exception e) {

        }
    }


}
