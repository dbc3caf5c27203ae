/*
 * Shows video categories as tabs over a ViewPager fed by CatetoryTabAdapter, with a category grid
 * that can be opened or closed. Categories load first from a file cache keyed by the category URL,
 * then from the network. Each good response saves its raw body back to that cache. Updates to the
 * tabs and grid all go through the handler's CATEGORIES message. The constructor stores the newest
 * instance in a static field so that other code can call handleIntent to jump to a category and
 * open a live room.
 */
package com.valrirel.fangyan.act.frag;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.cache.FileDiskCache;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.CategoryChangeAdatper;
import com.valrirel.fangyan.act.adapter.CatetoryTabAdapter;
import com.valrirel.fangyan.act.model.Category;
import com.valrirel.fangyan.act.model.CategoryResult;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomList;
import com.valrirel.fangyan.activity.shooting.LiveRoomActivity;
import com.valrirel.fangyan.http.LookVideoApi;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Map;

public class MenuVideoFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set by each constructor call, so it refers to the most recently created fragment.
	 */
	public static MenuVideoFragment instance = null;

	private View rootView;


	private Button switchButton;
	private TextView channelText;


	private TabPageIndicator tabIndicator;

	private LinearLayout categoryLayout;
	private GridView categoryGrid;

	private CatetoryTabAdapter tabAdapter;
	private CategoryResult categoryResult;
	/**
	 * Stays true while the tabs come from the cache; the first cache miss sets it to false so that
	 * the next network response fills the tabs.
	 */
	private boolean firstLoad = true;

	public MenuVideoFragment() {
		instance = this;
	}

	private ViewPager viewPager;

	private FileDiskCache diskCache;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is kept across view recreation, so the views are wired once and the
		// same tree is returned each time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.menu_look_video, null);
			diskCache = FileDiskCache.getInstance();
			initViews();
		}

		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
	}

	private void initViews() {
		this.switchButton = (Button) rootView.findViewById(R.id.btn_menu_switch);
		this.channelText = (TextView) rootView.findViewById(R.id.tv_change_channel);
		this.switchButton.setOnClickListener(this);

		viewPager = (ViewPager) rootView.findViewById(R.id.id_pager);
		tabAdapter = new CatetoryTabAdapter(hostActivity.getSupportFragmentManager());
		// The adapter gets this handler so it can post messages back to the fragment.
		tabAdapter.setHandler(handler);
		viewPager.setAdapter(tabAdapter);
		tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.id_indicator);
		tabIndicator.setViewPager(viewPager);

		this.categoryLayout = (LinearLayout) rootView.findViewById(R.id.ly_category_change);
		this.categoryLayout.setOnClickListener(this);
		this.categoryGrid = (GridView) rootView.findViewById(R.id.gv_category);

		loadCachedCategories();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void requestCategories() {
		LookVideoApi.getInstance(hostActivity).getCategories(new OnRequestListener() {

				@Override
				public void onResponse(String requestUrl, int state, Object result, int pageCount, Request request, Map<String, String> headerMap) {

					if (result != null && result instanceof CategoryResult) {
						CategoryResult fresh = (CategoryResult) result;
						if (fresh.ok && fresh.data != null) {
							categoryResult = fresh;
							// tabs already filled from the cache are not replaced
							if (!firstLoad) {
								handler.sendEmptyMessage(CATEGORIES);
							}
							
							// The raw response is taken from the "result" header entry and saved
							// under the category URL, which is the key that loadCachedCategories
							// reads.
							Log.d("MenuVideoFragment", "head result : " + headerMap.get("result"));
							diskCache.saveFile(AppNetConfig.categoryUrl, null, headerMap.get("result"));
						}

					} else {
						// On failure, falls back to the cache only when nothing is shown yet;
						// after a miss firstLoad is false, so a second miss stops without another
						// request.
						if (categoryResult == null) {
							loadCachedCategories();
						}
					}

				}
			});
	}

	private void loadCachedCategories() {
		// On a cache hit the cached tabs are shown at once, and a network refresh still runs to
		// update the cache for later. On a miss, the request is made only the first time.
		Object categoryCache = diskCache.getDiskCache2Obj(CategoryResult.class, AppNetConfig.categoryUrl, null);
		if (null != categoryCache) {
			this.categoryResult = (CategoryResult) categoryCache;
			handler.sendEmptyMessage(CATEGORIES);
			requestCategories();
		} else if (firstLoad) {
			firstLoad = false;
			requestCategories();
		}
	}

	private void selectCategoryFromMessage(Message msg) {

		// The category id arrives as a "cate_id" string in the message bundle; "-1" is the default
		// and means no selection.
		int cateId = Integer.parseInt(msg.getData().getString("cate_id", "-1"));

		if (cateId != -1) {
			selectCategory(cateId);
		}
	}

	private void showCategoryGrid() {
		// A new grid adapter is built from the current categories each time they arrive.
		CategoryChangeAdatper adapter = new CategoryChangeAdatper(hostActivity, categoryResult.data);
		categoryGrid.setAdapter(adapter);
		categoryGrid.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_menu_switch:
				// Toggles the grid: when it opens, the channel label replaces the tab strip, and
				// when it closes the tab strip returns.
				if (this.categoryLayout.isShown()) {
					this.switchButton.setBackgroundResource(R.drawable.pull_down);
					categoryLayout.setVisibility(View.GONE);
					showOnly(tabIndicator);
				} else {
					this.switchButton.setBackgroundResource(R.drawable.pull_on);
					categoryLayout.setVisibility(View.VISIBLE);
					showOnly(channelText);
				}
				break;

			case R.id.ly_category_change:
				// Clicking the grid's layout behaves like the switch button, which closes the open
				// grid.
				onClick(switchButton);
			default:
				break;
		}

	}

	/**
	 * Created with the looper of the constructing thread; every category UI update is sent through
	 * this handler.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case CATEGORIES: {
					tabAdapter.setCategories(categoryResult.data);
					tabAdapter.notifyDataSetChanged();
					tabIndicator.notifyDataSetChanged();
					showCategoryGrid();
					break;
				}
				case SELECT_CATEGORY: {
					selectCategoryFromMessage(msg);
				}
			}
		}

	};


	public void handleIntent(Intent intent) {
		// Jumps to the category with id 679 and then opens a live room if the intent carries one.
		selectCategory(679);
		openLiveRoom(intent);
	}

	private void openLiveRoom(Intent intent) {
		String openId = intent.getStringExtra("roomID");
		// A non-empty "roomID" extra is parsed as the room id and opened in viewer mode.
		if (openId != null && openId.length() > 0) {
			int rid = Integer.parseInt(openId);
			LiveRoomList live = new LiveRoomList();
			live.rid = rid;
			LiveRoomActivity.startAsViewer(hostActivity, live);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> p, View v, int position, long id) {
		// Closes the grid and then selects the tab at the same position, since the grid and the
		// tabs are both built from categoryResult.data.
		onClick(switchButton);
		this.tabIndicator.setCurrentItem(position);
	}

	private void selectCategory(int cateId) {
		// Finds the position of the first category with a matching id; for ids [3, 7, 9] and
		// cateId 7 the loop stops with index 1.
		int index = 0;

		for (Category cate : categoryResult.data) {
			if (cate.id == cateId) {
				break;
			}
			index++;
		}

		tabIndicator.setCurrentItem(index);
	}

	/**
	 * Hides both header views and then shows only the one passed in.
	 */
	private void showOnly(View show) {
		channelText.setVisibility(View.GONE);
		tabIndicator.setVisibility(View.GONE);
		show.setVisibility(View.VISIBLE);

	}

	/**
	 * Message codes for the handler: CATEGORIES refreshes the tabs and grid, and SELECT_CATEGORY
	 * selects the category given in the bundle.
	 */
	public static final int CATEGORIES = 0x101;
	public static final int SELECT_CATEGORY = 0x105;
}
