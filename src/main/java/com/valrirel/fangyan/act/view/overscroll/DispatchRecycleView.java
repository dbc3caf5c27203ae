/*
 * RecyclerView that decides on each move event whether its parent may intercept the gesture.
 * Mostly-horizontal drags keep the touch stream unless they started near a screen edge, and
 * mostly-vertical drags are handed back to the parent. The start point is captured once per
 * gesture and cleared by any action other than down or move.
 */
package com.valrirel.fangyan.act.view.overscroll;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.weldevel.base.utils.DeviceUtils;

/**
 * Recycle view 事件监听 处理界面内滑动与父容器的冲突
 */
public class DispatchRecycleView extends RecyclerView {

    private float mDownX;
    private float mDownY;
    /**
     * Edge zone width, converted by DeviceUtils.dp2px in init and compared with raw screen X
     * against both screen edges.
     */
    private int mDownCoord = 45;
    private int mWidthPixel;
    /**
     * True while a gesture start point is held, so later move events do not overwrite it.
     */
    private boolean mMonitor = false;

    public DispatchRecycleView(Context context, @Nullable AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DispatchRecycleView(Context context) {
        this(context, null);
    }

    public DispatchRecycleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        mDownCoord = DeviceUtils.dp2px(getContext(), mDownCoord);
        mWidthPixel = getContext().getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean result = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mMonitor) {
                    mMonitor = true;
                    mDownX = ev.getRawX();
                    mDownY = ev.getRawY();
                }
                break;
            case MotionEvent.ACTION_MOVE: {

                // Covers a move arriving with no recorded start; its own position becomes the
                // start.
                if (!mMonitor) {
                    mMonitor = true;
                    mDownX = ev.getRawX();
                    mDownY = ev.getRawY();
                }

                float moveX = ev.getRawX();
                float moveY = ev.getRawY();

                int mOffsetX = (int) (moveX - mDownX + 0.5f);
                int mOffsetY = (int) (moveY - mDownY + 0.5f);
                if (Math.abs(mOffsetX) > Math.abs(mOffsetY)) {

                    // Horizontal drag that began inside an edge zone: the parent may intercept,
                    // and this event is not passed on to the RecyclerView.
                    if (mDownX <= mDownCoord || mDownX >= mWidthPixel - mDownCoord) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return result;
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                break;
            }
            // Up, cancel and every other action code end the gesture, so the next down records a
            // fresh start.
            default:
                mMonitor = false;
                break;
        }

        result = super.dispatchTouchEvent(ev);

        return result;
    }

}
