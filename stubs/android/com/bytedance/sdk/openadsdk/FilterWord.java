// Stand-in for Pangle's ad SDK (not served): loads answer "no ad".
package com.bytedance.sdk.openadsdk;

public interface FilterWord {
    String getName();
}
