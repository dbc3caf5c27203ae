/*
 * Shows one prize task: its details, a progress timeline, up to three award winners, and a two-tab
 * paged list of videos sent for it. onCreate reads the task id from the intent, builds the views,
 * then asks GFTaskApi for the details, while onResume asks for the first video page of the current
 * tab. Every reply reaches onResponse, which only sorts it and posts a message to mHandler. The
 * handler then fills the views, merges a video page into the tab's list, shows the empty state, or
 * acts on the area check. The participate button sends the location stored from BackendBridge to
 * the server, and a success starts shooting in a mode picked from the task's join type.
 */
package com.valrirel.fangyan.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.VideoAdapter;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.act.dialog.ShootingModeChatDialog;
import com.valrirel.fangyan.act.model.CategoryVideo;
import com.valrirel.fangyan.act.model.CategoryVideoResult;
import com.valrirel.fangyan.act.model.LevelUser;
import com.valrirel.fangyan.act.model.TaskDetails;
import com.valrirel.fangyan.act.model.TaskDetailsResult;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.DateUtil;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.GFTaskApi;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.loc.Location;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the Context and the reply listener passed to each GFTaskApi call, so every request
 * made here reports back to onResponse.
 */
public class PrizeTaskDetailsActivity extends BaseActivity implements View.OnClickListener,OnRequestListener{
	
	private static final String TAG = "PrizeTaskDetailsActivity";
	public final static String ACTION_TASKID = "ACTION_TASKID";
	/**
	 * Read in onCreate into defaultName; the static startActivity below puts only the task id, so
	 * that path leaves defaultName empty.
	 */
	private static final String ACTION_TAST_NAME = "ACTION_TAST_NAME";

    private ImageView miv_task_photo , miv_add_task_pt , miv_collect_video_pt ;
    private ImageView miv_user_photo1 , miv_user_photo2 , miv_user_photo3;
    private Button mbtn_doing , mbtn_tab1 , mbtn_tab2 ;
    private TextView mtv_task_details , mtv_scopes , mtv_participate;
    
    private TextView mtv_detail_title , mtv_awards , mtv_award_setting;
    
    private TextView mtv_add_time ,mtv_part_count , mtv_part_video ;
    private TextView mtv_award_time  ;
    private ListView mListView ;
    private LinearLayout mly_award_view , mly_head , mly_end ;
    private RelativeLayout mly_award1 , mly_award2 , mly_award3;
    private TextView mtv_award1 , mtv_award2 , mtv_award3 ;
    private TextView mtv_user_name1 , mtv_user_name2 , mtv_user_name3 ;
    private TextView mtv_user_ok1 , mtv_user_ok2 , mtv_user_ok3 ;
    private ImageView  miv_award_more;
    
    private ImageView miv_add_task_line,miv_collect_video_line,miv_give_award_line;
    private TextView mtv_award_text;
    private ImageView miv_give_award_pt;
    
    private Button mbtn_part_task;
    
    private PullToRefreshListView mplv_video_list;
    private NoDataLoadingView mView_no_data_loading;
    
    private ConfirmDialog mConfirmDialog;
    
    private TaskDetails mTaskDetails;
    /**
     * Stays -1 when the extras lack an id; the value is sent in every request and also formatted
     * into the tags that onResponse matches replies against.
     */
    private int mTastId = -1;
    /**
     * Last video reply, written in onResponse and read later by dataComplete1/2 when the handler
     * runs REFRESH_VIEW.
     */
    private CategoryVideoResult mCategoryVideo;
    /**
     * Videos already shown per tab; used to drop repeated vids from new pages and to decide
     * whether switching tabs needs a request.
     */
    private List<CategoryVideo> mTabVideos1 = new ArrayList<CategoryVideo>();
    private List<CategoryVideo> mTabVideos2 = new ArrayList<CategoryVideo>();
    
