/*
 * Shows the paged list of users awarded for one task, whose id comes in the launching intent.
 * Loading starts from initView and repeats on pull-down, pull-up or the empty view's refresh. Each
 * of these asks GFTaskApi for the current page and passes this activity in as the response
 * listener. onResponse stores the parsed result and posts a message to mHandler, which builds the
 * adapter on page 1 or appends to it on later pages, then advances page. The page counter is the
 * shared state: refreshes reset it to 1, and only a non-empty page advances it.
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
import com.valrirel.fangyan.act.adapter.PrizeTaskAwardUserAdapter;
import com.valrirel.fangyan.act.model.LevelUserResult;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.http.GFTaskApi;

import java.util.Map;

public class PrizeTaskAwardActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRequestListener {
    private static final String TAG = "PrizeTaskAwardActivity";
    /**
     * Intent extra key for the task id; startActivity writes it and onCreate reads it.
     */
    public static final String EXTRA_TASK_ID = "EXTRA_TASK_ID";
    private static final int WHAT_INIT_TASK_LIST = 1;
    private static final int WHAT_INIT_AD = 2;
    private static final int WHAT_ERROR = 3;
    private ListView mListView;

    private int mTaskId;
    /**
     * Next page to request, counted from 1. After a successful load it already points past the
     * last loaded page, so pull-up requests it without changing it.
     */
    private int page = 1;
    /**
     * Page size sent with every getLevelUsers request.
     */
    private int per_page = 10;
    private NoDataLoadingView mView_no_data_loading;
    private PullToRefreshListView mplv_video_list;

    private PrizeTaskAwardUserAdapter mAdapter;
    private LevelUserResult mLevelResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prize_task_award_activity);
        Intent intent = getIntent();
        // If the extra is missing this gives -1, and that value is sent to getLevelUsers as is.
        mTaskId = intent.getIntExtra(EXTRA_TASK_ID, -1);
        initView();


    }


    private void initView() {
        mplv_video_list = (PullToRefreshListView) findViewById(R.id.plv_video_list);
        mListView = mplv_video_list.getRefreshableView();
        // mHandler replaces this listener with the adapter once page 1 has loaded.
        mListView.setOnItemClickListener(this);
        // BOTH turns on pull-down (reload from page 1) and pull-up (next page) at the same time.
        mplv_video_list.setMode(PullToRefreshBase.Mode.BOTH);
        mplv_video_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset before the request so the reply counts as page 1 and replaces the adapter
                // instead of appending to it.
                page = 1;
                requestGetAwardUser();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e(TAG, "onPullUpToRefresh");
                requestGetAwardUser();
            }
        });

        mView_no_data_loading = (NoDataLoadingView) findViewById(R.id.view_no_data_loading);
        mView_no_data_loading.setNoDataRefreshListener(new NoDataLoadingView.NoDataRefresh() {
            @Override
            public void noDataRefresh(PtrFrameLayout ptrFrameLayout) {
                page = 1;
                requestGetAwardUser();
            }
        });
        // The loading state stays until the first reply reaches mHandler, which hides it.
        mView_no_data_loading.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);

        View backView = findViewById(R.id.common_title_back);
        backView.setOnClickListener(this);

        // Sends the first request; its result arrives later through onResponse.
        initData();
        TextView title = (TextView) findViewById(R.id.common_title_text);
        title.setText("获奖用户");
    }


    private void initData() {
        requestGetAwardUser();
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
     * 请求获奖用户列表
     */
    private void requestGetAwardUser() {
        // Passes this twice, once as context and once as the OnRequestListener whose onResponse
        // gets the result; page and per_page are read at call time.
        GFTaskApi.getLevelUsers(this, this, mTaskId, page, per_page);
    }

    @Override
    public void onResponse(String s, int requestCode, Object o, int i1, RequestParams requestParams, Map<String, String> map) {
        // A null result on page 1 clears mLevelResult so that mHandler shows the no-data view. On
        // later pages WHAT_ERROR only ends the refresh spinners and keeps the rows already shown.
        if (o == null) {
            // WHAT_INIT_TASK_LIST is 1, so comparing it with page tests for the first page;
            // mHandler uses the same test.
            if (WHAT_INIT_TASK_LIST == page) {
                mLevelResult = null;
                mHandler.sendEmptyMessage(WHAT_INIT_TASK_LIST);
            } else {
                mHandler.sendEmptyMessage(WHAT_ERROR);
            }
            return;
        } else {
            if (o instanceof LevelUserResult) {
                mLevelResult = (LevelUserResult) o;
                mHandler.sendEmptyMessage(WHAT_INIT_TASK_LIST);
            }

        }
    }

    /**
     * The handler is built while the activity is constructed, which is on the main thread, so its
     * messages run there. View updates go through it and are not made inside onResponse.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_INIT_TASK_LIST:
                    mView_no_data_loading.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
                    // Example: page 1 returns 10 users, so a new adapter is set and page becomes
                    // 2. A pull-up then fetches page 2, appends it and sets page to 3. An empty
                    // page 3 leaves page at 3, so the next pull-up asks for 3 again.
                    if (mLevelResult != null && mLevelResult.data != null && !mLevelResult.data.isEmpty()) {
                        if (WHAT_INIT_TASK_LIST == page) {
                            mAdapter = new PrizeTaskAwardUserAdapter(PrizeTaskAwardActivity.this, mLevelResult.data);
                            mListView.setAdapter(mAdapter);
                            // The adapter takes over row clicks from this activity's empty
                            // onItemClick.
                            mListView.setOnItemClickListener(mAdapter);
                        } else {
                            mAdapter.addList(mLevelResult.data);
                        }
                        page++;
                    } else {
                        // An empty later page changes nothing on screen; only an empty first page
                        // shows the no-data view.
                        if (WHAT_INIT_TASK_LIST == page) {
                            mView_no_data_loading.showViewModel(NoDataLoadingView.MODEL_SHOW_NO_DATA);
                        }
                    }
                    // Both refresh widgets are ended on this path whether or not rows arrived, so
                    // neither spinner stays visible.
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
     * Launch helper that packs taskId into EXTRA_TASK_ID, the extra that onCreate reads.
     */
    public static void startActivity(Context context, int taskId) {
        Intent intent = new Intent(context, PrizeTaskAwardActivity.class);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the title back button registers this listener; pressing it closes the activity.
        switch (v.getId()) {
            case R.id.common_title_back:
                finish();
        }
    }
}
