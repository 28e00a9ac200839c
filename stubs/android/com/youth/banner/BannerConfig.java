// Stand-in for youth banner 1.4.x (not served): style and gravity constants.
package com.youth.banner;

public final class BannerConfig {
    public static final int CIRCLE_INDICATOR = 1;
    public static final int CENTER = 6;
}
