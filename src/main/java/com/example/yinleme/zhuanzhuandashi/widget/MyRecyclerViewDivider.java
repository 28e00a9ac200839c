/*
 * Draws solid-colour dividers for a RecyclerView. getItemOffsets reserves mDividerHeight pixels
 * after every item, below it for orientation 0 and to its right for any other value. onDraw then
 * paints a rectangle of that size for each attached child, using one anti-aliased fill Paint made
 * in the constructor.
 */
package com.example.yinleme.zhuanzhuandashi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView分割线
 * orientation为0时在每项下面画横线（竖向列表），为1时在每项右边画竖线（横向列表）
 */
public class MyRecyclerViewDivider extends RecyclerView.ItemDecoration {
    private final int mOrientation;
    private final int mDividerHeight;
    private final Paint mPaint;

    public MyRecyclerViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        mOrientation = orientation;
        mDividerHeight = dividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // dividerColor is a packed ARGB int, not a resource id, and is handed straight to the
        // Paint.
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only 0 selects horizontal lines; 1, 2 or any other value reserves space on the right
        // instead.
        if (mOrientation == 0) {
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // getChildCount counts only the attached child views, so dividers are drawn for on-screen
        // items and not for the whole adapter.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == 0) {
                // With no bottom margin the strip fills exactly the reserved gap: a child ending
                // at y 300 with height 2 gets the rectangle from 300 to 302.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(child.getLeft(), top, child.getRight(), top + mDividerHeight, mPaint);
            } else {
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, child.getTop(), left + mDividerHeight, child.getBottom(), mPaint);
            }
        }
    }
}
