/*
 * Shows toasts from any thread. show drops empty text or a missing App, shows the toast directly
 * on the main thread, and otherwise posts the same call to a main-looper Handler.
 */
package com.example.yinleme.zhuanzhuandashi.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.example.yinleme.zhuanzhuandashi.App;

/**
 * Toast工具，空文字不显示，可在任意线程调用
 */
public class MyToastUtils {

    public static void showToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        if (TextUtils.isEmpty(text) || App.getApp() == null) {
            return;
        }
        // Toast.makeText needs a thread with a Looper, so callers off the main thread are
        // redirected rather than served in place.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.getApp(), text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getApp(), text, duration).show();
                }
            });
        }
    }
}
