// Stand-in for Pangle's ad SDK (not served): loads answer "no ad".
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface DislikeInfo {
    List<FilterWord> getFilterWords();
}
