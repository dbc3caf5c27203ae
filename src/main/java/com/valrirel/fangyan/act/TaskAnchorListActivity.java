/*
 * Shows a pageable list of anchors awaiting an appointment, loaded through a LoadingPager that
 * calls loadData to fetch a page and refreshSuccessUIComplete to show it. mPagerIndex starts at 1
 * and advances only after a non-empty page is added to mRecordList. Pull-down resets it to 1, so
 * the list is rebuilt from scratch, while pull-up requests the next page. The task type passed in
 * the intent only chooses the title text.
 */
package com.valrirel.fangyan.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.holder.BaseHolder;
import com.valrirel.fangyan.act.holder.CommonTitleHolder;
import com.valrirel.fangyan.act.holder.RefreshBaseHolder;
import com.valrirel.fangyan.act.holder.SingleTaskListHolder;
import com.valrirel.fangyan.act.model.WaitAppointmentAnchor;
import com.valrirel.fangyan.act.model.WaitAppointmentAnchorResult;
import com.valrirel.fangyan.act.view.LoadingPager;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.TaskServerApi;

import java.util.ArrayList;
import java.util.List;

public class TaskAnchorListActivity extends BaseActivity implements
        BaseHolder.OnHolderClickListener, RefreshBaseHolder.HolderRefreshListener {

    public static final int TYPE_SINGLE_TASK = 1;
    public static final int TYPE_MORE_DATE = 2;

    /**
     * Used as the intent extra key for the task type, both when reading it in onCreate and when
     * writing it in startActivity.
     */
    private static final String TYPE = "TaskAnchorListActivity";

    private int mTaskType = TYPE_SINGLE_TASK;
    private LoadingPager mLoadingPager;
    private List<WaitAppointmentAnchor> mRecordList;
    private int mPagerIndex = 1;
    private int mPagerSize = 20;
    private SingleTaskListHolder mHolder;
    private boolean mShowLoadmoreItem = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTaskType = getIntent().getIntExtra(TYPE, TYPE_SINGLE_TASK);
        initView();
        initData();
    }

    private void initView() {

        mLoadingPager = new LoadingPager(this) {

            @Override
            public View addTitleView() {
                return TaskAnchorListActivity.this.initTitleView();
            }

            @Override
            public View initSuccessView() {
                return TaskAnchorListActivity.this.initSuccessView();
            }

            @Override
            public LoadingPager.LoadedResult loadData() {
                return TaskAnchorListActivity.this.loadData();
            }

            @Override
            public void refreshSuccessUIComplete() {
                TaskAnchorListActivity.this.refreshSuccessUIComplete();
            }
        };
        setContentView(mLoadingPager);
        mLoadingPager.setSuccessViewBackground(R.color.white_gray);
        mLoadingPager.setNetTip(true);
        // Called after the pager becomes the content view.
        mLoadingPager.onActivityCreated();
    }

    private void initData() {
        mRecordList = new ArrayList<WaitAppointmentAnchor>();
        // mRecordList has to exist before this first load, because handleData writes into it.
        mLoadingPager.asynLoadData(true, true);
    }

    private View initTitleView() {
        CommonTitleHolder titleHolder = new CommonTitleHolder(this);
        titleHolder
                .setDataAndRefreshHolderView(getResources().getString(
                        mTaskType == TYPE_SINGLE_TASK ? R.string.task_single
                                : R.string.more_date));
        titleHolder.setOnholderClickListener(this);
        return titleHolder.mHolderView;
    }

    /**
     * An Exception result or a reply with ok false maps to ERROR. An empty first page maps to
     * EMPTY, while an empty later page maps to SUCCESS, leaving the list and page index as they
     * are and showing "no more data" only while the load-more item is visible.
     */
    private LoadingPager.LoadedResult loadData() {
        Object resultState = TaskServerApi.getWaitAppointmentAnchorsBackground(
                this, mPagerIndex, mPagerSize, "user");
        LoadingPager.LoadedResult state;
        WaitAppointmentAnchorResult result = null;
        if (resultState instanceof Exception) {
            return LoadingPager.LoadedResult.ERROR;
        } else {
            if (resultState instanceof WaitAppointmentAnchorResult) {
                result = (WaitAppointmentAnchorResult) resultState;
                if (!result.ok) {
                    return LoadingPager.LoadedResult.ERROR;
                } else if (result.data.Users == null
                        || result.data.Users.size() == 0) {
                    if (mPagerIndex == 1) {
                        return LoadingPager.LoadedResult.EMPTY;
                    } else {
                        if (mShowLoadmoreItem) {
                            runOnUiTip(R.string.nomoredata);
                        }
                        return LoadingPager.LoadedResult.SUCCESS;
                    }
                }
            }
        }
        handleData(result.data.Users);
        state = LoadingPager.LoadedResult.SUCCESS;

        return state;
    }

    private void handleData(List<WaitAppointmentAnchor> list) {
        // Page 1 replaces the list and later pages append to it; after two full pages of 20 the
        // list holds 40 items and mPagerIndex is 3.
        if (mPagerIndex == 1) {
            mRecordList.clear();
        }
        mRecordList.addAll(list);
        mPagerIndex++;
    }

    private View initSuccessView() {
        mHolder = new SingleTaskListHolder(this, this);
        // Registers the list holder to be told about network changes by the pager.
        mLoadingPager.addNetChangerObserver(mHolder);
        return mHolder.mHolderView;
    }

    private void refreshSuccessUIComplete() {
        // The holder gets the whole accumulated list each time, not just the latest page.
        mHolder.setDataAndRefreshHolderView(mRecordList);
        mHolder.refreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_back:
                this.finish();
                break;
        }
    }

    private void runOnUiTip(final int nomoredataid) {
        // Posts the toast through runOnUiThread, so it can be shown from loadData whichever thread
        // runs it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.show(TaskAnchorListActivity.this, nomoredataid);
            }
        });
    }

    /**
     * Builds the intent with the type under the TYPE key, which onCreate reads back with
     * TYPE_SINGLE_TASK as the default.
     */
    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, TaskAnchorListActivity.class);
        intent.putExtra(TYPE, type);
        context.startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh() {
        // Resetting to 1 before reloading makes handleData clear the old records instead of
        // appending to them.
        mPagerIndex = 1;
        mLoadingPager.asynChangeData(true);
    }

    @Override
    public void onPullUpToRefresh() {
        // Loads the page at the current mPagerIndex, which the last non-empty page already
        // advanced.
        mLoadingPager.asynChangeData(true);
    }

    @Override
    public void showLoadmoreItem(boolean show) {
        // Read by loadData to decide whether reaching the end produces a toast.
        mShowLoadmoreItem = show;
    }

}
