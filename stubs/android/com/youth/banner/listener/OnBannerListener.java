// Stand-in for youth banner 1.4.x (not served): page click callback.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
