/*
 * Shows a pull-to-refresh list of record tasks, either all tasks or the multi-person kind chosen
 * by the "TaskType" extra. A LoadingPager subclass forwards title, data loading, success view and
 * UI refresh to this activity. loadData fetches page mPagerIndex and returns ERROR, EMPTY or
 * SUCCESS, and handleData merges the tasks into mRecordList without duplicate task IDs. Pull-down
 * resets mPagerIndex to 1 before reloading; pull-up reloads with the index handleData already
 * advanced.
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
import com.valrirel.fangyan.act.holder.TaskListHolder;
import com.valrirel.fangyan.act.model.RecordTaskInfo;
import com.valrirel.fangyan.act.model.RecordTaskListResult;
import com.valrirel.fangyan.act.view.LoadingPager;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.TaskServerApi;

import java.util.ArrayList;
import java.util.List;

public class TaskListActivity extends BaseActivity implements BaseHolder.OnHolderClickListener,
		RefreshBaseHolder.HolderRefreshListener {

	private LoadingPager mLoadingPager;
	private List<RecordTaskInfo> mRecordList;
	/**
	 * Task IDs already in mRecordList, kept in step with it; both lists are cleared together on
	 * page 1.
	 */
	private List<String> mTaskIDs;// 用于标记唯一性
	private TaskListHolder mHolder;
	/**
	 * Advanced only when a page brings at least one new task.
	 */
	private int mPagerIndex=1;//页数从1开始
	private int mPagerSize=20;//每页数量
	private int mTaskType = TYPE_ALL_TASK_LIST;
	/**
	 * Set by the holder through showLoadmoreItem; a "no more data" toast is shown only while the
	 * load-more row is visible.
	 */
	private boolean mShowLoadmoreItem;
	
	public static int TYPE_ALL_TASK_LIST = 1;//通告任务列表
	public static int TYPE_MULTI_TASK_LIST = 2; //多人通告任务列表
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any value other than TYPE_MULTI_TASK_LIST, including the default 1, shows all tasks.
		mTaskType = getIntent().getIntExtra("TaskType", 1);
		initView();
		initData();
	}

	private void initView() {
		mLoadingPager = new LoadingPager(this) {

			@Override
			public View addTitleView() {
				return TaskListActivity.this.initTitleView();
			}

			@Override
			public LoadedResult loadData() {
				return TaskListActivity.this.loadData();
			}

			@Override
			public View initSuccessView() {
				return TaskListActivity.this.initSuccessView();
			}

			@Override
			public void refreshSuccessUIComplete() {
				TaskListActivity.this.refreshSuccessUIComplete();
			}
		};
		setContentView(mLoadingPager);
		mLoadingPager.setSuccessViewBackground(R.color.white_gray);
		mLoadingPager.setNetTip(true);
		mLoadingPager.onActivityCreated();
	}

	private void initData() {
		mRecordList = new ArrayList<RecordTaskInfo>();
		mTaskIDs = new ArrayList<String>();
		mLoadingPager.asynLoadData(true, true);
	}
	
	private View initTitleView() {
		CommonTitleHolder mTitleHolder = new CommonTitleHolder(this);
		mTitleHolder.setDataAndRefreshHolderView(getResources().getString(mTaskType == TYPE_MULTI_TASK_LIST ?  R.string.task_multi : R.string.help_shooting));
		mTitleHolder.setOnholderClickListener(this);
		return mTitleHolder.mHolderView;
	}
	
	private LoadingPager.LoadedResult loadData() {
		// The multi-person list passes "4" as the filter argument, the full list an empty string.
		Object mResult = TaskServerApi.getRecordTaskList(this, mTaskType == TYPE_MULTI_TASK_LIST ? "4": "" ,mPagerIndex,mPagerSize);
		if (mResult instanceof Exception) {
			return LoadingPager.LoadedResult.ERROR;
		} else {
			RecordTaskListResult mMarketTaskData = null;
			if (mResult instanceof RecordTaskListResult) {
					mMarketTaskData = (RecordTaskListResult) mResult;
				if (!mMarketTaskData.ok) {
					return LoadingPager.LoadedResult.ERROR;
				}
				// An empty page 1 yields EMPTY; an empty later page still yields SUCCESS so the
				// existing rows stay, and leaves mPagerIndex unchanged.
				if (mMarketTaskData.data.tasks == null
						|| mMarketTaskData.data.tasks.size() == 0) {
					if (mPagerIndex == 1) {
						return LoadingPager.LoadedResult.EMPTY;
					} else {
						if (mShowLoadmoreItem) {// 已经显示了Loadmore的Item，
							runOnUiTip(R.string.nomoredata);
						} 
						return LoadingPager.LoadedResult.SUCCESS;
					}
				}
			}
			handleData(mMarketTaskData.data.tasks);
			return LoadingPager.LoadedResult.SUCCESS;
		}
	}
	
	
	private void handleData(List<RecordTaskInfo> mTempTaskInfo){
		boolean changeData = false; // 是否有新数据
		if (mPagerIndex == 1) {// 第一页，刷新
			mRecordList.clear();
			mTaskIDs.clear();
		}
	
		// Example: page 2 of 20 tasks that are all already listed adds nothing, mPagerIndex stays
		// 2 and the same page is asked for on the next pull-up.
		for (RecordTaskInfo mTaskInfo : mTempTaskInfo) {
			// 按任务ID去重
			String TaskID = mTaskInfo.task_id;
			if (!mTaskIDs.contains(TaskID)) {
				changeData = true;
				mRecordList.add(mTaskInfo);
				mTaskIDs.add(TaskID);
			}
		}
		if (changeData) {
			mPagerIndex++;
		} else {
			if (mShowLoadmoreItem) {// 已经显示了Loadmore的Item，
				runOnUiTip(R.string.nomoredata);
		
			}
		}
	}
	
	private View initSuccessView(){
		mHolder = new TaskListHolder(this, this);
		// The holder is registered for network change notifications from the pager.
		mLoadingPager.addNetChangerObserver(mHolder);
		return mHolder.mHolderView;
	}

	private void refreshSuccessUIComplete() {
		// 刷新界面
		mHolder.setDataAndRefreshHolderView(mRecordList);
		mHolder.refreshComplete();
	}
	
	/** 非UI线程 */
	private void runOnUiTip(final int tip) {
		// Posts the toast to the UI thread so it may be called from the loading code.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.show(TaskListActivity.this, tip);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_back:// 返回
			finish();
			break;
		}
	}

	@Override
	public void onPullDownToRefresh() {
		// 加载第一页数据
		mPagerIndex=1;
		mLoadingPager.asynChangeData(true);
	}

	@Override
	public void onPullUpToRefresh() {
		// 加载更多
		mLoadingPager.asynChangeData(true);
	}

	@Override
	public void showLoadmoreItem(boolean showLoadmoreItem) {
		this.mShowLoadmoreItem = showLoadmoreItem;
	
	}

	public static void startActivity(Context context , int pageType ) {
		Intent intent = new Intent(context, TaskListActivity.class);
		intent.putExtra("TaskType", pageType);
		CommonUtil.startActivity(context, intent);
	}
}
