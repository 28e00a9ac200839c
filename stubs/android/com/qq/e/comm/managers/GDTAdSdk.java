// Stand-in for GDT (Tencent Youlianghui) ad SDK (not served): loads answer "no ad".
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    public static void init(Context context, String appId) {
    }
}
