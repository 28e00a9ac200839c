/*
 * A static list that callers feed with addActivity and removeActivity; finishAll walks a copy of
 * it, finishing each activity not already finishing, then empties it.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能概要：
 * Activity 管理类，记录打开的界面，可一次全部关闭
 */
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    //关闭所有界面
    public static void finishAll() {
        // Loops over a copy so removeActivity calls during finishing cannot change the list
        // mid-loop.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
