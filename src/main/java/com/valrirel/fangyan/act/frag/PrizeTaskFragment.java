/*
 * Shows a pull-to-refresh list of prize tasks, with a paged ad carousel as the list header, inside
 * a BasePage view. Construction inflates the layout and sends two requests: one for a page of
 * tasks and one for the ads. Both answers come back through onResponse, which stores the result by
 * its runtime type and posts a message to mHandler, so all view changes happen in handleMessage.
 * The page counter is shared: pull-down and the no-data refresh reset it to 1, each non-empty task
 * page advances it, and pull-up requests whatever page it holds.
 */
package com.valrirel.fangyan.act.frag;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.PrizeTaskDetailsActivity;
import com.valrirel.fangyan.act.adapter.PrizeTaskAdapter;
import com.valrirel.fangyan.act.model.PrizeTaskList;
import com.valrirel.fangyan.act.model.PrizeTaskListResult;
import com.valrirel.fangyan.act.model.TaskAd;
import com.valrirel.fangyan.act.model.TaskAdResult;
import com.valrirel.fangyan.act.view.BasePage;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.http.GFTaskApi;
import com.valrirel.fangyan.http.StatisticsApi;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;
import java.util.Map;

/**
 * Fun: 赏金任务
 */
public class PrizeTaskFragment extends BasePage implements AdapterView.OnItemClickListener,
		OnRequestListener {
	private static final String TAG = "PrizeTaskFragment";
	private NoDataLoadingView mViewNoDataLoading;
	private Context mContext;
	private ListView mListView;
	private View mView;
	private PrizeTaskListResult mTaskResult;
	private PrizeTaskAdapter mTaskAdapter;
	public TaskAdResult mTaskAdResult;
	private PullToRefreshListView mplv_video_list;
	/**
	 * Next task page to request, starting at 1; the value 1 also tells handleMessage to replace
	 * the adapter instead of appending. Example: after pages 1 and 2 have loaded, it holds 3.
	 */
	private int page = 1;
	private int per_page = 10;

	/**
	 * Message codes handled by mHandler; onResponse posts the first three along with WHAT_FINISH.
	 */
	private static final int WHAT_INIT_TASK_LIST = 0x01;
	private static final int WHAT_INIT_AD = 0x02;
	private static final int WHAT_ERROR = 0x03;
	public static final int WHAT_AD_NO_DATA = 0x04;
	public static final int WHAT_FINISH = 0x05;
	View headView;
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	private MyAdapter myAdapter;
	/**
	 * Called by every constructor. Mode BOTH enables both pull-down (reload) and pull-up (next
	 * page). The loading model is shown before the first requests, so the placeholder covers the
	 * list until an answer arrives.
	 */
	private void initView(Context context) {
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater
				.inflate(R.layout.prize_task_fragment, this);

		mplv_video_list = (PullToRefreshListView) mView
				.findViewById(R.id.plv_video_list);
		mListView = mplv_video_list.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mplv_video_list.setMode(PullToRefreshBase.Mode.BOTH);
		mplv_video_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.e(TAG, "onPullDownToRefresh");
						// Resetting to 1 makes the next task result replace the adapter rather
						// than append to it; the ads are fetched again as well.
						page = 1;
						initData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.e(TAG, "onPullUpToRefresh");
						// Pull-up only fetches tasks, using the page value advanced by the last
						// non-empty result.
						requestGetTaskList();
					}
				});

		mViewNoDataLoading = (NoDataLoadingView) mView
				.findViewById(R.id.view_no_data_loading);
		mViewNoDataLoading
				.setNoDataRefreshListener(new NoDataLoadingView.NoDataRefresh() {
					@Override
					public void noDataRefresh(PtrFrameLayout frame) {
						page = 1;
						initData();
					}
				});
		mViewNoDataLoading.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);
		initData();
	}

	/**
	 * Sends two independent requests whose answers may arrive in either order; each answer posts
	 * its own message.
	 */
	private void initData() {
		requestGetTaskList();
		requestGetAd();
	}

	/**
	 * Inflates the header once and reuses it. The header is added to the list only on the first
	 * call, while myAdapter is still null, so repeated ad refreshes never stack headers. Later
	 * calls swap in a new adapter and rebind the indicator. Relies on mTaskAdResult already being
	 * set, as it is before WHAT_INIT_AD is posted.
	 */
	private void initHeadView(){
		if(headView==null){
			headView = LayoutInflater.from(mContext).inflate(R.layout.task_advertisement_view, null);
		}
		if(myAdapter==null){
			myAdapter = new MyAdapter(mTaskAdResult.data);
			mPager = (ViewPager) headView.findViewById(R.id.pager);
			mIndicator = (CirclePageIndicator)headView.findViewById(R.id.indicator);
			mPager.setAdapter(myAdapter);
			mIndicator.setViewPager(mPager);
			// The header shifts list positions by one, which onItemClick subtracts.
			mListView.addHeaderView(headView);
		} else{
			myAdapter = new MyAdapter(mTaskAdResult.data);
			mPager.setAdapter(myAdapter);
			mIndicator.setViewPager(mPager);
		}
	}

	public PrizeTaskFragment(Context context) {
		super(context);
		initView(context);
	}

	public PrizeTaskFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PrizeTaskFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * The result returns through onResponse, because this view is passed as the listener.
	 */
	public void requestGetTaskList() {
		GFTaskApi.getPrizeTaskList(this, mContext, page, per_page);
	}

	private void requestGetAd() {
		GFTaskApi.getTaskAds(this, mContext,0);
	}

	/**
	 * Posts WHAT_FINISH first, so the refresh indicators stop even when the tag is null or of an
	 * unrecognised type. A null tag is treated as an error. Because messages are handled in the
	 * order they were sent, the finish message runs before the data message.
	 */
	@Override
	public void onResponse(String url, int what, Object tag, int responseCode,
			RequestParams params, Map<String, String> headers) {
		mHandler.sendEmptyMessage(WHAT_FINISH);
		if (tag == null) {
			mHandler.sendEmptyMessage(WHAT_ERROR);
			return;
		}

		if (tag instanceof PrizeTaskListResult) {
			mTaskResult = (PrizeTaskListResult) tag;
			mHandler.sendEmptyMessage(WHAT_INIT_TASK_LIST);
		} else if (tag instanceof TaskAdResult) {
			mTaskAdResult = (TaskAdResult) tag;
			mHandler.sendEmptyMessage(WHAT_INIT_AD);
		}
	}

	/**
	 * Created without a Looper argument, so it processes messages on the looper of the thread that
	 * constructs this view.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_INIT_TASK_LIST:
				if(mTaskResult.data != null && !mTaskResult.data.isEmpty()) {
					mViewNoDataLoading.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
					mplv_video_list.setVisibility(View.VISIBLE);
					// Page 1 builds a fresh adapter and drops earlier rows; later pages append.
					// Both paths advance page. Example: page 1 returns 10 rows and page becomes 2;
					// pull-up then requests page 2, appends it, and page becomes 3.
					if (1 == page) {
						mTaskAdapter = new PrizeTaskAdapter(mContext, mTaskResult.data);
						mListView.setAdapter(mTaskAdapter);
						mListView.setOnItemClickListener(PrizeTaskFragment.this);
						page++;
					} else {
						mTaskAdapter.addList(mTaskResult.data);
						page++;
					}
				} else {
					// An empty page keeps the current rows; the no-data view appears only if the
					// carousel has nothing either.
					if(myAdapter == null || myAdapter.getCount()==0){
						mplv_video_list.setVisibility(View.GONE);
						mViewNoDataLoading.showViewModel(NoDataLoadingView.MODEL_SHOW_NO_DATA);
					}
				}
				mplv_video_list.onRefreshComplete();// 上拉刷新结束
				mViewNoDataLoading.onRefreshComplete();
				break;
			case WHAT_ERROR:
				// If ads are showing, nothing changes. Otherwise, existing task rows keep the list
				// visible, and with no rows the no-data view is shown.
				if(myAdapter == null || myAdapter.getCount()==0){
					if (mTaskAdapter != null && mTaskAdapter.getCount() != 0) {
						mViewNoDataLoading.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
						mplv_video_list.setVisibility(View.VISIBLE);
					} else {
						mplv_video_list.setVisibility(View.GONE);
						mViewNoDataLoading.showViewModel(NoDataLoadingView.MODEL_SHOW_NO_DATA);
					}
				}
				mplv_video_list.onRefreshComplete();// 上拉刷新结束
				mViewNoDataLoading.onRefreshComplete();
				break;
			case WHAT_FINISH:
				mplv_video_list.onRefreshComplete();// 上拉刷新结束
				mViewNoDataLoading.onRefreshComplete();
				break;
			// Shows the empty state when no tasks are loaded, without checking the ads.
			case WHAT_AD_NO_DATA:
				if (mTaskResult == null || mTaskResult.data == null||mTaskResult.data.isEmpty()) {
					mViewNoDataLoading.showViewModel(NoDataLoadingView.MODEL_SHOW_NO_DATA);
					mplv_video_list.setVisibility(View.GONE);
				}
				break;
			case WHAT_INIT_AD:
				// Non-empty ads build or refresh the header; empty ads show the no-data view only
				// when there are also no task rows.
				if(mTaskAdResult.data!=null && mTaskAdResult.data.size() !=0){
					mViewNoDataLoading.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
					mplv_video_list.setVisibility(View.VISIBLE);
					initHeadView();
				}else{
					if(mTaskAdapter==null || mTaskAdapter.getCount()==0){
						mplv_video_list.setVisibility(View.GONE);
						mViewNoDataLoading.showViewModel(NoDataLoadingView.MODEL_SHOW_NO_DATA);
					}
				}
				mplv_video_list.onRefreshComplete();// 上拉刷新结束
				mViewNoDataLoading.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Removes the header offset: with the carousel present, tapping the first task row gives
		// position 1, which maps to adapter index 0.
		PrizeTaskList taskInfo = (PrizeTaskList) mTaskAdapter.getItem(position-mListView.getHeaderViewsCount());
		PrizeTaskDetailsActivity.startActivity(mContext, taskInfo.id);
	}
	/**
	 * Carousel pages, one per TaskAd, backed by the list passed in.
	 */
	class MyAdapter extends PagerAdapter {
		private List<TaskAd> mTaskAds;
		public MyAdapter(List<TaskAd> taskAds) {
			this.mTaskAds = taskAds;
		}
		@Override
		public int getCount() {
			return mTaskAds.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// instantiateItem returns the page view itself, so identity is the match.
			return view == o;
		}

		/**
		 * Inflates a new page each time. When the ImageView holds no bitmap in its tag, one is
		 * loaded from assets by ad.img and stored in the tag so destroyItem can recycle it. Each
		 * instantiation reports an impression ("0"), and a click reports "1". ImageLoaderProxy
		 * then loads ad.img into the same view.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			Log.i(TAG, "instantiateItem position:" + position);
			final TaskAd ad = mTaskAds.get(position);
			View view = LayoutInflater.from(mContext).inflate(R.layout.task_ad_item, null);
			Button btn = (Button)view.findViewById(R.id.btn_title);
			btn.setText(ad.title);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_ad_photo);
			Bitmap bmp = (Bitmap)iv.getTag();
			if(bmp==null) {
				bmp = BitmapUtils.loadBitmapFromAssets(iv.getContext(), ad.img);
			}
			iv.setImageBitmap(bmp);
			iv.setTag(bmp);
			StatisticsApi.reportAction(null, mContext, ad.task_id, ad.type, "0", "AdTaskLog");
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsApi.reportAction(null, mContext, ad.task_id, ad.type,"1", "AdTaskLog");
					// An empty task_id opens details with -1; otherwise the id is parsed as an
					// integer.
					PrizeTaskDetailsActivity.startActivity(mContext, "".equals(ad.task_id)?-1:Integer.valueOf(ad.task_id));
				}
			});
			ImageLoaderProxy.getInstance().loadImage(mContext,ad.img,iv);
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if(object instanceof View) {
				ImageView iv = (ImageView)((View)object).findViewById(R.id.iv_ad_photo);
				iv.setImageBitmap(null);
				Bitmap bmp = (Bitmap)iv.getTag();
				if(bmp!=null) {
					bmp.recycle();
					iv.setTag(null);
				}
			}
			((ViewPager) container).removeView((View)object);
		}
	}
}
