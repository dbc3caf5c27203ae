package com.valrirel.fangyan.act.view.ptrrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A classic refresh layout that leaves a gesture alone once a child asks its parents not to
 * intercept it (a horizontal banner or pager being dragged), until the finger is lifted.
 */
public class DisallowTouchEventFrameLayout extends ClassicRefreshFrameLayout {

    private boolean mDisallowInterceptTouchEvent = false;

    public DisallowTouchEventFrameLayout(Context context) {
        super(context);
    }

    public DisallowTouchEventFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisallowTouchEventFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        mDisallowInterceptTouchEvent = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int action = e.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            mDisallowInterceptTouchEvent = false;
        }
        if (mDisallowInterceptTouchEvent) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mDisallowInterceptTouchEvent = false;
            }
            return dispatchTouchEventSupper(e);
        }
        return super.dispatchTouchEvent(e);
    }
}
