// Stand-in for GDT (Tencent Youlianghui) ad SDK (not served): loads answer "no ad".
package com.qq.e.comm.util;

/**
 * Has no getErrorCode, unlike GDT's.
 */
public class AdError {
    /** GDT's "no ad filled" answer (its code 5004). */
    public static final AdError NO_AD = new AdError("没有广告");
    private final String errorMsg;

    private AdError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
