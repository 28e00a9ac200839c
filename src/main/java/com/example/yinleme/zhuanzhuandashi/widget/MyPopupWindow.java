/*
 * Adds nothing to PopupWindow: it only forwards the content view, width and height to its
 * constructor.
 */
package com.example.yinleme.zhuanzhuandashi.widget;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗口
 */
public class MyPopupWindow extends PopupWindow {

    public MyPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
