// Stand-in for Umeng analytics (not served): records nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * All methods here are empty, so nothing is recorded, unlike Umeng's MobclickAgent, which records
 * and reports events.
 */
public final class MobclickAgent {
    public enum PageMode {
        AUTO
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
