/*
 * Single-line text view whose marquee keeps scrolling without real focus, because it always
 * reports itself focused and passes true to the focus callbacks. Only the two-argument
 * constructor, which layout inflation uses, sets single line, marquee ellipsizing and endless
 * repeat.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueueTextView extends TextView {

    public MarqueueTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setFocusable(true);// 获取焦点
        setFocusableInTouchMode(true); // 触摸时获取焦点
        setMarqueeRepeatLimit(-1);// -1：无限循环;n>0：循环n次
    }

    public MarqueueTextView(Context context) {
        super(context);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(true);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(true, direction, previouslyFocusedRect);
    }

    /**
     * A TextView scrolls its marquee only while focused, so always answering true keeps the text
     * moving.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
