/*
 * LinearLayoutManager that passes each horizontal scroll to an OverScrollHorizontalImpl. The
 * helper calls superScrollHorizontalBy for the plain linear scroll, turns any surplus into an
 * over-scroll distance, and getOverScrollDistance exposes that distance to the list.
 */
package com.valrirel.fangyan.act.view.overscroll;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Over Scroll 支持 LinearLayoutManager
 */
public class OverScrollLinearLayoutManager extends LinearLayoutManager implements OverScrollHorizontalImpl.OverScrollLayoutManager {

    OverScrollHorizontalImpl mOverScrollHorizontalImpl;

    public OverScrollLinearLayoutManager(RecyclerView recyclerView) {
        super(recyclerView.getContext());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mOverScrollHorizontalImpl = new OverScrollHorizontalImpl(recyclerView);
    }

    public OverScrollLinearLayoutManager(RecyclerView recyclerView, int orientation, boolean reverseLayout) {
        super(recyclerView.getContext(), orientation, reverseLayout);
        // Edge glow is disabled since over-scroll is drawn by shifting the child views.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mOverScrollHorizontalImpl = new OverScrollHorizontalImpl(recyclerView);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every dx comes back as fully consumed, whether it scrolled the list or only changed the
        // over-scroll distance.
        return mOverScrollHorizontalImpl.scrollHorizontalBy(this, dx, recycler, state);
    }

    @Override
    public int superScrollHorizontalBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The base scroll, reachable by the helper without looping back into the override above.
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int getOverScrollDistance() {
        return mOverScrollHorizontalImpl.getOverScrollDistance();
    }
}
