/*
 * Switches between a loading panel and several empty-state panels inside one inflated layout,
 * which also holds a pull-to-refresh container. Callers choose what shows by passing one of the
 * MODEL_ constants to showViewModel. A pull on the container is forwarded to the NoDataRefresh
 * given to setNoDataRefreshListener, and the caller ends it with onRefreshComplete.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.view.ptrrefresh.ClassicRefreshFrameLayout;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrDefaultHandler;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrHandler;

/**
 * 用于有没有数据和有数据时进行加载的界面
 */
public class NoDataLoadingView extends LinearLayout {
	/**
	 * 显示没有数据
	 */
	public static final int MODEL_SHOW_NO_DATA = 1;
	/**
	 * 显示加载的loading
	 */
	public static final int MODEL_SHOW_LOADING = 2;
	/**
	 * 隐藏全部
	 */
	public static final int MODEL_HIDE_ALL = 3;
	/**
	 *直播没有数据时提醒直播
	 */
	public static final int MODEL_LIVE_SHOW_NO_DATA = 4;
	/**
	 * 我的关注没有数据时提醒关注
	 */
	public static final int MODEL_FOCUS_SHOW_NO_DATA = 5;
	/**
	 * 我的交易没有数据
	 */
	public static final int MODEL_SHOW_TRADE_NO_DATA = 6;
	/**
	 * 我的粉丝里没有数据
	 */
	public static final int MODEL_FANS_SHOW_NO_DATA = 7;
	/**
	 * 首页关注的视频没数据
	 */
	public static final int MODEL_INDEX_FOCUS_NO_DATA = 8;
	/**
	 * 我的主播页没有播过视频
	 */
	public static final int  MODEL_USER_NO_VIDEO = 9;
	/**
	 * 拍摄没有录制过的视频
	 */
	public static final int MODEL_SHOOTRECORD_NO_DATA =10;
	/**
	 * View.inflate with this as root returns this view, so the lookups below search the inflated
	 * children.
	 */
	private View mView;
	private ClassicRefreshFrameLayout mClassicRefresh;

	/**
	 * Ten panels plus mClassicRefresh; showViewModel toggles them and never adds or removes views.
	 */
	private LinearLayout mly_view;
	private LinearLayout mview_loading;
	private LinearLayout mly_no_data;
	private LinearLayout mly_live_no_data;
	private LinearLayout mly_live_no_focus;
	private LinearLayout mly_trade_no_data;
	private LinearLayout mly_index_no_fans;
	private LinearLayout mly_user_no_video;
	private LinearLayout mly_shootrecord_no_data;
	private LinearLayout mly_live_no_fans;
	
	private Context mContext;

	/**
	 * Read when a pull starts, not when the handler is installed, so it can be set or replaced at
	 * any time; while it is null, a pull notifies no one.
	 */
	public NoDataRefresh mNoDataRefresh;

	/**
	 * Every constructor inflates the layout itself, so the view works whether created in code or
	 * from XML.
	 */
	public NoDataLoadingView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public NoDataLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public NoDataLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	private void initView() {
		// Attaches the layout's views as children of this view. Each lookup below expects its id
		// in view_no_data_loading; a missing id leaves the field null, and showViewModel then
		// fails on it.
		mView = View.inflate(mContext, R.layout.view_no_data_loading, this);
		mClassicRefresh = (ClassicRefreshFrameLayout) mView.findViewById(R.id.classic_refresh_no_data);
		mly_view =(LinearLayout) mView.findViewById(R.id.ly_view);
		mview_loading = (LinearLayout) mView.findViewById(R.id.view_loading);
		mly_no_data = (LinearLayout) mView.findViewById(R.id.ly_no_data);
		mly_live_no_data =(LinearLayout) mView.findViewById(R.id.ly_live_no_data);
		mly_live_no_focus =(LinearLayout) mView.findViewById(R.id.ly_live_no_focus);
		mly_live_no_fans = (LinearLayout) mView.findViewById(R.id.ly_live_no_fans);
		mly_trade_no_data = (LinearLayout) mView.findViewById(R.id.ly_trade_no_data);
		// This field holds the ly_index_no_focus view, and MODEL_INDEX_FOCUS_NO_DATA is the case
		// that shows it.
		mly_index_no_fans =(LinearLayout) mView.findViewById(R.id.ly_index_no_focus);
		mly_user_no_video = (LinearLayout) mView.findViewById(R.id.ly_user_no_video);
		mly_shootrecord_no_data =(LinearLayout) mView.findViewById(R.id.ly_shootrecord_nodata);
		// Installed during construction, so pulls are routed through mNoDataRefresh before any
		// listener is set.
		onRefreshListener();
	}
	/**
	 * 刷新监听
	 * @param noDataRefresh
	 */
	public void setNoDataRefreshListener(NoDataRefresh noDataRefresh) {
		mNoDataRefresh = noDataRefresh;
	}

