/*
 * Horizontal list with a pull-past-the-end load-more trigger: a FrameLayout holds a full-size
 * RecyclerView and, pinned right and vertically centred over it, a NextView. The list always runs
 * on an over-scroll layout manager, so dragging past the last item shifts the children and the
 * reported scroll offset, which the bound NextView reads to slide into view and advance its state.
 * When the NextView enters STATE_EXECUTE, the listener's onLoadMore receives that view, so the
 * caller can call setComplete on it once loading ends.
 */
package com.valrirel.fangyan.act.view.overscroll;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * 左右滑屏加载更多 控件
 */
public class HorizontalLoadRecyclerView extends FrameLayout implements NextView.StateListener {

    NextView mNextView;
    RecyclerView recyclerView;
    /**
     * Receives onLoadMore; while null, EXECUTE transitions are ignored.
     */
    LoadRefreshListener loadRefreshListener; // 加载监听器

    public HorizontalLoadRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalLoadRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalLoadRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout manager is built against the list before setLayoutManager sees it; being an
        // over-scroll manager already, it passes through unchanged.
        this.recyclerView = new InnerRecyclerView(this.getContext());
        recyclerView.setLayoutManager(new OverScrollLinearLayoutManager(recyclerView, LinearLayoutManager.HORIZONTAL, false));
        this.addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setNextView(new DefaultNextView(getContext()));
    }

    public void setDefaultNextView() {
        setNextView(new DefaultNextView(getContext()));
    }

    public void setNextView(NextView mNextView) {

        // Detach the previous indicator fully: clear its state listener, remove its scroll
        // listener from the list, then take it out of the layout.
        if (this.mNextView != null) {
            this.mNextView.setStateListener(null);
            this.mNextView.unBind();
            this.removeView(this.mNextView);
        }

        this.mNextView = mNextView;
        // Passing null leaves the list with no indicator.
        if (mNextView != null) {
            this.addView(mNextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT | Gravity.CENTER_VERTICAL));
            mNextView.bindWith(recyclerView);
            mNextView.setStateListener(this);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onStateChange(NextView view, int newState) {
        if (loadRefreshListener != null && newState == NextView.STATE_EXECUTE) {
            loadRefreshListener.onLoadMore(this, view);
        }
    }

    public void setLoadRefreshListener(LoadRefreshListener loadRefreshListener) {
        this.loadRefreshListener = loadRefreshListener;
    }

    /**
     * Overload choice is static: a LoadRefreshAdapter held in a variable typed
     * RecyclerView.Adapter lands here and is not registered as the load listener.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.recyclerView.setAdapter(adapter);
    }

    /**
     * 加载监听器
     */
    public interface LoadRefreshListener {

        /**
         * 请求加载更多
         */
        void onLoadMore(HorizontalLoadRecyclerView parent, NextView loadMoreView);
    }

    /**
     * 刷新 抽象Adapter
     */
    public static abstract class LoadRefreshAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> implements
            LoadRefreshListener {
    }

    public void setAdapter(LoadRefreshAdapter loadAdapter) {
        this.recyclerView.setAdapter(loadAdapter);
        setLoadRefreshListener(loadAdapter);
    }

    /**
     * OverScroll LayoutManager 代理
     */
    private static class InnerRecyclerView extends DispatchRecycleView {

        public InnerRecyclerView(Context context) {
            super(context);
        }

        @Override
        public void setLayoutManager(LayoutManager layout) {

            if (layout != null && !(layout instanceof OverScrollHorizontalImpl.OverScrollLayoutManager)) {

                // Only the exact GridLayoutManager and LinearLayoutManager classes are converted,
                // copying span count, orientation and reversal; their subclasses fall to the
                // exception.
                if (layout.getClass().equals(GridLayoutManager.class)) {
                    GridLayoutManager orgLayout = (GridLayoutManager) layout;
                    layout = new OverScrollGridManager(this, orgLayout.getSpanCount(),
                            orgLayout.getOrientation(), orgLayout.getReverseLayout());

                } else if (layout.getClass().equals(LinearLayoutManager.class)) {
                    LinearLayoutManager orgLayout = (LinearLayoutManager) layout;
                    layout = new OverScrollLinearLayoutManager(this,
                            orgLayout.getOrientation(), orgLayout.getReverseLayout());

                } else {
                    throw new IllegalArgumentException("LayoutManager " + layout
                            + " should be subclass of: "
                            + OverScrollLinearLayoutManager.class.getName());
                }

            }

            // Null, and managers that already implement the over-scroll interface, reach here
            // unchanged.
            super.setLayoutManager(layout);
        }


        @Override
        public int computeHorizontalScrollOffset() {

            LayoutManager layoutManager = getLayoutManager();
            int distance = 0;

            if (layoutManager instanceof OverScrollHorizontalImpl.OverScrollLayoutManager) {
                OverScrollHorizontalImpl.OverScrollLayoutManager layoutManagerHandler =
                        (OverScrollHorizontalImpl.OverScrollLayoutManager) layoutManager;
                distance = layoutManagerHandler.getOverScrollDistance();
            }

            // Over-scroll distance is negative past the end, so subtracting it makes the offset
            // grow with the pull: a base offset of 600 with distance -60 reports 660.
            return super.computeHorizontalScrollOffset() - distance;
        }
    }

}
