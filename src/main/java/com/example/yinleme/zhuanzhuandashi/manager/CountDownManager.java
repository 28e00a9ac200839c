/*
 * A lazy singleton stores one end time; getTime derives the remaining seconds from the clock on
 * each call, so no timer runs.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.os.SystemClock;

/**
 * 功能概要：
 * 验证码倒计时，记录剩余秒数，弹框关闭再打开也能接着倒计时
 */
public class CountDownManager {
    private static volatile CountDownManager mInstance;
    private static final int COUNT_DOWN_TIME = 60;
    private long endTime;

    private CountDownManager() {
    }

    public static CountDownManager getInstance() {
        if (mInstance == null) {
            synchronized (CountDownManager.class) {
                if (mInstance == null) {
                    mInstance = new CountDownManager();
                }
            }
        }
        return mInstance;
    }

    //开始60秒倒计时
    public void startCountDown() {
        endTime = SystemClock.elapsedRealtime() + COUNT_DOWN_TIME * 1000L;
    }

    //剩余秒数，0 表示没有在倒计时
    public int getTime() {
        long left = endTime - SystemClock.elapsedRealtime();
        if (left <= 0) {
            return 0;
        }
        // Rounds up: with 59001 ms left, (59001 + 999) / 1000 = 60, and with 1 ms left it gives 1,
        // so 0 appears only once time is fully up.
        return (int) ((left + 999) / 1000);
    }
}
