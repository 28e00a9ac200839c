/*
 * Debug logging that passes messages through String.valueOf, so a null prints as "null" instead of
 * making Log throw.
 */
package com.example.yinleme.zhuanzhuandashi.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class MyLogUtils {

    public static void testLog(String msg) {
        Log.d("testLog", String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
