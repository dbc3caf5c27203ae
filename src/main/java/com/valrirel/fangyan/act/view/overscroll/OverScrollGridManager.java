/*
 * GridLayoutManager whose horizontal scrolling is routed through an OverScrollHorizontalImpl,
 * which calls back into superScrollHorizontalBy for the normal grid scroll and keeps the
 * over-scroll distance that getOverScrollDistance reports.
 */
package com.valrirel.fangyan.act.view.overscroll;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Over Scroll 支持 GridLayoutManager
 */
public class OverScrollGridManager extends GridLayoutManager implements OverScrollHorizontalImpl.OverScrollLayoutManager {

    OverScrollHorizontalImpl mOverScrollVerticalImpl;

    public OverScrollGridManager(RecyclerView recyclerView, int spanCount) {
        super(recyclerView.getContext(), spanCount);
        // The platform edge glow is turned off because over-scroll is shown by translating the
        // children instead.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mOverScrollVerticalImpl = new OverScrollHorizontalImpl(recyclerView);
    }

    public OverScrollGridManager(RecyclerView recyclerView, int spanCount, int orientation, boolean reverseLayout) {
        super(recyclerView.getContext(), spanCount, orientation, reverseLayout);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mOverScrollVerticalImpl = new OverScrollHorizontalImpl(recyclerView);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The helper returns dx in every case, so RecyclerView treats each requested distance as
        // consumed.
        return mOverScrollVerticalImpl.scrollHorizontalBy(this, dx, recycler, state);
    }

    @Override
    public int superScrollHorizontalBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Gives the helper the unmodified grid scroll without re-entering the override above.
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int getOverScrollDistance() {
        return mOverScrollVerticalImpl.getOverScrollDistance();
    }
}
