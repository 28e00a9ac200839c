/*
 * Lazily created singleton, built once by double-checked locking on a volatile field, whose
 * remove(Activity) receives the screen being destroyed and does no work.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.app.Activity;

/**
 * 功能概要：
 * 弹框管理，界面销毁时丢掉属于它的弹框
 * (本项目里没有代码向它登记弹框，所以 remove 没有可清理的东西)
 */
public class MyAlertDialogManager {
    private static volatile MyAlertDialogManager mInstance;

    private MyAlertDialogManager() {
    }

    public static MyAlertDialogManager getInstance() {
        if (mInstance == null) {
            synchronized (MyAlertDialogManager.class) {
                if (mInstance == null) {
                    mInstance = new MyAlertDialogManager();
                }
            }
        }
        return mInstance;
    }

    public void remove(Activity activity) {
    }
}
