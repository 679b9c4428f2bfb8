/*
 * Shares one lazily created executor for background tasks, with numbered thread names and a
 * bounded queue.
 */
package com.syvabex.lockscreen.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多任务线程池管理类
 */
public class ThreadPoolManager {


    private static ThreadPoolManager instance;

    /**
     * Numbers threads from 1 in creation order across the pool, e.g. "LockScreenThread #1".
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r,"LockScreenThread #" + threadCounter.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(200);

    /**
     * Keeps 3 core threads. New tasks queue up to 200 before extra threads, up to 30 in all, are
     * started, and idle extra threads end after one second. With 30 busy threads and a full queue,
     * execute throws RejectedExecutionException.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 30,
            1L, TimeUnit.SECONDS, workQueue, threadFactory);

    private ThreadPoolManager() {
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }




}
