/*
 * A pull-to-load-more list of the videos submitted to one task. onUpToRefresh requests page
 * mListPage from TaskServerApi, appends each video whose vid is not yet in mVids, hands the merged
 * list to the adapter and moves to the next page only when something new arrived. mListData and
 * mVids are kept in step, so a video repeated across pages is listed once. The response uses
 * mAdapter and mRefreshVideosUICallback without null checks, so refreshHolderView and
 * addRefreshVideosUICallback must both run before the first new videos arrive.
 */
package com.valrirel.fangyan.act.holder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.MultiTaskDetailVideoListAdapter;
import com.valrirel.fangyan.act.model.MultiTaskVideoInfo;
import com.valrirel.fangyan.act.model.MultiTaskVideoListData;
import com.valrirel.fangyan.act.model.MultiTaskVideoListResult;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.TaskServerApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskDetailVideoListHolder extends
		RefreshBaseHolder<List<MultiTaskVideoInfo>> {

	private MultiTaskDetailVideoListAdapter mAdapter;

	private List<MultiTaskVideoInfo> mListData;
	private List<String> mVids;

	private String mTask_id;
	/**
	 * Pages are 1-based. On page 1 the collected lists are cleared before the request.
	 */
	private int mListPage = 1;
	private int mListPageSize = 20;
	private int mIsEnded;
	
	public TaskDetailVideoListHolder(Context context,String task_id,int isEnded) {
		// No refresh listener is given, and the mode limits loading to a pull at the bottom of the
		// list.
		super(context, null);
		openAdvanceMode(true);
		setPullToRefreshMode(PullToRefreshBase.Mode.PULL_FROM_END);
		this.mTask_id = task_id;
		this.mIsEnded = isEnded;
		mListData = new ArrayList<>();
		mVids = new ArrayList<>();

	}

	@Override
	public void refreshHolderView(@Nullable List<MultiTaskVideoInfo> data) {

		// Each call builds a new adapter and attaches it, and the response callback later writes
		// to whichever adapter was set last.
		mAdapter = new MultiTaskDetailVideoListAdapter(mContext, data,mIsEnded);
		((ListView) mHolderView.getRefreshableView()).setAdapter(mAdapter);
	}
	
	
	@Override
	protected void onUpToRefresh() {
		super.onUpToRefresh();
		
		if(mListPage == 1)
		{
			mListData.clear();
			mVids.clear();
		}
		
		TaskServerApi.getMultiTaskVideoList(new OnRequestListener() {
			@Override
			public void onResponse(String url, int responseCode, Object obj,
					int flag, RequestParams params,
					Map<String, String> headers) {

				if (obj != null && obj instanceof MultiTaskVideoListResult) {
					MultiTaskVideoListResult result = (MultiTaskVideoListResult) obj;
					
					if (result.ok && result != null) {
						MultiTaskVideoListData data = result.data;
						if (data != null) {

							boolean hasNew = false;
							
							// Example: with mVids holding [a, b] and a response of [b, c], only c
							// is appended, hasNew becomes true and the page goes from 1 to 2. If
							// every vid is already known, the page stays the same.
							for (MultiTaskVideoInfo video : data.videos) {
								if (!mVids.contains(video.vid)) {
									mListData.add(video);
									mVids.add(video.vid);
									
									hasNew = true;
								}
							}

							if (hasNew) {
								mRefreshVideosUICallback.hasVideoList();
								
								mAdapter.setData(mListData);
								mListPage ++;
								
							} else {
								
								// The no-more-data toast appears only while the load-more flag is
								// set through showLoadmoreItem.
								if(mShowLoadmoreItem)
									Toast.show(mContext, R.string.nomoredata);
								
								
							}
						}
					}
				}
			}
		}, mContext, mTask_id, mListPage, mListPageSize);
		// Runs right after the request is issued, not inside onResponse.
		refreshComplete();
	}
	
	@Override
	protected void showLoadmoreItem(boolean show) {
		// Only records the flag, which decides whether the toast above is shown.
		this.mShowLoadmoreItem = show;
	}

	@Override
	public void onClick(View v) {

	}

	private RefreshVideosUICallback mRefreshVideosUICallback;
	private boolean mShowLoadmoreItem = false;
	
	public void addRefreshVideosUICallback(RefreshVideosUICallback callback)
	{
		mRefreshVideosUICallback = callback;
	}
	
	
	/**
	 * The owner implements this to learn that at least one new video was added to the list.
	 */
	public interface RefreshVideosUICallback {
		void hasVideoList();
	}
}
