/*
 * Looks up a live room by keyword and shows either that single room or a status message. search
 * checks the keyword, shows the searching state and calls LiveRoomApi. onResponse posts message 1
 * carrying the result, or message 2 on failure. showResult then picks one of three outcomes: not
 * found, closed (message 3) or a one-item list. showState is where all visibility switching
 * happens. The view is built in the constructor from the application's top activity, so search can
 * be called before the fragment is attached.
 */
package com.valrirel.fangyan.act.frag;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.adapter.SearchLiveRoomAdapter;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomList;
import com.valrirel.fangyan.act.model.liveRoom.SearchLiveRoomResult;
import com.valrirel.fangyan.http.LiveRoomApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchLiveRoomFragment extends BaseFragment implements OnRequestListener {

	private View rootView;
	private PullToRefreshListView listView;
	private LinearLayout noDataLayout;
	private ImageView noDataImage;
	private TextView noDataText;
	private ListView listViewInner;

	private SearchLiveRoomResult searchResult;

	private SearchLiveRoomAdapter resultAdapter;

	private LiveRoomApi liveRoomApi;

	/**
	 * The last accepted keyword; pull-up reuses it to repeat the same search.
	 */
	private String keyword = "";

	boolean searching = false;

	/**
	 * ensureView runs here so that liveRoomApi and the views exist immediately. onCreateView later
	 * returns this same view.
	 */
	public SearchLiveRoomFragment() {
		activity = (BaseActivity) FangYanApplication.getTopActivity();
		ensureView();
	}

	/**
	 * Message 1 carries the result in obj, so searchResult is set on the handler's thread right
	 * before showResult reads it. Message 2 shows the does-not-exist state and ends the refresh.
	 * Message 3 shows the closed state.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				searchResult = (SearchLiveRoomResult) msg.obj;
				showResult();
				break;
			case 2:
				showState(2);
				listView.onRefreshComplete();
				break;
			case 3:
				showState(5);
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
		ensureView();
		return rootView;
	}

	/**
	 * Only the first call builds anything; later calls return at once. The first call leaves the
	 * view in the default state 3.
	 */
	public void ensureView() {
		if (rootView == null) {
			liveRoomApi = new LiveRoomApi(activity);
			rootView = LayoutInflater.from(activity).inflate(R.layout.search_liveroom_fragment, null);
			initViews();
			showState(3);
		}
	}

	private void initViews() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.plv_liveroom_list);
		listViewInner = listView.getRefreshableView();
		// Only pull-up is enabled, and it reruns the whole search, because a result holds a single
		// room and there is no paging. The pull-down callback is empty for the same reason.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("SearchLiveRoomFragment", "onPullUpToRefresh");
				search(keyword);
			}
		});

		noDataLayout = (LinearLayout) rootView.findViewById(R.id.ly_search_no_data);
		noDataImage = (ImageView) rootView.findViewById(R.id.iv_no_data);
		noDataText = (TextView) rootView.findViewById(R.id.tv_no_data);

	}

	/**
	 * A null, empty or whitespace-only keyword returns without any state change or request (for
	 * example "  " trims to length 0). A keyword that passes is stored and sent untrimmed.
	 */
	public void search(String keyword) {
		boolean validate = keyword != null && keyword.trim().length() > 0;
		if (!validate) {
			return;
		}
		Log.e("SearchLiveRoomFragment", "searchLiveRoom keyword : " + keyword);
		showState(1);
		this.keyword = keyword;
		liveRoomApi.searchLiveRoom(this, keyword);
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
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * On failure searchResult is cleared here, on the calling thread. On success it is not touched
	 * until the handler processes message 1.
	 */
	@Override
	public void onResponse(String url, int id, Object result, int rspCode, Request req, Map<String, String> params) {
		Log.e("SearchLiveRoomFragment", "result : " + result);
		if (result != null && result instanceof SearchLiveRoomResult) {
			SearchLiveRoomResult res = (SearchLiveRoomResult) result;
			if (res.ok) {
				handler.obtainMessage(1, res).sendToTarget();
			} else {
				searchResult = null;
				handler.sendEmptyMessage(2);
			}
		} else {
			searchResult = null;
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * A room with rid 0 gets the does-not-exist message, and room_status 0 gets the closed
	 * message. Otherwise the room is wrapped in a one-element list. The adapter is created once
	 * and gets the new list through setRooms on later searches. Example: rid 12 with room_status 1
	 * displays that one room.
	 */
	private void showResult() {
		logDebug("dataComplete1:" + (searchResult.data != null));
		if (searchResult.data != null) {
			if (searchResult.data.rid == 0) {
				handler.sendEmptyMessage(2);
			} else if (searchResult.data.room_status == 0) {
				// 直播间未开启
				handler.sendEmptyMessage(3);
			} else {
				listView.setVisibility(View.VISIBLE);
				showState(4);
				List<LiveRoomList> list = new ArrayList<LiveRoomList>();
				list.add(searchResult.data);
				if (resultAdapter == null) {
					resultAdapter = new SearchLiveRoomAdapter(activity, list);
					listViewInner.setAdapter(resultAdapter);
				} else {
					resultAdapter.setRooms(list);
				}
				listViewInner.setOnItemClickListener(resultAdapter);
				resultAdapter.notifyDataSetChanged();
			}
		} else {
			handler.sendEmptyMessage(2);
		}
		// The refresh ends here even when a status message was posted, so the pull-up indicator
		// does not wait for the handler.
		listView.onRefreshComplete();
	}

	/**
	 * The list, the no-data layout and its text are hidden first, so each state turns on only its
	 * own views. State 3 shows the image without text, and state 4 shows only the list. An unknown
	 * state leaves everything hidden.
	 */
	private void showState(int state) {
		listView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		noDataText.setVisibility(View.GONE);
		switch (state) {
		case 1:// search
			noDataLayout.setVisibility(View.VISIBLE);
			noDataText.setText(R.string.search_ing);
			noDataImage.setImageResource(R.drawable.searching);
			noDataText.setVisibility(View.VISIBLE);
			break;
		case 2:// no data
			noDataLayout.setVisibility(View.VISIBLE);
			noDataText.setText(R.string.live_room_no_exist);
			noDataImage.setImageResource(R.drawable.search_no_data);
			noDataText.setVisibility(View.VISIBLE);
			break;
		case 3:// default
			noDataLayout.setVisibility(View.VISIBLE);
			noDataImage.setImageResource(R.drawable.searching);
			break;
		case 4:// show result
			listView.setVisibility(View.VISIBLE);
			break;
		case 5:// live room closed
			noDataLayout.setVisibility(View.VISIBLE);
			noDataText.setText(R.string.live_room_closed);
			noDataImage.setImageResource(R.drawable.search_no_data);
			noDataText.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void logDebug(String msg) {
		android.util.Log.i("SearchLiveRoomFragment", msg);
	}
}
