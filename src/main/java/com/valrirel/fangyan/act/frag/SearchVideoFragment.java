/*
 * Runs a paged video search for a keyword and shows the results in a list that can be pulled down
 * to restart from the first page or pulled up to load the next page. Each request gets a
 * sequence-tagged listener, so only the newest request reaches onResponse. onResponse hands the
 * outcome to mHandler, which merges new items into mVideos and the adapter, or shows the empty
 * state. A network callback switches the page size between 20 and 10 and turns scroll-triggered
 * preloading on or off, recomputing the next page number to keep the position in the results.
 */
package com.valrirel.fangyan.act.frag;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.NetworkStatus;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.VideoAdapter;
import com.valrirel.fangyan.act.model.CategoryVideo;
import com.valrirel.fangyan.act.model.CategoryVideoResult;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.VideoApi;
import com.valrirel.fangyan.service.BackendBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchVideoFragment extends BaseFragment implements AbsListView.OnScrollListener, OnRequestListener {
	protected BackendBridge mBridge;
	private final static String TAG = "SearchVideoFragment";
	private View mView;
	private VideoAdapter mAdapter;
	/**
	 * All results collected so far for the current keyword, used to drop items already shown; a
	 * new search or a pull-down replaces it with an empty list.
	 */
	private List<CategoryVideo> mVideos = new ArrayList<CategoryVideo>();
	private PullToRefreshListView mplv_video_list;
	private LinearLayout mly_search_no_data;// 搜索无数据的布局
	private ListView mListView;
	private TextView mtv_no_data;
	private ImageView miv_no_data;
	/** 下一次请求的页码 */
	private int page = 1;
	/** 取得搜索视频列表大小 */
	private int pageSize = 10;
	private CategoryVideoResult mCategoryVideo;
	private mSystemCallback mMSystemCallback;
	/**
	 * Set to true only when the network callback reports Wi-Fi; it turns on preloading from
	 * onScrollStateChanged.
	 */
	private boolean isPrestrai = false;
	/**
	 * Stops a second load-more request while one is in flight; onResponse clears it.
	 */
	private boolean mIsLoadMore=false;
	private final static int REFRESH_VIEW = 1;
	private final static int DATE_NULL = 2;
	/** 取得数据模式-无数据 */
	private static final int MODEL_NO_DATA = 2;
	/** 取得数据模式-正在搜索 */
	private static final int MODEL_SEARCHING = 1;
	/** 取得数据模式-准备取得数据 */
	private static final int MODEL_PREPARE = 3;
	/** 取得数据模式-取得数据成功 */
	private static final int MODEL_SUCCESS = 4;
	private final static int WIFI_PAGENUM = 20;
	private final static int DEF_PAGENUM = 10;
	private	String mKeyword="";
	/**
	 * Raised by each newListener call so older in-flight responses can be recognised and dropped.
	 */
	private volatile int mRequestSeq;

	private OnRequestListener newListener() {
		// The listener keeps its own number; when a newer request has been issued, this response
		// is ignored, so a stale page cannot overwrite a fresh search.
		final int seq = ++mRequestSeq;
		return new OnRequestListener() {
			@Override
			public void onResponse(String url, int reqType, Object result, int errorNo, RequestParams params, Map<String, String> headers) {
				if (seq == mRequestSeq) {
					SearchVideoFragment.this.onResponse(url, reqType, result, errorNo, params, headers);
				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and returned again later, so setup and callback registration
		// happen only on the first call.
		if (mView == null) {
			mView = inflater.inflate(R.layout.searh_video_fragment, null);
			initEnv();
			initView();
			 showOrHideView(MODEL_PREPARE);
		}
		return mView;
	}

	protected void initEnv() {

		mBridge = BackendBridge.getInstance();

	}

	/**
	 * Responses are posted here so that list and visibility changes run on the thread that created
	 * the fragment.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_VIEW:
				dataComplete();
				mplv_video_list.onRefreshComplete();
				break;
			case DATE_NULL:
				// Nothing collected yet means the search found nothing; otherwise it means there
				// are no more pages.
				if (mVideos == null || mVideos.isEmpty()) {
				showOrHideView(MODEL_NO_DATA);
				} else {
					int lastVisibleItemPosition = mListView.getLastVisiblePosition();
					// The no-more-data toast appears only when the user is already looking at the
					// last row.
					if (lastVisibleItemPosition == mListView.getAdapter().getCount()-1) {
						Toast.show(getActivity(), R.string.nomoredata);
					}
				}
				mplv_video_list.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};

	private void initView() {
		mplv_video_list = (PullToRefreshListView) mView.findViewById(R.id.plv_video_list);

		mListView = mplv_video_list.getRefreshableView();
		mListView.setOnScrollListener(this);
		// BOTH enables pull-down to restart the search and pull-up to load the next page.
		mplv_video_list.setMode(PullToRefreshBase.Mode.BOTH);
		mplv_video_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing mVideos and setting page to 1 makes dataComplete build a new adapter
				// instead of appending.
				mVideos = new ArrayList<CategoryVideo>();
				page = 1;
				
				VideoApi.searchVideos(newListener(), mActivity, AppGlobalInfor.sUserAccount.hw_id,mKeyword, page + "", pageSize + "");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e(TAG, "onPullUpToRefresh");
				// The flag is set after the call; this is safe because the response arrives
				// asynchronously.
				if (!mIsLoadMore) {
					searchVideo(mKeyword, page);
					mIsLoadMore = true;
				}

			}

		});

		mly_search_no_data = (LinearLayout) mView.findViewById(R.id.ly_search_no_data);
		miv_no_data = (ImageView) mView.findViewById(R.id.iv_no_data);
		mtv_no_data = (TextView) mView.findViewById(R.id.tv_no_data);
		mMSystemCallback = new mSystemCallback();
		// Removed in onDestroy rather than onDestroyView, because the view is kept between view
		// creations.
		mBridge.addCallback(mMSystemCallback);
	}

	/**
	 * 从第一页开始搜索，结果异步返回
	 * 
	 * @param keyword
	 */
	public void searchVideo(String keyword) {
		Log.e(TAG, "searchVideo keyword : " + keyword);
		showOrHideView(MODEL_SEARCHING);
		// A new keyword starts with an empty list, so earlier results are neither deduplicated
		// against nor shown.
		mVideos = new ArrayList<CategoryVideo>();
		page = 1;
		mKeyword=keyword;
		VideoApi.searchVideos(newListener(), mActivity, AppGlobalInfor.sUserAccount.hw_id,keyword, page + "", pageSize + "");
	}

	/**
	 * 搜索指定页，结果异步返回
	 * 
	 * @param keyword
	 * @param page
	 */
	public void searchVideo(String keyword, int page) {
		Log.e(TAG, "searchVideo keyword : " + keyword);
		mKeyword=keyword;
		// Unlike the one-argument form, this keeps mVideos and the page counter, so results are
		// appended.
		VideoApi.searchVideos(newListener(), mActivity, AppGlobalInfor.sUserAccount.hw_id,keyword, page + "", pageSize + "");
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		mBridge.removeCallback(mMSystemCallback);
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
	public void onResponse(String relativeUrl, int reqType, Object result, int errorNo, RequestParams requestParams, Map<String, String> errorMap) {
		Log.e(TAG, "result : " + result);
		if (result != null && result instanceof CategoryVideoResult) {
			mCategoryVideo = (CategoryVideoResult) result;
			// A successful result with an empty data list is handled the same as a failure: both
			// lead to DATE_NULL.
			if (mCategoryVideo.ok && mCategoryVideo.data.size() != 0) {
				mHandler.sendEmptyMessage(REFRESH_VIEW);
			} else
				mHandler.sendEmptyMessage(DATE_NULL);
		} else
			mHandler.sendEmptyMessage(DATE_NULL);
		// Cleared on every delivered response, successful or not, so another load-more can start.
		mIsLoadMore = false;
	}

	private void dataComplete() {
		// The empty check happens before duplicates are removed, so a page made up only of
		// duplicates still advances page.
		if (mCategoryVideo.data != null && !mCategoryVideo.data.isEmpty()) {
			List<CategoryVideo> delVideos = new ArrayList<CategoryVideo>();
			for (CategoryVideo video : mCategoryVideo.data) {
				for (CategoryVideo video1 : mVideos) {
					// Compared by vid; items already in mVideos are removed, which absorbs overlap
					// after a page-size change.
					if (video1.vid.equals(video.vid)) {
						delVideos.add(video);
						break;
					}
				}
			}
			for (CategoryVideo video : delVideos) {
				mCategoryVideo.data.remove(video);
			}
			mVideos.addAll(mCategoryVideo.data);
			mplv_video_list.setVisibility(View.VISIBLE);
			showOrHideView(MODEL_SUCCESS);
			// Page 1 gets a new adapter built from all listed items; later pages are appended to
			// the existing one.
			if (page == 1) {
				// The adapter gets a copy of mVideos, so later pages must be added to both lists
				// separately.
				mAdapter = new VideoAdapter(mActivity, new ArrayList<CategoryVideo>(mVideos));
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.addList(mCategoryVideo.data);
				mAdapter.notifyDataSetChanged();
			}
			// page is incremented only after the page == 1 check above; e.g. the first page goes 1
			// → 2.
			page++;
		} else
			mHandler.sendEmptyMessage(DATE_NULL);
		mplv_video_list.onRefreshComplete();
	}

	/**
	 * 显示或隐藏一些view
	 * 
	 * @param model
	 *            取数据模式：1 正在搜索；2 无数据；3 准备取得数据；4 取得数据成功，显示列表
	 */
	private void showOrHideView(int model) {
		// Everything is hidden first, so each mode only has to switch on what it shows.
		mplv_video_list.setVisibility(View.GONE);
		mly_search_no_data.setVisibility(View.GONE);
		mtv_no_data.setVisibility(View.GONE);
		switch (model) {
		case MODEL_NO_DATA:// 数据加载完毕，无数据
			mly_search_no_data.setVisibility(View.VISIBLE);
			mtv_no_data.setText(R.string.search_no_data);
			miv_no_data.setImageResource(R.drawable.search_no_data);
			mtv_no_data.setVisibility(View.VISIBLE);
			break;
		case MODEL_SEARCHING:// 正在搜索
			mly_search_no_data.setVisibility(View.VISIBLE);
			mtv_no_data.setText(R.string.search_ing);
			miv_no_data.setImageResource(R.drawable.searching);
			mtv_no_data.setVisibility(View.VISIBLE);
			break;
		case MODEL_PREPARE:// 准备取得数据隐藏plv_video_list
			// The preparing state shows the image but leaves the text hidden.
			mly_search_no_data.setVisibility(View.VISIBLE);
			miv_no_data.setImageResource(R.drawable.searching);
			break;
		case MODEL_SUCCESS:// 数据加载成功
			mplv_video_list.setVisibility(View.VISIBLE);
			break;
		}
	}

	class mSystemCallback extends BackendBridge.SystemCallback {

		@Override
		protected void handleNetworkChanged(boolean isNetworkConnected, int networkType) {
			super.handleNetworkChanged(isNetworkConnected, networkType);
			NetworkStatus currentStatus = NetworkStatus.getNetworkStatus(mActivity);
			if (!NetworkStatus.NETWORK_NULL.equals(currentStatus)) {
				if (NetworkStatus.NETWORK_WIFI.equals(currentStatus)) {
					// Keeps the offset of the next item: with page 3 at size 10 the next offset is
					// 20, so (3-1)*10/20+1 = 2, and page 2 at size 20 also starts at 20. Integer
					// division can round down, e.g. page 4 gives 2; vid deduplication removes the
					// repeated items.
					page = (page - 1) * pageSize / WIFI_PAGENUM + 1;
					pageSize = WIFI_PAGENUM;
					isPrestrai = true;
				} else {
					page = (page - 1) * pageSize / DEF_PAGENUM + 1;
					pageSize = DEF_PAGENUM;
					isPrestrai = false;
				}
			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 if (isPrestrai) {
		    // The threshold is count-20 while the list has at most 20 rows, otherwise count-10;
		    // e.g. 15 rows gives -5 (always true), and 40 rows gives 30.
		    if (mListView.getLastVisiblePosition() >= mListView.getAdapter().getCount() - (mListView.getAdapter().getCount() <= WIFI_PAGENUM?WIFI_PAGENUM:DEF_PAGENUM)) {
		      // Loading starts only when scrolling stops or a fling begins, not during a touch
		      // scroll.
		      if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
		        if(!mIsLoadMore){
		          mIsLoadMore=true;
		          searchVideo(mKeyword, page);
		        }
		      }
		    }
		  }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		
	}
}
