// Stand-in for SmartRefreshLayout 1.x (not served): a FrameLayout around its content; no pull gestures.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshInitializer;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static DefaultRefreshInitializer sRefreshInitializer;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (sRefreshInitializer != null) sRefreshInitializer.initialize(context, this);
    }

    /** Applied to every layout made from now on. */
    public static void setDefaultRefreshInitializer(DefaultRefreshInitializer initializer) {
        sRefreshInitializer = initializer;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }
}
