/*
 * Shows system notifications by merging a local database cache with pages fetched from the server.
 * onCreate loads the cache first, which sets min_id and max_id, and then posts the first request
 * through mHandler. Pull-down asks for the newest items with lastID 0, while pull-up asks for
 * older ones starting at min_id. handleReturnList keeps only ids outside the cached range, parses
 * them and marks them new, stores them through NotifyDao, appends them to readList and redraws. A
 * BackendBridge callback, registered in init and removed in onDestroy, shows or hides the
 * no-network banner.
 */
package com.valrirel.fangyan.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.NetworkStatus;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.NotifyListAdapter;
import com.valrirel.fangyan.act.model.SystemNotify;
import com.valrirel.fangyan.act.model.SystemNotifyResult;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.core.db.NotifyDao;
import com.valrirel.fangyan.http.OtherApi;
import com.valrirel.fangyan.service.BackendBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SystemNotifyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SystemNotifyActivity.class.getSimpleName();

    private PullToRefreshListView msgListView;
    private ListView mListView;

    /**
     * Page size 20 is sent with every request; PAGE_NO starts at 1 and nothing here changes it.
     */
    private final int PAGE_SIZE = 20;
    private int PAGE_NO = 1;
    private static final int FIRST_PAGE_NO = 1;

    private final int READED = 1;

    private NotifyListAdapter mAdapter;

    private NotifyDao mNotifyDao;
    private List<SystemNotify> readList;
    private List<SystemNotify> totalList;
    private boolean pageNoAdd = true;

    /**
     * Message codes handled by mHandler; WHAT_DATA_NULL marks an empty or unusable response, and
     * WHAT_REQUEST_DATA triggers a fetch.
     */
    private static final int WHAT_DATA_NULL = 1286;
    private static final int WHAT_REQUEST_DATA = 1287;

    /**
     * Both ids stay at -1 until updateIDS sees a non-empty readList, and they bound the range of
     * ids treated as already cached.
     */
    private int min_id = -1; //列表本地缓存最后一条数据的id
    private int max_id = -1; //列表本地缓存第一条数据的id

    private TextView mCheckNetwork;

    /**
     * 0 asks the server for the newest notifications; a positive value, set from min_id on
     * pull-up, asks for items older than that id.
     */
    private int lastID = 0;
    /**
     * Becomes true after the first manual pull and stays true, so the "no more data" toast never
     * appears for automatic loads.
     */
    private boolean figerToLoad = false;

    private NoDataLoadingView mNoDataLoadingView;

    protected BackendBridge mBridge;
    private NetworkCallback mNetworkCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_notify_layout);
        init();
        // The cache must be read, and its id range computed, before the first response is
        // filtered, or cached items could be fetched and stored again.
        readLocalList();
        mHandler.sendEmptyMessage(WHAT_REQUEST_DATA);
    }

    private void readLocalList() {
        // queryAll may give null or an empty list; either way readList ends up as a usable list so
        // later addAll calls work.
        readList = mNotifyDao.queryAll();
        if (readList != null && readList.size() > 0) {
            updateList();
        } else {
            readList = new ArrayList<SystemNotify>();
        }
        lastID = 0;
        Log.i(TAG, "readLocalList: min_id:" + min_id + ",max_id:" + max_id);
    }

    private void updateIDS() {
        // Relies on SystemNotify sorting in descending id order, so the last element holds the
        // smallest id and the first the largest; for ids [9, 7, 4], min_id is 4 and max_id is 9.
        // An empty list leaves the previous values in place.
        Collections.sort(readList);
        //本地缓存数据逆序排列
        if (readList.size() > 0) {
            min_id = readList.get(readList.size() - 1).getId();
            max_id = readList.get(0).getId();
        }
    }

    private void init() {
        mNotifyDao = NotifyDao.getInstance(this);
        findViewById(R.id.common_title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.common_title_text)).setText(R.string.msg_center_notify);
        mCheckNetwork = (TextView) findViewById(R.id.check_network);
        footView = new View(this);
        footer_params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);

        msgListView = (PullToRefreshListView) findViewById(R.id.lv_systemNotify);
        mListView = msgListView.getRefreshableView();

        // The footer is attached before any adapter is set; updateList later removes it and
        // re-adds it only when there are items.
        mListView.addFooterView(footView);
        // BOTH enables pull-down for newer items and pull-up for older ones through the listener
        // below.
        msgListView.setMode(PullToRefreshBase.Mode.BOTH);
        msgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                figerToLoad = true;
                lastID = 0;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                figerToLoad = true;
                // A min_id of 0 or less means nothing is cached to page back from, so the refresh
                // widgets are closed at once without a request.
                if (min_id <= 0) {
                    mNoDataLoadingView.onRefreshComplete();
                    msgListView.onRefreshComplete();
                    showNoMore();
                } else {
                    lastID = min_id;
                    requestData();
                }
            }

        });
        mNoDataLoadingView = (NoDataLoadingView) findViewById(R.id.view_no_data_loading);
        mNoDataLoadingView.setNoDataRefreshListener(new NoDataLoadingView.NoDataRefresh() {

            @Override
            public void noDataRefresh(PtrFrameLayout in) {
                // Retrying from the empty view goes through the same handler path as the initial
                // load.
                mHandler.sendEmptyMessage(WHAT_REQUEST_DATA);
            }
        });
        mNetworkCallback = new NetworkCallback();
        mBridge = BackendBridge.getInstance();
        // The callback is removed again in onDestroy; checkNetwork sets the banner's starting
        // state, since the callback only reacts to changes.
        mBridge.addCallback(mNetworkCallback);
        checkNetwork();
    }

    View footView;
    AbsListView.LayoutParams footer_params;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_DATA_NULL:
                    showNoMore();
                    requestNoData();
                    break;

                case WHAT_REQUEST_DATA:
                    requestData();
                    break;
            }
        }
    };

    private void requestData() {
        OnRequestListener listener = new OnRequestListener() {
            @Override
            public void onResponse(String tag, int code, Object jsonBean,
                                   int requestCode, RequestParams requestParams,
                                   Map<String, String> headers) {
                // Both refresh widgets are completed before the payload is inspected, so their
                // spinners stop whether the reply holds data or not.
                mNoDataLoadingView.onRefreshComplete();//这个是上拉下拉控件的关键
                msgListView.onRefreshComplete();
                if (jsonBean != null && jsonBean instanceof SystemNotifyResult) {
                    SystemNotifyResult result = (SystemNotifyResult) jsonBean;
                    if (result.data != null && result.data.msgs != null && result.data.msgs.size() > 0) {
                        handleReturnList(result.data.msgs);
                    } else {
                        // An empty message list posts WHAT_DATA_NULL, which shows the toast only
                        // after a manual pull and redraws the list from the existing cache.
                        mHandler.sendEmptyMessage(WHAT_DATA_NULL);
                    }
                } else {
                    //未返回数据
                    mHandler.sendEmptyMessage(WHAT_DATA_NULL);
                }
            }
        };
        OtherApi.getSystemNotify(listener, SystemNotifyActivity.this, lastID, PAGE_SIZE, PAGE_NO);
    }

    private void requestNoData() {
        updateList();
    }

    private void hideListViewShowLoading() {
        msgListView.setVisibility(View.GONE);
        mNoDataLoadingView.setVisibility(View.VISIBLE);
        mNoDataLoadingView.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);
    }

    /**
     * Recomputes the id range, then removes the footer before conditionally re-adding it so it is
     * never attached twice. It switches between the list and the empty view, creates the adapter
     * on the first call and swaps its data on later calls.
     */
    private void updateList() {
        updateIDS();
        mListView.removeFooterView(footView);
        if (readList.size() > 0) {
            mListView.addFooterView(footView);
            showHideNoData(false);
        } else {
            showHideNoData(true);
        }
        if (mAdapter == null) {
            mAdapter = new NotifyListAdapter(SystemNotifyActivity.this, readList);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setData(readList);
            mAdapter.notifyDataSetChanged();
        }
    }


    private void showHideNoData(boolean show) {
        if (show) {
            mNoDataLoadingView.setVisibility(View.VISIBLE);
            mNoDataLoadingView.showViewModel(NoDataLoadingView.MODEL_SHOW_NO_DATA);
            mListView.setVisibility(View.GONE);
        } else {
            mNoDataLoadingView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Items above max_id are collected first and items below min_id second; ids inside the cached
     * range, bounds included, are dropped. With a cache of 4..9 and a reply of 12, 9, 6, 3,
     * newData becomes [12, 3]. With an empty cache both bounds are -1, so every non-negative id
     * passes the first loop exactly once.
     */
    private void handleReturnList(List<SystemNotify> returnList) {

        List<SystemNotify> newData = null;
        if (returnList != null && returnList.size() > 0) {
            newData = new ArrayList<>();
            //新数据添加
            for (SystemNotify systemNotify : returnList) {
                if (systemNotify.getId() > max_id) {
                    newData.add(systemNotify);
                }
            }
            //老数据添加
            for (SystemNotify systemNotify : returnList) {
                if (systemNotify.getId() < min_id) {
                    newData.add(systemNotify);
                }
            }

            if (newData.size() > 0) {
                // Broadcasts that the notification red point should be hidden, because new items
                // are now on screen.
                Intent ip = new Intent("com.valrirel.fangyan.notifyRedPoint.reset");
                ip.putExtra("showNotifyRedPoint", false);
                sendBroadcast(ip);
                Log.i(TAG, "handleReturnList: newData.size :" + newData.size());
                // Only the items from this batch keep the "new" mark; everything already in the
                // list loses it.
                for (SystemNotify item : readList) {
                    item.setNew(false);
                }
                for (SystemNotify item : newData) {
                    //解析数据
                    item.parse();
                    item.setNew(true);
                }
                mNotifyDao.insertAList(newData);
                readList.addAll(newData);
                //执行更新所有NotRead变为Read
                mNotifyDao.updateReadState();
                // updateList sorts the enlarged list again and widens min_id and max_id to cover
                // the new items.
                updateList();
                Log.i(TAG, "handleReturnList:min_id:" + min_id + ",max_id:" + max_id);
            } else {
                // The reply held only ids that are already cached: the toast may show, all "new"
                // marks are cleared and the list is redrawn.
                showNoMore();
                for (SystemNotify item : readList) {
                    item.setNew(false);
                }
                updateList();
            }
        } else {
            showNoMore();
            mHandler.sendEmptyMessage(WHAT_DATA_NULL);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBridge.removeCallback(mNetworkCallback);
    }

    /**
     * Shows the toast only once figerToLoad is set, so automatic loads stay silent about reaching
     * the end.
     */
    private void showNoMore() {
        //只有当用户主动刷新才响应数据范围的问题，不然老是提示没有那么多了
        if (figerToLoad) {
            Toast.makeText(this, R.string.nomoredata, Toast.LENGTH_SHORT).show();
        }
    }

    private void checkNetwork() {
        NetworkStatus networkStatus = NetworkStatus.getNetworkStatus(this);
        if (NetworkStatus.NETWORK_NULL.equals(networkStatus)) {
            mCheckNetwork.setVisibility(View.VISIBLE);
        } else {
            mCheckNetwork.setVisibility(View.GONE);
        }
    }

    private class NetworkCallback extends BackendBridge.SystemCallback {

        @Override
        protected void handleNetworkChanged(boolean available, int errorCode) {
            super.handleNetworkChanged(available, errorCode);
            NetworkStatus networkStatus = NetworkStatus.getNetworkStatus(SystemNotifyActivity.this);

            if (NetworkStatus.NETWORK_NULL.equals(networkStatus)) {
                mCheckNetwork.setVisibility(View.VISIBLE);
            } else if (NetworkStatus.NETWORK_WIFI.equals(networkStatus)) {
                mCheckNetwork.setVisibility(View.GONE);
            } else {
                mCheckNetwork.setVisibility(View.GONE);
            }


        }

    }
}
