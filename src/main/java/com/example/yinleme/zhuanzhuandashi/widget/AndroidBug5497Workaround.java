/*
 * Makes an activity's content shrink to the window's visible frame while the soft keyboard is
 * open. assistActivity builds an instance that stays alive only through the global-layout listener
 * it registers on the first child of android.R.id.content. On every layout pass the visible height
 * is measured, and only when it differs from the last one is the child's FrameLayout height
 * rewritten and a new layout requested.
 */
package com.example.yinleme.zhuanzhuandashi.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏（透明状态栏）页面弹出软键盘时adjustResize不生效，这里按可见区域调整内容高度
 */
public class AndroidBug5497Workaround {
    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        // Must run after setContentView: before that the content frame has no child, and
        // getChildAt(0) gives null.
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Worked example: root 1920 px and visible 1100 px give a difference of 820 > 480 (a
            // quarter), so the keyboard counts as open and the height becomes 1100. A difference
            // of 100 px, such as a system bar, stays under the quarter and restores the full 1920.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                //键盘弹出
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                //键盘收起
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            // Stored after requestLayout, because that layout fires the listener again; with the
            // same height the next pass does nothing, which stops a resize loop.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
