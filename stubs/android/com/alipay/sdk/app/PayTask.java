// Stand-in for the Alipay SDK (not served): every payment answers "cancelled" (6001) unless a test set the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextResult;

    public PayTask(Activity activity) {
    }

    /** For tests: the answer of the next payV2 call (used once). */
    public static synchronized void setNextResult(Map<String, String> result) {
        nextResult = result;
    }

    /**
     * Ignores orderInfo, unlike the SDK, which pays with it.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        synchronized (PayTask.class) {
            if (nextResult != null) {
                Map<String, String> result = nextResult;
                nextResult = null;
                return result;
            }
        }
        Map<String, String> cancel = new HashMap<>();
        cancel.put("resultStatus", "6001");
        cancel.put("result", "");
        cancel.put("memo", "用户中途取消");
        return cancel;
    }
}
