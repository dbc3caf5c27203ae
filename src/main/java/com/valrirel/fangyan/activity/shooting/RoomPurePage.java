/*
 * Pure-video page: it adds nothing to RoomPage, so it only stores room data and liver mode while
 * showing its inflated layout.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 纯视频{@link RoomPage}实现
 */
public class RoomPurePage extends RoomPage {

    private static final String tag = RoomPurePage.class.getSimpleName();

    public RoomPurePage(Context context) {
        super(context);
    }

    public RoomPurePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomPurePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RoomPurePage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Looks up no child views, so it has no touch routing like the other pages.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
