/*
 * Overriding updateDrawState without calling super drops the default link styling, so the theme's
 * link colour is never used and every span paints #3F7CFF.
 */
package com.example.yinleme.zhuanzhuandashi.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 协议链接文字：蓝色、无下划线，点击由调用方实现
 */
public abstract class RecordClickSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor("#3F7CFF"));
        ds.setUnderlineText(false);
    }
}
