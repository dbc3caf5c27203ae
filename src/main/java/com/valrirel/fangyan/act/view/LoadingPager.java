/*
 * A RelativeLayout that stacks a 48dp title bar over four full-size pages (loading, error,
 * pull-to-refresh empty and success) and shows the page that matches mCurState. asynLoadData or
 * asynChangeData submits a LoadDataTask to a thread pool. The task runs the subclass's loadData
 * off the main thread, stores the resulting state, then posts to the main handler to end any pull
 * refresh and redraw. The success content is built lazily by initSuccessView the first time the
 * state reaches success; after that, loads go through asynChangeData. Network changes arrive
 * through a SystemCallback registered in onActivityCreated and removed in onActivityDestroyed,
 * which updates mHasNet, the tip banner and the registered holders.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.NetworkStatus;
import com.weldevel.base.utils.ThreadPoolProxy;
import com.weldevel.base.utils.http.HttpConnectManager;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.holder.BaseHolder;
import com.valrirel.fangyan.act.view.ptrrefresh.ClassicRefreshFrameLayout;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrDefaultHandler;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrHandler;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.service.BackendBridge;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadingPager extends RelativeLayout {
    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_EMPTY = 3;
    public static final int STATE_DATACHANGE = 4;
    /**
     * Written on the pool thread by LoadDataTask and read on the main thread. STATE_DATACHANGE
     * marks a silent reload during which the currently visible page is left as it is.
     */
    public int mCurState = STATE_LOADING;

    private View mLoadingView;
    private View mErrorView;
    private ClassicRefreshFrameLayout mEmptyView;
    private FrameLayout mSuccessView;
    private View mCheckNetworkTip;
    private boolean mNeedShowNetTip = false;
    private boolean mHasNet = true;
    private SystemCallback mSystemCallback;
    /**
     * Holders told about network changes in setNetChange; addNetChangerObserver skips duplicates,
     * and onActivityDestroyed empties the list.
     */
    private List<BaseHolder> mHolders = new ArrayList<BaseHolder>();


    private View mCompleteView;
    private Context mContext;

    public LoadingPager(Context context) {
        this(context, null);
    }

    public LoadingPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initCommonView calls the abstract addTitleView and the overridable getEmptyView from this
     * constructor, so a subclass's own field initializers have not yet run when they execute.
     */
    public LoadingPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initEnv();
        initCommonView(mContext);
        initListener();
    }


    private void initEnv() {
        mSystemCallback = new SystemCallback();
    }

    private void initCommonView(Context context) {
        //标题
        addView(addTitleView(), RelativeLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dp2px(mContext, 48));

        // One LayoutParams object is shared by all four pages, each pushed down 48dp by topMargin
        // so it sits below the title bar.
        LayoutParams layoutParams = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = DeviceUtils.dp2px(mContext, 48);

        //加载页面
        mLoadingView = View.inflate(context, R.layout.pager_loading, null);
        addView(mLoadingView, layoutParams);

        //错误页面
        mErrorView = View.inflate(context, R.layout.pager_error, null);
        addView(mErrorView, layoutParams);

        //空数据页面
        mEmptyView = (ClassicRefreshFrameLayout) View.inflate(context, R.layout.pager_empty, null);
        addView(mEmptyView, layoutParams);
        FrameLayout emptyContainer = (FrameLayout) mEmptyView.findViewById(R.id.fl_empty_container);
        emptyContainer.addView(getEmptyView());

        //成功页面
        mSuccessView = (FrameLayout) View.inflate(context, R.layout.pager_success, null);
        addView(mSuccessView, layoutParams);

        //网络检查提示信息
        mCheckNetworkTip = View.inflate(context, R.layout.pager_check_network, null);
        // The tip is added to the success container before any content exists; the content is
        // later inserted at index 0, so the tip draws above it.
        mSuccessView.addView(mCheckNetworkTip, LayoutParams.MATCH_PARENT, DeviceUtils.dp2px(mContext, 48));

        // mCurState starts as STATE_LOADING, so only the loading page is visible until the first
        // load finishes.
        refreshUiByState();
    }

    private void initListener() {
        mErrorView.findViewById(R.id.btn_refresh).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button shows the loading page and refuses to load while offline.
                asynLoadData(true, true);
            }
        });
        mEmptyView.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh passes showLoading false, so the empty page stays visible while
                // the pull header shows progress.
                asynLoadData(false, true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    private void onRefreshComplete() {
        mEmptyView.refreshComplete();
    }

    private void refreshUiByState() {
        mLoadingView.setVisibility((mCurState == STATE_LOADING) ? View.VISIBLE : View.GONE);
        mErrorView.setVisibility((mCurState == STATE_ERROR) ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility((mCurState == STATE_EMPTY) ? View.VISIBLE : View.GONE);
        mSuccessView.setVisibility((mCurState == STATE_SUCCESS) ? View.VISIBLE : View.GONE);

        //成功
        if (mCompleteView == null && mCurState == STATE_SUCCESS) {
            mCompleteView = initSuccessView();
            mSuccessView.addView(mCompleteView, 0);
        }
        // Called on every redraw in the success state, including right after the content is first
        // created.
        if (mCompleteView != null && mCurState == STATE_SUCCESS) {
            refreshSuccessUIComplete();
        }
    }

    private LoadDataTask mLoadDataTask;

    /**
     * 刷新列表及所有
     */
    public void asynLoadData(boolean showLoading, boolean checkNet) {
        //没有网络，在检查一次网络
        if (checkNet && !mHasNet) {
            // Ends the pull-refresh animation so the empty page is not left spinning when the load
            // is refused.
            onRefreshComplete();
            Toast.show(this, R.string.toast_check_net);
            return;
        }

        //有成功页面
        if (mCompleteView != null) {
            asynChangeData(checkNet);
            return;
        }

        //无成功页面
        if (mCurState != STATE_SUCCESS && mLoadDataTask == null) {
            mCurState = STATE_LOADING;
            // With showLoading false, the state becomes LOADING but the visible page is not
            // switched, for example the empty page during a pull.
            if (showLoading)
                refreshUiByState();
            mLoadDataTask = new LoadDataTask();
            ThreadPoolProxy.getInstance().submit(mLoadDataTask);
        }
    }

    public void asynChangeData(boolean checkNet) {
        //没有网络，在检查一次网络
        if (checkNet && !mHasNet) {
            onRefreshComplete();
            // Redraws the current state so the page that was visible before the refused reload
            // stays shown.
            refreshUiByState();
            Toast.show(this, R.string.toast_check_net);
            return;
        }

        //无提示数据切换
        if (mCompleteView != null && mLoadDataTask == null) {
            // From the error page the loading page is shown; from any other state the success page
            // stays up until the result arrives.
            if (mCurState == STATE_ERROR) {
                mCurState = STATE_LOADING;
                refreshUiByState();
            } else {
                mCurState = STATE_DATACHANGE;
            }
            mLoadDataTask = new LoadDataTask();
            ThreadPoolProxy.getInstance().submit(mLoadDataTask);
        }
    }

    public void setSuccessViewBackground(int backgroundId) {
        mSuccessView.setBackgroundResource(backgroundId);
    }

    class LoadDataTask implements Runnable {
        @Override
        public void run() {
            // Runs on the pool thread, so loadData may block. A null result would throw
            // NullPointerException on the next call.
            final LoadedResult resultState = loadData();
            mCurState = resultState.getState();

            // View changes must happen on the main thread, so the redraw is posted there rather
            // than run here.
            HttpConnectManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onRefreshComplete();
                    refreshUiByState();
                }
            });

            // Cleared on the pool thread once the redraw is posted, which allows the next
            // asynLoadData or asynChangeData call to start a load.
            mLoadDataTask = null;
        }
    }


    public boolean hasNet() {
        return this.mHasNet;
    }

    public void setNetTip(boolean hasTip) {
        mNeedShowNetTip = hasTip;
    }

    /**
     * 增加联网观察者
     */
    public void addNetChangerObserver(BaseHolder observer) {
        if (!mHolders.contains(observer)) {
            mHolders.add(observer);
        }
    }

    /**
     * 移除联网观察者
     */
    public void removeNetChangerObserver(BaseHolder observer) {
        if (mHolders.contains(observer)) {
            mHolders.remove(observer);
        }
    }

    /**
     * 返回空数据布局
     */
    public View getEmptyView() {
        return View.inflate(getContext(), R.layout.empty_view, null);
    }

    /**
     * 返回成功界面
     */
    public abstract View initSuccessView();

    /**
     * 在更新时，每需要刷新界面调用这个方法
     */
    public void refreshSuccessUIComplete() {

    }

    /**
     * 返回应用标题栏
     */
    public abstract View addTitleView();

    /**
     * 加载数据
     */
    public abstract LoadedResult loadData();

    /**
     * Maps each loadData outcome to a state constant; loadData cannot yield STATE_LOADING or
     * STATE_DATACHANGE.
     */
    public enum LoadedResult {
        SUCCESS(STATE_SUCCESS),
        ERROR(STATE_ERROR),
        EMPTY(STATE_EMPTY);

        int state;

        public int getState() {
            return state;
        }

        LoadedResult(int state) {
            this.state = state;
        }
    }


    public void onActivityCreated() {
        BackendBridge.getInstance().addCallback(mSystemCallback);
    }

    public void onActivityDestroyed() {
        // Unregisters the callback so network events no longer reach this view or its holders
        // after the activity ends.
        mHolders.clear();
        BackendBridge.getInstance().removeCallback(mSystemCallback);
    }


    private void setNetChange(boolean isConnect) {
        mHasNet = isConnect;
        // When setNetTip(false) has been set, the banner stays hidden whatever the connectivity.
        if (mNeedShowNetTip) {
            mCheckNetworkTip.setVisibility(isConnect ? View.GONE : View.VISIBLE);
        } else {
            mCheckNetworkTip.setVisibility(View.GONE);
        }

        for (BaseHolder item : mHolders) {
            item.setHasNet(isConnect);
        }
    }


    class SystemCallback extends BackendBridge.SystemCallback {

        @Override
        protected void handleNetworkChanged(boolean connected, int subType) {
            super.handleNetworkChanged(connected, subType);
            // The connected argument is ignored; the status is queried again, and only
            // NETWORK_NULL counts as offline, so Wi-Fi and every other type mark the network as
            // available.
            NetworkStatus networkStatus = NetworkStatus.getNetworkStatus(mContext);
            if (NetworkStatus.NETWORK_NULL.equals(networkStatus)) {
                setNetChange(false);
            } else if (NetworkStatus.NETWORK_WIFI.equals(networkStatus)) {
                setNetChange(true);
            } else {
                setNetChange(true);
            }
        }

    }

}
