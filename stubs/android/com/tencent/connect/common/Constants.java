// Stand-in for the QQ open SDK (not served): QQ is not installed, so nothing is shared.
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_QQ_SHARE = 10103;
}