    /**
     * Next page to ask for in each tab; both start at 1, grow only after a non-empty page is
     * merged, and the current tab's counter goes back to 1 in onResume.
     */
    private int page1 = 1, page2 = 1, pageSize = 10;
    /**
     * Sent as the order parameter of video requests: "a" for tab 1 and "b" for tab 2; onResponse
     * maps "a" back to TAB_POS1.
     */
    private String mType = "a";
    private int mTabPos = 1;
    private final static int TAB_POS1 = 1;
    private final static int TAB_POS2 = 2;
    
    private VideoAdapter mAdapter;
    
    /**
     * Handler message codes; they share one switch with the WHAT_* codes below, so all six values
     * must stay distinct (1 to 6).
     */
    private final static int REFRESH_VIEW = 5;
    private final static int DATE_NULL = 6;
    
    /**
     * Values compared against TaskDetails.join_type (rec, live) and TaskDetails.status (ing, end).
     */
    private final static String STATUS_REC = "rec";
    private final static String STATUS_LIVE = "live";
    public final static String STATUS_ING = "ing";
    public final static String STATUS_END = "end";
    private final static String STATUS_ALL = "all";
    
    private String defaultName = "";
    
    private static final int WHAT_INIT_DATA = 1;
    public static final int WHAT_AD_NO_DATA = 4;
    private static final int WHAT_CHECK_AREA_ERR = 2,WHAT_CHECK_AREA_SUC = 3;
    
    @Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	// Extras are null when the activity is started without any; then the id stays -1 and the
    	// name stays empty.
    	Bundle mBundle = getIntent().getExtras();

		if(mBundle != null){
			
			mTastId = mBundle.getInt(ACTION_TASKID,-1);
			defaultName = mBundle.getString(ACTION_TAST_NAME,"");
		}
		// Views must exist before inidData, since its replies are turned into view updates by the
		// handler.
		initView();
		
