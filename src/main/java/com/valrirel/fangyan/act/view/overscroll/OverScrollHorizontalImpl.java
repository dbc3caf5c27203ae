/*
 * Rubber-band over-scroll for horizontal layout managers. Scrolling the base manager cannot
 * consume becomes an over-scroll distance, stored here and shown by setting translationX on every
 * attached child; scrolling back first pays that distance off. When the list goes idle, the
 * distance is scrolled away with smoothScrollBy, and an adapter observer reapplies the translation
 * after a full data change.
 */
package com.valrirel.fangyan.act.view.overscroll;

import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import com.weldevel.base.utils.DeviceUtils;

/**
 * Over Scroll 支持
 */

public class OverScrollHorizontalImpl {

    private static final int OVER_SCROLL_DURATION = 180;

    RecyclerView mRecyclerView;
    long mStartOverScrollTime;
    /**
     * Distance scale for fling damping, passed through DeviceUtils.dp2px in the constructor.
     */
    private int mScrollWeight = 40;
    /**
     * Negative when pulled past the end, positive when pulled past the start.
     */
    private int mOverScrollDistance = 0;
    RecyclerView.Adapter lastRegAdapter;

    public OverScrollHorizontalImpl(RecyclerView recyclerView) {

        mRecyclerView = recyclerView;
        mScrollWeight = DeviceUtils.dp2px(recyclerView.getContext(), mScrollWeight);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resetOverScroll();
                }
            }
        });
    }

    private void resetOverScroll() {
        int startDistance = mOverScrollDistance > 0 ?
                Math.max(mOverScrollDistance, 0) : mOverScrollDistance;
        // Scrolling by the distance itself produces dx of the same sign, which the first two
        // branches of scrollHorizontalBy absorb until it reaches zero: -60 past the end is undone
        // by scrolling -60.
        mRecyclerView.smoothScrollBy(startDistance, 0);
        mStartOverScrollTime = 0;
    }

    public int scrollHorizontalBy(OverScrollLayoutManager layoutManage, int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {

        // Moving back toward content while past the start: dx only shrinks the distance, clamped
        // at zero, and none of it reaches the base manager; 30 with dx 50 becomes 0.
        if (getOverScrollDistance() > 0 && dx > 0) {

            int overScrollDistance = getOverScrollDistance() - dx;
            setOverScrollDistance(overScrollDistance >= 0 ? overScrollDistance : 0);

        } else if (getOverScrollDistance() < 0 && dx < 0) {

            int overScrollDistance = getOverScrollDistance() - dx;
            setOverScrollDistance(overScrollDistance <= 0 ? overScrollDistance : 0);

        } else {

            // The part of dx the base manager could not consume, positive at the end and negative
            // at the start.
            int orgOverScrollDistance = dx - layoutManage.superScrollHorizontalBy(dx, recycler, state);
            if (orgOverScrollDistance != 0) {

                if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {

                    if (mStartOverScrollTime <= 0)
                        mStartOverScrollTime = System.currentTimeMillis();

                    // 1 when the fling first over-scrolls, 0 after 180 ms, negative afterwards.
                    float timeScrollWindow = 1 - (System.currentTimeMillis() -
                            mStartOverScrollTime) / (float) OVER_SCROLL_DURATION;
                    // Averages the room left before mScrollWeight with double weight on time: no
                    // distance at the start gives 1, while half the weight after 90 ms gives 0.5,
                    // cubed to 0.125.
                    float percent = ((mScrollWeight - Math.abs(getOverScrollDistance()))
                            / (float) mScrollWeight + timeScrollWindow * 2) / 3;

                    percent = percent * percent * percent;// 缓和动画处理 先快后慢
                    // Negative values also land here, so a late or far fling ends in
                    // resetOverScroll.
                    percent = percent <= 0.05f ? 0f : percent; // 缓和动画 最后过渡

                    int computeOverScrollDistance = (int) (orgOverScrollDistance * percent);
                    if (Math.abs(computeOverScrollDistance) <= 0) {
                        resetOverScroll();
                    } else {
                        appendOverScrollDistance(-computeOverScrollDistance);
                    }

                } else if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {

                    // Dragging gives half resistance: 40 unconsumed pixels add -20.
                    appendOverScrollDistance(-orgOverScrollDistance / 2);
                }

            } else {
                // A fully consumed scroll clears any leftover over-scroll.
                setOverScrollDistance(0);
            }
        }

        return dx;
    }

    public int getOverScrollDistance() {
        return mOverScrollDistance;
    }

    public void appendOverScrollDistance(int distance) {
        setOverScrollDistance(mOverScrollDistance + distance);
    }

    public void setOverScrollDistance(int distance) {
        this.mOverScrollDistance = distance;

        if (mRecyclerView != null) {

            checkBindDataChange();

            int childCount = mRecyclerView.getChildCount();
            // Only the current children are shifted; views laid out later stay untranslated until
            // the next set.
            for (int index = 0; index < childCount; index++)
                mRecyclerView.getChildAt(index).setTranslationX(distance);
        }
    }

    private void checkBindDataChange() {
        if (mRecyclerView != null) {

            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();

            // Moves the observer to whichever adapter is current, registering once per adapter.
            if (adapter != lastRegAdapter) {
                if (lastRegAdapter != null)
                    lastRegAdapter.unregisterAdapterDataObserver(syncOverScrollWhenDataChange);

                if (adapter != null)
                    adapter.registerAdapterDataObserver(syncOverScrollWhenDataChange);
                lastRegAdapter = adapter;
            }
        }
    }

    private RecyclerView.AdapterDataObserver syncOverScrollWhenDataChange = new RecyclerView.AdapterDataObserver() {

        // Only the whole-data change callback reapplies the distance, after the next layout so the
        // new children exist.
        @Override
        public void onChanged() {

            mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    setOverScrollDistance(mOverScrollDistance);
                }
            });
        }
    };

    public interface OverScrollLayoutManager {

        int getOverScrollDistance();

        int superScrollHorizontalBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state);
    }
}
