/*
 * Singleton around one cached thread pool: run hands each task to an idle thread or starts a new
 * one, so tasks such as file scans run side by side rather than in a queue.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能概要：
 * 线程池，后台任务(如扫描文件)放这里执行
 */
public class ThreadManager {
    private static volatile ThreadManager mInstance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        if (mInstance == null) {
            synchronized (ThreadManager.class) {
                if (mInstance == null) {
                    mInstance = new ThreadManager();
                }
            }
        }
        return mInstance;
    }

    public void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
