/*
 * Shows the current user's own prize-task records as a paged pull-to-refresh list. initView wires
 * pull-down, pull-up and the empty view's refresh to requestGetTaskList and sends the first
 * request. GFTaskApi answers through onResponse, which stores the result and posts a message to
 * mHandler. mHandler creates a MyPrizeTaskAdapter for the first page or appends to it for later
 * pages, and it advances page only when rows arrived. A TaskAdResult reply is also accepted and
 * kept in mTaskAdResult.
 */
package com.valrirel.fangyan.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.MyPrizeTaskAdapter;
import com.valrirel.fangyan.act.model.PrizeTaskListResult;
import com.valrirel.fangyan.act.model.TaskAdResult;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.http.GFTaskApi;

import java.util.Map;

public class PrizeTaskMeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRequestListener {
    private static final String TAG = "PrizeTaskMeActivity";
    private static final int WHAT_INIT_TASK_LIST = 1;
    private static final int WHAT_INIT_AD = 2;
    private static final int WHAT_ERROR = 3;
    private ListView mListView;

    /**
     * Page to fetch next, counted from 1; after a non-empty load it already names the following
     * page.
     */
    private int page = 1;
    private int per_page = 10;
    private NoDataLoadingView mView_no_data_loading;
    private PullToRefreshListView mplv_video_list;

    private MyPrizeTaskAdapter mTaskAdapter;

    private PrizeTaskListResult mTaskResult;
    /**
     * Public field, set by onResponse when the reply is a TaskAdResult.
     */
    public TaskAdResult mTaskAdResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prize_task_me_activity);
        initView();
    }


    private void initView() {
        mplv_video_list = (PullToRefreshListView) findViewById(R.id.plv_video_list);
        mListView = mplv_video_list.getRefreshableView();
        // mHandler swaps in the adapter as click listener after the first page loads.
        mListView.setOnItemClickListener(this);
        mplv_video_list.setMode(PullToRefreshBase.Mode.BOTH);

        mplv_video_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page must be 1 before the request so that mHandler rebuilds the adapter instead
                // of appending to old rows.
                page = 1;
                requestGetTaskList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e(TAG, "onPullUpToRefresh");
                // Sends the current page unchanged, because mHandler already advanced it after the
                // last non-empty page.
                requestGetTaskList();
            }
        });

        mView_no_data_loading = (NoDataLoadingView) findViewById(R.id.view_no_data_loading);
        mView_no_data_loading.setNoDataRefreshListener(new NoDataLoadingView.NoDataRefresh() {
            @Override
            public void noDataRefresh(PtrFrameLayout ptrFrameLayout) {
                // A retry from the empty view starts again at page 1.
                page = 1;
                requestGetTaskList();
            }
        });
        // Stays on screen until mHandler handles the first reply and switches to hidden or
        // no-data.
        mView_no_data_loading.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);

        View backView = findViewById(R.id.common_title_back);
        backView.setOnClickListener(this);

        // Starts the first load; the reply comes back through onResponse.
        initData();
        TextView title = (TextView) findViewById(R.id.common_title_text);
        title.setText(R.string.task_me_task_title);
    }


    private void initData() {
        requestGetTaskList();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * 请求我的有奖任务列表
     */
    private void requestGetTaskList() {
        // This request takes no task id, only page and per_page, with this used as both context
        // and OnRequestListener.
        GFTaskApi.getPrizeTaskRecords(this, this, page, per_page);
    }

    @Override
    public void onResponse(String s, int requestCode, Object o, int i1, RequestParams requestParams, Map<String, String> map) {
        // Null means nothing usable came back. On page 1 mTaskResult is cleared so that mHandler
        // shows the no-data view. Past page 1, WHAT_ERROR only stops the spinners and leaves the
        // loaded rows in place.
        if (o == null) {
            // The constant 1 doubles as the first-page test against page.
            if (WHAT_INIT_TASK_LIST == page) {
                mTaskResult = null;
                mHandler.sendEmptyMessage(WHAT_INIT_TASK_LIST);
            } else {
                mHandler.sendEmptyMessage(WHAT_ERROR);
            }
            return;
        } else {
            if (o instanceof PrizeTaskListResult) {
                mTaskResult = (PrizeTaskListResult) o;
                mHandler.sendEmptyMessage(WHAT_INIT_TASK_LIST);
            } else if (o instanceof TaskAdResult) {
                mTaskAdResult = (TaskAdResult) o;
                mHandler.sendEmptyMessage(WHAT_INIT_AD);
            }
        }
    }

    /**
     * Built along with the activity on the main thread, so adapter and view changes from these
     * messages run there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_INIT_TASK_LIST:
                    mView_no_data_loading.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
                    // Trace: a first reply with 10 records sets a new adapter and page becomes 2.
                    // A pull-up fetches page 2, addList appends it and page becomes 3. An empty
                    // page 3 leaves page at 3 and the list unchanged.
                    if (mTaskResult != null && mTaskResult.data != null && !mTaskResult.data.isEmpty()) {
                        if (WHAT_INIT_TASK_LIST == page) {
                            mTaskAdapter = new MyPrizeTaskAdapter(PrizeTaskMeActivity.this, mTaskResult.data);
                            mListView.setAdapter(mTaskAdapter);
                            mListView.setOnItemClickListener(mTaskAdapter);
                        } else {
                            mTaskAdapter.addList(mTaskResult.data);
                        }
                        page++;
                    } else {
                        if (WHAT_INIT_TASK_LIST == page) {
                            // The no-data view appears only when the very first page is empty; an
                            // empty later page just leaves the list as it is.
                            mView_no_data_loading.showViewModel(NoDataLoadingView.MODEL_SHOW_NO_DATA);
                        }
                    }
                    // Spinners end on this path even when the reply was empty.
                    mplv_video_list.onRefreshComplete();
                    mView_no_data_loading.onRefreshComplete();
                    break;
                case WHAT_ERROR:
                    mplv_video_list.onRefreshComplete();
                    mView_no_data_loading.onRefreshComplete();
                    mView_no_data_loading.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
                    break;
            }
        }
    };


    /**
     * Launch helper; this screen needs no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PrizeTaskMeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener; pressing it closes the screen.
        switch (v.getId()) {
            case R.id.common_title_back:
                finish();
        }
    }


}
