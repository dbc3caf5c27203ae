/*
 * Wraps a pull-to-refresh list whose pulls and optional scroll-ahead loading go to a
 * HolderRefreshListener when one is given, and otherwise to overridable template methods. Both
 * pull handlers and the preload listener share mIsRefresh, so only one load runs at a time. The
 * flag is set when a load starts and cleared only by refreshComplete, which the loading code must
 * call when data arrives or the list stays locked. Without network, a pull ends at once through
 * refreshComplete.
 */
package com.valrirel.fangyan.act.holder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.R;

/**
 * 可刷新的Holder基类
 *
 */

public abstract class RefreshBaseHolder<T> extends BaseHolder<T, PullToRefreshListView> {

    protected HolderRefreshListener mRefreshListener;

    private boolean mIsRefresh = false;
    private boolean mPrestrain = false;
    /**
     * Preload threshold. openAdvanceMode and setAdvanceSize may be called in either order, since
     * the scroll listener reads this value on each event.
     */
    private int mAdvanceSize = 10;

    public RefreshBaseHolder(Context context, @Nullable HolderRefreshListener listener) {
        super(context);
        // This is assigned after initHolderView has run, which works because the pull callbacks
        // read the field only when a pull happens.
        mRefreshListener = listener;
    }

    @Override
    protected PullToRefreshListView initHolderView() {
        PullToRefreshListView refreshList = (PullToRefreshListView) View.inflate(mContext,
                R.layout.activity_multi_task_list, null);
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!mIsRefresh) {
                    mIsRefresh = true;
                    if (mHasNet) {
                        if (mRefreshListener != null) {
                            mRefreshListener.onPullDownToRefresh();
                        } else {
                            onDownToRefresh();
                        }
                    } else {
                        refreshComplete();
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The load-more footer is shown on every pull-up, even when a load is already
                // running and the pull is otherwise ignored.
                showLoadmoreItem(true);
                if (mRefreshListener != null) {
                    mRefreshListener.showLoadmoreItem(true);
                }
                if (!mIsRefresh) {
                    mIsRefresh = true;
                    if (mHasNet) {
                        if (mRefreshListener != null) {
                            mRefreshListener.onPullUpToRefresh();
                        } else {
                            onUpToRefresh();
                        }
                    } else {
                        refreshComplete();
                    }
                }
            }
        });
        refreshList.getRefreshableView().setVerticalScrollBarEnabled(false);
        refreshList.getRefreshableView().setSelector(R.color.transparent);
        return refreshList;
    }

    /**
     * 设置刷新方式 详见Mode
     */
    public void setPullToRefreshMode(PullToRefreshBase.Mode mode) {
        mHolderView.setMode(mode);
    }

    /**
     * 开启或关闭预加载模式
     */
    public void openAdvanceMode(boolean open) {
        mPrestrain = open;
        if (open) {
            openPrestrainMode();
        } else {
            closePrestrainMode();
        }
    }

    /**
     * 设置预加载的数量，默认预加载10条数据
     */
    public void setAdvanceSize(int size) {
        mAdvanceSize = size;
    }

    /**
     * 开启预加载模式
     */
    private void openPrestrainMode() {
        mHolderView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int status) {
                if (mPrestrain) {
                    int size = mHolderView.getRefreshableView().getAdapter().getCount();
                    // Example with mAdvanceSize 10: the list needs at least 5 items (10 / 2 in
                    // integer math). With 30 items and last visible position 22, the gap of 8 is
                    // within 10, so a load starts.
                    if (size >= mAdvanceSize / 2
                            && size - mHolderView.getRefreshableView().getLastVisiblePosition() <= mAdvanceSize) {
                        if (mHasNet && !mIsRefresh) {
                            mIsRefresh = true;
                            // Preloading hides the load-more footer, while a manual pull-up shows
                            // it.
                            showLoadmoreItem(false);
                            if (mRefreshListener != null) {
                                mRefreshListener.showLoadmoreItem(false);
                            }
                            if (mRefreshListener != null) {
                                mRefreshListener.onPullUpToRefresh();
                            } else {
                                onUpToRefresh();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 关闭预加载模式
     */
    private void closePrestrainMode() {
        // Removing the scroll listener stops preloading. mPrestrain is also cleared, and the
        // listener checks it on each event.
        mHolderView.getRefreshableView().setOnScrollListener(null);
    }

    /*
    刷新的模板方法，用于子类必要时重写
     */
    protected void onDownToRefresh() {
    }

    ;

    protected void onUpToRefresh() {

    }

    ;

    protected void showLoadmoreItem(boolean show) {
    }

    /**
     * 刷新完成，在加载数据的过程中需要调用
     */
    public void refreshComplete() {
        // Both the flag reset and onRefreshComplete wait 300 ms, so pulls and preloads in that
        // window are still ignored.
        mHolderView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mIsRefresh = false;
                mHolderView.onRefreshComplete();
            }
        }, 300);
    }

    public interface HolderRefreshListener {

        void onPullDownToRefresh();

        void onPullUpToRefresh();

        void showLoadmoreItem(boolean show);
    }
}
