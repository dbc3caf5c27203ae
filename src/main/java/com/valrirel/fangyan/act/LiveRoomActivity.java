/*
 * Shows a paged, pull-to-refresh list of live rooms, reloads it on a timer and polls whether a
 * broadcast can be started. Work funnels through one Handler keyed by integer codes: request
 * callbacks post results (257 loaded, 258 failed, 278 can-start ready), onRoomListLoaded posts 256
 * for an empty response, and timer messages 259 and 260 re-post themselves every ten seconds. The
 * fields page, pageSize and roomList carry paging state between the timer, the pull gestures and
 * onRoomListLoaded. Timers are removed on back, pause, lost network and destroy, and posted again
 * on resume and reconnect.
 */
package com.valrirel.fangyan.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.NetworkStatus;
import com.weldevel.base.utils.cache.FileDiskCache;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.LiveRoomAdapter;
import com.valrirel.fangyan.act.frag.CategoryLiveRoomFragment;
import com.valrirel.fangyan.act.model.CanStartResult;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomList;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomListResult;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.act.view.pullableview.GeneralPullToRefreshLayout;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.LiveRoomApi;
import com.valrirel.fangyan.service.BackendBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveRoomActivity extends BaseActivity {
	/**
	 * The tag is the fragment class's simple name, so log lines from here appear under that name.
	 */
	private static final String TAG = CategoryLiveRoomFragment.class
			.getSimpleName();

	private ImageView backImageView;

	private TextView titleView;

	private Button createChatButton;

	private LiveRoomAdapter adapter;

	private PullToRefreshListView pullToRefreshListView;
	
	private ListView listView;

	private FileDiskCache cache;

	private List<LiveRoomList> roomList;

	Handler handler;

	private int refreshDelay = 10 * 1000;

	private final int pollInterval = 10 * 1000;

	/**
	 * Set by the list request callback just before 257 is posted, and read by onRoomListLoaded.
	 */
	private LiveRoomListResult listResult;

	/**
	 * Set by the network callback; decides between the no-network panel and the no-data view when
	 * there are no rows.
	 */
	private boolean noNetwork = false;

	/**
	 * True between onResume and onPause; a reconnect restarts the timers only while this is set.
	 */
	private boolean resumed = false;

	private TextView networkHintView;

	private RelativeLayout noNetworkPanel;

	private Button refreshButton;

	private NoDataLoadingView noDataLoadingView;

	/**
	 * Next page to request; reset to 1 by refreshes and advanced after each response that had
	 * rows.
	 */
	private int page = 1;

	/**
	 * Rows per request; the timed refresh may enlarge it so that every shown row is reloaded in
	 * one request.
	 */
	private int pageSize = 10;

	private LiveRoomApi api;

	private 
	NetworkChangeCallback networkCallback;


	/**
	 * Filled by the can-start callback and handed to the adapter on message 278.
	 */
	CanStartResult canStartResult;
	
	protected BackendBridge backendBridge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chat_room);
		cache = FileDiskCache.getInstance();
		roomList = new ArrayList<LiveRoomList>();
		page = 1;
		api = new LiveRoomApi(this);
		
		// Built without a Looper argument, so it runs on the thread that runs onCreate, and every
		// view change below happens there.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 259: // 定时刷新列表

					Log.i("showLog", "WHAT_REFRESH_VIEW_AT_TIME:" + refreshMode);
					page = 1;
					// Example: with 23 rooms shown, page 1 is fetched with pageSize 23; with fewer
					// than 10 rooms it stays 10.
					pageSize = (roomList.size() >= 10 ? roomList.size() : 10);
					// A fresh list keeps onRoomListLoaded from dropping the reloaded rooms as
					// duplicates of the ones already shown.
					roomList = new ArrayList<LiveRoomList>();
					loadRooms(refreshMode);

					// Re-posting here makes the reload repeat every refreshDelay until 259 is
					// removed.
					scheduleRefresh();

					break;

				case 257: // 房间列表加载成功
					onRoomListLoaded();
					break;
				
				case 258: // 房间列表加载失败
					if (roomList != null && !roomList.isEmpty()) {
						// With rows already shown they stay; the toast appears only when the last
						// visible position minus one equals the adapter count.
						if (listView.getLastVisiblePosition() - 1 == adapter
								.getCount()) {
							Toast.show(LiveRoomActivity.this, "没有更多了");
						}
					} else {
						// No rows to show: the list is hidden and the noNetwork flag picks the
						// no-network panel or the no-data view.
						if (adapter == null || adapter.getCount() == 0) {
							pullToRefreshListView.setVisibility(View.GONE);
							if (noNetwork) {
								noDataLoadingView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
								noNetworkPanel.setVisibility(View.VISIBLE);
							} else {
								noNetworkPanel.setVisibility(View.GONE);
								noDataLoadingView.showViewModel(NoDataLoadingView.MODEL_SHOW_NO_DATA);
							}
						} else {
							pullToRefreshListView.setVisibility(View.VISIBLE);
							noDataLoadingView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
						}
					}
					// Both refresh indicators are ended whichever branch ran.
					pullToRefreshListView.onRefreshComplete();
					noDataLoadingView.onRefreshComplete();
					break;
				case 260: // 定时查询是否可以开播
					loadCanStart();
					schedulePoll();
					break;
				
				case 7: // 网络断开
					// An empty list gets the full no-network panel with its refresh button; a
					// filled list keeps its rows and shows only the hint text.
					if (adapter == null || adapter.isEmpty()) {
						noDataLoadingView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
						networkHintView.setVisibility(View.GONE);
						noNetworkPanel.setVisibility(View.VISIBLE);
					} else {
						noNetworkPanel.setVisibility(View.GONE);
						networkHintView.setVisibility(View.VISIBLE);
					}
					break;
				case 256: // 没有新的房间数据
					if (noNetwork && (adapter == null || adapter.isEmpty())) {
						noDataLoadingView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
						noNetworkPanel.setVisibility(View.VISIBLE);
					} else if (adapter == null || adapter.isEmpty()) {
						pullToRefreshListView.setVisibility(View.GONE);
						noNetworkPanel.setVisibility(View.GONE);
						noDataLoadingView.showViewModel(NoDataLoadingView.MODEL_SHOW_NO_DATA);
					}

					// The adapter is given roomList again only when it holds rows.
					if (adapter != null && roomList != null
							&& !roomList.isEmpty()) {
						adapter.updateRooms(roomList);
						adapter.notifyDataSetChanged();
					}
					pullToRefreshListView.onRefreshComplete();
					noDataLoadingView.onRefreshComplete();
					break;
				case 278: // 开播状态已返回
					// Before the first list load the adapter does not exist, so the result reaches
					// it on a later 278 from the poll.
					if(adapter!=null){
						adapter.setCanStartResult(canStartResult);
					}
					break;

				default:
					break;
				}
			}

		};
		
		// initBackend must come first because initViews registers the network callback on
		// backendBridge, and bindListeners needs the views that initViews looks up.
		initBackend();
		initViews();
		bindListeners();

		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

		scheduleRefresh();
		// One can-start query runs now; schedulePoll then repeats it.
		loadCanStart();
		schedulePoll();
	}
	
	protected void initBackend() {
		
		backendBridge = BackendBridge.getInstance();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_live_title);
		titleView.setText(getIntent().getStringExtra("TITLE_NAME"));
		backImageView = (ImageView) findViewById(R.id.go_back);
		createChatButton = (Button) findViewById(R.id.btn_create_chat);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.plv_video_list);
		
		listView = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView
				.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		networkHintView = (TextView) findViewById(R.id.tv_check_network);
		// The list and the no-network panel start hidden, so only the loading view shows until the
		// first response.
		pullToRefreshListView.setVisibility(View.GONE);
		noNetworkPanel = (RelativeLayout) findViewById(R.id.panel_no_network);
		noNetworkPanel.setVisibility(View.GONE);

		refreshButton = (Button) findViewById(R.id.btn_refresh);

		noDataLoadingView = (NoDataLoadingView) findViewById(R.id.view_no_data_loading);
		noDataLoadingView.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);
		loadRooms(refreshMode);
		
		 networkCallback = new NetworkChangeCallback();
		backendBridge.addCallback(networkCallback);
		

	}

	
	
	private void bindListeners() {

		
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both timers are removed before finishing so no reload or poll is left queued.
				handler.removeMessages(260);
				handler.removeMessages(259);
				finish();

			}
		});

		createChatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The prepare screen opens only when FilterUtil.filterTouristsMode() returns true.
				if (FilterUtil.filterTouristsMode()) {
					Intent intent = new Intent(LiveRoomActivity.this,
							LiveRoomPrepareActivity.class);
					startActivity(intent);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// The create button fades out over 300 ms while the list is dragged or flinging
				// and back in otherwise.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						&& scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					createChatButton.animate().alpha(1).setDuration(300);
				} else {
					createChatButton.animate().alpha(0).setDuration(300);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						com.weldevel.base.utils.Log.e(TAG, "onPullUpToRefresh");
						resetAndLoad();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						com.weldevel.base.utils.Log.e(TAG, "onPullUpToRefresh");
						// Load-more goes back to 10 rows per page after a timed refresh may have
						// enlarged pageSize, and page is then set to follow the rows already shown.
						if (pageSize != 10) {
							// Example: 23 rows after a timed refresh gives page = 23 / 10 + 1 = 3,
							// asking for rows 21 to 30; rows 21 to 23 come back again and are
							// dropped as duplicates by rid.
							page = roomList.size() / 10 + 1;
						}
						pageSize = 10;
						loadRooms(refreshMode);

					}
				});

		noDataLoadingView.setNoDataRefreshListener(new NoDataLoadingView.NoDataRefresh() {
			@Override
			public void noDataRefresh(PtrFrameLayout view) {
				com.weldevel.base.utils.Log
						.e(TAG, "OnRefreshListener ------------ -- ");
				resetAndLoad();
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noNetworkPanel.setVisibility(View.GONE);
				noDataLoadingView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
				loadRooms(refreshMode);
			}
		});

	}
	
	/**
	 * Clears the rows and paging so the next response replaces everything from page 1.
	 */
	private void resetAndLoad() {

		roomList = new ArrayList<LiveRoomList>();
		page = 1;
		pageSize = 10;
		loadRooms(refreshMode);
	}

	
	/**
	 * Passed as type to every list request; nothing in this class changes it.
	 */
	private static int refreshMode = 679;

	
	/**
	 * 加载房间
	 */
	private void loadRooms(final int type) {

		// page and pageSize are read when the request is built; the callback only stores the
		// result and posts a code, so the list is changed on the handler's thread.
		api.getLiveRoomList(new OnRequestListener() {

			@Override
			public void onResponse(String path, int statusCode, Object data,
					int errorCode, Request req, Map<String, String> headers) {

				// A response that is not a LiveRoomListResult, including a null one, is handled as
				// a failure.
				if (data != null && data instanceof LiveRoomListResult) {
					listResult = (LiveRoomListResult) data;
					if (listResult.ok) {
						handler.sendEmptyMessage(257);
					} else {
						handler.sendEmptyMessage(258);
					}
				} else {
					handler.sendEmptyMessage(258);
				}

			}
		}, page + "", pageSize + "", type);

	}

	/**
	 * 计划刷新
	 */
	private void scheduleRefresh() {
		// Removing first means a second call replaces, rather than adds to, a pending reload.
		handler.removeMessages(259);
		handler.sendEmptyMessageDelayed(259, refreshDelay);

	}
	
	private void loadCanStart() {
		api.getCanStart(new OnRequestListener() {

			@Override
			public void onResponse(String path, int statusCode, Object data,
					int errorCode, Request req, Map<String, String> headers) {
				// Any other response is ignored; the last canStartResult stays and nothing is
				// posted.
				if (data != null && data instanceof CanStartResult) {
					canStartResult = (CanStartResult) data;
					handler.sendEmptyMessage(278);
				}
			}

		});
	}
	
	private void schedulePoll() {
		// As in scheduleRefresh, at most one poll is left pending after this call.
		handler.removeMessages(260);
		handler.sendEmptyMessageDelayed(260, pollInterval);
	}
	
	
	
	


	private void onRoomListLoaded() {
		// Example: roomList rids 1,2,3 and response rids 3,4 drop room 3 from the response, so
		// roomList becomes 1,2,3,4.
		if (listResult.data != null && !listResult.data.isEmpty()) {
			List<LiveRoomList> copyList = new ArrayList<LiveRoomList>();
			for (LiveRoomList firstOne : listResult.data) {
				for (LiveRoomList secondOne : roomList) {
					if (secondOne.rid == firstOne.rid) {
						copyList.add(firstOne);
						break;
					}
				}
			}
			for (LiveRoomList repeatVideo : copyList) {
				listResult.data.remove(repeatVideo);
			}
			roomList.addAll(listResult.data);

			pullToRefreshListView.setVisibility(View.VISIBLE);
			noDataLoadingView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
			// On page 1 the adapter is created the first time and given the list after that; page
			// only goes past 1 after a loaded page, which has already created the adapter.
			if (page == 1) {
				if (adapter == null) {
					adapter = new LiveRoomAdapter(this, roomList);
					listView.setAdapter(adapter);
				} else {
					adapter.updateRooms(roomList);
					adapter.notifyDataSetChanged();
				}
			} else {
				adapter.updateRooms(roomList);
				adapter.notifyDataSetChanged();
			}
			// The adapter itself handles item clicks.
			listView.setOnItemClickListener(adapter);
			// page advances whenever the response had rows, even if all of them were duplicates.
			page++;
		} else {
			// A response without rows goes to the 256 handling, which also ends the refresh
			// indicators.
			handler.sendEmptyMessage(256);
		}
		pullToRefreshListView.onRefreshComplete();
		noDataLoadingView.onRefreshComplete();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// The timers removed in onPause are posted again here.
		handler.sendEmptyMessageDelayed(260,
				pollInterval);
		handler.sendEmptyMessageDelayed(259,
				refreshDelay);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		handler.removeMessages(260);
		handler.removeMessages(259);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(260);
		handler.removeMessages(259);
		// Unregisters the callback added in initViews so network changes no longer reach this
		// activity.
		backendBridge.removeCallback(networkCallback);
	}
	

	@Override
	public void onBackPressed() {
		// Finishes at once; the pending timers are removed in onPause and onDestroy.
		finish();
	}

	

	

	class NetworkChangeCallback extends BackendBridge.SystemCallback {

		@Override
		protected void handleNetworkChanged(boolean connected, int type) {
			super.handleNetworkChanged(connected, type);
			com.weldevel.base.utils.Log.e(TAG, "handleNetworkChanged----------"
					+ type);
			NetworkStatus status = NetworkStatus.getNetworkStatus(LiveRoomActivity.this);
			// With no network the screen is flagged offline and both timers stop; any other status
			// clears the flag and restarts them while the screen is resumed.
			if (NetworkStatus.NETWORK_NULL.equals(status)) {
				noNetwork = true;
				handler.sendEmptyMessage(7);
				handler.removeMessages(260);
				handler.removeMessages(259);

			} else {
				noNetwork = false;
				// The hint shown by message 7 for a filled list is hidden again on reconnect.
				networkHintView.setVisibility(View.GONE);
				// Off Wi-Fi, pages go back to 10 rows.
				if (!NetworkStatus.NETWORK_WIFI.equals(status)) {
					pageSize = 10;
				}
				if (resumed) {
					handler.sendEmptyMessageDelayed(260,
							pollInterval);
					handler.sendEmptyMessageDelayed(259,
							refreshDelay);
					// scheduleRefresh removes every pending 259, including the one just posted,
					// and leaves a single reload queued.
					scheduleRefresh();
				}
			}

		}

	}
}