		inidData();
	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}
	
	private void initView(){
		
		setContentView(R.layout.task_details_activity);
		
		findViewById(R.id.common_title_back).setOnClickListener(this);
		mly_head = (LinearLayout)findViewById(R.id.ly_head);
		
		mtv_detail_title = (TextView) findViewById(R.id.common_title_text);
		miv_task_photo = (ImageView) findViewById(R.id.iv_task_photo);
		mbtn_doing = (Button) findViewById(R.id.btn_doing);
		mly_end = (LinearLayout)findViewById(R.id.ly_end);
		mtv_task_details = (TextView) findViewById(R.id.tv_task_details);
		mtv_scopes = (TextView) findViewById(R.id.tv_scopes);
		mtv_participate = (TextView) findViewById(R.id.tv_participate);
		mtv_awards = (TextView) findViewById(R.id.tv_awards);
		mtv_award_setting = (TextView) findViewById(R.id.tv_award_setting);
		mtv_add_time = (TextView) findViewById(R.id.tv_add_time);
		miv_add_task_pt = (ImageView) findViewById(R.id.iv_add_task_pt);
		miv_collect_video_pt = (ImageView) findViewById(R.id.iv_collect_video_pt);
		mtv_part_count = (TextView) findViewById(R.id.tv_part_count);
		mtv_part_video = (TextView) findViewById(R.id.tv_part_video);
		mtv_award_time = (TextView) findViewById(R.id.tv_award_time);
		mbtn_part_task = (Button)findViewById(R.id.btn_part_task);
		mbtn_part_task.setOnClickListener(this);
		
		mly_award_view = (LinearLayout)findViewById(R.id.ly_award_view);
		mtv_award1 = (TextView)findViewById(R.id.tv_award1);
		mtv_award2 = (TextView)findViewById(R.id.tv_award2);
		mtv_award3 = (TextView)findViewById(R.id.tv_award3);
		mtv_user_name1 = (TextView)findViewById(R.id.tv_user_name1);
		mtv_user_name2 = (TextView)findViewById(R.id.tv_user_name2);
		mtv_user_name3 = (TextView)findViewById(R.id.tv_user_name3);
		mtv_user_ok1 = (TextView)findViewById(R.id.tv_user_ok1);
		mtv_user_ok2 = (TextView)findViewById(R.id.tv_user_ok2);
		mtv_user_ok3 = (TextView)findViewById(R.id.tv_user_ok3);
		miv_user_photo1 = (ImageView)findViewById(R.id.iv_user_photo1);
		miv_user_photo2 = (ImageView)findViewById(R.id.iv_user_photo2);
		miv_user_photo3 = (ImageView)findViewById(R.id.iv_user_photo3);
		miv_award_more = (ImageView)findViewById(R.id.iv_award_more);
		miv_award_more.setOnClickListener(this);
		mtv_award_text = (TextView)findViewById(R.id.tv_award_text);
		
		miv_add_task_pt = (ImageView)findViewById(R.id.iv_add_task_pt);
		miv_collect_video_pt = (ImageView)findViewById(R.id.iv_collect_video_pt);
		miv_give_award_pt = (ImageView)findViewById(R.id.iv_give_award_pt);
		
		miv_add_task_line =(ImageView) findViewById(R.id.iv_add_task_lint);
		miv_collect_video_line = (ImageView)findViewById(R.id.iv_collect_video_line1);
		miv_give_award_line = (ImageView)findViewById(R.id.iv_give_award_line);
		
		mly_award1 = (RelativeLayout)findViewById(R.id.ly_award1);
		mly_award2 = (RelativeLayout)findViewById(R.id.ly_award2);
		mly_award3 = (RelativeLayout)findViewById(R.id.ly_award3);
		
		mly_award1.setOnClickListener(this);
		mly_award2.setOnClickListener(this);
		mly_award3.setOnClickListener(this);
		
		mbtn_tab1 = (Button)findViewById(R.id.btn_tab1);
		mbtn_tab2 = (Button)findViewById(R.id.btn_tab2);
		mbtn_tab1.setOnClickListener(this);
		mbtn_tab2.setOnClickListener(this);
		
		mplv_video_list = (PullToRefreshListView)findViewById(R.id.plv_video_list);
		mListView = mplv_video_list.getRefreshableView();
		mListView.setFocusable(false);
		mListView.setFocusableInTouchMode(false);
		
		((ViewGroup)mly_head.getParent()).removeView(mly_head);
		// The header was just taken out of its XML parent; a ListView header needs
		// AbsListView.LayoutParams, so width and height are copied from the old LinearLayout
		// params before it is added, which lets the details scroll with the videos.
		LinearLayout.LayoutParams m_head_params =(LinearLayout.LayoutParams)mly_head.getLayoutParams();
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(m_head_params.width,m_head_params.height);
		mly_head.setLayoutParams(params);
		mListView.addHeaderView(mly_head);
		
		// Only pulling up at the end is enabled, and each pull loads the next page of the current
		// tab; there is no pull-down reload.
		mplv_video_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mplv_video_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getVideo();
			}
			
		});
		
		mView_no_data_loading = (NoDataLoadingView)findViewById(R.id.view_no_data_loading);
		mView_no_data_loading.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);
		
		// The adapter starts on tab 1's list; later setList calls swap which list it shows.
		mAdapter = new VideoAdapter(this, mTabVideos1);
		mListView.setAdapter(mAdapter);
		// Only styles the button; mType and mTabPos already default to tab 1.
		tabChange(mbtn_tab1);
	}
	
	private void inidData(){
		
		requestGetDetails();
		// The callback removes itself after its first fix, so mLocation keeps that single location
		// for the area check.
		mBridge = BackendBridge.getInstance();
		mBridge.addCallback(mLocCallback);
	}
	
	/**
	 * Chooses the page counter of the current tab; the reply comes back through onResponse as a
	 * CategoryVideoResult.
	 */
	public void getVideo(){
		if(mTabPos == TAB_POS1){
			GFTaskApi.getCategoryVideos(this, this, mTastId, page1, pageSize, mType);
		}else{
			GFTaskApi.getCategoryVideos(this, this, mTastId, page2, pageSize, mType);
		}
	}
	
	/**
	 * Runs from the handler once the details have arrived, so mTaskDetails is set. Status "ing"
	 * shows the running badge and greys the award step; "end" shows the end badge, colours the
	 * award step yellow, hides the participate button, shows the award area and renames both tabs;
	 * any other status keeps the layout's defaults.
	 */
	private void initViewData(){
		
		mtv_detail_title.setText(mTaskDetails.title);
		
		mtv_task_details.setText(mTaskDetails.desc);
		if(STATUS_ING.equals(mTaskDetails.status)){
			
			mbtn_doing.setVisibility(View.VISIBLE);
			mly_end.setVisibility(View.GONE);
			
			mtv_award_text.setTextColor(getResources().getColor(R.color.gray4));
			miv_give_award_line.setBackgroundResource(R.drawable.task_gary_line);
			miv_give_award_pt.setImageResource(R.drawable.task_gray_pt);
		}else if(STATUS_END.equals(mTaskDetails.status)){
			mbtn_doing.setVisibility(View.GONE);
			mly_end.setVisibility(View.VISIBLE);
			mtv_award_text.setTextColor(getResources().getColor(R.color.yellow1));
			
			miv_give_award_line.setBackgroundResource(R.drawable.task_yellow_line);
			miv_give_award_pt.setImageResource(R.drawable.task_yellow_pt);
			
			mbtn_part_task.setVisibility(View.GONE);
			mly_award_view.setVisibility(View.VISIBLE);
			mbtn_tab1.setText(getString(R.string.task_tab_award));
			mbtn_tab2.setText(getString(R.string.task_tab_other));
		}
		
		// An empty range is shown as no limit; any other value is shown as given.
		if("".equals(mTaskDetails.addr_range)){
			mtv_scopes.setText("不限制");
		}else{
			mtv_scopes.setText(mTaskDetails.addr_range);
		}
		
		mtv_participate.setText(mTaskDetails.join_type);
		mtv_awards.setText(mTaskDetails.award_rules);
		mtv_award_setting.setText(mTaskDetails.award);
		
		mtv_add_time.setText(DateUtil.getStrForDate(mTaskDetails.beg_time));
		Log.e(TAG, "initViewData : "+ DateUtil.getStrForDate(mTaskDetails.beg_time) + "  mTaskDetails.beg_time:"+mTaskDetails.beg_time);
		mtv_part_count.setText(""+mTaskDetails.acc_curr);
		mtv_part_video.setText(""+mTaskDetails.acc_work);
		mtv_award_time.setText(DateUtil.getStrForDate(mTaskDetails.end_time));
		
		ImageLoaderProxy.getInstance().loadImage(this, mTaskDetails.logo, miv_task_photo);
		
		// Replaces the raw join_type set above: "live" shows live, "rec" shows recording, and
		// anything else, null included, shows that any mode is allowed.
		if(STATUS_LIVE.equals(mTaskDetails.join_type)){
			mtv_participate.setText("直播");
		}else if(STATUS_REC.equals(mTaskDetails.join_type)){
			mtv_participate.setText("录像");
		}else{
			mtv_participate.setText("不限，直播，录像皆可");
		}
		
		// Without winners the method stops here, leaving the participate button and award rows as
		// the status branch set them.
		if(mTaskDetails.level_3_users == null || mTaskDetails.level_3_users.isEmpty()){
			return;
		}
		
		// Any winner hides the participate button, whatever the status. Rows fill from list
		// entries 0 to 2 and the "more" arrow shows only when a third exists; for example two
		// winners show rows 1 and 2 with no arrow.
		mbtn_part_task.setVisibility(View.GONE);
		mly_award_view.setVisibility(View.VISIBLE);
		if(mTaskDetails.level_3_users.size() > 0){
			mly_award1.setVisibility(View.VISIBLE);
			LevelUser user = mTaskDetails.level_3_users.get(0);
			mtv_award1.setText(user.award);
			mtv_user_name1.setText(user.user_nick);
			mtv_user_ok1.setText(user.award_value);
			ImageLoaderProxy.getInstance().loadCircleImage(this, user.user_avatar, miv_user_photo1);
		}
		if(mTaskDetails.level_3_users.size() > 1){
			mly_award2.setVisibility(View.VISIBLE);
			LevelUser user = mTaskDetails.level_3_users.get(1);
			mtv_award2.setText(user.award);
			mtv_user_name2.setText(user.user_nick);
			mtv_user_ok2.setText(user.award_value);
			ImageLoaderProxy.getInstance().loadCircleImage(this, user.user_avatar, miv_user_photo2);
			
		}
		if(mTaskDetails.level_3_users.size() > 2){
			mly_award3.setVisibility(View.VISIBLE);
			LevelUser user = mTaskDetails.level_3_users.get(2);
			mtv_award3.setText(user.award);
			mtv_user_name3.setText(user.user_nick);
			mtv_user_ok3.setText(user.award_value);
			miv_award_more.setVisibility(View.VISIBLE);
			ImageLoaderProxy.getInstance().loadCircleImage(this, user.user_avatar, miv_user_photo3);
		}
	}
	
	private void requestGetDetails(){
		
		GFTaskApi.getTaskDetails(this, this, mTastId);
	}
	
	/**
	 * Sends the location the callback last stored, as strings; the reply's ok flag decides between
	 * WHAT_CHECK_AREA_ERR and WHAT_CHECK_AREA_SUC.
	 */
	private void requestCheckArea(){
		
		Log.e(TAG, "requestCheckArea  lat : " + mLocation.latitude + "  lon :" +mLocation.longitude);
		GFTaskApi.reportLocation(this, this, mTastId, ""+mLocation.latitude, ""+mLocation.longitude);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Each resume, the first one included, restarts the current tab at page 1 with an empty
		// cache, so the repeat filter starts fresh and the reply replaces the adapter's list.
		if(mTabPos == TAB_POS1){
			page1 = 1;
			mTabVideos1 = new ArrayList<CategoryVideo>();
		}else{	
			page2 = 1;
			mTabVideos2 = new ArrayList<CategoryVideo>();
		}	
		getVideo();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.common_title_back:
			finish();
			break;
		case R.id.btn_part_task:
			// The result of the area check is handled in mHandler, not here.
			requestCheckArea();
			break;
		case R.id.btn_tab1:
			
			tabChange(mbtn_tab1);
			// mType and mTabPos must be set before changeListViewData, because it and getVideo
			// read them.
			mType = "a";
			mTabPos = TAB_POS1;
			changeListViewData();
			
			break;
		case R.id.btn_tab2:
			tabChange(mbtn_tab2);
			mType = "b";
			mTabPos = TAB_POS2;
			changeListViewData();
			break;
		case R.id.ly_award1:
			// Award rows are made visible only when a winner exists at that index; the winner's
			// user_id goes as a string extra named "user".
			Intent intent1 = new Intent(this, UserDetailActivity.class);
			intent1.putExtra("user", ""+mTaskDetails.level_3_users.get(0).user_id);
			startActivity(intent1);
			break;
		case R.id.ly_award2:
			Intent intent2 = new Intent(this, UserDetailActivity.class);
			intent2.putExtra("user", ""+mTaskDetails.level_3_users.get(1).user_id);
			startActivity(intent2);
			break;
		case R.id.ly_award3:
			Intent intent3 = new Intent(this, UserDetailActivity.class);
			intent3.putExtra("user", ""+mTaskDetails.level_3_users.get(2).user_id);
			startActivity(intent3);
			break;
		case R.id.iv_award_more:
			
            // Opens the full award list for this task.
            PrizeTaskAwardActivity.startActivity(this,mTastId);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Resets both buttons to white with light grey text, then marks the given one with the
	 * selected drawable and darker text.
	 */
	private void tabChange(Button btn){
		mbtn_tab1.setBackgroundColor(Color.parseColor("#ffffff"));
		mbtn_tab2.setBackgroundColor(Color.parseColor("#ffffff"));
		
		mbtn_tab1.setTextColor(Color.parseColor("#999999"));
		mbtn_tab2.setTextColor(Color.parseColor("#999999"));
		
		btn.setBackgroundResource(R.drawable.tab_text_select);
		btn.setTextColor(Color.parseColor("#666666"));
	}

	@Override
	public void onResponse(String tag, int result_code, Object resultData,
			int current_requestID, RequestParams params,
			Map<String, String> headers) {	
		
		// A null reply causes DATE_NULL only when its tag is the details URL for this task; other
		// null replies are dropped.
		if(resultData == null){
			if (tag.equals(String.format(AppNetConfig.TASK_DETAILS_URL,""+ mTastId))) {
				mHandler.sendEmptyMessage(DATE_NULL);
			}
		}else if (resultData instanceof TaskDetailsResult) {
			TaskDetailsResult mDetailsResult = (TaskDetailsResult) resultData;
			// A details reply with null data posts nothing, so the details views keep their layout
			// state.
			if (mDetailsResult != null && mDetailsResult.data != null) {
				mTaskDetails = mDetailsResult.data;
				mHandler.sendEmptyMessage(WHAT_INIT_DATA);
			}
		}else if(resultData instanceof CategoryVideoResult){
			// A reply whose ok flag is false is treated as an empty page.
			mCategoryVideo = (CategoryVideoResult)resultData;
			
			if(mCategoryVideo.ok){
				// arg1 is the tab that asked, read from the order the request was sent with.
				mHandler.obtainMessage(REFRESH_VIEW, "a".equals(params.getUriParam().get("order")) ? TAB_POS1 : TAB_POS2, 0).sendToTarget();
			}else{
				mHandler.sendEmptyMessage(DATE_NULL);
			}
		}else if(resultData instanceof BaseResult
				&& tag.equals(String.format(AppNetConfig.CHECK_AREA_URL,""+ mTastId))){
			// Reached only when the tag matches the area check URL for this task; any other type
			// ends in DATE_NULL below.
			BaseResult result = (BaseResult)resultData;			
			if(!result.ok){
				mHandler.sendEmptyMessage(WHAT_CHECK_AREA_ERR);
			}else{
				mHandler.sendEmptyMessage(WHAT_CHECK_AREA_SUC);
			}
		}else{
			mHandler.sendEmptyMessage(DATE_NULL);
		}
	}
	
	/**
	 * A tab with cached videos is shown from its list at once; an empty tab requests its current
	 * page and shows a single loading row meanwhile. Only tab 1 also hides the page-level loading
	 * view here.
	 */
	private void changeListViewData(){
		if(mTabPos == TAB_POS1){
			mView_no_data_loading.setVisibility(View.GONE);
			if(mTabVideos1.isEmpty()){
				getVideo();
				initLoadView();
			}else{
				mAdapter.setList(mTabVideos1);
				mAdapter.notifyDataSetChanged();
			}
		}else{
			if(mTabVideos2.isEmpty()){
				getVideo();
				initLoadView();
			}else{
				mAdapter.setList(mTabVideos2);
				mAdapter.notifyDataSetChanged();
			}
		}		
	}
	
	/**
	 * A single blank CategoryVideo gives the adapter one row; when the adapter exposes mNoDataView
	 * it is set to loading.
	 */
	private void initLoadView(){
		List<CategoryVideo> mData = new ArrayList<CategoryVideo>();
		mData.add(new CategoryVideo());
		mAdapter.setList(mData);		
		if(mAdapter.mNoDataView != null)
			mAdapter.mNoDataView.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);
		mAdapter.notifyDataSetChanged();
	}
	
	private BackendBridge mBridge;
	protected Location mLocation = new Location();// 用于保存最新的经纬度信息
	/**
	 * Copies the first location it gets into mLocation, then unregisters, so later moves are not
	 * tracked.
	 */
	private BackendBridge.LocationCallback mLocCallback = new BackendBridge.LocationCallback(){
		@Override
		protected void handleLocationChanged(Location location) {
			super.handleLocationChanged(location);
			Log.e(TAG, "handleLocationChanged  lat : " + mLocation.latitude + "  lon :" +mLocation.longitude);
			mLocation.updateFrom(location);
			mBridge.removeCallback(mLocCallback);	
		}	
	};
	
	/**
	 * Merges a tab 1 page. Each incoming video whose vid matches a cached one is dropped and the
	 * rest are appended to mTabVideos1; for example cached vids {1,2,3} and a page {3,4} keep only
	 * 4, making the cache {1,2,3,4}. Page 1 replaces the adapter's list and later pages are added
	 * to it. page1 grows after any non-empty reply, even one made only of repeats. An empty or
	 * null page posts DATE_NULL; the refresh spinners stop in every case.
	 */
	private void dataComplete1(){
	
		List<CategoryVideo> temp = null ;
		
		if(mCategoryVideo.data != null && !mCategoryVideo.data.isEmpty()){
			Log.e(TAG, "onResponse mCategoryVideo : "+mCategoryVideo.data.size());
			
			temp = new ArrayList<CategoryVideo>();
			for(CategoryVideo videos : mCategoryVideo.data){
				for (CategoryVideo mTabVideos : mTabVideos1) {
					// Assumes each cached video has a non-null vid.
					if(mTabVideos.vid.equals(videos.vid)){
						temp.add(videos);
						break;
					}
				}
			}
			for(CategoryVideo video:temp){
				mCategoryVideo.data.remove(video);
			}
			
			mTabVideos1.addAll(mCategoryVideo.data);
			
			mplv_video_list.setVisibility(View.VISIBLE);
			mView_no_data_loading.setVisibility(View.GONE);
			
			mView_no_data_loading.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
			if(page1 == 1){
				mAdapter.setList(mCategoryVideo.data);
				mAdapter.notifyDataSetChanged();
			}else{
				mAdapter.addList(mCategoryVideo.data);
				mAdapter.notifyDataSetChanged();
			}
			page1++;
			
		}else{
			mHandler.sendEmptyMessage(DATE_NULL);
		}
		mplv_video_list.onRefreshComplete();
		mView_no_data_loading.onRefreshComplete();
	}
	
	/**
	 * Same merge as dataComplete1, applied to tab 2's cache and page2.
	 */
	private void dataComplete2(){
		
		List<CategoryVideo> temp = null ;				
		if(mCategoryVideo.data != null && !mCategoryVideo.data.isEmpty()){
			temp = new ArrayList<CategoryVideo>();
			for(CategoryVideo videos : mCategoryVideo.data){
				for (CategoryVideo mTabVideos : mTabVideos2) {
					if(mTabVideos.vid.equals(videos.vid)){
						temp.add(videos);
						break;
					}
				}
			}	
			for(CategoryVideo video:temp){
				mCategoryVideo.data.remove(video);
			}
			
			mTabVideos2.addAll(mCategoryVideo.data);
			mplv_video_list.setVisibility(View.VISIBLE);
			mView_no_data_loading.setVisibility(View.GONE);
			
			mView_no_data_loading.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
			if(page2 == 1){
				mAdapter.setList(mCategoryVideo.data);
				mAdapter.notifyDataSetChanged();
			}else{
				mAdapter.addList(mCategoryVideo.data);
				mAdapter.notifyDataSetChanged();
			}
			
			page2++;
			
		}else{
			mHandler.sendEmptyMessage(DATE_NULL);
		}
		mplv_video_list.onRefreshComplete();
		mView_no_data_loading.onRefreshComplete();
	}
	
	/**
	 * Puts only the task id, so the opened screen shows no default name.
	 */
	public static  void startActivity(Context mContext ,int mTaskId){

		Log.e(TAG, "startActivity-----------------------------taskId: " + mTaskId);
		Intent intent = new Intent(mContext,
				PrizeTaskDetailsActivity.class);
		intent.putExtra(ACTION_TASKID, mTaskId);
		mContext.startActivity(intent);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);
			switch (m.what) {	
			case WHAT_INIT_DATA:		
				
				initViewData();			
				break;	
			case WHAT_AD_NO_DATA:
				
				// Defined for this code but takes no action here.
				break;	
			case WHAT_CHECK_AREA_ERR:
				
				// A failed area check shows a one-button dialog unless the task has ended; if the
				// details have not arrived yet, the dialog is shown.
				if(mTaskDetails == null || !STATUS_END.equals(mTaskDetails.status)){
					mConfirmDialog = new ConfirmDialog(PrizeTaskDetailsActivity.this,true);
					mConfirmDialog.setTitleText(getString(R.string.task_check_area_err));
					mConfirmDialog.setButtonVisible(false, true);				
					mConfirmDialog.setButtonListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							mConfirmDialog.dismiss();		
						}
					});
					mConfirmDialog.show();
				}
				
				break;	
			case WHAT_CHECK_AREA_SUC:
				// Live tasks start shooting in live mode and recording tasks in recorded mode; any
				// other join type, or missing details, opens a mode picker, but only when
				// filterTouristsMode returns true.
				if(mTaskDetails != null && STATUS_LIVE.equals(mTaskDetails.join_type)){
					
					CommonUtil.lunchShooting(PrizeTaskDetailsActivity.this, true, ""+mTastId, "");					
				}else if(mTaskDetails != null && STATUS_REC.equals(mTaskDetails.join_type)){
					
					CommonUtil.lunchShooting(PrizeTaskDetailsActivity.this, false, ""+mTastId, "");			
				}else{
					
					if(FilterUtil.filterTouristsMode()){
						ShootingModeChatDialog mDialog = new ShootingModeChatDialog(PrizeTaskDetailsActivity.this, true,""+mTastId);
						mDialog.show();
					}
				}
				break;
			case REFRESH_VIEW:
				// A reply for a tab the user has left is dropped; that tab asks for the same page
				// again when it is shown without videos or pulled up.
				if(m.arg1 != mTabPos){
					mplv_video_list.onRefreshComplete();
					break;
				}
				if(mTabPos == TAB_POS1){
					dataComplete1();			
				}else{
					dataComplete2();			
				}
				break;
			case DATE_NULL:
				// && binds tighter than ||, so this reads: the current tab's cache is empty. Then
				// a placeholder row shows the no-data state; otherwise earlier pages exist and a
				// toast says there are no more videos.
				if((mTabVideos1 == null || mTabVideos1.isEmpty()) && mTabPos == TAB_POS1 
						|| (mTabVideos2 == null || mTabVideos2.isEmpty()) && mTabPos == TAB_POS2){
					
					mView_no_data_loading.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
					initLoadView();
					if(mAdapter.mNoDataView != null){
						mAdapter.mNoDataView.showViewModel(NoDataLoadingView.MODEL_SHOW_NO_DATA);
					}
				}else{
					Toast.show(PrizeTaskDetailsActivity.this, "没有更多视频");
				}
				// Runs in both branches so a pending pull or load indicator always stops.
				mplv_video_list.onRefreshComplete();
				mView_no_data_loading.onRefreshComplete();	
				break;		
			}
		}
	};
}