	/**
	 * 设置下拉刷新监听
	 */
	public void onRefreshListener() {
		// The handler reaches the current mNoDataRefresh through the outer instance instead of
		// capturing a listener.
		mClassicRefresh.setPtrHandler(new PtrHandler() {

					@Override
					public void onRefreshBegin(PtrFrameLayout frame) {

						if (mNoDataRefresh != null) {
							mNoDataRefresh.noDataRefresh(frame);
						}
					}

					@Override
					public boolean checkCanDoRefresh(PtrFrameLayout frame,
							View content, View header) {
						// Allows a pull only when PtrDefaultHandler finds that the content can be
						// pulled down.
						return PtrDefaultHandler.checkContentCanBePulledDown(
								frame, content, header);
					}
				});
	}

	public static interface NoDataRefresh {
		public void noDataRefresh(PtrFrameLayout frame);
	}

	/**
	 * Ends the container's current refresh; call it when the work started from noDataRefresh is
	 * done.
	 */
	public void onRefreshComplete() {
		mClassicRefresh.refreshComplete();
	}
	/**
	 * 设置各种样式
	 * @param model
	 */
	public void showViewModel(int model) {
		// Each case sets only the panels it names, and any panel it omits keeps its last
		// visibility. MODEL_HIDE_ALL, MODEL_SHOW_LOADING,
		// MODEL_LIVE_SHOW_NO_DATA and MODEL_FOCUS_SHOW_NO_DATA leave mly_trade_no_data and
		// mly_user_no_video as they were. An unknown model changes nothing.
		switch (model) {
		// Hides mly_view and the refresh container but marks mly_no_data VISIBLE. Every other case
		// sets mly_no_data again, so the next model overrides it.
		case MODEL_HIDE_ALL:
			mly_view.setVisibility(View.GONE);
			mClassicRefresh.setVisibility(View.GONE);
			mview_loading.setVisibility(View.GONE);
			mly_live_no_data.setVisibility(View.GONE);
			mly_no_data.setVisibility(View.VISIBLE);
			mly_live_no_focus.setVisibility(View.GONE);
			mly_live_no_fans.setVisibility(View.GONE);
			mly_index_no_fans.setVisibility(View.GONE);
			mly_shootrecord_no_data.setVisibility(View.GONE);
			break;
		// The refresh container is hidden here, so no pull can start while the loading panel
		// shows.
		case MODEL_SHOW_LOADING:
			mly_view.setVisibility(View.VISIBLE);
			mClassicRefresh.setVisibility(View.GONE);
			mview_loading.setVisibility(View.VISIBLE);
			mly_live_no_data.setVisibility(View.GONE);
			mly_no_data.setVisibility(View.GONE);
			mly_live_no_focus.setVisibility(View.GONE);
			mly_live_no_fans.setVisibility(View.GONE);
			mly_index_no_fans.setVisibility(View.GONE);
			mly_shootrecord_no_data.setVisibility(View.GONE);
			break;
		// Sets all eleven views, as MODEL_FANS_SHOW_NO_DATA does, so any earlier model's panels
		// are reset.
		case MODEL_SHOW_NO_DATA:
			mly_view.setVisibility(View.VISIBLE);
			mClassicRefresh.setVisibility(View.VISIBLE);
			mview_loading.setVisibility(View.GONE);
			mly_live_no_data.setVisibility(View.GONE);
			mly_no_data.setVisibility(View.VISIBLE);
			mly_live_no_focus.setVisibility(View.GONE);
			mly_live_no_fans.setVisibility(View.GONE);
			mly_index_no_fans.setVisibility(View.GONE);
			mly_trade_no_data.setVisibility(View.GONE);
			mly_user_no_video.setVisibility(View.GONE);
			mly_shootrecord_no_data.setVisibility(View.GONE);
			break;
		case MODEL_LIVE_SHOW_NO_DATA:
			mly_view.setVisibility(View.VISIBLE);
			mClassicRefresh.setVisibility(View.VISIBLE);
			mview_loading.setVisibility(View.GONE);
			mly_live_no_data.setVisibility(View.VISIBLE);
			mly_no_data.setVisibility(View.GONE);
			mly_live_no_focus.setVisibility(View.GONE);
			mly_live_no_fans.setVisibility(View.GONE);
			mly_index_no_fans.setVisibility(View.GONE);
			mly_shootrecord_no_data.setVisibility(View.GONE);
			break;
		case MODEL_FOCUS_SHOW_NO_DATA:
			mly_view.setVisibility(View.VISIBLE);
			mClassicRefresh.setVisibility(View.VISIBLE);
			mview_loading.setVisibility(View.GONE);
			mly_live_no_data.setVisibility(View.GONE);
			mly_no_data.setVisibility(View.GONE);
			mly_live_no_focus.setVisibility(View.VISIBLE);
			mly_live_no_fans.setVisibility(View.GONE);
			mly_index_no_fans.setVisibility(View.GONE);
			mly_shootrecord_no_data.setVisibility(View.GONE);
			break;
		// Leaves mly_user_no_video as it was, so after MODEL_USER_NO_VIDEO that panel keeps its
		// VISIBLE state.
		case MODEL_SHOW_TRADE_NO_DATA:
			mly_view.setVisibility(View.VISIBLE);
			mClassicRefresh.setVisibility(View.VISIBLE);
			mview_loading.setVisibility(View.GONE);
			mly_live_no_data.setVisibility(View.GONE);
			mly_no_data.setVisibility(View.GONE);
			mly_live_no_focus.setVisibility(View.GONE);
			mly_live_no_fans.setVisibility(View.GONE);
			mly_index_no_fans.setVisibility(View.GONE);
			mly_trade_no_data.setVisibility(View.VISIBLE);
			mly_shootrecord_no_data.setVisibility(View.GONE);
			break;
		// Shows mly_live_no_fans, which is a different view from mly_index_no_fans used by the
		// index-focus case.
		case MODEL_FANS_SHOW_NO_DATA:
			mly_view.setVisibility(View.VISIBLE);
			mClassicRefresh.setVisibility(View.VISIBLE);
			mview_loading.setVisibility(View.GONE);
			mly_live_no_data.setVisibility(View.GONE);
			mly_no_data.setVisibility(View.GONE);
			mly_live_no_focus.setVisibility(View.GONE);
			mly_index_no_fans.setVisibility(View.GONE);
			mly_live_no_fans.setVisibility(View.VISIBLE);
			mly_trade_no_data.setVisibility(View.GONE);
			mly_user_no_video.setVisibility(View.GONE);
			mly_shootrecord_no_data.setVisibility(View.GONE);

			break;
		// Like the trade case, this leaves mly_user_no_video untouched.
		case MODEL_INDEX_FOCUS_NO_DATA:
			mly_view.setVisibility(View.VISIBLE);
			mClassicRefresh.setVisibility(View.VISIBLE);
			mview_loading.setVisibility(View.GONE);
			mly_live_no_data.setVisibility(View.GONE);
			mly_no_data.setVisibility(View.GONE);
			mly_live_no_focus.setVisibility(View.GONE);
			mly_live_no_fans.setVisibility(View.GONE);
			mly_trade_no_data.setVisibility(View.GONE);
			mly_index_no_fans.setVisibility(View.VISIBLE);
			mly_shootrecord_no_data.setVisibility(View.GONE);
			break;
		case MODEL_USER_NO_VIDEO:
			mly_view.setVisibility(View.VISIBLE);
			mClassicRefresh.setVisibility(View.VISIBLE);
			mview_loading.setVisibility(View.GONE);
			mly_live_no_data.setVisibility(View.GONE);
			mly_no_data.setVisibility(View.GONE);
			mly_live_no_focus.setVisibility(View.GONE);
			mly_live_no_fans.setVisibility(View.GONE);
			mly_trade_no_data.setVisibility(View.GONE);
			mly_index_no_fans.setVisibility(View.GONE);
			mly_user_no_video.setVisibility(View.VISIBLE);
			mly_shootrecord_no_data.setVisibility(View.GONE);
			break;
			// Like MODEL_USER_NO_VIDEO, it sets every panel, so it clears
			// whatever a previous model showed.
			case MODEL_SHOOTRECORD_NO_DATA:
				mly_view.setVisibility(View.VISIBLE);
				mClassicRefresh.setVisibility(View.VISIBLE);
				mly_shootrecord_no_data.setVisibility(View.VISIBLE);
				mview_loading.setVisibility(View.GONE);
				mly_live_no_data.setVisibility(View.GONE);
				mly_no_data.setVisibility(View.GONE);
				mly_live_no_focus.setVisibility(View.GONE);
				mly_live_no_fans.setVisibility(View.GONE);
				mly_trade_no_data.setVisibility(View.GONE);
				mly_index_no_fans.setVisibility(View.GONE);
				mly_user_no_video.setVisibility(View.GONE);
				break;
		}
	}

}
