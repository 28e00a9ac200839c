/*
 * Logs any uncaught exception with its thread name, then passes it to whatever default handler was
 * installed before init ran.
 */
package com.example.yinleme.zhuanzhuandashi.utils;

import android.content.Context;
import android.util.Log;

/**
 * 闪退监听：记录未捕获的异常，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Without this guard, a second init would store this handler as its own predecessor, and
        // uncaughtException would call itself until the stack overflows.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            return;
        }
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("CrashHandler", "闪退:" + t.getName(), e);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
    }
}
