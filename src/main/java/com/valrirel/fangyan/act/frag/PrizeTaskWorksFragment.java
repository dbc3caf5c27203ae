/*
 * Shows a paged, pull-to-refresh list of videos for one fixed category and keyword. Every load
 * goes through loadData, which asks TaskApi for the current page. onResponse stores the reply in
 * videoResult and posts message 1 (success) or 2 (failure) to the handler, which does the view
 * work. Message 1 drops videos already listed, appends the rest and advances page. Message 2 shows
 * a no-more toast or the empty state. Each reset path (onResume, pull-down, empty-state refresh)
 * sets page to 1 and replaces videoList before loading; pull-up loads the next page without a
 * reset.
 */
package com.valrirel.fangyan.act.frag;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.VideoAdapter2;
import com.valrirel.fangyan.act.model.CategoryVideo;
import com.valrirel.fangyan.act.model.CategoryVideoResult;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.act.view.pullableview.GeneralPullToRefreshLayout;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.TaskApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrizeTaskWorksFragment extends BaseFragment implements OnRequestListener{

	private View rootView;
	private PullToRefreshListView listView;
	private NoDataLoadingView noDataLayout;
	private ListView listViewInner;

	private CategoryVideoResult videoResult;

	private VideoAdapter2 videoAdapter;
	private TaskApi taskApi;

	/**
	 * Holds every video shown since the last reset. The duplicate filter in showResult compares
	 * new pages against it, so each reset swaps in a new list.
	 */
	private List<CategoryVideo> videoList = new ArrayList();
	/**
	 * Next page to request, starting at 1; showResult raises it only after a non-empty successful
	 * page, so a failed or empty reply makes the next pull-up retry the same page.
	 */
	private int page = 1;
	private int pageSize = 10;
	private int categoryId;
	private String keyword;
	
	/**
	 * categoryId and keyword are fixed for the fragment's lifetime and sent with every request.
	 */
	@SuppressLint("ValidFragment")
	public PrizeTaskWorksFragment(int categoryId,String keyword) {
		this.categoryId = categoryId;
		this.keyword = keyword;
	}

	/**
	 * Message 1 renders videoResult. Message 2 covers a failed, not-ok or empty reply: a toast
	 * when videos are already listed, otherwise the no-data view; both refresh indicators are
	 * stopped either way.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				showResult();
				break;
			case 2:
				if (videoList != null && !videoList.isEmpty()) {
					Toast.show(activity, "没有更多视频");
				} else {
					noDataLayout.showViewModel(NoDataLoadingView.MODEL_SHOW_NO_DATA);
				}
				listView.onRefreshComplete();
				noDataLayout.onRefreshComplete();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached, so recreating the view reuses the same list and adapter.
		// taskApi is also set only here, so loadData needs onCreateView to have run first.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.pirze_task_works_view, null);
			taskApi = TaskApi.getInstance(activity);
			initViews();
		}
		return rootView;
	}

	private void initViews() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.plv_video_list);
		
		listViewInner = listView.getRefreshableView();
		listViewInner.setFocusable(false);
		listViewInner.setFocusableInTouchMode(false);
		// BOTH enables both gestures: pull-down restarts from page 1, while pull-up continues from
		// the current page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				videoList = new ArrayList();
				page = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("PrizeTaskWorksFragment", "onPullUpToRefresh");
				loadData();
			}
		});

		noDataLayout = (NoDataLoadingView) rootView.findViewById(R.id.view_no_data_loading);
		noDataLayout.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);
		// A refresh gesture on the empty-state view performs the same reset as pull-down.
		noDataLayout.setNoDataRefreshListener(new NoDataLoadingView.NoDataRefresh() {
			@Override
			public void noDataRefresh(PtrFrameLayout refreshView) {
				Log.e("PrizeTaskWorksFragment", "OnRefreshListener ------------ -- ");
				videoList = new ArrayList();
				page = 1;
				loadData();
			}
		});
	}
	

	/**
	 * Requests page number page with pageSize 10; the reply comes back through onResponse because
	 * this fragment is passed as the listener.
	 */
	public void loadData() {
		taskApi.loadCategoryVideos(this,this.categoryId, page, pageSize, this.keyword);
	}

	/**
	 * Each time the fragment resumes, the list restarts from page 1.
	 */
	@Override
	public void onResume() {
		super.onResume();
		videoList = new ArrayList();
		page = 1;
		loadData();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onResponse(String url, int id, Object result, int rspCode, Request req,
			Map<String, String> params) {
		Log.e("PrizeTaskWorksFragment", "result : " + result);
		// The instanceof test already rejects null. Any other result type is handled as a failure.
		if (result != null && result instanceof CategoryVideoResult) {
			videoResult = (CategoryVideoResult) result;
			if (videoResult.ok) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	private void showResult() {
		// Duplicates are collected first and removed afterwards, because removing from data while
		// looping over it would break the iteration. Example: videoList holds vids A,B and the new
		// page has B,C; B is collected and removed, and videoList becomes A,B,C.
		if (videoResult.data != null && !videoResult.data.isEmpty()) {
			/* 去除重复视频 */
			List<CategoryVideo> videos = new ArrayList();
			for (CategoryVideo video : videoResult.data) {
				for (CategoryVideo lv : videoList) {
					if (lv.vid.equals(video.vid)) {
						videos.add(video);
						break;
					}
				}
			}
			for (CategoryVideo video : videos) {
				videoResult.data.remove(video);
			}

			videoList.addAll(videoResult.data);
			listView.setVisibility(View.VISIBLE);
			noDataLayout.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
			// On page 1 the adapter is built from this reply's filtered data, which matches
			// videoList because it was empty before. Later pages hand the adapter the whole
			// accumulated videoList instead.
			if (page == 1) {
				videoAdapter = new VideoAdapter2(activity, videoResult.data);
				listViewInner.setAdapter(videoAdapter);
			} else {
				videoAdapter.setVideos(videoList);
				videoAdapter.notifyDataSetChanged();
			}
			// The adapter also handles item clicks.
			listViewInner.setOnItemClickListener(videoAdapter);


			page++;
		} else {
			handler.sendEmptyMessage(2);
		}
		listView.onRefreshComplete();
		noDataLayout.onRefreshComplete();
	}
}
