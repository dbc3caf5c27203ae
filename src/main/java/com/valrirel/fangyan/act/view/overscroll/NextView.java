/*
 * Load-more indicator that follows the horizontal scroll of a bound RecyclerView and runs a
 * three-state machine. bindWith reserves right padding in the list and adds a scroll listener; on
 * each scroll and layout, computeOffsetWith derives a translationX that keeps the view hidden
 * until the last item shows, then slides it in from the right. Dragging it past its own width
 * moves it to READY, releasing the drag there moves it to EXECUTE, a click in NORMAL also moves it
 * to EXECUTE, and setComplete returns it to NORMAL. Each real change goes first to the subclass
 * hook, then to the StateListener.
 */
package com.valrirel.fangyan.act.view.overscroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * 加载更多控件
 */
public abstract class NextView extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_EXECUTE = 1;
    public static final int STATE_READY = 2;

    private int currentState; // 当前加载状态
    /**
     * Last RecyclerView scroll state seen by dispatchOverScroll, used to detect the end of a drag.
     */
    private int scrollState;  // 滑屏状态
    protected RecyclerView recyclerView;
    private StateListener stateListener;

    public NextView(Context context) {
        this(context, null);
    }

    public NextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListener();
    }

    void initListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentState == STATE_NORMAL) {
                    setCurrentState(STATE_EXECUTE);
                }
            }
        });
    }

    /**
     * 获取加载状态
     * @return 加载状态
     */
    public int getCurrentState() {
        return currentState;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * 完成加载回到原始位置
     */
    public void setComplete() {
        setCurrentState(STATE_NORMAL);
    }

    private void setCurrentState(int state) {

        int oldState = this.currentState;
        // Requests for the current state are ignored, so listeners see each transition once.
        if (oldState != state) {

            this.currentState = state;
            onStateChange(state, oldState);

            if (this.stateListener != null) {
                this.stateListener.onStateChange(this, state);
            }
        }
    }

    abstract int[] getDefaultSize();

    /**
     * 状态变化
     * @param state    加载后状态
     * @param oldState 加载前状态
     */
    protected abstract void onStateChange(int state, int oldState);

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (this.recyclerView != null) {
            computeOffsetWith(recyclerView);
        } else {
            // Unbound: shifted right by its own width, off its resting spot.
            this.setTranslationX(getMeasuredWidth());
        }
    }


    RecyclerView.OnScrollListener computePositionListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            computeOffsetWith(recyclerView);
        }
    };

    /**
     * 计算布局位置
     */
    private void computeOffsetWith(RecyclerView recyclerView) {

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            setTranslationX(getMeasuredWidth());
        } else {

            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(adapter.getItemCount() - 1);
            // The last adapter item is on screen, so the indicator follows the trailing edge of
            // the content.
            if (viewHolder != null && viewHolder.itemView != null && viewHolder.itemView.isShown()) {

                int horizontalRange = recyclerView.computeHorizontalScrollRange();
                int offset = recyclerView.computeHorizontalScrollOffset();
                int horizontalExtent = recyclerView.getWidth();

                int offsetWidth = recyclerView.getPaddingLeft();

                // Example: range 1000, offset 600, list width 400, indicator width 40 and left
                // padding 0 give 40, fully hidden; offset 640 gives 0, resting; 700 gives -60,
                // pulled past its width.
                int translationX = horizontalRange - offset - horizontalExtent + getWidth() + offsetWidth;
                setTranslationX(translationX);

                // 向左滑动
                if (translationX < 0)
                    dispatchOverScroll(translationX, recyclerView.getScrollState());

            } else if (adapter.getItemCount() == 0) {

                // Empty list: a 400-pixel list and a 40-pixel view give -180, which centres the
                // indicator when it rests at the right edge of a parent as wide as the list.
                int translationX = -recyclerView.getWidth() / 2 + getMeasuredWidth() / 2;
                setTranslationX(translationX);

            } else {
                // 不显示加载view
                setTranslationX(getMeasuredWidth());
            }
        }
    }

    protected void dispatchOverScroll(int translationX, int scrollState) {

        // Only an active drag can arm READY.
        boolean overScroll = RecyclerView.SCROLL_STATE_DRAGGING == scrollState;
        if (currentState != STATE_EXECUTE) {

            if (overScroll && translationX < -getWidth()) {
                setCurrentState(STATE_READY);
            }

            if (translationX > -getWidth()) {
                setCurrentState(STATE_NORMAL);
            }

            // Leaving the dragging state while still past the threshold in READY means the finger
            // was released there, which triggers EXECUTE.
            if (scrollState != this.scrollState) {

                if (this.scrollState == RecyclerView.SCROLL_STATE_DRAGGING
                        && translationX < -getWidth()
                        && currentState == STATE_READY) {
                    setCurrentState(STATE_EXECUTE);
                }

                this.scrollState = scrollState;
            }
        }
    }


    public void bindWith(final RecyclerView recyclerView) {

        this.recyclerView = recyclerView;
        // Deferred to the list's next layout pass; the listener removes itself first, so the setup
        // runs once per bind.
        this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Skipped when this view is no longer attached to a window.
                if (getWindowToken() != null) {

                    // Right padding equal to the indicator width, with clipToPadding off, lets the
                    // last item scroll clear of the indicator while items still draw into the
                    // padding.
                    recyclerView.setPadding(
                            recyclerView.getPaddingLeft(),
                            recyclerView.getPaddingTop(),
                            getDefaultSize()[0],
                            recyclerView.getPaddingBottom()
                    );

                    recyclerView.setClipToPadding(false);
                    // Remove, then add, so rebinding never registers the listener twice.
                    recyclerView.removeOnScrollListener(computePositionListener);
                    recyclerView.addOnScrollListener(computePositionListener);
                }
            }
        });

    }

    public void unBind() {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(computePositionListener);
            this.recyclerView = null;
        }
    }

    /**
     * 状态回调接口
     */
    public interface StateListener {

        void onStateChange(NextView nextView, int status);
    }
}
