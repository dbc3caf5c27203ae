/*
 * Extends ScrollView with two kinds of notification. Border callbacks fire from onOverScrolled
 * when the view clamps at the top or bottom; the mIsBorder latch makes each arrival fire only once
 * until the view leaves the edge again. Scroll-state callbacks are guessed from the touch flag and
 * from scroll changes: a change during touch means dragging, and a change without touch means
 * fling. Idle is detected by a delayed handler message that compares the scroll position 50 ms
 * later. setSlidably(false) makes the view consume touches without scrolling.
 */
package com.valrirel.fangyan.act;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    
    /**
     * Starts true, so no border callback fires until an unclamped overscroll has reset it to
     * false.
     */
    private boolean mIsBorder = true;
    
    private boolean mSlidably = true;
    
    public static interface OnBorderListener {
        
        void onTop();
        
        void onBottom();
    }
    
    /**
     * 滚动视图静止的时的状态
     */
    private static final int CHECK_STATE = 0;
    
    /**
     * 滚动状态监听
     */
    public static interface OnScrollListener {
        
        /**
         * 滚动停止
         */
        int SCROLL_STATE_IDLE = 0;
        
        /**
         * 正在被外部拖拽,一般为用户正在用手指滚动
         */
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        
        /**
         * 自动滚动开始
         */
        int SCROLL_STATE_FLING = 2;
        
        /**
         * 滚动状态改变时调用
         * @param scrollView
         * @param scrollState
         */
        void onScrollStateChanged(ObservableScrollView scrollView, int scrollState);
    }
    
    /**
     * 当前滚动状态
     */
    private int mCurrentState = CHECK_STATE;
    
    /**
     * 滚动监听接口
     */
    private OnScrollListener mOnScrollListener;
    
    /**
     * 是否正在触摸
     */
    private boolean mInTouch = false;
    
    /**
     * 记录之前滚动的位置,用于滚动停止的判断
     */
    private int mLastT = 0;
    
    /**
     * 滚动到边界的监听器
     */
    private OnBorderListener mOnBorderListener = null;
    
    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public ObservableScrollView(Context context) {
        this(context, null);
    }
    
    public ObservableScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public void setScrollViewListener(OnBorderListener scrollViewListener) {
        this.mOnBorderListener = scrollViewListener;
    }
    
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (mOnBorderListener != null) {
            // With clamped Y, a scrollY of 0 means the top edge and any positive scrollY means the
            // bottom edge. For example, clamped at scrollY 0 fires onTop once, and repeated clamps
            // stay silent until clampedY is false.
            if (!mIsBorder && scrollY == 0 && clampedY) {
                mIsBorder = true;
                mOnBorderListener.onTop();
            } else if (!mIsBorder && scrollY > 0 && clampedY) {
                mIsBorder = true;
                mOnBorderListener.onBottom();
            } else if (clampedY == false) {
                mIsBorder = false;
            }
        }
    }
    
    /**
     * 滚动视图滚动事件
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // State tracking runs only while a scroll listener is set; mInTouch is still updated by
        // onTouchEvent regardless.
        if (mOnScrollListener != null) {
            
            // 猜测当前滚动状态
            if (mInTouch) {
                if (t != oldt) {
                    if (mCurrentState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        mCurrentState = OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                        mOnScrollListener.onScrollStateChanged(this,
                                OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                    }
                }
            } else {
                if (t != oldt) {
                    if (mCurrentState != OnScrollListener.SCROLL_STATE_FLING) {
                        mCurrentState = OnScrollListener.SCROLL_STATE_FLING;
                        mOnScrollListener.onScrollStateChanged(this,
                                OnScrollListener.SCROLL_STATE_FLING);
                    }
                    // Each movement without touch records the position and pushes the idle check
                    // 50 ms later, so idle is only reported after the position stops changing.
                    mLastT = t;
                    checkStateHandler.removeMessages(CHECK_STATE);
                    checkStateHandler.sendEmptyMessageDelayed(CHECK_STATE, 50);
                }
            }
        }
    }
    
    private Handler checkStateHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            // CHECK_STATE is 0, which equals SCROLL_STATE_IDLE, so the same constant serves as the
            // message code and as the idle state reported to the listener.
            if (mLastT == getScrollY() && mCurrentState != CHECK_STATE) {
                mCurrentState = CHECK_STATE;
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(ObservableScrollView.this, CHECK_STATE);
                }
            }
        }
    };
    
    /**
     * 当前的事件，主要用户判读当前的按键状态 Down,Up,move
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mInTouch = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mInTouch = false;
                // Lifting or cancelling a touch schedules the idle check too. Without it, a
                // release with no following fling would never report idle.
                mLastT = getScrollY();
                checkStateHandler.removeMessages(CHECK_STATE);
                checkStateHandler.sendEmptyMessageDelayed(CHECK_STATE, 50);
                break;
        }
        // When sliding is disabled, the event is reported as handled without calling ScrollView,
        // so the view does not scroll, but mInTouch still changes above.
        return mSlidably ? super.onTouchEvent(ev) : result;
    }
    
    /**
     * 设置是否可以滑动
     * @param slide
     */
    public void setSlidably(boolean slide) {
        this.mSlidably = slide;
    }
    
    /**
     * 设置滚动状态监听
     * @param onScrollListener
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }
}
