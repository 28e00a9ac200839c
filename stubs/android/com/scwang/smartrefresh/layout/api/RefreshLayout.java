// Stand-in for SmartRefreshLayout 1.x (not served): the layout's interface.
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

public interface RefreshLayout {
    ViewGroup getLayout();
}
